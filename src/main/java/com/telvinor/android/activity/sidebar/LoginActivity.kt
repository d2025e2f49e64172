/*
 * Signs a user in either with email and password or, except in a FoodArena build, through
 * Facebook. The result goes back to the launching activity through setResult. Both paths build a
 * UserInfo and pass it to login together with onLoginSuccess and onLoginError. Success returns
 * RESULT_OK carrying the UserInfo and finishes. An error only stops the spinners and logs the
 * code. The password field's link opens ForgotPasswordActivity, and the sign-up button returns
 * result code 9002 with the typed email.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.telvinor.android.R
import com.telvinor.android.data.Dataset
import com.telvinor.android.data.UserInfo
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.util.FACEBOOK_CALLBACK_MANAGER
import com.telvinor.android.util.login
import com.telvinor.android.util.setupAsFacebookLoginButton

/**
 * LoginActivity Activity of the application.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setSupportActionBar(findViewById(R.id.loginToolbar))
        setTitle(R.string.takeaway_page, R.string.sidebar_section, R.string.sidebar_sign_in_button)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupInputFields()
        setupLoginButton()
        setupFacebookLoginButton()
        setupCreateAccountButton()
        prefillFields()
    }

    private fun setupInputFields() {
        // Opens ForgotPasswordActivity with whatever email is typed at click time. This screen
        // stays on the back stack underneath.
        findViewById<TakeawayEditText>(
                R.id.loginPasswordEditText).setOnLinkClickListener {
                    startActivity(ForgotPasswordActivity.starterIntent(this,
                            findViewById<TakeawayEditText>(R.id.loginEmailEditText).text))
                }
    }

    private fun setupLoginButton() {
        findViewById<TakeawayButton>(R.id.loginConfirmButton).setOnClickListener({
            // Both fields are checked without stopping at the first empty one, so every empty
            // field shows its error from a single click. The request is sent only when allFilled
            // is still true.
            var allFilled = true

            val email = findViewById<TakeawayEditText>(R.id.loginEmailEditText)
            if (email.text.isEmpty()) {
                email.setErrorEnabled(true)
                allFilled = false
            } else {
                email.setErrorEnabled(false)
            }
            val password = findViewById<TakeawayEditText>(R.id.loginPasswordEditText)
            if (password.text.isEmpty()) {
                password.setErrorEnabled(true)
                allFilled = false
            } else {
                password.setErrorEnabled(false)
            }

            if (allFilled) {
                // Show the spinner while logging in
                findViewById<TakeawayButton>(R.id.loginConfirmButton).setLoading(true)
                val loginUserInfo = UserInfo()
                // Only the username is trimmed, dropping leading and trailing characters at or
                // below a space, such as spaces, tabs and newlines. The password is sent exactly
                // as typed. A null token with social type 0 differs from the Facebook path below,
                // which sets type 1 and a token.
                loginUserInfo.setUserName(email.text.trim { it <= ' ' })
                loginUserInfo.setPassword(password.text)
                loginUserInfo.setSocialToken(null)
                loginUserInfo.setSocialType(0)
                // login reports through one of these two method references. The confirm button
                // keeps its spinner until one of them runs.
                login(this,
                        loginUserInfo,
                        this@LoginActivity::onLoginSuccess,
                        this@LoginActivity::onLoginError)
            }
        })
    }

    /**
     * Both login paths use this callback, so it clears the loading state of both buttons. The
     * screen stays open, and the error code is only written to the debug log. Nothing is shown to
     * the user.
     */
    fun onLoginError(requestError: RequestError) {
        findViewById<TakeawayButton>(R.id.loginConfirmButton).setLoading(false)
        findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
        Log.d("loginerror", requestError.errorCode);
    }

    private fun setupFacebookLoginButton() {
        // In a FoodArena build, the Facebook button and the three "or" divider views are hidden.
        // No Facebook callback is registered in that case.
        if ((getApplication() as Dataset).isFoodArenaBuild()) {
            findViewById<TakeawayButton>(R.id.loginFacebookButton).visibility = View.GONE
            findViewById<View>(R.id.loginOrDivider2).visibility = View.GONE
            findViewById<View>(R.id.loginOrDivider1).visibility = View.GONE
            findViewById<TakeawayTextView>(R.id.loginOr).visibility = View.GONE
        } else {
            val loginFacebookButton = findViewById<TakeawayButton>(R.id.loginFacebookButton)
            loginFacebookButton.setupAsFacebookLoginButton(object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val facebookLoginInfo = UserInfo()
                    facebookLoginInfo.setSocialType(1)
                    // Facebook's access token string becomes the social token with type 1. The
                    // same login call and callbacks as the password path then complete the
                    // sign-in.
                    facebookLoginInfo.setSocialToken(loginResult.getAccessToken().getToken())
                    login(this@LoginActivity,
                            facebookLoginInfo,
                            this@LoginActivity::onLoginSuccess,
                            this@LoginActivity::onLoginError)
                }

                override fun onError(error: FacebookException?) {
                    // Facebook errors and cancellations only stop the spinner, with no message to
                    // the user.
                    findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
                }

                override fun onCancel() {
                    findViewById<TakeawayButton>(R.id.loginFacebookButton).setLoading(false)
                }
            })
        }
    }

    private fun setupCreateAccountButton() {
        findViewById<TakeawayButton>(R.id.loginSignupButton).setOnClickListener({
            // Returns result code 9002, not RESULT_OK, and puts the current email under the same
            // "prefilled_email" key that starterIntent uses, then closes. The caller decides what
            // happens next.
            val data = Intent()
            data.putExtra(
                    "prefilled_email", findViewById<TakeawayEditText>(R.id.loginEmailEditText).text)
            setResult(9002, data)
            finish()
        })
    }

    private fun prefillFields() {
        // The email comes from the launch intent, or is empty when the extra is absent. The
        // password is always cleared when the screen is created.
        findViewById<TakeawayEditText>(R.id.loginEmailEditText)
                .text = intent.getStringExtra("prefilled_email") ?: ""
        findViewById<TakeawayEditText>(R.id.loginPasswordEditText).text = ""
    }

    fun onLoginSuccess(userInfo: UserInfo) {
        // The caller reads the signed-in UserInfo from the USER_INFO extra of a RESULT_OK result.
        val data = Intent()
        data.putExtra(USER_INFO, userInfo)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to FACEBOOK_CALLBACK_MANAGER. This
        // CallbackManager route is how the Facebook SDK delivers its login result to the callback
        // registered above.
        FACEBOOK_CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Extra key for the UserInfo returned on a successful login.
         */
        const val USER_INFO = "user_info"

        fun starterIntent(context: Context,
                          prefilledEmail: String? = null): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("prefilled_email", prefilledEmail)
            return intent
        }
    }
}
