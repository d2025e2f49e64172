/*
 * Turns a postcode, a Vietnamese city and district, a saved favorite or an incoming link into a
 * list of restaurants, and lets the user filter that list by cuisine, search it, sort it and open
 * one restaurant. The entry points layoutLoaded, onNewIntent and restoreState put what should be
 * searched into the *ToParse fields. Once the country configuration is loaded, parsePostcode or
 * searchForVietnamDistrict writes the location into the shared dataset. getRestaurantList then
 * fetches restaurants on a worker thread and hands the answer back on the UI thread to
 * updateRestaurantList. That method stores the list and calls initializeNewList, which rebuilds
 * the cuisine counts and the selection sets before fillRestaurantsList filters, scores, groups and
 * sorts the visible rows. The selection sets, the list position and the previous-choice fields are
 * shared by these methods and are reset together when a new list arrives.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ad4screen.sdk.A4S;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.LocationHelper;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.MenuCardRVAdapter;
import com.telvinor.android.activity.content.RestaurantListContent;
import com.telvinor.android.activity.content.inbox.InboxRepository;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource;
import com.telvinor.android.activity.dialog.AddressDialog;
import com.telvinor.android.activity.dialog.DeliveryAreaDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.dialog.TakeawayProgressDialog;
import com.telvinor.android.activity.dialog.URLPickerDialog;
import com.telvinor.android.activity.header.RestaurantListHeader;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.Favorite;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.externals.StringScore;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.cleanup.model.requestresult.Config;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.ConfigParameters;
import com.telvinor.android.repositories.config.ConfigRemoteDataSource;
import com.telvinor.android.repositories.config.ConfigRepository;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.config.country.Cuisine;
import com.telvinor.android.repositories.database.TakeawayDatabase;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.enums.LanguageEnum;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.enums.PolygonStatus;
import com.telvinor.android.repositories.enums.SortingValue;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.restaurant.RestaurantListRepository;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListParameters;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListRemoteDataSource;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantListResponse;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.restaurant.model.RestaurantsList;
import com.telvinor.android.repositories.service.RequestError;
import com.telvinor.android.repositories.service.RequestResponse;
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper;
import com.telvinor.android.repositories.service.requests.RequestErrorParser;
import com.telvinor.android.requests.XMLRequestHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RestaurantListActivity extends TakeawayActivity {
    /**
     * Request code passed to requestPermissions by getConfiguration. onRequestPermissionsResult
     * compares only this code and not the grant results, so loading the configuration goes on
     * whether or not the permission was granted.
     */
    private static final int CALLBACK_ON_RESUME_STORAGE = 104;

    /**
     * Built in onCreate and used only from worker threads through getBlocking, so neither call
     * blocks the UI thread.
     */
    private ConfigRepository configRepository;
    private RestaurantListRepository restaurantListRepository;

    /**
     * Flags set when the connection or date dialog is shown and cleared by that dialog's OK
     * button. If the country list is still missing, onResume uses them to show the same dialog
     * again.
     */
    private boolean connectionProblem = false,
            dateProblem = false;
    // When normal restore, start with this position
    private int listPosition = 0;
    /**
     * Last filtered and sorted list produced by fillRestaurantsList. checkRestaurantBaskets walks
     * this list and not the full dataset list, and resetTexts rebuilds the view only when it is
     * non-null.
     */
    private ArrayList<RestaurantListItem> restaurants = null;
    /**
     * Each pair holds a cuisine and the number of restaurants, active for the current delivery
     * type, that list it. getAvailableKitchens rebuilds it in the dataset's kitchen order.
     */
    private ArrayList<Pair<Cuisine, Integer>> available_kitchens = null;
    /**
     * Keyed by the parent cuisine id written as a decimal string, for example "12". Each value
     * holds the sub-cuisines that at least one active restaurant offers. filterRestaurants only
     * matches parent cuisines that have an entry in this map.
     */
    private HashMap<String, ArrayList<Cuisine>> available_subkitchens = null;

    /**
     * Ids of the chosen cuisines and sub-cuisines, stored as strings. When both sets are empty,
     * filterRestaurants applies no cuisine filter at all.
     */
    private Set<String> selected_kitchens = null,
            selected_subkitchens = null;

    /**
     * Selections carried across a rebuild by restoreState or resetTexts. initializeNewList adopts
     * them and then sets both to null, so each saved selection is applied once.
     */
    private Set<String> temp_selected_kitchens = null,
            temp_selected_subkitchens = null;

    /**
     * An empty string means no kitchen is chosen. null means a mixed selection made through
     * toggleSubKitchen. Any other value is the one kitchen id whose sub-kitchens are all selected.
     */
    private String previousKitchenSelection = "";
    private int previousSubKitchenSelection = 0;

    /**
     * Sorting last applied. selectSortingMethod compares against it so that choosing the current
     * method again does not refill the list.
     */
    private SortingValue previousSortingMethod = SortingValue.RELEVANT;

    /**
     * Pending search inputs taken from intents, favorites, links or saved state. parsePostcode and
     * searchForVietnamDistrict clear them before searching, so a later lifecycle call does not run
     * the same search again.
     */
    private String postcodeToParse = null,
            deliveryAreaToParse = null;
    private VietnamDeliveryArea vietnamCityToParse = null, vietnamDistrictToParse = null;
    private String favouriteCountryCodeToParse = null;
    private String restaurantIDToParse = null,
            orderListToParse = null;
    /**
     * Street and house number that came with a reorder intent. selectRestaurant copies them into
     * the dataset once and then sets them to null.
     */
    private String orderStreet = null,
            orderHouseNr = null;
    /**
     * fillRestaurantsList turns discountMode off each time it runs. onBackPressed checks
     * discountMode before closing the map or leaving the screen.
     */
    private boolean discountMode = false, discountsLoaded = false;
    private String restaurantIdToShowDiscounts = null;
    /**
     * True when the current location came from geolocation. It is passed to the map view, and it
     * makes the Vietnam search skip geocoding the typed city and district.
     */
    boolean postcodeFromGeoLocation;

    /**
     * Text that initializeNewList puts back into the search box; an empty string means no search.
     */
    private String startingSearchText;
    /**
     * Makes the keyword-search event fire at most once for each instance of this activity, however
     * many watchers resetEditSearchText installs.
     */
    private boolean searchKeywordTracked = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the permission flow started by getConfiguration is handled here; other request
        // codes go straight to the superclass.
        if (requestCode == CALLBACK_ON_RESUME_STORAGE) {
            TakeawayLog.log(getClass().getSimpleName() + ": " + "CALLBACK_ON_RESUME_STORAGE");
            getConfigurationCallback();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The repositories take the dataset's configuration, so they are built after
        // super.onCreate has provided dataset.
        configRepository = new ConfigRepository(new ConfigRemoteDataSource(new FastlyRequestHelper(dataset.getTakeawayConfiguration())), TakeawayDatabase.Companion.getInstance(this));
        restaurantListRepository = new RestaurantListRepository(new RestaurantListRemoteDataSource(new RequestHelper(dataset.getTakeawayConfiguration())));
        // Starts a background thread and returns at once; the advertising id arrives later.
        updateDeviceInfoWith_GPS_ADID();
        NotificationHelper.registerAccengageFCM(this);
        addInboxWelcomeMessage();

        dataset.generateHeaderIndex();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page-view event is skipped while bit 0x80 of oldScreenConfiguration is set. Storing
        // -1 sets that bit too, so the next start also skips the event unless the field is
        // assigned again first.
        if((oldScreenConfiguration & 0x80) != 128) {
            EventTrackerManager.trackRestaurantListPage(dataset.getCurrentPostcode());
        }
        oldScreenConfiguration = -1;
    }


    @Override
    protected void initHeader() {
        header = new RestaurantListHeader();
    }

    @Override
    protected void initContent() {
        content = new RestaurantListContent();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // List-specific UI state is written only while a restaurant list exists. restoreState
        // reads the same keys, including "list_posistion", so a key renamed here must be renamed
        // there too.
        if (dataset.getRestaurantList() != null) {
            savedInstanceState.putInt("list_posistion", ((RestaurantListContent) content).getListPosition());
            savedInstanceState.putString("kitchen_selection", previousKitchenSelection);
            savedInstanceState.putBoolean("sub_kitchens_visible", ((RestaurantListContent) content).isSubKitchenWindowVisible());
            savedInstanceState.putInt("sub_kitchen_position", ((RestaurantListContent) content).getSubKitchenListPosition());
            savedInstanceState.putString("search_text", getSearchText());
            savedInstanceState.putBoolean("postcodeFromGeoLocation", postcodeFromGeoLocation);
            savedInstanceState.putInt("sortingMethod", ((RestaurantListContent) content).getSelectedSortingMethod().getType());
            savedInstanceState.putBoolean("discountMode", discountMode);
            savedInstanceState.putBoolean("discountsLoaded", discountsLoaded);

            if (selected_kitchens != null) {
                // Arrays.copyOf with a target class needs API level 9. Older devices use the local
                // copyOf helper, which gives the String[] that putStringArray needs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    savedInstanceState.putStringArray("kitchen_list", Arrays.copyOf(selected_kitchens.toArray(),
                            selected_kitchens.size(), String[].class));
                } else {
                    savedInstanceState.putStringArray("kitchen_list", copyOf(selected_kitchens.toArray(),
                            selected_kitchens.size()));
                }
            }

            if (selected_subkitchens != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    savedInstanceState.putStringArray("sub_kitchen_list", Arrays.copyOf(selected_subkitchens.toArray(),
                            selected_subkitchens.size(), String[].class));
                } else {
                    savedInstanceState.putStringArray("sub_kitchen_list", copyOf(selected_subkitchens.toArray(),
                            selected_subkitchens.size()));
                }
            }
        }
        // Pending inputs are saved only when they are non-empty, so an empty pending value comes
        // back as null from restoreState.
        if (postcodeToParse != null && postcodeToParse.length() > 0) {
            savedInstanceState.putString("postcodeToParse", postcodeToParse);
        }
        if (deliveryAreaToParse != null && deliveryAreaToParse.length() > 0) {
            savedInstanceState.putString("deliveryAreaToParse", deliveryAreaToParse);
        }
        if (favouriteCountryCodeToParse != null && favouriteCountryCodeToParse.length() > 0) {
            savedInstanceState.putString("favouriteCountryCodeToParse", favouriteCountryCodeToParse);
        }
        // City and district are saved only as a pair, each as an id plus a display name.
        // restoreState rebuilds a VietnamDeliveryArea from each pair.
        if (vietnamCityToParse != null && vietnamDistrictToParse != null) {
            savedInstanceState.putString("vietnamCityId", vietnamCityToParse.getNodeId());
            savedInstanceState.putString("vietnamCityName", vietnamCityToParse.getNodeName());
            savedInstanceState.putString("vietnamDistrictId", vietnamDistrictToParse.getNodeId());
            savedInstanceState.putString("vietnamDistrictName", vietnamDistrictToParse.getNodeName());
        }

        if (restaurantIDToParse != null && restaurantIDToParse.length() > 0) {
            savedInstanceState.putString("restaurantIdToParse", restaurantIDToParse);
        }
        if (orderListToParse != null && orderListToParse.length() > 0) {
            savedInstanceState.putString("orderListToParse", orderListToParse);
        }

        // The filter and sorting button states are saved even when no list exists.
        savedInstanceState.putBoolean("isFilterSelected", ((RestaurantListContent) content).isFilterButtonSelected());
        savedInstanceState.putBoolean("isSortingSelected", ((RestaurantListContent) content).isSortingButtonSelected());
    }

    /**
     * Copies into a new String[] of the requested length. Example: three elements with length 5
     * fill indexes 0 to 2 and leave 3 and 4 null. Each source element must be a String, or
     * System.arraycopy throws ArrayStoreException.
     */
    private static String[] copyOf(Object[] source, int length) {
        String[] dest = new String[length];
        System.arraycopy(source, 0, dest, 0, Math.min(source.length, length));
        return dest;
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        // Starts fresh when there is no saved state, or when the dataset has lost its countries or
        // kitchens. Restoring needs both, because restoreState and initializeNewList read them.
        if(savedInstanceState == null || dataset.getCountryList() == null || dataset.getCountryList().isEmpty() || dataset.getKitchenList() == null || dataset.getKitchenList().isEmpty()) {

            TakeawayLog.log("RestaurantListActivity - Reset Dataset.");
            dataset.resetDataset();
            dataset.checkData();
            resetTexts();
            super.layoutLoaded(savedInstanceState);
            header.setLayoutMode(2, true);
            // A fresh start always begins with relevance sorting, whatever was chosen before.
            setSortingMethods(SortingValue.RELEVANT);
            // The postcode a starting screen found (the new splash); a favorite or shortcut below
            // replaces it.
            postcodeToParse = getIntent().getStringExtra("postcode");

            // Opening a favorite clears every current location field and the list, so that nothing
            // from the previous address mixes with the favorite's location.
            String favoriteId = getIntent().getStringExtra("favoriteId");
            if (favoriteId != null && favoriteId.length() > 0) {
                dataset.setCurrentPostcode(null);
                dataset.setCurrentDeliveryArea(null);
                dataset.setCurrentFormattedAddress(null);
                dataset.setCurrentStreet(null);
                dataset.setCurrentCity(null);
                dataset.setCurrentHouseNumber(null);
                dataset.setRestaurantList(new ArrayList<RestaurantListItem>());
                // Blanking the extra keeps a later run of layoutLoaded, with the same intent, from
                // applying the favorite a second time.
                getIntent().putExtra("favoriteId", "");
                Favorite f = dataset.getFavorites().get(favoriteId);
                // The favorite's country becomes the preferred country. updateCountries and
                // onNewIntent use it to pick the current country.
                favouriteCountryCodeToParse = f.getCountry();

                dataset.setPreferredCountry(favouriteCountryCodeToParse, this);

                // Vietnamese favorites store a city and district instead of a postcode,
                // coordinates and formatted address.
                if (favouriteCountryCodeToParse.equals(Country.COUNTRYCODE_VN)) {
                    vietnamCityToParse = f.getVietnamCity();
                    vietnamDistrictToParse = f.getVietnamDistrict();
                } else {
                    postcodeToParse = f.getPostcode();
                    if(f.getDeliveryArea() != null) {
                        deliveryAreaToParse = f.getDeliveryArea().getId();
                    }
                    dataset.setSelectedLatitude(f.getLatitude());
                    dataset.setSelectedLongitude(f.getLongitude());
                    dataset.setCurrentFormattedAddress(f.getCurrentFormattedAddress());
                }
                // The favorite's restaurant becomes the one updateRestaurantList opens once the
                // list has loaded. Any running location request is stopped while the favorite's
                // location is in use.
                restaurantIDToParse = f.getStorageId();
                if (locationHelper != null) {
                    locationHelper.stopLocationRequest();
                }
            }
            // A link with an id query parameter replaces any favorite or extra. A missing zip or
            // area becomes an empty pending value rather than null.
            if (getIntent().getData() != null && getIntent().getData().getQueryParameter("id") != null) {
                // The id check guarantees a non-null id. A missing zip or area becomes "" below.
                String shortcutId = getIntent().getData().getQueryParameter("id") + "";
                String shortcutPostcode = getIntent().getData().getQueryParameter("zip");
                String shortcutDeliveryArea = getIntent().getData().getQueryParameter("area");
                postcodeToParse = (shortcutPostcode == null || shortcutPostcode.length() <= 0) ? "" : shortcutPostcode;
                deliveryAreaToParse = (shortcutDeliveryArea == null || shortcutDeliveryArea.length() <= 0) ? "" : shortcutDeliveryArea;
                restaurantIDToParse = (shortcutId == null || shortcutId.length() <= 0) ? "" : shortcutId;
            } else if (getIntent().getData() != null) {
                getIntent().getData().getQueryParameter("review_url");
            }

            // When the country configuration is already loaded, the pending location is searched
            // at once. Otherwise getConfiguration loads it, and updateCountries searches the
            // pending fields afterwards.
            if (Dataset.isOnline(this)) {
                if(dataset.getCountryList() != null && dataset.getCountryList().size() > 0 && dataset.getCurrentCountry() != null) {
                    // With Vietnam as the current country only the city and district pair is used;
                    // a pending postcode is then left untouched.
                    if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
                        if (vietnamCityToParse != null && vietnamDistrictToParse != null) {
                            searchForVietnamDistrict(vietnamCityToParse, vietnamDistrictToParse, postcodeFromGeoLocation, restaurantIDToParse != null ? restaurantIDToParse : "");
                        }
                    } else {
                        if(postcodeToParse != null) {
                            parsePostcode(postcodeToParse, postcodeFromGeoLocation);
                        }
                    }
                } else {
                    getConfiguration();
                }
            } else {
                // Offline: the dialog's OK button retries the configuration only if the device is
                // online again, and finishes the activity otherwise.
                showConnectionError();
            }
        } else {
            // The superclass lays out the screen before restoreState, because restoreState calls
            // into the content and header views.
            super.layoutLoaded(savedInstanceState);
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        postcodeFromGeoLocation = savedInstanceState.getBoolean("postcodeFromGeoLocation");

        // The saved sort type is rebuilt into the option list for the current ordering mode. If it
        // is not offered for that mode, setSortingMethods falls back to the first option.
        setSortingMethods(SortingValue.getValue(savedInstanceState.getInt("sortingMethod")));

        postcodeToParse = savedInstanceState.getString("postcodeToParse");
        favouriteCountryCodeToParse = savedInstanceState.getString("favouriteCountryCodeToParse");
        deliveryAreaToParse = savedInstanceState.getString("deliveryAreaToParse");

        // Each area is rebuilt only when both its id and its name were saved; the extra
        // constructor arguments are the same as in onNewIntent and updateRestaurantList.
        if(savedInstanceState.getString("vietnamCityId") != null && savedInstanceState.getString("vietnamCityName") != null) {
            vietnamCityToParse = new VietnamDeliveryArea(savedInstanceState.getString("vietnamCityName"), savedInstanceState.getString("vietnamCityId"), 0, "5");
        }
        if(savedInstanceState.getString("vietnamDistrictId") != null && savedInstanceState.getString("vietnamDistrictName") != null) {
            vietnamDistrictToParse = new VietnamDeliveryArea(savedInstanceState.getString("vietnamDistrictName"), savedInstanceState.getString("vietnamDistrictId"), 1, "22");
        }

        if (savedInstanceState.getString("restaurantIdToParse") != null) {
            restaurantIDToParse = savedInstanceState.getString("restaurantIdToParse");
        }
        if (savedInstanceState.getString("orderListToParse") != null) {
            orderListToParse = savedInstanceState.getString("orderListToParse");
        }

        if (savedInstanceState.getBoolean("sub_kitchens_visible")) {
            ((RestaurantListContent) content).showSubKitchenWindow();
        }

        // List and filter state is restored only when a country is set. A non-empty list is
        // rebuilt with the saved position, search text and selections; an empty one is cleared.
        if (dataset.getCurrentCountry() != null) {
            if (dataset.getRestaurantList() != null && !dataset.getRestaurantList().isEmpty()) {
                listPosition = savedInstanceState.getInt("list_posistion");
                previousKitchenSelection = savedInstanceState.getString("kitchen_selection");
                previousSubKitchenSelection = savedInstanceState.getInt("sub_kitchen_position");
                discountMode = savedInstanceState.getBoolean("discountMode");
                discountsLoaded = savedInstanceState.getBoolean("discountsLoaded");
                // Both arrays must be present. Otherwise the temp sets stay null and
                // initializeNewList starts with empty selections.
                if (savedInstanceState.containsKey("kitchen_list") && savedInstanceState.containsKey("sub_kitchen_list")) {
                    temp_selected_kitchens = new HashSet<>(Arrays.asList(savedInstanceState.getStringArray("kitchen_list")));
                    temp_selected_subkitchens = new HashSet<>(Arrays.asList(savedInstanceState.getStringArray("sub_kitchen_list")));
                }
                startingSearchText = savedInstanceState.getString("search_text");
                if (startingSearchText == null) {
                    startingSearchText = "";
                }
                // Consumes the temp selections and startingSearchText set just above, so they must
                // be assigned before this call.
                initializeNewList();

            } else {
                emptyRestaurantList();
            }
            if (savedInstanceState.getBoolean("maps_visible")) {
                content.showMap(false);
            }

            if(savedInstanceState.getBoolean("isFilterSelected")) {
                ((RestaurantListContent) content).setFilterButtonSelected();
            }

            if(savedInstanceState.getBoolean("isSortingSelected")) {
                ((RestaurantListContent) content).setSortingButtonSelected();
            }

            // Rebuilds a delivery area dialog that was open before recreation, listing the area
            // names in dataset order. "$location" in the title is replaced with the current
            // postcode.
            if(savedInstanceState.getString("dialog") != null && savedInstanceState.getString("dialog").equals("DELIVERY_AREA_DIALOG")
             && dataset.getDeliveryAreas() != null) {
                ArrayList<String> areas = new ArrayList<>();
                for(int i = 0; i < dataset.getDeliveryAreas().size(); i++) {
                    areas.add(dataset.getDeliveryAreas().get(i).getName());
                }
                String title = getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_delivery_area_dialog_message).replace("$location", dataset.getCurrentPostcode());
                DeliveryAreaDialog dialog = new DeliveryAreaDialog(this,title, areas);
                showTakeawayDialog(dialog, savedInstanceState);
            }
        }
    }

    @Override
    public void resetTexts() {
        super.resetTexts();
        // Discount data is loaded again after a text reset.
        discountsLoaded = false;

        // Rebuilds the sorting options, for example after the ordering mode changed, while keeping
        // the current choice if it is still offered.
        setSortingMethods(((RestaurantListContent) content).getSelectedSortingMethod());
        if (dataset.getRestaurantList() != null && !dataset.getRestaurantList().isEmpty()) {
            listPosition = ((RestaurantListContent) content).getListPosition();

            startingSearchText = getSearchText();

            // The live selection sets are handed over as temp sets. initializeNewList then keeps
            // them instead of replacing them with empty sets.
            temp_selected_kitchens = selected_kitchens;
            temp_selected_subkitchens = selected_subkitchens;

            if (restaurants != null) {
                initializeNewList();
            }
        } else {
            emptyRestaurantList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        dataset.setCrashlyticsTracking(getPageTag());
        // Each of these activities has an "onpause" key that is set to an empty string when this
        // screen resumes.
        com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("onpause"+MenuCardActivity.class.getSimpleName(),"");
        com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("onpause"+ContactFormActivity.class.getSimpleName(),"");
        com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("onpause"+ReservePaymentActivity.class.getSimpleName(),"");
        com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("onpause"+FinishPaymentActivity.class.getSimpleName(),"");
        com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("onpause"+OrderOverviewActivity.class.getSimpleName(),"");

        // If the configuration never loaded, the pending error dialog is shown again. The
        // connection problem wins when both flags are set.
        if (dataset.getCountryList() == null) {
            if (connectionProblem) {
                showConnectionError();
                TakeawayLog.log("Restaurant List - connection problem");
            } else if (dateProblem) {
                startDateSettings();
                TakeawayLog.log("Restaurant List - date problem");
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // When this instance is not the task root, it finishes with RESULT_OK instead of handling
        // the new intent.
        if (!isTaskRoot()) {
            setResult(RESULT_OK, null);
            finish();
            return;
        }

        header.setCountryLogo();
        header.loadHeaderImage();
        header.toggleDeliverySwitchButton(dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getPickupEnabled());

        // Local flag that hides the field of the same name. Only the Vietnam search below reads
        // it; the postcode path always passes false.
        boolean postcodeFromGeoLocation = false;

        // New favorite shortcut
        String favoriteId = getIntent().getStringExtra("favoriteId");
        // Same favorite handling as in layoutLoaded, except that the favoriteId extra is not
        // blanked here.
        if (favoriteId != null && favoriteId.length() > 0) {
            dataset.setCurrentPostcode(null);
            dataset.setCurrentDeliveryArea(null);
            dataset.setCurrentFormattedAddress(null);
            dataset.setCurrentStreet(null);
            dataset.setCurrentCity(null);
            dataset.setCurrentHouseNumber(null);
            dataset.setRestaurantList(new ArrayList<RestaurantListItem>());
            Favorite f = dataset.getFavorites().get(favoriteId);
            favouriteCountryCodeToParse = f.getCountry();
            dataset.setPreferredCountry(favouriteCountryCodeToParse, this);

            if (favouriteCountryCodeToParse.equals(Country.COUNTRYCODE_VN)) {
                vietnamCityToParse = f.getVietnamCity();
                vietnamDistrictToParse = f.getVietnamDistrict();
            } else {
                postcodeToParse = f.getPostcode();
                if(f.getDeliveryArea() != null) {
                    deliveryAreaToParse = f.getDeliveryArea().getId();
                }
                dataset.setSelectedLatitude(f.getLatitude());
                dataset.setSelectedLongitude(f.getLongitude());
                dataset.setCurrentFormattedAddress(f.getCurrentFormattedAddress());
            }
            restaurantIDToParse = f.getStorageId();
            if (locationHelper != null) {
                locationHelper.stopLocationRequest();
            }
        } else {
            // Without a favorite, the pending inputs come straight from the new intent's extras.
            // Missing extras set the postcode, area, restaurant and order list fields to null.
            postcodeToParse = intent.getStringExtra("postcode");
            postcodeFromGeoLocation = intent.getBooleanExtra("isGeoPostcode", false);

            deliveryAreaToParse = intent.getStringExtra("deliveryArea");

            if(intent.getStringExtra("vietnamCityId") != null && intent.getStringExtra("vietnamCityName") != null) {
                vietnamCityToParse = new VietnamDeliveryArea(intent.getStringExtra("vietnamCityName"), intent.getStringExtra("vietnamCityId"), 0, "5");
            }
            if(intent.getStringExtra("vietnamDistrictId") != null && intent.getStringExtra("vietnamDistrictName") != null) {
                vietnamDistrictToParse = new VietnamDeliveryArea(intent.getStringExtra("vietnamDistrictName"), intent.getStringExtra("vietnamDistrictId"), 1, "22");
            }

            restaurantIDToParse = intent.getStringExtra("restaurant_id");
            orderListToParse = intent.getStringExtra("order_list");

            String street = intent.getStringExtra("order_street");
            String houseNr = intent.getStringExtra("order_housenr");
            // The street and house number are kept only when the extra is present, so an intent
            // without them does not erase values that are still pending.
            if (street != null) {
                orderStreet = street;
            }
            if (houseNr != null) {
                orderHouseNr = houseNr;
            }

            // The extra "1" selects ordering mode 3 and "0" selects mode 1, without refilling the
            // list. Any other value leaves the mode unchanged.
            String mode = intent.getStringExtra("order_mode");
            if (mode != null && mode.length() > 0) {
                if (mode.equals("1")) {
                    setOrderingMode(3, false);
                } else if (mode.equals("0")) {
                    setOrderingMode(1, false);
                }
            }
        }

        // Shortcut
        if (getIntent().getData() != null && getIntent().getData().getQueryParameter("id") != null) {
            // A link also wins over the extras read above. Unlike the favorite and extras paths,
            // it does not change the Vietnam fields.
            String shortcutId = getIntent().getData().getQueryParameter("id") + "";
            String shortcutPostcode = getIntent().getData().getQueryParameter("zip");
            String shortcutDeliveryArea = getIntent().getData().getQueryParameter("area");
            postcodeToParse = (shortcutPostcode == null || shortcutPostcode.length() <= 0) ? "" : shortcutPostcode;
            deliveryAreaToParse = (shortcutDeliveryArea == null || shortcutDeliveryArea.length() <= 0) ? "" : shortcutDeliveryArea;
            restaurantIDToParse = (shortcutId.length() <= 0) ? "" : shortcutId;
        } else if (getIntent().getData() != null) {
            getIntent().getData().getQueryParameter("review_url");
        }

        // Nothing is searched until the country list exists; the pending fields wait for
        // updateCountries.
        if (dataset.getCountryList() != null) {

            if (postcodeToParse != null && dataset.getCurrentCountry() != null) {
                // When a favorite's country differs from the current one, the preferred country,
                // set from the favorite, becomes current before the postcode is checked against
                // that country's regex.
                if (!TextUtils.isEmpty(favouriteCountryCodeToParse) && !(dataset.getCurrentCountry().getCountryInternalCode().equalsIgnoreCase(favouriteCountryCodeToParse))) {
                    Country c = dataset.getPreferredCountry(this);
                    dataset.setCurrentCountry(c, this);
                    resetForSetCountry();
                }
                parsePostcode(postcodeToParse, false);
            } else if ((vietnamCityToParse != null) && (vietnamDistrictToParse != null) && (dataset.isCountry(Country.COUNTRYCODE_VN) || Country.COUNTRYCODE_VN.equalsIgnoreCase(favouriteCountryCodeToParse))) {
                // Switches to the preferred country when Vietnam is not current yet, so that the
                // district search runs under Vietnamese settings.
                if (!dataset.getCurrentCountry().getCountryInternalCode().equalsIgnoreCase(Country.COUNTRYCODE_VN)) {
                    Country c = dataset.getPreferredCountry(this);
                    dataset.setCurrentCountry(c, this);
                    resetForSetCountry();
                }

                searchForVietnamDistrict(vietnamCityToParse, vietnamDistrictToParse, postcodeFromGeoLocation, restaurantIDToParse != null ? restaurantIDToParse : "");

            } else if (dataset.getRestaurantList() == null || dataset.getRestaurantList().size() == 0) {
                // With nothing to search and no list shown, non-Vietnamese countries focus the
                // location field for typing. Vietnam, or a missing country, hides the keyboard
                // instead.
                if (dataset.getCurrentCountry() != null && !dataset.getCurrentCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_VN)) {
                     header.focusLocationText();
                } else {
                    dismissKeyboard();
                    header.setLayoutMode(2, true);
                }
            }
        }
        // Shows the address dialog on request, after any search above has been started.
        boolean showAddressDialog = intent.getBooleanExtra("showAddressDialog",  false);
        if (showAddressDialog){
            showTakeawayDialog(new AddressDialog(this), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves discount mode by clearing the search and refilling the full list, then
        // closes the map. Only after that does it leave the screen.
        if (discountMode) {
            resetEditSearchText("");
            discountsLoaded = false;
            fillRestaurantsList();
        } else if (content.isMapVisible()) {
            ((RestaurantListContent) content).closeMap();
        } else {
            super.onBackPressed();
        }
    }

    public void startDateSettings() {
        // Lets onResume show this dialog again while the country list is still missing.
        dateProblem = true;
        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                TakeawayLog.log("Date settings popup click event.");
                closeTakeawayDialog();
                dateProblem = false;
                startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                // The activity finishes after opening the system date settings, so a later launch
                // starts again with a fresh configuration request.
                finish();
            }
        };

        TakeawayAlertDialog dateDialog = new TakeawayAlertDialog(this,
                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_date_incorrect_title),
                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_date_incorrect_message), okListener, null);
        showTakeawayDialog(dateDialog, null);

    }

    public void showConnectionError() {
        connectionProblem = true;

        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                closeTakeawayDialog();
                // When the country list is already loaded, OK only closes the dialog. Otherwise it
                // retries while online and finishes the activity when offline.
                connectionProblem = false;
                if (dataset.getCountryList() == null) {
                    if (Dataset.isOnline(RestaurantListActivity.this)) {
                        getConfiguration();
                    } else {
                        finish();
                    }
                }
            }
        };

        TakeawayAlertDialog connectionDialog = new TakeawayAlertDialog(this,
                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), okListener, null);
        showTakeawayDialog(connectionDialog, null);

    }

    public void getConfiguration() {
        // Without the location permission, the request goes out first and
        // onRequestPermissionsResult continues with getConfigurationCallback.
        if (!hasLocationPermission()) {
            requestPermissions(CALLBACK_ON_RESUME_STORAGE);
        } else {
            getConfigurationCallback();
        }
    }

    public void getConfigurationCallback() {
        TakeawayLog.log("Restaurant List - start getConfiguration()");
        // The progress dialog is dismissed on the UI thread in both the success and the failure
        // path below.
        showProgressDialog(Tools.getTitle(this), Tools.getMessage(this, R.string.dialog_loading_message), null);
        new Thread(() -> {
            try {
                // Blocking request made on this worker thread; the language code picks the
                // LanguageEnum sent with it.
                RequestResponse configRequest = configRepository.getBlocking(new ConfigParameters(LanguageEnum.getValue(dataset.getCurrentLanguage().getLanguageCode())));

                runOnUiThread(() -> {
                    dismissProgressDialog();
                    // Exactly one outcome is handled, in this order: request error, then emergency
                    // message, then success body. A response with none of them only dismisses the
                    // dialog.
                    if (configRequest.getRequestError() != null) {
                        handleConfigRequestError(configRequest.getRequestError());
                    } else if (configRequest.getEmergencyMessage() != null) {
                        processEmergencyMessage(new EmergencyMessage(configRequest.getEmergencyMessage()));
                    } else if (configRequest.getSuccessBody() != null) {
                        updateCountries((Config) configRequest.getSuccessBody());
                    }
                    TakeawayLog.log("Restaurant List - getConfiguration() response callback called.");
                });
            } catch (Throwable throwable) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    handleConfigRequestError(RequestErrorParser.parse(throwable));
                    TakeawayLog.log("Restaurant List - getConfiguration() error");
                    TakeawayLog.log(throwable);
                });
            }
        }).start();
    }

    /**
     * Shared by the configuration and restaurant-list requests. The date error opens the date
     * settings, a connection error shows the retry dialog (or the URL picker in debug mode), and
     * any other error shows its message.
     */
    private void handleConfigRequestError(RequestError requestError) {
        TakeawayLog.log("Restaurant List - getConfiguration() request error :" + requestError.getErrorCode());
        if (requestError.getErrorCode() == RequestErrorType.DATE_ERROR.getValue()) {
            startDateSettings();
        } else if (requestError.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue()) {
            if (XMLRequestHelper.isDebugMode()) {
                String versionInfo = "WS version: 5.16, AND version: " + Build.VERSION.RELEASE;
                showTakeawayDialog(new URLPickerDialog(RestaurantListActivity.this, "Choose an URL", versionInfo, new ArrayList<>(), new ArrayList<>()), null);
            } else {
                showConnectionError();
            }
        } else {
            showTakeawayDialog(
                    new TakeawayAlertDialog(this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                            requestError.getMessage(),
                            null,
                            null
                    ), null);
        }
    }

    private void updateCountries(Config configResponse) {
        TakeawayLog.log("Restaurant List - getConfiguration() success");
        // In this build flavour the logo URL of the "CH" country is replaced before the countries
        // are stored.
        if (dataset.isFoodArenaBuild()) {
            configResponse.getCountryByIsoCode("CH")
                    .setLogoUrl("http://static.cdn.example/images/iphone/defaultimages/logos2017/brand_CH.png");
        }

        // Clears the list and the filter state before a new country set is stored, so no
        // restaurants from the old configuration stay visible.
        emptyRestaurantList();

        ArrayList<Country> list = configResponse.getCountries();
        dataset.setCountryList(list);
        ArrayList<Cuisine> kitchenList = configResponse.getCategories();
        dataset.setKitchenList(kitchenList);

        if (dataset.getCountryList() != null && dataset.getCountryList().size() > 0) {
            // Choosing the country: the preferred country wins when a favorite is pending, the
            // current country is kept if there is one, and the first configured country is used
            // last.
            if (!TextUtils.isEmpty(favouriteCountryCodeToParse)) {
                Country c = dataset.getPreferredCountry(this);
                if (c != null) {
                    dataset.setCurrentCountry(c, this);
                }
            }

            if (dataset.getCurrentCountry() == null) {
                Country c = dataset.getCountryList().get(0);
                dataset.setCurrentCountry(c, this);
            }

            // Applies country-dependent settings before any search, since parsePostcode reads the
            // current country's regex.
            resetForSetCountry();

            dataset.readClientIDs();
            dataset.loadUserInfo();
            accengageHelper.updateAccengageProfile();
            // A pending postcode is used unless Vietnam is current. Otherwise a complete city and
            // district pair is searched, and with neither the app falls back to geolocation.
            if (postcodeToParse != null && !dataset.isCountry(Country.COUNTRYCODE_VN)) {
                searchForPostcode(postcodeToParse, postcodeFromGeoLocation, restaurantIDToParse != null ? restaurantIDToParse : "");
            } else if ((vietnamCityToParse != null) && (vietnamDistrictToParse != null) && (dataset.isCountry(Country.COUNTRYCODE_VN))) {
                searchForVietnamDistrict(vietnamCityToParse, vietnamDistrictToParse, postcodeFromGeoLocation, restaurantIDToParse != null ? restaurantIDToParse : "");
            } else {
                // The location helper is created lazily on the UI thread, then the geolocation
                // call runs on a separate thread.
                if (locationHelper == null) {
                    locationHelper = new LocationHelper(this);
                }
                new Thread() {
                    @Override
                    public void run() {
                        if (locationHelper != null)
                            locationHelper.getGeoLocation(false, true);
                    }
                }.start();
            }

        } else {
            // A configuration without countries is treated like a connection failure: OK requests
            // the configuration again.
            View.OnClickListener okListener = new View.OnClickListener() {
                public void onClick(View v) {
                    closeTakeawayDialog();
                    getConfiguration();
                }
            };

            TakeawayAlertDialog connectionDialog = new TakeawayAlertDialog(this,
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                    okListener, null);
            showTakeawayDialog(connectionDialog, null);
        }
    }

    @Override
    public void searchForPostcode(String postcode, boolean isGeoPostcode, String restaurantIDToParse) {
        TakeawayLog.log("RestaurantListActivity - searchForPostcode() :" + postcode);
        // Clears the restaurant selected in the content before the new search replaces the list.
        if (content != null) {
            content.resetSelectedRestaurant();
        }

        if (isGeoPostcode) {
            dataset.setGeoLocationPostcode(postcode);
        }

        dismissKeyboard();

        // An empty id is stored as null, so updateRestaurantList then tries to open no restaurant.
        if (restaurantIDToParse != null && restaurantIDToParse.length() > 0) {
            this.restaurantIDToParse = restaurantIDToParse;
        } else {
            this.restaurantIDToParse = null;
        }

        parsePostcode(postcode, isGeoPostcode);
    }

    public void parsePostcode(String postcode, boolean isGeoPostcode) {
        TakeawayLog.log("Restaurant List - Search for postcode :" + postcode);
        // Every pending input is cleared first. layoutLoaded, onNewIntent and updateCountries all
        // read these fields, and clearing them stops them from starting the same search again.
        postcodeToParse = null;
        vietnamCityToParse = null;
        vietnamDistrictToParse = null;
        favouriteCountryCodeToParse = null;

        if (dataset.getCurrentCountry() != null) {
            boolean correctPostcode = false;

            // Countries that work only with delivery polygons accept any input and search with an
            // empty postcode.
            if(dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                correctPostcode = true;
            }

            if (!correctPostcode) {
                // The whole trimmed, upper-cased input must match the country's lenient regex.
                // Example: "1234ab" is checked as "1234AB". The trimming applies only to this
                // check and not to the value that is stored.
                Pattern postcodePattern = Pattern.compile(dataset.getCurrentCountry().getLenientPostcodeRegex());
                correctPostcode = postcodePattern.matcher(postcode.trim().toUpperCase(Locale.ENGLISH)).matches();
            }

            String postcodeToUse;
            if(dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                postcodeToUse = "";
            } else {
                postcodeToUse = postcode.toUpperCase(Locale.ENGLISH);
            }
            if (correctPostcode) {
                // The stored postcode is the upper-cased input, or "" for polygon-only countries.
                // It is handed to a PostcodeLocationThread started on its own thread.
                dataset.setCurrentPostcode(postcodeToUse);
                new PostcodeLocationThread(this, isGeoPostcode, postcodeToUse).start();

            } else {
                emptyRestaurantList();

                // The error text lists the lenient example, and adds the strict example after a
                // second string only when the two examples differ.
                String details = "";
                if (dataset.getCurrentCountry().getLenientPostcodeExample().equals(dataset.getCurrentCountry().getStrictPostcodeExample())) {
                    details = getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_address_message) +
                            dataset.getCurrentCountry().getLenientPostcodeExample();
                } else {
                    details = getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_address_message) +
                            dataset.getCurrentCountry().getLenientPostcodeExample() + getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_message_part2) +
                           dataset.getCurrentCountry().getStrictPostcodeExample();
                }

                TakeawayAlertDialog postcodeDialog = new TakeawayAlertDialog(this,
                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                        details, null, null);
                showTakeawayDialog(postcodeDialog, null);

            }

            ((RestaurantListContent) content).resetFilterButton();

        } else {
            // Without a current country no postcode can be checked, so the dialog's OK button
            // requests the configuration again.
            View.OnClickListener okListener = new View.OnClickListener() {
                public void onClick(View v) {
                    closeTakeawayDialog();
                    getConfiguration();
                }
            };

            TakeawayAlertDialog restaurantDialog =
                    new TakeawayAlertDialog(this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                            getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_no_countries_message), okListener, null);
            showTakeawayDialog(restaurantDialog, null);
        }
    }

    final void saveNominatimToHistory(@NonNull LocationHistoryNominatim locationHistoryNominatim) {
        // Null is ignored; otherwise the entry is added to the dataset's location history.
        if (locationHistoryNominatim == null) {
            return;
        }
        dataset.addNominatimHistory(locationHistoryNominatim);
    }

    public void parseDeliveryArea(DeliveryArea deliveryArea) {
        // The chosen area is stored before the fetch, because it is read while the request is
        // built.
        dataset.setCurrentDeliveryArea(deliveryArea);
        getRestaurantList();
    }

    @Override
    public void searchForVietnamDistrict(VietnamDeliveryArea vietnamCityToParse, VietnamDeliveryArea vietnamDistrictToParse, boolean isGeoPostcode, String restaurantIDToParse) {
        TakeawayLog.log("Restaurant List - Search for Vietnam city :" + vietnamCityToParse.getNodeName() + "  district :" + vietnamDistrictToParse.getNodeName());
        dismissKeyboard();

        // The parameters hide these fields. The fields are cleared here, while the worker thread
        // below uses the parameter values it captured.
        this.postcodeToParse = null;
        this.deliveryAreaToParse = null;
        this.vietnamCityToParse = null;
        this.vietnamDistrictToParse = null;

        // Replaces the whole current location with the city and district. The postcode, street,
        // house number and delivery areas are cleared so generateGetRestaurantListParams uses the
        // district id.
        dataset.setCurrentFormattedAddress(null);
        dataset.setCurrentStreet(null);
        dataset.setCurrentCity(vietnamCityToParse.getNodeName());
        dataset.setCurrentPostcode(null);
        dataset.setCurrentHouseNumber(null);
        dataset.setDeliveryAreas(null);
        dataset.setCurrentDeliveryArea(null);
        dataset.setCurrentVietnamCity(vietnamCityToParse);
        dataset.setCurrentVietnamDistrict(vietnamDistrictToParse);

        // A choice the user made resets the coordinates, saves the city, district and language in
        // user preferences and asks for a backup. A geolocated choice keeps the coordinates
        // already known.
        if (!isGeoPostcode) {
            dataset.setSelectedLatitude(0);
            dataset.setSelectedLongitude(0);

            SharedPreferenceProvider.setUserData("vietnamCityName", vietnamCityToParse.getNodeName());
            SharedPreferenceProvider.setUserData("vietnamLanguage", dataset.getCurrentLanguage().getLanguageCode());
            SharedPreferenceProvider.setUserData("vietnamCityId", vietnamCityToParse.getNodeId());
            SharedPreferenceProvider.setUserData("vietnamDistrictId", vietnamDistrictToParse.getNodeId());
            SharedPreferenceProvider.setUserData("vietnamDistrictName", vietnamDistrictToParse.getNodeName());

            dataset.requestBackup();
            this.postcodeFromGeoLocation = false;
        } else {
            this.postcodeFromGeoLocation = true;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                if (!RestaurantListActivity.this.postcodeFromGeoLocation) {
                    // Geocodes "city district" in the app's current language, asking for at most
                    // 10 results. The first result that has both latitude and longitude is used.
                    Geocoder coder = new Geocoder(RestaurantListActivity.this, new Locale(RestaurantListActivity.this.dataset.getCurrentLanguage().getLanguageCode()));
                    List<Address> address = new ArrayList<>();
                    try {
                        // On an IOException the list stays empty, so the coordinates remain at 0
                        // and the search relies on the district id alone.
                        address = coder.getFromLocationName(vietnamCityToParse.getNodeName() + " " + vietnamDistrictToParse.getNodeName(), 10);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Address location = null;
                    // The coordinates are reset before the loop so that no earlier value survives
                    // when nothing matches.
                    RestaurantListActivity.this.dataset.setSelectedLatitude(0);
                    RestaurantListActivity.this.dataset.setSelectedLongitude(0);
                    for (Address a : address != null ? address : new ArrayList<Address>()) {
                        if (a.hasLatitude() && a.hasLongitude()) {
                            location = a;
                            break;
                        }
                    }

                    if (location != null) {
                        RestaurantListActivity.this.dataset.setSelectedLatitude(location.getLatitude());
                        RestaurantListActivity.this.dataset.setSelectedLongitude(location.getLongitude());
                    }
                }

                // The restaurant to open is set on this thread, just before getRestaurantList runs
                // on this same thread.
                if (restaurantIDToParse != null && restaurantIDToParse.length() > 0) {
                    RestaurantListActivity.this.restaurantIDToParse =  restaurantIDToParse;
                } else {
                    RestaurantListActivity.this.restaurantIDToParse = null;
                }


                getRestaurantList();
            }
        };
        t.start();
    }

    public void getRestaurantList() {
        TakeawayLog.log("Restaurant List - get restaurants WS");
        // Also called from the worker thread of searchForVietnamDistrict, so the keyboard is
        // hidden through runOnUiThread. The clean-up below runs on whichever thread made the call.
        runOnUiThread(this::dismissKeyboard);

        dataset.dataCleanUp();

        new Thread(() -> {
            try {
                RestaurantListParameters parameters = generateGetRestaurantListParams();

                RequestResponse restaurantListRequest = restaurantListRepository.getBlocking(parameters);

                // Unlike the configuration request, the error, emergency message and success body
                // are each checked on their own, so more than one of them can be handled.
                runOnUiThread(() -> {
                    if (restaurantListRequest.getRequestError() != null) {
                        handleConfigRequestError(restaurantListRequest.getRequestError());
                    }
                    if (restaurantListRequest.getEmergencyMessage() != null) {
                        processEmergencyMessage(new EmergencyMessage(restaurantListRequest.getEmergencyMessage()));
                    }
                    if (restaurantListRequest.getSuccessBody() != null) {
                        updateRestaurantList((RestaurantListResponse) restaurantListRequest.getSuccessBody());
                    }
                    TakeawayLog.log("Restaurant List - getConfiguration() response callback called.");
                });
            } catch (Throwable throwable) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    handleConfigRequestError(RequestErrorParser.parse(throwable));
                    TakeawayLog.log("Restaurant List - getRestaurants() error");
                    TakeawayLog.log(throwable);
                });
            }
        }).start();

    }

    @NonNull
    public RestaurantListParameters generateGetRestaurantListParams() {
        String postcode = null;
        // Live GPS coordinates are used only when canUseGPSLatLng allows it and the value from
        // matchPostcode is found inside the current postcode. Example: "1012" inside "1012AB"
        // picks the GPS position; any other case uses the selected coordinates.
        if (canUseGPSLatLng()) {
            String postcodePrefix = matchPostcode(dataset.getGeoLocationPostcode());
            postcode = postcodePrefix;
        }

        double latitude;
        double longitude;
        if (postcode != null && dataset.getCurrentPostcode() != null && dataset.getCurrentPostcode().contains(postcode)
                && dataset.getCurrentGeoLocation() != null) {
            latitude = dataset.getCurrentGeoLocation().getLatitude();
            longitude = dataset.getCurrentGeoLocation().getLongitude();
        } else {
            latitude = dataset.getSelectedLatitude();
            longitude = dataset.getSelectedLongitude();
        }

        // Vietnam sends the district node id in place of a postcode. Elsewhere a missing postcode
        // is sent as an empty string.
        String postcodeAfter = dataset.getCurrentPostcode();
        if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
            postcodeAfter = dataset.getCurrentVietnamDistrict().getNodeId();
        } else if (postcodeAfter == null) {
            postcodeAfter = "";
        }

        return new RestaurantListParameters(postcodeAfter, latitude, longitude, dataset.getCurrentCountry(), LanguageEnum.getValue(dataset.getCurrentLanguage().getLanguageCode()));
    }

    private void updateRestaurantList(RestaurantListResponse restaurantListResponse) {
        TakeawayLog.log("Restaurant List - get restaurants WS success");

        com.telvinor.android.repositories.addresses.model.Address foundLocation = restaurantListResponse.getSearchedLocation();

        // Copied into a RestaurantsList so the response's own list is not changed by the removals
        // below.
        RestaurantsList restaurants = new RestaurantsList();
        restaurants.addAll(restaurantListResponse.getRestaurantsList());
        boolean restaurantFound = false;

        if (foundLocation != null) {
            // For a geolocated Vietnam search, the city and district that the server found replace
            // the ones in the dataset.
            if (dataset.isCountry(Country.COUNTRYCODE_VN) && postcodeFromGeoLocation) {
                dataset.setCurrentVietnamCity(new VietnamDeliveryArea(foundLocation.getVietnamCity(), foundLocation.getVietnamId(), 0, "5"));
                dataset.setCurrentVietnamDistrict(new VietnamDeliveryArea(foundLocation.getVietnamDistrictSimplified(), foundLocation.getVietnamDistrict(), 1, "22"));
            }

            // For polygon-only countries, the id of the found location becomes both the current
            // postcode and an unnamed delivery area, provided that id is not empty.
            if (dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry()) && !foundLocation.getId().isEmpty()) {
                dataset.setCurrentPostcode(foundLocation.getId());

                DeliveryArea deliveryArea = new DeliveryArea();
                deliveryArea.setId(foundLocation.getId());
                deliveryArea.setName("");
                dataset.setCurrentDeliveryArea(deliveryArea);
            }
        }

        restaurants.addCuisines(dataset.getKitchenList());

        // Only restaurants with one of these three delivery types are kept. Any other value,
        // including a null delivery type, is removed.
        List<DeliveryType> availableOrderModes = Arrays.asList(DeliveryType.PICKUP, DeliveryType.DELIVERY_AND_PICKUP, DeliveryType.DELIVERY);

        Iterator<RestaurantListItem> iterator = restaurants.iterator();
        while (iterator.hasNext()) {
            RestaurantListItem item = iterator.next();
            if (item != null) {
                if (!availableOrderModes.contains(item.getDeliveryType())) {
                    iterator.remove();
                    continue;
                }

                // The distance is -1 when the address or its coordinates are missing or cannot be
                // parsed.
                try {
                    item.setDistance(dataset.calculateDistance(item.getAddress().getLatitude(),item.getAddress().getLongitude()));
                } catch (NumberFormatException | NullPointerException npe) {
                    item.setDistance(-1);
                }
            }
        }

        dataset.setRestaurantList(restaurants);
        header.updatePostcode();
        // The pending area has been used by this request and is cleared so a later search does not
        // use it again.
        deliveryAreaToParse = null;

        // An empty result clears the screen and warns the user; no pending restaurant is opened in
        // that case.
        if (dataset.getRestaurantList() == null || dataset.getRestaurantList().size() == 0) {
            emptyRestaurantList();
            TakeawayAlertDialog warningDialog =
                    new TakeawayAlertDialog(RestaurantListActivity.this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                            getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_no_restaurants_message),
                            null, null);
            showTakeawayDialog(warningDialog, null);
            return;
        }

        // A new list starts at the top, with no kitchen, no search text and no discount state.
        listPosition = 0;
        previousKitchenSelection = "";
        previousSubKitchenSelection = 0;
        startingSearchText = "";
        discountMode = false;
        discountsLoaded = false;

        initializeNewList();

        // The header layout depends on whether the map or the list is showing.
        if (content.isMapVisible()) {
            header.setLayoutMode(0, true);
        } else {
            header.setLayoutMode(1, true);
        }
        header.setSmallLogo();

        // Stored favorites are refreshed from the new list before a favorite restaurant is opened.
        updateFavorites();

        // Opens the restaurant requested by a favorite, link or reorder, matched by id. If it is
        // not in the list, a toast is shown and the pending order list is dropped.
        if (restaurantIDToParse != null) {
            for (Iterator<RestaurantListItem> it = dataset.getRestaurantList().iterator(); it.hasNext(); ) {
                RestaurantListItem r = it.next();
                if (r.getId().equals(restaurantIDToParse)) {

                    // The restaurant does not support the current ordering mode. Cancel only
                    // resets the header texts; approve switches the mode and opens the menu.
                    if (!r.getDeliveryType().isActiveDeliveryType(DeliveryType.getValue(dataset.getOrderingMode()))){

                        // The restaurant doesn't support the current ordering mode: warn the user and offer to switch
                        String orderModeType = dataset.getOrderingMode() == 3 ? getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_pickup_restaurant_unavailable) :  getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_delivery_restaurant_unavailable);
                        String details = orderModeType.replace("$restaurant", r.getName());
                        TakeawayAlertDialog restaurantDialog = new TakeawayAlertDialog(this,
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                details,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TakeawayLog.log("The user cancels, don’t open the menu card screen");
                                        closeTakeawayDialog();
                                        getHeader().resetTexts();
                                    }
                                }, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TakeawayLog.log("User approves; switch to delivery method and open favorite/shortcut or reorder");
                                        closeTakeawayDialog();
                                        // Mode 1 becomes 3, and any other mode becomes 1.
                                        setOrderingMode(dataset.getOrderingMode() == 1 ? 3 : 1, true);
                                        selectRestaurant(r, MenuCardRVAdapter.TabView.MENU);
                                    }
                                }, null);
                        showTakeawayDialog(restaurantDialog, null);
                        TakeawayLog.log("Selected restaurant not available for current ordering mode.Show error popup.");

                    } else {
                        selectRestaurant(r, MenuCardRVAdapter.TabView.MENU);
                    }
                    // Counts as found in both branches, so the toast below appears only when no id
                    // matched.
                    restaurantFound = true;
                    break;
                }
            }
            if (!restaurantFound) {
                Toast.makeText(this, getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_not_found), Toast.LENGTH_SHORT).show();
                this.orderListToParse = null;
            }
        }
    }

    private void initializeNewList() {
        if (dataset.getRestaurantList() != null) {
            ((RestaurantListContent) content).resetListPosition();
            ((RestaurantListContent) content).closeSubKitchenWindow();
            // The kitchen counts must be rebuilt before the selections and the list are applied,
            // since fillRestaurantsList reads them.
            getAvailableKitchens();

            // The temp sets are adopted as they are, not copied. When resetTexts provided them
            // they are the same objects as before.
            if (this.temp_selected_kitchens != null) {
                selected_kitchens = temp_selected_kitchens;
            } else {
                selected_kitchens = new HashSet<>();
            }

            if (this.temp_selected_subkitchens != null) {
                selected_subkitchens = temp_selected_subkitchens;
            } else {
                selected_subkitchens = new HashSet<>();
            }
            // The temp sets are cleared so the next initializeNewList starts with empty selections
            // unless they are set again.
            this.temp_selected_kitchens = null;
            this.temp_selected_subkitchens = null;

            // Installs a new search watcher with the saved text before the list is filled, so the
            // first fill already sees that text.
            resetEditSearchText(startingSearchText);
            fillRestaurantsList();
        }
    }

    private String getSearchText() {
        // Tablets keep the search field in the header, except for 7-inch tablets in portrait.
        // Example: a 7-inch tablet in landscape reads the header, the same tablet in portrait and
        // any phone read the content.
        if (dataset.isTablet() && (!(dataset.is7inchTablet()) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            return header.getSearchText();
        }
        return ((RestaurantListContent) content).getHeaderSearchText();
    }

    public void resetEditSearchText(String startText) {
        // A new watcher is made on every call. Each text change refills the list unless discount
        // mode is on.
        TextWatcher searchWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                TakeawayLog.log("Restaurant List - filter restaurants by search text :" + s.toString());
                if (!searchKeywordTracked) {
                    EventTrackerManager.trackKeywordSearch();
                    searchKeywordTracked = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(isInDiscountMode())) {
                    fillRestaurantsList();
                }
            }
        };

        String searchHint = getString(R.string.restaurant_page, R.string.restaurant_header_section, R.string.restaurant_header_search_hint);
        // Uses the same tablet rule as getSearchText, so the text is written to the field it is
        // later read from.
        if (dataset.isTablet() && (!(dataset.is7inchTablet()) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            header.resetSearchTexts(startText, searchHint, searchWatcher);
        } else {
            ((RestaurantListContent) content).resetEditSearchText(startText, searchHint, searchWatcher);
        }
    }

    public void emptyRestaurantList() {

        // Resets the filter and search state together with the list, so no earlier kitchen or
        // search choice applies to an empty list.
        previousKitchenSelection = "";
        previousSubKitchenSelection = 0;
        startingSearchText = "";
        discountsLoaded = false;

        dataset.setRestaurantList(new ArrayList<RestaurantListItem>());
        available_kitchens = new ArrayList<>();
        selected_kitchens = new HashSet<>();
        selected_subkitchens = new HashSet<>();
        resetEditSearchText("");

        ((RestaurantListContent) content).closeSubKitchenWindow();

        // Refilling with the empty list also clears the rows, the kitchen list and the map
        // markers.
        fillRestaurantsList();
        header.setLayoutMode(2, true);

    }

    public void fillRestaurantsList() {
        discountMode = false;

        int deliveryLeftAmount = 0;

        header.setSmallLogo();
        // May show dialogs when no restaurants fit the current mode. The filtering below runs
        // whatever it returns.
        checkRestaurantsAvailable(dataset.getOrderingMode());
        restaurants = filterRestaurants();

        // Counts the filtered restaurants active for the current delivery type. The kitchen list
        // shows this number. Example: 12 rows of which 9 deliver gives 9.
        for(RestaurantListItem tmpRestaurant : restaurants) {
            if(tmpRestaurant.getDeliveryType().isActiveDeliveryType(dataset.getDeliveryType())) {
                deliveryLeftAmount++;
            }
        }

        ((RestaurantListContent) content).setRestaurantList(restaurants, listPosition);
        ((RestaurantListContent) content).setKitchenList(available_kitchens, available_subkitchens, deliveryLeftAmount, selected_kitchens, selected_subkitchens, previousKitchenSelection, previousSubKitchenSelection);
        // The map is updated only when there is no order history bundle.
        if (getOrderHistoryBundle() == null) {
            content.setMapView(restaurants, postcodeFromGeoLocation, true, false, false);
        }

        // The position is used once; later refills start at the top unless a caller sets it again
        // first.
        listPosition = 0;
    }

    /**
     * Cuisine filter first, then the ordering-mode filter, then the search score. The rows are
     * grouped as open favorites, closed favorites and all others, each group sorted on its own. An
     * active search then reorders everything by score.
     */
    public ArrayList<RestaurantListItem> filterRestaurants() {
        ArrayList<RestaurantListItem> restaurantListFinal = new ArrayList<>(),
                restaurantListExcludingPopulars = new ArrayList<>();

        ArrayList<RestaurantListItem> selectedRestaurants = new ArrayList<>();
        // A restaurant matches when one of its cuisines is a selected kitchen, or when one of its
        // sub-cuisines belongs to that kitchen's available list and is selected. Example: only sub
        // "7" selected, a restaurant with cuisine 3 and sub 7, and 7 under kitchen 3: the
        // restaurant is kept.
        if (selected_kitchens.size() == 0 && selected_subkitchens.size() == 0) {
            selectedRestaurants.addAll(dataset.getRestaurantList());
        } else {
            for (int i = 0; i < dataset.getRestaurantList().size(); i++) {
                RestaurantListItem currentRestaurant = dataset.getRestaurantList().get(i);
                boolean matched = false;
                // The matched flag stops the loops once a restaurant is added, so each restaurant
                // appears at most once.
                for (int j = 0; j < currentRestaurant.getCuisines().size() && !matched; ++j) {
                    int c = currentRestaurant.getCuisines().get(j);
                    for (int n = 0; n < available_kitchens.size(); ++n) {
                        if (available_kitchens.get(n).first.getId() != c) {
                            continue;
                        }

                        ArrayList<Cuisine> subCuisines = available_subkitchens.get(String.valueOf(available_kitchens.get(n).first.getId()));
                        if (subCuisines == null) {
                            continue;
                        }

                        Cuisine currentKitchen = available_kitchens.get(n).first;
                        if (selected_kitchens.contains(String.valueOf(currentKitchen.getId()))) {
                            selectedRestaurants.add(currentRestaurant);
                            matched = true;
                            break;
                        } else if (subCuisines.size() > 0 && currentRestaurant.getSubCuisines().size() > 0) {
                            for (int type : currentRestaurant.getSubCuisines()) {
                                boolean done = false;
                                for (int k = 0; k < subCuisines.size() && !done; ++k) {
                                    if (type == subCuisines.get(k).getId() && selected_subkitchens.contains(String.valueOf(type))) {
                                        selectedRestaurants.add(currentRestaurant);
                                        done = true;
                                        matched = true;
                                        break;
                                    }
                                }
                                if (done) {
                                    break;
                                }
                            }

                            if (matched) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        filterByOrderMode(selectedRestaurants);

        String currentSearchText = getSearchText();
        ArrayList<RestaurantListItem> closedPopulars = new ArrayList<>(),
                openPopulars = new ArrayList<>();

        for(RestaurantListItem restaurant : selectedRestaurants) {
            String restaurantString = "";
            // Same key format as the favorites map: "C", the country code, "R", the restaurant id;
            // for id 42 the key ends in "R42". With no country or no id the key is empty.
            if (dataset.getCurrentCountry() != null && restaurant.getId() != null) {
                restaurantString = "C" +
                        dataset.getCurrentCountry().getCountryInternalCode() +
                        "R" + restaurant.getId();
            }

            // Spaces are removed from both the name and the query before scoring. A score is
            // computed only while there is search text.
            if (currentSearchText.length() > 0) {
                restaurant.setSearchScore(StringScore.score(restaurant.getName().replaceAll(" ", ""), currentSearchText.replaceAll(" ", ""), 0.1));
            }
            // With search text, a restaurant is kept only when its score is above 0.2. Example:
            // 0.15 is dropped and 0.3 is kept. Without search text every restaurant passes.
            if (!(currentSearchText.length() == 0 || restaurant.getSearchScore() > 0.2))
                continue;

            if (dataset.getFavorites().get(restaurantString) == null) {
                restaurantListExcludingPopulars.add(restaurant);
            } else if (restaurant.getOpeningStatus(dataset.getDeliveryType()).equals(OpeningStatus.OPEN)) {
                openPopulars.add(restaurant);
            } else {
                closedPopulars.add(restaurant);
            }
        }

        // Each group is sorted separately, so favorites stay above the others under any sorting
        // method.
        SortingValue sortingMethod = ((RestaurantListContent) content).getSelectedSortingMethod();
        restaurantListFinal.addAll(sortRestaurants(openPopulars, sortingMethod));
        restaurantListFinal.addAll(sortRestaurants(closedPopulars, sortingMethod));
        restaurantListFinal.addAll(sortRestaurants(restaurantListExcludingPopulars, sortingMethod));


        // Collections.sort is stable, so restaurants with equal scores keep their group and sort
        // order.
        if (currentSearchText.length() > 0) {
            Collections.sort(restaurantListFinal, (item1, item2) -> Double.compare(item2.getSearchScore(), item1.getSearchScore()));
        }
        return restaurantListFinal;
    }

    /**
     * Removes in a second pass so the list is not changed while it is being iterated. The check
     * uses the dataset's current delivery type; a NumberFormatException also removes the
     * restaurant.
     */
    private void filterByOrderMode(ArrayList<RestaurantListItem> restaurants, int orderingMode) {
        ArrayList<RestaurantListItem> toBeRemoved = new ArrayList<>();
        for(RestaurantListItem restaurant : restaurants) {
            try {
                if (!restaurant.getDeliveryType().isActiveDeliveryType(dataset.getDeliveryType())) {
                    toBeRemoved.add(restaurant);
                }
            } catch (NumberFormatException npe) {
                toBeRemoved.add(restaurant);
            }
        }

        restaurants.removeAll(toBeRemoved);
    }


    private void filterByOrderMode(ArrayList<RestaurantListItem> restaurants) {
        filterByOrderMode(restaurants, dataset.getOrderingMode());
    }

    public boolean isInDiscountMode() {
        return discountMode;
    }

    public ArrayList<Pair<Cuisine, Integer>> getAvailableKitchens() {

        // Both structures are replaced, not cleared, so references taken earlier keep the old
        // contents.
        available_kitchens = new ArrayList<>();
        available_subkitchens = new HashMap<>();

        Cuisine currentKitchen;
        int currentKitchenID;

        if (dataset.getKitchenList() != null) {
            for (int i = 0; i < dataset.getKitchenList().size(); i++) {

                currentKitchen = dataset.getKitchenList().get(i);
                currentKitchenID = currentKitchen.getId();
                int found_time = 0;
                // Each restaurant is counted at most once per kitchen. Example: a kitchen listed
                // by two active restaurants becomes a pair with count 2. Kitchens with count 0 are
                // left out.
                for(int j = 0; j < dataset.getRestaurantList().size(); j++) {
                    RestaurantListItem currentRestaurant = dataset.getRestaurantList().get(j);

                    if (!currentRestaurant.getCuisines().isEmpty() &&
                            currentRestaurant.getDeliveryType().isActiveDeliveryType(dataset.getDeliveryType())) {
                        for(int k = 0; k < currentRestaurant.getCuisines().size(); k++) {
                            if(currentRestaurant.getCuisines().get(k) == currentKitchenID) {
                                found_time ++;
                                break;
                            }
                        }
                    }
                }
                if (found_time > 0) {
                    available_kitchens.add(new Pair<>(currentKitchen, found_time));
                }

                // Sub-cuisines are collected for every kitchen that defines any, even one left out
                // of the list above for having no restaurants.
                if (currentKitchen.getSubCuisines() != null && currentKitchen.getSubCuisines().size() > 0) {

                    Cuisine currentSubKitchen;
                    ArrayList<Cuisine> subCuisines = new ArrayList<>();

                    for (int n = 0; n < currentKitchen.getSubCuisines().size(); ++n) {
                        currentSubKitchen = currentKitchen.getSubCuisines().get(n);
                        boolean foundSubkitchen = false;

                        for (int m = 0; m < dataset.getRestaurantList().size(); m++) {
                            RestaurantListItem currentRestaurant = dataset.getRestaurantList().get(m);
                            if(currentRestaurant.getDeliveryType().isActiveDeliveryType(dataset.getDeliveryType())) {
                                for (int currentSubId : currentRestaurant.getSubCuisines()) {
                                    if (currentSubId == currentSubKitchen.getId()) {
                                        subCuisines.add(currentSubKitchen);
                                        foundSubkitchen = true;
                                    }
                                }
                            }
                            // The search stops at the first active restaurant offering this
                            // sub-cuisine.
                            if (foundSubkitchen) {
                                break;
                            }
                        }
                    }
                    // The entry is stored even when no sub-cuisine is offered, so lookups by this
                    // kitchen id return an empty list rather than null.
                    available_subkitchens.put(currentKitchen.getId() + "", subCuisines);
                }
            }
        }
        return (available_kitchens);
    }

    /**
     * Selects one kitchen together with all its sub-kitchens; null or an empty string clears every
     * cuisine filter.
     */
    public void selectKitchen(String v) {

        // Nothing to do when clearing while nothing is selected.
        if ((v == null && previousKitchenSelection != null && previousKitchenSelection.length() == 0)) {
            return;
        }

        // Selecting the same kitchen again does nothing while all its sub-kitchens are still
        // selected.
        if (previousKitchenSelection != null && previousKitchenSelection.equals(v) && selected_subkitchens.size() == available_subkitchens.get(v).size()) {
            return;
        }

        previousKitchenSelection = v;
        previousSubKitchenSelection = 0;

        // The selection is replaced by this kitchen and all its sub-kitchens when the kitchen was
        // not selected, or when only part of its subs were. Example: subs {31,32} of [31,32,33]
        // become all three. The list is refilled only in those cases.
        if (v != null && v.length() != 0) {
            boolean needsRefresh = false;
            if (!selected_kitchens.contains(v)) {
                selected_kitchens.clear();
                selected_subkitchens.clear();
                selected_kitchens.add(v);
                for (Cuisine currentSubCuisine : (available_subkitchens.get(v))) {
                    selected_subkitchens.add(currentSubCuisine.getId() + "");
                }
                needsRefresh = true;
            } else if (selected_subkitchens.size() != available_subkitchens.get(v).size()) {
                selected_kitchens.clear();
                selected_subkitchens.clear();
                selected_kitchens.add(v);
                for (Cuisine currentSubCuisine : (available_subkitchens.get(v))) {
                    selected_subkitchens.add(currentSubCuisine.getId() + "");
                }
                needsRefresh = true;
            }

            if (needsRefresh) {
                listPosition = 0;
                fillRestaurantsList();
            }
        } else {
            selected_kitchens.clear();
            selected_subkitchens.clear();
            previousKitchenSelection = "";
            listPosition = 0;
            fillRestaurantsList();
        }

    }

    /**
     * p indexes available_kitchens. sp 0 toggles the whole kitchen with its sub-kitchens; sp
     * greater than 0 toggles the sub-kitchen at index sp - 1.
     */
    public void toggleSubKitchen(int p, int sp) {
        Cuisine currentCuisine = available_kitchens.get(p).first;
        previousKitchenSelection = null;
        previousSubKitchenSelection = ((RestaurantListContent) content).getSubKitchenListPosition();
        if (sp != 0) {
            Cuisine currentSubCuisine = available_subkitchens.get("" + currentCuisine.getId()).get(sp - 1);
            if (selected_subkitchens.contains("" + currentSubCuisine.getId())) {
                selected_subkitchens.remove("" + currentSubCuisine.getId());
            } else {
                selected_subkitchens.add("" + currentSubCuisine.getId());
            }

            // found stays true only if every sub-kitchen of this kitchen is selected, including
            // when it has none. The kitchen is then added to the selection, and otherwise removed.
            boolean found = true;
            for (Cuisine currentSubLoop : (available_subkitchens.get("" + currentCuisine.getId()))) {
                if (!found) {
                    break;
                }

                if (selected_subkitchens.contains("" + currentSubLoop.getId())) {
                    continue;
                }

                found = false;
            }

            if (found && !(selected_kitchens.contains("" + currentCuisine.getId()))) {
                selected_kitchens.add("" + currentCuisine.getId());
            } else if (!found && (selected_kitchens.contains("" + currentCuisine.getId()))) {
                selected_kitchens.remove("" + currentCuisine.getId());
            }
        } else {
            if (selected_kitchens.contains("" + currentCuisine.getId())) {
                selected_kitchens.remove("" + currentCuisine.getId());
                for (Cuisine currentSubKitchen : (available_subkitchens.get("" + currentCuisine.getId()))) {
                    selected_subkitchens.remove("" + currentSubKitchen.getId());
                }
            } else {
                selected_kitchens.add("" + currentCuisine.getId());
                for (Cuisine currentSubKitchen : (available_subkitchens.get("" + currentCuisine.getId()))) {
                    selected_subkitchens.add("" + currentSubKitchen.getId());
                }
            }
        }

        // Finds the selected kitchens that have a sub-kitchen entry, remembering the last one
        // seen.
        String savedSelection = null;
        int countSavedSelection = 0;
        for (String cuisineId : selected_kitchens) {
            if (available_subkitchens.containsKey(cuisineId)) {
                ++countSavedSelection;
                savedSelection = cuisineId;
            }
        }

        // previousKitchenSelection becomes a kitchen id only when exactly one such kitchen is
        // selected and the total number of selected sub-kitchens equals its sub-kitchen count.
        // Example: kitchen 3 with subs [31,32] both selected gives "3".
        if ((savedSelection != null) && (countSavedSelection == 1) && (selected_subkitchens.size() == available_subkitchens.get(savedSelection).size())) {
            previousKitchenSelection = savedSelection;
        } else if (selected_kitchens.size() > 0 || selected_subkitchens.size() > 0) {
            previousKitchenSelection = null;
        } else {
            previousKitchenSelection = "";
        }

        listPosition = 0;
        fillRestaurantsList();
    }

    private void setSortingMethods(SortingValue selectedSortingMethod) {
        ArrayList<SortingValue> sortingValues = new ArrayList<>();

        // Mode 1 offers eight methods starting with relevance; every other mode offers five
        // starting with distance.
        if (dataset.getOrderingMode() == 1) {
            sortingValues.add(SortingValue.RELEVANT);
            sortingValues.add(SortingValue.REVIEW);
            sortingValues.add(SortingValue.DISTANCE);
            sortingValues.add(SortingValue.DELIVERY_COST);
            sortingValues.add(SortingValue.ESTIMATED_DELIVERY_TIME);
            sortingValues.add(SortingValue.AVERAGE_PRICE);
            sortingValues.add(SortingValue.MINIMAL_ORDER);
            sortingValues.add(SortingValue.ALPHABETICAL);

        } else {
            sortingValues.add(SortingValue.DISTANCE);
            sortingValues.add(SortingValue.RELEVANT);
            sortingValues.add(SortingValue.REVIEW);
            sortingValues.add(SortingValue.AVERAGE_PRICE);
            sortingValues.add(SortingValue.ALPHABETICAL);
        }

        // A method that is not offered, or null, gives -1 to the content and falls back to the
        // first option. Example: delivery cost in a mode other than 1 becomes distance.
        int selectedPosition = (selectedSortingMethod != null) ? (sortingValues.indexOf(selectedSortingMethod)) : -1;
        if(selectedPosition > -1) {
            previousSortingMethod =sortingValues.get(selectedPosition);
        } else {
            previousSortingMethod = sortingValues.get(0);
        }

        ((RestaurantListContent) content).setSortingList(sortingValues, selectedPosition);
    }

    public void selectSortingMethod(SortingValue sortingMethod) {
        TakeawayLog.log("Restaurant List - select sorting method :" + sortingMethod);
        if (sortingMethod != previousSortingMethod) {
            previousSortingMethod = sortingMethod;
            listPosition = 0;
            fillRestaurantsList();
        }
    }

    public ArrayList<RestaurantListItem> sortRestaurants(ArrayList<RestaurantListItem> restaurants, SortingValue sortingMethod) {
        TakeawayLog.log("Restaurant List - sort restaurants");
        // Relevance keeps the list in the order it arrived. Other methods sort the given list in
        // place and return that same list.
        if (sortingMethod == SortingValue.RELEVANT) {
            return restaurants;
        }

        try {
            Comparator<RestaurantListItem> comparator;
            switch (sortingMethod) {
                case ALPHABETICAL:
                    // Lowercasing with the English locale makes the order the same on every device
                    // language.
                    comparator = (b1, b2) -> b1.getName().toLowerCase(Locale.ENGLISH).compareTo(b2.getName().toLowerCase(Locale.ENGLISH));
                    break;
                case AVERAGE_PRICE:
                    comparator = (b1, b2) -> b1.getSortingValues().get(SortingValue.AVERAGE_PRICE).compareTo(b2.getSortingValues().get(SortingValue.AVERAGE_PRICE));
                    break;
                case DELIVERY_COST:
                    comparator = (b1, b2) -> b1.getSortingValues().get(SortingValue.DELIVERY_COST).compareTo(b2.getSortingValues().get(SortingValue.DELIVERY_COST));
                    break;
                case ESTIMATED_DELIVERY_TIME:
                    comparator = (b1, b2) -> b1.getSortingValues().get(SortingValue.ESTIMATED_DELIVERY_TIME).compareTo(b2.getSortingValues().get(SortingValue.ESTIMATED_DELIVERY_TIME));
                    break;
                case DISCOUNTS:
                    // Restaurants whose menu card has discounts come first; this reads
                    // dataset.getMenucard for both restaurants.
                    comparator = (b1, b2) -> {
                        if (dataset.getMenucard(b1).getHasDiscounts() && !dataset.getMenucard(b2).getHasDiscounts()) {
                            return -1;
                        } else if (!(dataset.getMenucard(b1).getHasDiscounts()) && dataset.getMenucard(b2).getHasDiscounts()) {
                            return 1;
                        }
                        return 0;
                    };
                    break;
                case DISTANCE:
                    comparator = (b1, b2) -> b1.getSortingValues().get(SortingValue.DISTANCE).compareTo(b2.getSortingValues().get(SortingValue.DISTANCE));
                    break;
                case MINIMAL_ORDER:
                    comparator = (b1, b2) -> b1.getSortingValues().get(SortingValue.MINIMAL_ORDER).compareTo(b2.getSortingValues().get(SortingValue.MINIMAL_ORDER));
                    break;
                case REVIEW:
                    // The arguments are swapped so the best reviews come first. Example: 4.5 comes
                    // before 3.0.
                    comparator = (b1, b2) -> Double.compare(b2.getSortingValues().get(SortingValue.REVIEW), b1.getSortingValues().get(SortingValue.REVIEW));
                    break;
                default:
                    comparator = (b1, b2) -> (int) (b1.getSortingValues().get(SortingValue.RELEVANT) - b2.getSortingValues().get(SortingValue.RELEVANT));
                    break;
            }
            Collections.sort(restaurants, comparator);
        } catch (NumberFormatException npe) {
            Dataset.log("sortRestaurants:" + npe.getMessage());
        }

        return restaurants;
    }

    public void selectRestaurant(RestaurantListItem restaurantListItem, MenuCardRVAdapter.TabView startingTab) {
        TakeawayLog.log("Restaurant List - restaurant selected :" + restaurantListItem.getName());

        // Pending reorder address fields are applied once and then cleared.
        if (orderStreet != null) {
            getDataset().setCurrentStreet(orderStreet);
            orderStreet = null;
        }
        if (orderHouseNr != null) {
            getDataset().setCurrentHouseNumber(orderHouseNr);
            orderHouseNr = null;
        }

        // Restaurants with DELIVERY polygon status need an address first. The dialog uses the
        // order-history mode when a reorder list is pending, and the favorites mode otherwise.
        if (restaurantListItem.getPolygonStatus().equals(PolygonStatus.DELIVERY)) {
            getDataset().setCurrentRestaurantListItem(restaurantListItem);
            AddressDialog.Mode mode = orderListToParse == null ? AddressDialog.Mode.RESTAURANT_LIST_FAVORITES :
                    AddressDialog.Mode.ORDER_HISTORY;
            showTakeawayDialog(new AddressDialog(this, mode, startingTab), null);
        } else {
            setSelectedRestaurant(restaurantListItem, startingTab);
        }
    }

    public void setSelectedRestaurant(RestaurantListItem Item, MenuCardRVAdapter.TabView startingTab) {
        TakeawayLog.log("Open restaurant menu screen.");

        dataset.setCurrentRestaurantListItem(Item);

        // Clears the discounts held for this restaurant so they are loaded again.
        if (dataset.getMenucard(Item) != null) {
            dataset.getMenucard(Item).getDiscounts().clear();
        }

        discountsLoaded = false;

        // Create an intent stating which Activity you would like to start
        Intent resultIntent = new Intent(getApplicationContext(), MenuCardActivity.class);

        // The reorder list is passed on only when it belongs to the restaurant being opened.
        if (orderListToParse != null && orderListToParse.length() > 0 && restaurantIDToParse != null && restaurantIDToParse.equals(Item.getId())) {
            resultIntent.putExtra("order_list", orderListToParse);
        }


        if (startingTab != null ) {
            resultIntent.putExtra("startingTab", startingTab.toString());
        }
        // The pending ids are cleared so that returning to this screen does not open the same
        // restaurant again.
        orderListToParse = null;
        restaurantIDToParse = null;
        // On tablets a progress dialog that is not shown again on resume covers the screen, and
        // the orientation is locked until the menu screen appears.
        if (isTablet() && !isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            lockOrientation();
            progressDialog = new TakeawayProgressDialog(this, Tools.getTitle(this), Tools.getMessage(this, R.string.dialog_loading_message), null);
            progressDialog.setShowOnResume(false);
            progressDialog.show();
        }

        startActivity(resultIntent);
        overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
    }

    @Override
    public void addRemoveFavorites(RestaurantDetails restaurantDetails, String key) {
        super.addRemoveFavorites(restaurantDetails, key);
        // Refills the list so a changed favorite moves into or out of the favorite groups.
        if(dataset.getRestaurantList() != null && !(dataset.getRestaurantList().isEmpty())) {
            fillRestaurantsList();
        }
    }

    private void updateFavorites() {
        if (dataset.getCurrentCountry() != null && dataset.getRestaurantList() != null && dataset.getFavorites() != null) {
            TakeawayLog.log("Update favorites widget/shortcut.");
            for (Map.Entry<String, Favorite> entry : dataset.getFavorites().entrySet()) {
                String restaurantString = entry.getKey();
                Favorite favorite = entry.getValue();
                for (RestaurantListItem restaurant : dataset.getRestaurantList()) {
                    // Favorite keys use the current country, so only favorites of that country can
                    // match. Example: street "Street 1" and city "Town" give "Street 1, Town", a
                    // street alone gives just the street, and an empty street gives an empty
                    // address.
                    if (restaurantString.equals("C" + dataset.getCurrentCountry().getCountryInternalCode() +
                            "R" + restaurant.getId())) {
                        // The name is refreshed only for restaurants with NO_POLYGON status.
                        if (restaurant.getPolygonStatus().equals(PolygonStatus.NO_POLYGON)) {
                            favorite.setName(restaurant.getName());
                        }

                        favorite.setBranchName(restaurant.getFranchise());
                        favorite.setGrade(String.valueOf(restaurant.getRating()));
                        favorite.setLogoURL(restaurant.getLogoImageUrl());
                        if(!restaurant.getAddress().getStreet().isEmpty() && !restaurant.getAddress().getCity().isEmpty()) {
                            favorite.setAddress(restaurant.getAddress().getStreet() + ", " + restaurant.getAddress().getCity());
                        } else if (!restaurant.getAddress().getStreet().isEmpty()) {
                            favorite.setAddress(restaurant.getAddress().getStreet());
                        } else {
                            favorite.setAddress("");
                        }
                        break;
                    }
                }
            }
            // All matched favorites are written in one call after the loop.
            dataset.writeFavorites();
        }
    }

    @Override
    public void setOrderingMode(int mode, boolean fillList) {
        super.setOrderingMode(mode, fillList);

        // The superclass applies the mode first. The baskets are checked only when restaurants
        // exist for the mode, and that check makes the final switch.
        if (checkRestaurantsAvailable(mode)) {
            checkRestaurantBaskets(mode, fillList);
        }
    }

    private boolean checkRestaurantsAvailable(final int mode) {

        //Check it postcode is supported and if restaurants are available for that postcode
        if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
            // Returns false without any message when there is no location or no list yet.
            if ((dataset.getCurrentVietnamCity() == null) || (dataset.getCurrentVietnamDistrict() == null)) {
                return false;
            } else if (dataset.getRestaurantList().size() == 0) {
                return false;
            }
        } else {
            if (dataset.getCurrentPostcode() == null) {
                return false;
            } else if (dataset.getRestaurantList().size() == 0) {
                return false;
            }
        }

        // we have restaurants, check if they are supporting selected order mode

        ArrayList<RestaurantListItem> restaurants = new ArrayList<>(dataset.getRestaurantList());

        // A copy is filtered so the dataset list itself stays unchanged.
        filterByOrderMode(restaurants, mode);

        if (restaurants.size() == 0) {
            // In countries with pickup enabled and mode 1 or 3, the user is asked and the dialog
            // offers the other mode. Otherwise the list is cleared with a warning.
            if ((dataset.getOrderingMode() == 3 ||
                    dataset.getOrderingMode() == 1) &&
                    dataset.getCurrentCountry() != null &&
                    dataset.getCurrentCountry().getPickupEnabled()) {

                runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        // Mode 1 uses the delivery message and any other mode the pickup message.
                        // "$postcode" becomes "district, city" for Vietnam, otherwise the
                        // formatted address, or the postcode when there is none.
                        String orderModeType = mode == 1 ? getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_delivery_restaurants_unavailable) :  getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_pickup_restaurants_unavailable);
                        String details;
                        if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
                            details = orderModeType.replace("$postcode", dataset.getCurrentVietnamDistrict().getNodeName() + ", " + dataset.getCurrentVietnamCity().getNodeName());
                        } else {
                            if(!Tools.isEmptyString(dataset.getCurrentFormattedAddress())) {
                                details = orderModeType.replace("$postcode", dataset.getCurrentFormattedAddress());
                            } else {
                                details = orderModeType.replace("$postcode", dataset.getCurrentPostcode());
                            }
                        }
                        TakeawayAlertDialog restaurantDialog = new TakeawayAlertDialog(RestaurantListActivity.this,
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                details,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeTakeawayDialog();
                                        // Switches only if the dialog's own mode is still the
                                        // active one, so a mode changed meanwhile is left alone.
                                        if (dataset.getOrderingMode() == mode) {  // Unavailable restaurants for selected delivery mode, revert to another available mode...
                                            if (mode == 3) {
                                                switchOrderingMode(1, false);
                                            } else {
                                                switchOrderingMode(3, false);
                                            }
                                        }
                                        setSortingMethods(((RestaurantListContent) content).getSelectedSortingMethod());
                                        header.resetTexts();
                                    }
                                }, null, null, null);
                        showTakeawayDialog(restaurantDialog, null);
                    }
                });
            } else {
                emptyRestaurantList();
                TakeawayAlertDialog warningDialog =
                        new TakeawayAlertDialog(RestaurantListActivity.this,
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                getString(R.string.restaurant_page, R.string.postcode_section, R.string.postcode_no_restaurants_message),
                                null, null);
                showTakeawayDialog(warningDialog, null);
            }
            return false;
        }

        return true;
    }

    private void checkRestaurantBaskets(final int mode, final boolean fillList) {
        // Works on the filtered list from fillRestaurantsList; nothing is checked before the first
        // fill.
        if (restaurants == null)
            return;

        boolean hasAllProducts = true;
        final Map<RestaurantListItem, ArrayList<Product>> unavailableProductsList = new HashMap<>();

        for (RestaurantListItem restaurant : restaurants) {
            if (!dataset.getCart(restaurant.getId()).getProductList().isEmpty()) {
                // Only restaurants offering both delivery and pickup are checked for products tied
                // to one mode.
                if (restaurant.getDeliveryType() == DeliveryType.DELIVERY_AND_PICKUP) {
                    unavailableProductsList.put(restaurant, new ArrayList<Product>());
                    ArrayList<Product> unavailableProducts = unavailableProductsList.get(restaurant);
                    for (Product product : dataset.getCart(restaurant.getId()).getProductList()) {
                        String methodString = product.getSelectedSize().getDeliveryMethod();
                        // A missing delivery method counts as 2. A product stays in mode 3 when
                        // its method is 2 or more, and in mode 1 when it is 2 or less. Example: 2
                        // fits both modes, 1 only mode 1, 3 only mode 3.
                        int method = 2;
                        if (methodString != null && methodString.length() > 0) {
                            method = Integer.parseInt(methodString);
                        }
                        if (!((method >= 2 && mode == 3) || (method <= 2 && mode == 1))) {
                            unavailableProducts.add(product);
                            hasAllProducts = false;
                        }
                    }
                }
            }
        }

        // When every cart product fits, the mode switches at once without a dialog.
        if (hasAllProducts) {
            switchOrderingMode(mode, fillList);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String orderModeType = mode == 1 ? getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_delivery_products_unavailable) :  getString(R.string.restaurant_page, R.string.restaurant_section, R.string.restaurant_pickup_products_unavailable);
                    String details = orderModeType;

                    TakeawayAlertDialog restaurantDialog = new TakeawayAlertDialog(RestaurantListActivity.this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                            details,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // First choice: switch to the other mode, 3 or 1, keeping the
                                    // carts as they are.
                                    switchOrderingMode(mode == 3 ? 1 : 3, true);
                                    closeTakeawayDialog();
                                    getHeader().resetTexts();
                                }
                            }, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Second choice: remove the listed products from each affected
                                    // cart, then switch to the requested mode.
                                    for (Map.Entry<RestaurantListItem, ArrayList<Product>> unavailableProducts : unavailableProductsList.entrySet()) {
                                        if (unavailableProducts.getKey().getDeliveryType() == DeliveryType.DELIVERY_AND_PICKUP)
                                            dataset.getCart(unavailableProducts.getKey().getId()).getProductList().removeAll(unavailableProducts.getValue());
                                    }
                                    closeTakeawayDialog();
                                    switchOrderingMode(mode, true);
                                }
                            }, null);
                    showTakeawayDialog(restaurantDialog, null);
                }
            });
        }
    }

    @Override
    public void onShowMapAnimationEnd() {
        // With an order history bundle the superclass handles the end of the map animation;
        // otherwise the list is refilled.
        if (getOrderHistoryBundle() != null) {
            super.onShowMapAnimationEnd();
        } else {
            fillRestaurantsList();
        }
    }

    @Override
    public void cancelLocationRequest(com.telvinor.android.requests.result.RequestError requestError) {
        super.cancelLocationRequest(requestError);
        if (requestError != null) {
            // Error code "-3" opens the date settings, "-2" shows the connection dialog, and any
            // other code shows its own message. A null error only runs the superclass.
            if (requestError.getErrorCode().equals("-3")) {
                startDateSettings();
            } else if (requestError.getErrorCode().equals("-2")) {
                showConnectionError();
            } else {
                TakeawayAlertDialog warningDialog = new TakeawayAlertDialog(this,
                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                        requestError.getErrorMessage(),
                        null, null);
                showTakeawayDialog(warningDialog, null);
            }
        }
    }

    /**
     * These helpers change the selection and kitchen data directly and do not refill the list.
     */
    public void addSelectedKitchen(String id) {
        selected_kitchens.add(id);
    }
    public void addSelectedSubKitchen(String id) {
        selected_subkitchens.add(id);
    }

    /**
     * Only the kitchen list is emptied; the sub-kitchen map keeps its entries.
     */
    public void clearAvailable_kitchen_subkitchen() {
        available_kitchens.clear();
    }
    public void addAvailable_kitchen(Integer res, Cuisine c) {
        Pair<Cuisine, Integer> k = new Pair<Cuisine, Integer>(c, res);
        available_kitchens.add(k);
    }
    public void addAvailable_subKitchens(String key, ArrayList<Cuisine> list) {
        // The caller's list is copied, and the map is created on first use.
        ArrayList<Cuisine> subList = new ArrayList<Cuisine>(list);
        if (available_subkitchens == null) {
            available_subkitchens = new HashMap<>();
        }
        available_subkitchens.put(key, subList);
    }

    private void addInboxWelcomeMessage() {
        SharedPreferences accengagePreferences = getSharedPreferences("accengage", MODE_PRIVATE);
        // The welcome message is stored once. The flag is set only when storing returns an id of 0
        // or more, so a failed store is tried again on the next onCreate.
        if (accengagePreferences.getBoolean("welcome_message_loaded", false)) {
            return;
        }

        // "[BRAND]" in the message is replaced with the brand name string.
        String welcomeMessage = getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_message).replace("[BRAND]", getString(R.string.brand_name));
        long id = InboxRepository.getInstance(getA4S(), new TakeawayInboxDataSource(this)).storeTakeawayMessage(
                new TakeawayMessage(
                        -1,
                        Calendar.getInstance(),
                        false,
                        welcomeMessage,
                        getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_title),
                        getString(R.string.inbox_page, R.string.inbox_welcome_section, R.string.inbox_welcome_subtitle),
                        true
                )
        );
        if (id >= 0) {
            accengagePreferences.edit().putBoolean("welcome_message_loaded", true).commit();
        }
    }

    public void updateDeviceInfoWith_GPS_ADID() {
        // Reading the advertising id blocks and may not run on the main thread, so it runs on its
        // own thread. The three checked exceptions are caught and ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle deviceInfo = new Bundle();
                    @SuppressWarnings("deprecation")
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RestaurantListActivity.this);
                    deviceInfo.putString("advertising_id", adInfo.getId());
                    A4S.get(RestaurantListActivity.this).updateDeviceInfo(deviceInfo);
                } catch (IOException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (GooglePlayServicesRepairableException e) {
                }
            }
        }.start();
    }


    private void showLanguageHint() {
        if (com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.getData("languageSwitchHint", false)) {
            return; // hint already shown
        } else {
            try {
                TakeawayLog.log("Show language hint event.");
                // The hint is shown only while the first install time equals the last update time.
                // If they differ the flag stays unset, so the check runs again on the next call.
                long installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                long updated = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
                if (installed == updated) {
                    // The flag is saved before the toast is shown, so the hint appears at most
                    // once.
                    com.telvinor.android.newarch.general.tools.SharedPreferenceProvider.setData("languageSwitchHint", true);
                    final Toast mToastToShow = Toast.makeText(this, dataset.getString(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_change_language), Toast.LENGTH_LONG);
                    // Set the toast and duration
                    int toastDurationInMilliSeconds = 6000;
                    CountDownTimer toastCountDown;
                    // Showing the toast again on each one-second tick keeps it on screen for the
                    // full 6000 ms, longer than LENGTH_LONG; onFinish cancels it.
                    toastCountDown = new CountDownTimer(toastDurationInMilliSeconds, 1000) {
                        public void onTick(long millisUntilFinished) {
                            mToastToShow.show();
                        }

                        public void onFinish() {
                            mToastToShow.cancel();
                        }
                    };
                    mToastToShow.show();
                    toastCountDown.start();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    @Override
    public String getPageTag() {
        // Also passed to the dataset as the tracking tag in onResume.
        return "Service";
    }
}
