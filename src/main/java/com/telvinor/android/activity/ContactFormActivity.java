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

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFormActivity extends BasketTakeawayActivity {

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
    public static final String SAVE_COMPOUNDADDRESS = "CompoundAdress";
    public static final String SAVE_TERMS = "Terms";

    public static final String SAVE_APARTMENTNAME = "ApartmentName";
    public static final String SAVE_HOUSENAME = "Housename";
    public static final String SAVE_RESIDENCE = "Residence";
    public static final String SAVE_HOTELNAME = "HotelName";
    public static final String SAVE_ROOMNUMBER = "RoomNumber";
    public static final String SAVE_BUILDINGNAME = "BuildingName";

    public static final String SAVE_WARD = "Ward";
    public static final String SAVE_VIETNAMCITY = "VietnamCity";
    public static final String SAVE_VIETNAMDISTRICT = "VietnamDistrict";
    public static final String SAVE_ADDRESS = "FullAddress";
    public static final String SAVE_CITY = "City";

    public static final int SAVE_DETAILS = 1;
    public static final int USE_SAVED_DETAILS = 2;
    public static final int USE_SECURED_SAVED_DETAILS = 20;
    public static final int DONT_USE = 0;
    private static final int DAY_CHANGE = 2;
    public static final int POSTCODE_OK = 0;
    public static final int POSTCODE_FALSE = 1;
    public static final int POSTCODE_MINIMUM_AMOUNT_FAIL = 2;
    public static final int POSTCODE_DELIVERY_COSTS_FAIL = 3;
    private static final int RESTAURANT_CLOSED = 1;

    private RestaurantDetails restaurant = null;
    private ArrayList<String> delivery_times = null;
    /* Maps each delivery time key to its Date */
    private HashMap<String, Date> deliveryTimesDateFormat = new HashMap<>();
    private ArrayList<Pair<Integer, String>> paymentMethods = null;
    private ArrayList<Pair<Integer, String>> paymentMethodsMessage = null;
    private int currentPaymentMethod = -1;
    private ArrayList<BigDecimal> paymentPartsMethod = null;
    private BigDecimal selectedPaymentPart = BigDecimal.ZERO;
    private int selectedBank = -1;

    private String selectedAddressId = null;

    private String selectedDeliveryTime;

    private int orderCounter = 0;
    private Order currentOrder = null;

    private boolean layoutLoaded = false;
    private boolean addressesLoaded = false;

    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<Integer, Integer>();
    private boolean recurringPaymentSelected = false;

    private static final int ORDER_OK = 0;
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;
    public static final String GOOGLE_PAY_TOKEN = "google_pay_token";
    private PaymentsClient googlePaymentsClient;
    private boolean googlePayReady = false;
    private String googlePayToken;
    private boolean googlePayPaymentInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TakeawayLog.log("Checkout screen opened");
        // The flag is read from shared preferences with false as the default. While it is true,
        // saveUserData writes nothing.
        googlePayPaymentInProgress = SharedPreferenceProvider.getData("googlePayPaymentInProgress", false);
        initGooglePayClient();

        restoreTermsInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is tracked unless bit 0x80 of oldScreenConfiguration is set. Resetting the
        // field to -1 sets every bit, so -1 & 0x80 == 0x80 and a later onStart does not track
        // again while the field is still -1.
        if ((oldScreenConfiguration & 0x80) != 0x80) {
            EventTrackerManager.trackContactPage();
        }
        oldScreenConfiguration = -1;
    }

    private void initGooglePayClient() {

        // This client uses the production Wallet environment, not the test one.
        googlePaymentsClient =
                Wallet.getPaymentsClient(
                        this,
                        new Wallet.WalletOptions.Builder()
                                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                                .build());

        IsReadyToPayRequest isReadyToPayRequest = IsReadyToPayRequest.fromJson(GooglePayHelper.getIsReadyToPayRequest().toString());
        Task<Boolean> task =
                googlePaymentsClient.isReadyToPay(isReadyToPayRequest);
        // The listener runs asynchronously after onCreate. setPaymentMethods is called even when
        // getResult throws ApiException. In that case the list is built with the earlier readiness
        // value, which is false on a fresh start.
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

                        setPaymentMethods();
                    }
                });
    }

    public boolean isGooglePayReady() {
        return googlePayReady;
    }

    public boolean isGooglePayEnabled() {
        // Google Pay needs API level 19 or higher and a current country whose internal code is one
        // of the two listed. A null current country gives false.
        return Build.VERSION.SDK_INT >= 19 &&
                (dataset.getCurrentCountry() != null &&
                        (dataset.getCurrentCountry().getCountryInternalCode().equals("3") ||
                                dataset.getCurrentCountry().getCountryInternalCode().equals("180")));
    }

    private void startGooglePayApp() {
        try {
            // When the app is not installed, getLaunchIntentForPackage returns null. startActivity
            // then throws, and the catch falls back to the store listing.
            Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.walletnfcrel");
            startActivity(intent);
        } catch (Exception e) {
            // No Google Pay App installed
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.walletnfcrel")));
            } catch (ActivityNotFoundException anfe) {
                // Used only when no activity can handle the market URI. The same listing is opened
                // as a web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.walletnfcrel")));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only LOAD_PAYMENT_DATA_REQUEST_CODE is handled. Every result branch under it clears
        // googlePayPaymentInProgress, so saveUserData works again afterwards.
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        try {
                            JSONObject googlePayObject = new JSONObject(paymentData.toJson());
                            // The token is read from paymentMethodData.tokenizationData.token in
                            // the returned JSON. getServerTime is only reached once that lookup
                            // succeeds. On a JSONException, googlePayToken keeps its previous
                            // value.
                            googlePayToken = googlePayObject.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
                            getServerTime();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        googlePayPaymentInProgress = false;
                        break;
                    case RESULT_CANCELED:
                        // On cancel, the form is refilled and the pending order is cleared before
                        // the flag is reset.
                        fillForms(true);
                        clearOrder();
                        googlePayPaymentInProgress = false;
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        // Only the status code and message are logged. The order is cleared but
                        // the form is not refilled.
                        Crashlytics.log("Google Pay Error: " + status.getStatusCode() + " : " + status.getStatusMessage());
                        clearOrder();
                        googlePayPaymentInProgress = false;
                        break;

                    default:
                        googlePayPaymentInProgress = false;
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void requestGooglePayment() {

        // Needs a non-null current country and a non-null restaurant. The total comes from the
        // cart of this restaurant for the current ordering mode.
        String currencyCode =  dataset.getCurrentCountry().getCountryInternalCode();
        String totalPrice =
                        CartTools.calculateCartTotal(dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), false).toString();

        String isoCode = Tools.getCurrencyCode(dataset.getCurrentCountry().getIsoCode());
        String country = dataset.getCurrentCountry().getPlatformName();

        PaymentDataRequest request = null;
        try {
            request = PaymentDataRequest.fromJson(
                    GooglePayHelper.getPaymentDataRequest(this, currencyCode, totalPrice, isoCode, country).toString());

            // resolveTask delivers the outcome to onActivityResult under
            // LOAD_PAYMENT_DATA_REQUEST_CODE. That is the only place the result is handled.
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
        // A null country list is treated as lost activity state and handed to activityOutofDate.
        if (dataset.getCountryList() == null) {
            activityOutofDate();
        }
        // Addresses are reloaded on every resume for a logged-in user, but only once the layout
        // has loaded. addressesLoaded is reset first so the reload is seen as pending.
        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn() && layoutLoaded) {
            addressesLoaded = false;
            getUserAddresses();
        }
        if (restaurant != null) {
            // Restaurant data is refreshed on every resume so that open status, minimum amount and
            // costs are current before ordering.
            getRestaurantDataCheckout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveUserData();

    }


    /**
     * Stores the values entered in the form as user data and writes them out.
     */
    private void saveUserData() {
        // The payment sheet pauses this activity. While a Google Pay payment is in progress, the
        // stored form data is left untouched.
        if (!googlePayPaymentInProgress) {
            if (dataset.getCountryList() != null) {

                // Fields are addressed by numeric keys of ContactFormContent. The keys here must
                // match those used when the form is filled.
                ContactFormContent myContent = (ContactFormContent) content;
                HashMap<String, String> oldUserData = new HashMap<>();

                /* General input */
                oldUserData.put(SAVE_NAME, myContent.getEditTextValue(30));
                oldUserData.put(SAVE_COMPANYNAME, myContent.getEditTextValue(31));
                oldUserData.put(SAVE_PHONE, myContent.getEditTextValue(32));
                // The email is stored on the dataset directly, not in the user data map.
                dataset.setEmail(myContent.getEditTextValue(33));
                oldUserData.put(SAVE_ADDRESS, myContent.getEditTextValue(0));
                // Locale.ENGLISH keeps upper-casing independent of the device locale. For example,
                // a Turkish locale would otherwise map "i" to a dotted capital.
                oldUserData.put(SAVE_POSTCODE, myContent.getEditTextValue(1).toUpperCase(Locale.ENGLISH));
                oldUserData.put(SAVE_CITY, myContent.getEditTextValue(2));

                /* Country specific input */
                String countryICode = dataset.getCurrentCountry().getCountryInternalCode();
                // Only the first matching branch stores extra fields, so the order of the checks
                // matters. Countries matching no branch keep only the general fields.
                if (countryICode.equals("5")) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_STOCK, myContent.getEditTextValue(7));
                    oldUserData.put(SAVE_DOOR, myContent.getEditTextValue(8));
                } else if (countryICode.equals("180")) {
                    oldUserData.put(SAVE_FLATNUMBER, myContent.getEditTextValue(4));
                    oldUserData.put(SAVE_ACCESSCODE, myContent.getEditTextValue(10));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                } else if (dataset.isLieferandoCountry()) {
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                } else if (countryICode.equals("45")) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                    oldUserData.put(SAVE_APARTMENTNAME, myContent.getEditTextValue(14));
                } else if (countryICode.equals("184")) {
                    oldUserData.put(SAVE_ENTRANCE, myContent.getEditTextValue(6));
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                    oldUserData.put(SAVE_APARTMENTNAME, myContent.getEditTextValue(14));
                    oldUserData.put(SAVE_INTERCOM, myContent.getEditTextValue(11));
                } else if (countryICode.equals("239")) {
                    // City and district are stored as node IDs. An empty string is stored when
                    // none is selected.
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
                    oldUserData.put(SAVE_RESIDENCE, myContent.getSelectedResidence());
                } else if (countryICode.equals("181")) {
                    oldUserData.put(SAVE_FLOOR, myContent.getEditTextValue(9));
                }
                // With the remark saver disabled, an empty string is stored. This overwrites any
                // previously saved remarks.
                if (((ContactFormContent) content).isRemarkSaverEnabled()) {
                    oldUserData.put(SAVE_REMARKS, ((ContactFormContent) content).getEditTextValue(41));
                } else {
                    oldUserData.put(SAVE_REMARKS, "");
                }

                /* Set user data in the dataset */
                dataset.setUserData(oldUserData);
                /* Persist this data */
                dataset.writeUserData();
                // -1 means no payment method has been chosen. In that case the last method and
                // both checkbox states are not persisted.
                if (currentPaymentMethod > -1) {
                    SharedPreferenceProvider.setData("lastPaymentMethod", currentPaymentMethod);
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
        content = new ContactFormContent();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The recurring payment flag is only saved together with an order.
        if (currentOrder != null) {
            bundle.putSerializable("current_order", currentOrder);
            bundle.putBoolean("recurringPaymentSelected", recurringPaymentSelected);
        }
        bundle.putInt("scroll_position", ((ContactFormContent) content).getScrollPosition());
        bundle.putInt("focussed_edittext", ((ContactFormContent) content).getFocussedEditText());

        bundle.putString("selected_delivery_time", ((ContactFormContent) content).getSelectedDeliveryTime());
        bundle.putString("remarks", ((ContactFormContent) content).getEditTextValue(41));
        if (selectedAddressId != null) {
            bundle.putString("selectedAddress", selectedAddressId);
        }
        if (paymentMethods != null) {
            for (Pair<Integer, String> pair : paymentMethods) {
                if (pair != null && pair.first != null) {
                    // Method 0 saves the payment part amount at the index selected in the form.
                    // This needs paymentPartsMethod to be set and the index to be within it.
                    // Method 3 saves the selected bank index.
                    if (pair.first == 0) {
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
        // The voucher code is only saved when the field returns a value.
        if (((ContactFormContent) content).getEditTextValue(50) != null) {
            bundle.putString("voucher_code", ((ContactFormContent) content).getEditTextValue(50));
        }
    }

    /* Fetch up-to-date restaurant data for the checkout and refill the form */
    private void getRestaurantDataCheckout() {
        if (restaurant != null) {
            final RestaurantDataRequestParameter params = new RestaurantDataRequestParameter();
            // GPS coordinates are used when allowed. Otherwise the location the user selected is
            // sent.
            if (canUseGPSLatLng()) {
                params.setLongitude(Double.toString(dataset.getCurrentGeoLocation().getLongitude()));
                params.setLatitude(Double.toString(dataset.getCurrentGeoLocation().getLatitude()));
            } else {
                params.setLongitude(Double.toString(dataset.getSelectedLongitude()));
                params.setLatitude(Double.toString(dataset.getSelectedLatitude()));
            }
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
                    processEmergencyMessage(result);

                    RestaurantDataRequestResult myResult = (RestaurantDataRequestResult) result;
                    if (myResult.getRestaurant() != null) {
                        dataset.setServerTime(myResult.getServerTime());
                        dataset.setWeekday(myResult.getWeekday());
                        // The open status is fetched for the current ordering mode and only
                        // written back when it differs.
                        String openStatus = myResult.getRestaurant().getOpenClosed(dataset.getOrderingMode());
                        /* Only update the openstatus if it's different */
                        if (!openStatus.equals(restaurant.getOpenClosed(dataset.getOrderingMode()))) {
                            restaurant.setOpenClosed(openStatus, dataset.getOrderingMode());
                        }
                        // Only these fields are copied from the fresh result. The rest of the
                        // local restaurant object is kept.
                        restaurant.setMinimumAmount(myResult.getRestaurant().getMinimumAmount());
                        restaurant.setDeliveryCosts(myResult.getRestaurant().getDeliveryCosts());
                        restaurant.setDeliverInfo(myResult.getRestaurant().getDeliverInfo());
                        restaurant.setPickUpInfo(myResult.getRestaurant().getPickUpInfo());
                        restaurant.setPaymentMethods(myResult.getRestaurant().getPaymentMethods());
                        restaurant.setPostcodeCosts(myResult.getRestaurant().getPostcodeCosts());

                        // The updated restaurant is put back into the shared details map under its
                        // id before the form is refilled from it.
                        dataset.getRestaurantDetails().put(restaurant.id, restaurant);
                        fillRestaurantInfo();
                        fillForms(false);

                        // The response can ask for the email field, key 33, to be emptied. This
                        // happens after fillForms so the refill does not restore it.
                        if(myResult.isClearEmail()) {
                            ((ContactFormContent) content).setEditTextValue(33, "", false);
                        }

                        updateOrderButton();
                    } else {
                        // A result without a restaurant sends the user back to the menu card.
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above it.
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

                    // Error code "-2" shows a connection dialog whose button calls
                    // activityOutofDate. Any other code shows the server's error message with no
                    // action.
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

}
