/*
 * String keys for passing a restaurant id, a postcode, a latitude and a longitude between screens.
 */
package com.telvinor.android.newarch.general;

/**
 * Intent extra keys of the new-architecture screens.
 */
public final class BundleConst {
    public static final String RESTAURANT_ID = "restaurant_id";
    public static final String LOCATION_POSTCODE = "location_postcode";
    public static final String LOCATION_LATITUDE = "location_latitude";
    public static final String LOCATION_LONGITUDE = "location_longitude";

    /**
     * Only holds constants; the private constructor prevents instances.
     */
    private BundleConst() {
    }
}
