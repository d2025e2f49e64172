/*
 * Routes screen, account, favorite and order-history actions for the app's activities. Most public
 * methods first check whether the activity is a TakeawayActivity and, if so, pass the call to that
 * activity's own method; otherwise they do the work here, using the Dataset application object for
 * user, country and favorite state and its request helper for web calls. The singleton keeps at
 * most one tracked dialog in takeawayDialog, which the show, dismiss and close methods and the
 * order history callbacks all read and replace. Web results are passed to processEmergencyMessage,
 * which may put an emergency dialog on screen. A login runs through loginUser, then
 * checkSocialRequestMessage for social logins, then loginUserSuccessfull, which may offer an order
 * import.
 */
package com.telvinor.android;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.content.inbox.InboxActivity;
import com.telvinor.android.activity.dialog.CleanedTakeawayDialog;
import com.telvinor.android.activity.dialog.EmergencyDialog;
import com.telvinor.android.activity.dialog.OrderHistoryDialog;
import com.telvinor.android.activity.dialog.PasswordDialog;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.activity.sidebar.RedesignedSidebar;
import com.telvinor.android.bridges.language.LanguageBridge;
import com.telvinor.android.common.logs.TakeawayLog;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.data.Favorite;
import com.telvinor.android.data.Order;
import com.telvinor.android.data.RestaurantDetails;
import com.telvinor.android.data.UserInfo;
import com.telvinor.android.database.OrderDataSource;
import com.telvinor.android.externals.Tools;
import com.telvinor.android.newarch.general.tools.SharedPreferenceProvider;
import com.telvinor.android.repositories.config.country.Country;
import com.telvinor.android.repositories.config.country.CountryConfigurationsKt;
import com.telvinor.android.requests.RequestEventHandler;
import com.telvinor.android.requests.parameters.HistoryDetailsRequestParameter;
import com.telvinor.android.requests.parameters.ImportOrderRequestParameter;
import com.telvinor.android.requests.parameters.ResendVerificationEmailRequestParameter;
import com.telvinor.android.requests.parameters.UserLoginRequestParameter;
import com.telvinor.android.requests.parameters.UserOrderHistoryRequestParameter;
import com.telvinor.android.requests.result.HistoryDetailsRequestResult;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;
import com.telvinor.android.requests.result.ResendVerificationEmailRequestResult;
import com.telvinor.android.requests.result.UserLoginRequestResult;
import com.telvinor.android.requests.result.UserOrderHistoryRequestResult;
import com.telvinor.android.ui.widget.ExtensionsKt;
import com.telvinor.android.util.AccountUtilsKt;
import com.telvinor.android.widget.ReceiverJobService;
import com.telvinor.android.widget.RestaurantDataProvider;
import com.telvinor.android.widget.RestaurantWidgetProvider;
import com.telvinor.android.widget.shortcuts.DynamicShortcutsManager;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state apart from the one tracked dialog, so every caller of getInstance shares that
 * dialog reference.
 */
public class LegacyTools {

    /**
     * The dialog currently shown for activities that are not TakeawayActivity; null when none is
     * tracked. showTakeawayDialog replaces it, dismissTakeawayDialog clears it, and
     * closeTakeawayDialog closes it but keeps the reference.
     */
    private CleanedTakeawayDialog takeawayDialog;

    private static LegacyTools instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private LegacyTools() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * guarded only by the null check.
     */
    public static LegacyTools getInstance() {
        if (instance == null) {
            instance = new LegacyTools();
        }
        return instance;
    }

    /**
     * A TakeawayActivity shows the dialog itself. Any other activity shows the new dialog only
     * when it is not finishing and the tracked dialog is not an EMERGENCY_DIALOG that is still on
     * screen, so a visible emergency dialog cannot be replaced through this method.
     */
    public void showTakeawayDialog(final Activity activity, final CleanedTakeawayDialog dialog, final Bundle savedInstanceState) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).showTakeawayDialog(dialog, savedInstanceState);
        } else if (!activity.isFinishing() && (takeawayDialog == null || !takeawayDialog.isShowing() || !takeawayDialog.getTag().equals("EMERGENCY_DIALOG"))) {

            // Only one reference is kept, so a dialog still on screen is closed before the field
            // is overwritten; otherwise it would stay open with nothing left to dismiss it.
            if (takeawayDialog != null && takeawayDialog.isShowing()) {
                closeTakeawayDialog(activity);
            }

            takeawayDialog = dialog;
            takeawayDialog.show();

            // runOnUiThread runs the action at once when the caller is already on the UI thread,
            // and posts it otherwise. The checks are repeated because, in the posted case, the
            // activity may finish or the field may be cleared before the action runs. The callers
            // in this class always pass a null bundle.
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing() && takeawayDialog != null) {
                    takeawayDialog.restoreDialog(savedInstanceState);
                }
            });
        } else {
            // Reached when the activity is finishing or an emergency dialog blocks the new one.
            // The new dialog is then never shown, and only the requested orientation is reset to
            // follow the user's setting.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void dismissTakeawayDialog(final Activity activity) {

        // For other activities, a showing emergency dialog also clears the emergency message held
        // on the Dataset. A dialog tagged ORDER_HISTORY_DIALOG is left on screen.
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).dismissTakeawayDialog();
        } else {

            if (takeawayDialog != null && takeawayDialog.isShowing()) {

                if (takeawayDialog.getTag().equals("EMERGENCY_DIALOG")) {
                    ((Dataset) activity.getApplication()).setEmergencyMessage(null);
                }

                if (!takeawayDialog.getTag().equals("ORDER_HISTORY_DIALOG")) {
                    takeawayDialog.dismiss();
                }
            }

            // Cleared in every case, including when no dialog was dismissed, so a later
            // showTakeawayDialog finds no tracked dialog to close.
            takeawayDialog = null;
        }
    }

    public void logoutUser(final Activity activity, final Dataset dataset) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).logoutUser();
        } else {

            // Clears the user info and persists the cleared state first, then closes the dialog,
            // updates the sidebar and resets the selected address.
            dataset.logoutUserInfo();
            dataset.writeUserInfo();
            closeTakeawayDialog(activity);
            // The sidebar is null for activities that are neither of the two TakeawayActivity
            // types handled by getLegacySidebar.
            if (getLegacySidebar(activity) != null)
                getLegacySidebar(activity).notifyAuthenticationStatusChanged();
            dataset.setSelectedUserAddressId(null);
        }
    }

    public void reenterPassword(final Activity activity, final Dataset dataset, final String password, final PasswordDialog.Mode mode) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).reenterPassword(password, mode);
        } else {

            // Requires the Dataset to hold user info already. The password is stored in every
            // mode, but only REENTER logs in again, and it passes false so no login event is
            // tracked.
            dataset.getUserInfo().setPassword(password);

            if (mode == PasswordDialog.Mode.REENTER) {
                loginUser(activity, dataset, dataset.getUserInfo(), false);
            }
        }
    }

    /**
     * For other activities the given user info is stored on the Dataset before the request is
     * sent, because the callbacks read its social token and type back from dataset.getUserInfo().
     */
    @Deprecated
    public void loginUser(final Activity activity, final Dataset dataset, UserInfo tempUserInfo, final boolean loginEventTrack) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).loginUser(tempUserInfo, loginEventTrack);
        } else {

            dataset.setUserInfo(tempUserInfo);

            final UserLoginRequestParameter params = new UserLoginRequestParameter();
            params.setCountry(dataset.getCurrentCountry());
            params.setUserAccount(tempUserInfo);
            params.setClientId(dataset.getClientID());

            // The request is sent asynchronously, and exactly one of the handler's onResult or
            // onError reports the outcome.
            dataset.getRequestHelper().sendUserLoginRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onResult(RequestResult requestResult) {

                    TakeawayLog.log("Log in WS success");
                    UserLoginRequestResult result = (UserLoginRequestResult) requestResult;
                    // Declared again inside the callback, so from here on the name refers to the
                    // account returned by the server and not to the parameter.
                    UserInfo tempUserInfo = result.getUserAccount();

                    if (tempUserInfo != null) {
                        // The social token and type come from the user info stored before the
                        // request and are copied onto the returned account.
                        tempUserInfo.setSocialToken(dataset.getUserInfo().getSocialToken());
                        tempUserInfo.setSocialType(dataset.getUserInfo().getSocialType());

                        if (result.getUserAccount().getAddresses() != null) {
                            tempUserInfo.setAddresses(result.getUserAccount().getAddresses());
                        }

                        // For a social login, the server's name and email are copied into the
                        // current Dataset user info. loginUserSuccessfull later copies the current
                        // user name onto the new info, so this step makes that copy keep the
                        // server's name.
                        if (result.isSocialLogin()) {
                            dataset.getUserInfo().setUserName(tempUserInfo.getUserName());
                            dataset.getUserInfo().setEmail(tempUserInfo.getEmail());
                        }

                        dataset.setSelectedUserAddressId(null);

                        if (loginEventTrack) {
                            // Social type 1 is tracked as "facebook"; every other type is tracked
                            // as "email".
                            EventTrackerManager.trackLogin(tempUserInfo.getSocialType() == 1 ? "facebook" : "email");
                        }

                        // A plain login always completes. A social login completes only when
                        // checkSocialRequestMessage returns true, which happens for result codes
                        // 6, 10 and 5.
                        if (!result.isSocialLogin() || (result.isSocialLogin() && checkSocialRequestMessage(activity, dataset, result.getSocialResult(), tempUserInfo))) {
                            loginUserSuccessfull(activity, dataset, tempUserInfo);
                        }

                    } else {
                        // No account came back, so only a failure toast is shown. The user info
                        // stored before the request stays on the Dataset.
                        Toast.makeText(getActivity(), dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT).show();
                    }

                    // Runs whether or not an account came back.
                    processEmergencyMessage(activity, dataset, requestResult);
                }

                @Override
                public void onError(RequestError requestError) {

                    // Logs the error message together with the request parameters.
                    TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));
                    TakeawayLog.log("Log in WS request error : " + requestError.getErrorCode());

                    // Every alert below uses this listener, so pressing cancel closes the tracked
                    // dialog.
                    View.OnClickListener cancelClickListener = view -> closeTakeawayDialog(activity);

                    // Code "-2" shows the connection-problem dialog and leaves the login state
                    // untouched.
                    if (requestError.getErrorCode().equals("-2")) {
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), cancelClickListener, null), null);
                    } else if (requestError.getErrorCode().equals("5103")) {

                        // Code "5103" logs out a user who is still logged in, then shows the
                        // session-expired alert.
                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                            logoutUser(activity, dataset);
                        }

                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired), cancelClickListener, null), null);
                    } else if (requestError.getErrorCode().equals("5")) {
                        // Code "5" only shows a toast about the unverified email.
                        Toast.makeText(getActivity(), dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_login_email_unverified), Toast.LENGTH_LONG).show();
                    } else if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102")) {
                        // Codes "5101" and "5102" do nothing when the Dataset has no user info.
                        if (dataset.getUserInfo() != null) {
                            // Social type 0 is logged out and shown a login-failed alert. Any
                            // other social type keeps the session and is asked for the password
                            // again, with a toast.
                            if (dataset.getUserInfo().getSocialType() == 0) {
                                logoutUser(activity, dataset);

                                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed),
                                        cancelClickListener, null), null);
                            } else {
                                showTakeawayDialog(activity, new PasswordDialog(activity, PasswordDialog.Mode.REENTER), null);
                                Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Any other code shows the server's own error message.
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                requestError.getErrorMessage(), cancelClickListener, null), null);
                    }
                }
            });
        }
    }

    public void resendEmailVerification(final Activity activity, final Dataset dataset, String email) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resendEmailVerification(email);
        } else {

            // When the current country or language is missing, the matching parameter is sent as
            // an empty string.
            final ResendVerificationEmailRequestParameter params = new ResendVerificationEmailRequestParameter();
            params.setEmail(email);
            params.setCountryCode(dataset.getCurrentCountry() == null ? "" : dataset.getCurrentCountry().getCountryInternalCode());
            // The site code is turned into a string by concatenating it with an empty string.
            params.setSiteCode(dataset.getCurrentCountry() == null ? "" : "" + dataset.getCurrentCountry().getSitecode());
            params.setLanguageCode(dataset.getCurrentLanguage() == null ? "" : dataset.getCurrentLanguage().getLanguageCode());

            dataset.getRequestHelper().sendVerificationEmailRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onResult(RequestResult requestResult) {
                    ResendVerificationEmailRequestResult result = (ResendVerificationEmailRequestResult) requestResult;
                    // Only a failed result is reported to the user; a successful one shows
                    // nothing.
                    if (!result.isSuccess()) {
                        Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));
                    // A request error shows the same service-not-available toast as a failed
                    // result.
                    Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_service_not_available), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Toggles a restaurant in the favorites. It adds the restaurant when its key is absent,
     * removes it when the key is present, and always tries to persist the favorites afterwards.
     */
    public void addRemoveFavorites(final Activity activity, final Dataset dataset, RestaurantDetails restaurant, String key) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).addRemoveFavorites(restaurant, key);
        } else {

            if (restaurant != null) {
                key = "C" + dataset.getCurrentCountry().getCountryInternalCode() + "R" + restaurant.getStorageIdentifier();
            }

            // Adding needs a restaurant object. With a null restaurant, only the caller's key is
            // used, and the call can only remove an entry.
            if (dataset.getFavorites().get(key) == null && restaurant != null) {
                Favorite favorite = new Favorite();
                favorite.setId(restaurant.getId());
                favorite.setName(restaurant.getName());
                favorite.setBranchName(restaurant.getBranchName());
                favorite.setLatitude(dataset.getSelectedLatitude());
                favorite.setLongitude(dataset.getSelectedLongitude());

                // Vietnam favorites store city and district instead of a postcode.
                if (dataset.isCountry(Country.COUNTRYCODE_VN)) {
                    favorite.setVietnamCity(dataset.getCurrentVietnamCity());
                    favorite.setVietnamDistrict(dataset.getCurrentVietnamDistrict());
                } else if (dataset.getCurrentCountry() != null && CountryConfigurationsKt.isPolygonOnly(dataset.getCurrentCountry())) {
                    favorite.setLatitude(dataset.getSelectedLatitude());
                    favorite.setLongitude(dataset.getSelectedLongitude());
                    if (dataset.getCurrentFormattedAddress() != null && !dataset.getCurrentFormattedAddress().isEmpty()) {
                        favorite.setCurrentFormattedAddress(dataset.getCurrentFormattedAddress());
                    } else {
                        String tempSuffix = "";
                        if (dataset.getCurrentCity() != null && dataset.getCurrentCity().length() > 0) {
                            tempSuffix = " " + dataset.getCurrentCity();
                        }
                        favorite.setCurrentFormattedAddress(dataset.getCurrentStreet() + tempSuffix);
                    }
                    favorite.setPostcode("");
                } else {
                    // All other countries store the current postcode and delivery area.
                    favorite.setPostcode(dataset.getCurrentPostcode());
                    favorite.setDeliveryArea(dataset.getCurrentDeliveryArea());
                }

                favorite.setCountry(dataset.getCurrentCountry().getCountryInternalCode());
                favorite.setLogoURL(restaurant.getLogoUrl());
                favorite.setGrade(restaurant.getGrade());
                favorite.setPolygonStatus(restaurant.getPolygonStatus());
                favorite.setDateAdded(new Date().getTime());
                // Street and city give "Street, City". A street alone is used as it is, and a
                // missing street gives an empty address even when a city is known.
                if (restaurant.getStreet() != null && restaurant.getCity() != null) {
                    favorite.setAddress(restaurant.getStreet() + ", " + restaurant.getCity());
                } else if (restaurant.getStreet() != null) {
                    favorite.setAddress(restaurant.getStreet());
                } else {
                    favorite.setAddress("");
                }
                // Order matters here. The favorite is stored first, so the widget job and the
                // shortcut rebuild both see the updated favorites map.
                dataset.addToFavorites(key, favorite);

                prepareWidgetAction(activity, RestaurantWidgetProvider.INSERT_ACTION, key, favorite);

                DynamicShortcutsManager.updateDynamicShortcuts(activity, dataset.getFavorites(), dataset.getCurrentCountry());

                EventTrackerManager.trackFavoriteRestaurant(true);

                Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_added), Toast.LENGTH_SHORT).show();
            } else if (dataset.getFavorites().get(key) != null) {
                dataset.removeFromFavorites(key);

                prepareWidgetAction(activity, RestaurantWidgetProvider.DELETE_ACTION, key, null);

                DynamicShortcutsManager.updateDynamicShortcuts(activity, dataset.getFavorites(), dataset.getCurrentCountry());

                EventTrackerManager.trackFavoriteRestaurant(false);

                Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.favorite_dialog_section, R.string.favorite_dialog_favorite_removed), Toast.LENGTH_SHORT).show();
            }

            // Runs even when neither branch changed anything. A write failure is only printed, so
            // the in-memory favorites and the widget and shortcut updates stay as they are.
            try {
                dataset.writeFavorites();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CallbackManager getFacebookCallbackManager(Activity activity) {
        // Returns the shared callback manager from AccountUtilsKt for every kind of activity.
        return AccountUtilsKt.getFACEBOOK_CALLBACK_MANAGER();
    }

    public void startInboxActivity(final Activity activity, final Dataset dataset) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).startInboxActivity();
        } else {
            // Other activities open the inbox with a slide-in-from-right animation.
            activity.startActivity(new Intent(activity, InboxActivity.class));
            activity.overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left);
        }
    }

    public void closeDrawer(final Activity activity) {

        // Has an effect only for TakeawayActivity; for other activities the call does nothing.
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).closeDrawer();
        }
    }

    public void showProgressDialog(final Activity activity, final String title, final String message, final View.OnClickListener cancel) {

        // Only a TakeawayActivity can show this progress dialog; for other activities the call
        // does nothing.
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).showProgressDialog(title, message, cancel);
        }
    }

    public void dismissProgressDialog(final Activity activity, final Dataset dataset) {

        // Has an effect only for TakeawayActivity, so these progress dialogs are never tracked
        // here.
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).dismissProgressDialog();
        }
    }

    public void resetForSetCountry(final Activity activity) {

        // Has an effect only for TakeawayActivity; for other activities the call does nothing.
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resetForSetCountry();
        }
    }

    public void resetTexts(Activity activity) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).resetTexts();
        } else {
            // The bridge is created on the application Dataset and not kept, so any effect comes
            // from its constructor.
            new LanguageBridge((Dataset) activity.getApplication());
        }

        // Runs for both kinds of activity and translates the texts under the activity's content
        // root view.
        ExtensionsKt.translateTexts(activity.findViewById(android.R.id.content));
    }

    /**
     * A guest with a client ID reads the page from the local order database first, and the web
     * request is sent only when that page is empty. A guest without a client ID gets an empty page
     * and no request. A logged-in user always goes to the web.
     */
    public void loadOrderHistoryPage(final Activity activity, final int page) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).loadOrderHistoryPage(page);
        } else {

            final Dataset dataset = (Dataset) activity.getApplication();

            if (dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
                if (dataset.getClientID() != null && dataset.getClientID().length() > 0) {
                    OrderDataSource dataSource = new OrderDataSource(activity);
                    dataSource.open();

                    // Local orders are filtered by the Dataset email and the current country's
                    // internal code.
                    ArrayList<Order> orderList = dataSource.getPage(page, dataset.getEmail(), dataset.getCurrentCountry().getCountryInternalCode());
                    dataSource.close();

                    // A null or empty local page falls through to the web request below instead of
                    // returning.
                    if (orderList != null && !orderList.isEmpty()) {
                        addOrderHistoryPage(activity, orderList);
                        return;
                    }
                } else {
                    // Without a client ID, an empty page is added and no request is made.
                    addOrderHistoryPage(activity, new ArrayList<Order>());
                    return;
                }
            }


            final UserOrderHistoryRequestParameter params = new UserOrderHistoryRequestParameter();
            params.setCountry(dataset.getCurrentCountry());
            params.setPage(page);
            params.setUserAccount(dataset.getUserInfo());
            params.setEmail(dataset.getEmail());
            params.setClientId(dataset.getClientID());

            dataset.getRequestHelper().sendUserOrderHistoryRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onResult(RequestResult requestResult) {

                    UserOrderHistoryRequestResult result = (UserOrderHistoryRequestResult) requestResult;

                    ArrayList<Order> orderList = result.getOrderList();

                    // addOrderHistoryPage appends this page to the Dataset order history before
                    // the guest cache below is written.
                    addOrderHistoryPage(activity, orderList);

                    if (dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {

                        OrderDataSource dataSource = new OrderDataSource(activity);
                        dataSource.open();

                        // For guests, the whole accumulated order history is written to the local
                        // database, not just the page that was loaded.
                        dataSource.insertOrderHistory(dataset.getOrderHistory(), dataset.getEmail(), dataset.getCurrentCountry().getCountryInternalCode());

                        dataSource.close();
                    }

                    processEmergencyMessage(activity, dataset, requestResult);
                }

                @Override
                public void onError(RequestError requestError) {

                    TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));

                    View.OnClickListener cancel = view -> closeTakeawayDialog(activity);

                    // The error codes are handled as in loginUser. The one difference is that
                    // "5101" and "5102" always log out a logged-in user, whatever the social type.
                    if (requestError.getErrorCode().equals("-2")) {
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), cancel, null), null);
                    } else if (requestError.getErrorCode().equals("5103")) {

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                            logoutUser(activity, dataset);
                        }

                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired), cancel, null), null);
                    } else if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102")) {

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                            logoutUser(activity, dataset);
                        }

                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), cancel, null), null);
                    } else {
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                requestError.getErrorMessage(), cancel, null), null);
                    }

                    // Checked after the alert has been shown, so it applies only while the field
                    // still refers to an OrderHistoryDialog, as when showTakeawayDialog did not
                    // replace it.
                    if (takeawayDialog != null && takeawayDialog instanceof OrderHistoryDialog && takeawayDialog.isShowing()) {
                        ((OrderHistoryDialog) takeawayDialog).addOrders(new ArrayList<>(), -1, false);
                    }
                }
            });
        }

    }

    public void addOrderHistoryPage(Activity activity, ArrayList<Order> orderList) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).addOrderHistoryPage(orderList);
        } else {
            Dataset dataset = (Dataset) activity.getApplication();

            // The Dataset order history is created on first use.
            if (dataset.getOrderHistory() == null) {
                dataset.setOrderHistory(new ArrayList<Order>());
            }

            // A null page is treated as empty, so the dialog update below still receives a list.
            if (orderList == null) {
                orderList = new ArrayList<>();
            }

            // Pages are appended and never replaced, so loading the same page twice adds its
            // orders twice.
            dataset.getOrderHistory().addAll(orderList);

            // The dialog receives only the new page, with the same -1 and false arguments used
            // elsewhere in this class.
            if (takeawayDialog != null && takeawayDialog instanceof OrderHistoryDialog && takeawayDialog.isShowing()) {
                ((OrderHistoryDialog) takeawayDialog).addOrders(orderList, -1, false);
            }
        }
    }

    public void getOrderDetails(final Activity activity, final UserInfo userInfo, final Order order) {

        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).getOrderDetails(userInfo, order);
        } else {
            final Dataset dataset = (Dataset) activity.getApplication();

            final HistoryDetailsRequestParameter params = new HistoryDetailsRequestParameter();
            params.setCountry(dataset.getCurrentCountry());
            params.setOrder(order);
            params.setUserAccount(userInfo);
            params.setEmail(dataset.getEmail());
            params.setClientId(dataset.getClientID());

            dataset.getRequestHelper().sendHistoryDetailsRequest(params, new RequestEventHandler(activity) {

                @Override
                public void onResult(RequestResult requestResult) {

                    HistoryDetailsRequestResult result = (HistoryDetailsRequestResult) requestResult;
                    // Marks the returned order as having its details loaded before the guest cache
                    // and the dialog read it.
                    result.getOrder().setDetailsLoaded(true);

                    if (dataset.getUserInfo() == null || !dataset.getUserInfo().isLoggedIn()) {
                        OrderDataSource dataSource = new OrderDataSource(activity);
                        dataSource.open();

                        // For guests, the whole in-memory order history is passed to
                        // updateOrderDetails for the current email and country.
                        dataSource.updateOrderDetails(dataset.getOrderHistory(), dataset.getEmail(), dataset.getCurrentCountry().getCountryInternalCode());

                        dataSource.close();
                    }

                    // The open history dialog refreshes its adapter instead of receiving a new
                    // list of orders.
                    if (takeawayDialog != null && takeawayDialog instanceof OrderHistoryDialog && takeawayDialog.isShowing()) {
                        ((OrderHistoryDialog) takeawayDialog).updateAdapterForDetails();
                    }

                    processEmergencyMessage(activity, dataset, requestResult);
                }

                @Override
                public void onError(RequestError requestError) {

                    TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));
                    View.OnClickListener cancel = view -> closeTakeawayDialog(activity);

                    // Handled like the order history errors. A logged-in user is logged out for
                    // "5103", "5101" and "5102" before the matching alert is shown.
                    if (requestError.getErrorCode().equals("-2")) {
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), cancel, null), null);
                    } else if (requestError.getErrorCode().equals("5103")) {

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                            logoutUser(activity, dataset);
                        }

                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired), cancel, null), null);
                    } else if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102")) {

                        if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                            logoutUser(activity, dataset);
                        }

                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), cancel, null), null);
                    } else {
                        showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                requestError.getErrorMessage(), cancel, null), null);
                    }

                    if (takeawayDialog != null && takeawayDialog instanceof OrderHistoryDialog && takeawayDialog.isShowing()) {
                        ((OrderHistoryDialog) takeawayDialog).addOrders(new ArrayList<Order>(), -1, false);
                    }
                }
            });
        }

    }

    public String getCurrencyInstance(Activity activity, final BigDecimal amount) {

        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity) activity).getCurrencyInstance(amount);
        } else {
            Dataset dataset = (Dataset) activity.getApplication();

            // Without a country, the amount is formatted with null currency and language.
            if (dataset.getCurrentCountry() == null) {
                return Tools.getCurrencyInstance(amount, null, null);
            } else {
                // Uses the country's ISO code and its first language, so the country must list at
                // least one language.
                return Tools.getCurrencyInstance(amount, dataset.getCurrentCountry().getIsoCode(), dataset.getCurrentCountry().getLanguages().get(0));
            }
        }
    }

    public void processEmergencyMessage(final Activity activity, final Dataset dataset, final RequestResult result) {

        // Shows an emergency message at most once a day, unless the message is an emergency exit,
        // which is always shown.
        if (result.getEmergencyMessage() != null) {

            EmergencyMessage emergencyMessage = result.getEmergencyMessage();

            // The time of the last shown message is kept in preferences as text in the format
            // below. An empty value means none has been recorded.
            String lastEmergencyString = SharedPreferenceProvider.getData("lastemergency", "");
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            Calendar lastEmergency = Calendar.getInstance();

            // When parsing fails, the calendar keeps the current time, and the empty-string check
            // below is what lets a first message through.
            try {
                lastEmergency.setTime(sdf.parse(lastEmergencyString));
            } catch (ParseException e) {
                //do not update the calendar
            }

            Calendar nextDay = Calendar.getInstance();

            // Moves the last shown time one day ahead. If it was 10:00 yesterday, a message at
            // 09:59 today is skipped and one at 10:01 is shown.
            lastEmergency.add(Calendar.DATE, 1);

            // Any one of these three conditions is enough to store and show the message.
            if (emergencyMessage.isEmergencyExit() || lastEmergencyString.length() == 0 || nextDay.after(lastEmergency)) {
                dataset.setEmergencyMessage(emergencyMessage);

                // An exit message resets the stored time to empty, so the next ordinary message is
                // shown at once. An ordinary message records the current time.
                if (emergencyMessage.isEmergencyExit()) {
                    SharedPreferenceProvider.setData("lastemergency", "");
                } else {
                    SharedPreferenceProvider.setData("lastemergency", sdf.format(new Date()));
                }

                // Uses the title in the current language and falls back to the "en" title when
                // there is none; the current language must be set.
                String title = emergencyMessage.getTitles().get(dataset.getCurrentLanguage().getLanguageCode()) != null ? emergencyMessage.getTitles().get(dataset.getCurrentLanguage().getLanguageCode()) : emergencyMessage.getTitles().get("en");

                // Goes through showTakeawayDialog, so an emergency dialog already on screen keeps
                // the new one from being shown, although the message has already been stored on
                // the Dataset.
                showTakeawayDialog(activity, new EmergencyDialog(activity, title, emergencyMessage), null);
            }
        }
    }

    /**
     * Maps a social login result code to success or failure and to the message to show. It returns
     * true only for codes 6, 10 and 5.
     */
    public boolean checkSocialRequestMessage(final Activity activity, final Dataset dataset, final int socialResult, final UserInfo userInfo) {

        final boolean success;
        int message;

        // result codes of the social login web service
        switch (socialResult) {
            // Codes 6 and 10 succeed, and each shows its own toast.
            case 6:
                success = true;
                message = R.string.social_login_social_created_connection;
                break;

            case 10:
                success = true;
                message = R.string.social_login_social_created_account;
                break;

            // Code 5 succeeds silently; -1 is the marker that skips the message block below.
            case 5:
                success = true;
                message = -1;
                break;

            // These six codes fail with the general social error.
            case 0:
            case 1:
            case 2:
            case 7:
            case 8:
            case 11:
                success = false;
                message = R.string.social_login_social_default_error;
                break;

            // Codes 4 and 3 also fail, each with its own message.
            case 4:
                success = false;
                message = R.string.social_login_social_missing_info;
                break;

            // Code 9 asks for the password again and returns at once, so there is no message and
            // no social logout.
            case 9:
                showTakeawayDialog(activity, new PasswordDialog(activity, PasswordDialog.Mode.REENTER), null);
                return false;

            case 3:
                success = false;
                message = R.string.social_login_social_expired;
                break;

            // An unknown code returns false with no message and no logout.
            default:
                return false;

        }

        // Any failure for social type 1 also logs out of the Facebook LoginManager.
        if (!success && userInfo.getSocialType() == 1) {
            LoginManager.getInstance().logOut();
        }

        // Resource ids are non-negative, so only the -1 set for code 5 skips this block.
        if (message >= 0) {

            // The platform name is filled in only for social type 1. Any other type keeps this
            // fixed placeholder text.
            String socialName = "<Unavailable>";

            if (userInfo.getSocialType() == 1) {
                socialName = dataset.getString(R.string.takeaway_page, R.string.social_login_section, R.string.social_login_social_facebook_login);
            }

            // Replaces the $countryname and $social_platform placeholders in the resource text; a
            // current country must be set.
            String messageText = dataset.getString(R.string.takeaway_page, R.string.social_login_section, message).replace("$countryname", dataset.getCurrentCountry().getPlatformName()).replace("$social_platform", socialName);

            // Success shows a short toast. Failure shows an alert whose only button is the
            // lower-cased close label, with no click listener.
            if (success) {
                Toast.makeText(activity, messageText, Toast.LENGTH_SHORT).show();
            } else {
                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                        messageText, null, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_close).toLowerCase(), null, null), null);
            }
        }

        return success;
    }

    public void loginUserSuccessfull(final Activity activity, final Dataset dataset, UserInfo tempUserInfo) {

        // Read before setUserInfo replaces it, because the greeting check and the user name copy
        // both need the earlier state.
        final UserInfo currentUserInfo = dataset.getUserInfo();

        // The password is cleared before the info is stored and written, so the stored user info
        // holds no password.
        tempUserInfo.setLoggedIn(true);
        tempUserInfo.setPassword(null);

        // The earlier user name replaces the server's. For social logins, loginUser has already
        // copied the server's name into the earlier info.
        if (currentUserInfo != null) {
            tempUserInfo.setUserName(currentUserInfo.getUserName());
        }

        dataset.setUserInfo(tempUserInfo);
        dataset.writeUserInfo();
        // The sidebar is told about the new login only after the info has been written.
        if (getLegacySidebar(activity) != null)
            getLegacySidebar(activity).notifyAuthenticationStatusChanged();

        // The greeting appears only when nobody was logged in before, so a login again after
        // REENTER shows no toast.
        if (currentUserInfo == null || !currentUserInfo.isLoggedIn()) {
            Toast.makeText(activity, dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_current_profile) + " " + tempUserInfo.getUserName(), Toast.LENGTH_SHORT).show();
        }

        // The import is offered only when the old-order count is present, non-empty and not "0".
        // It must then be a number, because it is parsed below.
        if (tempUserInfo.getOldOrders() != null && tempUserInfo.getOldOrders().length() > 0 && !tempUserInfo.getOldOrders().equals("0")) {

            // Runs only when the user confirms. It closes the alert and checks that the user is
            // still logged in before importing.
            View.OnClickListener confirm = view -> {
                closeTakeawayDialog(activity);

                if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {

                    ImportOrderRequestParameter params = new ImportOrderRequestParameter();
                    params.setClientId(dataset.getClientID());
                    params.setCountry(dataset.getCurrentCountry());
                    params.setUserAccount(dataset.getUserInfo());

                    dataset.getRequestHelper().sendImportOrderRequest(params, new RequestEventHandler(activity) {

                        @Override
                        public void onResult(RequestResult requestResult) {
                            OrderDataSource dataSource = new OrderDataSource(activity);

                            dataSource.open();
                            // A successful import clears the locally stored orders for the current
                            // country.
                            dataSource.clearOrderHistory(dataset.getCurrentCountry().getCountryInternalCode());
                            dataSource.close();

                            processEmergencyMessage(activity, dataset, requestResult);
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            TakeawayLog.log(new Throwable(requestError.getErrorMessage() + " " + params.getParameters()));
                            View.OnClickListener cancel = view -> closeTakeawayDialog(activity);

                            // Errors are handled as in the order history requests.
                            if (requestError.getErrorCode().equals("-2")) {
                                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title),
                                        dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), cancel, null), null);
                            } else if (requestError.getErrorCode().equals("5103")) {

                                if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                    logoutUser(activity, dataset);
                                }

                                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired), cancel, null), null);
                            } else if (requestError.getErrorCode().equals("5101") || requestError.getErrorCode().equals("5102")) {

                                if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                                    logoutUser(activity, dataset);
                                }

                                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), cancel, null), null);
                            } else {
                                showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                                        requestError.getErrorMessage(), cancel, null), null);
                            }
                        }
                    });
                }
            };

            String message;

            // A count of 1 uses the singular text. Any other count fills $number in the plural
            // text, so "3" gives a message that includes 3.
            if (Integer.parseInt(tempUserInfo.getOldOrders()) == 1) {
                message = dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_import_order_message);
            } else {
                message = dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_import_orders_message).replace("$number", tempUserInfo.getOldOrders());
            }

            // Cancel has no listener, and confirm runs the import listener above.
            showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_notification_title),
                    message, null, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_cancel), confirm,
                    dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_import_orders_button)), null);

            // Cleared after the alert is built. The confirm listener reads only the Dataset user
            // info and not this count.
            tempUserInfo.setOldOrders(null);
        }
    }

    public RedesignedSidebar getLegacySidebar(Activity activity) {
        // The old TakeawayActivity returns its own sidebar.
        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity) activity).getSidebar();
        } else if (activity instanceof com.telvinor.android.newarch.general.view.TakeawayActivity) {
            return (RedesignedSidebar) ((com.telvinor.android.newarch.general.view.TakeawayActivity) activity).getLegacySidebar();
        }
        // Any other activity has no sidebar, so callers must check for null.
        return null;
    }

    public void closeTakeawayDialog(final Activity activity) {
        if (activity instanceof TakeawayActivity) {
            ((TakeawayActivity) activity).closeTakeawayDialog();
        } else {
            // Unlike dismissTakeawayDialog, this closes the dialog but keeps the reference, so the
            // field still points to the closed dialog.
            if (takeawayDialog != null) {
                takeawayDialog.close();
            }
        }
    }

    public void prepareWidgetAction(final Activity c, final String action, String key, Favorite favorite) {
        if (c instanceof TakeawayActivity) {
            ((TakeawayActivity) c).prepareWidgetAction(action, key, favorite);
        } else {
            Context context = c.getApplicationContext();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Finds the ids of every placed RestaurantWidgetProvider widget, so all of them are
            // told about the change.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RestaurantWidgetProvider.class));

            // On Lollipop and later, the update is sent as a scheduled job; on older versions it
            // is sent as a broadcast with the same extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PersistableBundle bundle = new PersistableBundle();

                // The action is the package name followed by the action constant, the same action
                // the broadcast branch uses.
                bundle.putString("action", context.getPackageName() + action);
                bundle.putIntArray("keys", appWidgetIds);
                bundle.putString("id", key);
                if (favorite != null)
                    bundle.putString("favoriteString", RestaurantDataProvider.serializeFavorite(favorite));

                ComponentName componentName = new ComponentName(context, ReceiverJobService.class);

                // JobScheduler replaces a pending job that has the same id, so a quick second
                // change overrides a first one that has not run yet. The job also waits for any
                // network connection.
                JobInfo jobInfo =
                        new JobInfo.Builder(17, componentName)
                                .setExtras(bundle)
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);
            } else {

                Intent i = new Intent();
                // Builds an implicit broadcast with the same action, widget ids, key and favorite
                // as the job extras.
                i.setAction(c.getPackageName() + action);
                i.putExtra("keys", appWidgetIds);
                i.putExtra("id", key);
                if (favorite != null)
                    i.putExtra("favoriteString", RestaurantDataProvider.serializeFavorite(favorite));

                context.sendBroadcast(i);
            }
        }
    }

    public String getPointsFormated(final Activity activity, final Dataset dataset, final int points) {

        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity) activity).getPointsFormated(points);
        } else {
            NumberFormat npf;

            // German, French and English get their own locale's number grouping; any other
            // language uses the device default locale. For example, 12345 points give "12.345" in
            // German and "12,345" in English.
            if ("de".equals(dataset.getCurrentLanguage().getLanguageCode())) {
                npf = NumberFormat.getInstance(Locale.GERMAN);
            } else if ("fr".equals(dataset.getCurrentLanguage().getLanguageCode())) {
                npf = NumberFormat.getInstance(Locale.FRENCH);
            } else if ("en".equals(dataset.getCurrentLanguage().getLanguageCode())) {
                npf = NumberFormat.getInstance(Locale.ENGLISH);
            } else {
                npf = NumberFormat.getInstance();
            }

            return npf.format(points);
        }
    }

    public boolean checkEmailAddress(final Activity activity, final Dataset dataset, final String emailAddress) {

        if (activity instanceof TakeawayActivity) {
            return ((TakeawayActivity) activity).checkEmailAddress(emailAddress);
        } else {

            // A logged-in user always passes, whatever address is given.
            if (dataset.getUserInfo() != null && dataset.getUserInfo().isLoggedIn()) {
                return true;
            } else {
                // Guests have the trimmed address matched against the platform email pattern, so
                // the address must not be null.
                return Patterns.EMAIL_ADDRESS.matcher(emailAddress.trim()).matches();
            }
        }
    }
}
