/*
 * Writes usage events of the legacy screens to the app log as one text line each. Every public
 * method forwards its event name and arguments to track, which joins them with single spaces
 * behind "Track". No state is kept between calls.
 */
package com.telvinor.android;

import com.telvinor.android.common.logs.TakeawayLog;

/** Usage events of the legacy screens; they go to the app log. */
public class EventTrackerManager {

    /**
     * Each value is appended through its string form, so booleans show as true or false and null
     * as "null". For example, trackCountrySwitch("menu", "NL") logs "Track countrySwitch menu NL",
     * and trackMenuCardPage() logs just "Track menuCardPage".
     */
    private static void track(String event, Object... values) {
        StringBuilder line = new StringBuilder("Track ").append(event);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        TakeawayLog.log(line.toString());
    }

    public static void trackOpenSideMenu(String how) { track("openSideMenu", how); }
    public static void trackLogin(String type) { track("login", type); }
    public static void trackFavoriteRestaurant(boolean added) { track("favoriteRestaurant", added); }
    public static void trackPickupDeliverySwitch(int mode) { track("pickupDeliverySwitch", mode); }
    public static void trackMenuCardPage() { track("menuCardPage"); }
    public static void trackLanguageSwitch() { track("languageSwitch"); }
    public static void trackCountrySwitch(String screen, String country) { track("countrySwitch", screen, country); }
    public static void trackAccengageMessage() { track("accengageMessage"); }
    public static void trackBonusShop() { track("bonusShop"); }
    public static void trackContactPage() { track("contactPage"); }
    public static void trackInfo() { track("info"); }
    public static void trackKeywordSearch() { track("keywordSearch"); }
    public static void trackMapToggle(int mode, String view) { track("mapToggle", mode, view); }
    public static void trackRestaurantListPage(String postcode) { track("restaurantListPage", postcode); }
    public static void trackSortingRestaurantList() { track("sortingRestaurantList"); }
}
