/*
 * A menu product holds all of its sizes; as a cart line it also records the chosen size, choices
 * and remark. getSelectedSize falls back to the first size when none was chosen. getPrice,
 * shouldExcludeFromMinimum and getProductAndChoicesIds all go through getSelectedSize, so they
 * follow that fallback too. getProductSizesByMethod filters the sizes with
 * ProductSize.isAvailableFor.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu product with its sizes; in the cart, one line with its selected size, choices and remark.
 */
public class Product implements Serializable {
    private String name;
    private String photourl;
    /**
     * Stays null until it is set, unlike the choice and size lists, which start empty.
     */
    private ArrayList<DeliveryWindow> availabilityTimes;
    private ArrayList<Choice> selectedChoices = new ArrayList<>();
    private ArrayList<ProductSize> sizesList = new ArrayList<>();
    private ProductSize selectedSize;
    /**
     * Defaults to true, so a product counts as available unless it is explicitly marked otherwise.
     */
    private boolean available = true;
    private String categoryName;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public ArrayList<DeliveryWindow> getAvailabilityTimes() {
        return availabilityTimes;
    }

    public void setAvailabilityTimes(ArrayList<DeliveryWindow> availabilityTimes) {
        this.availabilityTimes = availabilityTimes;
    }

    public ArrayList<Choice> getSelectedChoices() {
        return selectedChoices;
    }

    public void setSelectedChoices(ArrayList<Choice> selectedChoices) {
        this.selectedChoices = selectedChoices;
    }

    public ArrayList<ProductSize> getSizesList() {
        return sizesList;
    }

    public void setSizesList(ArrayList<ProductSize> sizesList) {
        this.sizesList = sizesList;
    }

    /**
     * Without a selection, the first size.
     */
    public ProductSize getSelectedSize() {
        // The fallback is only returned, not stored. With no selection and an empty size list, the
        // method returns null.
        if (selectedSize == null && !sizesList.isEmpty()) {
            return sizesList.get(0);
        }
        return selectedSize;
    }

    public void setSelectedSize(ProductSize selectedSize) {
        this.selectedSize = selectedSize;
    }

    /**
     * Returns a new list in menu order. For sizes with methods "1", "3" and "2", mode 3 yields the
     * second and third, and mode 1 yields the first and third.
     */
    public List<ProductSize> getProductSizesByMethod(int orderingMode) {
        List<ProductSize> sizes = new ArrayList<>();
        for (ProductSize size : sizesList) {
            if (size.isAvailableFor(orderingMode)) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * "sizeId,choiceId,...": one entry of the reorder format.
     */
    public String getProductAndChoicesIds() {
        // With no size at all the string starts from "", so any choices then produce a leading
        // ','. Size "12" with choices "5" and "7" gives "12,5,7".
        StringBuilder ids = new StringBuilder(getSelectedSize() != null ? getSelectedSize().getSizeid() : "");
        // Needed because setSelectedChoices accepts null; in that case only the size id is
        // returned.
        if (selectedChoices != null) {
            for (Choice choice : selectedChoices) {
                ids.append(',').append(choice.getChoiceID());
            }
        }
        return ids.toString();
    }

    /**
     * Price of the selected size, without choices.
     */
    public BigDecimal getPrice(int orderingMode) {
        // Mode 3 gives the pickup price and any other mode the delivery price. The call throws a
        // NullPointerException when the product has no sizes and none is selected.
        return getSelectedSize().getPrice(orderingMode);
    }

    public boolean shouldExcludeFromMinimum() {
        // Like getPrice, this goes through the first-size fallback and throws when there is no
        // size.
        return getSelectedSize().isExcludedFromMinimum();
    }
}
