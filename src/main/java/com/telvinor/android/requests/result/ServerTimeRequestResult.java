/*
 * Built by XMLServerTimeRequestParser from the reply's ct and oc values. Both are kept as raw
 * strings, and no date parsing happens here, so a caller must parse serverTime itself.
 */
package com.telvinor.android.requests.result;

/**
 * The server's time (yyyy-MM-dd HH:mm:ss) and the restaurant's open status.
 */
public class ServerTimeRequestResult extends RequestResult {
    private final String serverTime;
    private final String restaurantOpenStatus;

    public ServerTimeRequestResult(String serverTime, String restaurantOpenStatus) {
        this.serverTime = serverTime;
        this.restaurantOpenStatus = restaurantOpenStatus;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getRestaurantOpenStatus() {
        return restaurantOpenStatus;
    }
}
