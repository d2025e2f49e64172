/*
 * Stores the bag charge rules and turns them into a count, then a price. getNumberOfBags turns the
 * cart size into a number of bags, and getBagsPrice multiplies the per-bag price for the ordering
 * mode by that count.
 */
package com.telvinor.android.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The restaurant's charged plastic bag: one bag per productsPerBag cart items (0: one bag per
 * order), priced per ordering mode. deliveryMethod: "1" delivery, "3" pickup, "2" both.
 */
public class PlasticBag implements Serializable {
    private String id;
    /**
     * Only stored and returned; neither getNumberOfBags nor getBagsPrice reads it.
     */
    private String deliveryMethod;
    private BigDecimal deliveryPrice = BigDecimal.ZERO;
    private BigDecimal pickupPrice = BigDecimal.ZERO;
    private int productsPerBag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public void setDeliveryPrice(BigDecimal deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setPickupPrice(BigDecimal pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    public void setProductsPerBag(int productsPerBag) {
        this.productsPerBag = productsPerBag;
    }

    /**
     * Rounds up: 5 items with 2 per bag give (5+2-1)/2 = 3 bags. A productsPerBag of 0 or less
     * gives 1 bag. An empty cart gives 0. The productsTotal argument plays no part in the result.
     */
    public int getNumberOfBags(BigDecimal productsTotal, int cartSize) {
        if (cartSize == 0) {
            return 0;
        }
        return productsPerBag > 0 ? (cartSize + productsPerBag - 1) / productsPerBag : 1;
    }

    public BigDecimal getBagsPrice(int orderingMode, int bags) {
        // Mode 3 takes the pickup price and any other mode takes the delivery price; for example,
        // 3 bags at 0.10 cost 0.30.
        return (orderingMode == 3 ? pickupPrice : deliveryPrice).multiply(new BigDecimal(bags));
    }
}
