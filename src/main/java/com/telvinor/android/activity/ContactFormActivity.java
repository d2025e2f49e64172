/*
 * Runs the checkout screen. It fills the contact and address form from saved user data, saved
 * account addresses and the chosen location, and builds the payment-method, cash-amount and
 * delivery-time choices from restaurant data fetched fresh for checkout. An order goes placeOrder
 * → prepareOrder (validates the form and builds currentOrder) → getServerTime (open status,
 * day-rollover check and an optional password re-entry) → processOrder. processOrder sends a plain
 * order or one with online payment, then opens the follow-up screen. For Google Pay, a Wallet
 * sheet runs between prepareOrder and getServerTime, and its answer comes back through
 * onActivityResult. State is shared through the dataset (user data, cart, voucher, server time,
 * current order) and through fields such as currentPaymentMethod, recurringPaymentValues and
 * orderCounter; prepareOrder refuses a new attempt until clearOrder or a successful order response
 * resets orderCounter to 0.
 */
package com.telvinor.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.telvinor.android.CartTools;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.GooglePayHelper;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.RestaurantDataRequestParameter;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.RestaurantDataRequestResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.Toast;
import com.google.maps.android.PolyUtil;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.data.Address;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Category;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.DeliveryArea;
import com.telvinor.android.data.DeliveryWindow;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.PaymentMethod;
import com.telvinor.android.data.PaymentUrl;
import com.telvinor.android.data.PolygonArea;
import com.telvinor.android.data.PostcodeArea;
import com.telvinor.android.data.Product;
import com.telvinor.android.data.RestaurantAbstract;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.data.Voucher;
import com.telvinor.android.database.OrderDataSource;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.addresses.datasources.UserAddressParameters;
import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource;
import com.telvinor.android.repositories.addresses.model.UserAddress;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.enums.OpeningStatus;
import com.telvinor.android.repositories.restaurant.model.RestaurantListItem;
import com.telvinor.android.repositories.service.RequestResponse;
import com.telvinor.android.repositories.service.requests.RequestErrorParser;
import com.telvinor.android.requests.parameters.BanksRequestParameter;
import com.telvinor.android.requests.parameters.CheckVoucherRequestParameter;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.parameters.ServerTimeRequestParameter;
import com.telvinor.android.requests.result.BanksRequestResult;
import com.telvinor.android.requests.result.CheckVoucherRequestResult;
import com.telvinor.android.requests.result.OrderRequestResult;
import com.telvinor.android.requests.result.OrderWithOnlinePaymentRequestResult;
import com.telvinor.android.requests.result.RecurringPaymentRequestResult;
import com.telvinor.android.requests.result.ServerTimeRequestResult;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasketTakeawayActivity, which supplies dataset, content, header, basket and the dialog
 * helpers used throughout. initContent creates a ContactFormContent, and the many casts of content
 * to that type rely on it.
 */
public class ContactFormActivity extends BasketTakeawayActivity {

    /**
     * Keys of the user-data map written by saveUserData. fillForms, setCountrySpecificAddress,
     * loginUserSuccessfull and prepareOrder use the same strings as literals (for example
     * "Phonenumber" and "FullAddress"). Changing a value here alone would split the saved data
     * between two keys.
     */
    public static final String SAVE_NAME = "Name";
    public static final String SAVE_COMPANYNAME = "Companyname";
    public static final String SAVE_PHONE = "Phonenumber";
    public static final String SAVE_POSTCODE = "Postcode";
    public static final String SAVE_DOOR = "Door";
    public static final String SAVE_STOCK = "Stock";
    public static final String SAVE_FLATNUMBER = "Flatnumber";
    public static final String SAVE_FLOOR = "Floor";
    public static final String SAVE_INTERCOM = "Intercom";
    public static final String SAVE_ENTRANCE = "Entrance";
    public static final String SAVE_REMARKS = "Remarks";
    public static final String SAVE_ACCESSCODE = "Accesscode";

    public static final String SAVE_COMPOUNDNAME = "CompoundName";
    /**
     * The stored key is spelled CompoundAdress, and the literals read in setCountrySpecificAddress
     * and written in prepareOrder use that same spelling; all three must stay identical for the
     * value to round-trip.
     */
    public static final String SAVE_COMPOUNDADDRESS = "CompoundAdress";
    /**
     * Same string as the preference key written by setTermsPrefsValue and the intent extra checked
     * by restoreTermsInstance.
     */
    public static final String SAVE_TERMS = "Terms";

    public static final String SAVE_APARTMENTNAME = "ApartmentName";
    public static final String SAVE_HOUSENAME = "Housename";
    public static final String SAVE_RESIDENCE = "Residence";
    public static final String SAVE_HOTELNAME = "HotelName";
    public static final String SAVE_ROOMNUMBER = "RoomNumber";
    public static final String SAVE_BUILDINGNAME = "BuildingName";

    /**
     * Keys used only for Vietnam. VietnamCity and VietnamDistrict hold node ids taken from the
     * dataset, not typed text. fillForms compares them with the current city and district before
     * it restores the ward and address.
     */
    public static final String SAVE_WARD = "Ward";
    public static final String SAVE_VIETNAMCITY = "VietnamCity";
    public static final String SAVE_VIETNAMDISTRICT = "VietnamDistrict";
    public static final String SAVE_ADDRESS = "FullAddress";
    public static final String SAVE_CITY = "City";

    /**
     * Numerically these equal the per-method states kept in recurringPaymentValues:
     * fetchRecurringPayment stores 1, 2 and 20, and processOrder sends 0 when the recurring option
     * is off.
     */
    public static final int SAVE_DETAILS = 1;
    public static final int USE_SAVED_DETAILS = 2;
    public static final int USE_SECURED_SAVED_DETAILS = 20;
    public static final int DONT_USE = 0;
    private static final int DAY_CHANGE = 2;
    /**
     * Return values of postcodeWithinDeliveryArea. prepareOrder switches on the same numbers, and
     * each of 1 to 3 leads to its own dialog that offers to edit the postcode or go back to the
     * restaurant list.
     */
    public static final int POSTCODE_OK = 0;
    public static final int POSTCODE_FALSE = 1;
    public static final int POSTCODE_MINIMUM_AMOUNT_FAIL = 2;
    public static final int POSTCODE_DELIVERY_COSTS_FAIL = 3;
    private static final int RESTAURANT_CLOSED = 1;

    /**
     * Taken from the dataset in layoutLoaded and updated in place by getRestaurantDataCheckout.
     * Many methods dereference it without a null check, so they depend on layoutLoaded having
     * found a current restaurant.
     */
    private RestaurantDetails restaurant = null;
    /**
     * Labels for the time spinner, rebuilt on each setTimes call: an optional prompt or ASAP label
     * first, then HH:mm slots in time order within each window.
     */
    private ArrayList<String> delivery_times = null;
    /* Maps each delivery time key to its Date */
    private HashMap<String, Date> deliveryTimesDateFormat = new HashMap<>();
    /**
     * Pairs of payment method id and display label, rebuilt by setPaymentMethods; null until the
     * first build. The id is what currentPaymentMethod, getSelectedPaymentMethod and
     * onSaveInstanceState compare against.
     */
    private ArrayList<Pair<Integer, String>> paymentMethods = null;
    /**
     * Holds pairs only for methods that have a details text, so this list can be shorter than
     * paymentMethods and does not line up with it by index.
     */
    private ArrayList<Pair<Integer, String>> paymentMethodsMessage = null;
    /**
     * -1 means nothing is chosen. layoutLoaded replaces it with the stored lastPaymentMethod
     * (default 0). resetTexts, updateBasket and prepareOrder re-read it from the content, so it
     * follows the spinner.
     */
    private int currentPaymentMethod = -1;
    /**
     * Amounts the customer may pay cash with, built by setPaymentParts. Index 0 is always the
     * exact order total, so a selected index of 0 means no change is needed.
     */
    private ArrayList<BigDecimal> paymentPartsMethod = null;
    /**
     * Amount picked from paymentPartsMethod. It is kept so that a rebuilt list can reselect it,
     * and it is saved across recreation under selected_payment_part.
     */
    private BigDecimal selectedPaymentPart = BigDecimal.ZERO;
    /**
     * Index into dataset.getBanks() to reselect after a rebuild; -1 means none. fetchBanks passes
     * it to the content and, when the cached list is used, resets it so that a restored choice is
     * applied once.
     */
    private int selectedBank = -1;

    /**
     * Id of the saved account address that setAddress put into the form; null when the fields were
     * typed or cleared. prepareOrder sends it as the address id.
     */
    private String selectedAddressId = null;

    /**
     * Last delivery-time label read from the content. It is passed back to setTimes so the spinner
     * keeps its choice when the list is rebuilt.
     */
    private String selectedDeliveryTime;

    /**
     * Re-entry guard. prepareOrder only proceeds at 0 and raises it to 1. clearOrder and a
     * successful order response set it back to 0, so a second tap while a request is running is
     * ignored.
     */
    private int orderCounter = 0;
    /**
     * Order built by prepareOrder and read by getServerTime and processOrder. While it exists it
     * is written into the saved instance state, so it survives recreation.
     */
    private Order currentOrder = null;

    /**
     * Set once layoutLoaded has run. onResume reloads account addresses only after that, because
     * the address callback writes into form fields.
     */
    private boolean layoutLoaded = false;
    private boolean addressesLoaded = false;

    /**
     * Per payment method id, the recurring-payment state shown by the content. 1 means fetched
     * with nothing stored, 2 means the server lists the method as stored, and 20 is set for
     * entries of the special list. A missing key means not fetched yet.
     */
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<Integer, Integer>();
    /**
     * Whether the recurring checkbox (tag 43) was ticked when prepareOrder ran. getServerTime uses
     * it to decide on password re-entry, and processOrder uses it to choose the recurring value it
     * sends.
     */
    private boolean recurringPaymentSelected = false;

    private static final int ORDER_OK = 0;
    /**
     * Request code passed to AutoResolveHelper.resolveTask; onActivityResult handles only results
     * carrying this code.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;
    /**
     * Its value equals the extra key under which processOrder passes the Google Pay token to
     * FinishPaymentActivity.
     */
    public static final String GOOGLE_PAY_TOKEN = "google_pay_token";
    private PaymentsClient googlePaymentsClient;
    /**
     * Set from the isReadyToPay answer. When Google Pay is chosen, placeOrder opens the Wallet
     * sheet only if this is true, and otherwise opens the Google Pay app or its store page.
     */
    private boolean googlePayReady = false;
    /**
     * Token parsed from the PaymentData JSON in onActivityResult and later handed to
     * FinishPaymentActivity.
     */
    private String googlePayToken;
    /**
     * True while the Wallet sheet is open. It is mirrored in shared preferences so that a
     * recreated activity still sees it in onCreate; saveUserData does nothing while it is set.
     */
    private boolean googlePayPaymentInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TakeawayLog.log("Checkout screen opened");
        // Read before anything else. An activity rebuilt while the Wallet sheet was open then
        // keeps skipping saveUserData until onActivityResult clears the flag.
        googlePayPaymentInProgress = SharedPreferenceProvider.getData("googlePayPaymentInProgress", false);
        // Starts the asynchronous readiness check. Its callback calls setPaymentMethods, which
        // does nothing until layoutLoaded has set the restaurant.
        initGooglePayClient();

        restoreTermsInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bit 0x80 of oldScreenConfiguration suppresses page tracking for this start.
        if ((oldScreenConfiguration & 0x80) != 0x80) {
            EventTrackerManager.trackContactPage();
        }
        // -1 has every bit set. Unless the field is reassigned before the next onStart, that start
        // sees bit 0x80 and skips tracking.
        oldScreenConfiguration = -1;
    }

    private void initGooglePayClient() {

        // Uses the production Wallet environment. The client is kept for the later loadPaymentData
        // call in requestGooglePayment.
        googlePaymentsClient =
                Wallet.getPaymentsClient(
                        this,
                        new Wallet.WalletOptions.Builder()
                                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                                .build());

        // The readiness request JSON comes from GooglePayHelper and is turned into the Wallet
        // request type through its JSON text.
        IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(GooglePayHelper.getIsReadyToPayRequest().toString());
        Task<Boolean> task =
                googlePaymentsClient.isReadyToPay(isReadyToPayRequest);
        task.addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        try {
                            boolean result =
                                    task.getResult(ApiException.class);
                            if (result == true) {
                                googlePayReady = true;
                            } else {
                                googlePayReady = false;
                            }
                        } catch (ApiException exception) {
                            // readiness stays unchanged
                        }

                        // Runs after success and after ApiException alike, so the list is rebuilt
                        // with the new readiness. Whether Google Pay (id 30) appears in the list
                        // depends on isGooglePayEnabled, not on this flag.
                        setPaymentMethods();
                    }
                });
    }

    public boolean isGooglePayReady() {
        return googlePayReady;
    }

    /**
     * Gate by platform and country only: API level 19 or higher, and a current country whose
     * internal code is BE or PL. A null country yields false instead of throwing.
     */
    public boolean isGooglePayEnabled() {
        return Build.VERSION.SDK_INT >= 19 &&
                (dataset.getCurrentCountry() != null &&
                        (dataset.getCurrentCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_BE) ||
                                dataset.getCurrentCountry().getCountryInternalCode().equals(Country.COUNTRYCODE_PL)));
    }

    /**
     * Used when Google Pay is chosen but the readiness check said no. Any exception from launching
     * the app sends control to the store listing; if no activity handles market: links, the web
     * listing is opened instead.
     */
    private void startGooglePayApp() {
        try {
            Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.walletnfcrel");
            startActivity(intent);
        } catch (Exception e) {
            // No Google Pay App installed
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.walletnfcrel")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.walletnfcrel")));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // RESULT_OK carries the Wallet answer as JSON in the intent.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        try {
                            JSONObject googlePayObject = new JSONObject(paymentData.toJson());
                            // The token sits at paymentMethodData.tokenizationData.token in that
                            // JSON.
                            googlePayToken = googlePayObject.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
                            // Resumes the order flow that placeOrder paused. getServerTime
                            // re-checks the restaurant and then processOrder sends the
                            // online-payment request, which forwards this token.
                            getServerTime();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        googlePayPaymentInProgress = false;
                        break;
                    case RESULT_CANCELED:
                        // On cancel, fillForms(true) writes back the saved data that placeOrder
                        // stored just before the sheet opened, and clearOrder releases the guard
                        // so the user can try again.
                        fillForms(true);
                        clearOrder();
                        googlePayPaymentInProgress = false;
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        // On error, the Wallet status code and message go to the crash log and the
                        // prepared order is dropped.
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        Crashlytics.log("Google Pay Error: " + status.getStatusCode() + " : " + status.getStatusMessage());
                        clearOrder();
                        googlePayPaymentInProgress = false;
                        break;

                    default:
                        googlePayPaymentInProgress = false;
                        break;
                }
                // The persisted flag is cleared for every result code of this request, matching
                // the field resets in each case.
                SharedPreferenceProvider.setData("googlePayPaymentInProgress", false);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the Wallet payment request from the cart total (calculateCartTotal with its last
     * argument false) and the country data, then lets AutoResolveHelper show the sheet. The answer
     * arrives in onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    private void requestGooglePayment() {

        // The country's internal code is what goes in as the first GooglePayHelper argument; the
        // ISO currency code is derived separately below from the country's ISO code.
        String currencyCode =  dataset.getCurrentCountry().getCountryInternalCode();
        String totalPrice =
                        CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false).toString();

        String isoCode = Tools.getCurrencyCode(dataset.getCurrentCountry().getIsoCode());
        String country = dataset.getCurrentCountry().getPlatformName();

        PaymentDataRequest request = null;
        try {
            request = PaymentDataRequest.fromJson(
                    GooglePayHelper.getPaymentDataRequest(this, currencyCode, totalPrice, isoCode, country).toString());

            // resolveTask starts the sheet for this activity and delivers its outcome to
            // onActivityResult instead of returning it here.
            AutoResolveHelper.resolveTask(
                    googlePaymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        dataset.setCrashlyticsTracking(getPageTag());
        // Without a country list the app state is treated as lost, and activityOutofDate deals
        // with it.
        if (dataset.getCountryList() == null) {
            activityOutofDate();
        }
        // Only once the layout is loaded, since the address callback writes into the form.
        // addressesLoaded goes back to true in loginUserSuccessfull when the list arrives.
        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn() && layoutLoaded) {
            addressesLoaded = false;
            getUserAddresses();
        }
        // Re-fetches restaurant data each time the screen returns to the front, so open status,
        // prices, costs and payment methods are current before ordering.
        if (restaurant != null) {
            getRestaurantDataCheckout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps the typed values when the user leaves the screen. saveUserData
        // skips itself while the Google Pay sheet is open.
        saveUserData();

    }


    /**
     * Stores the values entered in the form as user data and writes them out.
     */
    private void saveUserData() {
        // The Wallet sheet pauses this activity. Skipping here keeps the values written by
        // placeOrder just before the sheet opened, which the cancel branch of onActivityResult
        // restores.
        if (!googlePayPaymentInProgress) {
            // The country-specific part below reads the current country, so nothing is saved
            // without a country list.
            if (dataset.getCountryList() != null) {

                // Fields are read by numeric tag. The general tags are listed at fillForms; the
                // country tags follow the keys they are stored under here: 4 Flatnumber, 6
                // Entrance, 7 Stock, 8 Door, 9 Floor, 10 Accesscode, 11 Intercom, 12 Ward, 14
                // ApartmentName, 15 RoomNumber, 16 HotelName, 17 BuildingName, 18 CompoundName, 19
                // CompoundAdress.
                ContactFormContent myContent = (ContactFormContent) content;
                HashMap<String, String> oldUserData = new HashMap<>();

                /* General input */
                oldUserData.put(SAVE_NAME, myContent.getEditTextValue(30));
                oldUserData.put(SAVE_COMPANYNAME, myContent.getEditTextValue(31));
                oldUserData.put(SAVE_PHONE, myContent.getEditTextValue(32));
                // The e-mail is kept on the dataset rather than in the map, which is why fillForms
                // and checkVoucher read dataset.getEmail().
                dataset.setEmail(myContent.getEditTextValue(33));
                oldUserData.put(SAVE_ADDRESS, myContent.getEditTextValue(0));
                // Upper-cased with the English locale, as the postcode comparison helpers also
                // upper-case with it, so both sides use the same casing.
                oldUserData.put(SAVE_POSTCODE, myContent.getEditTextValue(1).toUpperCase(Locale.ENGLISH));
                oldUserData.put(SAVE_CITY, myContent.getEditTextValue(2));

                /* Country specific input */
                String countryICode = dataset.getCurrentCountry().getCountryInternalCode();
                // Each country stores only the extras its form shows. AT and PL are tested first;
                // any other country for which isLieferandoCountry is true stores only Floor, even
                // if a later branch would also match its code.
                if (countryICode.equals(Country.COUNTRYCODE_AT)) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_STOCK, myContent.getEditTextValue(7));
                    oldUserData.put(SAVE_DOOR, myContent.getEditTextValue(8));
                } else if (countryICode.equals(Country.COUNTRYCODE_PL)) {
                    oldUserData.put(SAVE_FLATNUMBER, myContent.getEditTextValue(4));
                    oldUserData.put(SAVE_ACCESSCODE, myContent.getEditTextValue(10));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                } else if (dataset.isLieferandoCountry()) {
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                } else if (countryICode.equals(Country.COUNTRYCODE_BG)) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                    oldUserData.put(SAVE_APARTMENTNAME, myContent.getEditTextValue(14));
                } else if (countryICode.equals(Country.COUNTRYCODE_RO)) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                    oldUserData.put(SAVE_APARTMENTNAME, myContent.getEditTextValue(14));
                    oldUserData.put(SAVE_INTERCOM, myContent.getEditTextValue(11));
                } else if (countryICode.equals(Country.COUNTRYCODE_VN)) {
                    // City and district are stored as node ids from the dataset, with an empty
                    // string when none is selected.
                    oldUserData.put(SAVE_VIETNAMCITY, dataset.getCurrentVietnamCity() != null ? dataset.getCurrentVietnamCity().getNodeId() : "");
                    oldUserData.put(SAVE_VIETNAMDISTRICT, dataset.getCurrentVietnamDistrict() != null ? dataset.getCurrentVietnamDistrict().getNodeId() : "");
                    oldUserData.put(SAVE_WARD, myContent.getEditTextValue(12));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                    oldUserData.put(SAVE_APARTMENTNAME, myContent.getEditTextValue(14));
                    oldUserData.put(SAVE_ROOMNUMBER, myContent.getEditTextValue(15));
                    oldUserData.put(SAVE_BUILDINGNAME, myContent.getEditTextValue(17));
                    oldUserData.put(SAVE_HOTELNAME, myContent.getEditTextValue(16));
                    oldUserData.put(SAVE_COMPOUNDNAME, myContent.getEditTextValue(18));
                    oldUserData.put(SAVE_COMPOUNDADDRESS, myContent.getEditTextValue(19));
                    // Residence comes from the content's selector, not from a tagged text field.
                    oldUserData.put(SAVE_RESIDENCE, myContent.getSelectedResidence());
                } else if (countryICode.equals(Country.COUNTRYCODE_PT)) {
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                }
                // Remarks are remembered only when the remark saver is on. Otherwise an empty
                // string replaces any earlier saved remark.
                if (((ContactFormContent) content).isRemarkSaverEnabled()) {
                    oldUserData.put(SAVE_REMARKS, ((ContactFormContent) content).getEditTextValue(41));
                } else {
                    oldUserData.put(SAVE_REMARKS, "");
                }

                /* Set user data in the dataset */
                dataset.setUserData(oldUserData);
                /* Persist this data */
                dataset.writeUserData();
                // Preferences are written only after a method has been chosen, so an untouched
                // screen does not store -1 as the last method.
                if (currentPaymentMethod > -1) {
                    SharedPreferenceProvider.setData("lastPaymentMethod", currentPaymentMethod);
                    // Tag 34 is the sign-up checkbox and tag 42 the remarks checkbox, the same
                    // tags layoutLoaded restores them into.
                    SharedPreferenceProvider.setData("check_signup", ((ContactFormContent) content).getCheckBoxValue(34));
                    SharedPreferenceProvider.setData("check_remarks", ((ContactFormContent) content).getCheckBoxValue(42));
                }
            }
        }
    }

    @Override
    protected void initHeader() {
        header = new SmallHeader();
    }

    @Override
    protected void initContent() {
        // The casts of content to ContactFormContent throughout this class rely on this factory.
        content = new ContactFormContent();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The order and the recurring choice are saved only while an order is in flight.
        // restoreState reads recurringPaymentSelected only when an order came back.
        if (currentOrder != null) {
            bundle.putSerializable("current_order", currentOrder);
            bundle.putBoolean("recurringPaymentSelected", recurringPaymentSelected);
        }
        // restoreState applies the scroll position last, after the fields are filled.
        bundle.putInt("scroll_position", ((ContactFormContent) content).getScrollPosition());
        bundle.putInt("focussed_edittext", ((ContactFormContent) content).getFocussedEditText());

        bundle.putString("selected_delivery_time", ((ContactFormContent) content).getSelectedDeliveryTime());
        bundle.putString("remarks", ((ContactFormContent) content).getEditTextValue(41));
        if (selectedAddressId != null) {
            bundle.putString("selectedAddress", selectedAddressId);
        }
        // For each offered method its sub-choice is saved: the selected cash amount when id 0 is
        // offered, and the bank index when id 3 is offered.
        if (paymentMethods != null) {
            for (Pair<Integer, String> pair : paymentMethods) {
                if (pair != null && pair.first != null) {
                    if (pair.first == 0) {
                        // Saved as the amount rather than the index, because setPaymentParts
                        // rebuilds the list after recreation and the amount is what it reselects.
                        bundle.putSerializable("selected_payment_part", paymentPartsMethod.get(((ContactFormContent) content).getSelectedPaymentPart()));
                    } else if (pair.first == 3) {
                        bundle.putInt("selected_bank_index", ((ContactFormContent) content).getSelectedBank());
                    }
                }
            }
            if (recurringPaymentValues != null) {
                bundle.putSerializable("recurring_values", recurringPaymentValues);
            }
        }
        // Tag 50 is the voucher code field; restoreState writes this value back without a null
        // check.
        if (((ContactFormContent) content).getEditTextValue(50) != null) {
            bundle.putString("voucher_code", ((ContactFormContent) content).getEditTextValue(50));
        }
    }

    /* Fetch up-to-date restaurant data for the checkout and refill the form */
    private void getRestaurantDataCheckout() {
        if (restaurant != null) {
            final RestaurantDataRequestParameter params = new RestaurantDataRequestParameter();
            // Device GPS coordinates when canUseGPSLatLng allows them, otherwise the coordinates
            // the user selected. processOrder makes the same choice when it sends the order.
            if (canUseGPSLatLng()) {
                params.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                params.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
            } else {
                params.setLongitude(Double.toString(dataset.getSelectedLongitude()));
                params.setLatitude(Double.toString(dataset.getSelectedLatitude()));
            }
            // Postcode, delivery area and Vietnam district select which area's prices and costs
            // the server returns.
            params.setPostcode(dataset.getCurrentPostcode());
            params.setDeliveryArea(dataset.getCurrentDeliveryArea());
            params.setVietnamDeliveryArea(dataset.getCurrentVietnamDistrict());
            params.setRestaurant(restaurant);
            params.setUserAccount(dataset.getUserInfo());
            params.setClientId(dataset.getClientID());

            TakeawayLog.log("getRestaurantDataCheckout WS start");

            dataset.getRequestHelper().sendRestaurantDataRequest(params, new RequestEventHandler(this) {
                @Override
                public void onResult(RequestResult result) {
                    TakeawayLog.log("getRestaurantDataCheckout WS success");
                    // Emergency messages are handled before the result is used.
                    processEmergencyMessage(result);

                    RestaurantDataRequestResult myResult = (RestaurantDataRequestResult) result;
                    if (myResult.getRestaurant() != null) {
                        // Server time and weekday are refreshed here because setTimes builds its
                        // slots from dataset.getServerTime() and getOrderStatus compares against
                        // it later.
                        dataset.setServerTime(myResult.getServerTime());
                        dataset.setWeekday(myResult.getWeekday());
                        String openStatus = myResult.getRestaurant().getOpenClosed(dataset.getOrderingMode());
                        /* Only update the openstatus if it's different */
                        if (!openStatus.equals(restaurant.getOpenClosed(dataset.getOrderingMode()))) {
                            restaurant.setOpenClosed(openStatus, dataset.getOrderingMode());
                        }
                        // Only these fields are copied onto the existing restaurant object;
                        // everything else keeps the values loaded earlier.
                        restaurant.setMinimumAmount(myResult.getRestaurant().getMinimumAmount());
                        restaurant.setDeliveryCosts(myResult.getRestaurant().getDeliveryCosts());
                        restaurant.setDeliverInfo(myResult.getRestaurant().getDeliverInfo());
                        restaurant.setPickUpInfo(myResult.getRestaurant().getPickUpInfo());
                        restaurant.setPaymentMethods(myResult.getRestaurant().getPaymentMethods());
                        restaurant.setPostcodeCosts(myResult.getRestaurant().getPostcodeCosts());

                        // The updated object is also written back into the dataset's restaurant
                        // map, so other screens see the new data.
                        dataset.getRestaurantDetails().put(restaurant.id, restaurant);
                        // fillRestaurantInfo rebuilds payment methods, cash amounts and times from
                        // the new data. fillForms(false) then restores saved data only where it
                        // fits the current address, and may start the account address fetch.
                        fillRestaurantInfo();
                        fillForms(false);

                        // Runs after fillForms so the e-mail field (tag 33) stays empty even if
                        // fillForms had just set it.
                        if(myResult.isClearEmail()) {
                            ((ContactFormContent) content).setEditTextValue(33, "", false);
                        }

                        // The minimum amount may have changed, so the button state is recomputed
                        // last.
                        updateOrderButton();
                    } else {
                        // The answer has no restaurant: go back to the menu screen, clearing
                        // activities above it.
                        Intent intent = new Intent(ContactFormActivity.this, MenuCardActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                    }
                }

                @Override
                public void onError(RequestError errorResult) {
                    TakeawayLog.log(new Throwable(errorResult.getErrorMessage() + " " + params.getParameters()));
                    TakeawayLog.log("getRestaurantDataCheckout WS error with code: " + errorResult.getErrorCode());

                    // Code -2 shows a connection-problem dialog whose button calls
                    // activityOutofDate. Any other code shows the server's message with a
                    // notification title.
                    if (errorResult.getErrorCode().equals("-2")) {
                        View.OnClickListener tryAgainListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activityOutofDate();
                            }
                        };

                        TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this,
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                                tryAgainListener,
                                null);
                        showTakeawayDialog(dialog, null);
                    } else {
                        TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this,
                                getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                errorResult.getErrorMessage(), null, null);
                        showTakeawayDialog(dialog, null);
                    }
                }

            }, true);
        }
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState) {
        super.layoutLoaded(savedInstanceState);
        // Basket totals on this screen include the voucher amount.
        basket.setIncludeVoucherPrice(true);
        // Raised before the early returns, so it is true even when no country list or restaurant
        // is available.
        layoutLoaded = true;

        if (dataset.getCountryList() == null) {
            return;
        }

        if (dataset.getCurrentRestaurant() == null) {
            return;
        }

        restaurant = dataset.getCurrentRestaurant();

        if (isTablet()) {
            header.resetSearchTexts("", "", null);
        }

        // The last used method is preselected, or 0 when none was stored.
        currentPaymentMethod = SharedPreferenceProvider.getData(
                "lastPaymentMethod", 0);
        // Sign-up checkbox
        ((ContactFormContent) content).setCheckBoxValue(
                34,
                SharedPreferenceProvider.getData(
                        "check_signup", false));

        // Remarks checkbox
        ((ContactFormContent) content).setCheckBoxValue(
                42,
                SharedPreferenceProvider.getData(
                        "check_remarks", false));

        // With saved state the fields come from the bundle and no restaurant request is sent from
        // here. On a fresh start the restaurant data is fetched and stored recurring details are
        // requested.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            header.setLayoutMode(0, false);

            getRestaurantDataCheckout();

            // Recurring details are fetched only for methods that isRecurringPayment accepts; for
            // id 18 that also requires a logged-in user.
            if (isRecurringPayment(currentPaymentMethod)) {
                fetchRecurringPayment(currentPaymentMethod);
            }
        }
        // Id 3 needs a bank list, since prepareOrder refuses that method without a chosen bank. It
        // is fetched in both the fresh and the restored case.
        if (currentPaymentMethod == 3) {
            fetchBanks();
        }
    }

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle instance) {
        // The order and the map are cast back from the Serializable values written by
        // onSaveInstanceState.
        currentOrder = (Order) instance.getSerializable("current_order");
        if (currentOrder != null) {
            recurringPaymentSelected = instance.getBoolean("recurringPaymentSelected");
        }
        selectedAddressId = instance.getString("selectedAddress");
        // fillForms(true) runs first, so the bundle values set afterwards (remarks, focus, voucher
        // code) win over saved user data.
        fillForms(true);
        if (instance.getString("remarks") != null) {
            ((ContactFormContent) content).setEditTextValue(
                    41, instance.getString(
                    "remarks"), false);
        }
        ((ContactFormContent) content)
                .setFocussedEditText(instance.getInt("focussed_edittext"));
        selectedDeliveryTime = instance.getString("selected_delivery_time");
        // null when no cash amount was saved, for instance because id 0 was not offered; ZERO then
        // matches no amount in the rebuilt list.
        selectedPaymentPart = (BigDecimal) instance.getSerializable(
                "selected_payment_part");
        if (selectedPaymentPart == null) {
            selectedPaymentPart = BigDecimal.ZERO;
        }
        selectedBank = instance.getInt("selected_bank_index");
        if (instance
                .getSerializable("recurring_values") != null) {
            recurringPaymentValues = (HashMap<Integer, Integer>) instance
                    .getSerializable("recurring_values");
        }

        // Voucher code field
        ((ContactFormContent) content).setEditTextValue(50,
                instance.getString("voucher_code"), false);

        // Rebuilds payment methods, amounts and times. The selectedPaymentPart and selectedBank
        // restored above let the rebuilt lists reselect the saved choices.
        fillRestaurantInfo();

        ((ContactFormContent) content)
                .setListPosition(instance.getInt("scroll_position"));
        updateOrderButton();
        // Bundle.getBoolean returns false when maps_visible is absent.
        if (instance.getBoolean("maps_visible")) {
            content.showMap(false);
        }
    }

    @Override
    public void resetTexts() {
        super.resetTexts();
        if (restaurant != null) {
            // Current choices are read back from the content before fillRestaurantInfo rebuilds
            // the lists with new texts, so the rebuild can reselect them.
            selectedDeliveryTime = ((ContactFormContent) content)
                    .getSelectedDeliveryTime();
            currentPaymentMethod = ((ContactFormContent) content).getSelectedPaymentMethod();
            int selectedPartMethod = ((ContactFormContent) content).getSelectedPaymentPart();
            if (paymentPartsMethod != null && selectedPartMethod < paymentPartsMethod.size()) {
                selectedPaymentPart = paymentPartsMethod.get(selectedPartMethod);
            }

            // Reset first; the bank index is taken over again only when method 3 is offered.
            selectedBank = -1;
            if (paymentMethods != null && !paymentMethods.isEmpty()) {
                for (Pair<Integer, String> pair : paymentMethods) {
                    if (pair.first == 0) {
                        selectedPartMethod = ((ContactFormContent) content)
                                .getSelectedPaymentPart();
                        if (paymentPartsMethod != null
                                && selectedPartMethod < paymentPartsMethod.size()) {
                            selectedPaymentPart = paymentPartsMethod.get(selectedPartMethod);
                        }
                    } else if (pair.first == 3) {
                        selectedBank = ((ContactFormContent) content).getSelectedBank();
                    }
                }
            }

            fillRestaurantInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the map first, then an open basket, and only then leaves the screen.
        if (content.isMapVisible()) {
            ((ContactFormContent) content).closeMap();
        } else if (basket.getView().getVisibility() == View.VISIBLE) {
            basket.closeBasket(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void loginUserSuccessfull(UserInfo userInfo) {
        super.loginUserSuccessfull(userInfo);
        // Also the last step of updateUserAddresses, which feeds a fresh address list into this
        // method.
        addressesLoaded = true;

        UserAddress selectedObject = null;

        // Saved addresses are matched only when there are some and the restaurant has no delivery
        // polygon. In every other case the id is looked up from the typed street, postcode and
        // city.
        if (userInfo.getAddresses() != null && !userInfo.getAddresses().isEmpty()
                && restaurant.getPolygonStatus().equals(RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
            // Pick the matching address with the selected id, otherwise the first matching one
            if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
                // Example: A and B are both in the current city and district, and
                // selectedAddressId is B's id. A is taken first, the loop goes on, and B replaces
                // it. With no selected id the loop stops at A.
                for (UserAddress address : userInfo.getAddresses()) {
                    if (address.getVietnamCity() != null
                            && address.getVietnamDistrict() != null
                            && address.getVietnamId().equals(
                            dataset.getCurrentVietnamCity().getNodeId())
                            && address.getVietnamDistrict().equals(
                            dataset.getCurrentVietnamDistrict().getNodeId())) {
                        if (selectedObject == null) {
                            selectedObject = address;
                            if (selectedAddressId == null || selectedAddressId.length() == 0) {
                                break;
                            }
                        }
                        if (address.getAddressId().equals(selectedAddressId)) {
                            selectedObject = address;
                            break;
                        }
                    }
                }
            } else {
                // Without a current postcode there is nothing to compare, and the method returns
                // before it fills name, e-mail, phone or payment methods.
                if (dataset.getCurrentPostcode() == null) {
                    return;
                }
                // Both sides are trimmed, stripped of newlines and upper-cased. When the country
                // has a parent postcode regex, spaces are also removed and both sides go through
                // matchPostcode, so they are compared in the same form.
                String userInput = dataset.getCurrentPostcode().trim()
                        .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                    userInput = matchPostcode(userInput.replaceAll(" ", ""));
                }
                for (UserAddress address : userInfo.getAddresses()) {
                    // getId() of a saved address is its postcode, the same value setAddress writes
                    // into the postcode field.
                    if (address.getId() != null) {
                        String postcodeToCompare = address.getId();
                        if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                            postcodeToCompare = matchPostcode(postcodeToCompare.replaceAll(" ", ""));
                        }
                        // Exact equality here, whereas fillForms and checkPostcodeIsDeliveryArea
                        // accept a postcode that merely contains the current one.
                        if (postcodeToCompare.equals(userInput)) {
                            if (selectedObject == null) {
                                selectedObject = address;
                                if (selectedAddressId == null || selectedAddressId.length() == 0) {
                                    break;
                                }
                            }
                            if (address.getAddressId().equals(selectedAddressId)) {
                                selectedObject = address;
                                break;
                            }
                        }
                    }
                }
            }

            // Only use the matched address when the restaurant has no delivery polygon
            if (selectedObject != null && restaurant != null
                    && restaurant.getPolygonStatus().equals(RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
                // setAddress fills the fields and records the address id.
                setAddress(selectedObject);
            } else {
                // No match: the previous id is dropped, so the order is not sent with an address
                // that does not fit.
                selectedAddressId = null;
            }
        } else {
            // No usable saved addresses: look up the address id matching the street, postcode
            // and city fields
            selectedAddressId = getAddressIdByUserInputMatch(
                    ((ContactFormContent) content)
                            .getEditTextValue(0)
                            .trim(),
                    ((ContactFormContent) content)
                            .getEditTextValue(1)
                            .trim(),
                    ((ContactFormContent) content)
                            .getEditTextValue(2)
                            .trim());
        }

        // The scroll position is taken before the fields change and set back after resetTexts.
        int listPosition = ((ContactFormContent) content).getScrollPosition();

        // Fill name, email and phone fields with user data
        if (userInfo.getName() != null && userInfo.getName().length() > 0) {
            ((ContactFormContent) content)
                    .setEditTextValue(
                            30, userInfo
                                    .getName(), true);
        }
        // Falls back to the account user name when the account has no e-mail.
        if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
            ((ContactFormContent) content).setEditTextValue(
                    33, userInfo.getEmail().trim(),
                    true);
        } else {
            ((ContactFormContent) content).setEditTextValue(
                    33, userInfo.getUserName().trim(), true);
        }

        HashMap<String, String> userData = dataset.getUserData();
        // The phone number from locally saved data is written after setAddress ran, so it replaces
        // the phone number of a matched address.
        if (userData != null && userData.get("Phonenumber") != null
                && userData.get("Phonenumber").length() > 0) {
            ((ContactFormContent) content).setEditTextValue(
                    32,
                    userData.get("Phonenumber"), false);
        }
        content.resetTexts();

        ((ContactFormContent) content).setListPosition(listPosition);

        // Rebuilt because logging in changes whether id 18 counts as recurring.
        setPaymentMethods();

        // For id 18 the stored details can only be fetched once a user is logged in, so the fetch
        // happens here.
        if (currentPaymentMethod == 18
                && dataset.getCurrentCountry().getRecurringPaymentsEnabled() != null
                && (dataset.getCurrentCountry().getRecurringPaymentsEnabled()
                .contains(currentPaymentMethod))) {
            fetchRecurringPayment(currentPaymentMethod);
        }
    }

    @Override
    public void logoutUser() {
        super.logoutUser();

        TakeawayLog.log("Checkout - user logout event");

        // Focus is captured before resetTexts and set back after it.
        int focusedEditText = ((ContactFormContent) content).getFocussedEditText();
        // An account address no longer applies once the user has logged out.
        selectedAddressId = null;
        content.resetTexts();
        ((ContactFormContent) content).setFocussedEditText(focusedEditText);
        // Id 18 loses its recurring status when logged out, so the list is rebuilt and the stored
        // state for 18 is removed.
        setPaymentMethods();

        if (currentPaymentMethod == 18) {
            recurringPaymentValues.remove(currentPaymentMethod);
        }
    }

    /**
     * Fill all the required forms.
     * Field tags: 0 street, 1 postcode, 2 city, 3 suburb, 12 ward, 30 name, 31 company name,
     * 32 phone, 33 email, 41 remarks, 50 voucher code.
     *
     * @param checkIsLoggedIn when set, the saved user data is filled in whatever the login state
     *                        and the saved addresses are not fetched
     */
    private void fillForms(boolean checkIsLoggedIn) {
        HashMap<String, String> userDataHash = dataset.getUserData();
        // With no saved user data nothing is filled, including the voucher code at the end.
        if (userDataHash != null) {
            String countryId = dataset.getCurrentCountry().getCountryInternalCode();

            // Street and house number come from the location chosen earlier, and a null house
            // number adds nothing. Example: street Main Street and number 12 give Main Street 12.
            if (dataset.getCurrentStreet() != null
                    && dataset.getCurrentStreet().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(
                                0, dataset
                                        .getCurrentStreet() == null ? "" : dataset.getCurrentStreet()
                                        + (dataset.getCurrentHouseNumber() == null ? "" : " "
                                        + dataset.getCurrentHouseNumber()),
                                checkIsLoggedIn);
            }

            // For UK the postcode field shows the delivery area name instead of the postcode.
            if (countryId.equals(Country.COUNTRYCODE_UK) && dataset.getCurrentDeliveryArea() != null) {
                ((ContactFormContent) content)
                        .setEditTextValue(1,
                                dataset.getCurrentDeliveryArea().getName(), checkIsLoggedIn);
            } else if (dataset.getCurrentPostcode() != null
                    && dataset.getCurrentPostcode().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(1,
                                dataset.getCurrentPostcode(), checkIsLoggedIn);
            }

            if (dataset.getCurrentCity() != null && dataset.getCurrentCity().length() > 0) {
                ((ContactFormContent) content)
                        .setEditTextValue(2,
                                dataset.getCurrentCity(), checkIsLoggedIn);
            }

            // For BE and DE, field 3 shows the delivery area name, or is hidden when there is no
            // area.
            if (countryId.equals(Country.COUNTRYCODE_BE) || countryId.equals(Country.COUNTRYCODE_DE)) {
                if (dataset.getCurrentDeliveryArea() != null) {
                    ((ContactFormContent) content).setEditTextValue(
                            3,
                            dataset.getCurrentDeliveryArea().getName(), checkIsLoggedIn);
                } else {
                    ((ContactFormContent) content)
                            .hideEditText(3);
                }
            }

            UserInfo user = dataset.getUserInfo();

            // Saved data is used only when it includes a postcode key; saveUserData always writes
            // one.
            if (userDataHash.get("Postcode") != null) {

                // With checkIsLoggedIn true, the saved address, postcode and city overwrite the
                // fields whatever the current location is, followed by the country extras.
                if (checkIsLoggedIn) {
                    if (userDataHash.get("FullAddress") != null
                            && userDataHash.get("FullAddress").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                0,
                                userDataHash.get("FullAddress"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Postcode") != null
                            && userDataHash.get("Postcode").length() > 0) {
                        ((ContactFormContent) content)
                                .setEditTextValue(
                                        1,
                                        userDataHash.get("Postcode"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("City") != null
                            && userDataHash.get("City").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                2, userDataHash
                                        .get("City"), checkIsLoggedIn);
                    }
                    if (!countryId.equals(Country.COUNTRYCODE_VN)) {
                        if (userDataHash.get("Postcode") != null
                                && userDataHash.get("Postcode").length() > 0) {
                            ((ContactFormContent) content)
                                    .setEditTextValue(
                                            1,
                                            userDataHash.get("Postcode"), checkIsLoggedIn);
                        }
                        if (userDataHash.get("City") != null
                                && userDataHash.get("City").length() > 0) {
                            ((ContactFormContent) content).setEditTextValue(
                                    2, userDataHash
                                            .get("City"), checkIsLoggedIn);
                        }
                    }
                    setCountrySpecificAddress(checkIsLoggedIn);
                } else if (restaurant.getPolygonStatus().equals(
                        RestaurantAbstract.PolygonStatus.NO_POLYGON)) {
                    // Restaurant without a polygon: saved address parts are used only when the
                    // saved postcode contains the current one, and only to fill empty fields, so a
                    // location chosen in this session is not overwritten.
                    if (!countryId.equals(Country.COUNTRYCODE_VN)) {
                        // Example: saved 1234 AB and current 1234AB. With a parent regex both lose
                        // their spaces and go through matchPostcode. Without one, 1234 AB does not
                        // contain 1234AB and nothing is filled.
                        String postcodeToCompare = userDataHash.get("Postcode").trim()
                                .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                        String userInput = dataset.getCurrentPostcode().trim()
                                .replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
                        if (dataset.getCurrentCountry().getParentPostcodeRegex() != null) {
                            postcodeToCompare = matchPostcode(postcodeToCompare
                                    .replaceAll(" ", ""));
                            userInput = matchPostcode(userInput.replaceAll(" ", ""));
                        }
                        if (postcodeToCompare.contains(userInput)) {
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(1))
                                    && !TextUtils.isEmpty(userDataHash.get("Postcode"))) {
                                ((ContactFormContent) content)
                                        .setEditTextValue(
                                                1,
                                                userDataHash.get("Postcode"), checkIsLoggedIn);
                            }
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(2))
                                    && !TextUtils.isEmpty(userDataHash.get("City"))) {
                                ((ContactFormContent) content).setEditTextValue(
                                        2, userDataHash
                                                .get("City"), checkIsLoggedIn);
                            }
                            if (TextUtils.isEmpty(((ContactFormContent) content)
                                    .getEditTextValue(0))
                                    && !TextUtils.isEmpty(userDataHash.get("FullAddress"))) {
                                ((ContactFormContent) content).setEditTextValue(
                                        0, userDataHash
                                                .get("FullAddress"), checkIsLoggedIn);
                            }
                            setCountrySpecificAddress(checkIsLoggedIn);
                        }
                    } else {
                        // Vietnam compares city and district node ids instead of postcodes. All
                        // four values must be present, and the two pairs must be equal.
                        if (dataset.getCurrentVietnamCity() != null
                                && userDataHash.get("VietnamCity") != null
                                && dataset.getCurrentVietnamDistrict() != null
                                && userDataHash.get("VietnamDistrict") != null
                                && dataset.getCurrentVietnamCity().getNodeId()
                                .equals(userDataHash.get("VietnamCity"))
                                && dataset.getCurrentVietnamDistrict().getNodeId()
                                .equals(userDataHash.get("VietnamDistrict"))) {

                            if (userDataHash.get("Ward") != null
                                    && userDataHash.get("Ward").length() > 0) {
                                ((ContactFormContent) content).setEditTextValue(
                                        12,
                                        userDataHash.get("Ward"), checkIsLoggedIn);
                            }
                            if (userDataHash.get("FullAddress") != null
                                    && userDataHash.get("FullAddress").length() > 0) {
                                ((ContactFormContent) content).setEditTextValue(
                                        0,
                                        userDataHash.get("FullAddress"), checkIsLoggedIn);
                            }
                            setCountrySpecificAddress(checkIsLoggedIn);
                        }
                    }

                } else {
                    // Polygon restaurants: the country extras are restored only when the saved
                    // street equals the current street exactly.
                    if (userDataHash.get("FullAddress") != null
                            && userDataHash.get("FullAddress").length() > 0
                            && userDataHash.get("FullAddress").equals(
                            dataset.getCurrentStreet())) {
                        setCountrySpecificAddress(checkIsLoggedIn);
                    }
                }
                // Name, company, phone and e-mail come from saved data for guests, or when
                // checkIsLoggedIn is true. For a logged-in user on the normal path,
                // loginUserSuccessfull fills them from the account.
                if (checkIsLoggedIn || user == null || !user.isLoggedIn()) {
                    if (userDataHash.get("Name") != null
                            && userDataHash.get("Name").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                30, userDataHash
                                        .get("Name"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Companyname") != null
                            && userDataHash.get("Companyname").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                31, userDataHash
                                        .get("Companyname"), checkIsLoggedIn);
                    }
                    if (userDataHash.get("Phonenumber") != null
                            && userDataHash.get("Phonenumber").length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                32, userDataHash
                                        .get("Phonenumber"), checkIsLoggedIn);
                    }
                    if (dataset.getEmail() != null && dataset.getEmail().length() > 0) {
                        ((ContactFormContent) content).setEditTextValue(
                                33, dataset.getEmail(),
                                checkIsLoggedIn);
                    }
                }

            }

            // The account address fetch starts only on the false path. restoreState and the Google
            // Pay cancel branch pass true.
            if (!checkIsLoggedIn && user != null && user.isLoggedIn()) {
                // check if we have saved addresses and use them
                getUserAddresses();
            }

            // Saved remarks also switch the remark saver on, so saveUserData keeps storing them.
            if (userDataHash.get("Remarks") != null
                    && userDataHash.get("Remarks").length() > 0) {
                ((ContactFormContent) content).setRemarkSaverEnabled(true);
                ((ContactFormContent) content).setEditTextValue(
                        41,
                        userDataHash.get("Remarks"), checkIsLoggedIn);
            }
            if (selectedAddressId != null) {
                content.resetTexts();
            }

            // The voucher code shown comes from the cart, written with updateView false.
            Cart restaurantCart = dataset.getCart(restaurant.getId());
            if (restaurantCart.getVoucher() != null) {
                ((ContactFormContent) content).setEditTextValue(50,
                        restaurantCart.getVoucher().getVoucherCode(), false);
            }
        }
    }

    /**
     * Fills the country specific address fields from the stored user data.
     *
     * @param updateView passed on to the content when setting a field value
     */
    private void setCountrySpecificAddress(boolean updateView) {
        // Expects user data to be present. Its only callers are inside fillForms' non-null
        // userDataHash block.
        HashMap<String, String> userData = dataset.getUserData();
        final String countryInternalCode = dataset.getCurrentCountry().getCountryInternalCode();

        ContactFormContent content = (ContactFormContent) this.content;

        // Only non-empty saved values are written, so an empty saved value never blanks what the
        // form already holds.
        if (countryInternalCode.equals(Country.COUNTRYCODE_AT)) {
            if (userData.get("Entrance") != null && userData.get("Entrance").length() > 0)
                content.setEditTextValue(6, userData.get("Entrance"), updateView);
            if (userData.get("Stock") != null && userData.get("Stock").length() > 0)
                content.setEditTextValue(7, userData.get("Stock"), updateView);
            if (userData.get("Door") != null && userData.get("Door").length() > 0)
                content.setEditTextValue(8, userData.get("Door"), updateView);
        } else if (countryInternalCode.equals(Country.COUNTRYCODE_PL)) {
            if (userData.get("Flatnumber") != null && userData.get("Flatnumber").length() > 0)
                content.setEditTextValue(4, userData.get("Flatnumber"), updateView);
            if (userData.get("Accesscode") != null && userData.get("Accesscode").length() > 0)
                content.setEditTextValue(10, userData.get("Accesscode"), updateView);
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals(Country.COUNTRYCODE_DE) && !dataset.isLieferserviceDE()) {
            // The DE branch applies only when isLieferserviceDE() is false.
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals(Country.COUNTRYCODE_VN)) {
            // For Vietnam the saved values are gathered into a UserAddress that reaches the
            // content only through setSelectedResidence. Without a saved Residence they are not
            // applied at all.
            final UserAddress address = new UserAddress();

            if (userData.get("Ward") != null && userData.get("Ward").length() > 0)
                address.setWard(userData.get("Ward"));
            if (userData.get("ApartmentName") != null && userData.get("ApartmentName").length() > 0)
                address.setApartmentName(userData.get("ApartmentName"));
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                address.setFloor(userData.get("Floor"));
            if (userData.get("RoomNumber") != null && userData.get("RoomNumber").length() > 0)
                address.setRoomNumber(userData.get("RoomNumber"));
            if (userData.get("HotelName") != null && userData.get("HotelName").length() > 0)
                address.setHotelName(userData.get("HotelName"));
            if (userData.get("BuildingName") != null && userData.get("BuildingName").length() > 0)
                address.setBuildingName(userData.get("BuildingName"));
            if (userData.get("CompoundName") != null && userData.get("CompoundName").length() > 0)
                address.setCompoundName(userData.get("CompoundName"));
            if (userData.get("CompoundAdress") != null && userData.get("CompoundAdress").length() > 0)
                address.setCompoundAddress(userData.get("CompoundAdress"));
            if (userData.get("Residence") != null && userData.get("Residence").length() > 0) {
                content.setSelectedResidence(userData.get("Residence"), address);
            }

        } else if (countryInternalCode.equals(Country.COUNTRYCODE_PT)) {
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals(Country.COUNTRYCODE_BG)) {
            if (userData.get("Entrance") != null && userData.get("Entrance").length() > 0)
                content.setEditTextValue(6, userData.get("Entrance"), updateView);
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
            if (userData.get("ApartmentName") != null && userData.get("ApartmentName").length() > 0)
                content.setEditTextValue(14, userData.get("ApartmentName"), updateView);
        } else if (countryInternalCode.equals(Country.COUNTRYCODE_RO)) {
            if (userData.get("Entrance") != null && userData.get("Entrance").length() > 0)
                content.setEditTextValue(6, userData.get("Entrance"), updateView);
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
            if (userData.get("ApartmentName") != null && userData.get("ApartmentName").length() > 0)
                content.setEditTextValue(14, userData.get("ApartmentName"), updateView);
            if (userData.get("Intercom") != null && userData.get("Intercom").length() > 0)
                content.setEditTextValue(11, userData.get("Intercom"), updateView);
        }
    }

    /**
     * Retrieves addresses associated with the current user. Does nothing when the user is not
     * logged in.
     */
    private void getUserAddresses() {

        // Guests have no account addresses, so nothing is requested.
        if (dataset == null || dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
            return;
        }

        TakeawayLog.log("Checkout - getAddresses WS start");
        // A new repository and request helper are built on every call from the dataset's
        // configuration.
        final UserAddressRepository repository = new UserAddressRepository(new UserAddressRemoteDataSource(new RequestHelper(dataset.getTakeawayConfiguration())));
        // The blocking request runs on a new thread. Every outcome is posted back with
        // runOnUiThread because the handlers touch views and dialogs.
        new Thread(() -> {
            try {
                final UserInfo userInfo = dataset.getUserInfo();
                final Country currentCountry = dataset.getCurrentCountry();
                RequestResponse<List<UserAddress>> response = repository.getBlocking(
                        new UserAddressParameters(
                                userInfo.getEmail(),
                                userInfo.getCredentials(),
                                currentCountry.getCountryInternalCode(),
                                currentCountry.getSitecode()
                        ));

                // Checked in this order: error, emergency message, success body. A response with
                // none of them triggers nothing but the log line.
                runOnUiThread(() -> {
                    // error occurred
                    if (response.getRequestError() != null) {
                        handleUserAddressesError(response.getRequestError());
                    }
                    // emergency message received
                    else if (response.getEmergencyMessage() != null) {
                        processEmergencyMessage(new EmergencyMessage(response.getEmergencyMessage()));
                    }
                    // success
                    else if (response.getSuccessBody() != null) {
                        updateUserAddresses(response.getSuccessBody());
                    }
                    TakeawayLog.log("Checkout - getUserAddresses() response callback called.");
                });
            } catch (Throwable e) {
                TakeawayLog.log("Checkout - getUserAddresses() error");
                TakeawayLog.log(e);

                // The error dialog is posted only while the activity has not been destroyed.
                if (!isActivityDestroyed()) {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        handleUserAddressesError(RequestErrorParser.parse(e));
                    });
                }
            }
        }).start();
    }

    /**
     * @param addresses address list to be saved
     */
    private void updateUserAddresses(List<UserAddress> addresses) {
        if (dataset.getUserInfo() == null) {
            return;
        }

        UserInfo userInfo = dataset.getUserInfo();

        // Names are taken from the first address. An empty or null list leaves the names unchanged
        // and is still stored.
        if (addresses != null && !addresses.isEmpty()) {
            userInfo.setFirstName(addresses.get(0).getFirstName());
            userInfo.setLastName(addresses.get(0).getLastName());
        }
        userInfo.setAddresses(addresses);
        // Runs the login handling again, so the form picks an address from the fresh list.
        loginUserSuccessfull(userInfo);
    }

    /**
     * @param error an error of getting the user addresses
     */
    private void handleUserAddressesError(com.telvinor.android.repositories.service.RequestError error) {
        TakeawayLog.log(new Throwable(error.getMessage()));
        // Connection errors get the generic connection dialog. 5101 and 5102 log the user out with
        // a login-failed text, and 5103 with a session-expired text; both dialogs open the drawer
        // when tapped. Any other code shows the error's message.
        if (error.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue()) {

            String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title);
            String message = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message);
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, message, null, null);
            showTakeawayDialog(dialog, null);
        } else if (String.valueOf(error.getErrorCode()).equals("5101") || String.valueOf(error.getErrorCode()).equals("5102")) {
            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                logoutUser();
            }
            //login fail
            String errorText = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed);
            final String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title);
            View.OnClickListener listener = (view) -> {
                closeTakeawayDialog();
                openDrawer();
            };
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, errorText, listener, null);
            showTakeawayDialog(dialog, null);

        } else if (String.valueOf(error.getErrorCode()).equals("5103")) {
            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                logoutUser();
            }
            //session expired
            String errorText = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired);
            final String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title);
            View.OnClickListener listener = (view) -> {
                closeTakeawayDialog();
                openDrawer();
            };
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, errorText, listener, null);
            showTakeawayDialog(dialog, null);
        } else {
            final String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title);
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, error.getMessage(), null, null);
            showTakeawayDialog(dialog, null);
        }
    }

    /**
     * A null address resets the address fields to the current location's values and empties the
     * extras, phone and company. A non-null address fills them from the saved address and records
     * its id.
     */
    public void setAddress(UserAddress address) {
        ContactFormContent content = (ContactFormContent) this.content;

        // keep list scroll position
        int pos = content.getScrollPosition();

        if (address != null) {
            selectedAddressId = address.getAddressId();
            // The street field gets the formatted address, written with updateView true on this
            // path and false when clearing.
            content.setEditTextValue(0, address.getFormattedUserAddress(dataset.getCurrentCountry(), false), true);
            // Polygon-only countries skip the postcode field; checkPostcode accepts any postcode
            // for them.
            if (dataset.getCurrentCountry() == null || !CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry()))
                content.setEditTextValue(1, address.getId(), true);
            content.setEditTextValue(2, address.getCity(), true);
            content.setEditTextValue(31, address.getCompany(), true);

            final String countryInternalCode = dataset.getCurrentCountry().getCountryInternalCode();
            if (countryInternalCode.equals(Country.COUNTRYCODE_AT)) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(7, address.getFloor(), true);
                content.setEditTextValue(8, address.getDoor(), true);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_VN)) {
                // Vietnam uses the ward field and the residence selector, which receives the whole
                // address.
                content.setEditTextValue(12, address.getWard(), false);
                if (address.getResidenceType() != null)
                    content.setSelectedResidence(address.getResidenceType(), address);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_PL)) {
                content.setEditTextValue(4, address.getFlatNumber(), true);
                content.setEditTextValue(10, address.getAccessCode(), true);
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_DE) && !dataset.isLieferserviceDE()) {
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_PT)) {
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_BG)) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(9, address.getFloor(), true);
                content.setEditTextValue(14, address.getApartmentName(), true);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_RO)) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(9, address.getFloor(), true);
                content.setEditTextValue(14, address.getApartmentName(), true);
                content.setEditTextValue(11, address.getIntercom(), true);
            }
            // A saved address without a phone number leaves the current phone value in place.
            if (address.getPhoneNumber() != null) {
                content.setEditTextValue(32, address.getPhoneNumber(), true);
            }
        } else {
            //clearing form
            selectedAddressId = null;
            content.setEditTextValue(0, dataset.getCurrentStreet() != null ? dataset.getCurrentStreet() : "", false);
            final String countryInternalCode = dataset.getCurrentCountry().getCountryInternalCode();
            if (dataset.getCurrentCountry() == null || !CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry()))
                content.setEditTextValue(1, dataset.getCurrentPostcode() != null ? dataset.getCurrentPostcode() : "", false);
            content.setEditTextValue(2, dataset.getCurrentCity() != null ? dataset.getCurrentCity() : "", false);
            if (countryInternalCode.equals(Country.COUNTRYCODE_AT)) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(7, "", false);
                content.setEditTextValue(8, "", false);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_VN)) {
                // Vietnam clears tags 4, 9, 12 and 14 to 19, covering all of its residence detail
                // fields.
                content.setEditTextValue(12, "", false);
                content.setEditTextValue(4, "", false);
                content.setEditTextValue(14, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(15, "", false);
                content.setEditTextValue(16, "", false);
                content.setEditTextValue(17, "", false);
                content.setEditTextValue(19, "", false);
                content.setEditTextValue(18, "", false);

            } else if (countryInternalCode.equals(Country.COUNTRYCODE_PL)) {
                content.setEditTextValue(4, "", false);
                content.setEditTextValue(10, "", false);
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_DE) && !dataset.isLieferserviceDE()) {
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_PT)) {
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_BG)) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(14, "", false);
            } else if (countryInternalCode.equals(Country.COUNTRYCODE_RO)) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(14, "", false);
                content.setEditTextValue(11, "", false);
            }
            // Phone and company are emptied because on this screen they are taken from the account
            // address.
            content.setEditTextValue(32, "", false);
            content.setEditTextValue(31, "", false);
        }
        // Restores the scroll position taken at the start, after all the field writes.
        content.setListPosition(pos);
    }

    public String getSelectedAddressId() {
        return selectedAddressId;
    }

    /**
     * Order matters: payment methods come first, so the basket knows the method before
     * updateBasket runs. With a voucher the cash amounts are not rebuilt and the voucher message
     * is shown instead.
     */
    private void fillRestaurantInfo() {
        setPaymentMethods();
        if (dataset.getCart(restaurant.getId()).getVoucher() != null) {
            String voucherMessage = getVoucherMessage();
            ((ContactFormContent) content).setVoucherMessage(voucherMessage);
        } else {
            setPaymentParts();
        }
        setTimes();
        updateBasket(false, false);
    }

    /**
     * Rebuilds both lists from restaurant.getPaymentMethods(), gives them to the content with the
     * current choice, and tells the basket which method is selected.
     */
    private void setPaymentMethods() {
        if (restaurant != null) {
            paymentMethods = new ArrayList<>();
            paymentMethodsMessage = new ArrayList<>();

            Cart cart = dataset.getCart(restaurant.getId());
            Voucher voucher = cart.getVoucher();
            boolean isPaymentByVoucher = false;
            if (voucher != null) {
                isPaymentByVoucher = true;
            }
            // Total with discounts applied (true) and payment method id -1. Each method's fee
            // below is computed on this total.
            final BigDecimal orderTotal = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true, -1);
            // A voucher that brings the total to exactly zero leaves id 13, the voucher method
            // with an empty message, as the only choice.
            if (cart.getVoucher() != null && orderTotal.compareTo(BigDecimal.ZERO) == 0) {
                paymentMethods.add(new Pair<>(13, getString(R.string.contact_page, R.string.payment_section, R.string.payment_voucher)));
                paymentMethodsMessage.add(new Pair<Integer, String>(13, ""));
            } else {
                for (PaymentMethod paymentMethod : restaurant.getPaymentMethods()) {
                    // This method's fee on the total decides between the costs text and the free
                    // text in setPaymentMethod. Integer.parseInt throws NumberFormatException for
                    // a non-numeric id.
                    final BigDecimal paymentFee = CartTools.calculateTransactionCosts(restaurant.getPaymentMethods(), Integer.parseInt(paymentMethod.getId()), orderTotal);
                    // Ids 0, 2, 20 and 4 are left out whenever a voucher is present. Ids 2, 20 and
                    // 4 also need ordering mode 1, and the label of id 0 depends on the mode: cash
                    // in mode 1, in-store otherwise.
                    if (!isPaymentByVoucher && paymentMethod.getId().equals(Integer.toString(0))) {
                        if (dataset.getOrderingMode() == 1) {
                            setPaymentMethod(0, R.string.payment_cash, null, null, null);
                        } else {
                            setPaymentMethod(0, R.string.payment_instore, R.string.payment_instore_message, null, null);
                        }
                    } else if (!isPaymentByVoucher && paymentMethod.getId().equals(Integer.toString(2))) {
                        if (dataset.getOrderingMode() == 1) {
                            setPaymentMethod(2, R.string.payment_mobile_pin, R.string.payment_mobile_pin_message, null, null);
                        }
                    } else if (!isPaymentByVoucher && paymentMethod.getId().equals(Integer.toString(20))) {
                        if (dataset.getOrderingMode() == 1) {
                            setPaymentMethod(20, R.string.payment_mobile_bancontact, R.string.payment_mobile_bancontact_message, null, null);
                        }
                    } else if (!isPaymentByVoucher && paymentMethod.getId().equals(Integer.toString(4))) {
                        if (dataset.getOrderingMode() == 1) {
                            setPaymentMethod(4, R.string.payment_mobile_creditcard, R.string.payment_mobile_creditcard_message, null, null);
                        }
                    } else if (paymentMethod.getId().equals(Integer.toString(3))) {
                        // The following ids are offered with or without a voucher, and each passes
                        // its fee.
                        setPaymentMethod(3, R.string.payment_ideal, R.string.payment_ideal_costs, R.string.payment_ideal_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(6))) {
                        setPaymentMethod(6, R.string.payment_creditcard, R.string.payment_creditcard_costs, R.string.payment_creditcard_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(16))) {
                        setPaymentMethod(16, R.string.payment_mrcash, R.string.payment_mrcash_costs, R.string.payment_mrcash_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(18))) {
                        setPaymentMethod(18, R.string.payment_paypal, R.string.payment_paypal_costs, R.string.payment_paypal_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(15))) {
                        setPaymentMethod(15, R.string.payment_sofort, R.string.payment_sofort_costs, R.string.payment_sofort_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(30)) && isGooglePayEnabled()) {
                        setPaymentMethod(30, R.string.payment_google_pay, R.string.payment_google_pay_costs, R.string.payment_google_pay_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(31))) {
                        setPaymentMethod(31, R.string.payment_payu, R.string.payment_payu_costs, R.string.payment_payu_free, paymentFee);
                    } else if (paymentMethod.getId().equals(Integer.toString(33))) {
                    	setPaymentMethod(33, R.string.payment_momo, R.string.payment_momo_costs, R.string.payment_momo_free, paymentFee);
                    }
                }
            }
            ((ContactFormContent) content).setPaymentMethods(paymentMethods, paymentMethodsMessage, currentPaymentMethod);
            // pass the selected payment method on to the basket
            basket.setPaymentMethod(getSelectedPaymentMethod());

            // A stored recurring state for the current method is shown again; a key present with a
            // null value shows state 1.
            if (recurringPaymentValues.containsKey(currentPaymentMethod)) {
                Integer isActive = recurringPaymentValues.get(currentPaymentMethod);
                ((ContactFormContent) content).setRecurringPaymentSaverEnabled(isActive != null ? isActive : 1, currentPaymentMethod);
            }
        }
    }

    /**
     * Adds a payment method to the list
     * 
     * @param id
     *            The constant payment value.
     * @param paymentString
     *            The key string for the payment method name.
     * @param detailsPaymentString
     *            The key string for the details message, may be null.
     * @param freedetailsPaymentString
     *            The key string for the details message when there are no costs.
     * @param detailsPaymentCosts
     *            The costs of the payment method, may be null.
     */
    public void setPaymentMethod(int id, int paymentString, Integer detailsPaymentString,
            Integer freedetailsPaymentString, BigDecimal detailsPaymentCosts)
    {
        // Labels come from the payment section of the contact page strings.
        paymentMethods.add(
                new Pair<Integer, String>(id, getString(R.string.contact_page, R.string.payment_section, paymentString)));
        // Methods without a details string get no message pair.
        if(detailsPaymentString != null)
        {
            String message = getString(R.string.contact_page, R.string.payment_section, detailsPaymentString);
            // Zero costs switch to the free text. Otherwise $costs is replaced by the formatted
            // fee; for example a fee of 0.35 puts 0.35 in the local currency format where $costs
            // stood. With costs null, as for the offline methods, the details text is used as it
            // is.
            if(detailsPaymentCosts != null && detailsPaymentString != null
                    && detailsPaymentCosts.compareTo(BigDecimal.ZERO) == 0)
            {
                message = getString(R.string.contact_page, R.string.payment_section, freedetailsPaymentString);
            }
            else if(detailsPaymentCosts != null && freedetailsPaymentString != null)
            {
                message = message.replace("$costs", getCurrencyInstance(detailsPaymentCosts));
            }
            paymentMethodsMessage.add(new Pair<Integer, String>(id, message));
        }
    }

    /**
     * Shows the cached banks of the restaurant or requests them from the server.
     */
    public void fetchBanks()
    {
        // The bank list is cached in the dataset together with the id of the restaurant it belongs
        // to. No list, or a list for another restaurant, triggers a new request.
        if(dataset.getBanks() == null || !dataset.getBankRestaurantId().equals(restaurant.getId()))
        {
            TakeawayLog.log("sendBanksRequest WS start");
            BanksRequestParameter params = new BanksRequestParameter();
            params.setRestaurant(restaurant);
            dataset.getRequestHelper().sendBanksRequest(params, new RequestEventHandler(this)
            {

                @Override
                public void onResult(final RequestResult result)
                {
                    TakeawayLog.log("sendBanksRequest WS result received");
                    BanksRequestResult banksRequestResult = (BanksRequestResult)result;
                    if(banksRequestResult.getBankList() != null)
                    {
                        // Both the list and its restaurant id are stored, so the next call for
                        // this restaurant uses the cache.
                        dataset.setBanks(banksRequestResult.getBankList());
                        dataset.setBankRestaurantId(restaurant.getId());
                        ((ContactFormContent)content).setBanks(selectedBank);
                    }
                }

                @Override
                public void onError(final RequestError error)
                {
                    TakeawayLog.log(new Throwable(error.getErrorMessage()+" "+params.getParameters()));
                    TakeawayLog.log("sendBanksRequest WS request error with code:" + error);
                    if(error.getErrorCode().equals("-2"))
                    {
                        View.OnClickListener menuButtonListener = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                activityOutofDate();
                            }
                        };

                        showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                                getString(R.string.takeaway_page, R.string.dialog_section,
                                        R.string.dialog_connection_problem_title), //
                                getString(R.string.takeaway_page, R.string.dialog_section,
                                        R.string.dialog_connection_problem_message), //
                                menuButtonListener, null), null);
                    }
                    else
                    {
                        showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                                getString(R.string.takeaway_page, R.string.dialog_section,
                                        R.string.dialog_notification_title), //
                                error.getErrorMessage(), //
                                null, //
                                null), null);
                    }
                }
            });
        }
        else
        {
            ((ContactFormContent)content).setBanks(selectedBank);
            // Cleared after use on the cached path, so a restored bank choice is applied only
            // once.
            selectedBank = -1;
        }
    }

    /**
     * Store a value for the recurring payment checkbox value.
     * 
     * @param paymentMethod
     *            the payment method the preference belongs to.
     * @param checked
     *            the preference to store.
     */
    public void storeRecurringCheckbox(int paymentMethod, boolean checked)
    {
        // One preference per method id, for example recurringPayment_18.
        SharedPreferenceProvider.setData("recurringPayment_" + paymentMethod, checked);
    }

    /**
     * Store the terms value.
     * 
     * @param checked
     *            the preference to store.
     */
    public void setTermsPrefsValue(boolean checked)
    {
        // Same key that restoreTermsInstance resets to false.
        SharedPreferenceProvider.setData("Terms", checked);
    }

    /**
     * Retrieve a value for the recurring payment checkbox value.
     */
    public boolean retreiveRecurringCheckbox(int paymentMethod)
    {
        // Nothing stored yet counts as checked.
        return SharedPreferenceProvider.getData("recurringPayment_" + paymentMethod, true).booleanValue();
    }

    /**
     * Return the state of the recurring payment value.
     * 
     * @return the stored state, or -1 if there is none.
     */
    public int getRecurringPaymentValue(int paymentMethod)
    {
        // Returns -1 both for methods that are not recurring and for methods not fetched yet.
        // Example: id 6 after a fetch that listed it returns 2.
        if(isRecurringPayment(paymentMethod) && recurringPaymentValues.containsKey(paymentMethod))
        {
            return recurringPaymentValues.get(paymentMethod);
        }
        return -1;
    }

    /**
     * Check if a payment method is recurring payment payment
     * 
     * @param constantValue
     *            The constant payment value.
     * @return true/false.
     */
    public boolean isRecurringPayment(int constantValue)
    {
        // payment method 18 additionally requires a logged in user
        return (constantValue == 18
                && dataset.getCurrentCountry().getRecurringPaymentsEnabled() != null
                && dataset.getCurrentCountry().getRecurringPaymentsEnabled().contains(constantValue)
                && dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
                || (constantValue != 18
                        && dataset.getCurrentCountry().getRecurringPaymentsEnabled() != null
                        && dataset.getCurrentCountry().getRecurringPaymentsEnabled().contains(constantValue));

    }

    /**
     * Fetch all recurring payment
     * 
     * @param selectedPaymentMethod
     *            The current selected payment method.
     */
    public void fetchRecurringPayment(final int selectedPaymentMethod)
    {

        // Asks the server (action get) whether stored payment details exist for this method.
        TakeawayLog.log("sendRecurringPaymentRequest WS start");
        RecurringPaymentRequestParameter params = new RecurringPaymentRequestParameter();
        params.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
        params.setAction("get");
        params.setPaymentMethod(selectedPaymentMethod);
        params.setUserAccount(dataset.getUserInfo());
        params.setCountry(dataset.getCurrentCountry());
        params.setClientId(dataset.getClientID());
        dataset.getRequestHelper().sendRecurringPaymentRequest(params, new RequestEventHandler(this)
        {

            @Override
            public void onResult(final RequestResult result)
            {
                TakeawayLog.log("sendRecurringPaymentRequest WS result received.");
                RecurringPaymentRequestResult recurringPaymentRequestResult = (RecurringPaymentRequestResult)result;
                // State 1 is set before the lists are read, so a method the server does not list
                // ends at 1, unless the special list names it.
                recurringPaymentValues.put(selectedPaymentMethod, 1);
                ((ContactFormContent)content).setRecurringPaymentSaverEnabled(1, selectedPaymentMethod);
                if(recurringPaymentRequestResult.getPaymentMethodList() != null
                        && recurringPaymentRequestResult.getPaymentMethodList().size() > 0)
                {
                    for(String paymentMethod : recurringPaymentRequestResult.getPaymentMethodList())
                    {
                        if(paymentMethod != null && paymentMethod.length() > 0)
                        {
                            // Each listed id is parsed as an int, and only the id that was asked
                            // about is raised to 2. Integer.parseInt throws on a non-numeric
                            // entry.
                            int value = Integer.parseInt(paymentMethod);
                            if(value == selectedPaymentMethod)
                            {
                                recurringPaymentValues.put(selectedPaymentMethod, 2);
                                ((ContactFormContent)content).setRecurringPaymentSaverEnabled(2, selectedPaymentMethod);
                                break;
                            }
                        }

                    }
                }
                // Every id in the special list is set to 20, including ids other than the one
                // asked about, and after the step above, so an id in both lists ends at 20.
                // Example: asking for 6 with lists [6] and [6, 18] leaves 6 at 20 and 18 at 20.
                if(recurringPaymentRequestResult.getSpecialPaymentList() != null
                        && !recurringPaymentRequestResult.getSpecialPaymentList().isEmpty())
                {
                    for(String paymentMethod : recurringPaymentRequestResult.getSpecialPaymentList())
                    {
                        int value = Integer.parseInt(paymentMethod);
                        recurringPaymentValues.put(value, 20);
                    }
                }
            }

            @Override
            public void onError(final RequestError error)
            {
                TakeawayLog.log(new Throwable(error.getErrorMessage()+" "+params.getParameters()));
                TakeawayLog.log("sendRecurringPaymentRequest WS request error with code: " + error.getErrorCode());
                View.OnClickListener loginButtonListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        closeTakeawayDialog();
                        openDrawer();
                    }
                };
                if(error.getErrorCode().equals("-2"))
                {
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_connection_problem_title),
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_connection_problem_message),
                            null, null), null);
                }
                else if(error.getErrorCode().equals("5101") || error.getErrorCode().equals("5102"))
                {
                    if(dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
                    {
                        logoutUser();
                    }
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_notification_title),
                            getString(R.string.takeaway_page, R.string.login_dialog_section,
                                    R.string.login_login_failed),
                            loginButtonListener, null), null);
                }
                else if(error.getErrorCode().equals("5103"))
                {
                    if(dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
                    {
                        logoutUser();
                    }
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_notification_title),
                            getString(R.string.takeaway_page, R.string.login_dialog_section,
                                    R.string.login_session_expired),
                            loginButtonListener, null), null);
                }
                else
                {
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_notification_title), //
                            error.getErrorMessage(), //
                            null, //
                            null), null);
                }
                // After any error the method falls back to state 1 once the dialog has been shown.
                recurringPaymentValues.put(selectedPaymentMethod, 1);
                ((ContactFormContent)content).setRecurringPaymentSaverEnabled(1, selectedPaymentMethod);
            }
        });

    }

    /**
     * Delete recurring payment for a specific payment method.
     */
    public void deleteRecurringPayment()
    {
        // Only states 2 and 20 have stored details to delete; in any other state nothing happens.
        if(recurringPaymentValues.get(currentPaymentMethod) != null
                && (recurringPaymentValues.get(currentPaymentMethod) == 2
                || recurringPaymentValues.get(currentPaymentMethod) == 20))
        {
            String details = "";
            // Details texts exist for ids 6 and 18; any other id shows an empty message.
            if(currentPaymentMethod == 6)
            {
                details = getString(R.string.contact_page, R.string.payment_section,
                        R.string.payment_creditcard_delete_details);
            }
            else if(currentPaymentMethod == 18)
            {
                details = getString(R.string.contact_page, R.string.payment_section,
                        R.string.payment_paypal_delete_details);
            }
            showTakeawayDialog(
                    new TakeawayAlertDialog(this,
                            getString(R.string.takeaway_page, R.string.dialog_section,
                                    R.string.dialog_notification_title),
                            details, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(final View v)
                                {
                                    closeTakeawayDialog();
                                }
                            }, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(final View v)
                                {
                                    // The second listener lowers the state to 1 and updates the
                                    // checkbox before the delete request is sent, so the screen
                                    // does not wait for the answer. A successful answer only logs,
                                    // and a failed one shows a dialog.
                                    recurringPaymentValues.put(currentPaymentMethod, 1);
                                    ((ContactFormContent)content).setRecurringPaymentSaverEnabled(1, currentPaymentMethod);

                                    TakeawayLog.log("sendRecurringPaymentRequest delete WS start.");
                                    RecurringPaymentRequestParameter params = new RecurringPaymentRequestParameter();
                                    params.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
                                    params.setAction("delete");
                                    params.setPaymentMethod(currentPaymentMethod);
                                    params.setUserAccount(dataset.getUserInfo());
                                    params.setCountry(dataset.getCurrentCountry());
                                    params.setClientId(dataset.getClientID());
                                    dataset.getRequestHelper().sendRecurringPaymentRequest(params,
                                            new RequestEventHandler(ContactFormActivity.this)
                                            {
                                                @Override
                                                public void onResult(final RequestResult result)
                                                {
                                                    TakeawayLog.log("sendRecurringPaymentRequest delete WS success.");
                                                }

                                                @Override
                                                public void onError(final RequestError error)
                                                {
                                                    TakeawayLog.log("sendRecurringPaymentRequest delete WS request error with code: "
                                                            + error.getErrorCode());
                                                    View.OnClickListener loginButtonListener = new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(final View v)
                                                        {
                                                            closeTakeawayDialog();
                                                        }
                                                    };
                                                    if(error.getErrorCode().equals("-2"))
                                                    {
                                                        showTakeawayDialog(
                                                                new TakeawayAlertDialog(ContactFormActivity.this,
                                                                        getString(R.string.takeaway_page, R.string.dialog_section,
                                                                                R.string.dialog_connection_problem_title),
                                                                        getString(R.string.takeaway_page, R.string.dialog_section,
                                                                                R.string.dialog_connection_problem_message),
                                                                        loginButtonListener, null), null);
                                                    }
                                                    else if(error.getErrorCode().equals("5101") || error.getErrorCode().equals("5102"))
                                                    {
                                                        if(dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
                                                        {
                                                            logoutUser();
                                                        }
                                                        showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                                                                getString(R.string.takeaway_page, R.string.dialog_section,
                                                                        R.string.dialog_notification_title), //
                                                                getString(R.string.takeaway_page, R.string.login_dialog_section,
                                                                        R.string.login_login_failed), //
                                                                loginButtonListener, null), null);
                                                    }
                                                    else if(error.getErrorCode().equals("5103"))
                                                    {
                                                        if(dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
                                                        {
                                                            logoutUser();
                                                        }
                                                        showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                                                                getString(R.string.takeaway_page, R.string.dialog_section,
                                                                        R.string.dialog_notification_title),
                                                                getString(R.string.takeaway_page, R.string.login_dialog_section,
                                                                        R.string.login_session_expired),
                                                                loginButtonListener, null), null);
                                                    }
                                                    else
                                                    {
                                                        showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, //
                                                                getString(R.string.takeaway_page, R.string.dialog_section,
                                                                        R.string.dialog_notification_title), //
                                                                error.getErrorMessage(), //
                                                                loginButtonListener, null), null);
                                                    }
                                                }
                                            });

                                    // Closes the confirmation right after sending; the delete
                                    // answer arrives later in the handler above.
                                    closeTakeawayDialog();
                                }
                            }), null);
        }
    }

    @Override
    public void reenterPassword(String password, PasswordDialog.Mode mode)
    {
        super.reenterPassword(password, mode);
        // After the password dialog in recurring mode the flow restarts at getServerTime, which
        // repeats the status checks before processOrder.
        if(mode == PasswordDialog.Mode.REENTER_RECURRING)
        {
            getServerTime();
        }
    }

    /**
     * Set the content description for the recurring payment checkbox.
     */
    public void setRecurringPaymentContentDescription()
    {
        // No stored state shows state 1.
        if(recurringPaymentValues.get(currentPaymentMethod) == null)
        {
            ((ContactFormContent)content).setRecurringPaymentSaverEnabled(1, currentPaymentMethod);
        }
        else
        {
            ((ContactFormContent)content).setRecurringPaymentSaverEnabled(
                    recurringPaymentValues.get(currentPaymentMethod), currentPaymentMethod);
        }
    }

    /**
     * Builds the amounts the customer can choose to pay the order with.
     */
    private void setPaymentParts()
    {
        // The total is computed with payment method id 0 as the last argument.
        BigDecimal orderTotal = CartTools.calculateOrderTotal(restaurant,
                dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()),
                dataset.getOrderingMode(), true, 0);

        // candidate amounts the customer may pay with
        ArrayList<BigDecimal> possibleParts = new ArrayList<BigDecimal>();
        // all possible denominations but not the orderTotal itself
        ArrayList<BigDecimal> denominations = new ArrayList<BigDecimal>();
        // Candidate amounts are built from the country's denominations, largest first. Each is a
        // product of 2s and 5s only, so BigDecimal.divide below always gives an exact finite
        // decimal and never throws for a non-terminating result.
        if(dataset.isCountry(Country.COUNTRYCODE_VN))
        {
            denominations.add(new BigDecimal(500000.0));
            denominations.add(new BigDecimal(200000.0));
            denominations.add(new BigDecimal(100000.0));
            denominations.add(new BigDecimal(50000.0));
            denominations.add(new BigDecimal(20000.0));
            denominations.add(new BigDecimal(10000.0));
            denominations.add(new BigDecimal(5000.0));
            denominations.add(new BigDecimal(2000.0));
            denominations.add(new BigDecimal(1000.0));
        }
        else
        {
            if(dataset.isCountry(Country.COUNTRYCODE_RO))
            {
                denominations.add(new BigDecimal(500.0));
                denominations.add(new BigDecimal(200.0));
            }
            if(dataset.isCountry(Country.COUNTRYCODE_CH)
                    || dataset.isCountry(Country.COUNTRYCODE_BG)
                    || dataset.isCountry(Country.COUNTRYCODE_RO))
            {
                denominations.add(new BigDecimal(100.0));
            }
            denominations.add(new BigDecimal(50.0));
            if(!dataset.isCountry(Country.COUNTRYCODE_RO))
            {
                denominations.add(new BigDecimal(20.0));
            }
            denominations.add(new BigDecimal(10.0));
            denominations.add(new BigDecimal(5.0));
            if(!dataset.isCountry(Country.COUNTRYCODE_RO))
            {
                denominations.add(new BigDecimal(2.0));
            }
            denominations.add(new BigDecimal(1.0));
        }
        BigDecimal nextPossibleValue = BigDecimal.ZERO;
        BigDecimal tempValue;
        boolean isValueUsed;
        // Example with 50, 20, 10, 5, 2, 1 and a total of 23.40: the candidates collected are 50,
        // 40, 30, 25 and 24, so the final choices are 23.40, 24, 25, 30, 40 and 50.
        for(BigDecimal denomination : denominations)
        {
            // First candidate: the total rounded up to a whole multiple of this denomination.
            // 23.40 with 20 gives 40, and with 50 it gives 50.
            tempValue = orderTotal.divide(denomination).setScale(0, BigDecimal.ROUND_CEILING).multiply(denomination);
            isValueUsed = false;
            for(BigDecimal value : possibleParts)
            {
                if(value.compareTo(tempValue) == 0)
                {
                    isValueUsed = true;
                    break;
                }
            }
            if(!isValueUsed)
            {
                possibleParts.add(tempValue);
            }
            nextPossibleValue = BigDecimal.ZERO;
            // Second group: the largest multiple of this denomination not above the total, topped
            // up with the smallest multiple of each smaller or equal denomination that covers the
            // rest. For 23.40 and 20 the base is 20 and the rest is 3.40, giving 40, 30, 25, 24
            // and 24.
            tempValue = orderTotal.divide(denomination).setScale(0, BigDecimal.ROUND_FLOOR).multiply(denomination);
            for(BigDecimal innerDenomination : denominations)
            {
                int compared = denomination.compareTo(innerDenomination);
                if(compared >= 0)
                {
                    nextPossibleValue = orderTotal.subtract(tempValue);
                    nextPossibleValue = nextPossibleValue.divide(innerDenomination)
                            .setScale(0, BigDecimal.ROUND_CEILING).multiply(innerDenomination).add(tempValue);
                    isValueUsed = false;
                    for(BigDecimal value : possibleParts)
                    {
                        if(value.compareTo(nextPossibleValue) == 0)
                        {
                            isValueUsed = true;
                            break;
                        }
                    }
                    if(!isValueUsed)
                    {
                        possibleParts.add(nextPossibleValue);
                    }
                    nextPossibleValue = BigDecimal.ZERO;
                }
            }
        }
        // sort values from low to high
        Collections.sort(possibleParts, new Comparator<BigDecimal>()
        {
            @Override
            public int compare(final BigDecimal one, final BigDecimal two)
            {
                return one.compareTo(two);
            }
        });
        // remove items with same value
        final ArrayList<BigDecimal> listWithoutDuplicates = uniqueArrayList(possibleParts);

        paymentPartsMethod = new ArrayList<BigDecimal>();
        // Index 0 is the exact total, which prepareOrder sends as an empty payment part.
        paymentPartsMethod.add(orderTotal);

        for(BigDecimal parts : listWithoutDuplicates)
        {
            // Candidates are compared with the total by their formatted currency text, so a
            // candidate that prints the same as the total (for instance 24 against a total of
            // 24.00, if both print alike) is not added twice.
            boolean equal = getCurrencyInstance(parts).equals(getCurrencyInstance(orderTotal));
            if(!equal)
            {
                paymentPartsMethod.add(parts);
            }
        }

        ((ContactFormContent)content).setPaymentParts(paymentPartsMethod, selectedPaymentPart, orderTotal);
    }

	//function to drop repeated or lower prices following each other
	private ArrayList<BigDecimal> uniqueArrayList(ArrayList<BigDecimal> duplicateList) {
        // Starting from -1 lets any non-negative first value in. Example: [24, 24, 25] gives [24,
        // 25]. On an unsorted list, a value lower than the one before it is dropped too.
        ArrayList<BigDecimal> tmpList = new ArrayList<BigDecimal>();
        BigDecimal tmp = new BigDecimal(-1);
        for (BigDecimal fee : duplicateList) {
            if (fee.compareTo(tmp) > 0) {
                tmpList.add(fee);
            }
            tmp = fee;
        }

        return tmpList;
    }

	//function to set times for deliverytimes spinner
	private void setTimes() {
		try {
			ArrayList<DeliveryWindow> times = null;
			// Status 0 ends here: a closed dialog whose button calls activityOutofDate, and no
			// times are set.
			if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("0")){
				String message = getString(R.string.menu_page, R.string.menu_section, R.string.menu_restaurant_closed).replace("$restaurant", restaurant.getName());
				TakeawayAlertDialog dialog = new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activityOutofDate();
						closeTakeawayDialog();
					}
                }, null);
				showTakeawayDialog(dialog, null);
				return;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			// Server time, not the device clock, is the reference for every slot.
			Date currentTime = sdf.parse(dataset.getServerTime());

			// The map from slot label to Date is rebuilt on every call.
			// checkProductWithinDeliveryTime looks the selected label up in it, so its keys must
			// use the same HH:mm format as the labels.
			deliveryTimesDateFormat =  new HashMap<String, Date>();
			
			ArrayList<DeliveryWindow> timesToday = new ArrayList<DeliveryWindow>();
			// ordering mode 1 uses the delivery info, every other mode the pickup info
			if (dataset.getOrderingMode() == 1) {
				if (restaurant.getDeliverInfo().getTimes_today() != null){
					times = restaurant.getDeliverInfo().getTimes_today();
				}				
			}
			else {
				if (restaurant.getPickUpInfo().getTimes_today() != null){
					times = restaurant.getPickUpInfo().getTimes_today();
				}									
			}

			// Windows that have already ended are dropped; a window that is under way is kept.
			if (times != null) {
				for (DeliveryWindow time : times) {
					Date endTimeDate = sdf.parse(time.getEndTime());
					if (currentTime.before(endTimeDate)) {
						timesToday.add(time);
					}
				}
			}

			delivery_times = new ArrayList<String>();
			
			SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

			// Status 2 adds a prompt entry that the user must replace. Status 1 in mode 1 adds an
			// ASAP entry. prepareOrder and checkProductWithinDeliveryTime recognise both labels by
			// their text.
			if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("2")) {
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, (dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time)));
			}
			else if (dataset.getOrderingMode() == 1 && restaurant.getOpenClosed(dataset.getOrderingMode()).equals("1")) { //only delivery offers asap
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap));
			}

			Date endTimeDate = null;
			Date startTimeDate = null;

			for (DeliveryWindow time : timesToday) {

				startTimeDate = sdf.parse(time.getStartTime());
				endTimeDate = sdf.parse(time.getEndTime());

				int deliveryTime;
				
				// Preparation time from the restaurant, rounded up to whole 5-minute steps: 32
				// gives 35, and 30 stays 30. Zero means the defaults in the next line.
				int mealPrepTime = (dataset.getOrderingMode() == 1) ? restaurant.getDeliverInfo().getMealPrepTime() : restaurant.getPickUpInfo().getMealPrepTime();
				
				if (mealPrepTime == 0) {
					deliveryTime = (dataset.getOrderingMode() == 1) ? 45 : 25; // default meal prep time, 45 for delivery and 25 minutes pickup.
				}
				else {
					deliveryTime =  (int) Math.ceil((double) mealPrepTime / 5) * 5;
				}

				Date currentTimePlusPrep;

				// For a window that has not started, the first slot is its start plus preparation
				// time: 17:00 plus 45 gives 17:45. Otherwise the current time is rounded up to 5
				// minutes and preparation time is added: 12:07:30 becomes 12:10, and with 45
				// minutes the first slot is 12:55.
				if (!startTimeDate.before(currentTime)) {
					currentTimePlusPrep = new Date(startTimeDate.getTime() + (deliveryTime * 60) * 1000);
				} else {
					// round the current time up to the next five minutes
					long roundMillis = 5 * 60 * 1000;
					long roundedMilliseconds = ((long) Math.ceil(currentTime.getTime() / (double)roundMillis)) * roundMillis;
					// currentTime keeps its rounded value for the following windows and for the
					// after() check below.
					currentTime = new Date(roundedMilliseconds);
					currentTimePlusPrep = new Date(roundedMilliseconds + (long) (deliveryTime * 60) * 1000);
				}

				// steps of 15 minutes, ordering mode 3 uses steps of 5 minutes
				long incrementBy = 15;
				if (dataset.getOrderingMode() == 3) {
					incrementBy = 5;
				}

				Date incrementTime = currentTimePlusPrep;
				// Slots are added until the window end, skipping any that are not after the
				// current time. Example: first slot 12:55, end 14:00 and steps of 15 give 12:55,
				// 13:10, 13:25, 13:40 and 13:55.
				while (incrementTime.before(endTimeDate)) {
					if (incrementTime.after(currentTime)) {
						delivery_times.add(sdfTime.format(incrementTime));
						deliveryTimesDateFormat.put(sdfTime.format(incrementTime), incrementTime);
					}
					incrementTime = new Date(incrementTime.getTime() + (incrementBy * 60) * 1000);
				}
			}


			// With neither slots nor a prompt, ASAP is offered so the list passed on is not empty.
			if (delivery_times.isEmpty())
				delivery_times.add(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap));

			((ContactFormContent) content).setDeliveryTimes(delivery_times, this.selectedDeliveryTime);
		} catch (ParseException e) {
			// A time string not in yyyy-MM-dd HH:mm:ss format stops the method before the spinner
			// is updated.
			e.printStackTrace();
		}
	}

	/**
	 * Checks whether the postcode completely matches the postcode regex.
	 * @param postcodeString Postcode.
	 * @return if postcode matches regex.
	 */
	public boolean checkPostcode(String postcodeString) {
		if(dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())){
			//This country supports polygon only.
			return true;
		}
		if(dataset.getCurrentCountry() != null) {
			Pattern postcodePattern;
			// The strict pattern is used when the country has one. matches() requires the whole
			// input to fit, not just part of it. A null current country gives false.
			if (dataset.getCurrentCountry().getStrictPostcodeRegex() != null) {
				postcodePattern = Pattern.compile(dataset.getCurrentCountry().getStrictPostcodeRegex());
			} else {
				postcodePattern = Pattern.compile(dataset.getCurrentCountry().getLenientPostcodeRegex());
			}
			Matcher matcher = postcodePattern.matcher(postcodeString);
			return matcher.matches();
		}
		return false;
	}

	/**
	 * Checks if the given postcode is in within the delivery area.
	 * @param responsePostcode Postcode
	 * @return boolean if the provided postcode contains the current postcode of the dataset.
	 */
	public boolean checkPostcodeIsDeliveryArea(String responsePostcode){
		// Containment, not equality: with current postcode 1234, an entered 1234AB passes.
		String postcodeResponse = responsePostcode.trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		String restaurantPostcode = dataset.getCurrentPostcode().trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		if(dataset.getCurrentCountry().getParentPostcodeRegex() != null){
			postcodeResponse = matchPostcode(postcodeResponse.replaceAll(" ", ""));
			restaurantPostcode = matchPostcode(restaurantPostcode.replaceAll(" ", ""));
		}

		//formatted, now match:
		return postcodeResponse.contains(restaurantPostcode);
	}

	/**
	 * Checks whether the given address lies in one of the restaurant's polygons and,
	 * if so, stores that polygon as the current delivery area.
	 * @param responseAddress Response address
	 */
	public void polygonMatch(String responseAddress) {
		//The dataset already has this street, nothing to look up
		if(dataset.getCurrentStreet() != null && dataset.getCurrentStreet().toLowerCase().equals(responseAddress.toLowerCase()) && dataset.getCurrentStreet().toLowerCase().contains(responseAddress.toLowerCase())){
			return;
		}
		// The geocoder uses the current language, and at most one result is requested.
		Geocoder coder = new Geocoder(this, new java.util.Locale(dataset.getCurrentLanguage().getLanguageCode()));
		List<android.location.Address> address = new ArrayList<>();
		try {
			// An IOException leaves the empty list, so the method ends without changing the
			// delivery area.
			address = coder.getFromLocationName(responseAddress, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(android.location.Address location : address != null ? address : new ArrayList<android.location.Address>()) {
			//only the first result with a lat long is used
			if(location.hasLatitude() && location.hasLongitude()){
				// The first polygon, in list order, that contains the point decides;
				// containsLocation is called with geodesic false.
				PostcodeArea corresponding = null;
				PolygonArea correspondingArea = null;
				//all the areas.
				for (PostcodeArea pocodeCost : restaurant.getPostcodeCosts()) {
					//for each area, check if they match
					for (PolygonArea pArea : pocodeCost.getPolygonAreas()) {
						//we found it!
						if (PolyUtil.containsLocation(location.getLatitude(), location.getLongitude(), pArea.getAsPolygon(), false)) {
							corresponding = pocodeCost;
							correspondingArea = pArea;
							break;
						}
					}
					//if found, break.
					if(corresponding != null){
						break;
					}
				}
				//it's been found
				if(correspondingArea != null){
					// Only the id is set on the new delivery area object.
					DeliveryArea iArea = new DeliveryArea();
					iArea.setId(String.valueOf(correspondingArea.getId()));
					dataset.setCurrentDeliveryArea(iArea);
				}

				// Returns after the first result that has coordinates, whether or not an area
				// matched.
				return;
			}
		}
	}

	/**
	 * Swaps in a dataset and restaurant so that the checking methods can run on prepared data.
	 */
	public void replaceDataForTesting(Dataset dataset, RestaurantDetails restaurant){
		this.dataset = dataset;
		this.restaurant = restaurant;
	}
	/**
	 * Checks whether the restaurant's polygon/postcode/minimum amount/delivery price
	 * for the given postcode is the same as for the current postcode.
	 * @return 0: no problem, 1: no matching area, 2: different minimum amount, 3: different delivery price
	 */
	public int postcodeWithinDeliveryArea(String deliveryPostcode) {
		// Both postcodes get the same normalisation as in checkPostcodeIsDeliveryArea before any
		// comparison.
		int outcome = 0;
		String responseString = deliveryPostcode.trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		String cachedModelString = dataset.getCurrentPostcode().trim().replaceAll("\\n", "").toUpperCase(Locale.ENGLISH);
		if(dataset.getCurrentCountry().getParentPostcodeRegex() != null){
			responseString = matchPostcode(responseString.replaceAll(" ", ""));
			cachedModelString = matchPostcode(cachedModelString.replaceAll(" ", ""));
		}
		//Same postcode, all good
		if(responseString.equals(cachedModelString)){
			// Same normalised postcode as the one the restaurant data was loaded for, so there is
			// nothing to compare.
			outcome = 0;
		} else {
			//The postcode is not equal, check if the postcode is the same as the postcode in the IDs.
			if(restaurant.getPostcodeCosts() != null) {
				// The first area that matches by polygon id or postcode list decides the result.
				// Areas that match neither are skipped, and if none matches the result is 1.
				for (PostcodeArea postcodeArea : restaurant.getPostcodeCosts()) {
					boolean matchesPolygon = false;
					boolean matchesPostcode = false;
					if (postcodeArea.getPolygonAreas() != null && postcodeArea.getPolygonAreas().size() > 0) {
						for (PolygonArea polygonArea : postcodeArea.getPolygonAreas()) {
							// The id is compared as text, so a non-numeric postcode simply
							// does not match.
							if (String.valueOf(polygonArea.getId()).equals(responseString)) {
								matchesPolygon = true;
							}
							if (matchesPolygon) {
								break;
							}
						}
					}
					if (!matchesPolygon) {
						if (postcodeArea.getPostcodeList() != null) {
							// Postcode lists are searched with the normalised string, so they only
							// match entries stored in the same upper-case, matched form.
							if (postcodeArea.getPostcodeList().contains(responseString)) {
								matchesPostcode = true;
							}
						}
					}
					//if it doesn't match neither, it's not the correct area, check next
					if (!matchesPolygon && !matchesPostcode) {
						continue;
					}

					//Now for the minSpend and DeliveryCosts
					if (restaurant.getMinimumAmount().compareTo(postcodeArea.getMinimumAmount()) != 0) {
						// Minimum amounts are compared with compareTo, so 15 and 15.00 count as
						// equal.
						return 2;
					}

					// Both cost tables are evaluated at the same cart value: the cart total (flag
					// false) minus all discounts. Example: cart 30 and discounts 5 give 25, and
					// the restaurant's and the area's delivery costs for 25 must be equal.
					BigDecimal cartTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false).subtract(CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), false));
					if (
							CartTools.calculateDeliveryCosts(restaurant.getDeliveryCosts(), cartTotal).compareTo(
									CartTools.calculateDeliveryCosts(postcodeArea.getDeliveryCosts(), cartTotal)) != 0) {
						return 3;
					} else {
						return 0;
					}
				}
				//no area matches the postcode
				return 1;
			} else {
				// Without area data the postcode is accepted.
				return 0;
			}
		}
		return outcome;
	}

	/**
	 * Checks whether the products in the cart can be ordered at the selected delivery time.
	 * @return an error message, or an empty string if there is no problem
	 */
	public String checkProductWithinDeliveryTime() {
		String message = "";
		try {
			DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Calendar cal = Calendar.getInstance();
			// The selected label decides which time the cart products are checked against.
			String selectedItem = ((ContactFormContent) content).getSelectedDeliveryTime();
			//If delivery time/pickup is not selected
			if (selectedItem.equals(getString(R.string.contact_page, R.string.delivery_section, (dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time)))) {
				return getString(R.string.contact_page, R.string.delivery_section, ((dataset.getOrderingMode() == 1) ? R.string.delivery_select_delivery_time_error : R.string.delivery_select_pickup_time_error));
			}

			if (selectedItem.equals(getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_asap))) {
				// ASAP uses the server time; a slot label uses the Date that setTimes stored for
				// it.
				cal.setTime(dateTimeFormat.parse(dataset.getServerTime()));
			} else {
				cal.setTime(deliveryTimesDateFormat.get(selectedItem));
			}

			// The cart returns null when every product is available at that time, or a map with
			// the product and times entries used in the message.
			Map<String, String> status = dataset.getCart(restaurant.getId()).checkProductWithinDeliveryTime(dataset
					.getServerTime(), cal);
			if (status == null) {
				return message;
			}
			message = getString(R.string.contact_page, R.string.delivery_section, R.string.delivery_product_time_error);
			message = message.replace("$product", status.get("product"));
			message = message.replace("$times", status.get("times"));
		} catch (ParseException e) {
			return message;
		}
		return message;
	}

	/**
	 * Enables / disables order button if:
	 * 		cart amount is greater than restaurant minimum amount
	 * 		or the ordering mode is 3
	 * 		cart is not empty
	 * 		cart contains false meal
	 */
	public void updateOrderButton() {
		boolean containsFalseMeal = false;

		// Example in mode 1: minimum 15, subtotal 16 and discounts 2 give 14, so the button stays
		// off. In mode 3 only a non-empty cart is needed.
		if (basket != null) {
			containsFalseMeal = basket.hasInclusionProducts();
		}

		BigDecimal subTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(),true);
		BigDecimal effectiveCartTotal = subTotal.subtract(CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), true));
		((ContactFormContent)content).enableOrderButton((dataset.getOrderingMode() == 3
				|| (
				(subTotal.compareTo(BigDecimal.ZERO) >= 0)
						&& effectiveCartTotal.compareTo(restaurant.getMinimumAmount()) >= 0
						&& containsFalseMeal
		))
				&& !dataset.getCart(restaurant.getId()).isEmpty());
	}

	/**
	 * Check if the selected delivery time for order is not expired
	 * @param selectedDeliveryTime selected delivery time
	 * @return status: 0 ok, 1 closed, 2 over 24 hours
	 */
	private int getOrderStatus(String selectedDeliveryTime) {

		// As getServerTime calls it, the argument is the fresh server time, and the cutoff is
		// derived from the previously stored one. Example: stored 23:50 and new 07:10 the next day
		// give a cutoff of 07:00 that next day; the new time is later, so 2 comes back.
		if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals("0")) //restaurant is closed
			return 1;

		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			Calendar selectedTime = Calendar.getInstance();
			selectedTime.setTime(df.parse(selectedDeliveryTime));
			Calendar serverTime = Calendar.getInstance();
			serverTime.setTime(df.parse(dataset.getServerTime()));

			if (serverTime.get(Calendar.HOUR_OF_DAY) >= 7) {
				serverTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Calendar.HOUR_OF_DAY is the 24-hour field, so the cutoff is 07:00. At 08:30 or at
			// 15:00 it becomes 07:00 next morning; at 05:00 it becomes 07:00 the same day.
			// Seconds are kept.
			serverTime.set(Calendar.HOUR_OF_DAY, 6 + 1);
			serverTime.set(Calendar.MINUTE, 0);

			if (selectedTime.getTime().after(serverTime.getTime())) {
				return 2;
			}
			// On success the fresh value replaces the stored server time and becomes the base for
			// the next check and for setTimes.
			dataset.setServerTime(selectedDeliveryTime);
		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
			// A parse failure or a missing time counts as closed.
			return 1;
		}

		return 0;
	}

    /**
     * Validates the cart, the delivery address, contact details and payment choices, then fills in
     * the current order or focuses the first invalid field.
     */
    private boolean prepareOrder() {
        TakeawayLog.log("Checks if the order is OK and then place it");
        // Runs only when no other attempt is in progress, and marks one as started.
        if (orderCounter == 0 && dataset.getCurrentCountry() != null) {
            orderCounter++;
            int orderingMode = dataset.getOrderingMode();
            ContactFormContent content = (ContactFormContent) this.content;
            currentPaymentMethod = content.getSelectedPaymentMethod();
            recurringPaymentSelected = content.getCheckBoxValue(43);
            String countryCode = dataset.getCurrentCountry().getCountryInternalCode();
            // The total is the cart total minus all discounts, rounded by CartTools.roundAmount.
            // Only mode 1 checks it against the minimum amount here.
            BigDecimal discount = CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, orderingMode, true);
            BigDecimal total = CartTools.roundAmount(CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), orderingMode, true).subtract(discount));

            // cart must not be empty
            if (dataset.getCart(restaurant.getId()).isEmpty()) {
                // An empty cart gives a short toast and no dialog.
                Toast.makeText(this, getString(R.string.basket_page, R.string.basket_section, R.string.basket_basket_empty), Toast.LENGTH_SHORT).show();
                clearOrder();
                return false;

            } else if (orderingMode == 1 && total.compareTo(restaurant.getMinimumAmount()) < 0) {
                String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_minimum_error);
                message = message.replace("$restaurant", restaurant.getName());
                message = message.replace("$costs", getCurrencyInstance(restaurant.getMinimumAmount()));
                View.OnClickListener okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBasket();
                        closeTakeawayDialog();
                    }
                };
                showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, null), null);
                clearOrder();
                return false;
            } else {
                // selectedAddressId is null when the address was typed.
                Address address = new Address();
                address.setId(selectedAddressId);

                boolean success = true;
                int focus = -1;

                if (orderingMode == 1) {
                    if (!countryCode.equals(Country.COUNTRYCODE_VN)) {
                        // Outside Vietnam the postcode is sent upper-cased; Vietnam sends city and
                        // district objects instead.
                        address.setPostcode(content.getEditTextValue(1).toUpperCase(Locale.ENGLISH).trim());
                    } else {
                        address.setVietnamCity(dataset.getCurrentVietnamCity());
                        address.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
                    }
                    address.setStreet(content.getEditTextValue(0).trim());
                    // All extra fields are read whatever the country; getExtraAddressJSON below
                    // receives the country code and decides which of them count.
                    address.setFlatNumber(content.getEditTextValue(4).trim());
                    address.setHouseName(content.getEditTextValue(5).trim());
                    address.setEntrance(content.getEditTextValue(6).trim());
                    address.setStock(content.getEditTextValue(7).trim());
                    address.setDoor(content.getEditTextValue(8).trim());
                    address.setAccessCode(content.getEditTextValue(10).trim());
                    address.setIntercom(content.getEditTextValue(11).trim());
                    address.setFloor(content.getEditTextValue(9).trim());
                    address.setWard(content.getEditTextValue(12).trim());
                    address.setResidence(content.getSelectedResidence().trim());
                    address.setApartmentName(content.getEditTextValue(14).trim());
                    address.setRoomNumber(content.getEditTextValue(15).trim());
                    address.setHotelName(content.getEditTextValue(16).trim());
                    address.setRoomNumber(content.getEditTextValue(15).trim());
                    address.setBuildingName(content.getEditTextValue(17).trim());
                    address.setCompoundName(content.getEditTextValue(18).trim());
                    address.setCompoundAddress(content.getEditTextValue(19).trim());
                    address.setCompanyName(content.getEditTextValue(31).trim());
                    address.setLatitude(dataset.getSelectedLatitude());
                    address.setLongitude(dataset.getSelectedLongitude());
                    if (!countryCode.equals(Country.COUNTRYCODE_VN)) {
                        address.setCity(content.getEditTextValue(2).trim());
                    }

                    // check if the given postcode, address and city are OK
                    if (address.getStreet().length() == 0 || !address.getStreet().matches(".*\\d+.*") || (!countryCode.equals(Country.COUNTRYCODE_BG) && !address.getStreet().matches(".*[A-Za-z]+.*")) || (countryCode.equals(Country.COUNTRYCODE_BG) && !address.getStreet().matches(".*[A-Za-z\\u0400-\\u04FF]+.*"))) {
                        // for Vietnam a non-empty street is enough
                        if (!(countryCode.equals(Country.COUNTRYCODE_VN) && address.getStreet().length() > 0)) {
                            // Outside Vietnam the street must be non-empty and contain at least
                            // one digit and at least one Latin letter (for BG, Latin or Cyrillic).
                            // Main Street fails for lack of a number, 12 fails for lack of a
                            // letter, and Main Street 12 passes.
                            success = false;
                            focus = 0;
                        }
                    }
                    if (!countryCode.equals(Country.COUNTRYCODE_VN) && address.getCity().length() == 0) {
                        success = false;
                        // Each check claims the focus only if none has yet. The first failing
                        // field in check order (street, city, postcode, name, phone, e-mail, time,
                        // voucher) gets it.
                        if (focus == -1) {
                            focus = 2;
                        }
                    }

                    // validate extra address
                    String extraAddress = address.getExtraAddressJSON(countryCode, dataset.isLieferserviceDE());
                    // The extra-address JSON must parse; a failure marks the order invalid without
                    // moving the focus.
                    if (extraAddress.length() > 0) {
                        try {
                            new JSONObject(extraAddress);
                        } catch (JSONException e) {
                            Dataset.log(e.getMessage());
                            success = false;
                        }
                    }

                    // validate post code and delivery area
                    if (!countryCode.equals(Country.COUNTRYCODE_VN)) {
                        if (dataset.getCurrentDeliveryArea() != null) {
                            address.setDeliveryArea(dataset.getCurrentDeliveryArea());
                        }
                        // A postcode that does not fit the country pattern focuses field 1.
                        if (!checkPostcode(address.getPostcode())) {
                            success = false;
                            if (focus == -1) {
                                focus = 1;
                            }
                        } else if (dataset.getCurrentCountry() == null || !CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                            // With a delivery area chosen, the entered postcode must contain the
                            // current one. If it does not, a dialog lets the user edit the
                            // postcode (first listener) or go back to the restaurant list for the
                            // new postcode with the cart attached (second listener).
                            if (dataset.getCurrentDeliveryArea() != null && !checkPostcodeIsDeliveryArea(address.getPostcode())) {
                                TakeawayLog.log("Prepare order - delivery are not valid event.");
                                String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_delivery_area_error);
                                message = message.replace("$area", dataset.getCurrentDeliveryArea().getName());
                                message = message.replace("$postcode", address.getPostcode());
                                View.OnClickListener okListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                        closeTakeawayDialog();
                                    }
                                };
                                View.OnClickListener cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The stored location is cleared before switching to the
                                        // list with the entered postcode and this restaurant's id.
                                        dataset.setCurrentFormattedAddress(null);
                                        dataset.setCurrentStreet(null);
                                        dataset.setCurrentCity(null);
                                        dataset.setSelectedLatitude(0);
                                        dataset.setSelectedLongitude(0);
                                        Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                        mainListIntent.putExtra("postcode", address.getPostcode());
                                        mainListIntent.putExtra("isGeoPostcode", false);
                                        mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                        // add order (if any) to main restaurant list intent
                                        Order order = new Order();
                                        order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                        // The cart's products travel to the list screen as a
                                        // formatted order string under order_list.
                                        mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                        mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(mainListIntent);
                                        overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                        closeTakeawayDialog();
                                    }
                                };
                                showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, cancelListener), null);
                                clearOrder();
                                return false;
                            } else {
                                // Otherwise the area data decides; 0 and any other value fall
                                // through to the remaining checks.
                                int ok = postcodeWithinDeliveryArea(address.getPostcode());
                                switch (ok) {
                                    case 1:
                                        // postcode not within the delivery area
                                        String message = getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_not_within_error);
                                        message = message.replace("$area", address.getPostcode());
                                        message = message.replace("$restaurant", restaurant.getName());
                                        View.OnClickListener okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        View.OnClickListener cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), message, okListener, cancelListener), null);

                                        clearOrder();
                                        return false;

                                    // Same two dialog buttons as case 1, with the minimum-amount
                                    // text.
                                    case 2:
                                        // minimum order amount false
                                        TakeawayLog.log("Prepare order : minimum order amount check failed.");
                                        okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_minimum_error), okListener, cancelListener), null);
                                        clearOrder();
                                        return false;

                                    case 3:
                                        // delivery costs false
                                        TakeawayLog.log("Prepare order : delivery costs check failed.");
                                        okListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((ContactFormContent) ContactFormActivity.this.content).setFocussedEditText(1);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        cancelListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dataset.setCurrentFormattedAddress(null);
                                                dataset.setCurrentStreet(null);
                                                dataset.setCurrentCity(null);
                                                dataset.setSelectedLatitude(0);
                                                dataset.setSelectedLongitude(0);
                                                Intent mainListIntent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                                mainListIntent.putExtra("postcode", address.getPostcode());
                                                mainListIntent.putExtra("isGeoPostcode", false);
                                                mainListIntent.putExtra("restaurant_id", restaurant.getId());
                                                // add order (if any) to main restaurant list intent
                                                Order order = new Order();
                                                order.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                                                mainListIntent.putExtra("order_list", order.getFormattedOrder());
                                                mainListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainListIntent);
                                                overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                                closeTakeawayDialog();
                                            }
                                        };
                                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_postcode_delivery_costs_error), okListener, cancelListener), null);
                                        clearOrder();
                                        return false;
                                    default:
                                }
                            }
                        }
                    }
                } else {
                    // pickup orders carry no delivery address
                    address.setStreet("");
                    // Pickup sends empty street, house number and city, but keeps the Vietnam city
                    // and district, the current postcode (or empty) and the delivery area.
                    address.setHouseNumber("");
                    address.setVietnamCity(dataset.getCurrentVietnamCity());
                    address.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
                    address.setPostcode((dataset.getCurrentPostcode() != null) ? dataset.getCurrentPostcode() : "");
                    address.setDeliveryArea(dataset.getCurrentDeliveryArea());
                    address.setCity("");
                }

                // check if the name is OK
                String name = content.getEditTextValue(30).trim();
                // Name, phone and e-mail are required in both modes.
                if (name.length() == 0) {
                    success = false;
                    if (focus == -1) {
                        focus = 30;
                    }
                }

                // check if the phone number is OK
                address.setPhonenumber(content.getEditTextValue(32).trim());
                if (address.getPhonenumber().length() == 0) {
                    success = false;
                    if (focus == -1) {
                        focus = 32;
                    }
                }

                // check if the e-mail address is valid
                String email = content.getEditTextValue(33).trim();
                // checkEmailAddress decides; an invalid address focuses field 33.
                if (!checkEmailAddress(email)) {
                    success = false;
                    if (focus == -1) {
                        focus = 33;
                    }
                }

                String selectedDeliveryTime = content.getSelectedDeliveryTime();
                // A pre-order with the prompt still selected points the focus at the time selector
                // (40).
                if (restaurant.getOpenClosed(dataset.getOrderingMode()).equals(String.valueOf(OpeningStatus.PREORDER.getStatus()))) {
                    if (getString(R.string.contact_page, R.string.delivery_section, dataset.getOrderingMode() == 1 ? R.string.delivery_select_delivery_time : R.string.delivery_select_pickup_time).equals(selectedDeliveryTime)) {
                        if (focus == -1) {
                            focus = 40;
                        }
                    }
                }

                // check if the delivery time is OK
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                try {
                    // Only an HH:mm label is kept. ASAP or the prompt fails to parse and becomes
                    // an empty delivery time.
                    simpleDateFormat.parseObject(selectedDeliveryTime);
                } catch (ParseException e) {
                    selectedDeliveryTime = "";
                }

                String paymentPart = "";
                // payment part amount for payment method 0
                if (currentPaymentMethod == 0) {
                    // Index 0 is the exact total and is sent as an empty part. Otherwise the
                    // amount is formatted with two decimals and then given a dot separator: 25
                    // becomes 25,00 and then 25.00.
                    if (content.getSelectedPaymentPart() == 0) {
                        paymentPart = "";
                    } else {
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
                        dfs.setDecimalSeparator(',');
                        dfs.setGroupingSeparator('.');
                        DecimalFormat df = new DecimalFormat();
                        df.setDecimalFormatSymbols(dfs);
                        df.setMinimumFractionDigits(2);
                        df.setMaximumFractionDigits(2);
                        df.setGroupingUsed(false);
                        df.setDecimalSeparatorAlwaysShown(true);
                        paymentPart = df.format(paymentPartsMethod.get(content.getSelectedPaymentPart())).replace(".", "").replace(',', '.').trim();
                    }
                }

                // if payment method is ideal then a bank must have been chosen
                String bankId = "";
                if (currentPaymentMethod == 3) {
                    int bank = content.getSelectedBank();
                    // Method 3 needs a chosen bank; without one the attempt ends here with a
                    // dialog.
                    if (bank >= 0 && dataset.getBanks() != null && dataset.getBanks().get(bank) != null) {
                        bankId = dataset.getBanks().get(bank).getBankId();
                    } else {
                        clearOrder();
                        showTakeawayDialog(new TakeawayAlertDialog(this, getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(R.string.contact_page, R.string.checkout_section, R.string.checkout_ideal_no_bank_error), null, null), null);
                        return false;
                    }
                }

                Cart cart = dataset.getCart(restaurant.getId());
                // Any text from checkVoucherValid means the voucher does not apply, so the focus
                // goes to the voucher field (50).
                if (cart.getVoucher() != null && checkVoucherValid().length() > 0) {
                    if (focus == -1) {
                        focus = 50;
                    }
                    success = false;
                }

                String remarks = content.getEditTextValue(41).trim();

                String newsLetterUpdate = "0";
                if (content.isNewsLetterEnabled()) {
                    newsLetterUpdate = "1";
                }

                //get firebase id
                String firebaseId = notificationHelper.getFirebaseToken(this);

                String companyName = content.getEditTextValue(31).trim();

                // Valid input is saved as user data before the order is built, so the next
                // checkout starts from it.
                if (success) {
                    // save the user data to the dataset
                    HashMap<String, String> additionalUserData = new HashMap<String, String>();
                    additionalUserData.put("Name", name);
                    additionalUserData.put("Companyname", companyName);
                    additionalUserData.put("Phonenumber", address.getPhonenumber());
                    dataset.setEmail(email);
                    additionalUserData.put("FullAddress", address.getStreet());
                    // Vietnam saves node ids and residence fields but no Postcode or City. Other
                    // countries save Postcode, City and their own extras.
                    if (countryCode.equals(Country.COUNTRYCODE_VN)) {
                        additionalUserData.put("VietnamCity", dataset.getCurrentVietnamCity().getNodeId());
                        additionalUserData.put("VietnamDistrict", dataset.getCurrentVietnamDistrict().getNodeId());
                        additionalUserData.put("Ward", address.getWard());
                        additionalUserData.put("Residence", address.getResidence());
                        additionalUserData.put("ApartmentName", address.getApartmentName());
                        additionalUserData.put("Floor", address.getFloor());
                        additionalUserData.put("RoomNumber", address.getRoomNumber());
                        additionalUserData.put("HotelName", address.getHotelName());
                        additionalUserData.put("BuildingName", address.getBuildingName());
                        additionalUserData.put("CompoundName", address.getCompoundName());
                        additionalUserData.put("CompoundAdress", address.getCompoundAddress());
                    } else {
                        additionalUserData.put("Postcode", address.getPostcode());
                        additionalUserData.put("City", address.getCity());
                        if (countryCode.equals(Country.COUNTRYCODE_AT)) {
                            additionalUserData.put("Entrance", address.getEntrance());
                            additionalUserData.put("Stock", address.getStock());
                            additionalUserData.put("Door", address.getDoor());
                        } else {
                            if (countryCode.equals(Country.COUNTRYCODE_PL)) {
                                additionalUserData.put("Flatnumber", address.getFlatNumber());
                                additionalUserData.put("Accesscode", address.getAccessCode());
                                additionalUserData.put("Floor", address.getFloor());

                            } else {
                                if (countryCode.equals(Country.COUNTRYCODE_DE) && !dataset.isLieferserviceDE()) {
                                    additionalUserData.put("Floor", address.getFloor());

                                } else {
                                    if (countryCode.equals(Country.COUNTRYCODE_PT)) {
                                        additionalUserData.put("Floor", address.getFloor());
                                    } else if (countryCode.equals(Country.COUNTRYCODE_BG)) {
                                        additionalUserData.put("Entrance", address.getEntrance());
                                        additionalUserData.put("Floor", address.getFloor());
                                        additionalUserData.put("ApartmentName", address.getApartmentName());
                                    } else if (countryCode.equals(Country.COUNTRYCODE_RO)) {
                                        additionalUserData.put("Entrance", address.getEntrance());
                                        additionalUserData.put("Floor", address.getFloor());
                                        additionalUserData.put("ApartmentName", address.getApartmentName());
                                        additionalUserData.put("Intercom", address.getIntercom());
                                    }
                                }
                            }
                        }
                    }
                    // The map written here is what fillForms reads on the next visit.
                    dataset.setUserData(additionalUserData);
                    dataset.writeUserData();

                    // assemble the order
                    currentOrder = new Order();
                    currentOrder.setName(name);
                    currentOrder.setCompanyName(companyName);
                    currentOrder.setAddress(address);
                    currentOrder.setEMail(email);
                    currentOrder.setDeliveryTime(selectedDeliveryTime);
                    currentOrder.setPaymentPart(paymentPart);
                    currentOrder.setPaymentMethod(Integer.toString(currentPaymentMethod));
                    currentOrder.setBankId(bankId);
                    currentOrder.setRemarks(remarks);
                    currentOrder.setProducts(dataset.getCart(restaurant.getId()).getProductList());
                    currentOrder.setFoodTrackerId(firebaseId);
                    currentOrder.setNewsLetter(newsLetterUpdate);
                    currentOrder.setRestaurant(restaurant);
                    if (cart.getVoucher() != null) {
                        currentOrder.setVoucherCode(cart.getVoucher().getVoucherCode());
                    }
                    // The delivery method string is 0 for ordering mode 1 and 1 for any other
                    // mode.
                    currentOrder.setDeliveryMethod(orderingMode == 1 ? "0" : "1");
                } else {
                    // Failed validation moves the focus to the first bad field and releases the
                    // guard.
                    if (this.orderCounter != 0) {
                        if (focus > -1) {
                            content.setFocussedEditText(focus);
                        }
                        clearOrder();
                    }
                }
                return success;
            }
        }
        return false;
    }

    public void placeOrder()
    {
        TakeawayLog.log("Place order event");
        dataset.setExtraCrashlyticsTracking("currentPaymentMethod", String.valueOf(currentPaymentMethod));

        // 30 is the Google Pay payment method
        if(currentPaymentMethod == 30)
        {
            // Google Pay shows a progress dialog while it validates; every other method goes from
            // a successful prepareOrder straight to getServerTime.
            showProgressDialog(getString(R.string.takeaway_page,
                                         R.string.dialog_section,
                                         R.string.dialog_loading_title),
                               getString(R.string.takeaway_page,
                                         R.string.dialog_section,
                                         R.string.dialog_loading_message),
                               null);

            if(prepareOrder())
            {
                if(googlePayReady)
                {
                    // The form is saved before the in-progress flag is raised, because
                    // saveUserData does nothing once it is set; the cancel branch of
                    // onActivityResult restores exactly this data.
                    saveUserData();
                    googlePayPaymentInProgress = true;
                    // Persisted so that the flag survives a recreated activity.
                    SharedPreferenceProvider.setData("googlePayPaymentInProgress", googlePayPaymentInProgress);
                    requestGooglePayment();
                }
                else
                {
                    // Google Pay is not ready: its app or store page opens, and the prepared order
                    // is dropped.
                    startGooglePayApp();
                    clearOrder();
                    dismissProgressDialog();
                }
            }
            else
            {
                dismissProgressDialog();
            }

        }
        else
        {
            if(prepareOrder())
            {
                getServerTime();
            }
        }
    }

    /**
     * Common next step after prepareOrder, after the Wallet sheet returns, and after password
     * re-entry.
     */
    private void getServerTime()
    {
        TakeawayLog.log("Get server time WS call started.");

        ServerTimeRequestParameter params = new ServerTimeRequestParameter();
        params.setCountry(dataset.getCurrentCountry());
        params.setRestaurant(restaurant);
        // The mode sent is the order's delivery method string parsed as an int.
        params.setOrderingMode(Integer.parseInt(currentOrder.getDeliveryMethod()));

        dataset.getRequestHelper().sendServerTimeRequest(params, new RequestEventHandler(this)
        {

            @Override
            public void onResult(RequestResult result)
            {
                processEmergencyMessage(result);

                // get server time result
                ServerTimeRequestResult serverTimeResult = (ServerTimeRequestResult) result;

                String restaurantOpenStatus = serverTimeResult.getRestaurantOpenStatus();
                if(restaurantOpenStatus != null)
                {
                    // A returned open status replaces the restaurant's, so getOrderStatus sees the
                    // current value.
                    restaurant.setOpenClosed(restaurantOpenStatus, Integer.parseInt(currentOrder.getDeliveryMethod()));
                }

                int orderStatus = getOrderStatus(serverTimeResult.getServerTime());
                TakeawayLog.log("Get server time WS result. Order status code : " + orderStatus);
                if(orderStatus != 0)
                {
                    // A status problem becomes a RequestError passed to this handler's onError,
                    // which shows it and clears the order. Its code is the dialog title text, not
                    // -2, so the generic dialog shows the closed text for 1 and the connection
                    // text for 2.
                    RequestError e = new RequestError();
                    e.setErrorCode(getString(R.string.takeaway_page,
                                             R.string.dialog_section,
                                             R.string.dialog_notification_title));

                    switch(orderStatus)
                    {
                        case 1:
                            e.setErrorMessage(getString(R.string.menu_page,
                                                        R.string.menu_section,
                                                        R.string.menu_restaurant_closed).replace("$restaurant",
                                                                                                 restaurant.getName()));
                            break;
                        case 2:
                            e.setErrorMessage(getString(R.string.takeaway_page,
                                                        R.string.dialog_section,
                                                        R.string.dialog_connection_problem_message));
                            break;
                        default:
                            e.setErrorMessage("");
                            break;
                    }

                    onError(e);
                }
                else
                {
                    // Password re-entry is needed only for state 20 with the checkbox ticked, a
                    // logged-in user and no stored password; reenterPassword then calls
                    // getServerTime again.
                    if(dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn() && dataset.getUserInfo().getPassword() == null && recurringPaymentSelected && recurringPaymentValues.get(currentPaymentMethod) != null && recurringPaymentValues.get(currentPaymentMethod) == 20)

                    {
                        // We ask again the password if the user is logged in,
                        // doesn't have password, and have recurring payment
                        // selected
                        showTakeawayDialog(new PasswordDialog(ContactFormActivity.this, PasswordDialog.Mode.REENTER_RECURRING), null);
                    }
                    else
                    {
                        processOrder();
                    }
                }
            }

            @Override
            public void onError(RequestError e)
            {
                TakeawayLog.log(new Throwable(e.getErrorMessage() + " " + params.getParameters()));
                TakeawayLog.log("Get server time WS request error with code : " + e.getErrorCode());
                // check error code
                if(e.getErrorCode().equals("-2"))
                {
                    View.OnClickListener onClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            activityOutofDate();
                        }
                    };

                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                                               getString(R.string.takeaway_page,
                                                                         R.string.dialog_section,
                                                                         R.string.dialog_connection_problem_title),
                                                               getString(R.string.takeaway_page,
                                                                         R.string.dialog_section,
                                                                         R.string.dialog_connection_problem_message),
                                                               onClickListener,
                                                               null), null);
                }
                else
                {
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                                               getString(R.string.takeaway_page,
                                                                         R.string.dialog_section,
                                                                         R.string.dialog_notification_title),
                                                               e.getErrorMessage(),
                                                               null,
                                                               null), null);
                }

                clearOrder();

            }
        });
    }

    private void processOrder() {
        TakeawayLog.log("Process order event");

        // An empty message means every product fits the chosen time.
        String errMsg = checkProductWithinDeliveryTime();
        if (currentOrder != null && errMsg.length() == 0) {
            //data was checked. Continue booking

            if (dataset.getUserInfo() == null || (dataset.getUserInfo() != null && !dataset.getUserInfo().isLoggedIn())) {  // remove order history for the anonymous user.
                // For guests, the local order history for this e-mail and country is removed
                // before ordering.
                OrderDataSource dataSource = new OrderDataSource(ContactFormActivity.this);
                dataSource.open();
                dataSource.removeOrderHistory(dataset.getEmail(), dataset.getCurrentCountry().getCountryInternalCode());
                dataSource.close();
            }

            // payment method codes that are settled online
            if (!(currentPaymentMethod == 3 ||
                    currentPaymentMethod == 18 ||
                    currentPaymentMethod == 6 ||
                    currentPaymentMethod == 16 ||
                    currentPaymentMethod == 15 ||
                    currentPaymentMethod == 30 ||
                    currentPaymentMethod == 31 ||
                    currentPaymentMethod == 33)) {

                //send order without online payment
                if (currentPaymentMethod == 0 ||
                        currentPaymentMethod == 2 ||
                        currentPaymentMethod == 4 ||
                        currentPaymentMethod == 20 ||
                        currentPaymentMethod == 13) {
                    // Ids 0, 2, 4, 20 and 13 use the plain order request. Together with the online
                    // group these cover every id setPaymentMethods can offer; an id in neither
                    // group sends nothing.
                    TakeawayLog.log("sendOrderRequest WS started.");

                    final OrderRequestParameter orderParameter = new OrderRequestParameter();
                    orderParameter.setCountry(dataset.getCurrentCountry());
                    orderParameter.setUserAccount(dataset.getUserInfo());
                    orderParameter.setClientId(dataset.getClientID());
                    orderParameter.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
                    orderParameter.setOrder(currentOrder);

                    // The place id comes from the current nominatim entry when there is one.
                    String placeId = null;
                    if (dataset.getCurrentNominatim() != null) {
                        placeId = dataset.getCurrentNominatim().getReference();
                    }
                    orderParameter.setPlaceId(placeId);

                    if (canUseGPSLatLng()) {
                        orderParameter.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                        orderParameter.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
                    } else {
                        orderParameter.setLongitude(Double.toString(dataset.getSelectedLongitude()));
                        orderParameter.setLatitude(Double.toString(dataset.getSelectedLatitude()));
                    }

                    dataset.getRequestHelper().sendOrderRequest(orderParameter, new RequestEventHandler(ContactFormActivity.this) {
                        @Override
                        public void onResult(RequestResult result) {

                            TakeawayLog.log("sendOrderRequest WS result.");
                            // The order moves from the activity to the dataset, and the guard is
                            // released before the result is read.
                            Order savedOrder = ContactFormActivity.this.currentOrder;
                            ContactFormActivity.this.currentOrder = null;
                            ContactFormActivity.this.dataset.setCurrentOrder(null);
                            orderCounter = 0;
                            ContactFormActivity.this.dataset.setCurrentOrder(savedOrder);

                            processEmergencyMessage(result);

                            OrderRequestResult orderResult = (OrderRequestResult) result;

                            String orderNumber = orderResult.getOrderNumber();

                            //order was booked successfully.
                            dataset.getCurrentOrder().setOrderNumber(orderNumber);
                            dataset.getCurrentOrder().setFoodTrackUrl(orderResult.getFoodTrackerUrl());
                            dataset.getCurrentOrder().setCid(orderResult.getCid());
                            dataset.getCurrentOrder().setOrderId(orderResult.getOrderId());

                            String clientId = orderResult.getClientId();

                            // The returned client id is stored only for guests who had none yet,
                            // with a known country.
                            if ((dataset.getClientID() == null || (dataset.getClientID() != null && dataset.getClientID().length() == 0)) && dataset.getCurrentCountry() != null && (dataset.getUserInfo() == null || (dataset.getUserInfo() != null && !dataset.getUserInfo().isLoggedIn()))) {
                                dataset.writeClientID(clientId);
                            }

                            //open order overview.
                            Intent intent = new Intent(getApplicationContext(), OrderOverviewActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);

                            orderCounter = 0;
                            currentOrder = null;
                        }

                        @Override
                        public void onError(RequestError requestError) {

                            TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + orderParameter.getParameters()));
                            TakeawayLog.log("sendOrderRequest WS request error with code :" + requestError.getErrorCode());


                            Cart cart = dataset.getCart(restaurant.getId());


                            // Branch order: connection error, then voucher errors (only with a
                            // voucher in the cart and a known voucher code), then login errors,
                            // then the server's message.
                            if (requestError.getErrorCode().equals("-2")) {

                                View.OnClickListener okListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        activityOutofDate();
                                    }
                                };
                                showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), okListener, null), null);

                            } else if (cart.getVoucher() != null && processVoucherError(requestError) != null) {

                                showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        processVoucherError(requestError), null, null), null);


                            } else if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102") || requestError.getErrorCode().equals("5103")) {

                                if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                    logoutUser();
                                }
                                View.OnClickListener okListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        closeTakeawayDialog();
                                        openDrawer();
                                    }
                                };

                                String errorMessage = "";
                                if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102")) {
                                    errorMessage = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed);
                                } else if (requestError.getErrorCode().equals("5103")) {
                                    errorMessage = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired);
                                }

                                showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        errorMessage, okListener, null), null);
                            } else {

                                showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                        getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        requestError.getErrorMessage(), null, null), null);

                            }


                            // Every branch of this error handler ends by releasing the guard.
                            clearOrder();


                        }

                    });
                }
            } else {

                //send order with online payment request
                TakeawayLog.log("sendOrderWithOnlinePaymentRequest WS started.");

                final OrderWithOnlinePaymentRequestParameter orderWithOnlinePaymentParameter = new OrderWithOnlinePaymentRequestParameter();
                orderWithOnlinePaymentParameter.setCountry(dataset.getCurrentCountry());
                orderWithOnlinePaymentParameter.setUserAccount(dataset.getUserInfo());
                orderWithOnlinePaymentParameter.setClientId(dataset.getClientID());
                orderWithOnlinePaymentParameter.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
                orderWithOnlinePaymentParameter.setOrder(currentOrder);

                String placeId = null;
                if (dataset.getCurrentNominatim() != null) {
                    placeId = dataset.getCurrentNominatim().getReference();
                }
                orderWithOnlinePaymentParameter.setPlaceId(placeId);

                if (canUseGPSLatLng()) {
                    orderWithOnlinePaymentParameter.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                    orderWithOnlinePaymentParameter.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
                } else {
                    orderWithOnlinePaymentParameter.setLongitude(Double.toString(dataset.getSelectedLongitude()));
                    orderWithOnlinePaymentParameter.setLatitude(Double.toString(dataset.getSelectedLatitude()));
                }

                // Recurring value sent: 0 when the checkbox is off or the state is 0; otherwise
                // the state, where a missing state counts as 2 and 20 is sent as 2 with the
                // security flag set. Example: state 20 with the box ticked sends 2 and
                // setPaymentSecurityRequired(true).
                if (isRecurringPayment(currentPaymentMethod)) {
                    int recurringValue = 2;
                    if (recurringPaymentValues.containsKey(currentPaymentMethod))
                        recurringValue = recurringPaymentValues.get(currentPaymentMethod);

                    if (!recurringPaymentSelected || recurringValue == 0) {
                        orderWithOnlinePaymentParameter.setRecurringPaymentValue(0);
                    } else {
                        if (recurringValue == 20) {
                            orderWithOnlinePaymentParameter.setPaymentSecurityRequired(true);
                            recurringValue = 2;
                        }
                        orderWithOnlinePaymentParameter.setRecurringPaymentValue(recurringValue);
                    }

                }

                dataset.getRequestHelper().sendOrderWithOnlinePaymentRequest(orderWithOnlinePaymentParameter, new RequestEventHandler(ContactFormActivity.this) {
                    @Override
                    public void onResult(RequestResult result) {
                        TakeawayLog.log("sendOrderWithOnlinePaymentRequest WS result.");
                        // Same hand-over to the dataset as for the plain order.
                        Order savedOrder = ContactFormActivity.this.currentOrder;
                        ContactFormActivity.this.currentOrder = null;
                        ContactFormActivity.this.dataset.setCurrentOrder(null);
                        orderCounter = 0;
                        ContactFormActivity.this.dataset.setCurrentOrder(savedOrder);

                        processEmergencyMessage(result);


                        OrderWithOnlinePaymentRequestResult orderWithOnlinePaymentResult = (OrderWithOnlinePaymentRequestResult) result;

                        Order order = ContactFormActivity.this.dataset.getCurrentOrder();
                        order.setFoodTrackUrl(orderWithOnlinePaymentResult.getFoodTrackerUrl());

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) { //if logged in , remove the password for security reasons.
                            dataset.getUserInfo().setPassword(null);
                        }

                        Intent intent = null;

                        // Three follow-ups: Google Pay goes to FinishPaymentActivity with the
                        // token, a successful recurring charge goes to FinishPaymentActivity, and
                        // everything else goes to ReservePaymentActivity with the payment URL
                        // (empty if none) and its external flag.
                        if (currentPaymentMethod == 30) {

                            intent = new Intent(ContactFormActivity.this, FinishPaymentActivity.class);
                            intent.putExtra("google_pay_token", googlePayToken);

                            // For Google Pay and recurring payments the returned payment URL is
                            // stored as the unique payment id.
                            order.setUniquePaymentId(orderWithOnlinePaymentResult.getPaymenyUrl());

                        } else if (orderWithOnlinePaymentResult.isRecurringPaymentSuccessful()) {

                            order.setUniquePaymentId(orderWithOnlinePaymentResult.getPaymenyUrl());
                            intent = new Intent(getApplicationContext(), FinishPaymentActivity.class);

                        } else {

                            if (orderWithOnlinePaymentResult.getPaymenyUrl() == null)
                                orderWithOnlinePaymentResult.setPaymenyUrl("");

                            intent = new Intent(getApplicationContext(), ReservePaymentActivity.class);
                            PaymentUrl paymentUrl = new PaymentUrl(orderWithOnlinePaymentResult.getPaymenyUrl(), orderWithOnlinePaymentResult.isExternalPayment());
                            order.setPaymentUrl(paymentUrl);

                        }

                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);
                    }

                    @Override
                    public void onError(RequestError requestError) {

                        TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + orderWithOnlinePaymentParameter.getParameters()));
                        TakeawayLog.log("sendOrderWithOnlinePaymentRequest WS request error with code :" + requestError.getErrorCode());

                        Cart cart = dataset.getCart(restaurant.getId());

                        if (requestError.getErrorCode().equals("-2")) {

                            View.OnClickListener okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activityOutofDate();
                                }
                            };
                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), okListener, null), null);

                        } else if (cart.getVoucher() != null && processVoucherError(requestError) != null) {

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    processVoucherError(requestError), null, null), null);

                        } else if (requestError.getErrorCode().equals("0610")) {


                            // The $start and $end placeholders are filled with the times carried
                            // by the error; 1810, 3013 and 3113 repeat this pattern with their own
                            // texts.
                            String paymentCallCenterClosed = ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_creditcard_callcenter_closed);
                            String placeHolderStartStr = "$start";
                            String startTime = requestError.getErrorStart();
                            paymentCallCenterClosed = paymentCallCenterClosed.replace(placeHolderStartStr, startTime);

                            String placeHolderEndtStr = "$end";
                            String endTime = requestError.getErrorEnd();
                            paymentCallCenterClosed = paymentCallCenterClosed.replace(placeHolderEndtStr, endTime);


                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    paymentCallCenterClosed, null, null), null);


                        } else if (requestError.getErrorCode().equals("1810")) {


                            String paypalPaymentCallCenterClosed = ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_paypal_callcenter_closed);
                            String placeHolderStartStr = "$start";
                            String startTime = requestError.getErrorStart();
                            paypalPaymentCallCenterClosed = paypalPaymentCallCenterClosed.replace(placeHolderStartStr, startTime);

                            String placeHolderEndtStr = "$end";
                            String endTime = requestError.getErrorEnd();
                            paypalPaymentCallCenterClosed = paypalPaymentCallCenterClosed.replace(placeHolderEndtStr, endTime);


                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    paypalPaymentCallCenterClosed, null, null), null);

                        } else if (requestError.getErrorCode().equals("3013")) {


                            String googlePayPaymentCallCenterClosed = ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_google_pay_callcenter_closed);
                            String placeHolderStartStr = "$start";
                            String startTime = requestError.getErrorStart();
                            googlePayPaymentCallCenterClosed = googlePayPaymentCallCenterClosed.replace(placeHolderStartStr, startTime);

                            String placeHolderEndtStr = "$end";
                            String endTime = requestError.getErrorEnd();
                            googlePayPaymentCallCenterClosed = googlePayPaymentCallCenterClosed.replace(placeHolderEndtStr, endTime);


                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    googlePayPaymentCallCenterClosed, null, null), null);

                        } else if (requestError.getErrorCode().equals("3113")) {


                            String paymentCallCenterClosed = ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu_callcenter_closed);
                            String placeHolderStartStr = "$start";
                            String startTime = requestError.getErrorStart();
                            paymentCallCenterClosed = paymentCallCenterClosed.replace(placeHolderStartStr, startTime);

                            String placeHolderEndtStr = "$end";
                            String endTime = requestError.getErrorEnd();
                            paymentCallCenterClosed = paymentCallCenterClosed.replace(placeHolderEndtStr, endTime);


                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    paymentCallCenterClosed, null, null), null);

                        } else if (requestError.getErrorCode().equals("3114")) {

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu_network_error), null, null), null);

                        } else if (requestError.getErrorCode().equals("3115")) {

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu_unavailable_error), null, null), null);

                        } else if (requestError.getErrorCode().equals("3112")) {

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    ContactFormActivity.this.getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu_not_available), null, null), null);

                        } else if (requestError.getErrorCode().equals("5101")) {

                            //open password dialog.

                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) { //if logged in , remove the password for security reasons.
                                dataset.getUserInfo().setPassword(null);
                            }

                            // Here 5101 asks for the password again instead of logging out, and
                            // returns before clearOrder, so the prepared order stays for the retry
                            // through reenterPassword.
                            Toast.makeText(ContactFormActivity.this, getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
                            showTakeawayDialog(new PasswordDialog(ContactFormActivity.this, PasswordDialog.Mode.REENTER_RECURRING), null);
                            return;

                        } else if (requestError.getErrorCode().equals("5102") || requestError.getErrorCode().equals("5103")) {

                            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                logoutUser();
                            }
                            View.OnClickListener okListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeTakeawayDialog();
                                    openDrawer();
                                }
                            };

                            String errorMessage = "";
                            if (requestError.getErrorCode().equals("5102")) {
                                errorMessage = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed);
                            } else if (requestError.getErrorCode().equals("5103")) {
                                errorMessage = getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired);
                            }

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    errorMessage, okListener, null), null);

                        } else {

                            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    requestError.getErrorMessage(), null, null), null);
                        }

                        // Every other branch releases the guard.
                        clearOrder();
                    }

                });

            }

        } else {
            ((ContactFormContent) content).setFocussedEditText(40);

            // A product not available at the chosen time moves the focus to the time selector (40)
            // and shows the cart's message.
            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                    errMsg, null, null), null);
            clearOrder();
        }

    }

    /**
     * Also drops the account password kept for this order.
     */
    public void clearOrder()
    {
        TakeawayLog.log("Clear order event.");
        
        currentOrder = null;
        dataset.setCurrentOrder(null);
        
        orderCounter = 0;
        
        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn())
        {
            dataset.getUserInfo().setPassword(null);
        }
    }

    @Override
    public void updateBasket(final boolean animate, final boolean fillRestaurantInfo)
    {
        TakeawayLog.log("Update basket event");
        
        // The method is read before the base update, so the basket shows that method's costs.
        currentPaymentMethod = ((ContactFormContent)content).getSelectedPaymentMethod();
        basket.setPaymentMethod(getSelectedPaymentMethod());
        
        // runOnUiThread runs the base update at once when already on the UI thread, and otherwise
        // posts it; the rest of this method does not wait for it.
        runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                ContactFormActivity.super.updateBasket(animate, fillRestaurantInfo);
            }
        });
        
        if (restaurant != null)
        {
            // Set order button text:
            updateOrderButton();
            
            selectedDeliveryTime = ((ContactFormContent)content).getSelectedDeliveryTime();
            // Reset, then taken from the content only when id 0 is offered.
            selectedPaymentPart = BigDecimal.ZERO;
            
            if (paymentMethods != null && !paymentMethods.isEmpty())
            {
                for (Pair<Integer,String> py: paymentMethods)
                {
                    if (py.first == 0)
                    {
                        int nSelectedPart = ((ContactFormContent)content).getSelectedPaymentPart();
                        if (paymentPartsMethod != null && nSelectedPart < paymentPartsMethod.size())
                        {
                            selectedPaymentPart = paymentPartsMethod.get(nSelectedPart);
                        }
                    }
                    else if (py.first == 3)
                    {
                        selectedBank = ((ContactFormContent)content).getSelectedBank();
                    }
                }
            }
            
            // fillRestaurantInfo calls updateBasket(false, false), so the false flag there keeps
            // the two methods from calling each other endlessly.
            if (fillRestaurantInfo)
            {
                fillRestaurantInfo();
            }
	        // With a voucher the message is recomputed, since its amounts depend on the current
	        // total and method.
	        if (dataset.getCart(restaurant.getId()).getVoucher() != null)
	        {
	        	setVoucherMessage();
	        }
        }
    }
    
    /**
     * Returns the first pair whose id equals currentPaymentMethod, or null when the list is
     * missing or lacks that id.
     */
    public Pair<Integer,String> getSelectedPaymentMethod()
    {
        if (this.paymentMethods != null)
        {
            for (Pair<Integer,String> p: this.paymentMethods)
            {
                if (p.first == currentPaymentMethod)
                {
                    return p;
                }
            }
        }
        return null;
    }

    public void removeVoucher()
    {
    	TakeawayLog.log("Remove voucher event.");
    	
    	dataset.getCart(restaurant.getId()).setVoucher(null);
    	((ContactFormContent)content).removeVoucherMessage();
    	
    	// The bank choice is captured before fillRestaurantInfo rebuilds the lists, so the bank
    	// can be reselected.
    	if (((ContactFormContent)content).getSelectedPaymentMethod()==3)
    		selectedBank = ((ContactFormContent)content).getSelectedBank();
        
    	fillRestaurantInfo();
    }
    
    /**
     * Sends the code with the site code, restaurant, e-mail, client id and the cart's voucher
     * product ids.
     */
    public void checkVoucher(String voucherCode)
    {
		TakeawayLog.log("Add Voucher WS start");
    	final CheckVoucherRequestParameter params = new CheckVoucherRequestParameter();
    	params.setVoucherCode(voucherCode);
    	params.setSiteCode(dataset.getCurrentCountry().getSitecode() +"");
    	params.setRestaurantId(restaurant.getId());
    	params.setEmailAddress(dataset.getEmail());
    	params.setCustomerId(dataset.getClientID());
    	params.setProductIds(dataset.getCart(restaurant.getId()).getVoucherProductIds());
    	
    	
    	dataset.getRequestHelper().sendCheckVoucherRequest(params, new RequestEventHandler(this)
    	{
    		public void onResult(RequestResult pResult) 
    		{
    			Voucher voucher = ((CheckVoucherRequestResult)pResult).getVoucher();
    			// A response without a voucher changes nothing.
    			if (voucher != null) 
    			{
	    			TakeawayLog.log("Add Voucher WS success");
	    			dataset.getCart(restaurant.getId()).setVoucher(voucher);
	    			
	    			setVoucherMessage();
	    			
					// Take over the bank currently selected in the layout
					if (((ContactFormContent)content).getSelectedPaymentMethod()==3)
					{
						selectedBank = ((ContactFormContent)content).getSelectedBank();
					}

					// The payment list is rebuilt because a voucher can remove the offline methods
					// or leave only id 13.
					setPaymentMethods();
					updateBasket(false,false);	    			
    			}
    		}
    		
    		public void onError(RequestError pError) 
    		{
    			TakeawayLog.log(new Throwable(pError.getErrorMessage() + " " +params.getParameters()));
    			TakeawayLog.log("Add Voucher request error with code :" + pError.getErrorCode());
    			if (pError.getErrorCode().equals("-2")) {
    	    		View.OnClickListener okListener = new View.OnClickListener() 
        			{
    	    			public void onClick(View v) 
    	    			{
    	    				activityOutofDate();
    	    			}
    	    		};		    		
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), 
    	               			okListener, null), null);
    			}
    			else if (processVoucherError(pError)!=null) {
    				// Unknown codes give null from processVoucherError, so they fall through to
    				// the server's own message.
    				String message = processVoucherError(pError);
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
    	               			message, new View.OnClickListener() 
    	               			{
    	               	    			public void onClick(View v) 
    	               	    			{
    	               	    				closeTakeawayDialog();
    	               	    			}
    	               	    		}, null), null);
    			}
    			else {
    	    		showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
    	               			getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
    	               			pError.getErrorMessage(), new View.OnClickListener() 
    	               			{
    	               	    			public void onClick(View v) 
    	               	    			{
    	               	    				closeTakeawayDialog();
    	               	    			}
    	               	    		}, null), null);    				
    			}
    		}
    	});
    }	    

	private void setVoucherMessage() 
	{
		String voucherMsg = getVoucherMessage();				    			

		((ContactFormContent) content).setVoucherMessage(voucherMsg);
	}
	
    
	/**
	 * Maps voucher error codes 1301 to 1322 to texts. Some fill a placeholder with the server's
	 * error message (expiry, minimum, product, restaurant, start). null means the code is not a
	 * voucher error, which callers use to choose another dialog.
	 */
	private String processVoucherError(RequestError pError) 
	{
		if (pError.getErrorCode().equals("1301")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_code_invalid);
		} else if (pError.getErrorCode().equals("1302")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_expired).replace("$expiration",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1303")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_count_zero);
		} else if (pError.getErrorCode().equals("1304")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_zero);
		} else if (pError.getErrorCode().equals("1305")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1306")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_minimum_error).replace("$minimum",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1307")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1308")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1309")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_timeout);
		} else if (pError.getErrorCode().equals("1310")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_product_error).replace("$product",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1311")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error).replace("$restaurant",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1312")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_restaurant_error).replace("$restaurant",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1313")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1314")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1315")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_ip_error);
		} else if (pError.getErrorCode().equals("1316")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_newcustomer_error);
		} else if (pError.getErrorCode().equals("1317")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_not_started).replace("$start",pError.getErrorMessage());
		} else if (pError.getErrorCode().equals("1318")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1319")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else if (pError.getErrorCode().equals("1320")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_already_used);
		} else if (pError.getErrorCode().equals("1321")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_freeze_error);
		} else if (pError.getErrorCode().equals("1322")) {
			return getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_unknown_error);
		} else {
			return null;
		}
		
	}

	/**
	 * When checkVoucherValid reports a problem its text is returned as it is; otherwise the
	 * added-voucher text is built.
	 */
	private String getVoucherMessage() 
	{
		String returnString;
	
		Cart cart= dataset.getCart(restaurant.getId());
		Voucher voucher = cart.getVoucher();
		returnString = checkVoucherValid();
		if (returnString.length()==0) 
		{
			returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_voucher_added);
			String amount;
			// Type 1 shows the initial credit and, once part of it has been used, the remaining
			// credit. Other types show a percentage or a fixed amount; 12.5 with the ###.##
			// pattern prints as 12.5%.
			if (voucher.getType().equals("1")) 
			{
				amount = getCurrencyInstance(voucher.getInitialCredit());
				if (voucher.getInitialCredit().compareTo(voucher.getCurrentCredit()) != 0) 
					returnString = (returnString + " " + getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_remaining)).replace("$credit", getCurrencyInstance(voucher.getCurrentCredit()));
			} 
			else 
			{
				if (voucher.getDiscountPercentage().compareTo(BigDecimal.ZERO) > 0)					
				{
					DecimalFormat df = new DecimalFormat("###.##");						
					amount = df.format(voucher.getDiscountPercentage()) +"% "+	getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_discount_voucher);
				}
				else 				 
				{
					amount = getCurrencyInstance(voucher.getDiscountAmount()) +" "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_discount_voucher);
				}
			}
			returnString = returnString.replace("$amount", amount);
			// The same total is computed twice, without and with discounts (the boolean argument).
			// The voucher is taken before the method's transaction costs, as the order total takes
			// it; the discounted total adds them (the payment method id is -1 when the basket has none).
			BigDecimal showTotal = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false, -1);				
			BigDecimal showTotalDiscounted = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true, basket.getPaymentMethod() != null ? basket.getPaymentMethod().first : -1);				
			// The spent amount is the voucher discount computed on the undiscounted total.
			// Example: with a total of 20 and a discount of 5, the remaining text with the
			// discounted total is added; a discount of 20 or more adds none.
			BigDecimal voucherDiscount = CartTools.calculateVoucherDiscountAmount(cart.getVoucher(),dataset.getCart(restaurant.getId()), showTotal);
			returnString = returnString + " "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_credit_spent);
			returnString = returnString.replace("$spent", getCurrencyInstance(voucherDiscount));
			
			if (voucherDiscount.compareTo(showTotal) < 0) 
			{
				returnString = returnString + " "+getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_remaining_payment);
				returnString = returnString.replace("$remaining", getCurrencyInstance(showTotalDiscounted));
			}
		}
		return returnString;
	}


	private String checkVoucherValid() 
	{
		BigDecimal orderTotal;
		String returnString = "";
		Voucher voucher = dataset.getCart(restaurant.getId()).getVoucher();
				
		// Callers run this only with a voucher in the cart. The total compared is the cart total
		// minus all discounts, plus delivery costs in mode 1. Example: cart 18, discounts 3 and
		// delivery 2.50 give 17.50, so a voucher with minimum 20 fails.
		orderTotal = CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true);
		//Check the total minus discounts
		BigDecimal minusDiscounts = CartTools.calculateAllDiscounts(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), null, dataset.getOrderingMode(), true);
		orderTotal = orderTotal.subtract(minusDiscounts);


        if (this.restaurant.getDeliveryCosts() != null)
        {
        	if (dataset.getOrderingMode()==1)
        	orderTotal=orderTotal.add(CartTools.calculateDeliveryCosts(this.restaurant.getDeliveryCosts(),orderTotal));        	
        }
			        
		//
		// 1, Check if order is big enough to use voucher:
		if (orderTotal.compareTo(voucher.getMinimumAmount()) < 0) 
		{ 
			returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_minimum_error).replace("$minimum", getCurrencyInstance(voucher.getMinimumAmount()));
		}
		//
		// 2, When there is a specified product, check if it exists in the basket.
		else if(voucher.getProductId() != null)
		{	
			boolean productFound = false;
			String productName = "";
			
			ArrayList<Product> products = dataset.getCart(restaurant.getId()).getProductList();
			for(Product p : products)
			{
				// The product match uses the selected size id of each cart product.
				if(p.getSelectedSize().getSizeid().equals(voucher.getProductId()))
				{
					productFound = true;
					break;
				}
			}
			
			// 3, If the product has not been found, get product information from the menu:
			if(!productFound)
			{
				// The product name for the message is taken from the menu; if it is not found
				// there it stays empty.
				if(dataset.getMenucard(restaurant.getId()) != null)
				{
					ArrayList<Category> categories = dataset.getMenucard(restaurant.getId()).getCategories();
					
					mainloop: for(Category category : categories)
					{
						for(Product product : category.getProductlist())
						{
							if(product.getSelectedSize().getSizeid().equals(voucher.getProductId()))
							{
								productName = product.getName();
								break mainloop;
							}
						}
					}
				}
				returnString = getString(R.string.contact_page, R.string.voucher_section, R.string.voucher_product_error).replace("$product", productName);
			}
		}
		return returnString;
	}
	

    ///////////////////////////////////////////////////////////////////
	//
	// EVENT METHODS
	//
	///////////////////////////////////////////////////////////////////
	
	@Override
	public void setOrderingMode(final int orderingMode, boolean fromSwitch)
	{	
        super.setOrderingMode(orderingMode, fromSwitch);
		
        // Switching to mode 1 clears the map.
        if (orderingMode == 1)
        {
            ((ContactFormContent)content).clearMap();
        }
		
		if (restaurant == null)
		{
		    return;
		}
		
		// A value of 2, or one equal to the requested mode, lets the basket check its contents.
		// Any other value shows a dialog offering to stay (first listener) or to go back to the
		// list in the new mode (second listener).
		int availableModes = Integer.parseInt(restaurant.getOrderMethods());
		
		if (availableModes == 2 || availableModes == orderingMode)
		{							
			basket.checkContents(orderingMode, fromSwitch);
		}
		else
		{
            runOnUiThread(new Runnable() 
            {
                public void run() 
                { 
                    String dialogMessage = orderingMode == 3 
                            ?   getString(R.string.menu_page, R.string.menu_section, R.string.menu_pickup_restaurant_unavailable)
                            :   getString(R.string.menu_page, R.string.menu_section, R.string.menu_delivery_restaurant_unavailable);
                    dialogMessage = dialogMessage.replace("$restaurant", restaurant.getName());
                    
                    // Replace address and use exception for Vietnam:
                    if (dataset.isCountry(Country.COUNTRYCODE_VN))
                    {
                        // Vietnam names the district and city; otherwise the formatted address, or
                        // the postcode when that is empty, fills $area.
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentVietnamDistrict().getNodeName() + ", " + dataset.getCurrentVietnamCity().getNodeName());
                    }
                    else if (!Tools.isEmptyString(dataset.getCurrentFormattedAddress()))
                    {
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentFormattedAddress());                       
                    }
                    else
                    {                        
                        dialogMessage = dialogMessage.replace("$area", dataset.getCurrentPostcode());
                    }
                    
                    final int mode = orderingMode;
                    
                    // Show dialog:
                    showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this, 
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), 
                            dialogMessage,
                            new View.OnClickListener() 
                            {
                                public void onClick(View v) 
                                {
                                    closeTakeawayDialog();
                                    header.resetTexts();
                                }
                            }, 
                            new View.OnClickListener() 
                            {
                                public void onClick(View v) 
                                {
                                    closeTakeawayDialog();
                                    
                                    dataset.setOrderingMode(mode);
                                    
                                    Intent intent = new Intent(ContactFormActivity.this, RestaurantListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);                          
                                    ContactFormActivity.this.overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                                }
                            }), null);
                }
            });
		}
	}
	
	@Override
	public void switchOrderingMode(final int orderingMode, boolean fromInside)
	{
	    // After the switch the time selection goes back to its first entry and the order button is
	    // recomputed on the UI thread.
	    super.switchOrderingMode(orderingMode, fromInside);
	    
	    runOnUiThread(new Runnable() 
        {
            public void run() 
            {
                TakeawayLog.log("Ordering mode switched to: " + orderingMode);
                
                ((ContactFormContent)content).setSelectedDeliveryTimeIndex(0);
                updateOrderButton();
                content.scrollToTop();
                
                if (content.isMapVisible())
                {
                    content.showMap(true);
                }
            }
        });
	}
	
	
    @Override
    public void onShowMapAnimationEnd()
    {
    	// Without an order-history bundle the map shows only this restaurant's list item, if the
    	// dataset has one; otherwise the base behaviour runs.
    	if (getOrderHistoryBundle() == null)
    	{
            RestaurantListItem item = dataset.getRestaurantItem(restaurant.getId());
        
            if (item != null)
            {
                content.setMapView(new ArrayList<RestaurantListItem>(Arrays.asList(item)), false, dataset.getOrderingMode() == 3, true, true);
            }
    	}
    	else
    	{
    		super.onShowMapAnimationEnd();
    	}
    }
    
    
	
	///////////////////////////////////////////////////////////////////
	//
	// GETTER/SETTER METHODS
	//
	///////////////////////////////////////////////////////////////////
	
	public RestaurantDetails getRestaurant() 
	{
		return restaurant;
	}

	public void setRestaurant(RestaurantDetails restaurant) 
	{
		this.restaurant = restaurant;
	}

    
    ///////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    ///////////////////////////////////////////////////////////////////

    private void restoreTermsInstance()
    {
        Intent intent = getIntent();
        
        // When launched with Terms true in a Lieferando country or PL, the stored acceptance is
        // reset to false. The extra is then cleared on this intent, so the reset happens once.
        if (intent.getBooleanExtra("Terms", false) && (dataset.isLieferandoCountry() || dataset.isCountry(Country.COUNTRYCODE_PL)))
        {
            setTermsPrefsValue(false);
            intent.putExtra("Terms", false);
        }
    }

	@Override
	public String getPageTag() 
	{	
		// Also used as the crash-tracking tag set in onResume.
		return "Checkout";
	}
}
