/*
 * Holds five values, all set once in the constructor: three place strings and two request markers,
 * updateRequest and restaurantIDToProcess. The markers travel with the result, so whoever receives
 * it can act on it without keeping separate state. Every getter returns its stored value
 * unchanged, and nothing checks the place strings against each other or against the restaurant id.
 */
package com.telvinor.android.requests.result;

/**
 * The postcode, city and country (iso code) of a position, with what the request was made for.
 */
public class GeoLocationRequestResult extends RequestResult {
    private final String postcode;
    private final String city;
    private final String country;
    private final boolean updateRequest;
    private final String restaurantIDToProcess;

    public GeoLocationRequestResult(String postcode, String city, String country, boolean updateRequest, String restaurantIDToProcess) {
        this.postcode = postcode;
        this.city = city;
        this.country = country;
        this.updateRequest = updateRequest;
        this.restaurantIDToProcess = restaurantIDToProcess;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public boolean isUpdateRequest() {
        return updateRequest;
    }

    public String getRestaurantIDToProcess() {
        return restaurantIDToProcess;
    }
}
