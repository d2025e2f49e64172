/*
 * Resolves a postcode to coordinates, city and street on a background thread, writing the results
 * into the activity's shared dataset and then asking the activity to load the restaurant list. It
 * first clears the stored city and area fields. It forward-geocodes the postcode only when no
 * coordinates are selected (both exactly 0), then reverse-geocodes the selected coordinates to
 * fill gaps. For postcodes not taken from geolocation, it also builds a location-history entry and
 * hands it to the UI thread for saving.
 */
package com.telvinor.android.activity;

import android.location.Address;
import android.location.Geocoder;

import com.telvinor.android.data.Dataset;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder lookups block until they return, so run() is meant to execute off the UI thread via
 * start().
 */
class PostcodeLocationThread extends Thread {

    final boolean postcodeFromGeoLocation;
    final String formattedPostcode;
    final RestaurantListActivity activity;
    PostcodeLocationThread(RestaurantListActivity activity, boolean postcodeFromGeoLocation, String formattedPostcode){
        this.activity = activity;
        this.postcodeFromGeoLocation = postcodeFromGeoLocation;
        this.formattedPostcode = formattedPostcode;
    }

    @Override
    public void run() {

        activity.dataset.setCurrentCity(null);
        activity.dataset.setCurrentDeliveryArea(null);
        activity.dataset.setCurrentVietnamDistrict(null);
        activity.dataset.setCurrentVietnamCity(null);
        // Stored on the activity so the history check at the end reads the same flag.
        activity.postcodeFromGeoLocation = postcodeFromGeoLocation;

        Geocoder geocoder = new Geocoder(activity, new Locale(activity.dataset.getCurrentLanguage().getLanguageCode()));
        List<Address> addresses = new ArrayList<>();
        boolean isDutchPostcode = false;
        // Coordinates of exactly (0, 0) count as none selected; only then is the postcode looked
        // up by name, joined with the country's name in the current language, asking for up to 10
        // candidates.
        if(activity.dataset.getSelectedLatitude()==0 && activity.dataset.getSelectedLongitude()==0) {
            try {
                addresses = geocoder.getFromLocationName(formattedPostcode + ", " + activity.dataset.getCurrentCountry().getNameByIsoCodeMap().get(activity.dataset
                        .getCurrentLanguage().getLanguageCode()), 10);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Take the first result whose postcode matches and which has coordinates
            for (Address address : addresses != null ? addresses : new ArrayList<Address>()) {
                // Spaces are stripped on both sides, so a geocoder postcode "1234 AB" matches a
                // typed "1234AB".
                if (address.getPostalCode() != null && address.getPostalCode().replace(" ","").equals(formattedPostcode.replace(" ",""))) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        activity.dataset.setSelectedLatitude(address.getLatitude());
                        activity.dataset.setSelectedLongitude(address.getLongitude());
                        activity.dataset.setCurrentCity(address.getLocality());
                        if (activity.dataset.isCountry(Country.COUNTRYCODE_NL)){
                            // In the Netherlands a 7-character postcode such as "1234 AB" marks
                            // the match as Dutch, which later lets the street be taken from the
                            // reverse lookup.
                            if(address.getPostalCode()!=null && address.getPostalCode().length() == 7) {
                                isDutchPostcode = true;
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Reverse lookup of the selected coordinates; if the forward search matched nothing they
        // are still (0, 0) and that point is queried. A failure here is only logged and the thread
        // carries on.
        try {
            addresses = geocoder.getFromLocation(activity.dataset.getSelectedLatitude(),activity.dataset.getSelectedLongitude(),1);
            if(addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // A city from the matched forward result wins; the reverse result only fills an
                // empty one.
                if (activity.dataset.getCurrentCity()==null||activity.dataset.getCurrentCity().isEmpty()) {
                    activity.dataset.setCurrentCity(address.getLocality());
                }

                // Street is copied only for a Dutch match whose reverse-lookup postcode is
                // contained in the typed one, or for polygon-only countries; otherwise the stored
                // street is left unchanged.
                if(isDutchPostcode && address.getPostalCode()!=null && formattedPostcode.contains(address.getPostalCode())){
                    activity.dataset.setCurrentStreet(address.getThoroughfare());
                } else if (activity.dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(activity.dataset.getCurrentCountry())){
                    activity.dataset.setCurrentStreet(address.getThoroughfare());
                }
            }
        } catch (IOException e) {
            Dataset.log(e.getMessage());
        }
        // Saved even when both lookups failed.
        SharedPreferenceProvider.setData("last_postcode", formattedPostcode);

        if(!activity.postcodeFromGeoLocation) {
            String currentAddress;
            // Label preference: the stored formatted address, then for polygon-only countries
            // street plus city (street "Main", city "Town" gives "Main, Town"; an empty city gives
            // "Main,"), else the postcode itself.
            if(activity.dataset.getCurrentFormattedAddress()!= null && activity.dataset.getCurrentFormattedAddress().length()>0) {
                currentAddress = activity.dataset.getCurrentFormattedAddress();
            } else if (activity.dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(activity.dataset.getCurrentCountry())){
                String locality = (activity.dataset.getCurrentCity() != null && activity.dataset.getCurrentCity().length() > 0) ? " " + activity.dataset.getCurrentCity() : "";
                currentAddress = activity.dataset.getCurrentStreet() + "," + locality;
            } else {
                currentAddress = formattedPostcode;
            }
            LocationHistoryNominatim mLocationHistoryNominatim = new LocationHistoryNominatim(currentAddress, activity.dataset.getCurrentCountry().getIsoCode());
            mLocationHistoryNominatim.setStreet(activity.dataset.getCurrentStreet());
            mLocationHistoryNominatim.setHouseNumber(activity.dataset.getCurrentHouseNumber());
            mLocationHistoryNominatim.setCity(activity.dataset.getCurrentCity());
            mLocationHistoryNominatim.setPostcode(activity.dataset.getCurrentPostcode());
            mLocationHistoryNominatim.setLatitude(activity.dataset.getSelectedLatitude());
            mLocationHistoryNominatim.setLongitude(activity.dataset.getSelectedLongitude());
            mLocationHistoryNominatim.setTimestamp(Calendar.getInstance().getTimeInMillis());

            // Saving is posted to the UI thread while getRestaurantList() below runs directly on
            // this thread, so the list request can start before the history entry is saved.
            activity.runOnUiThread(() -> activity.saveNominatimToHistory(mLocationHistoryNominatim));
        }
        activity.getRestaurantList();

    }
}
