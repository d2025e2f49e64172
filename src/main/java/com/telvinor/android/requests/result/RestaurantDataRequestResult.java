/*
 * Built by XMLRestaurantDataRequestParser from one reply. The restaurant comes from its restaurant
 * method, serverTime from ct, weekday from wd and clearEmail from the ce flag. All four are fixed
 * at construction, and time and weekday stay raw strings, so any parsing is left to the caller.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.RestaurantDetails;

/**
 * A restaurant's checkout data, the server's time and weekday, and whether the e-mail field is to be cleared.
 */
public class RestaurantDataRequestResult extends RequestResult {
    private final RestaurantDetails restaurant;
    private final String serverTime;
    private final String weekday;
    private final boolean clearEmail;

    public RestaurantDataRequestResult(RestaurantDetails restaurant, String serverTime, String weekday, boolean clearEmail) {
        this.restaurant = restaurant;
        this.serverTime = serverTime;
        this.weekday = weekday;
        this.clearEmail = clearEmail;
    }

    public RestaurantDetails getRestaurant() {
        return restaurant;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getWeekday() {
        return weekday;
    }

    public boolean isClearEmail() {
        return clearEmail;
    }
}
