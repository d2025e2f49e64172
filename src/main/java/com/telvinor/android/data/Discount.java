/*
 * Serializable set of discount settings with no logic of its own. Each getter returns the stored
 * field and each setter stores the value as given. Nothing checks the type code, the delivery mode
 * or the rule that only one of price, amount and percentage is set, so those rules hold only if
 * whoever fills the object keeps them.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A menu discount. Type "1" product, "2" every nth product, "3" combination, "4" order. Delivery
 * mode 1 delivery, 3 pickup, 2 both. Exactly one of price, amount and percentage is set.
 */
public class Discount implements Serializable {
    private String name;
    private String weekday;
    /**
     * Starts at 2, so a discount whose mode is never set reads as both delivery and pickup.
     */
    private int deliveryMode = 2;
    private String type;
    /**
     * Starts as an empty list rather than null, but setIDGroups stores whatever reference it gets,
     * including null or a list the caller keeps changing.
     */
    private ArrayList<ArrayList<String>> idGroups = new ArrayList<>();
    private boolean calculateSideDishes;
    private String productNumber;
    private boolean repeat;
    /**
     * Unlike idGroups, all four BigDecimal fields start as null, so callers must handle a missing
     * minimum, price, amount or percentage.
     */
    private BigDecimal minimumAmount;
    private BigDecimal price;
    private BigDecimal amount;
    private BigDecimal percentage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live list, so adding or removing groups through it changes this discount.
     */
    public ArrayList<ArrayList<String>> getIDGroups() {
        return idGroups;
    }

    public void setIDGroups(ArrayList<ArrayList<String>> idGroups) {
        this.idGroups = idGroups;
    }

    /**
     * Has no is or get prefix, as with repeat(), so JavaBeans introspection does not treat these
     * booleans as properties.
     */
    public boolean calculateSideDishes() {
        return calculateSideDishes;
    }

    public void setCalculateSideDishes(boolean calculateSideDishes) {
        this.calculateSideDishes = calculateSideDishes;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public boolean repeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(BigDecimal minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPercentage() {
        return percentage;
    }

    public void setPercentage(BigDecimal percentage) {
        this.percentage = percentage;
    }
}
