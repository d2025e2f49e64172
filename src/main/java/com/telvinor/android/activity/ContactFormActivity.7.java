package com.telvinor.android.activity;

import android.view.View;
import com.telvinor.android.R;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.ServerTimeRequestParameter;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ServerTimeRequestResult;
import java.util.HashMap;

public class ContactFormActivity extends BasketTakeawayActivity
{

    /**
     * Current Restaurant
     */
    private RestaurantDetails restaurant = null;

    /**
     * Selected payment method
     */
    private int currentPaymentMethod = -1;

    private Order currentOrder = null;

    /**
     * Recurring payment values
     */
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<Integer, Integer>();

    private boolean recurringPaymentSelected = false;

    /**
     * Google Pay
     */
    private boolean googlePayReady = false;

    private boolean googlePayPaymentInProgress = false;

    public void placeOrder()
    {
        TakeawayLog.log("Place order event");
        dataset.setExtraCrashlyticsTracking("currentPaymentMethod", String.valueOf(currentPaymentMethod));

        // 30 is the Google Pay payment method
        if(currentPaymentMethod == 30)
        {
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
                    saveUserData();
                    // The in-progress flag is set and also written to shared preferences before
                    // the payment request starts, so the stored value already matches the field.
                    googlePayPaymentInProgress = true;
                    SharedPreferenceProvider.setData("googlePayPaymentInProgress", googlePayPaymentInProgress);
                    requestGooglePayment();
                }
                else
                {
                    // When Google Pay is not ready, the user is sent to the Google Pay app and the
                    // prepared order is discarded. The progress dialog opened above is closed as
                    // well.
                    startGooglePayApp();
                    clearOrder();
                    dismissProgressDialog();
                }
            }
            else
            {
                // The progress dialog was opened before prepareOrder(), so it must be closed here
                // when preparation fails.
                dismissProgressDialog();
            }

        }
        else
        {
            // This branch opens no progress dialog, so a failed prepareOrder() has nothing to
            // close.
            if(prepareOrder())
            {
                getServerTime();
            }
        }
    }

    /**
     * Asks the server whether the restaurant can take the order now. Only a zero order status
     * continues to the password check or processOrder().
     */
    private void getServerTime()
    {
        TakeawayLog.log("Get server time WS call started.");

        ServerTimeRequestParameter params = new ServerTimeRequestParameter();
        params.setCountry(dataset.getCurrentCountry());
        params.setRestaurant(restaurant);
        // parseInt throws NumberFormatException if the delivery method is not a numeric string.
        params.setOrderingMode(Integer.parseInt(currentOrder.getDeliveryMethod()));

        dataset.getRequestHelper().sendServerTimeRequest(params, new RequestEventHandler(this)
        {

            @Override
            public void onResult(RequestResult result)
            {
                // Runs for every result, before the cast to ServerTimeRequestResult.
                processEmergencyMessage(result);

                // get server time result
                ServerTimeRequestResult serverTimeResult = (ServerTimeRequestResult) result;

                String restaurantOpenStatus = serverTimeResult.getRestaurantOpenStatus();
                // The restaurant's open state is updated only when the server sends one; otherwise
                // the current state is kept.
                if(restaurantOpenStatus != null)
                {
                    restaurant.setOpenClosed(restaurantOpenStatus, Integer.parseInt(currentOrder.getDeliveryMethod()));
                }

                int orderStatus = getOrderStatus(serverTimeResult.getServerTime());
                TakeawayLog.log("Get server time WS result. Order status code : " + orderStatus);
                // A non-zero order status is turned into a RequestError and passed to onError. It
                // therefore gets the same alert dialog and clearOrder() as a failed request.
                if(orderStatus != 0)
                {
                    RequestError e = new RequestError();
                    e.setErrorCode(getString(R.string.takeaway_page,
                                             R.string.dialog_section,
                                             R.string.dialog_notification_title));

                    // Status 1 shows the restaurant-closed text with the restaurant name filled
                    // in. Status 2 shows the connection-problem text. Any other non-zero status
                    // gives an empty message.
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
                    // The map value is checked for null before the comparison with 20, because ==
                    // on a null Integer unboxes it and throws a NullPointerException.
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
                // Logged as a Throwable together with the request parameters, which keeps the
                // request details with the error.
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

                // Runs for every error, both request failures and non-zero order statuses, so no
                // prepared order is left behind after the alert.
                clearOrder();

            }
        });
    }
}
