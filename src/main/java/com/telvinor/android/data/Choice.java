/*
 * Holds one side dish option with its id, name, two prices, a minimum-order exclusion flag and
 * food information; getPrice picks the price by ordering mode.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One option of a side dish, priced per ordering mode (3 pickup, otherwise delivery).
 */
public class Choice implements Serializable {
    private String choiceID;
    private String name;
    /**
     * Both prices start at zero, so an option that never gets a price costs nothing in either
     * mode.
     */
    private BigDecimal deliveryPrice = BigDecimal.ZERO;
    private BigDecimal pickupPrice = BigDecimal.ZERO;
    private boolean excludedFromMinimum;
    /**
     * Starts as a fresh FoodInformation object rather than null.
     */
    private FoodInformation foodInformation = new FoodInformation();

    public String getChoiceID() {
        return choiceID;
    }

    public void setChoiceID(String choiceID) {
        this.choiceID = choiceID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice(int orderingMode) {
        // Only mode 3 returns the pickup price; every other value, including 0 or an unknown mode,
        // gets the delivery price.
        return orderingMode == 3 ? pickupPrice : deliveryPrice;
    }

    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setPickupPrice(BigDecimal pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    public boolean isExcludedFromMinimum() {
        return excludedFromMinimum;
    }

    public void setExcludedFromMinimum(boolean excludedFromMinimum) {
        this.excludedFromMinimum = excludedFromMinimum;
    }

    public FoodInformation getFoodInformation() {
        return foodInformation;
    }

    public void setFoodInformation(FoodInformation foodInformation) {
        this.foodInformation = foodInformation;
    }
}
