/*
 * Lets the user request a password reset for an email address, which the caller can prefill
 * through starterIntent. A confirm click shows the button spinner, locks the email field and posts
 * a ResetPasswordRunnable. That runnable calls resetPassword and sends the outcome back to
 * onResetPasswordSuccess or onResetPasswordError. Both callbacks unlock the field and stop the
 * spinner. Success shows a toast and closes the screen, while an error picks its reaction from the
 * numeric error code.
 */
package com.telvinor.android.activity.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.telvinor.android.R
import com.telvinor.android.requests.result.RequestError
import com.telvinor.android.requests.result.RequestResult
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.ui.widget.setTitle

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Read from the launching intent on every access. A missing extra, or the null extra that
     * starterIntent stores when no email is given, yields an empty string.
     */
    val email: String
        get() = intent.getStringExtra("prefilled_email") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        setSupportActionBar(findViewById(R.id.forgotPasswordToolbar))
        setTitle(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_reset_password)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_up)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupForgotPasswordButton()
        prefillFields()
    }

    private fun setupForgotPasswordButton() {
        findViewById<TakeawayButton>(R.id.forgotPasswordConfirmButton).setOnClickListener {
            // The spinner starts and the field is disabled before the request goes out, so the
            // address cannot change while it is being sent. Both callbacks below undo this. The
            // runnable is posted to the button's message queue, so it runs on the main thread
            // after this click handler returns.
            findViewById<TakeawayButton>(R.id.forgotPasswordConfirmButton).setLoading(true)
            findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).isEnabled = false
            it.post(ResetPasswordRunnable(this))
        }
    }

    /**
     * Reached through ResetPasswordRunnable once resetPassword succeeds. The toast is created
     * before finish(), so the confirmation is queued as the screen closes.
     */
    fun onResetPasswordSuccess(requestResult: RequestResult) {
        findViewById<TakeawayButton>(R.id.forgotPasswordConfirmButton).setLoading(false)
        findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).isEnabled = true
        Toast.makeText(this,
                TextProvider.get(this,
                        R.string.takeaway_page,
                        R.string.login_dialog_section,
                        R.string.login_reset_password_success),
                Toast.LENGTH_LONG)
                .show()
        finish()
    }

    fun onResetPasswordError(requestError: RequestError) {
        findViewById<TakeawayButton>(R.id.forgotPasswordConfirmButton).setLoading(false)
        findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).isEnabled = true
        // A code that is not a whole number parses to null, which matches none of the numeric
        // branches and falls to else. For example, "-2" reaches the connection toast, while "abc"
        // shows the generic error2 toast.
        when (requestError.errorCode.toIntOrNull()) {
            "-2".toIntOrNull() -> {
                // Tell the user that there is no connection
                Toast.makeText(this,
                        TextProvider.get(this,
                                R.string.takeaway_page,
                                R.string.dialog_section,
                                R.string.dialog_connection_problem_message),
                        Toast.LENGTH_LONG).show()
            }
            // Codes 3 and 4 share one inline message on the email field instead of a toast. The
            // screen stays open so the user can correct the address.
            3, 4 -> {
                findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).setErrorText(
                        R.string.takeaway_page,
                        R.string.login_dialog_section,
                        R.string.login_reset_password_error3)
                findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).setErrorEnabled(true)
            }
            // Code 5 passes the typed address to VerifyAccountActivity and closes this screen, so
            // pressing back does not return here.
            5 -> {
                startActivity(VerifyAccountActivity.starterIntent(this, findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).text))
                finish()
            }
            else -> Toast.makeText(this,
                    TextProvider.get(this,
                            R.string.takeaway_page,
                            R.string.login_dialog_section,
                            R.string.login_reset_password_error2),
                    Toast.LENGTH_LONG)
                    .show()
        }
    }

    private fun prefillFields() {
        findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).text = email
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow only closes the screen. No result is set and no request is
                // cancelled.
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * prefilledEmail may be null. The extra is still put, and the email property then reads it
         * as an empty string.
         */
        fun starterIntent(context: Context, prefilledEmail: String? = null): Intent {
            val intent = Intent(context, ForgotPasswordActivity::class.java)
            intent.putExtra("prefilled_email", prefilledEmail)
            return intent
        }
    }
}
