/*
 * Abstract base screen that hosts a header, a content fragment and an end-side drawer sidebar, and
 * gives its subclasses shared behaviour: runtime location permission, lifecycle calls into the
 * engagement, attribution and analytics libraries, login and order-history requests, reverse
 * geocoding of a GPS fix into a postcode or district search, favorites, and one-at-a-time dialog
 * handling. Subclasses supply the header and content in initHeader and initContent, which onCreate
 * calls before it commits the fragments; layoutLoaded then runs once after the first global layout
 * to restore the saved state. Most state lives in the application-wide Dataset and in
 * SharedPreferenceProvider, so it is shared across every screen built on this class. Each subclass
 * also stores its own pause time under a key built from its class name, and onResume compares it
 * with the clock to decide whether the screen has gone stale.
 */
package com.telvinor.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.InApp;
import com.adjust.sdk.Adjust;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.LegacyTools;
import com.telvinor.android.LocationHelper;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.TakeawayContent;
import com.telvinor.android.activity.content.inbox.AccengageHelper;
import com.telvinor.android.activity.content.inbox.InboxActivity;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource;
import com.telvinor.android.activity.dialog.AddressDialog;
import com.telvinor.android.activity.dialog.CleanedTakeawayDialog;
import com.telvinor.android.activity.dialog.CountrySelectDialog;
import com.telvinor.android.activity.dialog.EmergencyDialog;
import com.telvinor.android.activity.dialog.FavoriteDialog;
import com.telvinor.android.activity.dialog.FoodInformationDialog;
import com.telvinor.android.activity.dialog.LoyaltyShopWebViewDialog;
import com.telvinor.android.activity.dialog.OrderHistoryDialog;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.ReviewRestaurantDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.dialog.TakeawayProgressDialog;
import com.telvinor.android.activity.header.ITakeawayHeader;
import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Choice;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.DatasetLoadedListener;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.Favorite;
import com.telvinor.android.data.GlideApp;
import com.telvinor.android.data.NominatimResult;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.data.VietnamDeliveryArea;
import com.telvinor.android.database.OrderDataSource;
import com.telvinor.android.externals.ContainerHolderSingleton;
import com.telvinor.android.externals.OnSwipeTouchListener;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.newarch.foodtracker.FoodTrackerActivity;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.notification.NotificationHelper;
import com.telvinor.android.repositories.addresses.model.UserAddress;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.database.searchhistory.LocationHistoryDatabase;
import com.telvinor.android.repositories.enums.DeliveryType;
import com.telvinor.android.repositories.location.model.LocationHistoryNominatim;
import com.telvinor.android.repositories.locationhistory.LocationHistoryRepository;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.GeoLocationRequestParameter;
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parameters.UserOrderHistoryRequestParameter;
import com.telvinor.android.requests.parameters.VietnamDeliveryAreaRequestParameter;
import com.telvinor.android.requests.result.GeoLocationRequestResult;
import com.telvinor.android.requests.result.HistoryDetailsRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;
import com.telvinor.android.requests.result.UserLoginRequestResult;
import com.telvinor.android.requests.result.UserOrderHistoryRequestResult;
import com.telvinor.android.requests.result.VietnamDeliveryAreaRequestResult;
import com.telvinor.android.widget.ReceiverJobService;
import com.telvinor.android.widget.RestaurantDataProvider;
import com.telvinor.android.widget.RestaurantWidgetProvider;
import com.telvinor.android.widget.shortcuts.DynamicShortcutsManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

/**
 * Concrete subclasses must assign header and content inside initHeader and initContent, because
 * addFragments commits both straight after init. The header is placed in R.id.header only when it
 * is a Fragment, and content is always placed in R.id.content. The sidebar is not created here:
 * initDrawer looks it up as a fragment already declared in the layout, so every layout returned by
 * getLayoutResId must contain R.id.sidebar and R.id.drawer_layout.
 */
@SuppressWarnings("ALL")
@Deprecated
public abstract class TakeawayActivity
        extends FragmentActivity
        implements AccengageHelper.AccengageHelperReceiver, NotificationHelper.NotificationListener,
        DatasetLoadedListener {

    /**
     * Request codes passed as the callback argument of requestPermissions(int) and echoed back by
     * the framework. onRequestPermissionsResult forwards only 101, 102 and 103 to the
     * LocationHelper; any other code skips the helper but still clears the pending-request flag.
     */
    public static final int CALLBACK_USE_LISTENER = 101;
    public static final int CALLBACK_CONNECTED = 102;
    public static final int CALLBACK_REMOVE_UPDATES = 103;
    public static final int CALLBACK_ON_RESUME_STORAGE = 104;
    public static final int CALLBACK_START_MANAGER = 105;
    public static final int CALLBACK_STOP_MANAGER = 106;
    /**
     * Static, so it holds the value from whichever instance of any subclass paused last. onPause
     * stores getChangingConfigurations() here, which is a bit mask of the configuration changes
     * behind a restart and is 0 when the pause was not caused by one.
     */
    protected static int oldScreenConfiguration;
    private static final int MAX_CLICK_DURATION = 500;
    protected RelativeLayout mainLayout;
    protected ITakeawayHeader header;
    private View backLayout;
    protected TakeawayContent content;
    protected DrawerLayout drawerLayout;
    protected RedesignedSidebar sidebar;
    protected LocationHelper locationHelper;
    /**
     * Bundle describing an order route to draw on the map. It survives recreation through
     * onSaveInstanceState and layoutLoaded; onShowMapAnimationEnd draws the route only while it is
     * non-null, and resetForSetCountry clears it.
     */
    private Bundle orderHistoryBundle;
    /**
     * Restored in layoutLoaded and written back in onSaveInstanceState only when it is non-empty,
     * so an empty string is never carried across a recreation.
     */
    private String foodtrackerMessage = null;
    /**
     * A new receiver is built and registered in every onResume and unregistered in onPause, so the
     * field always points at the registration made by the latest resume.
     */
    private BroadcastReceiver foodtrackerReceiver;
    /**
     * Single slots for the progress dialog and the general dialog. onPause may leave
     * progressDialog set after dismissing it, and onResume then shows it again; showTakeawayDialog
     * closes whatever takeawayDialog holds before replacing it.
     */
    protected TakeawayProgressDialog progressDialog = null;
    protected CleanedTakeawayDialog takeawayDialog = null;
    private OrderDataSource dbHelper;
    protected Dataset dataset;
    private Toast orderModeToast;
    /**
     * The handler and runnable from the most recent processGeoPostcode call are kept so onPause
     * can cancel the delayed header update before the screen goes to the background.
     */
    private Handler updateGPSNominatimHandler;
    private Runnable updateGPSNominatimRunner;
    private CallbackManager facebookCallbackManager;
    /**
     * True while a system permission prompt is outstanding. It blocks a second request, keeps the
     * location helper alive in onPause, and is saved and restored across recreation so the flag
     * outlives a process-initiated restart.
     */
    private boolean requestingPermissions = false;
    private LocationHistoryRepository locationHistoryRepository;
    protected AccengageHelper accengageHelper;
    protected NotificationHelper notificationHelper;
    private long startClickTime;

    /**
     * Returns the tag of the current page, used for crash tracking.
     * If {@code getPageTag()} is not overridden in the concrete activity, {@code null}
     * will be returned.
     */
    @Nullable
    public String getPageTag() {
        // closeTakeawayDialog and dismissTakeawayDialog pass this value to
        // dataset.setCrashlyticsTracking, so a subclass that does not override it reports a null
        // tag after every dialog closes.
        return null;
    }

    public boolean isRequestingPermissions() {
        return requestingPermissions;
    }

    /**
     * While a request is pending the orientation is pinned to the current one by lockOrientation;
     * clearing the flag sets UNSPECIFIED, unlike dismissProgressDialog and showTakeawayDialog,
     * which release to USER. The orientation is changed before the field is written, so
     * isRequestingPermissions still returns the old value during that call.
     */
    public void setRequestingPermissions(boolean requestingPermissions) {
        if (requestingPermissions) {
            lockOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        this.requestingPermissions = requestingPermissions;
    }

    // Receive the permissions request result
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults array means the prompt was cancelled, and then the helper is not
        // called at all. Only grantResults[0] is read; for a request built by
        // requestPermissions(int) that entry is ACCESS_COARSE_LOCATION, because coarse is added to
        // the list before fine.
        switch (requestCode) {
            case CALLBACK_USE_LISTENER:
            case CALLBACK_CONNECTED:
            case CALLBACK_REMOVE_UPDATES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && locationHelper != null) {
                    TakeawayLog.log("Restaurant List - location access granted");

                    locationHelper.permissionGrantedCallback(
                            requestCode, grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            }
            break;
        }

        // Runs for every request code, including ones this class does not handle, so the
        // orientation lock and the in-progress flag are always released once any result arrives.
        setRequestingPermissions(false);
    }

    @SuppressLint("InlinedApi")
    public void requestPermissions(int callback) {
        // Nothing is requested below the version Dataset.isMarshmellow checks for, or while
        // another prompt is pending. When location permission is already held the list stays
        // empty, no prompt appears and no result callback follows, so callers must not wait for
        // onRequestPermissionsResult in that case.
        boolean isMarshmellow = Dataset.isMarshmellow();

        if (isMarshmellow && !isRequestingPermissions()) {
            List<String> neededPermissions = new ArrayList<String>();

            // Check for location if needed
            if (!hasLocationPermission()) {
                TakeawayLog.log("Restaurant List - location permission needed");

                neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!neededPermissions.isEmpty()) {
                // Request all needed permissions
                setRequestingPermissions(true);

                // The framework overload takes a String array, so the Object array from toArray is
                // copied into a String[] of the same length; with both location permissions
                // missing this yields a String[2] with coarse first and fine second.
                requestPermissions(
                        Arrays.copyOf(neededPermissions.toArray(), neededPermissions.size(),
                                String[].class), callback);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Both engagement locks are cleared on every creation so push notifications and in-app
        // messages are allowed again for this screen.
        super.onCreate(savedInstanceState);

        // Reset engagement flags
        A4S.get(this).setPushNotificationLocked(false);
        A4S.get(this).setInAppDisplayLocked(false);

        // Hands the launching intent's data URI to the attribution library so a deep link that
        // opened the app is attributed; onNewIntent does the same for later intents.
        Adjust.appWillOpenUrl(getIntent().getData(), this);

        // The application object is cast to Dataset, so every screen built on this class depends
        // on Dataset being the app's Application class.
        dataset = ((Dataset) getApplication());

        facebookCallbackManager = CallbackManager.Factory.create();

        accengageHelper = new AccengageHelper(dataset, this);
        notificationHelper = dataset.getNotificationHelper();

        // requestWindowFeature must run before setContentView, otherwise the framework throws when
        // the title feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Load view layout
        setContentView(getLayoutResId());

        // The helper is created lazily here and again in layoutLoaded, onResume and onNewIntent,
        // because onPause may destroy it and set the field to null.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        backLayout = findViewById(R.id.back);

        // Order matters: init must set header, content and sidebar before addFragments commits the
        // fragments, and resetLayout needs those views in place before it reorders them.
        init();

        addFragments();

        resetLayout();

        // A tap on empty space in the main layout hides the soft keyboard and clears focus.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissKeyboard();
            }
        });

        // Every touch on the back area hides the keyboard before the gesture detector sees it, and
        // a right swipe there acts as the back button.
        backLayout.setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return gestureDetector.onTouchEvent(event);
            }

            public void onSwipeRight() {
                onBackPressed();
            }
        });

        // The listener removes itself on its first call, so layoutLoaded runs exactly once per
        // creation and only after the views have been measured and laid out. The JELLY_BEAN check
        // chooses between the current removal method and the older misspelled one.
        mainLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Wait for the view layout to be set
                        ViewTreeObserver obs = mainLayout.getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }

                        layoutLoaded(savedInstanceState);
                    }
                });
    }

    @LayoutRes
    protected int getLayoutResId() {
        // Phones always get takeaway_activity. A 7-inch tablet in portrait gets the 7-inch layout;
        // a 7-inch tablet in landscape and every larger tablet get the general tablet layout.
        if (!dataset.isTablet()) {
            return R.layout.takeaway_activity;
        } else {
            if (dataset.is7inchTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                return R.layout.takeaway_activity_tablet_7inch;
            } else {
                return R.layout.takeaway_activity_tablet;
            }
        }
    }

    /**
     * Header first, then content, then drawer; initDrawer also resolves the sidebar, which
     * onActivityResult, resetTexts and several login paths use.
     */
    protected void init() {
        initHeader();
        initContent();
        initDrawer();
    }

    protected abstract void initContent();

    protected abstract void initHeader();

    /**
     * Forwards every result to the Facebook callback manager and to the sidebar, so the sidebar
     * must already be resolved by initDrawer before any started activity returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        sidebar.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once after the first layout pass. Runs for both fresh and recreated screens; the
     * saved-state restore below only happens when the country list is loaded and a saved bundle
     * exists.
     */
    protected void layoutLoaded(Bundle savedInstanceState) {
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }

        // The delivery/pickup switch is shown only when a current country exists and that country
        // allows pickup.
        header.toggleDeliverySwitchButton(dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getPickupEnabled());

        setOrderingMode(dataset.getOrderingMode(), false);

        // Load post code
        header.updatePostcode();

        // If no data is loaded or saved state is passed to activity,
        // don't do anything
        if (dataset.getCountryList() != null && savedInstanceState != null) {
            // Set bundle location runtime permissions
            requestingPermissions = savedInstanceState.getBoolean("requestingPermissions", false);

            // Restores the header mode saved in onSaveInstanceState under header_mode, defaulting
            // to 0, with the second argument false.
            header.setLayoutMode(savedInstanceState.getInt("header_mode", 0), false);

            if (savedInstanceState.getBoolean("locationFocus")) {
                header.focusLocationText();
            }

            orderHistoryBundle = savedInstanceState.getBundle("orderHistoryBundle");

            // Rebuilds the dialog named by the string stored under dialog. An unknown name shows
            // nothing. Each rebuilt dialog receives the whole saved bundle, which
            // showTakeawayDialog later hands to restoreDialog once the dialog is on screen.
            if (savedInstanceState.getString("dialog") != null) {
                String dialog = savedInstanceState.getString("dialog");

                if (dialog.equals("ORDER_HISTORY_DIALOG")) {
                    showTakeawayDialog(new OrderHistoryDialog(this), savedInstanceState);

                } else if (dialog.equals("FAVORITE_DIALOG")) {
                    showTakeawayDialog(new FavoriteDialog(this), savedInstanceState);

                } else if (dialog.equals("PASSWORD_DIALOG")) {
                    showTakeawayDialog(
                            new PasswordDialog(this, (PasswordDialog.Mode) savedInstanceState.getSerializable(
                                    "passwordMode")), savedInstanceState);

                } else if (dialog.equals("REVIEW_RESTAURANT_DIALOG")) {
                    showTakeawayDialog(new ReviewRestaurantDialog(this, ""), savedInstanceState);
                } else if (dialog.equals("ADDRESS_DIALOG")) {
                    showTakeawayDialog(new AddressDialog(this), savedInstanceState);
                } else if (dialog.equals("COUNTRY_SELECT_DIALOG")) {
                    showTakeawayDialog(new CountrySelectDialog(this), savedInstanceState);

                } else if (dialog.equals("FOOD_INFORMATION_DIALOG")) {
                    // A saved Product takes precedence over a saved Choice; when neither is
                    // present no food-information dialog is recreated.
                    Product product = (Product) savedInstanceState.getSerializable("product");
                    Choice choice = (Choice) savedInstanceState.getSerializable("choice");
                    if (product != null) {
                        showTakeawayDialog(new FoodInformationDialog(this, product), savedInstanceState);

                    } else if (choice != null) {
                        showTakeawayDialog(new FoodInformationDialog(this, choice), savedInstanceState);
                    }
                } else if (dialog.equals("LOYALTY_SHOP_WEBVIEW_DIALOG")) {
                    showTakeawayDialog(new LoyaltyShopWebViewDialog(this), savedInstanceState);
                }

            }

            // The saved bundle itself is passed to parseFCMNotification, so it must still carry
            // the notification keys it was saved with.
            foodtrackerMessage = savedInstanceState.getString("foodtrackerMessage");

            if (foodtrackerMessage != null) {
                notificationHelper.parseFCMNotification(this, savedInstanceState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The in-app callback is installed before startActivity so in-app messages inflated for
        // this screen reach accengageHelper.
        registerAccengageInAppMessagesListener();

        getA4S().startActivity(this);

        //load Accengage inbox unread messages count
        accengageHelper.loadInboxUnreadCount();

        Tracking.startUsage(this);
        Adjust.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));

        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }

        // Key is the fixed prefix plus the concrete class name, for example onpause followed by
        // RestaurantListActivity, so each screen type keeps its own pause time and onDestroy
        // clears the same key.
        String prefix = "onpause" + this.getClass().getSimpleName();

        String onPauseTimeString =
                SharedPreferenceProvider.getData(prefix, "");

        // A missing or unparsable stored time, such as the empty default on a first start, leaves
        // onPauseTime at the current moment.
        DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar onPauseTime = Calendar.getInstance();

        try {
            Date onPauseDate = dateTimeFormat.parse(onPauseTimeString);
            onPauseTime.setTime(onPauseDate);
        } catch (ParseException e) {
            // Could not parse on pause time, just use current time
        }

        // Brings the header switch back in line with the ordering mode in Dataset, which another
        // screen may have changed while this one was paused.
        if (dataset.getOrderingMode() != header.getSwitchButtonState()) {
            setOrderingMode(dataset.getOrderingMode(), false);
        }

        Calendar currentTime = Calendar.getInstance();
        // The stored pause time plus one hour is the staleness limit: paused at 10:00:00 and
        // resumed at 11:00:01 calls activityOutofDate, while resuming at 10:59 does not.
        onPauseTime.add(Calendar.HOUR_OF_DAY, 1);

        // Only a non-empty stored time counts, and it is blanked right away so the check runs once
        // per pause; a parse failure with a non-empty string still compares against now plus one
        // hour and never fires.
        if (onPauseTimeString.length() > 0) {
            SharedPreferenceProvider.setData(prefix, "");

            // If more than one hour has passed since the on pause time,
            // the activity is out of date
            if (currentTime.getTime().after(onPauseTime.getTime())) {
                activityOutofDate();
            }
        }

        // Re-shows a dialog kept across the pause; onSaveInstanceState dismisses a showing dialog
        // but leaves the field set, so a resume of the same instance brings it back.
        if (takeawayDialog != null && !takeawayDialog.isShowing()) {
            takeawayDialog.show();
        }

        // A progress dialog that onPause kept for showOnResume is shown again, with the
        // orientation locked as showProgressDialog would.
        if (progressDialog != null && !progressDialog.isShowing()) {
            lockOrientation();
            progressDialog.show();
        }

        // The notification listener is subscribed only between resume and pause; onPause
        // unsubscribes it.
        notificationHelper.subscribeListener(this);

        resetTexts();

        if (dataset.getCountryList() != null && dataset.getLastEnteredLocation() != null) {
            header.setLocationText(dataset.getLastEnteredLocation());
        }

        // While Dataset holds an emergency message it is shown on every resume. The title is
        // looked up by the current language code and falls back to the "en" title;
        // dismissTakeawayDialog clears the message when the emergency dialog is dismissed.
        if (dataset.getEmergencyMessage() != null) {
            EmergencyMessage emergencyMessage = dataset.getEmergencyMessage();

            String title = "";

            if (emergencyMessage.getTitles()
                    .get(dataset.getCurrentLanguage().getLanguageCode())
                    != null) {
                title = emergencyMessage.getTitles()
                        .get(dataset.getCurrentLanguage().getLanguageCode());
            } else {
                title = emergencyMessage.getTitles().get("en");
            }

            showTakeawayDialog(new EmergencyDialog(this, title, emergencyMessage), null);
        }

        // Listens for the package name followed by ".foodtracker". The extras are copied into a
        // bundle with the same keys onDatasetLoaded builds, so parseFCMNotification receives the
        // same shape from both paths.
        String pkgname = getPackageName() != null ? getPackageName() : "";
        IntentFilter intentFilter = new IntentFilter(pkgname + ".foodtracker");
        foodtrackerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("foodtrackerMessage",
                            intent.getExtras().getString("contentText"));
                    bundle.putLong("messageId",
                            intent.getExtras().getLong("messageId"));
                    bundle.putString("orderid",
                            intent.getExtras().getString("orderid"));
                    bundle.putLong("foodtrackerTime",
                            intent.getExtras().getLong("foodtrackerTime"));
                    notificationHelper.parseFCMNotification(
                            TakeawayActivity.this, bundle);
                }
            }
        };
        // Registered as not exported, so only broadcasts from this app reach it; onPause
        // unregisters it.
        ContextCompat.registerReceiver(this, foodtrackerReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // finish() is requested only after all the resume work above has already run.
        if (dataset.isClosingApp()) {
            finish();
        }

        dataset.setConfigurationLoaded(this);

        // A food-tracker message persisted earlier, together with a known client ID, triggers
        // onDatasetLoaded straight away instead of waiting for the dataset callback.
        if (SharedPreferenceProvider.getData("foodtrackerMessage", "").length() > 0 &&
                dataset.getClientID() != null) {
            onDatasetLoaded();
        }
    }

    /**
     * Clears the shared container holder and returns to the restaurant list.
     * FLAG_ACTIVITY_CLEAR_TOP removes screens above an existing list instance instead of stacking
     * a new one. Subclasses may override this to react differently to a stale screen.
     */
    protected void activityOutofDate() {
        TakeawayLog.log("TakeawayActivity - activityOutOfDate");

        ContainerHolderSingleton.setContainerHolder(null);

        Context context = getApplicationContext();
        Intent intent;

        intent = new Intent(context, RestaurantListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is passed to the engagement and attribution libraries before setIntent, and
        // setIntent makes later getIntent calls, such as the open_foodtracker check in
        // postParseNotification, see the new extras.
        super.onNewIntent(intent);
        getA4S().setIntent(intent);
        Adjust.appWillOpenUrl(intent.getData(), this);
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
        }
        setIntent(intent);
        sidebar.setup();
    }

    @Override
    public void onPause() {
        // Analytics sessions are stopped in the reverse order of onResume before the pause time is
        // recorded.
        Tracking.stopUsage(this);
        Adjust.onPause();
        AppEventsLogger.deactivateApp(this, getString(R.string.fb_app_id));

        // Writes the pause time in the same pattern onResume parses, under the same per-class key.
        String prefix = "onpause" + this.getClass().getSimpleName();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentDateTime = dateFormat.format(new Date());
        SharedPreferenceProvider.setData(prefix, currentDateTime);

        // A showing progress dialog is always dismissed. If it asked to be shown on resume, its
        // reference is written back after dismissProgressDialog cleared the field, so onResume
        // shows it again; otherwise the field stays null.
        if (progressDialog != null && progressDialog.isShowing()) {
            TakeawayProgressDialog dialogToShowOnResume = null;
            if (progressDialog.showOnResume()) {
                dialogToShowOnResume = this.progressDialog;
            }
            dismissProgressDialog();
            this.progressDialog = dialogToShowOnResume;
        }

        // Keeps the typed location text in Dataset so onResume can put it back into the header.
        dataset.setLastEnteredLocation(header.getLocationText());

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is only logged.
        try {
            unregisterReceiver(foodtrackerReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Destroy location helper if no progress dialog is shown
        // and no permission request is in progress
        if (locationHelper != null &&
            progressDialog == null &&
            !isRequestingPermissions()) {
            // While a progress dialog is kept for resume or a permission prompt is pending, the
            // helper stays alive so its callbacks can still reach it; otherwise it is released and
            // recreated lazily on the next resume.
            locationHelper.destroy();
            locationHelper = null;
        }

        // Records why this pause happened in the static field shared by all instances.
        oldScreenConfiguration = getChangingConfigurations();

        // Cancels the delayed header update posted by processGeoPostcode, so the header is not
        // touched while the screen is paused.
        if (updateGPSNominatimHandler != null && updateGPSNominatimRunner != null) {
            updateGPSNominatimHandler.removeCallbacks(updateGPSNominatimRunner);
        }

        notificationHelper.unsubscribeListener(this);

        super.onPause();

        // The engagement library is told the screen stopped only after the framework's onPause has
        // run.
        getA4S().stopActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a real finish blanks the pause time under the same key name in the store that
        // onResume() reads. A configuration change keeps it.
        if (isFinishing()) {
            String prefix = "onpause" + this.getClass().getSimpleName();
            SharedPreferenceProvider.setData(prefix, "");
        }
    }

    // Save the state of the activity
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here are the ones layoutLoaded reads: header_mode, locationFocus,
        // foodtrackerMessage, orderHistoryBundle and requestingPermissions. maps_visible is
        // written here but layoutLoaded does not read it.
        super.onSaveInstanceState(savedInstanceState);

        // Save the header layout mode
        savedInstanceState.putInt("header_mode", header.getLayoutMode());

        // Save location focus status
        savedInstanceState.putBoolean("locationFocus", header.locationTextFocussed());

        // Save the foodtracker message
        if (foodtrackerMessage != null && foodtrackerMessage.length() > 0) {
            savedInstanceState.putString("foodtrackerMessage", foodtrackerMessage);
        }

        // Save the showing dialog
        if (takeawayDialog != null && takeawayDialog.isShowing()) {
            // The dialog writes its own state into the bundle before it is dismissed. dismiss() is
            // used instead of closeTakeawayDialog, so the field keeps the dialog for onResume.
            takeawayDialog.onSaveInstanceState(savedInstanceState);
            takeawayDialog.dismiss();
        }

        // Save the content mode
        savedInstanceState.putBoolean("maps_visible",
                content.isMapVisible());

        // Stored even when null; layoutLoaded then restores a null bundle.
        savedInstanceState.putBundle("orderHistoryBundle", orderHistoryBundle);

        savedInstanceState.putBoolean("requestingPermissions",
                requestingPermissions);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open end-side drawer; only with the drawer closed does it leave the
        // screen with the slide-out animation.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
        }
    }

    public RelativeLayout getMainLayout() {
        return mainLayout;
    }

    public ITakeawayHeader getHeader() {
        return header;
    }

    public TakeawayContent getContent() {
        return content;
    }

    /**
     * Freezes the content view at its current pixel size and stops its scrolling, and
     * unlockContent restores MATCH_PARENT. Both require the content view's layout parameters to be
     * LinearLayout.LayoutParams and do nothing while finishing or while the content fragment is
     * not added.
     */
    public void lockContent() {
        if (!isFinishing()) {
            if (content.isAdded()) {
                View view = content.getView();
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = view.getWidth();
                params.height = view.getHeight();
                view.setLayoutParams(params);

                content.stopScrolling();
            }
        }
    }

    @SuppressLint("InlinedApi")
    public void unlockContent() {
        if (!isFinishing()) {
            if (content.isAdded()) {
                View view = content.getView();
                LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams) view.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
            }
        }
    }

    public RedesignedSidebar getSidebar() {
        return sidebar;
    }

    protected void addFragments() {
        // Add the header fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The header is swapped in only when it is a Fragment; content is always replaced.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (header instanceof Fragment) {
            transaction.replace(R.id.header, (Fragment) header);
        }

        transaction.replace(R.id.content, content);
        transaction.commit();

        // Runs the committed transaction at once so both fragments are attached before resetLayout
        // and layoutLoaded use them.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Reloads translated texts in sidebar, header and content, in that order; called on every
     * resume and after an ordering-mode switch.
     */
    public void resetTexts() {
        sidebar.setup();
        header.resetTexts();
        content.resetTexts();
    }

    /**
     * Each bringToFront call raises its view above the rest, so the last call wins: back ends up
     * over header, and header over content.
     */
    public void resetLayout() {
        // Ensure that some views are on top
        bringToFront(findViewById(R.id.content));
        bringToFront(findViewById(R.id.header));
        bringToFront(findViewById(R.id.back));
    }

    /**
     * On older platform versions a z-order change only shows after layout and redraw are
     * requested, so every child and the main layout are invalidated and relaid out.
     */
    public void bringToFront(View view) {
        view.bringToFront();

        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            mainLayout.getChildAt(i).invalidate();
            mainLayout.getChildAt(i).requestLayout();
        }

        mainLayout.invalidate();
        mainLayout.requestLayout();
    }

    public Dataset getDataset() {
        return dataset;
    }

    protected void initDrawer() {
        drawerLayout = (DrawerLayout)findViewById(com.vietnammm.android.R.id.drawer_layout);
        // The listener tells swipe opens from button opens: STATE_DRAGGING sets swipeOpen,
        // onDrawerOpened reports it through trackOpenSideMenu, and onDrawerClosed resets it.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){

            @Override
            public void onDrawerStateChanged(int newState) {
                if(newState == DrawerLayout.STATE_DRAGGING){
                    swipeOpen = true;
                }
            }

            @Override
            public void onDrawerSlide(View view, float v) {
                dismissKeyboard();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                // The inbox unread count is reloaded only when the drawer that opened is the
                // sidebar's own view.
                if(drawerView.equals(sidebar.getView()))
                    accengageHelper.loadInboxUnreadCount();

                trackOpenSideMenu();
                sidebar.onOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                sidebar.onClosed();
                // Resetting here means a later openDrawer call without dragging is tracked as a
                // click.
                swipeOpen = false;
            }
        });
        sidebar = (RedesignedSidebar) getSupportFragmentManager().findFragmentById(R.id.sidebar);
    }

    /**
     * Swipe state variable to differentiate the sidebar open event.
     */
    @SuppressWarnings("CanBeFinal")
    boolean swipeOpen = false;

    /**
     * Sends "swipe" when the last open came from dragging and "click" otherwise.
     */
    private void trackOpenSideMenu(){

        if(swipeOpen)
            EventTrackerManager.trackOpenSideMenu("swipe");
        else
            EventTrackerManager.trackOpenSideMenu("click");
    }

    /**
     * Both drawer helpers do nothing before initDrawer has found the drawer layout.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Called at the end of most request handlers; results without an emergency message are
     * ignored.
     */
    public void processEmergencyMessage(RequestResult result) {
        if (result.getEmergencyMessage() != null) {
            processEmergencyMessage(result.getEmergencyMessage());
        }
    }

    /**
     * Shows an emergency message at most once per day unless it is an emergency exit. The last
     * shown time lives under lastemergency; if it was 20 hours ago the message is skipped, and if
     * it was 25 hours ago it is stored in Dataset and shown.
     */
    public void processEmergencyMessage(EmergencyMessage emergencyMessage) {
        String prefix = "lastemergency";

        String lastEmergencyString =
                SharedPreferenceProvider.getData(prefix, "");

        DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar lastEmergency = Calendar.getInstance();

        // An empty or unparsable stored time leaves lastEmergency at now, but the empty-string
        // test below still lets the message through.
        try {
            Date lastEmergencyDate = dateTimeFormat.parse(
                    lastEmergencyString);

            lastEmergency.setTime(lastEmergencyDate);
        } catch (ParseException e) {
            // Could not parse last emergency time, just use current time
        }

        Calendar currentTime = Calendar.getInstance();
        // Calendar.DATE plus one moves the last shown time forward by a single day to form the
        // threshold.
        lastEmergency.add(Calendar.DATE, 1);

        // Any of the three conditions is enough: an exit message, no recorded time, or more than a
        // day since the last one.
        if (emergencyMessage.isEmergencyExit() ||
                lastEmergencyString.length() == 0 ||
                currentTime.after(lastEmergency)) {

            dataset.setEmergencyMessage(emergencyMessage);

            // An emergency exit clears the last shown time
            if (emergencyMessage.isEmergencyExit()) {
                // An exit message blanks the stored time, so the next non-exit message is shown at
                // once instead of waiting a day.
                SharedPreferenceProvider.setData(prefix, "");
            } else {
                SharedPreferenceProvider.setData(prefix, dateTimeFormat.format(new Date()));
            }

            String title = "";

            if (emergencyMessage.getTitles()
                    .get(dataset.getCurrentLanguage().getLanguageCode())
                    != null) {
                title = emergencyMessage.getTitles()
                        .get(dataset.getCurrentLanguage().getLanguageCode());
            } else {
                title = emergencyMessage.getTitles().get("en");
            }

            showTakeawayDialog(new EmergencyDialog(this, title, emergencyMessage), null);
        }
    }

    /**
     * The account is stored in Dataset before the request, so the response handler can copy the
     * social token and type from it.
     */
    public void loginUser(UserInfo userInfo, boolean trackLogin) {
        dataset.setUserInfo(userInfo);
        UserLoginRequestParameter params = new UserLoginRequestParameter();
        params.setCountry(dataset.getCurrentCountry());
        params.setUserAccount(userInfo);
        params.setClientId(dataset.getClientID());

        // Error codes handled below: "-2" is a connection problem, "5101" and "5102" a failed
        // login, "5103" an expired session, "5" an unverified email; anything else shows the
        // server's message. Every alert's button closes the dialog and opens the drawer.
        dataset.getRequestHelper().
                sendUserLoginRequest(params, new RequestEventHandler(this) {
                    @Override
                    public void onResult(RequestResult result) {
                        UserLoginRequestResult userLoginResult = (UserLoginRequestResult) result;
                        UserInfo userAccount = userLoginResult.getUserAccount();

                        if (userAccount != null) {
                            // The returned account takes the social token and type of the user
                            // that was sent, because later code reads the social type from it.
                            userAccount.setSocialToken(dataset.getUserInfo().getSocialToken());
                            userAccount.setSocialType(dataset.getUserInfo().getSocialType());

                            if (userLoginResult.getUserAccount().getAddresses() != null) {
                                userAccount.setAddresses(
                                        userLoginResult.getUserAccount().getAddresses());
                            }

                            // For social logins the name and email from the server are copied into
                            // the account already held by Dataset.
                            if (userLoginResult.isSocialLogin()) {
                                dataset.getUserInfo().setUserName(userAccount.getUserName());
                                dataset.getUserInfo().setEmail(userAccount.getEmail());
                            }

                            // Reset selected address
                            dataset.setSelectedUserAddressId(null);

                            // Social type 1 is reported as facebook and every other type as email;
                            // only callers that pass trackLogin true send the event.
                            if(trackLogin){
                                String socialType = "email";
                                if(userAccount.getSocialType() == 1)
                                    socialType = "facebook";
                                EventTrackerManager.trackLogin(socialType);
                            }

                            // Plain logins go straight to loginUserSuccessfull; social logins only
                            // do so when checkSocialRequestMessage approves the server's social
                            // result.
                            if (!userLoginResult.isSocialLogin() ||
                                    checkSocialRequestMessage(
                                            userLoginResult.getSocialResult(),
                                            userAccount)) {
                                loginUserSuccessfull(userAccount);
                            }
                        } else {
                            // A response with no account shows a login-failed toast; the emergency
                            // check below still runs.
                            Toast.makeText(getActivity(),
                                    getString(R.string.takeaway_page,
                                            R.string.login_dialog_section,
                                            R.string.login_login_failed), Toast.LENGTH_SHORT).show();
                        }

                        processEmergencyMessage(result);
                    }

                    @Override
                    public void onError(RequestError error) {
                        TakeawayLog.log(new Throwable(
                                error.getErrorMessage() + " " + params.getParameters()));
                        View.OnClickListener open = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTakeawayDialog();
                                openDrawer();
                            }
                        };

                        // Error codes are compared as strings, so "-2" must match exactly.
                        if (error.getErrorCode().equals("-2")) {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                                    open, null), null);
                        } else if (error.getErrorCode().equals("5101") ||
                                error.getErrorCode().equals("5102")) {
                            // With no account in Dataset nothing is shown. Social type 0 logs out
                            // and shows a login-failed alert; any other type opens the password
                            // re-entry dialog together with a long toast.
                            if (dataset.getUserInfo() != null) {
                                if (dataset.getUserInfo().getSocialType() == 0) {
                                    logoutUser();

                                    showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                            getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                            open, null), null);

                                } else {
                                    showTakeawayDialog(new PasswordDialog(TakeawayActivity.this,
                                            PasswordDialog.Mode.REENTER), null);
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } else if (error.getErrorCode().equals("5103")) {
                            // An expired session logs out only an account that is actually logged
                            // in, then always shows the session-expired alert.
                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(
                                    TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section,
                                            R.string.dialog_notification_title),
                                    getString(R.string.takeaway_page, R.string.login_dialog_section,
                                            R.string.login_session_expired), open, null), null);
                        } else if (error.getErrorCode().equals("5")) {
                            // An unverified email only shows a toast; no dialog opens and the user
                            // stays as before.
                            Toast.makeText(getActivity(), getString(
                                    R.string.takeaway_page, R.string.create_account_section,
                                    R.string.create_account_verification_login_email_unverified),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    error.getErrorMessage(), open, null), null);
                        }
                    }
                });
    }

    /**
     * The account is marked logged in and its password is cleared before Dataset persists it, so
     * the password is not written out. The previous account's user name replaces the one from the
     * server.
     */
    protected void loginUserSuccessfull(UserInfo userAccount) {
        UserInfo previousUserInfo = dataset.getUserInfo();

        userAccount.setLoggedIn(true);
        userAccount.setPassword(null);

        if (previousUserInfo != null) {
            userAccount.setUserName(previousUserInfo.getUserName());
        }

        dataset.setUserInfo(userAccount);

        dataset.writeUserInfo();

        sidebar.notifyAuthenticationStatusChanged();

        // The welcome toast appears only when nobody was logged in before, not on a repeated login
        // such as a password re-entry.
        if (previousUserInfo == null || !previousUserInfo.isLoggedIn()) {
            Toast.makeText(TakeawayActivity.this,
                    getString(
                            R.string.takeaway_page, R.string.login_dialog_section,
                            R.string.login_current_profile) + " " + userAccount.getUserName(),
                    Toast.LENGTH_SHORT).show();
        }

        // oldOrders is a numeric string; an import prompt appears only when it is non-empty and
        // not "0".
        if (userAccount.getOldOrders() != null &&
                userAccount.getOldOrders().length() > 0 &&
                !userAccount.getOldOrders().equals("0")) {
            View.OnClickListener confirm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTakeawayDialog();

                    // The login state is checked again on confirm, since the user may have logged
                    // out while the prompt was open.
                    if (dataset.getUserInfo() != null &&
                            dataset.getUserInfo().isLoggedIn()) {
                        ImportOrderRequestParameter params = new ImportOrderRequestParameter();
                        params.setClientId(dataset.getClientID());
                        params.setCountry(dataset.getCurrentCountry());
                        params.setUserAccount(dataset.getUserInfo());

                        dataset.getRequestHelper().sendImportOrderRequest(params,
                                new RequestEventHandler(TakeawayActivity.this) {
                                    @Override
                                    public void onResult(RequestResult result) {
                                        // After the server imports the orders, the locally stored
                                        // history for the current country is deleted.
                                        dbHelper = new OrderDataSource(TakeawayActivity.this);
                                        dbHelper.open();
                                        dbHelper.clearOrderHistory(
                                                dataset.getCurrentCountry().getCountryInternalCode());
                                        dbHelper.close();
                                        processEmergencyMessage(result);
                                    }

                                    @Override
                                    public void onError(RequestError error) {
                                        TakeawayLog.log(new Throwable(
                                                error.getErrorMessage() + " " + params.getParameters()));
                                        View.OnClickListener open = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                closeTakeawayDialog();
                                                openDrawer();
                                            }
                                        };

                                        if (error.getErrorCode().equals("-2")) {
                                            showTakeawayDialog(new TakeawayAlertDialog(
                                                    TakeawayActivity.this,
                                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                                                    open, null), null);
                                        } else if (error.getErrorCode().equals("5101") ||
                                                error.getErrorCode().equals("5102")) {
                                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                                logoutUser();
                                            }

                                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                                    getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                                    open, null), null);
                                        } else if (error.getErrorCode().equals("5103")) {
                                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                                logoutUser();
                                            }

                                            showTakeawayDialog(new TakeawayAlertDialog(
                                                    TakeawayActivity.this,
                                                    getString(R.string.takeaway_page, R.string.dialog_section,
                                                            R.string.dialog_notification_title),
                                                    getString(R.string.takeaway_page, R.string.login_dialog_section,
                                                            R.string.login_session_expired), open, null), null);
                                        } else {
                                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                                    error.getErrorMessage(), open, null), null);
                                        }
                                    }
                                });
                    }
                }
            };

            String message = "";

            // "1" selects the singular message; any other count selects the plural one with
            // $number replaced, so "3" yields text containing 3.
            if (Integer.parseInt(userAccount.getOldOrders()) == 1) {
                message = getString
                        (R.string.takeaway_page, R.string.login_dialog_section,
                                R.string.login_import_order_message);
            } else {
                message = getString
                        (R.string.takeaway_page, R.string.login_dialog_section,
                                R.string.login_import_orders_message);
                message = message.replace("$number", userAccount.getOldOrders());
            }

            showTakeawayDialog(new TakeawayAlertDialog(
                    this,
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                    message, null,
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_cancel),
                    confirm, getString(R.string.takeaway_page, R.string.login_dialog_section,
                    R.string.login_import_orders_button)), null);

            // The count is cleared on this account object, which Dataset now holds, so the prompt
            // does not come back from memory; Dataset persisted the account earlier in this
            // method.
            userAccount.setOldOrders(null);
        }
    }

    /**
     * Maps the server's social login result to an allow or deny decision and an optional message.
     * Returning true means the caller goes on to loginUserSuccessfull.
     */
    protected boolean checkSocialRequestMessage(int socialResult, UserInfo userAccount) {
        boolean performLogin;
        int messageID = R.string.social_login_social_default_error;

        // Codes 0, 1, 2, 7, 8 and 11 deny with the default error; 3 and 4 deny with their own
        // messages; 5 allows silently; 6 and 10 allow with a message; 9 opens the password dialog
        // and denies; any other code denies silently.
        switch (socialResult) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 11:
                performLogin = false;
                break;

            case 3:
                performLogin = false;
                messageID = R.string.social_login_social_expired;
                break;

            case 4:
                performLogin = false;
                messageID = R.string.social_login_social_missing_info;
                break;

            case 5:
                performLogin = true;
                messageID = -1;
                break;

            case 6:
                performLogin = true;
                messageID = R.string.social_login_social_created_connection;
                break;

            case 9:
                showTakeawayDialog(new PasswordDialog(TakeawayActivity.this,
                        PasswordDialog.Mode.REENTER), null);
                return false;

            case 10:
                performLogin = true;
                messageID = R.string.social_login_social_created_account;
                break;

            default:
                return false;
        }

        // A denied login with social type 1 also signs out of the Facebook SDK; codes 9 and
        // unknown ones return before this step.
        if (!performLogin && userAccount.getSocialType() == 1) {
            LoginManager.getInstance().logOut();
        }

        // A message id of -1, used only for code 5, skips the message. Otherwise $countryname and
        // $social_platform are filled in, the latter with the Facebook label for type 1 and
        // "<Unavailable>" for any other type.
        if (messageID >= 0) {
            String message = getString(R.string.takeaway_page, R.string.social_login_section,
                    messageID).replace("$countryname",
                    dataset.getCurrentCountry().getPlatformName());
            // Fallback platform text for social types other than 1.
            String socialPlatform = "<Unavailable>";

            if (userAccount.getSocialType() == 1) {
                socialPlatform = getString(R.string.takeaway_page, R.string.social_login_section,
                        R.string.social_login_social_facebook_login);
            }

            message = message.replace("$social_platform", socialPlatform);

            if (performLogin) {
                Toast.makeText(TakeawayActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
                showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                        getString(R.string.takeaway_page, R.string.dialog_section,
                                R.string.dialog_notification_title),
                        message, null,
                        getString(R.string.takeaway_page, R.string.dialog_section,
                                R.string.dialog_close).toLowerCase(),
                        null, null), null);
            }
        }

        return performLogin;
    }

    /**
     * Clears and persists the account first, then closes any dialog and refreshes the sidebar's
     * logged-in state, and finally resets the selected address.
     */
    public void logoutUser() {
        dataset.logoutUserInfo();
        dataset.writeUserInfo();
        closeTakeawayDialog();
        sidebar.notifyAuthenticationStatusChanged();
        // Reset selected address
        dataset.setSelectedUserAddressId(null);
    }

    /**
     * The password is always stored on the current account, but a login request is only sent again
     * in REENTER mode, and without login tracking.
     */
    public void reenterPassword(String password, PasswordDialog.Mode mode) {
        dataset.getUserInfo().setPassword(password);

        if (mode == PasswordDialog.Mode.REENTER) {
            loginUser(dataset.getUserInfo(), false);
        }
    }

    /**
     * Finds the saved address of the logged-in user that matches the typed address, postcode and
     * city, ignoring case, and returns its addressId, or null. Postcodes on both sides lose their
     * spaces and are cut to their parent form when the country defines one, so "1234 AB" becomes
     * "1234AB" and, with a parent pattern matching four leading digits, "1234".
     */
    public String getAddressIdByUserInputMatch(String formatedAddress,
                                               String postcode, String city) {
        String address = null;
        postcode = postcode.replaceAll(" ", "");

        if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
            postcode = matchPostcode(postcode);
        }

        if (dataset.getCurrentCountry() != null &&
                dataset.getUserInfo() != null &&
                dataset.getUserInfo().getAddresses() != null &&
                dataset.getUserInfo().isLoggedIn()) {
            // The first saved address matching all three fields wins; the user's postcode is read
            // from getId(), not from another field.
            for (UserAddress userAddress : dataset.getUserInfo().getAddresses()) {
                String formatedUserAddress =
                        userAddress.getFormattedUserAddress(
                                dataset.getCurrentCountry(), false).trim();
                // A saved address holds its postcode in id and its own id in addressId (see
                // UserAddressConverter).
                String postcodeUser = userAddress.getId().trim().replaceAll(" ", "");

                if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                    postcodeUser = matchPostcode(postcodeUser);
                }

                String cityUser = userAddress.getCity().trim();
                if (formatedUserAddress.equalsIgnoreCase(formatedAddress)
                        && postcodeUser.equalsIgnoreCase(postcode) &&
                        cityUser.equalsIgnoreCase(city)) {
                    address = userAddress.getAddressId();
                    break;
                }
            }
        }

        return address;
    }

    /**
     * When the current country has a parent-postcode pattern, a match that starts at index 0 and
     * is non-empty replaces the postcode. With a pattern of four digits, "1234AB" becomes "1234",
     * while "AB1234" matches at index 2 and stays unchanged; a null postcode is returned as is.
     */
    public String matchPostcode(String postcode) {
        Country country = dataset.getCurrentCountry();

        // If country has a parent postcode, the immediate child postcodes
        // will be mapped to the parent postcode
        if (country.getParentPostcodeRegex() != null) {
            Pattern pattern = Pattern.compile(country.getParentPostcodeRegex());

            if (pattern != null && postcode != null) {
                Matcher matcher = pattern.matcher(postcode);

                if (matcher.find()) {
                    // The match must begin at the very start; a match found further in is ignored.
                    if (matcher.start() == 0 && matcher.group().length() > 0) {
                        postcode = matcher.group();
                    }
                }
            }
        }

        return postcode;
    }

    public void refreshHeaderNominatimsForAddresses() {
        if (header != null) {
            header.refreshNominatimsForAddresses();
        }
    }

    /**
     * Loads the full details of one order. On success the order is marked as having its details;
     * for guests the in-memory order history from Dataset, not the received order object, is
     * written to the local database, and a showing history dialog refreshes.
     */
    public void getOrderDetails(UserInfo userAccount, Order order) {
        HistoryDetailsRequestParameter params = new HistoryDetailsRequestParameter();
        params.setCountry(dataset.getCurrentCountry());
        params.setOrder(order);
        params.setUserAccount(userAccount);
        params.setEmail(dataset.getEmail());
        params.setClientId(dataset.getClientID());

        dataset.getRequestHelper()
                .sendHistoryDetailsRequest(params, new RequestEventHandler(this) {
                    @Override
                    public void onResult(RequestResult result) {
                        Order receivedOrder =
                                ((HistoryDetailsRequestResult) result).getOrder();
                        receivedOrder.setDetailsLoaded(true);

                        // Logged-in users are not cached locally; only guests have their history
                        // written to the database.
                        if (dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
                            OrderDataSource dbHelper = new OrderDataSource(TakeawayActivity.this);
                            dbHelper.open();
                            dbHelper.updateOrderDetails(dataset.getOrderHistory(),
                                    dataset.getEmail(),
                                    dataset.getCurrentCountry().getCountryInternalCode());
                            dbHelper.close();
                        }

                        if (takeawayDialog != null &&
                                takeawayDialog instanceof OrderHistoryDialog &&
                                takeawayDialog.isShowing()) {
                            ((OrderHistoryDialog) takeawayDialog).updateAdapterForDetails();
                        }

                        processEmergencyMessage(result);
                    }

                    @Override
                    public void onError(RequestError error) {
                        TakeawayLog.log(new Throwable(
                                error.getErrorMessage() + " " + params.getParameters()));
                        View.OnClickListener open = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTakeawayDialog();
                                openDrawer();
                            }
                        };

                        if (error.getErrorCode().equals("-2")) {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                                    open, null), null);
                        } else if (error.getErrorCode().equals("5101") ||
                                error.getErrorCode().equals("5102")) {
                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                    open, null), null);
                        } else if (error.getErrorCode().equals("5103")) {
                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(
                                    TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section,
                                            R.string.dialog_notification_title),
                                    getString(R.string.takeaway_page, R.string.login_dialog_section,
                                            R.string.login_session_expired), open, null), null);
                        } else {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    error.getErrorMessage(), open, null), null);
                        }

                        // After any error a showing history dialog receives an empty page with -1
                        // and false.
                        if (takeawayDialog != null &&
                                takeawayDialog instanceof OrderHistoryDialog &&
                                takeawayDialog.isShowing()) {
                            ((OrderHistoryDialog) takeawayDialog)
                                    .addOrders(new ArrayList<Order>(), -1, false);
                        }
                    }
                });
    }

    /**
     * Makes the country with the given ISO code current and refreshes the header and sidebar for
     * it; an unknown code leaves everything unchanged.
     */
    public void setCountry(String countryCode) {
        for (Country country : dataset.getCountryList()) {
            if (country.getIsoCode().equals(countryCode)) {
                dataset.setCurrentCountry(country, this);

                header.setCountryLogo();
                header.setAutoCompleteHelper();
                header.setLocationInputHint();
                header.toggleDeliverySwitchButton(dataset.getCurrentCountry() != null && dataset.getCurrentCountry().getPickupEnabled());
                header.loadHeaderImage();
                sidebar.setup();
            }
        }
    }

    /**
     * True when the GPS postcode, cut to its parent form, occurs inside the current postcode and a
     * geolocation exists. With a GPS postcode of "1234AB" reduced to "1234", a current postcode
     * "1234AB" passes and "5678" does not.
     */
    protected boolean canUseGPSLatLng() {
        String formatedGPSPostCode = null;

        if (dataset.getCurrentGeoLocation() != null &&
                dataset.getGeoLocationPostcode() != null &&
                dataset.getGeoLocationPostcode().length() > 0 &&
                dataset.getCurrentCountry() != null) {
            formatedGPSPostCode = matchPostcode(dataset.getGeoLocationPostcode());
        }

        return formatedGPSPostCode != null &&
                dataset.getCurrentPostcode() != null &&
                dataset.getCurrentPostcode().contains(formatedGPSPostCode) &&
                dataset.getCurrentGeoLocation() != null;
    }

    /**
     * Does nothing when the helper was released by onPause or location permission is missing.
     */
    public void getGeoLocation(final boolean updateRestaurantList, boolean updateInBackground) {
        if (locationHelper != null && dataset.hasLocationPermission()) {
            locationHelper.getGeoLocation(updateRestaurantList, updateInBackground);
        }
    }

    /**
     * Turns coordinates into a postcode or district search. Reverse geocoding runs on a background
     * thread; a known country with a postcode, or a polygon-only current country, is handled
     * locally, a known country without a postcode goes to the server, and an unknown country falls
     * back to checkCurrentCountry. A latitude or longitude of exactly 0 counts as no fix.
     */
    public void updateWithLocation(final double latitude, final double longitude,
                                   final boolean updateRestaurantList, final String restaurantID,
                                   final boolean update) {
        if (latitude == 0 || longitude == 0) {
            RequestError error = new RequestError();
            error.setErrorCode(getString(R.string.takeaway_page,
                    R.string.dialog_section, R.string.dialog_notification_title));
            error.setErrorMessage(getString(R.string.takeaway_page,
                    R.string.location_section, R.string.location_nolocation));

            cancelLocationRequest(error);
        } else if (dataset.getCountryList() != null && !dataset.getCountryList().isEmpty()) {
            TakeawayLog.log("Restaurant List - location found");

            // Finish location request
            if (updateRestaurantList) {
                // The coordinates become the selected position only when the list is to be
                // updated; the server lookup below reads the selected position, not these
                // parameters.
                dataset.setSelectedLatitude(latitude);
                dataset.setSelectedLongitude(longitude);
            }

            // Geocoder lookups can block on the network, so they run off the main thread; results
            // return to the UI through runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    String countryCode = null;
                    String postcode = null;
                    String city = null;
                    String street = null;

                    // The lookup uses the current app language, and only the first address is
                    // read.
                    Geocoder gcd = new Geocoder(TakeawayActivity.this,
                            new Locale(dataset.getCurrentLanguage().getLanguageCode()));

                    try {
                        List<Address> addresses =
                                gcd.getFromLocation(latitude, longitude, 1);

                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);

                            if (address != null) {
                                countryCode = address.getCountryCode();

                                if (countryCode != null) {
                                    // For Vietnam, iterate through more addresses
                                    // to find the district.
                                    if (countryCode.equals("VN")) {
                                        // Vietnam is looked up again in Vietnamese with up to 10
                                        // results. The loop takes district, city and street from
                                        // the first address whose sub-admin area is non-null,
                                        // because assignment stops once postcode is set.
                                        Geocoder deductedGcd = new Geocoder(TakeawayActivity.this,
                                                new Locale("vi"));
                                        List<Address> deductedAddresses =
                                                deductedGcd.getFromLocation(latitude, longitude,
                                                        10);

                                        // A null result list is treated as empty.
                                        for (Address deductedAddress : deductedAddresses != null ? deductedAddresses : new ArrayList<Address>()) {
                                            if (postcode == null) {
                                                postcode = deductedAddress.getSubAdminArea();
                                                city = deductedAddress.getAdminArea();
                                                street = deductedAddress.getThoroughfare();
                                            }
                                        }
                                    } else {
                                        postcode = address.getPostalCode();
                                        city = address.getLocality();
                                        street = address.getThoroughfare();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Not able to find an address
                    }

                    Country selectedCountry = null;
                    // Check if country code is known
                    if (countryCode != null) {
                        // A matching country also becomes the preferred country stored in Dataset.
                        for (Country country : dataset.getCountryList()) {
                            if (country.getIsoCode().equals(countryCode)) {
                                selectedCountry = country;
                                dataset.setPreferredCountry(country, TakeawayActivity.this);
                                break;
                            }
                        }
                        if (selectedCountry != null) {

                            // For Russia, drop postcodes that don't match the lenient postcode pattern
                            if (dataset.isCountry(Country.COUNTRYCODE_PT) && postcode != null) {
                                Pattern pattern = Pattern.compile(selectedCountry.getLenientPostcodeRegex());
                                Matcher matcher = pattern.matcher(postcode);
                                if (!matcher.matches()) {
                                    postcode = null;
                                }
                            }

                            // The local path needs a postcode, unless the current country is
                            // polygon-only, in which case a null postcode is allowed.
                            if ((dataset.getCurrentCountry() != null &&
                                    CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) ||
                                    postcode != null) {
                                Location loc = dataset.getCurrentGeoLocation();

                                // When the fix is exactly the current geolocation and its accuracy
                                // is worse than 200 m, the postcode is cut to its parent form;
                                // with an accuracy of 350 m and a four-digit parent pattern,
                                // "1234AB" becomes "1234".
                                if (loc != null && loc.getLatitude() == latitude
                                        && loc.getLongitude() == longitude
                                        && loc.getAccuracy() > 200
                                        && postcode != null
                                        && selectedCountry.getParentPostcodeRegex() != null) {
                                    // If the accuracy is > 200 m, reduce the postcode
                                    // to its parent postcode
                                    Pattern pattern = Pattern.compile(selectedCountry.getParentPostcodeRegex());
                                    Matcher matcher = pattern.matcher(postcode);

                                    if (matcher.find()) {
                                        if (matcher.start() == 0 && matcher.group().length() > 0) {
                                            postcode = matcher.group();
                                        }
                                    }
                                }

                                final String geocountry = countryCode;
                                final String geopostcode = postcode;
                                final String geostreet = street;
                                final String geocity = city;

                                // The UI step is skipped when the screen is finishing or either
                                // fragment has been detached during the lookup.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && header.isAdded() && content.isAdded()) {
                                            if (updateRestaurantList) {
                                                setCountry(geocountry);
                                            }

                                            processGeoPostcode(geopostcode, geocountry,
                                                    geostreet, geocity,
                                                    updateRestaurantList, restaurantID);
                                        }
                                    }
                                });

                                // Location updates are stopped from the background thread
                                // immediately, without waiting for the UI runnable above.
                                cancelLocationRequest(null);
                            } else {
                                // The server resolves the postcode from the selected coordinates
                                // in Dataset. The result is processed only when it contains a
                                // postcode, and it carries its own update flag and restaurant id
                                // back.
                                GeoLocationRequestParameter params = new GeoLocationRequestParameter();
                                params.setCountryCode(selectedCountry.getCountryInternalCode());

                                params.setLongitude(Double.toString(dataset.getSelectedLongitude()));

                                params.setLatitude(Double.toString(dataset.getSelectedLatitude()));

                                params.setRestaurantId(restaurantID);

                                dataset.getRequestHelper().sendGeoLocationRequest(params,
                                        new RequestEventHandler(TakeawayActivity.this) {
                                            @Override
                                            public void onResult(RequestResult result) {
                                                GeoLocationRequestResult geoLocationResult =
                                                        (GeoLocationRequestResult) result;

                                                if (geoLocationResult.getPostcode() != null) {
                                                    processGeoPostcode(geoLocationResult.getPostcode(),
                                                            geoLocationResult.getCountry(), null,
                                                            geoLocationResult.getCity(),
                                                            geoLocationResult
                                                                    .isUpdateRequest(),
                                                            geoLocationResult
                                                                    .getRestaurantIDToProcess());
                                                }

                                                cancelLocationRequest(null);
                                                processEmergencyMessage(result);
                                            }

                                            @Override
                                            public void onError(RequestError error) {
                                                TakeawayLog.log(new Throwable(
                                                        error.getErrorMessage() + " " + params
                                                                .getParameters()));
                                                cancelLocationRequest(error);
                                            }
                                        }, updateRestaurantList);
                            }
                        } else {
                            // Unknown country code, cancel location request
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An unknown country removes the GPS entry from the header and
                                    // falls back to the preferred country through
                                    // checkCurrentCountry.
                                    if (!isFinishing()) {
                                        if (header.isAdded()) {
                                            header.removeGPSNominatim();
                                        }

                                        checkCurrentCountry(update);
                                    }
                                }
                            });

                            cancelLocationRequest(null);
                        }
                    } else {
                        // No valid country code, cancel location request
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    if (header.isAdded()) {
                                        header.removeGPSNominatim();
                                    }

                                    checkCurrentCountry(update);
                                }
                            }
                        });

                        cancelLocationRequest(null);
                    }
                }
            }.start();
        } else {
            // Without a loaded country list the fix is treated like a missing location.
            RequestError error = new RequestError();
            error.setErrorCode(getString(R.string.takeaway_page,
                    R.string.dialog_section, R.string.dialog_notification_title));
            error.setErrorMessage(getString(R.string.takeaway_page,
                    R.string.location_section, R.string.location_nolocation));

            cancelLocationRequest(error);
        }
    }

    public void processGeoPostcode(String postcode, String country, String street,
                                   String city, boolean geoLocationRequest, String restaurantID) {
        // The display address is the street, or the postcode when there is no street, followed by
        // ", city"; without either it is the city alone. Street "Main St" with city "Lyon" gives
        // "Main St, Lyon"; no street, postcode "1234" and no city gives "1234".
        String formattedAddress = street != null && street.length() > 0 ? street : postcode;
        if (formattedAddress != null && formattedAddress.length() > 0) {
            if (city != null && city.length() > 0) {
                formattedAddress += ", " + city;
            }
        } else if (city != null && city.length() > 0) {
            formattedAddress = city;
        }

        // Builds a suggestion entry of type geolocation that carries the current GPS coordinates,
        // when known.
        NominatimResult nominatimResult = new NominatimResult();
        nominatimResult.setType("geolocation");
        nominatimResult.setStreet(street);
        nominatimResult.setCity(city);
        nominatimResult.setPostalcode(postcode);
        nominatimResult.setCountry(country);
        nominatimResult.setFormattedAddress(formattedAddress);

        if (dataset.getCurrentGeoLocation() != null) {
            // Set the GPS location once the geolocation is found
            nominatimResult.setLatitude(dataset.getCurrentGeoLocation().getLatitude());
            nominatimResult.setLongitude(dataset.getCurrentGeoLocation().getLongitude());
        }

        // The header update is delayed by 100 ms. Handler and runnable are kept in fields so
        // onPause can cancel the latest one.
        updateGPSNominatimHandler = new Handler();

        updateGPSNominatimHandler.postDelayed(updateGPSNominatimRunner = () -> {
            header.addGPSNominatim(nominatimResult);
            header.refreshNominatimAdapter();
        }, 100);

        // With geoLocationRequest false only the header entry is added; no search starts.
        if (geoLocationRequest) {
            // Set the formattedAddress as the current one
            dataset.setCurrentFormattedAddress(formattedAddress);
            dataset.setCurrentStreet(street);
            dataset.setCurrentCity(city);
            // Compare the location used for updating and the result
            Location loc = dataset.getCurrentGeoLocation();
            // geolocated is true only when the current GPS position equals the selected
            // coordinates exactly; the flag decides whether searchForPostcode stores the postcode
            // as the GPS postcode.
            boolean geolocated = false;
            if (loc != null) {
                geolocated = loc.getLatitude() == dataset.getSelectedLatitude() &&
                        loc.getLongitude() == dataset.getSelectedLongitude();
            }

            // For Vietnam the city and district names serve as both node id and name, with level
            // "5", and the district search starts.
            if (country.equals("VN")) {
                VietnamDeliveryArea selectedVietnamCity = new VietnamDeliveryArea(city, city, 0, "5");

                VietnamDeliveryArea selectedVietnamDistrict =
                        new VietnamDeliveryArea(postcode, postcode, 0, "5");

                searchForVietnamDistrict(selectedVietnamCity,
                        selectedVietnamDistrict, true, restaurantID);
            } else {
                searchForPostcode(postcode, geolocated, restaurantID);
            }
        }
    }

    public void searchForPostcode(String postcode,
                                  boolean geoLocation, String restaurantID) {
        TakeawayLog.log("TakeawayActivity - searchForPostcode: " + postcode);

        // The GPS postcode stored here is what canUseGPSLatLng later compares with the current
        // postcode.
        if (geoLocation) {
            dataset.setGeoLocationPostcode(postcode);
        }

        dismissKeyboard();

        Intent intent = new Intent(this, RestaurantListActivity.class);
        intent.putExtra("postcode", postcode);
        intent.putExtra("isGeoPostcode", geoLocation);

        if (restaurantID != null && restaurantID.length() > 0) {
            intent.putExtra("restaurant_id", restaurantID);
        }

        // CLEAR_TOP returns to an existing restaurant list instead of stacking a new one;
        // restaurant_id is added only when non-empty.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
    }

    /**
     * Stops the helper's location updates when the helper exists.
     */
    public void cancelLocationRequest(RequestError error) {
        if (locationHelper != null) {
            locationHelper.stopLocationRequest();
        }
    }

    public void getVietnamDeliveryArea(VietnamDeliveryArea initiatedArea) {
        if (dataset.getCurrentCountry() != null) {
            VietnamDeliveryAreaRequestParameter params = new VietnamDeliveryAreaRequestParameter();
            params.setCountry(dataset.getCurrentCountry());
            params.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
            params.setVietnamDeliveryArea(initiatedArea);

            dataset.getRequestHelper().sendVietnamDeliveryAreaRequest(params,
                    new RequestEventHandler(this) {
                        @Override
                        public void onResult(RequestResult result) {
                            VietnamDeliveryAreaRequestResult vietnamDeliveryAreaRequestResult =
                                    (VietnamDeliveryAreaRequestResult) result;
                            ArrayList<VietnamDeliveryArea> vietnamDeliveryAreaList =
                                    vietnamDeliveryAreaRequestResult.getVietnamDeliveryAreaList();

                            // List type "5" is the city list and "22" the district list; other
                            // types are ignored. The city case also adds a placeholder suggestion
                            // at 0,0, and both cases pass whether header mode is 2.
                            if (vietnamDeliveryAreaRequestResult.getListType().equals("5")) {
                                dataset.setVietnamCities(vietnamDeliveryAreaList);

                                //for Vietnam we want to display city list in the setnominatims
                                NominatimResult nominatimResult = new NominatimResult();
                                nominatimResult.setLatitude(0.0);
                                nominatimResult.setLongitude(0.0);
                                header.addGPSNominatim(nominatimResult);
                                header.setVietnamCities(
                                        header.getLayoutMode() == 2);

                            } else if (vietnamDeliveryAreaRequestResult.getListType().equals("22")) {


                                dataset.setVietnamDistricts(vietnamDeliveryAreaList);
                                header.setVietnamDistricts(
                                        header.getLayoutMode() == 2);

                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            TakeawayLog.log(new Throwable(
                                    error.getErrorMessage() + " " + params.getParameters()));

                            // When the error code equals one of the two localized dialog titles,
                            // it is shown as the alert title; otherwise the generic notification
                            // title is used with the server message.
                            if (error.getErrorCode().equals(
                                    getString(R.string.takeaway_page,
                                            R.string.dialog_section, R.string.dialog_connection_problem_title)) ||
                                    error.getErrorCode().equals(
                                            getString(R.string.takeaway_page,
                                                    R.string.dialog_section, R.string.dialog_notification_title))) {
                                showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                        error.getErrorCode(), error.getErrorMessage(), null, null), null);
                            } else {
                                showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                        getString(R.string.takeaway_page,
                                                R.string.dialog_section, R.string.dialog_notification_title),
                                        error.getErrorMessage(), null, null), null);
                            }
                        }
                    });
        }
    }

    public void searchForVietnamDistrict(
            VietnamDeliveryArea vietnamCity, VietnamDeliveryArea vietnamDistrict,
            boolean geoLocation, String restaurantID) {
        dismissKeyboard();

        Intent intent = new Intent(this, RestaurantListActivity.class);

        // The list screen receives the ids and names of both city and district.
        intent.putExtra("vietnamCityId", vietnamCity.getNodeId());
        intent.putExtra("vietnamCityName", vietnamCity.getNodeName());

        intent.putExtra("vietnamDistrictId", vietnamDistrict.getNodeId());
        intent.putExtra("vietnamDistrictName", vietnamDistrict.getNodeName());

        intent.putExtra("isGeoPostcode", geoLocation);

        if (restaurantID != null && restaurantID.length() > 0) {
            intent.putExtra("restaurant_id", restaurantID);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
    }

    public void addRemoveFavorites(RestaurantDetails restaurantDetails, String key) {
        if (restaurantDetails != null) {
            // With details given, the key is "C" plus the country internal code plus "R" plus the
            // storage identifier, for example "C7Rabc"; otherwise the caller's key is used, which
            // only allows removal.
            key = "C" + dataset.getCurrentCountry().getCountryInternalCode() + "R" + restaurantDetails.getStorageIdentifier();
        }

        // If the restaurant is not a favorite yet, add it
        if (dataset.getFavorites().get(key) == null && restaurantDetails != null) {
            // Adding requires an absent key and non-null details. A present key removes the
            // favorite; an absent key without details changes nothing, yet favorites are still
            // written below.
            Favorite favorite = new Favorite();
            favorite.setId(restaurantDetails.getId());
            favorite.setName(restaurantDetails.getName());
            favorite.setBranchName(restaurantDetails.getBranchName());

            favorite.setCountry(dataset.getCurrentCountry().getCountryInternalCode());

            favorite.setLogoURL(restaurantDetails.getLogoUrl());

            favorite.setGrade(restaurantDetails.getGrade());

            favorite.setLatitude(dataset.getSelectedLatitude());
            favorite.setLongitude(dataset.getSelectedLongitude());

            // Vietnam stores city and district; polygon-only countries store a formatted address
            // and an empty postcode; every other country stores postcode and delivery area.
            if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
                favorite.setVietnamCity(dataset.getCurrentVietnamCity());
                favorite.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
            } else if ((dataset.getCurrentCountry() != null &&
                    CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry()))) {
                if (dataset.getCurrentFormattedAddress() != null &&
                        !dataset.getCurrentFormattedAddress().isEmpty()) {
                    favorite.setCurrentFormattedAddress(dataset.getCurrentFormattedAddress());
                } else {
                    // Without a formatted address it is rebuilt as street plus a space and the
                    // city, so "Main St" and "Lyon" give "Main St Lyon".
                    String city = dataset.getCurrentCity() != null &&
                            dataset.getCurrentCity().length() > 0 ? " " + dataset.getCurrentCity() : "";
                    favorite.setCurrentFormattedAddress(dataset.getCurrentStreet() + city);
                }

                favorite.setPostcode("");
            } else {
                favorite.setPostcode(dataset.getCurrentPostcode());
                favorite.setDeliveryArea(dataset.getCurrentDeliveryArea());
            }

            favorite.setPolygonStatus(restaurantDetails.getPolygonStatus());

            // The restaurant's own address is "street, city", the street alone, or an empty
            // string.
            if (restaurantDetails.getStreet() != null &&
                    restaurantDetails.getCity() != null) {
                String address = restaurantDetails.getStreet() + ", " + restaurantDetails.getCity();
                favorite.setAddress(address);
            } else if (restaurantDetails.getStreet() != null) {
                String address = restaurantDetails.getStreet();
                favorite.setAddress(address);
            } else {
                favorite.setAddress("");
            }

            favorite.setDateAdded(new Date().getTime());

            dataset.addToFavorites(key, favorite);

            // Widgets, app shortcuts, tracking and a toast are all updated after the Dataset
            // change.
            prepareWidgetAction(RestaurantWidgetProvider.INSERT_ACTION,
                    key, favorite);

            // Update the app shortcuts
            DynamicShortcutsManager.updateDynamicShortcuts(this,
                    dataset.getFavorites(), dataset.getCurrentCountry());

            // Event tracking
            EventTrackerManager.trackFavoriteRestaurant(true);

            // Show message that the service was added as a favorite
            Toast toast = Toast.makeText(this, getString(R.string.takeaway_page,
                            R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_added),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else if (dataset.getFavorites().get(key) != null) {
            // If the restaurant is a favorite, remove it
            dataset.removeFromFavorites(key);

            prepareWidgetAction(RestaurantWidgetProvider.DELETE_ACTION,
                    key, null);

            // Update the app shortcuts
            DynamicShortcutsManager.updateDynamicShortcuts(this,
                    dataset.getFavorites(), dataset.getCurrentCountry());

            // Event tracking
            EventTrackerManager.trackFavoriteRestaurant(false);

            // Show message that the service was removed from favorites
            Toast toast = Toast.makeText(this,
                    getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_removed),
                    Toast.LENGTH_SHORT);
            toast.show();
        }

        // Write errors are only printed, so a failed save leaves the in-memory favorites changed.
        try {
            dataset.writeFavorites();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareWidgetAction(String action, String key, Favorite favorite) {
        Context context = getApplicationContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,
                RestaurantWidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

        // On API 21 and up, widgets are updated through a job; below that a broadcast is sent.
        // Both carry the package name plus action, the widget ids, the key and, when adding, the
        // serialized favorite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PersistableBundle params = new PersistableBundle();
            params.putString("action", this.getPackageName() + action);
            params.putIntArray("keys", widgetIds);
            params.putString("id", key);

            if (favorite != null) {
                params.putString("favoriteString",
                        RestaurantDataProvider.serializeFavorite(favorite));
            }

            // With API 21 and up, use the Job Scheduling API
            ComponentName serviceName = new ComponentName(context,
                    ReceiverJobService.class);
            // Every call uses job id 17, and scheduling a job with an existing id replaces the
            // pending one, so only the latest action's extras stay queued.
            JobInfo.Builder builder = new JobInfo.Builder(17, serviceName)
                    .setExtras(params)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        } else {
            Intent intent = new Intent();
            intent.setAction(this.getPackageName() + action);
            intent.putExtra("keys", widgetIds);
            intent.putExtra("id", key);

            if (favorite != null) {
                intent.putExtra("favoriteString",
                        RestaurantDataProvider.serializeFavorite(favorite));
            }

            context.sendBroadcast(intent);
        }
    }

    public void loadOrderHistoryPage(final int page) {
        // Guests with a client ID read the page from the local database and return when it holds
        // orders; an empty local page falls through to the server request.
        if ((dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) &&
                dataset.getClientID() != null && dataset.getClientID().length() > 0) {
            dbHelper = new OrderDataSource(this);
            dbHelper.open();
            ArrayList<Order> orderHistory = dbHelper.getPage(page, dataset.getEmail(),
                    dataset.getCurrentCountry().getCountryInternalCode());
            dbHelper.close();

            if (orderHistory != null && !orderHistory.isEmpty()) {
                addOrderHistoryPage(orderHistory);
                return;
            }

        } else if ((dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) &&
                (dataset.getClientID() == null || dataset.getClientID().length() <= 0)) {
            // Guests without a client ID get an empty page and no request is sent.
            ArrayList<Order> orderHistory = new ArrayList<Order>();
            addOrderHistoryPage(orderHistory);
            return;
        }

        // Logged-in users, and guests whose local page was empty, are served by the server.
        UserOrderHistoryRequestParameter params = new UserOrderHistoryRequestParameter();
        params.setCountry(dataset.getCurrentCountry());
        params.setPage(page);
        params.setUserAccount(dataset.getUserInfo());
        params.setEmail(dataset.getEmail());
        params.setClientId(dataset.getClientID());

        dataset.getRequestHelper()
                .sendUserOrderHistoryRequest(params, new RequestEventHandler(this) {
                    @Override
                    public void onResult(RequestResult result) {
                        UserOrderHistoryRequestResult userOrderHistoryRequestResult =
                                (UserOrderHistoryRequestResult) result;
                        ArrayList<Order> orderList = userOrderHistoryRequestResult.getOrderList();

                        addOrderHistoryPage(orderList);

                        // For guests the whole in-memory history is written to the local database
                        // after the page is appended.
                        if (dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
                            OrderDataSource dbHelper = new OrderDataSource(TakeawayActivity.this);
                            dbHelper.open();
                            dbHelper.insertOrderHistory(dataset.getOrderHistory(),
                                    dataset.getEmail(),
                                    dataset.getCurrentCountry().getCountryInternalCode());
                            dbHelper.close();
                        }

                        processEmergencyMessage(result);
                    }

                    @Override
                    public void onError(RequestError error) {
                        TakeawayLog.log(new Throwable(
                                error.getErrorMessage() + " " + params.getParameters()));
                        View.OnClickListener open = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTakeawayDialog();
                                openDrawer();
                            }
                        };

                        if (error.getErrorCode().equals("-2")) {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                                    open, null), null);
                        } else if (error.getErrorCode().equals("5101") ||
                                error.getErrorCode().equals("5102")) {
                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                    open, null), null);
                        } else if (error.getErrorCode().equals("5103")) {
                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(
                                    TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section,
                                            R.string.dialog_notification_title),
                                    getString(R.string.takeaway_page, R.string.login_dialog_section,
                                            R.string.login_session_expired), open, null), null);
                        } else {
                            showTakeawayDialog(new TakeawayAlertDialog(TakeawayActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    error.getErrorMessage(), open, null), null);
                        }

                        if (takeawayDialog != null &&
                                takeawayDialog instanceof OrderHistoryDialog &&
                                takeawayDialog.isShowing()) {
                            ((OrderHistoryDialog) takeawayDialog)
                                    .addOrders(new ArrayList<Order>(), -1, false);
                        }
                    }
                });
    }

    public void addOrderHistoryPage(ArrayList<Order> orderList) {
        // The history list is created on first use; a null page is treated as empty. Only the new
        // page goes to a showing history dialog, while Dataset keeps the growing total.
        if (dataset.getOrderHistory() == null) {
            dataset.setOrderHistory(new ArrayList<Order>());
        }

        if (orderList == null) {
            orderList = new ArrayList<Order>();
        }

        dataset.getOrderHistory().addAll(orderList);

        if (takeawayDialog != null &&
                takeawayDialog instanceof OrderHistoryDialog &&
                takeawayDialog.isShowing()) {
            ((OrderHistoryDialog) takeawayDialog).addOrders(orderList, -1, false);
        }
    }

    public void showTakeawayDialog(CleanedTakeawayDialog dialog, final Bundle savedInstanceState) {
        // A showing emergency dialog cannot be replaced. Otherwise a showing dialog is closed
        // first, and the new one becomes the single dialog slot.
        if (!isFinishing() && (takeawayDialog == null || !takeawayDialog.isShowing() ||
                !takeawayDialog.getTag().equals("EMERGENCY_DIALOG"))) {
            if (takeawayDialog != null && takeawayDialog.isShowing()) {
                closeTakeawayDialog();
            }

            takeawayDialog = dialog;
            takeawayDialog.show();

            // Gets called after dialog has been added to window manager
            mainLayout.post(new Runnable() {

                @Override
                public void run() {
                    // Posted to the main layout so restoreDialog runs after show() has attached
                    // the dialog; the bundle may be null.
                    if (!isFinishing() && takeawayDialog != null) {
                        takeawayDialog.restoreDialog(savedInstanceState);
                    }
                }

            });

        } else {
            // Release the orientation lock
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void closeTakeawayDialog() {
        // close() leaves the field set; dismissTakeawayDialog is the method that clears it.
        if (takeawayDialog != null) {
            takeawayDialog.close();
        }

        dataset.setCrashlyticsTracking(getPageTag());
    }

    public void dismissTakeawayDialog() {
        if (takeawayDialog != null && takeawayDialog.isShowing()) {
            // Dismissing the emergency dialog clears its message, so onResume stops showing it.
            if (takeawayDialog.getTag().equals("EMERGENCY_DIALOG")) {
                dataset.setEmergencyMessage(null);
            }
            // The order history dialog is not dismissed here, yet the field below is cleared in
            // every case.
            if (!takeawayDialog.getTag().equals("ORDER_HISTORY_DIALOG")) {
                takeawayDialog.dismiss();
            }
        }

        takeawayDialog = null;
        dataset.setCrashlyticsTracking(getPageTag());
    }

    public void showProgressDialog(String title, String message, View.OnClickListener cancel) {
        // Replaces any showing progress dialog and locks the orientation; dismissProgressDialog
        // releases it to USER.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            lockOrientation();
            progressDialog = new TakeawayProgressDialog(this, title, message, cancel);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Skips dismissing on a destroyed screen, but the field is cleared either way.
        if (!isActivityDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        progressDialog = null;
    }

    public String getString(int page, int section, int name) {
        // The three resource ids are turned into their strings, which serve as page, section and
        // name keys into the translations held by Dataset.
        return dataset.getString(getString(page), getString(section), getString(name));
    }

    public boolean isTablet() {
        return dataset.isTablet();
    }

    public boolean hasLocationPermission() {
        return dataset.hasLocationPermission();
    }

    public void dismissKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a focused view nothing happens; otherwise the keyboard is hidden and the focus
        // cleared.
        if (inputManager != null && this.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
            this.getCurrentFocus().clearFocus();
        }
    }

    public void showKeyboard(View view) {

        view.requestFocus();

        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // toggleSoftInput toggles instead of forcing, so calling this while the keyboard is
            // already showing can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    protected void lockOrientation() {
        // Fixes the requested orientation to the one currently shown, using the display rotation
        // to pick normal or reverse. Rotation 0 in portrait gives PORTRAIT; rotation 90 gives
        // LANDSCAPE when landscape but REVERSE_PORTRAIT when portrait.
        int orientation = getResources().getConfiguration().orientation;
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        // Lock the orientation
        switch (rotation) {
            case Surface.ROTATION_0:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // Rotation 90 in portrait happens on devices whose natural orientation is landscape,
            // hence the reverse portrait.
            case Surface.ROTATION_90:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            case Surface.ROTATION_180:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                break;
            // Rotation 270 in landscape maps to REVERSE_LANDSCAPE and in portrait to PORTRAIT.
            case Surface.ROTATION_270:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            default:
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    public String getCurrencyInstance(BigDecimal sum) {
        String formattedCurrencySum;

        // Without a current country, nulls are passed for country and language; otherwise the ISO
        // code and the first listed language are used.
        if (dataset.getCurrentCountry() == null) {
            formattedCurrencySum = Tools.getCurrencyInstance(sum, null, null);
        } else {
            formattedCurrencySum = Tools.getCurrencyInstance(sum,
                    dataset.getCurrentCountry().getIsoCode(),
                    dataset.getCurrentCountry().getLanguages().get(0));
        }

        return formattedCurrencySum;
    }

    public String getDistanceString(double distance) {
        // The distance is in kilometres and negative values return null. The UK shows miles, or
        // yards below one mile; other countries show km, or metres below 1 km. UK 2.0 gives "1.2
        // mi.", UK 0.5 gives "547 yd", 0.25 elsewhere gives "250 m". DecimalFormat uses the
        // default locale's symbols, so 3.456 may appear as "3,5 km".
        if (distance >= 0) {
            NumberFormat nf = new DecimalFormat("#0.0");
            NumberFormat miniformat = new DecimalFormat("####");
            String distanceString = null;

            if (dataset.isCountry(Country.COUNTRYCODE_UK)) {
                // 0.621371 miles per kilometre; 1760 yards per mile below.
                double miledistance = distance * 0.621371;

                if (miledistance >= 1) {
                    distanceString = nf.format(miledistance) + " mi.";
                } else {
                    distanceString = miniformat.format(miledistance * 1760) + " yd";
                }
            } else {
                if (distance >= 1) {
                    distanceString = nf.format(distance) + " km";
                } else {
                    distanceString = miniformat.format(distance * 1000) + " m";
                }
            }

            return distanceString;
        } else {
            return null;
        }
    }

    public String getPointsFormated(int points) {
        //Set the userCredits in the right locale
        NumberFormat numberFormat = NumberFormat.getInstance();
        // German, French and English use their own grouping; any other language uses the device
        // default. 12345 becomes "12.345" in German and "12,345" in English.
        if ("de".equals(dataset.getCurrentLanguage().getLanguageCode())) {
            numberFormat = NumberFormat.getInstance(Locale.GERMAN);
        } else if ("fr".equals(dataset.getCurrentLanguage().getLanguageCode())) {
            numberFormat = NumberFormat.getInstance(Locale.FRENCH);
        } else if ("en".equals(dataset.getCurrentLanguage().getLanguageCode())) {
            numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        }
        return numberFormat.format(points);
    }

    public BitmapDrawable createScaledBitmap(int drawableId, int heightDimenId, int tabletHeightDimenId) {
        // Tablets use the tablet height dimension instead of the phone one.
        if (isTablet()) {
            heightDimenId = tabletHeightDimenId;
        }

        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(drawableId);
        double width = drawable.getIntrinsicWidth();
        double height = drawable.getIntrinsicHeight();
        // Width is scaled by the target height: a 200 by 100 drawable with a 48 px target gets
        // bounds of 96 by 48. The resource must be a BitmapDrawable or the cast fails.
        double targetHeight = getResources().getDimensionPixelSize(heightDimenId);

        // Scale the width to keep the aspect ratio at the target height
        drawable.setBounds(0, 0, (int) (width / height * targetHeight),
                getResources().getDimensionPixelSize(heightDimenId));
        return drawable;
    }

    @Override
    public void onDatasetLoaded() {
        TakeawayLog.log("TakeawayActivity - Dataset loaded");

        // A pending food-tracker message stays valid for 30 minutes after its stored time.
        long messageId = SharedPreferenceProvider.getData("messageId", -1L);
        String foodtrackerMessage = SharedPreferenceProvider.getData("foodtrackerMessage", "");

        if (foodtrackerMessage.length() > 0) {
            String time = SharedPreferenceProvider.getData("foodtrackerTime", "");

            String orderId = SharedPreferenceProvider.getData("orderid", "");

            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();

            // An unparsable time leaves the calendar at now, so a non-empty but broken time is
            // treated as still valid.
            try {
                calendar.setTime(formatter1.parse(time));
            } catch (ParseException e1) {
            }

            // A message stored at 12:00 is shown again at 12:20 and cleared at 12:31.
            calendar.add(Calendar.MINUTE, 30);

            Calendar currentTime = Calendar.getInstance();

            if (time.length() > 0 && currentTime.getTime().before(calendar.getTime())) {
                Bundle bundle = new Bundle();
                bundle.putString("foodtrackerMessage", foodtrackerMessage);
                bundle.putLong("messageId", messageId);
                bundle.putString("orderid", orderId);
                // The bundle carries the expiry time, stored time plus 30 minutes, not the time
                // the message was stored.
                bundle.putLong("foodtrackerTime", calendar.getTime().getTime());

                notificationHelper.parseFCMNotification(this, bundle);
            } else {
                // Expired or timeless messages are cleared from all four preference keys.
                SharedPreferenceProvider.setData("foodtrackerMessage", "");
                SharedPreferenceProvider.setData("foodtrackerTime", "");
                SharedPreferenceProvider.setData("messageId", -1L);
                SharedPreferenceProvider.setData("orderid", "");
            }
        }

        // Refreshes the sidebar's logged-in state on every dataset load.
        sidebar.notifyAuthenticationStatusChanged();
    }

    @Override
    public void postRegistration() {
    }

    @Override
    public void postParseNotification(final long messageId, final String message,
                                      final String foodtrackerOrderId) {
        // Without a current country nothing happens, not even marking the inbox message read.
        final Country country = dataset.getCurrentCountry();
        if (country == null) {
            //stop further processing if country is null
            return;
        }

        // The details request carries only the order id, plus account, email and client ID.
        HistoryDetailsRequestParameter params =
                new HistoryDetailsRequestParameter();
        params.setCountry(country);
        Order order = new Order();
        order.setId(foodtrackerOrderId);
        params.setOrder(order);
        params.setUserAccount(dataset.getUserInfo());
        params.setEmail(dataset.getEmail());
        params.setClientId(dataset.getClientID());

        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest start");
        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest clientID param : " +
                dataset.getClientID());
        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest currentCountry internal code param :" +
                country.getCountryInternalCode());
        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest currentCountry sitecode param :" +
                country.getSitecode());

        dataset.getRequestHelper().
                sendHistoryDetailsRequest(params, new RequestEventHandler(this) {

                    @Override
                    public void onResult(RequestResult result) {
                        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest success");

                        final HistoryDetailsRequestResult historyResult =
                                (HistoryDetailsRequestResult) result;

                        final Order historyOrder =
                                historyResult.getOrder();

                        // When the intent asked to open the food tracker and an order id exists,
                        // the tracker opens directly with the order's tracking URL and the
                        // notification is marked viewed.
                        if (getIntent().getBooleanExtra("open_foodtracker", false)
                                && !TextUtils.isEmpty(foodtrackerOrderId)) {
                            TakeawayLog.log("TakeawayActivity - open FoodTracker from notification event");
                            TakeawayLog.log("TakeawayActivity - Foodtracker orderId: " + foodtrackerOrderId);
                            Intent intent = new Intent(
                                    TakeawayActivity.this, FoodTrackerActivity.class);
                            intent.putExtra(
                                    "food_tracker_url_bundle_key",
                                    historyOrder.getFoodTrackUrl());
                            intent.putExtra(
                                    "order_id_bundle_key",
                                    foodtrackerOrderId);
                            intent.putExtra(
                                    "is_coming_from_push_bundle_key", true);
                            startActivity(intent);
                            onNotificationViewed(messageId, foodtrackerOrderId);
                        } else {
                            TakeawayLog.log("TakeawayActivity - show Foodtracker popup");
                            // The popup offers the open-tracker button unless this screen is
                            // OrderOverviewActivity or the order id is empty.
                            boolean shouldExplicitlyOpenOrderOverview =
                                    !(TakeawayActivity.this instanceof OrderOverviewActivity) &&
                                            !TextUtils.isEmpty(foodtrackerOrderId);

                            CleanedTakeawayDialog dialog = getOrderPushNotificationDialog(
                                    shouldExplicitlyOpenOrderOverview, messageId, message,
                                    foodtrackerOrderId);

                            LegacyTools.getInstance().showTakeawayDialog(
                                    TakeawayActivity.this, dialog,
                                    null);
                        }


                    }

                    @Override
                    public void onError(RequestError error) {
                        TakeawayLog.log(new Throwable(error.getErrorMessage() +
                                " " + params.getParameters()));
                        TakeawayLog.log("TakeawayActivity - sendHistoryDetailsRequest error with message :" +
                                error.getErrorMessage());

                        // On error the popup always has a single button.
                        boolean shouldExplicitlyOpenOrderOverview = false;

                        CleanedTakeawayDialog dialog = getOrderPushNotificationDialog(
                                shouldExplicitlyOpenOrderOverview, messageId, message,
                                foodtrackerOrderId);

                        LegacyTools.getInstance().showTakeawayDialog(
                                TakeawayActivity.this, dialog, null);

                    }

                });

        // The inbox message is marked read right away, before the details request answers, and the
        // unread count reloads.
        TakeawayInboxDataSource dbHelper = new TakeawayInboxDataSource(this);
        TakeawayMessage takeawayMessage = dbHelper.getMessageById(messageId);

        if (takeawayMessage != null) {
            dbHelper.markRead(takeawayMessage);
        }

        //reload Accengage inbox unread messages count
        accengageHelper.loadInboxUnreadCount();

    }

    /**
     * Handle multiple actions depending on {@code whetherToShowDoubleOptionDialog}
     *
     * @param whetherToShowDoubleOptionDialog condition to show/hide the bottom action button.
     * @param originMessageId                 origin notification id.
     * @param foodTrackerAlertText            foodtracker alert text.
     * @param orderId                         order id.
     * @return a {@link CleanedTakeawayDialog} instance for the corresponding foodtracker popup.
     */
    private CleanedTakeawayDialog getOrderPushNotificationDialog(boolean whetherToShowDoubleOptionDialog,
                                                                 long originMessageId,
                                                                 String foodTrackerAlertText,
                                                                 String orderId) {
        CleanedTakeawayDialog dialog;

        // With one option the only button marks the notification viewed; with two options a second
        // button also opens the food tracker for the order.
        if (!whetherToShowDoubleOptionDialog) {
            TakeawayLog.log("TakeawayActivity - show Foodtracker popup with one option (cancel)");
            dialog = new TakeawayAlertDialog(this,
                    getString(R.string.takeaway_page, R.string.dialog_section,
                            R.string.dialog_notification_title), foodTrackerAlertText,
                    view -> onNotificationViewed(originMessageId, orderId),
                    null);
        } else {
            TakeawayLog.log("TakeawayActivity - show Foodtracker popup with two options");
            // Both buttons call onNotificationViewed, so the same notification is not handled
            // twice.
            dialog = new TakeawayAlertDialog(this,
                    getString(R.string.takeaway_page, R.string.dialog_section,
                            R.string.dialog_notification_title), foodTrackerAlertText,
                    view -> {
                        TakeawayLog.log("TakeawayActivity - Foodtracker popup cancel btn clicked.");
                        onNotificationViewed(originMessageId, orderId);
                    }, null,
                    view -> {
                        TakeawayLog.log("TakeawayActivity - Foodtracker popup open FoodTracker btn clicked with orderId : " +
                                orderId);
                        Intent intent = new Intent(TakeawayActivity.this, FoodTrackerActivity.class);
                        intent.putExtra("order_id_bundle_key", orderId);
                        startActivity(intent);
                        onNotificationViewed(originMessageId, orderId);
                    }, getString(R.string.takeaway_page, R.string.order_history_dialog_section,
                    R.string.order_history_dialog_food_tracker));
        }

        return dialog;
    }

    /**
     * Configure states to avoid handling the same goal in future incoming requests.
     *
     * @param originMessageId origin notification id.
     * @param orderId         order id.
     */
    private void onNotificationViewed(long originMessageId, String orderId) {
        // Clearing the intent flag stops a later details response from opening the tracker again.
        getIntent().putExtra("open_foodtracker", false);

        SharedPreferenceProvider.setData("foodtrackerMessage", "");
        // The message text is blanked while the ids and the current time are kept, so
        // onDatasetLoaded no longer replays it.
        SharedPreferenceProvider.setData("messageId", originMessageId);
        SharedPreferenceProvider.setData("foodtrackerTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.ENGLISH).format(new Date()));
        SharedPreferenceProvider.setData("orderid", orderId);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancels every notification this app has posted and resets the stored count and
            // current notification.
            notificationManager.cancelAll();
            SharedPreferenceProvider.setData("notification_count", 0);
            SharedPreferenceProvider.setData("current_notification", "");
        }

        LegacyTools.getInstance()
                .dismissTakeawayDialog(this);
    }

    public void sendFacebookTracking(String typeName) {
        // Logs a viewed-content event with the given content type.
        AppEventsLogger logger = AppEventsLogger.newLogger(this,
                getString(R.string.fb_app_id));
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,
                typeName);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    public CallbackManager getFacebookCallbackManager() {
        return facebookCallbackManager;
    }

    private void checkForHockeyAppUpdates() {
        UpdateManager.register(this, getString(R.string.hockeyapp_id));
    }

    private void checkForHockeyAppCrashes() {
        CrashManager.register(this, getString(R.string.hockeyapp_id));
    }

    public void showHockeyAppFeedbackActivity() {
        // Registers feedback with the app id before showing the feedback screen.
        FeedbackManager.register(this, getString(R.string.hockeyapp_id), null);
        FeedbackManager.showFeedbackActivity(this);
    }

    public void setOrderingMode(final int mode, boolean showNotification) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the map polyline on the UI thread.
                content.clearPolyline();
            }
        });
    }

    protected void switchOrderingMode(final int mode, final boolean showNotification) {
        // The mode is stored in Dataset first; tracking happens only when showNotification is
        // true.
        TakeawayLog.log("Ordering mode switched to mode :" + mode);
        //set ordering mode
        dataset.setOrderingMode(mode);

        //location switch event tracking
        if (showNotification)
            EventTrackerManager.trackPickupDeliverySwitch(mode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetTexts();

                // Mode 1 uses the switched-to-delivery text, any other mode the pickup text.
                String translationText = getString(R.string.takeaway_page, R.string.header_section, mode == 1 ? R.string.header_switched_to_delivery : R.string.header_switched_to_pickup);

                if (showNotification) {
                    // One Toast instance is reused and its text updated, so rapid switches do not
                    // stack toasts.
                    if (orderModeToast == null) {
                        orderModeToast = android.widget.Toast.makeText(TakeawayActivity.this,
                                translationText, android.widget.Toast.LENGTH_SHORT);
                    } else {
                        orderModeToast.setText(translationText);
                    }
                    header.showToast(orderModeToast);
                }

                //notify content fragment
                content.onSwitchOrderingMode(DeliveryType.getValue(mode));
            }
        });
    }

    @Override
    public void update(int unreadMessagesCount) {
        // Called with the inbox unread count; the header badge is on only when the count is above
        // zero.
        dismissKeyboard();
        sidebar.setInboxMessageCount(unreadMessagesCount);
        header.enableBlueBalls(unreadMessagesCount > 0);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public Bundle getOrderHistoryBundle() {
        return orderHistoryBundle;
    }

    public void setOrderHistoryBundle(Bundle orderHistoryBundle) {
        this.orderHistoryBundle = orderHistoryBundle;
    }

    public void onShowMapAnimationEnd() {
        // Restore the order route from history, only if we explicitly flagged it
        if (orderHistoryBundle != null) {
            // Create fake restaurant item object for building a route on map
            RestaurantListItem restaurantListItem = new RestaurantListItem();
            // Builds a one-item list from restName, restLat, restLng and restStreet;
            // deliveryMethod 3 sets the first flag passed to setMapView.
            restaurantListItem.setName(orderHistoryBundle.getString("restName"));
            com.telvinor.android.repositories.addresses.model.Address address = new com.telvinor.android.repositories.addresses.model.Address();
            address.setLatitude(orderHistoryBundle.getDouble("restLat"));
            address.setLongitude(orderHistoryBundle.getDouble("restLng"));
            address.setStreet(orderHistoryBundle.getString("restStreet"));
            restaurantListItem.setAddress(address);
            ArrayList<RestaurantListItem> restaurantListItems = new ArrayList<RestaurantListItem>();
            restaurantListItems.add(restaurantListItem);
            getContent().setMapView(restaurantListItems, orderHistoryBundle.getInt("deliveryMethod") == 3, true, true, false);
        }
    }

    public boolean isAccessibilityEnabled() {
        return dataset.isAccessibilityEnabled();
    }

    public void checkCurrentCountry(final boolean update) {
        final Country preferredCountry = dataset.getPreferredCountry(this);

        // Without a preferred country the country selection dialog opens; otherwise the preferred
        // country becomes current and all location state is reset.
        if (preferredCountry == null) {
            dismissKeyboard();
            showTakeawayDialog(new CountrySelectDialog(TakeawayActivity.this), null);
        } else {
            dataset.setCurrentCountry(preferredCountry, this);
            resetForSetCountry();

            // Using search history as main criteria for fetching last location on search page.
            if (locationHistoryRepository == null) {
                locationHistoryRepository = new LocationHistoryRepository(
                        LocationHistoryDatabase.Companion.getInstance(getContext()));
            }

            // Asks for the single most recent location search of the current country.
            final LiveData<List<LocationHistoryNominatim>> data = locationHistoryRepository.get(
                    dataset.getCurrentCountry().getIsoCode(), 1);

            data.observe(this, new androidx.lifecycle.Observer<List<LocationHistoryNominatim>>() {
                @Override
                public void onChanged(List<LocationHistoryNominatim> locationHistoryNominatims) {
                    // Only when update is false and the country is not Vietnam does the latest
                    // entry start a postcode search; polygon-only countries also copy its
                    // coordinates and title first.
                    if (!locationHistoryNominatims.isEmpty()) {
                        if (!update && !dataset.isCountry(Country.COUNTRYCODE_VN)) {
                            final LocationHistoryNominatim nominatim =
                                    locationHistoryNominatims.get(0);
                            if (CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                                dataset.setSelectedLatitude(nominatim.getLatitude());
                                dataset.setSelectedLongitude(nominatim.getLongitude());
                                dataset.setCurrentFormattedAddress(nominatim.getTitle());
                            }

                            searchForPostcode(nominatim.getPostcode(), false, null);
                        }
                    }
                    // The observer removes itself after the first result, even an empty one, so
                    // the search starts at most once.
                    data.removeObserver(this);
                }
            });

        }
    }

    public void resetForSetCountry() {
        // The pickup flag is read before the resets and then used for the ordering mode and the
        // header switch.
        final boolean pickupEnabled =
                dataset.getCurrentCountry() != null &&
                        dataset.getCurrentCountry().getPickupEnabled();
        // Clear postcode and delivery area values
        dataset.setCurrentPostcode(null);
        dataset.setCurrentDeliveryArea(null);

        // Clear the current formatted address
        dataset.setCurrentFormattedAddress(null);
        dataset.setCurrentStreet(null);
        dataset.setCurrentCity(null);

        // The Vietnamese city list is kept when the new country is Vietnam, while districts and
        // the selected city and district are always cleared.
        if (!dataset.getCurrentCountry().getIsoCode().equals("VN")) {
            dataset.setVietnamCities(null);
        }

        dataset.setCurrentHouseNumber(null);
        dataset.setVietnamDistricts(null);
        dataset.setCurrentVietnamCity(null);
        dataset.setCurrentVietnamDistrict(null);

        dataset.setRestaurantList(new ArrayList<>());
        dataset.setCurrentRestaurant(null);

        // Clear order history values
        dataset.setOrderHistory(null);

        // Keep the ordering mode if the country supports pickup, otherwise use delivery
        dataset.setOrderingMode(
                pickupEnabled ? dataset.getOrderingMode() : 1);

        setOrderHistoryBundle(null);

        // Show empty location input field by default
        header.setLocationText("");
        header.setAutoCompleteHelper();
        header.setCountryLogo();
        header.setLocationInputHint();
        header.toggleDeliverySwitchButton(pickupEnabled);
        header.loadHeaderImage();

        sidebar.setup();
    }

    public void resendEmailVerification(String email) {
        ResendVerificationEmailRequestParameter resendParams =
                new ResendVerificationEmailRequestParameter();
        resendParams.setEmail(email);
        // A missing country or language is sent as an empty string; the site code is turned into a
        // string.
        resendParams.setCountryCode(dataset.getCurrentCountry() == null ? "" : dataset.getCurrentCountry().getCountryInternalCode());
        resendParams.setSiteCode(dataset.getCurrentCountry() == null ? "" : dataset.getCurrentCountry().getSitecode() + "");
        resendParams.setLanguageCode(dataset.getCurrentLanguage() == null ? "" : dataset.getCurrentLanguage().getLanguageCode());
        dataset.getRequestHelper().sendVerificationEmailRequest(resendParams, new RequestEventHandler(TakeawayActivity.this) {
            @Override
            public void onResult(RequestResult result) {
                ResendVerificationEmailRequestResult resendResult =
                        (ResendVerificationEmailRequestResult) result;

                if (!resendResult.isSuccess()) {
                    Toast.makeText(TakeawayActivity.this, getString(
                            R.string.takeaway_page, R.string.create_account_section,
                            R.string.create_account_error_service_not_available),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                TakeawayLog.log(new Throwable(
                        error.getErrorMessage() + " "
                                + resendParams.getParameters()));
                Toast.makeText(TakeawayActivity.this, getString(
                        R.string.takeaway_page, R.string.create_account_section,
                        R.string.create_account_error_service_not_available),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the engagement instance each call instead of caching it.
     */
    public A4S getA4S() {
        return A4S.get(this);
    }

    public void startInboxActivity() {
        closeDrawer();
        startActivity(new Intent(getApplicationContext(), InboxActivity.class));
        overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
    }

    private void registerAccengageInAppMessagesListener() {
        // In-app messages go to accengageHelper; errors are only logged.
        A4S.get(this).setInAppInflatedCallback(new A4S.Callback<InApp>() {
            @Override
            public void onResult(InApp inApp) {
                accengageHelper.processAccengageInAppMessage(inApp);
            }

            @Override
            public void onError(int i, String s) {
                Log.w("ErrorAccengage: ", s);
            }
        });
    }

    @Override
    public A4S getA4SInstance() {
        return getA4S();
    }

    @Override
    public LayoutInflater getLayoutInflaterInstance() {
        return getLayoutInflater();
    }

    @Override
    public void updateDeviceInfo(Bundle bundle) {
        A4S.get(this).updateDeviceInfo(bundle);
    }

    public void loadImageWithCustomCacheSignature(final ImageView view, final String imageUrl) {
        // Loads the image only when online and the URL is valid. The Last-Modified header becomes
        // the Glide cache signature, so a cached image is reused until that header changes; a
        // missing header gives an empty key.
        if (Dataset.isOnline(this) && Tools.isImageUrlValid(imageUrl)) {

            if(view != null) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(imageUrl);
                            URLConnection connection = url.openConnection();
                            // Reading header fields performs the network request, which is why
                            // this runs on a background thread.
                            String cacheKey = connection != null && connection.getHeaderFields() != null
                                    && connection.getHeaderFields().get("Last-Modified") != null &&
                                    connection.getHeaderFields().get("Last-Modified").get(0) != null ?
                                    connection.getHeaderFields().get("Last-Modified").get(0) : "";

                            // HTTP connections are disconnected once the header has been read.
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }

                            if (isValidContextForGlide(TakeawayActivity.this)) {
                                final String cacheSignatureKey = cacheKey;

                                TakeawayActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The checks are repeated on the UI thread because the
                                        // screen may have finished since the background step.
                                        if (isValidContextForGlide(TakeawayActivity.this) &&
                                                Tools.isImageUrlValid(imageUrl) && view != null) {
                                            GlideApp.with(TakeawayActivity.this)
                                                    .load(imageUrl)
                                                    .signature(new ObjectKey(cacheSignatureKey))
                                                    .into(view);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                        }
                    }
                }.start();
            }
        }
    }

    public boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            final Activity activity = (Activity) context;

            // isDestroyed exists from API 17, so older versions check only isFinishing.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT > 16 && activity.isDestroyed())) {
                return false;
            }
        }

        return true;
    }


    public boolean checkEmailAddress(String emailAddress) {
        // Logged-in users always pass; otherwise the trimmed text must match the platform email
        // pattern, and a null address throws.
        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
            return true;
        }
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
    }

    public boolean isActivityDestroyed() {
        // Below API 17 there is no isDestroyed, so a configuration change or finishing is treated
        // as destroyed.
        if (Build.VERSION.SDK_INT > 16) {
            return isDestroyed();
        } else {
            return isChangingConfigurations() || isFinishing();
        }
    }
}
