package com.telvinor.android.activity;

import android.util.Pair;
import android.view.View;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.PaymentMethod;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.data.Voucher;
import com.telvinor.android.repositories.addresses.UserAddressRepository;
import com.telvinor.android.repositories.addresses.datasources.UserAddressParameters;
import com.telvinor.android.repositories.addresses.datasources.UserAddressRemoteDataSource;
import com.telvinor.android.repositories.addresses.model.UserAddress;
import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper;
import com.telvinor.android.repositories.cleanup.model.requestresult.error.RequestErrorType;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.repositories.service.RequestResponse;
import com.telvinor.android.repositories.service.requests.RequestErrorParser;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Checkout contact form. It fills the address fields from the stored user data or a chosen
 * address, loads the logged-in user's addresses, and builds the payment method list for the
 * current restaurant's cart.
 */
public class ContactFormActivity extends BasketTakeawayActivity {

    private RestaurantDetails restaurant = null;

    private ArrayList<Pair<Integer, String>> paymentMethods = null;

    private ArrayList<Pair<Integer, String>> paymentMethodsMessage = null;

    /**
     * Starts at -1 before any method is picked. It is handed to the content as the selection and
     * used as the key into recurringPaymentValues.
     */
    private int currentPaymentMethod = -1;

    private String selectedAddressId = null;

    /**
     * Keyed by payment method id. A stored null value is treated as 1 when the saver toggle is
     * shown.
     */
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<>();

    /**
     * Fills the country specific address fields from the stored user data.
     *
     * @param updateView passed on to the content when setting a field value
     */
    private void setCountrySpecificAddress(boolean updateView) {
        // Each country branch writes only non-empty stored values, so a blank or missing key never
        // overwrites text already in a field. The field indices must match the ones setAddress
        // uses for the same country.
        HashMap<String, String> userData = dataset.getUserData();
        final String countryInternalCode = dataset.getCurrentCountry().getCountryInternalCode();

        ContactFormContent content = (ContactFormContent) this.content;

        if (countryInternalCode.equals("5")) {
            if (userData.get("Entrance") != null && userData.get("Entrance").length() > 0)
                content.setEditTextValue(6, userData.get("Entrance"), updateView);
            if (userData.get("Stock") != null && userData.get("Stock").length() > 0)
                content.setEditTextValue(7, userData.get("Stock"), updateView);
            if (userData.get("Door") != null && userData.get("Door").length() > 0)
                content.setEditTextValue(8, userData.get("Door"), updateView);
        } else if (countryInternalCode.equals("180")) {
            if (userData.get("Flatnumber") != null && userData.get("Flatnumber").length() > 0)
                content.setEditTextValue(4, userData.get("Flatnumber"), updateView);
            if (userData.get("Accesscode") != null && userData.get("Accesscode").length() > 0)
                content.setEditTextValue(10, userData.get("Accesscode"), updateView);
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals("2") && !dataset.isLieferserviceDE()) {
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals("239")) {
            // For "239" the values are collected into a UserAddress instead of being written to
            // fields. They reach the form only through setSelectedResidence, so without a stored
            // "Residence" none of them are shown.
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
            // Residence is read from the stored data last because it is the step that applies the
            // collected address.
            if (userData.get("Residence") != null && userData.get("Residence").length() > 0) {
                content.setSelectedResidence(userData.get("Residence"), address);
            }

        } else if (countryInternalCode.equals("181")) {
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
        } else if (countryInternalCode.equals("45")) {
            if (userData.get("Entrance") != null && userData.get("Entrance").length() > 0)
                content.setEditTextValue(6, userData.get("Entrance"), updateView);
            if (userData.get("Floor") != null && userData.get("Floor").length() > 0)
                content.setEditTextValue(9, userData.get("Floor"), updateView);
            if (userData.get("ApartmentName") != null && userData.get("ApartmentName").length() > 0)
                content.setEditTextValue(14, userData.get("ApartmentName"), updateView);
        } else if (countryInternalCode.equals("184")) {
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

        // Logged-out or missing user data means no request is made and nothing is shown.
        if (dataset == null || dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
            return;
        }

        TakeawayLog.log("Checkout - getAddresses WS start");
        // The repository is built on the calling thread. The blocking fetch below runs on a new
        // background thread so the UI thread is never held by the request.
        final UserAddressRepository repository = new UserAddressRepository(new UserAddressRemoteDataSource(new RequestHelper(dataset.getTakeawayConfiguration())));
        new Thread(() -> {
            try {
                // User info and country are read again on the worker thread, not captured before
                // it started.
                final UserInfo userInfo = dataset.getUserInfo();
                final Country currentCountry = dataset.getCurrentCountry();
                RequestResponse<List<UserAddress>> response = repository.getBlocking(
                        new UserAddressParameters(
                                userInfo.getEmail(),
                                userInfo.getCredentials(),
                                currentCountry.getCountryInternalCode(),
                                currentCountry.getSitecode()
                        ));

                // Results are handled on the UI thread. Error wins over emergency message, which
                // wins over success. If all three are null, only the log line runs.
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
                // Catches anything thrown while building the parameters or fetching, including
                // unchecked errors, so the thread never dies silently.
                TakeawayLog.log("Checkout - getUserAddresses() error");
                TakeawayLog.log(e);

                // The UI update is skipped once the activity is destroyed. The progress dialog is
                // dismissed only on this path.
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
        // Without user info the fetched list is dropped.
        if (dataset.getUserInfo() == null) {
            return;
        }

        UserInfo userInfo = dataset.getUserInfo();

        // The user's first and last name are taken from the first address. An empty or null list
        // leaves the names unchanged but is still stored below.
        if (addresses != null && !addresses.isEmpty()) {
            userInfo.setFirstName(addresses.get(0).getFirstName());
            userInfo.setLastName(addresses.get(0).getLastName());
        }
        userInfo.setAddresses(addresses);
        // The updated user info is passed on as a successful login.
        loginUserSuccessfull(userInfo);
    }

    /**
     * @param error an error of getting the user addresses
     */
    private void handleUserAddressesError(com.telvinor.android.repositories.service.RequestError error) {
        TakeawayLog.log(new Throwable(error.getMessage()));
        // Only the connection error is matched by enum value. The others are matched on the
        // numeric code as text.
        if (error.getErrorCode() == RequestErrorType.CONNECTION_ERROR.getValue()) {

            String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title);
            String message = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message);
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, message, null, null);
            showTakeawayDialog(dialog, null);
        } else if (String.valueOf(error.getErrorCode()).equals("5101") || String.valueOf(error.getErrorCode()).equals("5102")) {
            // Codes 5101 and 5102 mean the login failed. The user is logged out if still logged
            // in, and closing the dialog opens the drawer.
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
            // Code 5103 means the session expired and is handled like a failed login, with a
            // different text.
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
            // Any other code shows the request error's own message.
            final String title = getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title);
            TakeawayAlertDialog dialog = new TakeawayAlertDialog(ContactFormActivity.this, title, error.getMessage(), null, null);
            showTakeawayDialog(dialog, null);
        }
    }

    /**
     * A non-null address fills the form and remembers its id. Null clears the address-specific
     * fields and falls back to the current street, postcode and city.
     */
    public void setAddress(UserAddress address) {
        ContactFormContent content = (ContactFormContent) this.content;

        // keep list scroll position
        int pos = content.getScrollPosition();

        // The scroll position read above is restored at the end, because setting the field values
        // can move the list.
        if (address != null) {
            selectedAddressId = address.getAddressId();
            content.setEditTextValue(0, address.getFormattedUserAddress(dataset.getCurrentCountry(), false), true);
            // The postcode field is left alone for polygon-only countries.
            if (dataset.getCurrentCountry() == null || !CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry()))
                content.setEditTextValue(1, address.getId(), true);
            content.setEditTextValue(2, address.getCity(), true);
            content.setEditTextValue(31, address.getCompany(), true);

            final String countryInternalCode = dataset.getCurrentCountry().getCountryInternalCode();
            if (countryInternalCode.equals("5")) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(7, address.getFloor(), true);
                content.setEditTextValue(8, address.getDoor(), true);
            } else if (countryInternalCode.equals("239")) {
                content.setEditTextValue(12, address.getWard(), false);
                if (address.getResidenceType() != null)
                    content.setSelectedResidence(address.getResidenceType(), address);
            } else if (countryInternalCode.equals("180")) {
                content.setEditTextValue(4, address.getFlatNumber(), true);
                content.setEditTextValue(10, address.getAccessCode(), true);
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals("2") && !dataset.isLieferserviceDE()) {
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals("181")) {
                content.setEditTextValue(9, address.getFloor(), true);
            } else if (countryInternalCode.equals("45")) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(9, address.getFloor(), true);
                content.setEditTextValue(14, address.getApartmentName(), true);
            } else if (countryInternalCode.equals("184")) {
                content.setEditTextValue(6, address.getEntrance(), true);
                content.setEditTextValue(9, address.getFloor(), true);
                content.setEditTextValue(14, address.getApartmentName(), true);
                content.setEditTextValue(11, address.getIntercom(), true);
            }
            // A null phone number keeps whatever is in the phone field. The clearing path always
            // empties it.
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
            if (countryInternalCode.equals("5")) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(7, "", false);
                content.setEditTextValue(8, "", false);
            } else if (countryInternalCode.equals("239")) {
                // For "239" clearing covers more fields than filling does, because the remaining
                // residence fields are set only through setSelectedResidence.
                content.setEditTextValue(12, "", false);
                content.setEditTextValue(4, "", false);
                content.setEditTextValue(14, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(15, "", false);
                content.setEditTextValue(16, "", false);
                content.setEditTextValue(17, "", false);
                content.setEditTextValue(19, "", false);
                content.setEditTextValue(18, "", false);

            } else if (countryInternalCode.equals("180")) {
                content.setEditTextValue(4, "", false);
                content.setEditTextValue(10, "", false);
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals("2") && !dataset.isLieferserviceDE()) {
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals("181")) {
                content.setEditTextValue(9, "", false);
            } else if (countryInternalCode.equals("45")) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(14, "", false);
            } else if (countryInternalCode.equals("184")) {
                content.setEditTextValue(6, "", false);
                content.setEditTextValue(9, "", false);
                content.setEditTextValue(14, "", false);
                content.setEditTextValue(11, "", false);
            }
            content.setEditTextValue(32, "", false);
            content.setEditTextValue(31, "", false);
        }
        content.setListPosition(pos);
    }

    public String getSelectedAddressId() {
        return selectedAddressId;
    }

    /**
     * Expects restaurant to be set. A voucher in the cart shows the voucher message instead of the
     * payment parts.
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

    private void setPaymentMethods() {
        if (restaurant != null) {
            // The lists are rebuilt on every call, so repeated calls do not duplicate entries.
            paymentMethods = new ArrayList<>();
            paymentMethodsMessage = new ArrayList<>();

            Cart cart = dataset.getCart(restaurant.getId());
            Voucher voucher = cart.getVoucher();
            boolean isPaymentByVoucher = false;
            if (voucher != null) {
                isPaymentByVoucher = true;
            }
            final BigDecimal orderTotal = CartTools.calculateOrderTotal(restaurant, dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()), dataset.getOrderingMode(), true, -1);
            // compareTo is used because BigDecimal.equals also compares scale, so 0.00 would not
            // equal ZERO. When a voucher brings the total to zero, voucher (13) is the only method
            // offered, with an empty message.
            if (cart.getVoucher() != null && orderTotal.compareTo(BigDecimal.ZERO) == 0) {
                paymentMethods.add(new Pair<>(13, getString(R.string.contact_page, R.string.payment_section, R.string.payment_voucher)));
                paymentMethodsMessage.add(new Pair<Integer, String>(13, ""));
            } else {
                // Entries follow the restaurant's method order. Ids are compared as strings, and
                // unknown ids add nothing.
                for (PaymentMethod paymentMethod : restaurant.getPaymentMethods()) {
                    // The fee is worked out for every method, even those shown without one.
                    // Integer.parseInt throws NumberFormatException on a non-numeric id.
                    final BigDecimal paymentFee = CartTools.calculateTransactionCosts(restaurant.getPaymentMethods(), Integer.parseInt(paymentMethod.getId()), orderTotal);
                    // Ids 0, 2, 20 and 4 are offered only without a voucher. Id 0 shows cash when
                    // ordering mode is 1, or in-store otherwise. Ids 2, 20 and 4 are added only in
                    // mode 1.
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
                        // From here on, methods are offered with or without a voucher and carry
                        // their fee text.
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

            // The recurring saver toggle is set only when a value was stored for the selected
            // method.
            if (recurringPaymentValues.containsKey(currentPaymentMethod)) {
                Integer isActive = recurringPaymentValues.get(currentPaymentMethod);
                ((ContactFormContent) content).setRecurringPaymentSaverEnabled(isActive != null ? isActive : 1, currentPaymentMethod);
            }
        }
    }

}
