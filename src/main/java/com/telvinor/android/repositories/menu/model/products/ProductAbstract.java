/*
 * Holds the fields that all product kinds share, through plain getters and setters. It picks the
 * delivery or pickup price for a given delivery type.
 */
package com.telvinor.android.repositories.menu.model.products;

import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.menu.model.FoodInformation;

import java.math.BigDecimal;

/**
 * Fields shared by sizes, additions and auto-add products. Java, so Kotlin can read the
 * excluded-from-minimum flag both as a property and as a call.
 */
public class ProductAbstract {
    private String id;
    private String name;
    private String description;
    /**
     * Prices start at zero rather than null, so getPrice gives zero for a product whose price was
     * never set. A setter can still store null.
     */
    private BigDecimal deliveryPrice = BigDecimal.ZERO;
    private BigDecimal pickupPrice = BigDecimal.ZERO;
    /**
     * Null until it is set, so readers must expect a product without food information.
     */
    private FoodInformation foodInformation;
    /**
     * False unless it is set.
     */
    private boolean excludedFromMinCost;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public BigDecimal getDeliveryPrice() { return deliveryPrice; }
    public void setDeliveryPrice(BigDecimal deliveryPrice) { this.deliveryPrice = deliveryPrice; }

    public BigDecimal getPickupPrice() { return pickupPrice; }
    public void setPickupPrice(BigDecimal pickupPrice) { this.pickupPrice = pickupPrice; }

    public FoodInformation getFoodInformation() { return foodInformation; }
    public void setFoodInformation(FoodInformation foodInformation) { this.foodInformation = foodInformation; }

    public boolean isExcludedFromMinCost() { return excludedFromMinCost; }
    public void setExcludedFromMinCost(boolean excludedFromMinCost) { this.excludedFromMinCost = excludedFromMinCost; }

    /**
     * The pickup price for PICKUP, the delivery price otherwise.
     */
    public BigDecimal getPrice(DeliveryType deliveryType) {
        // Only PICKUP selects the pickup price. Every other value, including DELIVERY_AND_PICKUP
        // and null, gets the delivery price.
        return deliveryType == DeliveryType.PICKUP ? pickupPrice : deliveryPrice;
    }
}
