package com.telvinor.android.activity;

import android.util.Pair;
import android.view.View;
import com.telvinor.android.CartTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.ContactFormContent;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.BanksRequestParameter;
import com.telvinor.android.requests.parameters.RecurringPaymentRequestParameter;
import com.telvinor.android.requests.result.BanksRequestResult;
import com.telvinor.android.requests.result.RecurringPaymentRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity that shows a form with the contact information and payment options details.
 */
public class ContactFormActivity extends BasketTakeawayActivity
{

    private RestaurantDetails restaurant = null;
    // The payment methods active for the selected restaurant
    private ArrayList<Pair<Integer, String>> paymentMethods = null;
    // The payment methods activated with message alerts for the selected restaurant
    private ArrayList<Pair<Integer, String>> paymentMethodsMessage = null;
    // Information about the payment method select by the user
    private int currentPaymentMethod = -1;

    //Amounts the user can choose to pay with
    private ArrayList<BigDecimal> paymentPartsMethod = null;
    //Save the select payment part by the user
    private BigDecimal selectedPaymentPart = BigDecimal.ZERO;
    //Save the selected bankId
    private int selectedBank = -1;

    //Save the state of the saved payment per payment method
    private HashMap<Integer, Integer> recurringPaymentValues = new HashMap<Integer, Integer>();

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
        // paymentMethods and paymentMethodsMessage start as null and must be assigned before this
        // method is called. Otherwise add throws NullPointerException.
        paymentMethods.add(
                new Pair<Integer, String>(id, getString(R.string.contact_page, R.string.payment_section, paymentString)));
        // A details message is added only when a details key is given. paymentMethodsMessage can
        // hold fewer entries than paymentMethods and has to be matched by id, not by position.
        if(detailsPaymentString != null)
        {
            String message = getString(R.string.contact_page, R.string.payment_section, detailsPaymentString);
            if(detailsPaymentCosts != null && detailsPaymentString != null
                    && detailsPaymentCosts.compareTo(BigDecimal.ZERO) == 0)
            {
                // Costs of exactly zero, compared by value so that 0.00 also counts, switch to the
                // free-of-charge message.
                message = getString(R.string.contact_page, R.string.payment_section, freedetailsPaymentString);
            }
            else if(detailsPaymentCosts != null && freedetailsPaymentString != null)
            {
                // The "$costs" placeholder is replaced with the costs formatted as currency, for
                // example 0.50 formatted by getCurrencyInstance. This only happens when a
                // free-details key was also given.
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
        // The bank list is cached together with the restaurant id it was fetched for. It is
        // requested again when there is no list or the cached one belongs to another restaurant.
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
                    // A result without a bank list leaves both the cache and the content
                    // unchanged.
                    if(banksRequestResult.getBankList() != null)
                    {
                        dataset.setBanks(banksRequestResult.getBankList());
                        // The restaurant id is stored together with the list, so the cache check
                        // above matches on the next call.
                        dataset.setBankRestaurantId(restaurant.getId());
                        ((ContactFormContent)content).setBanks(selectedBank);
                    }
                }

                @Override
                public void onError(final RequestError error)
                {
                    TakeawayLog.log(new Throwable(error.getErrorMessage()+" "+params.getParameters()));
                    TakeawayLog.log("sendBanksRequest WS request error with code:" + error);
                    // Code "-2" shows the connection-problem dialog, whose button calls
                    // activityOutofDate. Every other error shows the server message with no button
                    // listener.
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
            // The pending bank selection is applied once and then cleared on the cached path.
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
        // The key prefix must stay identical to the one in retreiveRecurringCheckbox. Otherwise
        // stored choices are no longer found.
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
        SharedPreferenceProvider.setData("Terms", checked);
    }

    /**
     * Retrieve a value for the recurring payment checkbox value.
     */
    public boolean retreiveRecurringCheckbox(int paymentMethod)
    {
        // When nothing has been stored for this method, the checkbox defaults to checked.
        return SharedPreferenceProvider.getData("recurringPayment_" + paymentMethod, true).booleanValue();
    }

    /**
     * Return the state of the recurring payment value.
     * 
     * @return the stored state, or -1 if there is none.
     */
    public int getRecurringPaymentValue(int paymentMethod)
    {
        // Returns -1 when the method is not recurring for the current country and user, or when no
        // state has been fetched yet. Otherwise it returns the stored state (1, 2 or 20 as set in
        // this class).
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
                // The state is first set to 1 and only raised to 2 below when the server lists
                // this method. An empty or missing list therefore leaves the method at 1. State 2
                // is one of the values for which deleteRecurringPayment offers deletion.
                recurringPaymentValues.put(selectedPaymentMethod, 1);
                ((ContactFormContent)content).setRecurringPaymentSaverEnabled(1, selectedPaymentMethod);
                // selectedPaymentMethod is captured as final, so the response is applied to the
                // method that was requested. This holds even if currentPaymentMethod has changed
                // while the request was running.
                if(recurringPaymentRequestResult.getPaymentMethodList() != null
                        && recurringPaymentRequestResult.getPaymentMethodList().size() > 0)
                {
                    for(String paymentMethod : recurringPaymentRequestResult.getPaymentMethodList())
                    {
                        // Null and empty entries are skipped before parsing. Any other non-numeric
                        // entry makes Integer.parseInt throw NumberFormatException.
                        if(paymentMethod != null && paymentMethod.length() > 0)
                        {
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
                if(recurringPaymentRequestResult.getSpecialPaymentList() != null
                        && !recurringPaymentRequestResult.getSpecialPaymentList().isEmpty())
                {
                    // Every method in the special list is marked 20, not only the selected one.
                    // These entries are parsed without the empty check used above, so each one
                    // must be numeric.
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
                // Code "-2" is handled as a connection problem. Its dialog carries no button
                // listener here.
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
                    // For these codes a logged-in user is logged out before the login-failed
                    // dialog is shown. The dialog button then closes it and opens the drawer.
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
                // Whatever the error code, the selected method falls back to state 1 after the
                // dialog is shown.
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
        // Deletion is only offered when the current method is in state 2 or 20. If there is no
        // entry or the state is 1, nothing is shown.
        if(recurringPaymentValues.get(currentPaymentMethod) != null
                && (recurringPaymentValues.get(currentPaymentMethod) == 2
                || recurringPaymentValues.get(currentPaymentMethod) == 20))
        {
            String details = "";
            // Only methods 6 and 18 get a details text. Any other method shows the dialog without
            // the specific details message.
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
                                    // The local state is set to 1 before the delete request is
                                    // sent. The checkbox therefore shows the method as not saved,
                                    // whether or not the server call later succeeds.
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
                                                    // In the delete path every error dialog's button
                                                    // only closes the dialog. It does not open the
                                                    // drawer as the fetch path does.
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

                                    // The dialog is closed right after the request is dispatched,
                                    // without waiting for its result. Errors come back through a
                                    // new dialog.
                                    closeTakeawayDialog();
                                }
                            }), null);
        }
    }

    @Override
    public void reenterPassword(String password, PasswordDialog.Mode mode)
    {
        // The parent's handling runs first. Only the recurring re-entry mode additionally requests
        // the server time.
        super.reenterPassword(password, mode);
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
        // A method with no stored state is shown as state 1, the same as one that was fetched and
        // not found on the server.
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
        // The computed order total is the reference for every candidate amount. The customer may
        // always pay exactly this amount.
        BigDecimal orderTotal = CartTools.calculateOrderTotal(restaurant,
                dataset.getMenucard(restaurant.getId()), dataset.getCart(restaurant.getId()),
                dataset.getOrderingMode(), true, 0);

        // candidate amounts the customer may pay with
        ArrayList<BigDecimal> possibleParts = new ArrayList<BigDecimal>();
        // all possible denominations but not the orderTotal itself
        ArrayList<BigDecimal> denominations = new ArrayList<BigDecimal>();
        // The denomination sets differ per country code, and each list is kept in descending
        // order. A country that matches none of the checks gets 50, 20, 10, 5, 2, 1.
        if(dataset.isCountry("239"))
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
            if(dataset.isCountry("184"))
            {
                denominations.add(new BigDecimal(500.0));
                denominations.add(new BigDecimal(200.0));
            }
            if(dataset.isCountry("6")
                    || dataset.isCountry("45")
                    || dataset.isCountry("184"))
            {
                denominations.add(new BigDecimal(100.0));
            }
            denominations.add(new BigDecimal(50.0));
            if(!dataset.isCountry("184"))
            {
                denominations.add(new BigDecimal(20.0));
            }
            denominations.add(new BigDecimal(10.0));
            denominations.add(new BigDecimal(5.0));
            if(!dataset.isCountry("184"))
            {
                denominations.add(new BigDecimal(2.0));
            }
            denominations.add(new BigDecimal(1.0));
        }
        BigDecimal nextPossibleValue = BigDecimal.ZERO;
        BigDecimal tempValue;
        boolean isValueUsed;
        for(BigDecimal denomination : denominations)
        {
            // Each denomination first adds the order total rounded up to a whole multiple of it.
            // For a total of 23.40 with the denominations 50, 20, 10, 5, 2, 1, this step adds 50,
            // 40, 30, 25 and 24. The divide has no MathContext, so every denomination must be
            // built only from factors 2 and 5. A value such as 3 would make the quotient
            // non-terminating for many totals and throw ArithmeticException.
            tempValue = orderTotal.divide(denomination).setScale(0, BigDecimal.ROUND_CEILING).multiply(denomination);
            isValueUsed = false;
            // compareTo is used instead of equals, so amounts that differ only in scale still
            // count as the same value.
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
            // Floor part: the largest multiple of this denomination that does not exceed the
            // total. For 23.40 and denomination 20 this is 20, leaving 3.40 to be covered by
            // smaller denominations.
            tempValue = orderTotal.divide(denomination).setScale(0, BigDecimal.ROUND_FLOOR).multiply(denomination);
            for(BigDecimal innerDenomination : denominations)
            {
                int compared = denomination.compareTo(innerDenomination);
                // Only denominations not larger than the outer one are combined. This relies on
                // the list being built from high to low, although the comparison itself does not
                // depend on order.
                if(compared >= 0)
                {
                    // The remainder is rounded up to the inner denomination and added back to the
                    // floor part. For 23.40 with outer 20, the remainder 3.40 gives 40, 30, 25, 24
                    // and 24 for inner 20, 10, 5, 2 and 1. For the full example the final
                    // candidates are 24, 25, 30, 40 and 50.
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

        // The exact total is always the first entry, ahead of the sorted candidates. So the
        // content receives the total, then the rounded amounts from low to high.
        paymentPartsMethod = new ArrayList<BigDecimal>();
        paymentPartsMethod.add(orderTotal);

        for(BigDecimal parts : listWithoutDuplicates)
        {
            // The comparison uses the formatted currency strings, not numeric equality. A
            // candidate of 24 is dropped when the total is 24.00, so the same amount is never
            // offered twice.
            boolean equal = getCurrencyInstance(parts).equals(getCurrencyInstance(orderTotal));
            if(!equal)
            {
                paymentPartsMethod.add(parts);
            }
        }

        ((ContactFormContent)content).setPaymentParts(paymentPartsMethod, selectedPaymentPart, orderTotal);
    }

}
