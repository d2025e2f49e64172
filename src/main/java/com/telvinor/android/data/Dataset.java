/*
 * Serves as the Android Application object and as a large in-memory store that legacy screens read
 * and write through getters and setters. onCreate prepares preferences, texts and logging,
 * restores favourites, user info and user data from private files, and restores the language. It
 * then builds the dependency components from a TakeawayConfiguration. Country, location,
 * restaurant, menu, cart and order state live only in memory, and resetDataset and dataCleanUp
 * clear parts of it when the country or search changes. Small values go through
 * SharedPreferenceProvider, while larger objects are written with Java serialization by
 * writeObject and read back by readObject.
 */
package com.telvinor.android.data;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvinor.android.BuildConfig;
import com.telvinor.android.R;
import com.telvinor.android.common.logs.ITakeawayLog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.core.RxViewModel;
import com.telvinor.android.core.common.GlobalLiveData;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.newarch.general.TakeawayApplication;
import com.telvinor.android.newarch.general.di.AppModule;
import com.telvinor.android.newarch.general.di.DaggerBridgeComponent;
import com.telvinor.android.newarch.general.di.DaggerOrderFlowComponent;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.cleanup.model.TakeawayConfiguration;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase;
import com.telvinor.android.repositories.location.model.AutocompleteNominatim;
import com.telvinor.android.repositories.location.model.INominatim;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.requests.RequestHelper;
import com.telvinor.android.requests.XMLRequestHelper;
import com.telvinor.android.ui.util.TextProvider;
import com.telvinor.android.widget.RestaurantDataProvider;
import com.telvinor.android.widget.RestaurantWidgetProvider;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * The application: the state the legacy screens share (country, language, location, user,
 * favourites, carts, orders) and the helpers they use. User, favourites, client ids and user data
 * are kept on disk; small settings in the "takeaway" preferences.
 */
public class Dataset extends TakeawayApplication {

    /**
     * File names in the app's private files directory; favourites, user info and user data are
     * each stored as one serialized object.
     */
    private static final String FAVORITES_FILE = "favoriterestv4.dat";
    private static final String USER_INFO_FILE = "userinfo.dat";
    private static final String USER_DATA_FILE = "userdata.dat";

    private ArrayList<Country> countryList;
    private ArrayList<Cuisine> kitchenList;
    private Country currentCountry;
    private Language currentLanguage;

    private String currentPostcode, currentFormattedAddress, currentStreet, currentCity, currentHouseNumber;
    private String geoLocationPostcode, lastEnteredLocation;
    private DeliveryArea currentDeliveryArea;
    private List<DeliveryArea> deliveryAreas;
    private VietnamDeliveryArea currentVietnamCity, currentVietnamDistrict;
    private ArrayList<VietnamDeliveryArea> vietnamCities, vietnamDistricts;
    private Location currentGeoLocation;
    /**
     * Coordinates of the search point; 0 for both means no coordinates, which isLocationAccurate
     * relies on.
     */
    private double selectedLatitude, selectedLongitude;
    /**
     * Starts at 1; Choice.getPrice treats 3 as pickup and other values as delivery, and
     * getDeliveryType maps it through DeliveryType.getValue.
     */
    private int orderingMode = 1;

    /**
     * A raw list, so setRestaurantList can take lists from both sources; getRestaurantList returns
     * it as list items without a check.
     */
    private ArrayList restaurantList;
    private RestaurantListItem currentRestaurantListItem;
    private RestaurantDetails currentRestaurant;
    /**
     * The details, menu and cart maps are keyed by restaurant id and are final, so clearing them
     * keeps every reference handed out by the getters pointing at the same map.
     */
    private final HashMap<String, RestaurantDetails> restaurantDetails = new HashMap<>();
    private final HashMap<String, Menu> menucards = new HashMap<>();
    private final HashMap<String, Cart> carts = new HashMap<>();
    private final HashMap<String, List<Pair<String, String>>> productRemarkMap = new HashMap<>();
    private boolean isReorder;
    private String serverTime, weekday;
    private List<Bank> banks;
    private String bankRestaurantId;

    private UserInfo userInfo = new UserInfo();
    private HashMap<String, String> userData = new HashMap<>();
    /**
     * Replaced per country by readClientIDs and writeClientID.
     */
    private String clientID = "";
    private String selectedUserAddressId;
    private ArrayList<Order> orderHistory;
    private Order currentOrder;
    private HashMap<String, Favorite> favorites = new HashMap<>();

    private EmergencyMessage emergencyMessage;
    private boolean closingApp;
    /**
     * Listeners waiting for setCountryList to receive a non-null list; they are cleared after
     * being called once.
     */
    private final ArrayList<DatasetLoadedListener> loadedListeners = new ArrayList<>();
    private NotificationHelper notificationHelper;
    private RequestHelper requestHelper;
    private TakeawayConfiguration takeawayConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and texts are set up before anything below reads a preference or a text,
        // including setCurrentLanguage on the language line.
        SharedPreferenceProvider.init(this);
        TextProvider.init(this);
        // Forwards every published log message to Logcat at debug level and every exception at
        // error level, both under the tag "Takeaway".
        TakeawayLog.subscribe(new ITakeawayLog() {
            @Override
            public void onMessagePublished(String message) {
                Log.d("Takeaway", message);
            }

            @Override
            public void onExceptionPublished(Throwable throwable) {
                Log.e("Takeaway", "", throwable);
            }
        });
        // Favourites and user info are read before the components are built, so state from the
        // last run is in place; a missing or unreadable file keeps the defaults.
        readFavorites();
        loadUserInfo();
        Object data = readObject(USER_DATA_FILE);
        // When the file is missing or holds something else, userData stays the empty map set in
        // its declaration.
        if (data instanceof HashMap) {
            userData = (HashMap<String, String>) data;
        }
        // The saved language code, or the device language on first start, becomes the current
        // language; setCurrentLanguage writes it straight back to the preference.
        setCurrentLanguage(language(SharedPreferenceProvider.getData("language", Locale.getDefault().getLanguage())));
        // No country is set yet at this point, so the configuration uses the default country
        // string resource; the bridge component is built first because the order flow component
        // takes it as a dependency.
        AppModule module = new AppModule(this, getTakeawayConfiguration());
        bridgeComponent = DaggerBridgeComponent.builder().appModule(module).build();
        orderFlowComponent = DaggerOrderFlowComponent.builder().appModule(module).bridgeComponent(bridgeComponent).build();
    }

    // ---- static helpers

    public static boolean isMarshmellow() {
        // True from API level 23 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String message) {
        TakeawayLog.log(message);
    }

    // ---- translations

    public String getString(int page, int section, int key) {
        // Resolves the three string resource ids to their texts and looks up that key path.
        return getString(getString(page), getString(section), getString(key));
    }

    /** The text of page.section.key in the current language (else English, else the key). */
    public String getString(String page, String section, String key) {
        // The lookup key joins the parts with dots, e.g. page "menu", section "cart" and key
        // "title" give "menu.cart.title"; when nothing is found the bare "title" is returned.
        String text = TextProvider.find(getCurrentLanguage().getLanguageCode(), page + "." + section + "." + key);
        return text != null ? text : key;
    }

    /** Allergen or additive text of an id ("new_10" …), "" when unknown. */
    public String getAAString(String id) {
        String text = TextProvider.find(getCurrentLanguage().getLanguageCode(), "aa." + id);
        return text != null ? text : "";
    }

    // ---- languages

    @Override
    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(Language language) {
        // Every language change is saved to the "language" preference and passed on to
        // TextProvider, so the next start and all text lookups use it.
        currentLanguage = language;
        SharedPreferenceProvider.setData("language", language.getLanguageCode());
        TextProvider.setCurrentLanguage(language.getLanguageCode());
    }

    /** The languages of the current country (English without one). */
    public List<Language> getLanguages() {
        List<Language> languages = new ArrayList<>();
        // A missing country or an empty code list yields only English, so the result always has at
        // least one entry, which findLanguage depends on.
        List<String> codes = currentCountry != null ? currentCountry.getLanguages() : null;
        if (codes == null || codes.isEmpty()) {
            languages.add(language(Language.EN));
        } else {
            for (String code : codes) {
                languages.add(language(code));
            }
        }
        return languages;
    }

    private Language findLanguage(String code) {
        List<Language> languages = getLanguages();
        for (Language language : languages) {
            if (language.getLanguageCode().equals(code)) {
                return language;
            }
        }
        // When the code is not among the country's languages, the country's first language is
        // used, e.g. English when the country lists none.
        return languages.get(0);
    }

    private static Language language(String code) {
        if (code.isEmpty()) {
            code = Language.EN;
        }
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        // The language is named in its own language with the first letter upper-cased: "de" gives
        // "Deutsch" and "fr" gives "Français".
        return new Language(name.substring(0, 1).toUpperCase(locale) + name.substring(1), code);
    }

    // ---- device

    public boolean isTablet() {
        // Tablet means a smallest screen width of at least 600 dp; is7inchTablet narrows this to
        // 600 to 719 dp.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean is7inchTablet() {
        return isTablet() && getResources().getConfiguration().smallestScreenWidthDp < 720;
    }

    public boolean hasLocationPermission() {
        // Either fine or coarse location permission is enough.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Counts only when accessibility and touch exploration are both on, so other enabled
        // services alone give false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** The maps here are the stand-in, which needs no Play services. */
    public boolean checkPlayServices() {
        return true;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public boolean isFoodArenaBuild() {
        // Both flavor checks test only the start of BuildConfig.FLAVOR, so any flavor name
        // beginning with the prefix counts.
        return BuildConfig.FLAVOR.startsWith("foodarena");
    }

    public boolean isLieferserviceDE() {
        return BuildConfig.FLAVOR.startsWith("lieferservice");
    }

    public boolean isLieferandoCountry() {
        // True only outside the lieferservice build and when the current country is the DE or AT
        // constant; with no current country it is false.
        return !isLieferserviceDE() && (isCountry(Country.COUNTRYCODE_DE) || isCountry(Country.COUNTRYCODE_AT));
    }

    public boolean isClosingApp() {
        return closingApp;
    }

    public void setClosingApp(boolean closingApp) {
        this.closingApp = closingApp;
    }

    public void setCrashlyticsTracking(String screen) {
        // Attaches the value under a string key to later crash reports; the screen name always
        // uses the key "screen".
        Crashlytics.setString("screen", screen);
    }

    public void setExtraCrashlyticsTracking(String key, String value) {
        Crashlytics.setString(key, value);
    }

    public boolean loadImage(ImageView view, String url) {
        // Returns false without loading when there is no view or Tools.isImageUrlValid rejects the
        // URL; otherwise Glide loads asynchronously and true only means the load was started.
        if (view == null || !Tools.isImageUrlValid(url)) {
            return false;
        }
        GlideApp.with(view.getContext()).load(url).into(view);
        return true;
    }

    public NotificationHelper getNotificationHelper() {
        // Made on the first call and reused afterwards; requestHelper below follows the same
        // pattern with an XMLRequestHelper.
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }
        return notificationHelper;
    }

    public RequestHelper getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new XMLRequestHelper(this);
        }
        return requestHelper;
    }

    public TakeawayConfiguration getTakeawayConfiguration() {
        // The country code is the current country's ISO code, or the default country string
        // resource while no country is set.
        String countryCode = currentCountry != null ? currentCountry.getIsoCode() : getString(R.string.defaultCountryLocal);
        // A new configuration is made only on first use or when the country code changed, e.g.
        // after switching countries; the old debug URL is carried over so it survives the switch.
        if (takeawayConfiguration == null || !takeawayConfiguration.getCountryCode().equals(countryCode)) {
            String debugUrl = takeawayConfiguration == null ? null : takeawayConfiguration.getCurrentDebugUrl();
            takeawayConfiguration = new TakeawayConfiguration(isTablet(), countryCode, getString(R.string.full_name),
                    BuildConfig.VERSION_NAME, getSystemVersion());
            takeawayConfiguration.setCurrentDebugUrl(debugUrl);
        }
        return takeawayConfiguration;
    }

    /** Registers the listener for when the configuration loads; once it is loaded, the caller acts itself. */
    public void setConfigurationLoaded(DatasetLoadedListener listener) {
        // Once the country list is loaded the listener is neither stored nor called, so the caller
        // must check getCountryList itself.
        if (countryList == null) {
            loadedListeners.add(listener);
        }
    }

    public void updateWidget(Activity activity) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        // Collects the ids of all placed RestaurantWidgetProvider widgets and sends them in one
        // update broadcast; with no widgets placed the id array is empty.
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, RestaurantWidgetProvider.class));
        Intent intent = new Intent(this, RestaurantWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    public void requestBackup() {
        // Only tells the backup service that data changed; the backup itself runs later under the
        // system's control.
        new BackupManager(this).dataChanged();
    }

    // ---- housekeeping

    /** Drops everything that belongs to the previous country or search. */
    public void resetDataset() {
        // Carts, user data, favourites, the current country and the location fields are kept; a
        // null countryList also makes setConfigurationLoaded queue listeners again until
        // setCountryList is called.
        countryList = null;
        kitchenList = null;
        restaurantList = null;
        currentRestaurantListItem = null;
        currentRestaurant = null;
        restaurantDetails.clear();
        menucards.clear();
        deliveryAreas = null;
        vietnamCities = null;
        vietnamDistricts = null;
        orderHistory = null;
    }

    /** Reads back what is kept on disk if it is not in memory. */
    public void checkData() {
        // An empty favourites map or a logged-out user triggers a reread from disk; a missing file
        // leaves the in-memory values as they are.
        if (favorites.isEmpty()) {
            readFavorites();
        }
        if (!userInfo.isLoggedIn()) {
            loadUserInfo();
        }
    }

    /** The list screen builds its section headers itself; the dataset keeps no index. */
    public void generateHeaderIndex() {
    }

    /** Before a new list: forgets the menus and details of the old one and empty carts. */
    public void dataCleanUp() {
        menucards.clear();
        restaurantDetails.clear();
        // Ids are collected first and removed in a second loop, because removing from the map
        // while iterating its keySet would throw ConcurrentModificationException; carts with
        // products stay.
        ArrayList<String> empty = new ArrayList<>();
        for (String id : carts.keySet()) {
            if (carts.get(id).isEmpty()) {
                empty.add(id);
            }
        }
        for (String id : empty) {
            carts.remove(id);
        }
    }

    // ---- country

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public void setCountryList(ArrayList<Country> countryList) {
        this.countryList = countryList;
        if (countryList != null) {
            // Listeners run on a copy of the list and are then all cleared, so each runs once; a
            // null list notifies nobody and keeps them waiting.
            for (DatasetLoadedListener listener : new ArrayList<>(loadedListeners)) {
                listener.onDatasetLoaded();
            }
            loadedListeners.clear();
        }
    }

    public ArrayList<Cuisine> getKitchenList() {
        return kitchenList;
    }

    public void setKitchenList(ArrayList<Cuisine> kitchenList) {
        this.kitchenList = kitchenList;
    }

    public Country getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(Country country, Context context) {
        // Changing the country keeps the current language if the new country offers it and
        // otherwise switches to the country's first language, updating the preference and
        // TextProvider through setCurrentLanguage.
        currentCountry = country;
        setCurrentLanguage(findLanguage(currentLanguage.getLanguageCode()));
        // For a non-null country the widget content provider is told of the change, with the
        // internal country code passed as the where argument of update.
        if (country != null) getContentResolver().update(RestaurantDataProvider.getUri(this), null, country.getCountryInternalCode(), null);
    }

    public boolean isCountry(String internalCode) {
        // Compares internal codes, not ISO codes; false while no country is set.
        return currentCountry != null && currentCountry.getCountryInternalCode().equals(internalCode);
    }

    /** The country chosen last time, if it is in the country list. */
    public Country getPreferredCountry(Context context) {
        // Returns null while the country list is not loaded or when no country in it matches the
        // stored code.
        String code = SharedPreferenceProvider.getData("preferredCountry", "");
        if (countryList != null) {
            for (Country country : countryList) {
                if (country.getCountryInternalCode().equals(code)) {
                    return country;
                }
            }
        }
        return null;
    }

    public void setPreferredCountry(Country country, Context context) {
        // A null country is stored as an empty code instead of being rejected.
        setPreferredCountry(country == null ? "" : country.getCountryInternalCode(), context);
    }

    public void setPreferredCountry(String internalCode, Context context) {
        SharedPreferenceProvider.setData("preferredCountry", internalCode);
    }

    // ---- location

    public String getCurrentPostcode() { return currentPostcode; }
    public void setCurrentPostcode(String currentPostcode) { this.currentPostcode = currentPostcode; }
    public String getCurrentFormattedAddress() { return currentFormattedAddress; }
    public void setCurrentFormattedAddress(String address) { this.currentFormattedAddress = address; }
    public String getCurrentStreet() { return currentStreet; }
    public void setCurrentStreet(String currentStreet) { this.currentStreet = currentStreet; }
    public String getCurrentCity() { return currentCity; }
    public void setCurrentCity(String currentCity) { this.currentCity = currentCity; }
    public String getCurrentHouseNumber() { return currentHouseNumber; }
    public void setCurrentHouseNumber(String currentHouseNumber) { this.currentHouseNumber = currentHouseNumber; }
    public DeliveryArea getCurrentDeliveryArea() { return currentDeliveryArea; }
    public void setCurrentDeliveryArea(DeliveryArea currentDeliveryArea) { this.currentDeliveryArea = currentDeliveryArea; }
    public List<DeliveryArea> getDeliveryAreas() { return deliveryAreas; }
    public void setDeliveryAreas(List<DeliveryArea> deliveryAreas) { this.deliveryAreas = deliveryAreas; }
    public VietnamDeliveryArea getCurrentVietnamCity() { return currentVietnamCity; }
    public void setCurrentVietnamCity(VietnamDeliveryArea city) { this.currentVietnamCity = city; }
    public VietnamDeliveryArea getCurrentVietnamDistrict() { return currentVietnamDistrict; }
    public void setCurrentVietnamDistrict(VietnamDeliveryArea district) { this.currentVietnamDistrict = district; }
    public ArrayList<VietnamDeliveryArea> getVietnamCities() { return vietnamCities; }
    public void setVietnamCities(ArrayList<VietnamDeliveryArea> vietnamCities) { this.vietnamCities = vietnamCities; }
    public ArrayList<VietnamDeliveryArea> getVietnamDistricts() { return vietnamDistricts; }
    public void setVietnamDistricts(ArrayList<VietnamDeliveryArea> vietnamDistricts) { this.vietnamDistricts = vietnamDistricts; }
    public Location getCurrentGeoLocation() { return currentGeoLocation; }
    public void setCurrentGeoLocation(Location currentGeoLocation) { this.currentGeoLocation = currentGeoLocation; }
    public String getGeoLocationPostcode() { return geoLocationPostcode; }
    public void setGeoLocationPostcode(String geoLocationPostcode) { this.geoLocationPostcode = geoLocationPostcode; }
    public double getSelectedLatitude() { return selectedLatitude; }
    public void setSelectedLatitude(double selectedLatitude) { this.selectedLatitude = selectedLatitude; }
    public double getSelectedLongitude() { return selectedLongitude; }
    public void setSelectedLongitude(double selectedLongitude) { this.selectedLongitude = selectedLongitude; }
    public String getLastEnteredLocation() { return lastEnteredLocation; }
    public void setLastEnteredLocation(String lastEnteredLocation) { this.lastEnteredLocation = lastEnteredLocation; }

    /** Whether the search point is an exact address (a street with coordinates), not a postcode area. */
    public boolean isLocationAccurate() {
        // Needs a non-empty street and at least one non-zero coordinate: street "Main" at 52.37,
        // 4.89 is accurate, while the same street at 0, 0 is not.
        return currentStreet != null && currentStreet.length() > 0 && (selectedLatitude != 0 || selectedLongitude != 0);
    }

    /** Kilometres from the search point to the given one. */
    public double calculateDistance(double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(selectedLatitude, selectedLongitude, latitude, longitude, results);
        // Location.distanceBetween puts metres in results[0], divided here by 1000, so 2500 m
        // gives 2.5.
        return results[0] / 1000d;
    }

    /** The place picked in the new address search, if it came from the autocomplete. */
    public AutocompleteNominatim getCurrentNominatim() {
        // A new GlobalLiveData for the key "nominatim" starts with the last value set under that
        // key anywhere in the process, so this reads the shared selection without observing it.
        INominatim nominatim = new GlobalLiveData<INominatim>("nominatim").getValue();
        // Any other place type, or no value yet, gives null.
        return nominatim instanceof AutocompleteNominatim ? (AutocompleteNominatim) nominatim : null;
    }

    public void addNominatimHistory(LocationHistoryNominatim nominatim) {
        LocationHistoryDatabase database = LocationHistoryDatabase.getInstance(this);
        // Runs the suspending DAO insert on the IO dispatcher in GlobalScope, so the call returns
        // at once, the write is tied to no screen's lifecycle, and failures are not reported back
        // to the caller.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, continuation) -> database.locationHistoryDao().add(nominatim, (Continuation) continuation));
    }

    public int getOrderingMode() { return orderingMode; }
    public void setOrderingMode(int orderingMode) { this.orderingMode = orderingMode; }

    public com.telvinor.android.repositories.enums.DeliveryType getDeliveryType() {
        // Maps the numeric mode through DeliveryType.getValue, which holds the meaning of each
        // number.
        return com.telvinor.android.repositories.enums.DeliveryType.getValue(orderingMode);
    }

    // ---- restaurants, menus, carts

    public ArrayList<RestaurantListItem> getRestaurantList() {
        return restaurantList;
    }

    /** Takes the list items, also when handed over as legacy restaurants by the bridge. */
    public void setRestaurantList(ArrayList<?> restaurantList) {
        this.restaurantList = restaurantList;
    }

    public RestaurantListItem getRestaurantItem(String id) {
        if (restaurantList != null) {
            // Linear search by id; null when no list is loaded or no item matches.
            for (RestaurantListItem item : getRestaurantList()) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    public RestaurantListItem getCurrentRestaurantListItem() { return currentRestaurantListItem; }
    public void setCurrentRestaurantListItem(RestaurantListItem item) { this.currentRestaurantListItem = item; }
    public RestaurantDetails getCurrentRestaurant() { return currentRestaurant; }
    public void setCurrentRestaurant(RestaurantDetails currentRestaurant) { this.currentRestaurant = currentRestaurant; }
    public HashMap<String, RestaurantDetails> getRestaurantDetails() { return restaurantDetails; }

    public Menu getMenucard(String restaurantId) {
        return menucards.get(restaurantId);
    }

    public Menu getMenucard(RestaurantListItem item) {
        // Same map as the id overload, keyed by the item's id.
        return menucards.get(item.getId());
    }

    public void setMenucard(String restaurantId, Menu menu) {
        menucards.put(restaurantId, menu);
    }

    /** The cart of a restaurant; an empty one is made on first use. */
    public Cart getCart(String restaurantId) {
        // Looking up a cart stores a new empty one, so even a read leaves an entry, which
        // dataCleanUp removes later if it stays empty.
        Cart cart = carts.get(restaurantId);
        if (cart == null) {
            cart = new Cart();
            carts.put(restaurantId, cart);
        }
        return cart;
    }

    public void setCart(String restaurantId, Cart cart) {
        // Replaces any cart held for the id, without merging.
        carts.put(restaurantId, cart);
    }

    /** Per restaurant id: (product and choice ids, remark) of a reorder. */
    public HashMap<String, List<Pair<String, String>>> getProductRemarkMap() { return productRemarkMap; }
    public void setIsReorder(boolean isReorder) { this.isReorder = isReorder; }
    public String getServerTime() { return serverTime; }
    public void setServerTime(String serverTime) { this.serverTime = serverTime; }
    public String getWeekday() { return weekday; }
    public void setWeekday(String weekday) { this.weekday = weekday; }
    public List<Bank> getBanks() { return banks; }
    public void setBanks(List<Bank> banks) { this.banks = banks; }
    public String getBankRestaurantId() { return bankRestaurantId; }
    public void setBankRestaurantId(String bankRestaurantId) { this.bankRestaurantId = bankRestaurantId; }

    // ---- user and orders

    public UserInfo getUserInfo() { return userInfo; }
    /**
     * Each user change in this class passes through here, which also hands the user to
     * RxViewModel.CommonData so both places see the same object.
     */
    public void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; RxViewModel.CommonData.setCurrentUser(userInfo); }

    public void writeUserInfo() {
        // Writes the in-memory user to disk; setUserInfo and logoutUserInfo do not save, so this
        // call is needed for a change to survive a restart.
        writeObject(USER_INFO_FILE, userInfo);
    }

    public void loadUserInfo() {
        Object stored = readObject(USER_INFO_FILE);
        // When the file is missing or holds another type, the current user object is kept but
        // still passed through setUserInfo.
        setUserInfo(stored instanceof UserInfo ? (UserInfo) stored : userInfo);
    }

    public void logoutUserInfo() {
        // Logging out clears the user and the selected address in memory only; the user file on
        // disk is unchanged until writeUserInfo runs.
        setUserInfo(new UserInfo());
        selectedUserAddressId = null;
    }

    public String getSelectedUserAddressId() {
        return selectedUserAddressId;
    }

    public void setSelectedUserAddressId(String selectedUserAddressId) {
        this.selectedUserAddressId = selectedUserAddressId;
    }

    public HashMap<String, String> getUserData() { return userData; }
    public void setUserData(HashMap<String, String> userData) { this.userData = userData; }

    public void writeUserData() {
        writeObject(USER_DATA_FILE, userData);
    }

    public String getEmail() {
        // The email lives in preferences, not in user info or user data.
        return SharedPreferenceProvider.getData("email", "");
    }

    public void setEmail(String email) {
        SharedPreferenceProvider.setData("email", email);
    }

    /** The guest client id of the current country ("" before the first guest order). */
    public String getClientID() { return clientID; }

    public void writeClientID(String clientID) {
        // Without a current country the id is kept in memory only; with one it is saved under
        // "clientid" plus the internal country code, e.g. code "X" gives the key "clientidX".
        this.clientID = clientID;
        if (currentCountry != null) {
            SharedPreferenceProvider.setData("clientid" + currentCountry.getCountryInternalCode(), clientID);
        }
    }

    public void readClientIDs() {
        // Reloads the id saved for the current country; with no country or nothing saved for it
        // the default is used.
        clientID = currentCountry == null ? "" : SharedPreferenceProvider.getData("clientid" + currentCountry.getCountryInternalCode(), "");
    }

    public ArrayList<Order> getOrderHistory() { return orderHistory; }
    public void setOrderHistory(ArrayList<Order> orderHistory) { this.orderHistory = orderHistory; }
    public Order getCurrentOrder() { return currentOrder; }
    public void setCurrentOrder(Order currentOrder) { this.currentOrder = currentOrder; }
    public EmergencyMessage getEmergencyMessage() { return emergencyMessage; }
    public void setEmergencyMessage(EmergencyMessage emergencyMessage) { this.emergencyMessage = emergencyMessage; }

    // ---- favourites

    public HashMap<String, Favorite> getFavorites() { return favorites; }

    public void addToFavorites(String key, Favorite favorite) {
        // Favourite changes stay in memory until writeFavorites saves the whole map.
        favorites.put(key, favorite);
    }

    public void removeFromFavorites(String key) {
        favorites.remove(key);
    }

    public void writeFavorites() {
        writeObject(FAVORITES_FILE, favorites);
    }

    /** The favourite toast says favourites are unavailable: shown when the stored ones cannot be read. */
    public boolean shouldShowFavoritesToast() {
        // True only when the favourites file exists but cannot be read back as a HashMap; this
        // deserialises the whole file on every call.
        return getFileStreamPath(FAVORITES_FILE).exists() && !(readObject(FAVORITES_FILE) instanceof HashMap);
    }

    private void readFavorites() {
        Object stored = readObject(FAVORITES_FILE);
        // Anything other than a HashMap, including null from a missing or unreadable file, leaves
        // the current map in place.
        if (stored instanceof HashMap) {
            favorites = (HashMap<String, Favorite>) stored;
        }
    }

    private void writeObject(String file, Serializable object) {
        // MODE_PRIVATE replaces the file each time and try-with-resources closes the stream; any
        // failure is only logged, so callers get no sign that a write failed.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            TakeawayLog.log(e);
        }
    }

    private Object readObject(String file) {
        // A missing file gives null without logging; read or class errors, such as a stored class
        // that no longer matches, are logged and also give null, so callers check the type of what
        // they get.
        if (!getFileStreamPath(file).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(file))) {
            return in.readObject();
        } catch (Exception e) {
            TakeawayLog.log(e);
            return null;
        }
    }
}
