/*
 * Holds the identifiers of an order whose payment status was checked, plus the restaurant it
 * belongs to, all fixed at construction. It has the same four string fields as OrderRequestResult
 * but carries a RestaurantDetails where that class has a food tracker URL. cid and clientId are
 * kept as separate values and returned exactly as given.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.RestaurantDetails;

/**
 * An order whose online payment went through.
 */
public class OnlinePaymentStatusRequestResult extends RequestResult {
    private final String orderId;
    private final String orderNumber;
    private final String cid;
    private final String clientId;
    private final RestaurantDetails restaurant;

    public OnlinePaymentStatusRequestResult(String orderId, String orderNumber, String cid, String clientId, RestaurantDetails restaurant) {
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.cid = cid;
        this.clientId = clientId;
        this.restaurant = restaurant;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCid() {
        return cid;
    }

    public String getClientId() {
        return clientId;
    }

    public RestaurantDetails getRestaurant() {
        return restaurant;
    }
}
