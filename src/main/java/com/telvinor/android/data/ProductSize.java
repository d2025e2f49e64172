/*
 * One size of a product, with its own id, name, description, a delivery price and a pickup price,
 * an availability code, choice groups and food information. getPrice and isAvailableFor both take
 * the ordering mode. getPrice treats every mode other than 3 as delivery, while isAvailableFor
 * accepts only mode 1 or mode 3.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One orderable size of a product. deliveryMethod: "1" delivery only, "3" pickup only, "2" or
 * empty both.
 */
public class ProductSize implements Serializable {
    private String sizeid;
    private String name;
    private String productDescription;
    /**
     * Both prices default to zero, so a size without a price set costs nothing rather than
     * failing.
     */
    private BigDecimal deliveryPrice = BigDecimal.ZERO;
    private BigDecimal pickupPrice = BigDecimal.ZERO;
    private String deliveryMethod;
    private boolean excludedFromMinimum;
    /**
     * Stays null until it is set, unlike foodInformation, which starts as an empty
     * FoodInformation.
     */
    private ArrayList<Sidedish> sidedishesList;
    private FoodInformation foodInformation = new FoodInformation();

    public String getSizeid() {
        return sizeid;
    }

    public void setSizeid(String sizeid) {
        this.sizeid = sizeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public BigDecimal getPrice(int orderingMode) {
        return orderingMode == 3 ? pickupPrice : deliveryPrice;
    }

    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setPickupPrice(BigDecimal pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public boolean isAvailableFor(int orderingMode) {
        // A null or empty code counts as 2 (both modes). Any other text goes through
        // Integer.parseInt, which throws NumberFormatException when the text is not a number.
        int method = (deliveryMethod == null || deliveryMethod.isEmpty()) ? 2 : Integer.parseInt(deliveryMethod);
        // Code "1" passes only mode 1, "3" only mode 3, and "2" both. A mode of 2 or any other
        // value always fails. A code of 0 acts like delivery only, and 4 or higher like pickup
        // only.
        return (method >= 2 && orderingMode == 3) || (method <= 2 && orderingMode == 1);
    }

    public boolean isExcludedFromMinimum() {
        return excludedFromMinimum;
    }

    public void setExcludedFromMinimum(boolean excludedFromMinimum) {
        this.excludedFromMinimum = excludedFromMinimum;
    }

    public ArrayList<Sidedish> getSidedishesList() {
        return sidedishesList;
    }

    public void setSidedishesList(ArrayList<Sidedish> sidedishesList) {
        this.sidedishesList = sidedishesList;
    }

    public FoodInformation getFoodInformation() {
        return foodInformation;
    }

    public void setFoodInformation(FoodInformation foodInformation) {
        this.foodInformation = foodInformation;
    }
}
