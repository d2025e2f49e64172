/*
 * Runs the sign-up screen. onCreate wires the fields and the confirm, Facebook and login buttons,
 * then fills the email from the launching intent. Confirm validates email, password length,
 * password match and name locally, then calls createAccount, whose callbacks either open
 * verification or mark fields with server errors. The Facebook path calls login with the access
 * token and returns the resulting UserInfo as the activity result, while the login button returns
 * result code 9001 with the typed email. onActivityResult passes every result on to
 * FACEBOOK_CALLBACK_MANAGER.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.telvinor.android.R
import com.telvinor.android.data.Dataset
import com.telvinor.android.data.UserInfo
import com.telvinor.android.requests.result.CreateAccountRequestResult
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.children
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.util.FACEBOOK_CALLBACK_MANAGER
import com.telvinor.android.util.createAccount
import com.telvinor.android.util.login
import com.telvinor.android.util.setupAsFacebookLoginButton
import kotlinx.android.synthetic.main.activity_create_account.*

class CreateAccountActivity: AppCompatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // This must run before the setup calls, since each synthetic view reference they use
        // resolves against this layout.
        setContentView(R.layout.activity_create_account)
        
        setSupportActionBar(findViewById(R.id.signupToolbar))
        setTitle(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_register)
    
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    
        setupInputFields()
        setupCreateAccountButton()
        setupFacebookButton()
        setupLoginButton()
        
        prefillFields()
    }
    
    private fun setupInputFields() {
        // The field list is built once, so every listener below checks the same set of fields.
        val editTexts = signupContainer.children.filterIsInstance<TakeawayEditText>()
        
        // The confirm button is only enabled while every field has non-blank text
        editTexts.forEach {
            it.setTextChangedListener(object: TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any field change re-checks all of them; with three fields filled and the
                    // fourth holding only spaces, isNotBlank fails and the button stays disabled.
                    signupConfirmButton.isEnabled = editTexts.all { editText -> editText.text.isNotBlank() }
                }
    
                override fun afterTextChanged(s: Editable?) { }
    
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            })
        }
    }
    
    private fun setupCreateAccountButton() {
        signupConfirmButton.setOnClickListener {
            // Every check runs even after an earlier one fails, so all bad fields show their
            // errors at once, and hasError collects the outcome.
            var hasError = false
            
            signupEmail.apply {
                if (text.isEmpty()) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_email)
                    setErrorEnabled(true)
    
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            
            signupPassword.apply {
                // The minimum length is 8: a 7-character password is rejected and an 8-character
                // one passes.
                if (text.length < 8) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_password)
                    setErrorEnabled(true)
    
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            
            signupPasswordConfirmation.apply {
                // This runs even when the password already failed the length rule, so both errors
                // can show together.
                if (text != signupPassword.text) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_incorrect_repeat_password)
                    setErrorEnabled(true)
    
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            
            signupName.apply {
                if (text.isEmpty()) {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name)
                    setErrorEnabled(true)
    
                    hasError = true
                } else {
                    setErrorEnabled(false)
                }
            }
            
            if (!hasError) {
                // The loading state stays on until one of the two createAccount callbacks clears
                // it.
                signupConfirmButton.setLoading(true)
                
                // Here this is the activity, because the click lambda has no receiver; both
                // callbacks are bound member references.
                createAccount(this, signupEmail.text, signupPassword.text, signupName.text, this::onCreateAccountSuccess, this::onCreateAccountError)
            }
        }
    }
    
    private fun setupFacebookButton() {
        // In this build the Facebook button and its "or" divider views are hidden, and no Facebook
        // callback is registered.
        if ((application as Dataset).isFoodArenaBuild) {
            signupFacebookButton.visibility = View.GONE
            signupOrDivider2.visibility = View.GONE
            signupOrDivider1.visibility = View.GONE
            signupOr.visibility = View.GONE
        } else {
            signupFacebookButton.setupAsFacebookLoginButton(object: FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The Facebook access token goes to login inside a UserInfo with socialType 1.
                    login(this@CreateAccountActivity, UserInfo().apply {
                        socialType = 1
                        socialToken = loginResult.accessToken.token
                    }, this@CreateAccountActivity::onFacebookLoginSuccess, this@CreateAccountActivity::onFacebookLoginError)
                }
    
                override fun onError(error: FacebookException?) {
                    // A Facebook error or cancel only stops the loading state, and no message is
                    // shown.
                    signupFacebookButton.setLoading(false)
                }
    
                override fun onCancel() {
                    signupFacebookButton.setLoading(false)
                }
            })
        }
    }
    
    private fun setupLoginButton() {
        signupLoginButton.setOnClickListener {
            // The caller gets result code 9001 with whatever email was typed, under the same
            // prefilled_email key this activity reads at start.
            setResult(9001, Intent().apply {
                putExtra("prefilled_email", signupEmail.text)
            })
    
            finish()
        }
    }
    
    private fun prefillFields() {
        val prefilledEmail = intent.getStringExtra("prefilled_email")
        // A missing extra, such as starterIntent's default null, leaves the email field empty.
        signupEmail.text = prefilledEmail ?: ""
    }
    
    private fun onFacebookLoginSuccess(userInfo: UserInfo) {
        signupFacebookButton.setLoading(false)
        
        // Return the logged-in user to the previous activity
        setResult(Activity.RESULT_OK, Intent().apply { putExtra("user_info", userInfo) })
        
        // Finish current activity to go back to the previous one
        finish()
    }
    
    private fun onFacebookLoginError(error: RequestError) {
        signupFacebookButton.setLoading(false)
        // Only the error code is logged; the user sees nothing beyond the button leaving its
        // loading state.
        Log.d("loginerror", error.errorCode)
    }
    
    private fun onCreateAccountSuccess(createAccountRequestResult: CreateAccountRequestResult) {
        signupConfirmButton.setLoading(false)
    
        // Only an unverified account leads anywhere: the user moves to VerifyAccountActivity with
        // the returned email, and this screen finishes. A verified account, or a result with no
        // email, leaves the screen open with nothing further happening.
        if (!createAccountRequestResult.isAccountVerified) {
            createAccountRequestResult.userInfo?.email?.let {
                startActivity(VerifyAccountActivity.starterIntent(this, it))
                finish()
            }
        }
    }
    
    private fun onCreateAccountError(error: RequestError) {
        signupConfirmButton.setLoading(false)
    
        // Each known server code marks its matching field, and any other code shows a long toast
        // saying the service is not available.
        when (error.errorCode) {
            "10021" -> { // Email address already used.
                signupEmail.apply {
                    // The entered email is substituted for the $user_email placeholder in the
                    // message text.
                    setErrorText(
                        R.string.takeaway_page,
                        R.string.create_account_section,
                        R.string.create_account_verification_email_already_used,
                        mapOf("\$user_email" to signupEmail.text)
                    )
                    
                    setErrorEnabled(true)
                }
            }
            "10022" -> { // Missing name.
                signupName.apply {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_missing_name)
                    setErrorEnabled(true)
                }
            }
            "10023" -> { // Invalid password
                signupPassword.apply {
                    setErrorText(R.string.takeaway_page, R.string.create_account_section, R.string.create_account_error_password_requirement)
                    setErrorEnabled(true)
                }
                // The confirmation is cleared so the user retypes it together with the new
                // password.
                signupPasswordConfirmation.text = ""
            }
            "10024" -> { // Invalid email format
                signupEmail.apply {
                    // This uses the contact page's invalid-email text, not a create-account
                    // string.
                    setErrorText(R.string.contact_page, R.string.contact_section, R.string.contact_invalid_email_error)
                    setErrorEnabled(true)
                }
            }
            else -> {
                Toast.makeText(
                    this,
                    TextProvider.get(
                            this,
                            R.string.takeaway_page,
                            R.string.create_account_section,
                            R.string.create_account_error_service_not_available
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow, enabled in onCreate, just finishes without setting a result.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        
        return super.onOptionsItemSelected(item)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Every result is passed on so the Facebook login started by the button can reach its
        // callback.
        FACEBOOK_CALLBACK_MANAGER.onActivityResult(requestCode, resultCode, data)
    }
    
    
    companion object {
        /**
         * The optional email goes into the prefilled_email extra that prefillFields reads.
         */
        fun starterIntent(context: Context, prefilledEmail: String? = null) =
                Intent(context, CreateAccountActivity::class.java).apply {
                    putExtra("prefilled_email", prefilledEmail)
                }
    }
}
