/*
 * Holds the values the server returns for a placed order: order id, order number, cid, clientId
 * and a food tracker URL. Each is a string fixed in the constructor. Nothing is parsed or
 * validated here; the getters return exactly what the parser passed in.
 */
package com.telvinor.android.requests.result;

/**
 * A placed order.
 */
public class OrderRequestResult extends RequestResult {
    private final String orderId;
    private final String orderNumber;
    private final String cid;
    private final String clientId;
    private final String foodTrackerUrl;

    public OrderRequestResult(String orderId, String orderNumber, String cid, String clientId, String foodTrackerUrl) {
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.cid = cid;
        this.clientId = clientId;
        this.foodTrackerUrl = foodTrackerUrl;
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

    public String getFoodTrackerUrl() {
        return foodTrackerUrl;
    }
}
