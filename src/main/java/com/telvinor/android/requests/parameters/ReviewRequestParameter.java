/*
 * Pairs a restaurant with a page number for a review request and summarises them as the restaurant
 * id and the page.
 */
package com.telvinor.android.requests.parameters;

import com.telvinor.android.data.RestaurantDetails;

/**
 * Holds parameters for the review request.
 */
public class ReviewRequestParameter implements RequestParameter {

    private RestaurantDetails restaurant;
    /**
     * Defaults to 0 when unset, and no range check is applied.
     */
    private int page;

    public RestaurantDetails getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(RestaurantDetails val) {
        restaurant = val;
    }

    public int getPage(){
        return page;
    }

    public void setPage(int val){
        page = val;
    }

    @Override
    public String getParameters() {
        // restaurant must be set before this call, since its id is read directly.
        return "ReviewRequestParameter(" + restaurant.getId() + ", "+ page +")";
    }
}
