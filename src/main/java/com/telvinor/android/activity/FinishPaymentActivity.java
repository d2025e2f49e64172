/*
 * Handles the return from an online payment: it reads the current order, shows a progress dialog
 * labelled with the payment method, takes the payment id and reference from an incoming deep-link
 * URI when one is present, then asks the server for the payment status. finishOrder builds and
 * sends the status request; a result goes to processOnlinePayment, which copies the server's order
 * details and opens the order overview, and an error goes to processError, which decodes the
 * status and, while pending, schedules another finishOrder through the Handler. The counter field
 * is shared by these methods: it marks the first Google Pay call, which carries the token, and
 * counts attempts against the polling limit. cancelRequest removes a scheduled poll on destroy or
 * back.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.telvinor.android.R;
import com.telvinor.android.activity.content.BlankContent;
import com.telvinor.android.activity.dialog.FinishPaymentDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.dialog.CleanedTakeawayDialog;
import com.telvinor.android.activity.header.SmallHeader;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Order;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.OnlinePaymentStatusRequestParameter;
import com.telvinor.android.requests.result.OnlinePaymentStatusRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

public class FinishPaymentActivity extends TakeawayActivity
{

    
    /**
     * Status values matched against the error code modulo 100 in processError; EXPIRED and
     * ANDROID_PAY_EXPIRED lead to the same message.
     */
    public static final int EXPIRED = 3;
    
    public static final int CANCELLED = 5;

    public static final int PENDING = 6;
    
    public static final int ANDROID_PAY_EXPIRED = 7;

    private Handler handler;
    /**
     * Polling stops once counter reaches this value; for most methods the first error makes
     * counter 2, so about 58 polls are scheduled, roughly ten minutes at the 10 s interval.
     */
    private static final int MAX_COUNTER = 60;
    /**
     * Holds the latest scheduled poll so cancelRequest can remove it.
     */
    private Runnable runnable;
    private int counter;


    private Order order;
    /**
     * Value of the deep link's "reference" parameter, "0" when that parameter is absent and null
     * when no deep link arrived; only the PayPal request uses it.
     */
    private String billingAgreement;


    private FinishPaymentDialog finishPaymentDialog;
    /**
     * Last dialog passed to showTakeawayDialog; onResume shows it again if it is hidden, and
     * dismissTakeawayDialog clears it.
     */
    private CleanedTakeawayDialog alertMessage;

    public FinishPaymentActivity()
    {
        // The Handler binds to the thread that constructs the activity, so delayed polls run on
        // that thread.
        handler = new Handler();
        runnable = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (alertMessage != null && !alertMessage.isShowing())
        {
            alertMessage.show();
        }
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending poll before destruction stops finishOrder from running on a dead
        // screen.
        cancelRequest();

        super.onDestroy();
    }

    @Override
    protected void initHeader()
    {
        header = new SmallHeader();
    }

    @Override
    protected void initContent()
    {
        content = new BlankContent();
    }

    @Override
    protected void layoutLoaded(Bundle savedInstanceState)
    {
        super.layoutLoaded(savedInstanceState);

        TakeawayLog.log("Finish Payment screen opened.");

        header.setLayoutMode(0, false);

        if (isTablet())
        {
            header.resetSearchTexts("", "", null);
        }

        String message = "";

        // Every later step needs a country and an order with a non-empty payment method; without
        // them the else branch shows the missing-order error.
        if (dataset.getCurrentCountry() != null && dataset.getCurrentOrder() != null && dataset.getCurrentOrder().getPaymentMethod() != null
                && dataset.getCurrentOrder().getPaymentMethod().length() > 0)
        {

            order = dataset.getCurrentOrder();

            // The method code is stored as a string and parsed here; a code not listed leaves the
            // dialog message empty.
            switch (Integer.parseInt(order.getPaymentMethod()))
            {
            case 6:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_creditcard);
                break;
            case 18:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_paypal);
                break;
            case 15:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_sofort);
                break;
            case 3:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_ideal);
                break;
            case 16:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_mrcash);
                break;
            case 33:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_momo);
                break;
            case 30:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_google_pay);
                break;
            case 31:
                message = getString(R.string.contact_page, R.string.payment_section, R.string.payment_payu);
                break;
            default:
                break;
            }

            // The dialog opens before any request, so later status messages are set on it.
            finishPaymentDialog = new FinishPaymentDialog(this, message);
            finishPaymentDialog.show();

            Intent intent = getIntent();
            if (intent.getData() != null)
            {
                Uri fromPaypal = intent.getData();
                // Accepts either the app's own scheme or an "intent" URI whose fragment names that
                // scheme; the "ec" parameter then replaces the order's payment id.
                if (fromPaypal.getScheme().equals(getString(R.string.scheme))
                        || (fromPaypal.getScheme().equals("intent") && fromPaypal.getFragment().contains("scheme=" + getString(R.string.scheme))))
                {
                    order.setUniquePaymentId(fromPaypal.getQueryParameter("ec"));

                    billingAgreement = fromPaypal.getQueryParameter("reference") == null ? "0" : fromPaypal.getQueryParameter("reference");
                }
            }

            // Without a payment id no status request is possible, so the user is shown an error
            // whose button closes the screen with a slide-out animation.
            if (order.getUniquePaymentId() == null || order.getUniquePaymentId().length() == 0)
            {
                // Google Pay (30) needs no payment id
                if (Integer.parseInt(order.getPaymentMethod()) != 30)
                {
                    View.OnClickListener listener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            closeTakeawayDialog();

                            finish();
                            overridePendingTransition(R.anim.anim_move_in_left, R.anim.anim_move_out_right);
                        }
                    };

                    showTakeawayDialog(
                            new TakeawayAlertDialog(
                                    FinishPaymentActivity.this,
                                    getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                    getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_order_missing_error), listener,
                                    null), null);
                }
                else
                {
                    // counter 1 marks the first request, which for Google Pay is the one that
                    // carries the token.
                    counter = 1;
                    finishOrder();
                }
            }
            else
            {
                counter = 1;
                finishOrder();
            }
        }
        else
        {
            View.OnClickListener listener = new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    closeTakeawayDialog();

                    // With country data loaded the screen simply finishes; otherwise
                    // activityOutofDate handles the stale state.
                    if (dataset.getCountryList() != null && dataset.getCurrentCountry() != null)
                    {
                        finish();
                    }
                    else
                    {
                        activityOutofDate();
                    }

                }
            };

            showTakeawayDialog(
                    new TakeawayAlertDialog(
                            FinishPaymentActivity.this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                            getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_order_missing_error), listener,
                            null), null);
        }
    }


    /**
     * Sends the status request for the order's id and method; each known method code gets its own
     * method string, and an unknown code returns without sending, leaving the dialog as it is.
     */
    private void finishOrder()
    {
        TakeawayLog.log("Send order status request WS start.");
        OnlinePaymentStatusRequestParameter params = new OnlinePaymentStatusRequestParameter();
        params.setUniquePaymentId(order.getUniquePaymentId());
        params.setPaymentMethod(order.getPaymentMethod());

        switch (Integer.parseInt(order.getPaymentMethod()))
        {
            case 6:
            params.setPaymentMethodString("creditcardmobiel");
            break;
        case 3:
            params.setPaymentMethodString("idealmobiel");
            break;
        case 18:
            params.setPaymentMethodString("paypalmobiel");
            params.setSaveReference(billingAgreement);
            // User info is attached only when the reference is "1".
            if (billingAgreement != null && billingAgreement.equals("1"))
            {
                params.setUserInfo(dataset.getUserInfo());
            }
            break;
        case 15:
            params.setPaymentMethodString("sofortmobiel");
            break;
        case 16:
            params.setPaymentMethodString("mrcashmobiel");
            break;
        case 33:
            params.setPaymentMethodString("momomobiel");
            break;
        case 30:
            // Only the first Google Pay call sends the token from the intent extra; later calls
            // send an empty string.
            params.setGooglePayToken(counter == 1 ? getIntent().getStringExtra("google_pay_token"): "");
            params.setPaymentMethodString("androidpaymobiel");
            break;
            case 31:
                params.setPaymentMethodString("payumobiel");
                break;
        default:
            return;
        }

        dataset.getRequestHelper().sendOnlinePaymentStatusRequest(params, new RequestEventHandler(this)
        {
            @Override
            public void onResult(RequestResult requestResult)
            {
                TakeawayLog.log("Send order status request WS result received.");

                // Emergency messages are handled before the result is interpreted.
                processEmergencyMessage(requestResult);

                // Google Pay sends the token first, then asks again for the status
                if (order.getPaymentMethod().equals(String.valueOf(30)) && counter == 1)
                {
                    counter++;
                    finishOrder();
                }
                else
                {
                    processOnlinePayment(requestResult);
                }
            }

            @Override
            public void onError(RequestError requestError)
            {
                // Logs the error message together with the request parameters.
                TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));
                TakeawayLog.log("Send order status request WS request error with code: " + requestError.getErrorCode());

                processError(requestError);
            }
        });
    }

    /**
     * Increments counter on every error, so it counts attempts across polls; an order with no
     * restaurant gets a dialog that restarts the app at Splash.
     */
    public void processError(RequestError requestError)
    {
        counter++;
        if (order.getRestaurant() == null)
        {
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(FinishPaymentActivity.this, Splash.class);
                    startActivity(intent);
                    finish();
                }
            };

            showTakeawayDialog(
                    new TakeawayAlertDialog(FinishPaymentActivity.this,
                            getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title), getString(
                                    R.string.contact_page, R.string.payment_section, R.string.payment_online_status_three), listener, null),
                    null);
            finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_three));
        }
        else
        {

            int paymentType = -1;

            try
            {
                // error code is payment type * 100 + status
                paymentType = Integer.parseInt(requestError.getErrorCode()) / 100;
                switch (Integer.parseInt(requestError.getErrorCode()) % 100)
                {
                case EXPIRED:
                case ANDROID_PAY_EXPIRED:
                    finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section,
                            R.string.payment_online_status_two));
                    break;
                case CANCELLED:
                    finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section,
                            R.string.payment_online_status_four));
                    break;
                case PENDING:
                    if (counter < MAX_COUNTER)
                    {
                        // Each poll is scheduled only after the previous one errors, so at most
                        // one is outstanding and overwriting runnable keeps cancelRequest able to
                        // remove it.
                        runnable = new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                finishOrder();

                            }
                        };
                        handler = new Handler();
                        
                        int timeToWait = 10000;
                       
                        // PayU (31) is polled less often
                        if (paymentType == 31)
                        {
                            timeToWait = 15000;
                        }

                        handler.postDelayed(runnable, timeToWait);

                        // counter 2 means the first pending error of a normal flow, so pending
                        // mode starts once.
                        if (counter == 2)
                        {
                            finishPaymentDialog.startPendingModeDelay();
                        }
                    }
                    else
                    {
                        // After the limit the expired message is shown and polling stops.
                        finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section,
                                R.string.payment_online_status_two));
                    }
                    break;
                default:
                    finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section,
                            R.string.payment_online_status_three));
                    break;
                }
            }
            catch (NumberFormatException exception)
            {
                finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section,
                        R.string.payment_online_status_three));
            }
        }

    }

    /**
     * Copies order number, cid and order id from the result, and the restaurant only when the
     * order lacks one.
     */
    public void processOnlinePayment(RequestResult requestResult)
    {

        if (finishPaymentDialog != null && finishPaymentDialog.isShowing())
        {
            finishPaymentDialog.setStatusMessage(getString(R.string.contact_page, R.string.payment_section, R.string.payment_online_status_success));
        }

        OnlinePaymentStatusRequestResult orderStatusResult = (OnlinePaymentStatusRequestResult) requestResult;
        order.setOrderNumber(orderStatusResult.getOrderNumber());
        order.setCid(orderStatusResult.getCid());
        order.setOrderId(orderStatusResult.getOrderId());

        if (order.getRestaurant() == null)
        {
            order.setRestaurant(orderStatusResult.getRestaurant());
        }

        String clientID = orderStatusResult.getClientId();

        // The client id is written only when none is stored, a country is set and no logged-in
        // user exists.
        if (dataset.getClientID() == null || dataset.getClientID().length() == 0)
        {
            if (dataset.getCurrentCountry() != null)
            {
                if (dataset.getUserInfo() == null 
                		|| (dataset.getUserInfo() != null && !dataset.getUserInfo().isLoggedIn()))
                {

                    dataset.writeClientID(clientID);

                }
            }
        }
        
        TakeawayLog.log("Process online payment success.Open Success screen.");

        // Opens the order overview and then dismisses the progress dialog; this activity itself is
        // not finished here.
        startActivity(new Intent(getApplicationContext(), OrderOverviewActivity.class));
        overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
        
        finishPaymentDialog.dismiss();


    }

    /**
     * Does nothing when no poll has been scheduled.
     */
    public void cancelRequest()
    {
        if (runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void showTakeawayDialog(CleanedTakeawayDialog takeawayDialog, Bundle bundle)
    {
        super.showTakeawayDialog(takeawayDialog, bundle);

        // Remembered so onResume can show the dialog again after the screen returns.
        this.alertMessage = takeawayDialog;
    }

    @Override
    public void dismissTakeawayDialog()
    {
        super.dismissTakeawayDialog();

        alertMessage = null;
    }

    @Override
    public void onBackPressed()
    {

        // A first back press closes the progress dialog; the next one cancels polling, clears the
        // current order and leaves the screen.
        if (finishPaymentDialog != null && finishPaymentDialog.isShowing())
        {
            finishPaymentDialog.close();
        }
        else
        {
            cancelRequest();
            dataset.setCurrentOrder(null);
            
            super.onBackPressed();
        }

    }

}
