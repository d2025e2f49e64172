package com.telvinor.android.activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Cart;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.PaymentUrl;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.database.OrderDataSource;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.OrderRequestParameter;
import com.telvinor.android.requests.parameters.OrderWithOnlinePaymentRequestParameter;
import com.telvinor.android.requests.result.OrderRequestResult;
import com.telvinor.android.requests.result.OrderWithOnlinePaymentRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import java.util.HashMap;

/**
 * Screen that submits currentOrder. The payment method code decides between the plain order
 * request and the online payment request.
 */
public class ContactFormActivity extends BasketTakeawayActivity {

    private RestaurantDetails restaurant = null;

    /**
     * -1 matches neither code list in processOrder, so no request is sent until a method is
     * chosen.
     */
    private int currentPaymentMethod = -1;

    private int orderCounter = 0;

    private Order currentOrder = null;

    /**
     * Maps a payment method code to its recurring value. Missing codes count as 2, and 20
     * additionally requests the security flag.
     */
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<Integer, Integer>();
    /**
     * When false, recurring methods always send a recurring value of 0.
     */
    private boolean recurringPaymentSelected = false;

    /**
     * Forwarded to FinishPaymentActivity only for code 30.
     */
    private String googlePayToken;

    /**
     * Validates the order, then sends it through one of two requests. A result opens the next
     * screen; an error shows a dialog and usually clears the order.
     */
    private void processOrder() {
        TakeawayLog.log("Process order event");

        // checkProductWithinDeliveryTime must return a non-null string, because its length is read
        // directly. An empty string means the products passed the check.
        String errMsg = checkProductWithinDeliveryTime();
        if (currentOrder != null && errMsg.length() == 0) {
            //data was checked. Continue booking

            if (dataset.getUserInfo() == null || (dataset.getUserInfo() != null && !dataset.getUserInfo().isLoggedIn())) {  // remove order history for the anonymous user.
                // History is removed by email and country code for anonymous users only, before
                // the request is sent, whatever its outcome.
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
                    // Only codes 0, 2, 4, 20 and 13 reach this request. A code in neither list,
                    // including the initial -1, sends nothing, shows no dialog and does not clear
                    // the order.
                    TakeawayLog.log("sendOrderRequest WS started.");

                    final OrderRequestParameter orderParameter = new OrderRequestParameter();
                    orderParameter.setCountry(dataset.getCurrentCountry());
                    orderParameter.setUserAccount(dataset.getUserInfo());
                    orderParameter.setClientId(dataset.getClientID());
                    orderParameter.setLanguage(dataset.getCurrentLanguage().getLanguageCode());
                    orderParameter.setOrder(currentOrder);

                    // placeId stays null when no Nominatim result is selected. The request is
                    // still sent.
                    String placeId = null;
                    if (dataset.getCurrentNominatim() != null) {
                        placeId = dataset.getCurrentNominatim().getReference();
                    }
                    orderParameter.setPlaceId(placeId);

                    // GPS coordinates are used when allowed, otherwise the coordinates chosen by
                    // the user. Either way they go out as text, e.g. 4.9 becomes "4.9".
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
                            // The order just sent moves from this activity into the dataset. The
                            // field and orderCounter are reset, and the result fields below are
                            // written onto the dataset copy, which the next screen reads.
                            Order savedOrder = ContactFormActivity.this.currentOrder;
                            ContactFormActivity.this.currentOrder = null;
                            ContactFormActivity.this.dataset.setCurrentOrder(null);
                            orderCounter = 0;
                            ContactFormActivity.this.dataset.setCurrentOrder(savedOrder);

                            processEmergencyMessage(result);

                            // The handler for the plain request expects this result type; another
                            // type would fail the cast.
                            OrderRequestResult orderResult = (OrderRequestResult) result;

                            String orderNumber = orderResult.getOrderNumber();

                            //order was booked successfully.
                            dataset.getCurrentOrder().setOrderNumber(orderNumber);
                            dataset.getCurrentOrder().setFoodTrackUrl(orderResult.getFoodTrackerUrl());
                            dataset.getCurrentOrder().setCid(orderResult.getCid());
                            dataset.getCurrentOrder().setOrderId(orderResult.getOrderId());

                            String clientId = orderResult.getClientId();

                            // The returned client ID is stored only when none is stored yet (null
                            // or empty), a country is set, and the user is anonymous. A logged-in
                            // user never overwrites it, and neither does a second order from the
                            // same device.
                            if ((dataset.getClientID() == null || (dataset.getClientID() != null && dataset.getClientID().length() == 0)) && dataset.getCurrentCountry() != null && (dataset.getUserInfo() == null || (dataset.getUserInfo() != null && !dataset.getUserInfo().isLoggedIn()))) {
                                dataset.writeClientID(clientId);
                            }

                            //open order overview.
                            Intent intent = new Intent(getApplicationContext(), OrderOverviewActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);

                            // currentOrder and orderCounter were already reset at the top of this
                            // handler. Repeating it after startActivity leaves both cleared.
                            orderCounter = 0;
                            currentOrder = null;
                        }

                        @Override
                        public void onError(RequestError requestError) {

                            TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + orderParameter.getParameters()));
                            TakeawayLog.log("sendOrderRequest WS request error with code :" + requestError.getErrorCode());


                            // The cart is looked up by restaurant id, so restaurant must be set
                            // before any error arrives.
                            Cart cart = dataset.getCart(restaurant.getId());


                            // For -2 the OK button calls activityOutofDate instead of just closing
                            // the dialog.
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

                                // The user is logged out before the dialog is shown. OK then
                                // closes the dialog and opens the drawer so the user can log in
                                // again.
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
                                // 5101 and 5102 share the login-failed text, and 5103 gets the
                                // session-expired text.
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


                            // Every error path here clears the order after its dialog.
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

                // The recurring value defaults to 2 when the method has no entry in the map. Not
                // selected, or a stored 0, sends 0. A stored 20 sends 2 and also sets the security
                // flag. For example, with {method: 20} and the box ticked, 2 is sent with the flag
                // set. Methods that are not recurring never call setRecurringPaymentValue.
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
                        Order savedOrder = ContactFormActivity.this.currentOrder;
                        ContactFormActivity.this.currentOrder = null;
                        ContactFormActivity.this.dataset.setCurrentOrder(null);
                        orderCounter = 0;
                        ContactFormActivity.this.dataset.setCurrentOrder(savedOrder);

                        processEmergencyMessage(result);


                        // The handler for the online request expects this result type; another
                        // type would fail the cast.
                        OrderWithOnlinePaymentRequestResult orderWithOnlinePaymentResult = (OrderWithOnlinePaymentRequestResult) result;

                        Order order = ContactFormActivity.this.dataset.getCurrentOrder();
                        order.setFoodTrackUrl(orderWithOnlinePaymentResult.getFoodTrackerUrl());

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) { //if logged in , remove the password for security reasons.
                            dataset.getUserInfo().setPassword(null);
                        }

                        Intent intent = null;

                        // The three outcomes are exclusive, so intent is never null at
                        // startActivity. Code 30 and a successful recurring payment both go to
                        // FinishPaymentActivity and keep the result URL as the unique payment id.
                        // Any other result opens ReservePaymentActivity with a PaymentUrl.
                        if (currentPaymentMethod == 30) {

                            intent = new Intent(ContactFormActivity.this, FinishPaymentActivity.class);
                            // The Google Pay token is forwarded only for code 30. Other methods
                            // never pass it on.
                            intent.putExtra("google_pay_token", googlePayToken);

                            order.setUniquePaymentId(orderWithOnlinePaymentResult.getPaymenyUrl());

                        } else if (orderWithOnlinePaymentResult.isRecurringPaymentSuccessful()) {

                            order.setUniquePaymentId(orderWithOnlinePaymentResult.getPaymenyUrl());
                            intent = new Intent(getApplicationContext(), FinishPaymentActivity.class);

                        } else {

                            // A null payment URL becomes the empty string, so PaymentUrl is never
                            // built with null.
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


                            // The text is a template with $start and $end. String.replace swaps
                            // every occurrence and throws on a null replacement, so getErrorStart
                            // and getErrorEnd must be non-null for this code. The same holds for
                            // 1810, 3013 and 3113 below.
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
                                // The password is dropped before asking for it again, so the
                                // dialog cannot reuse the old one.
                                dataset.getUserInfo().setPassword(null);
                            }

                            Toast.makeText(ContactFormActivity.this, getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
                            showTakeawayDialog(new PasswordDialog(ContactFormActivity.this, PasswordDialog.Mode.REENTER_RECURRING), null);
                            // Returning here skips clearOrder below, so the order stays in place
                            // and can be sent again once the password is re-entered in the dialog.
                            // Every other error path in this handler ends in clearOrder.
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

                        // Reached by every error except 5101, which returns early.
                        clearOrder();
                    }

                });

            }

        } else {
            ((ContactFormContent) content).setFocussedEditText(40);

            // This branch also runs when currentOrder is null with no delivery-time error; the
            // dialog then shows an empty message.
            showTakeawayDialog(new TakeawayAlertDialog(ContactFormActivity.this,
                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                    errMsg, null, null), null);
            clearOrder();
        }

    }

}
