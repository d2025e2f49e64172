/*
 * Bundles the four parts of a menu card reply, all fixed at construction: the restaurant, its
 * Menu, and the server's time and weekday. Time and weekday stay raw strings with no parsing here,
 * so their format is whatever the parser passed in. The constructor does not reject null for any
 * of the four values.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.Menu;
import com.telvinor.android.data.RestaurantDetails;

/**
 * A restaurant with its menu, and the server's time and weekday.
 */
public class MenucardRequestResult extends RequestResult {
    private final RestaurantDetails restaurant;
    private final Menu menu;
    private final String serverTime;
    private final String weekday;

    public MenucardRequestResult(RestaurantDetails restaurant, Menu menu, String serverTime, String weekday) {
        this.restaurant = restaurant;
        this.menu = menu;
        this.serverTime = serverTime;
        this.weekday = weekday;
    }

    public RestaurantDetails getRestaurant() {
        return restaurant;
    }

    public Menu getMenu() {
        return menu;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getWeekday() {
        return weekday;
    }
}
