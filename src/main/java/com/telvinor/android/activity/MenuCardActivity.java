/*
 * Runs the menu screen for one restaurant. It builds a RestaurantDetails from the dataset's
 * current list item, then loads the menu from the in-memory dataset, the local MenucardDataSource
 * cache or the menu-card web request, and fetches detailed restaurant data separately.
 * processRestaurant filters discounts and category time windows to the server weekday, then setTab
 * and sortCategories build the displayed category list and hand it to MenuCardContent. A pending
 * order string, from the intent or rebuilt from the cart, is replayed into the cart by reorder
 * once menuLoaded and extraInfoLoaded are both true. It also animates products into the basket,
 * pages reviews on a background thread, and saves and restores tab, search, paging and loading
 * flags across recreation.
 */
package com.telvinor.android.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvinor.android.CartTools;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.MenuCardContent;
import com.telvinor.android.activity.content.MenuCardRVAdapter.TabView;
import com.telvinor.android.activity.dialog.CategoryDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Category;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.Discount;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.Menu;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.ProductSize;
import com.telvinor.android.data.RestaurantAbstract;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.Sidedish;
import com.telvinor.android.database.MenucardDataSource;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.database.TakeawayDatabase;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.enums.PolygonStatus;
import com.telvinor.android.repositories.restaurant.RestaurantReviewsRepository;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsParameters;
import com.telvinor.android.repositories.restaurant.datasources.RestaurantReviewsRemoteDataSource;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviewItem;
import com.telvinor.android.repositories.restaurant.model.reviews.RestaurantReviews;
import com.telvinor.android.repositories.service.RequestResponse;
import com.telvinor.android.repositories.service.fastly.FastlyRequestHelper;
import com.telvinor.android.repositories.service.requests.RequestErrorParser;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.MenucardRequestParameter;
import com.telvinor.android.requests.parameters.RestaurantDataRequestParameter;
import com.telvinor.android.requests.result.MenucardRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.RestaurantDataRequestResult;
import com.telvinor.android.views.TakeawayTextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;

/**
 * Restaurant, menu and loading state live in fields shared by the lifecycle callbacks, the request
 * handlers and the UI listeners. dataset, basket, header and content are not declared here and are
 * used as inherited members.
 */
public class MenuCardActivity extends BasketTakeawayActivity
{
    /**
     * Always true, so the cache branches in loadMenuCard depend only on polygon status and cache
     * key.
     */
    private static final boolean CACHING_ON = true;

    /**
     * Working copy of the restaurant, set in onCreate and replaced by setRestaurant.
     * mapNewRestaurantData writes detailed data into this same object.
     */
    RestaurantDetails restaurant = null;
    /**
     * Raw categories of the loaded menu. It is null before any load, an empty list while the web
     * request runs, and the dataset menu's categories after processing. sortCategories iterates
     * over it.
     */
    private ArrayList<Category> current_menucard = null;
    /**
     * Display order built by sortCategories and read by setSortedCategoryNames.
     */
    private ArrayList<Category> sortedCategories = null;
    /**
     * List position taken from saved state, reset to 0 on a fresh start, or read from content when
     * texts are reset.
     */
    private int listPosition = 0;
    /**
     * Tab to apply in setTab, taken from the intent extra, the saved state or the current content
     * tab.
     */
    private TabView previousTab;
    /**
     * Reviews page number sent to the repository. It advances only after a non-empty page is shown
     * on the reviews tab and survives recreation through saved state.
     */
    private int currentPage = 0;
    /**
     * True while a reviews request is in flight.
     */
    private boolean loadingPage = false;
    /**
     * Set by restoreState when the saved dialog was the category dialog. The next sortCategories
     * consumes and clears it.
     */
    private boolean showCategoryDialog = false;
    /**
     * Pending reorder list: entries separated by ';', each entry a size id followed by
     * comma-separated choice ids. reorder consumes it and sets it back to null.
     */
    private String orderListToParse = null;

    /**
     * Created in loadMenuCard and reused by storeRestaurantCache, so storing needs loadMenuCard to
     * have run first. It is opened and closed around each access.
     */
    private MenucardDataSource dbHelper;

    /**
     * Set by processRestaurant once the menu has been processed. Together with extraInfoLoaded it
     * gates reorder.
     */
    private boolean menuLoaded = false;
    /**
     * Set when detailed restaurant data has been mapped onto restaurant.
     */
    private boolean extraInfoLoaded = false;
    /**
     * Set when a '-2' error dialog is shown, so onResume shows the dialog again until the user
     * closes it.
     */
    private boolean menuLoadingError = false;

    /**
     * Makes keyword search tracked at most once per activity instance; nothing here resets it.
     */
    private boolean searchKeywordTracked = false;

    /**
     * Saved bundle handed back to the category dialog so it can restore its own state.
     */
    private Bundle restoreCategoryDialog;

    /**
     * Built only when dataset is non-null; loadNewRatingsPage does nothing while it is null.
     */
    private RestaurantReviewsRepository restaurantReviewsRepository;

    public void onCreate(Bundle savedInstanceState)
    {
        // After the base setup, it builds the reviews repository and makes sure the dataset holds
        // a Menu for the current list item. It then converts that item into the RestaurantDetails
        // given to dataset and basket, and attaches the restaurant's cart to the basket.
        super.onCreate(savedInstanceState);

        if(dataset != null){
            restaurantReviewsRepository = new RestaurantReviewsRepository(
                    new RestaurantReviewsRemoteDataSource(
                            new FastlyRequestHelper(dataset.getTakeawayConfiguration())
                    ),TakeawayDatabase.Companion.getInstance(this));
        }

        if (dataset.getCurrentRestaurantListItem() != null)
        {
            // Guarantees that dataset.getMenucard(id) is non-null for later callers such as
            // loadMenuCard, which calls getCategories() on it directly.
            if (dataset.getMenucard(dataset.getCurrentRestaurantListItem().getId()) == null)
            {
                dataset.setMenucard(dataset.getCurrentRestaurantListItem().getId(), new Menu());
            }

            // dataset and basket receive this partial object before any detailed data has been
            // fetched.
            restaurant = convertToRestaurantDetails(dataset.getCurrentRestaurantListItem());

            dataset.setCurrentRestaurant(restaurant);
            basket.setRestaurant(restaurant);
            basket.setCart(dataset.getCart(restaurant.getId()));
        }
    }

    /**
     * Copies only id, name, rating, delivery type, logo URL and polygon status. The remaining
     * details stay unset until mapNewRestaurantData fills them from a details response.
     */
    @Deprecated
    private RestaurantDetails convertToRestaurantDetails(RestaurantListItem restaurantListItem) {
        RestaurantDetails restaurantDetails = new RestaurantDetails();
        restaurantDetails.setId(restaurantListItem.id);
        restaurantDetails.setName(restaurantListItem.name);
        // The rating is stored as its string form, because RestaurantDetails keeps the grade as a
        // String.
        restaurantDetails.setGrade(String.valueOf(restaurantListItem.getRating()));
        // The delivery type's numeric value is stored as a string; processRestaurant parses it
        // back with Integer.parseInt to force mode 1 or 3.
        restaurantDetails.setOrderMethods(String.valueOf(restaurantListItem.deliveryType.getType()));
        restaurantDetails.setLogoUrl(restaurantListItem.getLogoImageUrl());
        // Maps by position: the list item's polygon type value is an index into
        // RestaurantAbstract.PolygonStatus.values(). Both enums must keep matching order, and a
        // type outside the array throws ArrayIndexOutOfBoundsException.
        restaurantDetails.setPolygonStatus(RestaurantAbstract.PolygonStatus.values()[restaurantListItem.getPolygonStatus().getType()]);
        return restaurantDetails;
    }

    public void onResume()
    {
        // Refreshes the content view and, if a loading error is still pending, shows the
        // connection dialog again. Without a country list the activity is handled as out of date.
        super.onResume();

        dataset.setCrashlyticsTracking(getPageTag());

        if (dataset.getCountryList() != null)
        {
            ((MenuCardContent) content).updateView();

            if (menuLoadingError)
            {
                // Closing the dialog clears the error flag, so a later onResume does not show it
                // again, and leaves the screen with a slide-out transition.
                OnClickListener close = new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TakeawayLog.log("Close menu loading error dialog.");
                        closeTakeawayDialog();
                        menuLoadingError = false;

                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                        finish();
                    }
                };

                TakeawayLog.log("Show menu loading dialog.");
                showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), close, null), null);
            }
        }
        else
        {
            TakeawayLog.log("Activity out of date");
            activityOutofDate();
        }
    }

    public void onStart()
    {
        super.onStart();

        // Tracks the page view unless bit 0x80 of oldScreenConfiguration is set, then resets the
        // field to -1. Because -1 has every bit set, a following onStart skips tracking unless the
        // field is reassigned in between.
        if ((dataset.getCurrentCountry() != null) && ((oldScreenConfiguration & 0x80) != 128))
        {
            EventTrackerManager.trackMenuCardPage();
        }

        oldScreenConfiguration = -1;
    }

    protected void initHeader()
    {
        // Fixes the header type for this screen.
        header = new SmallHeader();
    }

    protected void initContent()
    {
        // Fixes the content type; every cast to MenuCardContent in this class relies on it.
        content = new MenuCardContent();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        // Saves list position, tab name, reviews page, search text and both loading flags. The
        // keys must match the ones read in restoreState exactly, including 'list_posistion'.
        // Nothing is saved while there is no current restaurant.
        super.onSaveInstanceState(outState);

        if (dataset.getCurrentRestaurant() == null)
        {
            return;
        }

        TakeawayLog.log("save instance "
                + ((MenuCardContent) content).getListPosition()
                + ((MenuCardContent) content).getTabView().toString()
                + currentPage
                + getSearchText()
                + menuLoaded
                + extraInfoLoaded
                + orderListToParse);

        outState.putInt("list_posistion", ((MenuCardContent) content).getListPosition());
        outState.putString("previous_tab", ((MenuCardContent) content).getTabView().toString());
        outState.putInt("ratings_page", currentPage);
        outState.putString("search_text", getSearchText());
        outState.putBoolean("menu_loaded", menuLoaded);
        outState.putBoolean("extra_info", extraInfoLoaded);

        // A null or empty reorder list is not saved, so restoreState reads null and no reorder
        // follows.
        if (orderListToParse != null && orderListToParse.length() > 0)
        {
            outState.putString("orderListToParse", orderListToParse);
        }
    }

    protected void layoutLoaded(Bundle savedInstanceState)
    {
        // Does nothing further without a country list. A saved bundle means recreation and goes
        // through restoreState; otherwise the screen starts from intent extras and loads the menu.
        super.layoutLoaded(savedInstanceState);

        if (dataset.getCountryList() != null)
        {
            if (savedInstanceState != null)
            {
                TakeawayLog.log("restoreState tabs");
                restoreState(savedInstanceState);
            }
            else
            {
                header.setLayoutMode(0, false);

                String tab = getIntent().getStringExtra("startingTab");
                TakeawayLog.log("Set previous tab by intent: " + tab);
                // The extra must be a TabView constant name, because valueOf throws
                // IllegalArgumentException for any other string. A missing extra means MENU.
                previousTab = (tab == null) ? TabView.MENU : TabView.valueOf(tab);

                listPosition = 0;

                resetEditSearchText("");

                // A non-null 'order_list' extra marks the visit as a reorder in dataset. The list
                // is replayed into the cart once menu and details are loaded.
                orderListToParse = getIntent().getStringExtra("order_list");
                dataset.setIsReorder(orderListToParse != null);

                if (dataset.getCurrentRestaurant() != null)
                {
                    setRestaurant(dataset.getCurrentRestaurant());
                }

                // Runs after setRestaurant because loadMenuCard reads restaurant.getId().
                loadMenuCard();
            }
        }
    }

    private void restoreState(Bundle savedInstanceState)
    {
        // The order of restores matters. restaurant must be set before the menu branch reads its
        // id, and both loading flags must be restored before setTab, which runs reorder only when
        // both are true.
        listPosition = savedInstanceState.getInt("list_posistion");

        String tab = savedInstanceState.getString("previous_tab");
        TakeawayLog.log("Set previous tab: " + tab);
        previousTab = (tab == null) ? TabView.MENU : TabView.valueOf(tab);

        currentPage = savedInstanceState.getInt("ratings_page");

        String searchText = savedInstanceState.getString("search_text");
        TakeawayLog.log("Set search text with: " + searchText);

        if (searchText != null)
        {
            resetEditSearchText(searchText);
        }
        else
        {
            resetEditSearchText("");
        }

        // onSaveInstanceState here does not write the 'dialog' key. When it names the category
        // dialog, the dialog is reopened during the next sortCategories with this same bundle.
        String dialog = savedInstanceState.getString("dialog");

        if ((dialog != null) && (savedInstanceState.getString("dialog").equals("CATEGORY_DIALOG")))
        {
            showCategoryDialog = true;
            restoreCategoryDialog = savedInstanceState;
        }

        orderListToParse = savedInstanceState.getString("orderListToParse");
        menuLoaded = savedInstanceState.getBoolean("menu_loaded");
        extraInfoLoaded = savedInstanceState.getBoolean("extra_info");

        if (dataset.getCurrentRestaurant() != null)
        {
            setRestaurant(dataset.getCurrentRestaurant());

            // menuLoaded means the dataset still holds this restaurant's menu, so only its
            // category list is taken; otherwise the whole load runs again.
            if (menuLoaded)
            {
                TakeawayLog.log("Already got a menu for " + restaurant.getId());
                current_menucard = dataset.getMenucard(restaurant.getId()).getCategories();
            }
            else
            {
                TakeawayLog.log("Load menu for " + restaurant.getId());
                loadMenuCard();
            }

            if (extraInfoLoaded)
            {
                // Re-applies the stored details to the current restaurant object and stores that
                // object back under the same id. Without the flag, the details are requested
                // again.
                mapNewRestaurantData(dataset.getRestaurantDetails().get(restaurant.id));

                dataset.getRestaurantDetails().put(restaurant.id, restaurant);
            }
            else
            {
                TakeawayLog.log("Get restaurant data for " + restaurant.getId());
                getRestaurantData();
            }
        }

        // A pending reorder list also asks setTab to open the basket, which happens only when the
        // restaurant is not closed.
        boolean showBasket = orderListToParse != null;

        setTab(showBasket);

        // This class does not write 'maps_visible'. When it is true, the map is shown again after
        // the tabs are rebuilt.
        boolean mapVisible = savedInstanceState.getBoolean("maps_visible");

        if (mapVisible)
        {
            content.showMap(false);
        }
    }

    public void openBasket()
    {
        showBasket();
    }

    public void resetTexts()
    {
        // Keeps the search text, list position and tab. It reloads the menu when one was loaded
        // but the restaurant has no cache key; otherwise it only rebuilds the tab.
        super.resetTexts();

        if (restaurant != null)
        {
            TakeawayLog.log("Reset texts");

            resetEditSearchText(getSearchText());

            listPosition = ((MenuCardContent) content).getListPosition();
            previousTab = ((MenuCardContent) content).getTabView();

            if (menuLoaded && restaurant.getCacheKey() == null)
            {
                TakeawayLog.log("Reload menu because of language change.");
                menuLoaded = false;
                loadMenuCard();
            }
            else
            {
                TakeawayLog.log("Don't show basket??");
                setTab(orderListToParse != null);
            }
        }
    }

    public void onBackPressed()
    {
        TakeawayLog.log("Pressed back");
        // Back undoes the innermost state first: the map, then an open basket, then a non-menu tab
        // (sortCategories switches content back to MENU), then search text. Only when none of
        // these applies does it leave the screen.
        if (content.isMapVisible())
        {
            ((MenuCardContent) content).closeMap();
        }
        else if (basket.getView().getVisibility() == View.VISIBLE)
        {
            basket.closeBasket(false);
        }
        else if (((MenuCardContent) content).getTabView() != TabView.MENU)
        {
            sortCategories();
        }
        else if ((getSearchText() != null) && (getSearchText().length() > 0))
        {
            // Same wide-layout test as getSearchText and resetEditSearchText. Tablets, except
            // 7-inch ones in portrait, keep the search field in the header; all other devices keep
            // it in content. The three copies of this test must stay in sync.
            if (dataset.isTablet() && (!dataset.is7inchTablet() || (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)))
            {
                header.clearSearchText();
            }
            else
            {
                ((MenuCardContent) content).clearSearchText();
            }

            sortCategories();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void setTab(boolean showBasket)
    {
        // reorder sets orderListToParse to null, so the same check at the end of sortCategories
        // below does not replay the list a second time.
        if (menuLoaded && extraInfoLoaded && (orderListToParse != null) && (orderListToParse.length() > 0))
        {
            reorder();
        }

        TakeawayLog.log("Set tab");

        if (showBasket)
        {
            TakeawayLog.log("Show basket");
        }

        // The map state is captured first so the map can be shown again after updateView redraws
        // the content.
        boolean wasMapDisplayed = content.isMapVisible();

        if (current_menucard != null)
        {
            // sortCategories switches the content to MENU, so setTabView(previousTab) must follow
            // it to restore the chosen tab.
            sortCategories();
            setSortedCategoryNames();
        }

        ((MenuCardContent) content).setTabView(previousTab);
        ((MenuCardContent) content).updateView();

        // Opens the basket only when asked and when the opening status for the current ordering
        // mode, compared as a string, is not CLOSED. restaurant must be non-null here.
        if (showBasket && !restaurant.getOpenClosed(dataset.getOrderingMode()).equals(String.valueOf(OpeningStatus.CLOSED.getStatus())))
        {
            showBasket();
        }

        if (wasMapDisplayed)
        {
            content.showMap(true);
        }
    }

    /*
     * Get restaurant data (GetRestaurantDataRequest)
     * Use ProcessRestaurant later after menu card
     */
    public void getRestaurantData()
    {
        // Requests detailed restaurant data for the current location. It prefers GPS coordinates
        // when canUseGPSLatLng allows, otherwise the selected ones, and adds postcode, delivery
        // area and district. On success it maps the details and runs processRestaurant again.
        TakeawayLog.log("Get restaurant data");

        final RestaurantDataRequestParameter params = new RestaurantDataRequestParameter();

        if (canUseGPSLatLng())
        {
            params.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
            params.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
        }
        else
        {
            params.setLongitude(Double.toString(dataset.getSelectedLongitude()));
            params.setLatitude(Double.toString(dataset.getSelectedLatitude()));
        }

        params.setPostcode(dataset.getCurrentPostcode());
        params.setDeliveryArea(dataset.getCurrentDeliveryArea());
        params.setVietnamDeliveryArea(dataset.getCurrentVietnamDistrict());
        params.setRestaurant(restaurant);

        dataset.getRequestHelper().sendRestaurantDataRequest(params, new RequestEventHandler(this)
        {
            public void onResult(RequestResult results)
            {
                TakeawayLog.log("Restaurant data result");

                final RestaurantDataRequestResult result = (RestaurantDataRequestResult) results;
                final RestaurantDetails restaurant = result.getRestaurant();

                // Server time and weekday feed the weekday filters in processRestaurant and the
                // window checks in sortCategories, so they are set before processRestaurant runs.
                dataset.setServerTime(result.getServerTime());
                dataset.setWeekday(result.getWeekday());

                // A response for a different restaurant id, or one without a restaurant, is
                // ignored apart from the time update above.
                if ((MenuCardActivity.this.restaurant != null) && (restaurant != null) && MenuCardActivity.this.restaurant.getId().equals(restaurant.getId()))
                {
                    extraInfoLoaded = true;
                    mapNewRestaurantData(restaurant);

                    dataset.getRestaurantDetails().put(MenuCardActivity.this.restaurant.id, MenuCardActivity.this.restaurant);

                    // Only the info tab shows these details, so other tabs are not redrawn here.
                    // processRestaurant goes through setTab, which updates the view anyway.
                    if (((MenuCardContent) content).getTabView() == TabView.INFO)
                    {
                        ((MenuCardContent) content).updateView();
                    }

                    processRestaurant();
                }
            }

            @Override
            public void onError(RequestError result)
            {
                TakeawayLog.log(new Throwable(result.getErrorMessage() + " " + params.getParameters()));
                TakeawayLog.log("Restaurant data result error: " + result.getErrorCode());

                // Code '-2' is handled as a connection problem: the dialog's close action finishes
                // the activity, and menuLoadingError makes onResume show the dialog again. Other
                // codes show the server's message and keep the screen open.
                if (result.getErrorCode().equals("-2"))
                {
                    menuLoadingError = true;

                    OnClickListener close = new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            TakeawayLog.log("Close restaurant data error dialog");
                            closeTakeawayDialog();

                            menuLoadingError = false;
                            overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                            finish();
                        }
                    };

                    showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), close, null), null);
                }
                else
                {
                    showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), result.getErrorMessage(), null, null), null);
                }
            }
        }, false);
    }

    public void addRemoveFavorites(final RestaurantDetails restaurant, String key)
    {
        // Only forwards to the base implementation.
        super.addRemoveFavorites(restaurant, key);
    }

    /*
     * Get menu card (GetMenucardRequest)
     * Use ProcessRestaurant afterwards
     */
    private void loadMenuCard()
    {
        // Loads the menu in tiers: the in-memory dataset menu, then the local cache, then the web
        // request. A menu from memory or cache is processed at once; a web load returns early and
        // is processed in its callback.
        final String id = restaurant.getId();
        RestaurantListItem restaurantListItem = dataset.getCurrentRestaurantListItem();

        TakeawayLog.log("Load menu card for " + id);

        // With CACHING_ON true, this clears the stored menu when the list item's polygon status is
        // DELIVERY or the item has no cache key, which forces a fresh fetch. Otherwise an
        // in-memory menu is kept.
        if (CACHING_ON && (restaurantListItem.getPolygonStatus() == PolygonStatus.DELIVERY) || restaurantListItem.getCacheKey() == null)
        {
            TakeawayLog.log("Clean old menu");
            dataset.setMenucard(id, new Menu());
        }

        // Created on every load; storeRestaurantCache in the web callback uses this instance.
        dbHelper = new MenucardDataSource(this);

        if (dataset.getMenucard(id).getCategories().isEmpty())
        {
            // The database is read only for non-polygon restaurants with a cache key, passing the
            // dataset's Menu, which the emptiness check below then reads.
            if (CACHING_ON && (restaurantListItem.getPolygonStatus() == PolygonStatus.NO_POLYGON) && (restaurantListItem.getCacheKey() != null))
            {
                TakeawayLog.log("Get menu from cache");

                dbHelper.open();
                dbHelper.getMenucard(restaurantListItem.getCacheKey(), dataset.getMenucard(id));
                dbHelper.close();
            }

            if (dataset.getMenucard(id).getCategories().isEmpty())
            {
                TakeawayLog.log("Get menu from webservice");
                // An empty category list lets setTab draw an empty menu while the request runs.
                current_menucard = new ArrayList<>();
                setTab(false);

                final MenucardRequestParameter params = new MenucardRequestParameter();

                params.setDeliveryArea(dataset.getCurrentDeliveryArea());
                params.setVietnamDeliveryArea(dataset.getCurrentVietnamDistrict());
                params.setRestaurant(dataset.getCurrentRestaurant());
                params.setPostcode(dataset.getCurrentPostcode());

                if (canUseGPSLatLng())
                {
                    params.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                    params.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
                }
                else
                {
                    params.setLongitude(Double.toString(dataset.getSelectedLongitude()));
                    params.setLatitude(Double.toString(dataset.getSelectedLatitude()));
                }

                params.setUserAccount(dataset.getUserInfo());
                params.setClientId(dataset.getClientID());

                dataset.getRequestHelper().sendMenucardRequest(params, new RequestEventHandler(this)
                {
                    public void onResult(RequestResult result)
                    {
                        TakeawayLog.log("Get menu card result");

                        MenucardRequestResult menucardRequestResult = (MenucardRequestResult) result;
                        RestaurantDetails restaurant = menucardRequestResult.getRestaurant();

                        // An emergency message in the result is handled before the restaurant is
                        // checked.
                        processEmergencyMessage(result);

                        // A result without a restaurant is routed into onError as code '-2', which
                        // shows the connection dialog and finishes the screen when closed.
                        if (restaurant == null)
                        {
                            RequestError requestError = new RequestError();
                            requestError.setErrorCode("-2");

                            onError(requestError);
                        }
                        else
                        {
                            TakeawayLog.log("Setup restaurant with menu card data");

                            Menu menu = menucardRequestResult.getMenu();
                            // The menu is stored under this activity's restaurant id before the
                            // polygon status is checked, so it stays stored even when a branch
                            // below leaves the screen.
                            current_menucard = menu.getCategories();
                            dataset.setMenucard(MenuCardActivity.this.restaurant.id, menu);

                            // The plastic bag is copied onto the stored menu only for the NL
                            // country code. reorder treats that bag's id as a found product.
                            if (dataset.getCurrentCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_NL))
                            {
                                dataset.getMenucard(id).setPlasticBag(menucardRequestResult.getMenu().getPlasticBag());
                            }

                            // For no-polygon or polygon-delivery restaurants, setup happens only
                            // when the response id matches and the stored menu has categories. A
                            // mismatch or an empty menu sends the user back to the restaurant
                            // list.
                            if ((MenuCardActivity.this.restaurant.getPolygonStatus() == RestaurantAbstract.PolygonStatus.NO_POLYGON) ||
                                    (MenuCardActivity.this.restaurant.getPolygonStatus() == RestaurantAbstract.PolygonStatus.POLYGON_DELIVERY))
                            {
                                if ((MenuCardActivity.this.restaurant != null) && MenuCardActivity.this.restaurant.getId().equals(restaurant.getId()) && !dataset.getMenucard(restaurant.getId()).getCategories().isEmpty())
                                {
                                    TakeawayLog.log("Process restaurants");

                                    mapNewRestaurantData(restaurant);

                                    dataset.getRestaurantDetails().put(MenuCardActivity.this.restaurant.id, MenuCardActivity.this.restaurant);

                                    dataset.setServerTime(menucardRequestResult.getServerTime());
                                    dataset.setWeekday(menucardRequestResult.getWeekday());

                                    // Runs before processRestaurant. It writes to the database
                                    // only for NO_POLYGON restaurants.
                                    storeRestaurantCache();

                                    extraInfoLoaded = true;
                                    processRestaurant();
                                    ((MenuCardContent) content).updateView();
                                }
                                else
                                {
                                    TakeawayLog.log("Setup restaurant failed");

                                    Intent intent = new Intent(MenuCardActivity.this, RestaurantListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                }
                            }
                            else if (MenuCardActivity.this.restaurant.getPolygonStatus() == RestaurantAbstract.PolygonStatus.POLYGON_NO_DELIVERY)
                            {
                                TakeawayLog.log("Restaurant is polygon but has no delivery");

                                OnClickListener close = new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        TakeawayLog.log("Set polygon status to delivery");
                                        MenuCardActivity.this.restaurant.setPolygonStatus(RestaurantAbstract.PolygonStatus.POLYGON_DELIVERY);
                                        dataset.setCurrentStreet(null);
                                        closeTakeawayDialog();

                                        Intent intent = new Intent(MenuCardActivity.this, RestaurantListActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                    }
                                };

                                showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.takeaway_page, R.string.polygon_section, R.string.polygon_no_delivery).replace("$restaurant", MenuCardActivity.this.restaurant.getName()), close, "OK", null, null), null);
                            }
                            else if (MenuCardActivity.this.restaurant.getPolygonStatus() == RestaurantAbstract.PolygonStatus.POLYGON_NO_COORDINATES)
                            {
                                TakeawayLog.log("Set polygon status to delivery");

                                OnClickListener close = new OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        TakeawayLog.log("Set polygon status to delivery");
                                        MenuCardActivity.this.restaurant.setPolygonStatus(RestaurantAbstract.PolygonStatus.POLYGON_DELIVERY);
                                        dataset.setCurrentStreet(null);
                                        closeTakeawayDialog();

                                        Intent intent = new Intent(MenuCardActivity.this, RestaurantListActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("showAddressDialog", true);
                                        startActivity(intent);

                                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                    }
                                };

                                showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.takeaway_page, R.string.polygon_section, R.string.polygon_address_invalid), close, "OK", null, null), null);
                            }
                        }
                    }

                    public void onError(RequestError result)
                    {
                        TakeawayLog.log(new Throwable(result.getErrorMessage() + " " + params.getParameters()));
                        TakeawayLog.log("Menu card error: " + result.getErrorCode());

                        if (result.getErrorCode().equals("-2"))
                        {
                            menuLoadingError = true;

                            OnClickListener close = new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    TakeawayLog.log("Close menu card error dialog");
                                    closeTakeawayDialog();

                                    menuLoadingError = false;

                                    overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                    finish();
                                }
                            };

                            showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), close, null), null);
                        }
                        else
                        {
                            showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), result.getErrorMessage(), null, null), null);
                        }
                    }
                });

                // Processing continues in the callback, so the shared tail below must not run for
                // a web load.
                return;
            }
            else
            {
                // The menu came from memory or cache, so only the detailed data is fetched. Its
                // callback runs processRestaurant again once the details arrive.
                TakeawayLog.log("Reload restaurant that was not stored in cache");

                ((MenuCardContent) content).updateView();

                extraInfoLoaded = false;
                getRestaurantData();
            }
        }

        // Applies previously stored details for this restaurant, if any, before processing, so
        // costs and the minimum amount are available for the first draw.
        if (dataset.getRestaurantDetails().get(restaurant.id) != null)
        {
            mapNewRestaurantData(dataset.getRestaurantDetails().get(restaurant.id));
        }

        processRestaurant();
        ((MenuCardContent) content).updateView();
    }

    /*
     * Additional data that we get separately from the restaurant data
     */
    private void mapNewRestaurantData(RestaurantDetails restaurant)
    {
        // Copies the cost, delivery, payment, address, rating-count and legal fields of a details
        // response into this.restaurant, since the parameter shadows the field. Id, name, grade,
        // order methods and polygon status keep the values set at creation. It also marks
        // extraInfoLoaded.
        this.restaurant.setDeliveryCosts(restaurant.getDeliveryCosts());
        this.restaurant.setMinimumAmount(restaurant.getMinimumAmount());
        this.restaurant.setCacheKey(restaurant.getCacheKey());
        this.restaurant.setPostcodeCosts(restaurant.getPostcodeCosts());
        this.restaurant.setDeliverInfo(restaurant.getDeliverInfo());
        this.restaurant.setPickUpInfo(restaurant.getPickUpInfo());
        this.restaurant.setPaymentMethods(restaurant.getPaymentMethods());
        this.restaurant.setInformation(restaurant.getInformation());
        this.restaurant.setSlogan(restaurant.getSlogan());
        this.restaurant.setStreet(restaurant.getStreet());
        this.restaurant.setHouseNumber(restaurant.getHouseNumber());
        this.restaurant.setPostcode(restaurant.getPostcode());
        this.restaurant.setCity(restaurant.getCity());
        this.restaurant.setLatitude(restaurant.getLatitude());
        this.restaurant.setLongitude(restaurant.getLongitude());
        this.restaurant.setNumOfRatings(restaurant.getNumOfRatings());
        this.restaurant.setDistance(restaurant.getDistance());
        this.restaurant.setOwner(restaurant.getOwner());
        this.restaurant.setVatNumber(restaurant.getVatNumber());
        this.restaurant.setCommercialRegister(restaurant.getCommercialRegister());
        this.restaurant.setRegistrationNumber(restaurant.getRegistrationNumber());
        this.restaurant.setColophonStreet(restaurant.getColophonStreet());
        this.restaurant.setColophonHouseNumber(restaurant.getColophonHouseNumber());
        this.restaurant.setColophonPostcode(restaurant.getColophonPostcode());
        this.restaurant.setColophonCity(restaurant.getColophonCity());

        extraInfoLoaded = true;
    }

    private void storeRestaurantCache()
    {
        // Picks the cache location key: the Vietnam district node id, else the delivery area id,
        // else the plain postcode.
        String postcode = null;

        if (dataset.isCountry(Country.COUNTRYCODE_VN))
        {
            postcode = dataset.getCurrentVietnamDistrict().getNodeId();
        }
        else if (dataset.getCurrentDeliveryArea() != null)
        {
            postcode = dataset.getCurrentDeliveryArea().getId();
        }
        else
        {
            postcode = dataset.getCurrentPostcode();
        }

        TakeawayLog.log("Try to store restaurant cache with postcode: " + postcode);

        // Polygon restaurants are not cached, matching loadMenuCard, which reads the cache only
        // for NO_POLYGON.
        if (restaurant.getPolygonStatus() == RestaurantAbstract.PolygonStatus.NO_POLYGON)
        {
            TakeawayLog.log("Store restaurant, opening database");
            dbHelper.open();
            dbHelper.insertMenucard(restaurant, dataset.getMenucard(restaurant.getId()), postcode);
            dbHelper.close();
        }
    }

    private void processRestaurant()
    {
        // Applies today's rules to the stored menu and then redraws. It forces the ordering mode
        // for single-method restaurants, filters discounts and category windows to
        // dataset.getWeekday(), and turns any existing cart into orderListToParse so reorder
        // rebuilds it against this menu.
        TakeawayLog.log("Process restaurant");

        //Set ordering method if restaurant is only delivery or pickup
        if (Integer.parseInt(restaurant.getOrderMethods()) == 1)
        {
            // Order method 1 or 3 leaves only one possible mode, so that mode is forced; any other
            // value keeps the user's mode. The order methods string must parse as an integer.
            dataset.setOrderingMode(1);
        }
        else if (Integer.parseInt(restaurant.getOrderMethods()) == 3)
        {
            dataset.setOrderingMode(3);
        }

        //Discounts
        String currentDay = dataset.getWeekday();
        // getDiscounts is rebuilt from getAllDiscounts on every run. A discount without a weekday
        // applies every day; otherwise it applies only when its weekday equals the server weekday
        // string.
        dataset.getMenucard(restaurant.getId()).getDiscounts().clear();

        for (Discount discount : dataset.getMenucard(restaurant.getId()).getAllDiscounts())
        {
            if (discount.getWeekday() == null || discount.getWeekday().equals(currentDay))
            {
                dataset.getMenucard(restaurant.getId()).getDiscounts().add(discount);
            }
        }

        //Categories
        for (Category cat : dataset.getMenucard(restaurant.getId()).getCategories())
        {
            // A category without any windows keeps whatever availabilityTimes it already had.
            if (cat.getAllAvailabilityTimes() == null)
            {
                continue;
            }

            cat.setAvailabilityTimes(new ArrayList<DeliveryWindow>());

            for (DeliveryWindow dw : cat.getAllAvailabilityTimes())
            {
                if (dw.getWeekday().equals(currentDay))
                {
                    cat.getAvailabilityTimes().add(dw);
                }
            }

            // A category whose windows all fall on other days ends up with null. sortCategories
            // skips the time check for null, so that category is not closed by time today.
            if (cat.getAvailabilityTimes().isEmpty())
            {
                cat.setAvailabilityTimes(null);
            }
        }

        menuLoaded = true;
        current_menucard = dataset.getMenucard(restaurant.id).getCategories();

        boolean showBasket = false;

        // A non-empty cart is written out as an order string and replaced by a new Cart. reorder
        // then parses the string and re-adds each product only if it still matches the current
        // menu.
        if (!dataset.getCart(restaurant.getId()).getProductList().isEmpty())
        {
            Order o = new Order();
            o.setProducts(dataset.getCart(restaurant.getId()).getProductList());

            orderListToParse = o.getFormattedOrder();
            dataset.setCart(restaurant.getId(), new Cart());
        }
        else if (orderListToParse != null)
        {
            showBasket = true;
        }

        setTab(showBasket);
    }

    /*
     * Sort categories that user can order
     */
    public void sortCategories()
    {
        // Builds the displayed list from current_menucard. Each category is checked against its
        // time windows, copied with only the products offered in the current ordering mode, and
        // placed among the available or the unavailable ones. With search text, matches are
        // gathered into one search category instead. It also collects popular dishes and switches
        // content to the MENU tab.
        TakeawayLog.log("Sort categories");

        ArrayList<Category> unavailableCategories = new ArrayList<>();
        ArrayList<Category> availableCategories = new ArrayList<>();
        HashMap<String, ArrayAdapter<String>> modifiedAdapters = new HashMap<>();

        ArrayList<Product> searchResults = new ArrayList<>();
        ArrayList<Product> popularDishesCategory = new ArrayList<>();

        for (Category cat : current_menucard)
        {
            // The time check needs both today's windows and a server time; without either, the
            // category keeps its availability flag.
            if ((cat.getAvailabilityTimes() != null) && (dataset.getServerTime() != null))
            {
                try
                {
                    // Both formatters are created per category. Window times parse as HH:mm:ss and
                    // the server time as yyyy-MM-dd HH:mm:ss, with the English locale.
                    SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat timeSDF = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                    boolean closed = true;

                    Calendar serverTime = Calendar.getInstance();
                    serverTime.setTime(dateSDF.parse(dataset.getServerTime()));

                    for (DeliveryWindow time : cat.getAvailabilityTimes())
                    {
                        Calendar start = Calendar.getInstance();
                        start.setTime(timeSDF.parse(time.getStartTime()));
                        start.set(Calendar.YEAR, serverTime.get(Calendar.YEAR));
                        start.set(Calendar.MONTH, serverTime.get(Calendar.MONTH));
                        start.set(Calendar.DAY_OF_MONTH, serverTime.get(Calendar.DAY_OF_MONTH));

                        // Window times are placed on the server date with 07:00 as the day
                        // boundary. An hour before 7 moves to the next day when the server is at
                        // or past 7; an hour from 7 on moves to the previous day when the server
                        // is before 7. Example: server 01:00, window 18:00-02:00 gives a start of
                        // yesterday 18:00 and an end of today 02:00, so the category is open.
                        if ((start.get(Calendar.HOUR_OF_DAY) < 7) && (serverTime.get(Calendar.HOUR_OF_DAY) >= 7))
                        {
                            start.add(Calendar.DATE, 1);
                        }
                        else if ((start.get(Calendar.HOUR_OF_DAY) >= 7) && (serverTime.get(Calendar.HOUR_OF_DAY) < 7))
                        {
                            start.add(Calendar.DATE, -1);
                        }

                        Calendar end = Calendar.getInstance();
                        end.setTime(timeSDF.parse(time.getEndTime()));
                        end.set(Calendar.YEAR, serverTime.get(Calendar.YEAR));
                        end.set(Calendar.MONTH, serverTime.get(Calendar.MONTH));
                        end.set(Calendar.DAY_OF_MONTH, serverTime.get(Calendar.DAY_OF_MONTH));

                        // The end time is shifted by the same rule. Example: server 22:00, window
                        // 18:00-02:00: the start stays today 18:00, the end moves to tomorrow
                        // 02:00, and 22:00 lies between them.
                        if ((end.get(Calendar.HOUR_OF_DAY) < 7) && (serverTime.get(Calendar.HOUR_OF_DAY) >= 7))
                        {
                            end.add(Calendar.DATE, 1);
                        }
                        else if ((end.get(Calendar.HOUR_OF_DAY) >= 7) && (serverTime.get(Calendar.HOUR_OF_DAY) < 7))
                        {
                            end.add(Calendar.DATE, -1);
                        }

                        // A 00:00-00:00 window marks the category unavailable and sets cat to
                        // null, so the copy step below skips it and the category is not listed at
                        // all.
                        if ((start.get(Calendar.HOUR_OF_DAY) == 0) && (start.get(Calendar.MINUTE) == 0) && (end.get(Calendar.HOUR_OF_DAY) == 0) && (end.get(Calendar.MINUTE) == 0))
                        {
                            cat.setAvailable(false);
                            cat = null;
                        }
                        else if (start.getTime().after(serverTime.getTime()) || (start.getTime().before(serverTime.getTime()) && end.getTime().after(serverTime.getTime())) || start.getTime().equals(serverTime.getTime()))
                        {
                            closed = false;
                        }
                    }

                    // The unavailable flag is written on the menu's own category object.
                    if ((cat != null) && closed)
                    {
                        cat.setAvailable(false);
                    }
                }
                catch (ParseException e)
                {
                    // A malformed time skips the closed marking for this category, and the rest of
                    // the list is still built.
                    TakeawayLog.log(e);

                    e.printStackTrace();
                }
            }

            if (cat != null)
            {
                // A fresh Category receives the metadata. The products added to it are the menu's
                // own objects, whose availability and windows are written below.
                Category tempCat = new Category();
                tempCat.setAllAvailabilityTimes(cat.getAllAvailabilityTimes());
                tempCat.setAvailabilityTimes(cat.getAvailabilityTimes());
                tempCat.setAvailable(cat.isAvailable());
                tempCat.setCatid(cat.getCatid());
                tempCat.setDescription(cat.getDescription());
                tempCat.setName(cat.getName());
                tempCat.setImageURL(cat.getImageURL());
                tempCat.setProductlist(new ArrayList<Product>());

                ArrayList<String> modifiedItems = new ArrayList<>();

                for (Product product : cat.getProductlist())
                {
                    // Products without a size for the current ordering mode are left out of both
                    // the menu and the search results.
                    if (product.getProductSizesByMethod(dataset.getOrderingMode()).isEmpty())
                    {
                        continue;
                    }

                    product.setAvailable(cat.isAvailable());
                    product.setAvailabilityTimes(cat.getAvailabilityTimes());

                    // Get product details
                    ProductSize productSize = product.getProductSizesByMethod(dataset.getOrderingMode()).get(0);

                    // Without search text, products are listed and checked against popular dishes.
                    // With search text, only matches go to searchResults and modifiedItems stays
                    // empty, so no regular category is listed.
                    if (getSearchText().length() == 0)
                    {
                        modifiedItems.add(product.getSelectedSize().getSizeid());
                        tempCat.getProductlist().add(product);

                        boolean productIsInPopularDishes = false;

                        // A product joins popular dishes at most once: when any of its size ids
                        // appears in the popular list and the product is available.
                        for (ProductSize size : product.getSizesList())
                        {
                            if (dataset.getMenucard(restaurant.getId()) != null && (dataset.getMenucard(restaurant.getId()).getPopularDishes() != null))
                            {
                                for (String pop : dataset.getMenucard(restaurant.getId()).getPopularDishes())
                                {
                                    if ((size.getSizeid() != null) && size.getSizeid().equals(pop))
                                    {
                                        if (product.getAvailable())
                                        {
                                            popularDishesCategory.add(product);
                                            productIsInPopularDishes = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (productIsInPopularDishes)
                            {
                                break;
                            }
                        }
                    }
                    else //Search results
                    {
                        // Case-insensitive substring match on the product name or on the
                        // description of the first size for the current mode. Example: 'piz'
                        // matches 'Pizza Margherita'. The category name is stored on the product
                        // for display.
                        if (((product.getName() != null) && product.getName().toLowerCase(Locale.ENGLISH).contains(getSearchText().toLowerCase(Locale.ENGLISH))) || ((productSize.getProductDescription() != null) && productSize.getProductDescription().toLowerCase(Locale.ENGLISH).contains(getSearchText().toLowerCase(Locale.ENGLISH))))
                        {
                            product.setCategoryName(cat.getName());
                            searchResults.add(product);
                        }
                    }
                }

                // A category with no listed products is dropped; otherwise its availability
                // decides whether it goes into the first or the second block.
                if (!modifiedItems.isEmpty())
                {
                    if (tempCat.isAvailable())
                    {
                        availableCategories.add(tempCat);
                    }
                    else
                    {
                        unavailableCategories.add(tempCat);
                    }

                    modifiedAdapters.put(tempCat.getCatid(), new ArrayAdapter<String>(this, R.layout.menu_card_item, modifiedItems));
                }
            }
        }

        sortedCategories = new ArrayList<>();

        // With search text, the result category always comes first, even with zero matches, and
        // its title gets the match count in place of '$results'.
        if (getSearchText().length() > 0) //Show search results category
        {
            Category searchResultCat = new Category();
            searchResultCat.setCatid("SEARCH_RESULT_CATEGORY");
            searchResultCat.setName(getString(R.string.menu_page, R.string.menu_section, R.string.menu_search_results).replace("$results", Integer.toString(searchResults.size())));
            searchResultCat.setProductlist(searchResults);

            sortedCategories.add(searchResultCat);

            ArrayList<String> modifiedItems = new ArrayList<>();

            if (!searchResults.isEmpty())
            {
                for (Product product : searchResults)
                {
                    modifiedItems.add(product.getSelectedSize().getSizeid());
                }
            }

            modifiedAdapters.put("SEARCH_RESULT_CATEGORY", new ArrayAdapter<String>(this, R.layout.menu_card_item, modifiedItems));
        }
        else //Show popular dishes category
        {
            if (!popularDishesCategory.isEmpty())
            {
                // Popular dishes follow the order of the menu's popular list, matching each id to
                // a product's selected size id and taking one product per id.
                ArrayList<Product> orderedPopularDishesCategory = new ArrayList<>();
                ArrayList<String> modifiedItems = new ArrayList<>();

                for (String pop : dataset.getMenucard(restaurant.getId()).getPopularDishes())
                {
                    for (Product product : popularDishesCategory)
                    {
                        if (pop.equals(product.getSelectedSize().getSizeid()))
                        {
                            orderedPopularDishesCategory.add(product);

                            modifiedItems.add(product.getSelectedSize().getSizeid());

                            break;
                        }
                    }
                }

                if (!orderedPopularDishesCategory.isEmpty()) //Show this only if there are products to sort
                {
                    Category popularDishesCat = new Category();
                    popularDishesCat.setCatid("POPULAR_DISHES_CATEGORY");
                    popularDishesCat.setName(getString(R.string.menu_page, R.string.menu_section, R.string.menu_popular_dishes));
                    popularDishesCat.setProductlist(orderedPopularDishesCategory);

                    sortedCategories.add(popularDishesCat);

                    modifiedAdapters.put("POPULAR_DISHES_CATEGORY", new ArrayAdapter<String>(this, R.layout.menu_card_item, modifiedItems));
                }
            }
        }

        // Final order: popular dishes or search results, then available categories, then
        // unavailable ones, each group in menu order.
        for (Category cat : availableCategories)
        {
            sortedCategories.add(cat);
        }

        for (Category cat : unavailableCategories)
        {
            sortedCategories.add(cat);
        }

        ((MenuCardContent) content).setMenucard(sortedCategories);
        ((MenuCardContent) content).setTabView(TabView.MENU);

        // Reopens a category dialog saved before recreation now that the names exist, then clears
        // the request so the dialog opens only once.
        if (showCategoryDialog)
        {
            ArrayList<String> sortedCategoryNames = new ArrayList<>();

            for (int i = 0; i < sortedCategories.size(); i++)
            {
                sortedCategoryNames.add(sortedCategories.get(i).getName());
            }

            showTakeawayDialog(new CategoryDialog(this, sortedCategoryNames), restoreCategoryDialog);

            showCategoryDialog = false;
            restoreCategoryDialog = null;
        }

        // When called from setTab, the list is already null here because setTab ran reorder first.
        if (menuLoaded && extraInfoLoaded && (orderListToParse != null) && (orderListToParse.length() > 0))
        {
            reorder();
        }
    }

    public void setSortedCategoryNames()
    {
        // Passes the category names to content in display order, or an empty list while
        // sortCategories has not run yet.
        TakeawayLog.log("setSortedCategoryNames");

        ArrayList<String> sortedCategoryNames = new ArrayList<>();

        if (sortedCategories != null)
        {
            for (int i = 0; i < sortedCategories.size(); i++)
            {
                sortedCategoryNames.add(sortedCategories.get(i).getName());
            }
        }

        ((MenuCardContent) content).setSortedCategoryNames(sortedCategoryNames);
    }

    public String getSearchText()
    {
        // Reads the search text from the header on wide tablet layouts and from content otherwise.
        // Callers call length() on the result directly.
        if (dataset.isTablet() && (!dataset.is7inchTablet() || (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)))
        {
            return header.getSearchText();
        }
        else
        {
            return ((MenuCardContent) content).getSearchText();
        }
    }

    /*
     * Reset edit boxes for product search
     */
    private void resetEditSearchText(String value)
    {
        // Every keystroke runs sortCategories again through onTextChanged. afterTextChanged hides
        // the header info while text is present and tracks the first search only.
        TextWatcher textWatcher = new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                ((MenuCardContent) content).setHeaderInfoVisibility(s.toString().length() == 0);

                if (!searchKeywordTracked)
                {
                    EventTrackerManager.trackKeywordSearch();
                    searchKeywordTracked = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                sortCategories();
            }
        };
        // The hint and watcher go to the same field that getSearchText reads, chosen by the same
        // layout test.
        String searchHint = getString(R.string.menu_page, R.string.menu_header_section, R.string.menu_header_product_search_hint);
        if (dataset.isTablet() && (!dataset.is7inchTablet() || (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)))
        {
            header.resetSearchTexts(value, searchHint, textWatcher);
        }
        else
        {
            ((MenuCardContent) content).resetEditSearchText(value, searchHint, textWatcher);
        }
    }

    private void reorder()
    {
        // Replays orderListToParse into the cart. Each ';' entry is split on ',': the first field
        // is a size id, the rest are choice ids. Example: '12,7,8;30' asks for size 12 with
        // choices 7 and 8, then size 30 without choices. An unmatched entry sets invalidOrder,
        // which shows one missing-products dialog after the basket is updated.
        TakeawayLog.log("Reorder");

        // With no menu, or a closed restaurant, only a toast is shown, and the list is still
        // discarded at the end.
        if ((current_menucard == null) || restaurant.getOpenClosed(dataset.getOrderingMode()).equals(String.valueOf(OpeningStatus.CLOSED.getStatus())))
        {
            Toast.makeText(this, getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed).replace("$restaurant", restaurant.getName()), Toast.LENGTH_SHORT).show();
        }
        else
        {
            String[] recentOrders = orderListToParse.split(";");

            if (recentOrders.length > 0)
            {
                boolean invalidOrder = false;

                for (int i = 0; i < recentOrders.length; i++)
                {
                    String[] od = recentOrders[i].split(",");

                    // Empty entries, such as the one after a trailing ';', are skipped without
                    // marking the order invalid.
                    if ((od.length > 0) && (od[0].length() > 0))
                    {
                        boolean productFound = false;

                        for (Category cat : current_menucard)
                        {
                            // The plastic bag id counts as found without being added, so it never
                            // marks the order invalid; it is checked before categories are skipped
                            // for availability.
                            if (dataset.getMenucard(restaurant.getId()).hasPlasticBag() && dataset.getMenucard(restaurant.getId()).getPlasticBag().getId().equals(od[0]))
                            {
                                productFound = true;
                                break;
                            }

                            // Products in unavailable categories are never re-added, so an entry
                            // found only there marks the order invalid.
                            if (!cat.isAvailable())
                            {
                                continue;
                            }

                            for (Product product : cat.getProductlist())
                            {
                                for (ProductSize size : product.getProductSizesByMethod(dataset.getOrderingMode()))
                                {
                                    if (size.getSizeid().equals(od[0]))
                                    {
                                        // Set order info at the product
                                        product.setSelectedSize(size);

                                        // The menu product's selected size is set first because
                                        // copyProduct takes the selected size from it.
                                        Product tempProduct = copyProduct(product);

                                        if (od.length > 1)
                                        {
                                            ArrayList<Choice> selectedChoices = new ArrayList<>();

                                            boolean isChoiceValid = true;

                                            // Entries with choice ids need the size to have side
                                            // dishes. Each id must be found among some side dish's
                                            // choices; otherwise the whole entry is rejected and
                                            // nothing is added.
                                            if (size.getSidedishesList() != null)
                                            {
                                                for (int j = 1; j < od.length; j++)
                                                {
                                                    if (od[j].length() > 0)
                                                    {
                                                        boolean choiceFound = false;

                                                        for (Sidedish sd : size.getSidedishesList())
                                                        {
                                                            for (Choice c : sd.getChoices())
                                                            {
                                                                if (c.getChoiceID().equals(od[j]))
                                                                {
                                                                    selectedChoices.add(c);
                                                                    choiceFound = true;
                                                                    break;
                                                                }
                                                            }

                                                            if (choiceFound)
                                                            {
                                                                break;
                                                            }
                                                        }

                                                        if (!choiceFound)
                                                        {
                                                            isChoiceValid = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (isChoiceValid)
                                                {
                                                    tempProduct.setSelectedChoices(selectedChoices);

                                                    // Each saved remark whose key equals the copy's
                                                    // product-and-choices ids is applied and removed
                                                    // from the list, so it is used only for this
                                                    // product.
                                                    List<Pair<String, String>> listRemarks = dataset.getProductRemarkMap().get(restaurant.getId());

                                                    if (listRemarks != null)
                                                    {

                                                        for (Iterator<Pair<String, String>> iterator = listRemarks.iterator(); iterator.hasNext(); )
                                                        {
                                                            Pair<String, String> remark = iterator.next();
                                                            if (remark.first != null && remark.first.equals(tempProduct.getProductAndChoicesIds()))
                                                            {
                                                                tempProduct.setRemark(remark.second);
                                                                iterator.remove();
                                                            }
                                                        }
                                                    }
                                                    dataset.getCart(restaurant.getId()).addProductToCart(tempProduct);
                                                }
                                                else
                                                {
                                                    invalidOrder = true;
                                                }
                                            }
                                            else
                                            {
                                                invalidOrder = true;
                                            }
                                        }
                                        else
                                        {
                                            // Check if sidedish is required
                                            boolean mustHaveChoice = false;

                                            // An entry without choices is rejected when the size
                                            // has a side dish of type '1'; otherwise the product
                                            // is added as it stands.
                                            if (size.getSidedishesList() != null)
                                            {
                                                for (Sidedish sd : size.getSidedishesList())
                                                {
                                                    if (sd.getType().equals("1"))
                                                    {
                                                        mustHaveChoice = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (!mustHaveChoice)
                                            {
                                                List<Pair<String, String>> listRemarks = dataset.getProductRemarkMap().get(restaurant.getId());
                                                if (listRemarks != null)
                                                {
                                                    for (Iterator<Pair<String, String>> iterator = listRemarks.iterator(); iterator.hasNext(); )
                                                    {
                                                        Pair<String, String> remark = iterator.next();
                                                        if (remark.first != null && remark.first.equals(tempProduct.getProductAndChoicesIds()))
                                                        {
                                                            tempProduct.setRemark(remark.second);
                                                            iterator.remove();
                                                        }
                                                    }
                                                }
                                                dataset.getCart(restaurant.getId()).addProductToCart(tempProduct);
                                            }
                                            else
                                            {
                                                invalidOrder = true;
                                            }
                                        }

                                        // productFound is set even for a rejected entry, so that
                                        // entry does not also fall into the not-found case below.
                                        productFound = true;
                                        break;
                                    }
                                }
                            }

                            if (productFound)
                            {
                                break;
                            }
                        }

                        if (!productFound)
                        {
                            invalidOrder = true;
                        }
                    }
                }

                // The basket is refreshed once after all entries, whether or not any product was
                // added.
                updateBasket(false, true);

                if (invalidOrder)
                {
                    showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.menu_page, R.string.menu_section, R.string.menu_reorder_missing_products), null, null), null);
                }
            }
        }

        // Always runs, so a list is replayed at most once; the ordering mode is then applied again
        // without an alert.
        orderListToParse = null;
        setOrderingMode(dataset.getOrderingMode(), false);
    }

    /*
     * Add product to cart
     * Include 'add to basket' animation
     */
    @SuppressLint("NewApi")
    public void addProductToCart(Product product, final View v)
    {
        // Adds a copy of the product to the cart and resets the menu product's choices. It then
        // flies a copy of its row from the tapped view into the basket circle and announces the
        // new total for accessibility. A closed restaurant only gets a toast.
        TakeawayLog.log("Add product " + product.getProductAndChoicesIds());

        if (!restaurant.getOpenClosed(dataset.getOrderingMode()).equals(String.valueOf(OpeningStatus.CLOSED.getStatus())))
        {
            TakeawayLog.log("Restaurant is open and add the product with animation");

            // First create a copy of the product
            final Product tempProduct = copyProduct(product);
            dataset.getCart(restaurant.getId()).addProductToCart(tempProduct);

            // Resets the menu product's choices for the next add; the cart holds the copy.
            product.setSelectedChoices(new ArrayList<Choice>());

            final View copyOfView = createProductViewCopy(tempProduct);

            // Position view to start position of animation
            int[] location = new int[2];

            v.getLocationInWindow(location);

            // The start point is clamped to the list's top, so a row partly scrolled out of the
            // list starts at the list edge.
            int[] listPosition = ((MenuCardContent) content).getListviewPosition();

            if (listPosition[1] > location[1])
            {
                location[1] = listPosition[1];
            }

            int[] individualLocation = new int[2];
            blueBasketCircle.getLocationInWindow(individualLocation);

            copyOfView.setX(location[0]);
            copyOfView.setY(location[1]);
            copyOfView.setAlpha(0.5f);
            mainLayout.addView(copyOfView);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) copyOfView.getLayoutParams();
            // The copy gets the list's medium side margins and the list width so it looks like the
            // row it replaces.
            params.setMargins(getResources().getDimensionPixelSize(R.dimen.medium), 0, getResources().getDimensionPixelSize(R.dimen.medium), 0);
            params.width = ((MenuCardContent) content).getListWidth();

            copyOfView.requestLayout();

            // The target is the basket circle's window position, shifted left and up by half the
            // circle's size and half the tapped view's size.
            int x = individualLocation[0] - blueBasketCircle.getWidth() / 2 - v.getWidth() / 2;
            int y = individualLocation[1] - blueBasketCircle.getHeight() / 2 - v.getHeight() / 2;

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(copyOfView, "scaleX", 1f, 0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(copyOfView, "scaleY", 1f, 0f);

            ObjectAnimator x_property = ObjectAnimator.ofFloat(copyOfView, "translationX", location[0], x);
            ObjectAnimator y_property = ObjectAnimator.ofFloat(copyOfView, "translationY", location[1], y);

            AnimatorSet animations = new AnimatorSet();

            double distance = Math.sqrt(Math.pow((x - location[0]), 2) + Math.pow((y - location[1]), 2));
            Point widthAndHeight = new Point();
            getWindowManager().getDefaultDisplay().getSize(widthAndHeight);
            double fullDistance = Math.sqrt(Math.pow(widthAndHeight.x, 2) + Math.pow(widthAndHeight.y, 2));

            // Duration scales with the share of the screen diagonal travelled, reaching 1000 ms
            // for a full diagonal. Example: 540 px on a 1080x1920 screen, whose diagonal is about
            // 2203 px, gives about 245 ms.
            int duration = (int) ((distance / fullDistance) * 1000);

            animations.setDuration(duration);
            animations.play(scaleX).with(scaleY).with(y_property).with(x_property);
            animations.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The copy is removed only when the animation ends, and the basket is updated
                    // at that point rather than when the product was added.
                    copyOfView.setVisibility(View.GONE);
                    mainLayout.removeView(copyOfView);

                    updateBasket(true, true);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }
            });
            animations.start();

            // The total uses the basket's voucher setting and payment method, with -1 when no
            // payment method is set.
            String formattedTotal = Tools.toAccessibilityPrice(getCurrencyInstance(CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), basket.isIncludeVoucherPrice(), basket.getPaymentMethod() != null ? basket.getPaymentMethod().first : -1)));
            String accessibilityText = null;

            // The singular or plural text depends on the cart size after adding; the toast appears
            // only with accessibility enabled.
            if (dataset.getCart(restaurant.getId()).getSize() == 1)
            {
                accessibilityText = getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_added_to_cart_single).replace("$value", formattedTotal).replace("$product", product.getName());
            }
            else if (dataset.getCart(restaurant.getId()).getSize() > 1)
            {
                accessibilityText = getString(R.string.accessibility_page, R.string.accessibility_menu_section, R.string.accessibility_menu_added_to_cart_plural).replace("$value", formattedTotal).replace("$productCount", Integer.toString(dataset.getCart(restaurant.getId()).getSize())).replace("$product", product.getName());
            }

            if ((accessibilityText != null) && isAccessibilityEnabled())
            {
                Toast.makeText(this, accessibilityText, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            TakeawayLog.log("Restaurant is closed");
            Toast.makeText(this, getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed).replace("$restaurant", restaurant.getName()), Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Create a copy of the product
     */
    private Product copyProduct(Product product)
    {
        // Builds a new Product from the source's name, photo, availability windows, selected
        // choices, sizes list and selected size. No other field is set here.
        TakeawayLog.log("Create a copy of product: " + product.getProductAndChoicesIds());

        // First create a copy of the product
        Product tempProduct = new Product();

        ProductSize productSize = product.getSelectedSize();

        tempProduct.setName(product.getName());
        tempProduct.setPhotourl(product.getPhotourl());
        tempProduct.setAvailabilityTimes(product.getAvailabilityTimes());
        tempProduct.setSelectedChoices(product.getSelectedChoices());
        tempProduct.setSizesList(product.getSizesList());
        tempProduct.setSelectedSize(product.getSelectedSize());

        return tempProduct;
    }

    /*
     * Create a view copy of the product
     */
    private View createProductViewCopy(Product product)
    {
        // Inflates the tablet or phone menu row, fills it like a menu row for the animation, and
        // hides the side-dish dialog and the divider.
        TakeawayLog.log("Create a product view copy of product: " + product.getProductAndChoicesIds());

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout productView = isTablet() ? (LinearLayout) inflater.inflate(R.layout.menu_card_item_tablet, null) : (LinearLayout) inflater.inflate(R.layout.menu_card_item, null);

        TakeawayTextView header = (TakeawayTextView) productView.findViewById(R.id.txtProductName);
        TakeawayTextView productDescription = (TakeawayTextView) productView.findViewById(R.id.txtDescription);
        TakeawayTextView productPrice = (TakeawayTextView) productView.findViewById(R.id.btnPriceText);
        TakeawayTextView productChoice = (TakeawayTextView) productView.findViewById(R.id.txtChoices);

        int orderType = dataset.getOrderingMode();
        // Uses the first size for the current mode, falling back to the first size overall when
        // the mode has none.
        ProductSize productSize = product.getProductSizesByMethod(orderType).isEmpty() ? product.getSizesList().get(0) : product.getProductSizesByMethod(orderType).get(0);

        header.setText(product.getName());

        if (productSize.getProductDescription() != null)
        {
            productDescription.setText(productSize.getProductDescription());
            productDescription.setVisibility(View.VISIBLE);
        }
        else
        {
            productDescription.setVisibility(View.GONE);
        }

        ImageView iv = (ImageView) productView.findViewById(com.vietnammm.android.R.id.productImage);
        if (dataset.loadImage(iv, product.getPhotourl()))
        {
            iv.setVisibility(View.VISIBLE);
        }
        else
        {
            iv.setVisibility(View.GONE);
        }

        BigDecimal productPriceValue = product.getPrice(orderType);

        // Several sizes for the mode show a size label instead of a price.
        if (product.getProductSizesByMethod(orderType).size() > 1)
        {
            productPrice.setText(this.getString(R.string.menu_page, R.string.menu_section, R.string.menu_size));
        }
        else
        {
            productPrice.setText(getCurrencyInstance(productPriceValue));
        }

        // Display only if there are side dishes
        if ((productSize.getSidedishesList() != null) && (productSize.getSidedishesList().size() > 0))
        {
            // Create a list of the available choices
            String addedProductChoice = this.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_of);

            boolean needMore = false;
            int choiceCount = 0;

            // Lists at most 8 choice names across side dishes, with ', ' between them. needMore
            // records whether another choice follows the last one listed and, if so, adds the
            // 'more' text. Example: two side dishes of 5 choices each list 8 names with no
            // trailing comma and add 'more'; 3 choices in total are all listed without it.
            for (int i = 0; i < productSize.getSidedishesList().size() && (choiceCount < 8); i++)
            {
                Sidedish sd = productSize.getSidedishesList().get(i);

                for (int j = 0; j < sd.getChoices().size() && (choiceCount < 8); j++)
                {
                    addedProductChoice += sd.getChoices().get(j).getName();
                    choiceCount++;

                    needMore = ((i < productSize.getSidedishesList().size() - 1) || (j < sd.getChoices().size() - 1));

                    if (needMore && (choiceCount < 8))
                    {
                        addedProductChoice += ", ";
                    }
                }
            }

            productChoice.setText(needMore ? addedProductChoice + this.getString(R.string.menu_page, R.string.menu_section, R.string.menu_choice_more) : addedProductChoice);

            productChoice.setVisibility(View.VISIBLE);
        }
        else
        {
            productChoice.setVisibility(View.GONE);
        }

        View dialog = productView.findViewById(R.id.sidedishesDialog);
        dialog.setVisibility(View.GONE);

        View divider = productView.findViewById(R.id.dividerLine);
        divider.setVisibility(View.GONE);

        return productView;
    }

    /* getRestaurantReviews (GetRestaurantReviewsRequest)
* to get extra reviews from the server
*/
    public void loadNewRatingsPage()
    {
        // Fetches the reviews page numbered currentPage on a new thread and handles the result on
        // the UI thread.
        TakeawayLog.log("Load new ratings page");

        // loadingPage blocks a second request until the response or error handling clears it.
        if (!loadingPage && restaurant != null && restaurantReviewsRepository != null)
        {
            loadingPage = true;

            final MenuCardActivity activity = this;

            // The subscription runs on the new thread. Its callbacks return early once the
            // activity is destroyed; otherwise they post to the UI thread, where content may be
            // changed.
            new Thread(() -> activity.restaurantReviewsRepository.get(new RestaurantReviewsParameters(restaurant.getId(), String.valueOf(activity.currentPage)))
                    .subscribe(new Subscriber<RequestResponse<RestaurantReviews>>()
                    {
                        @Override
                        public void onError(Throwable error)
                        {
                            if (isActivityDestroyed())
                            {
                                return;
                            }

                            runOnUiThread(() ->
                            {
                                dismissProgressDialog();

                                TakeawayLog.log("Menu - getRestaurantReviews() error");
                                TakeawayLog.log(error.getMessage() + " Restaurant id: " + restaurant.getId());

                                // RequestErrorParser turns the throwable into the repository's
                                // RequestError for the shared handler.
                                handleRestaurantReviewsError(RequestErrorParser.parse(error));
                            });
                        }

                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onNext(RequestResponse<RestaurantReviews> response)
                        {
                            if (isActivityDestroyed())
                            {
                                return;
                            }

                            runOnUiThread(() ->
                            {
                                // An error, an emergency message or a success body is handled in
                                // that order, and each path clears loadingPage.
                                if (response.getRequestError() != null)
                                {
                                    handleRestaurantReviewsError(response.getRequestError());
                                }
                                else if (response.getEmergencyMessage() != null)
                                {
                                    loadingPage = false;
                                    processEmergencyMessage(new EmergencyMessage(response.getEmergencyMessage()));
                                }
                                else if (response.getSuccessBody() != null)
                                {
                                    updateRestaurantReviews(response.getSuccessBody());
                                }

                                TakeawayLog.log("Menu - getRestaurantReviews() result");
                            });
                        }
                    })).start();
        }
    }

    final void handleRestaurantReviewsError(com.telvinor.android.repositories.service.RequestError requestError)
    {
        // Ends the loading indicator on the reviews tab if a load was pending, clears loadingPage,
        // then shows a connection dialog for CONNECTION_ERROR or the error's message. An empty
        // message shows nothing.
        if (loadingPage && !isFinishing())
        {
            TabView tabView = ((MenuCardContent) content).getTabView();

            if (tabView == TabView.REVIEWS)
            {
                ((MenuCardContent) content).loadingRatingsComplete();
            }
        }

        loadingPage = false;

        if (requestError.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue())
        {
            showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), null, null), null);
        }
        else if (!TextUtils.isEmpty(requestError.getMessage()))
        {
            showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), requestError.getMessage(), null, null), null);
        }
    }

    final void updateRestaurantReviews(RestaurantReviews result)
    {
        // Appends a non-empty page to the restaurant's reviews and to the content, then advances
        // currentPage. An empty page tells content that loading is complete. Results that arrive
        // on other tabs or while finishing are dropped, but they still release loadingPage.
        ArrayList<RestaurantReviewItem> reviewItems = result.getReviewItems();

        if (loadingPage && !isFinishing())
        {
            TabView tabView = ((MenuCardContent) content).getTabView();

            if (tabView == TabView.REVIEWS)
            {
                if ((reviewItems != null) && !reviewItems.isEmpty())
                {
                    restaurant.getReviews().addAll(reviewItems);
                    ((MenuCardContent) content).loadedNewRatings(reviewItems);
                    currentPage++;
                }
                else
                {
                    ((MenuCardContent) content).loadingRatingsComplete();
                }
            }
        }

        loadingPage = false;
    }

    protected void switchOrderingMode(int orderingMode, boolean showAlert)
    {
        TakeawayLog.log("Switch ordering mode: " + orderingMode + ". Show notifcation: " + showAlert);
        // Refreshes the content after the base class has switched modes.
        super.switchOrderingMode(orderingMode, showAlert);

        ((MenuCardContent) content).updateView();
    }

    public void setOrderingMode(final int orderingMode, final boolean showAlert)
    {
        TakeawayLog.log("Set ordering mode: " + orderingMode + ". Show notification: " + showAlert);

        // checkOrderingMode decides the outcome. 1 lets the basket check its contents for the new
        // mode, 2 shows a dialog that the restaurant does not offer the mode, and any other value,
        // including 0 when there is no restaurant, does nothing.
        int num = restaurant == null ? 0 : restaurant.checkOrderingMode(orderingMode);

        if (num == 1)
        {
            basket.checkContents(orderingMode, showAlert);
        }
        else if (num == 2)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Mode 3 picks the pickup text and any other mode the delivery text. '$area'
                    // becomes the Vietnam district and city, else the formatted address, else the
                    // postcode.
                    String message = (orderingMode == 3) ? getString(R.string.menu_page, R.string.menu_section, R.string.menu_pickup_restaurant_unavailable) : getString(R.string.menu_page, R.string.menu_section, R.string.menu_delivery_restaurant_unavailable);
                    message = message.replace("$restaurant", restaurant.getName());

                    if (dataset.isCountry(Country.COUNTRYCODE_VN))
                    {
                        message = message.replace("$area", dataset.getCurrentVietnamDistrict().getNodeName() + ", " + dataset.getCurrentVietnamCity().getNodeName());
                    }
                    else
                    {
                        if (!Tools.isEmptyString(dataset.getCurrentFormattedAddress()))
                        {
                            message = message.replace("$area", dataset.getCurrentFormattedAddress());
                        }
                        else
                        {
                            message = message.replace("$area", dataset.getCurrentPostcode());
                        }
                    }

                    // Staying closes the dialog and resets the header texts without storing the
                    // new mode.
                    OnClickListener stay = new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            closeTakeawayDialog();
                            header.resetTexts();
                        }
                    };

                    // Going back stores the new mode in dataset and returns to the restaurant
                    // list.
                    OnClickListener goBack = new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            closeTakeawayDialog();

                            dataset.setOrderingMode(orderingMode);

                            Intent intent = new Intent(MenuCardActivity.this, RestaurantListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                        }
                    };

                    showTakeawayDialog(new TakeawayAlertDialog(MenuCardActivity.this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, stay, goBack), null);
                }
            });
        }
    }

    public void onShowMapAnimationEnd()
    {
        // With an order history bundle, the base class handles the map. Otherwise the map shows
        // only this restaurant's list item, with pickup on when the mode is 3, and shows nothing
        // if the dataset lacks that item.
        if (getOrderHistoryBundle() != null)
        {
            super.onShowMapAnimationEnd();
        }
        else
        {
            RestaurantListItem restaurantListItem = dataset.getRestaurantItem(restaurant.getId());

            if (restaurantListItem != null)
            {
                content.setMapView(new ArrayList<>(Arrays.asList(restaurantListItem)), false, dataset.getOrderingMode() == 3, true, true);
            }
        }
    }

    public void setRestaurant(RestaurantDetails restaurant)
    {
        // Only replaces the field; it must run before loadMenuCard and the menu branch of
        // restoreState, which read its id.
        this.restaurant = restaurant;
    }

    @Override
    public String getPageTag() {
        // Tag handed to crash tracking in onResume.
        return "Menu";
    }
}
