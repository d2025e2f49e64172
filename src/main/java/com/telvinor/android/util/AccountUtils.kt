/*
 * Wraps the account requests (login, account creation, password reset) and sets up a Facebook
 * login button. Each request function casts the activity's application to Dataset and builds a
 * parameter object from Dataset state and caller input. It then passes that object, with an
 * anonymous RequestEventHandler, to dataset.requestHelper, and the handler routes the result or
 * error to the optional callbacks. login writes dataset.userInfo before sending, and its result
 * handler reads that field back. The shared FACEBOOK_CALLBACK_MANAGER is created lazily on first
 * read and registered by setupAsFacebookLoginButton.
 */
package com.telvinor.android.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.telvinor.android.EventTrackerManager
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.PasswordDialog
import com.telvinor.android.data.Dataset
import com.telvinor.android.data.UserInfo
import com.telvinor.android.requests.RequestEventHandler
import com.telvinor.android.requests.parameters.CreateAccountRequestParameter
import com.telvinor.android.requests.parameters.ResetPasswordRequestParameter
import com.telvinor.android.requests.parameters.UserLoginRequestParameter
import com.telvinor.android.requests.result.CreateAccountRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.requests.result.UserLoginRequestResult
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.TakeawayButton

/**
 * One CallbackManager for the whole process, created on the first read; every hidden LoginButton
 * registers its callback on this same instance.
 */
val FACEBOOK_CALLBACK_MANAGER: CallbackManager by lazy { CallbackManager.Factory.create() }

fun login(activity: Activity,
          userInfo: UserInfo,
          successCallback: ((UserInfo) -> Unit)? = null,
          errorCallback: ((RequestError) -> Unit)? = null) {
    
    // The cast throws ClassCastException if the application is not a Dataset.
    val dataset = activity.application as Dataset
    // Stored before sending because onResult copies socialToken and socialType from this field
    // onto the account the server returns.
    dataset.userInfo = userInfo
    
    //Send a user login request
    val userLoginRequestParameter = UserLoginRequestParameter().apply {
        country = dataset.currentCountry
        userAccount = userInfo
        clientId = dataset.clientID
    }
    
    val userLoginRequestEventHandler = object : RequestEventHandler(activity) {
        override fun onResult(requestResult: RequestResult) {
            val loginResult = requestResult as UserLoginRequestResult
            if (loginResult.userAccount != null) {
                // apply changes the returned account in place. socialToken is copied only when the
                // stored one is non-null, while socialType is copied whenever a stored userInfo
                // exists.
                val userAccount = loginResult.userAccount.apply {
                    if (dataset.userInfo?.socialToken != null) {
                        socialToken = dataset.userInfo?.socialToken
                    }
                    dataset.userInfo?.let { socialType = it.socialType }
                    if (loginResult.userAccount.addresses != null) {
                        addresses = loginResult.userAccount.addresses
                    }
                    // For social logins the data flows the other way: the server's userName and
                    // email overwrite the stored userInfo.
                    if (loginResult.isSocialLogin) {
                        dataset.userInfo?.userName = userName
                        dataset.userInfo?.email = email
                    }
                }
                // A fresh login drops any previously selected address.
                dataset.selectedUserAddressId = null
                
                // social type 1 is a Facebook login
                EventTrackerManager.trackLogin(if (userAccount.socialType == 1)
                        "facebook"
                    else
                        "email")
                
                // Non-social logins succeed at once. Social logins succeed only if
                // checkSocialRequestMessage returns true; otherwise the error callback gets a
                // synthetic RequestError with code "-1".
                if (!loginResult.isSocialLogin || LegacyTools.getInstance().checkSocialRequestMessage(activity,
                        dataset, loginResult.socialResult, userAccount)) {
                    successCallback?.invoke(userAccount)
                } else {
                    errorCallback?.invoke(RequestError().apply { errorCode = "-1" })
                }
            } else {
                // No account in the result counts as a failed login: a short toast, then the same
                // synthetic "-1" error.
                Toast.makeText(dataset, TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_SHORT)
                    .show()
                errorCallback?.invoke(RequestError().apply { errorCode = "-1" })
            }
            // Runs after either branch, for every result.
            LegacyTools.getInstance().processEmergencyMessage(activity, dataset, requestResult)
        }
        
        override fun onError(requestError: RequestError) {
            // The caller's error callback runs first, for every code, before any toast, dialog or
            // logout below.
            errorCallback?.invoke(requestError)
            when (requestError.errorCode) {
                "-2" ->
                    Toast.makeText(dataset,
                        TextProvider.get(dataset, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title) + ": " + TextProvider.get(dataset, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message),
                        Toast.LENGTH_LONG)
                        .show()
                "5101", "5102" ->
                    if (dataset.userInfo != null) {
                        // For example, socialType 0 logs the user out, while any other value opens
                        // the re-enter password dialog. If no userInfo is stored, codes "5101" and
                        // "5102" show nothing.
                        if (dataset.userInfo?.socialType != 0) {
                            LegacyTools.getInstance().showTakeawayDialog(activity, PasswordDialog(activity, PasswordDialog.Mode.REENTER), null)
                            Toast.makeText(dataset, TextProvider.get(activity, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_LONG).show()
                        } else {
                            LegacyTools.getInstance().logoutUser(activity, dataset)
                            Toast.makeText(dataset, TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login_failed), Toast.LENGTH_LONG).show()
                        }
                    }
                "5103" -> {
                    // Logs out only when currently logged in, but the session-expired toast is
                    // shown either way.
                    if (dataset.userInfo?.isLoggedIn == true) {
                        LegacyTools.getInstance().logoutUser(activity, dataset)
                    }
                    Toast.makeText(dataset,
                        TextProvider.get(dataset, R.string.takeaway_page, R.string.login_dialog_section, R.string.login_session_expired), Toast.LENGTH_LONG)
                        .show()
                }
                "5" ->
                    Toast.makeText(dataset,
                        TextProvider.get(dataset, R.string.takeaway_page, R.string.create_account_section, R.string.create_account_verification_login_email_unverified), Toast.LENGTH_LONG)
                        .show()
                else -> Toast.makeText(dataset, requestError.errorMessage, Toast.LENGTH_LONG).show()
            }
        }
    }
    // The request is sent last, after userInfo is stored and the handler is built.
    dataset.requestHelper.sendUserLoginRequest(userLoginRequestParameter, userLoginRequestEventHandler)
}

/**
 * Sends a create-account request. The raw CreateAccountRequestResult or RequestError goes to the
 * callbacks, with no toast or Dataset change.
 */
fun createAccount(activity: Activity,
                  accountEmail: String,
                  accountPassword: String,
                  accountName: String,
                  successCallback: ((CreateAccountRequestResult) -> Unit)? = null,
                  errorCallback: ((RequestError) -> Unit)? = null) {
    
    val dataset = activity.application as Dataset
    
    //Send a create account request
    val createAccountRequestParameter = CreateAccountRequestParameter().apply {
        emailAddress = accountEmail
        password = accountPassword
        name = accountName
        country = dataset.currentCountry
        // Stays null when no current language is set.
        languageCode = dataset.currentLanguage?.languageCode
    }
    
    val createAccountRequestEventHandler = object : RequestEventHandler(activity) {
        override fun onResult(requestResult: RequestResult) {
            // The cast assumes the request helper delivers a CreateAccountRequestResult for this
            // request; any other type throws.
            successCallback?.invoke(requestResult as CreateAccountRequestResult)
        }
        
        override fun onError(requestError: RequestError) {
            errorCallback?.invoke(requestError)
        }
    }
    dataset.requestHelper.sendCreateAccountRequest(createAccountRequestParameter, createAccountRequestEventHandler)
}

/**
 * Sends a reset-password request for the given email and passes the untyped RequestResult or the
 * error straight to the callbacks.
 */
fun resetPassword(activity: Activity,
                  accountEmail: String,
                  successCallback: ((RequestResult) -> Unit)? = null,
                  errorCallback: ((RequestError) -> Unit)? = null) {
    
    val dataset = activity.application as Dataset
    
    //Send a reset password request
    val resetPasswordRequestParameter = ResetPasswordRequestParameter().apply {
        country = dataset.currentCountry
        language = dataset.currentLanguage?.languageCode
        email = accountEmail
    }
    
    val resetPasswordEventHandler = object : RequestEventHandler(activity) {
        override fun onResult(requestResult: RequestResult) {
            successCallback?.invoke(requestResult)
        }
        
        override fun onError(requestError: RequestError) {
            errorCallback?.invoke(requestError)
        }
    }
    dataset.requestHelper.sendResetPasswordRequest(resetPasswordRequestParameter, resetPasswordEventHandler)
}

/**
 * Makes this Button start Facebook login by adding a hidden LoginButton next to it and forwarding
 * clicks to it. The button must already have a ViewGroup parent, or the cast below throws. Each
 * call adds another hidden LoginButton and replaces any existing click listener.
 */
fun Button.setupAsFacebookLoginButton(callback: FacebookCallback<LoginResult>) {
    val fbDummyButton = LoginButton(this.context).apply {
        visibility = View.GONE
        // Requests only the email read permission.
        setReadPermissions("email")
        registerCallback(FACEBOOK_CALLBACK_MANAGER, callback)
    }
    
    val parent = this.parent as ViewGroup
    parent.addView(fbDummyButton)

    setOnClickListener(View.OnClickListener {
        // Loading state is switched on here but never off; the supplied callback has to reset it.
        if (this is TakeawayButton) {
            setLoading(true)
        }
        fbDummyButton.performClick()
    })
}
