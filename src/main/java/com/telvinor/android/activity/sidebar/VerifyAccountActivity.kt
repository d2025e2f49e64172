/*
 * Shows a screen saying a verification email was sent to the address carried in the starting
 * intent, and lets the user ask for it to be resent. Callers build that intent with starterIntent,
 * which stores the address under the extra key that the email property reads back. onCreate
 * installs the toolbar, sets the title and up arrow, then fills in the info text and wires the
 * resend button. The up arrow closes the screen.
 */
package com.telvinor.android.activity.sidebar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.data.Dataset
import com.telvinor.android.ui.widget.TakeawayButton
import com.telvinor.android.ui.widget.TakeawayTextView
import com.telvinor.android.ui.widget.setTitle
import com.telvinor.android.ui.widget.setTranslatableTextValueReplacement

class VerifyAccountActivity : AppCompatActivity() {

    /**
     * This is read from the intent on every access rather than cached, and is an empty string when
     * the extra is absent.
     */
    val email: String
        get() = intent.getStringExtra(EMAIL) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_account)
        // The toolbar is installed first so that the later supportActionBar call configures it.
        setSupportActionBar(findViewById<Toolbar>(R.id.verifyAccountToolbar))
        setTitle(
            R.string.takeaway_page,
            R.string.create_account_section,
            R.string.create_account_verification_dialog_title
        )
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupInfoView()
        setupResendButton()
    }

    private fun setupInfoView() {
        // The brand placeholder gets the current country's platform name, or the brand_name string
        // when no current country is set.
        findViewById<TakeawayTextView>(R.id.verifyAccountInfo)
            .setTranslatableTextValueReplacement(
                "\$brand",
                (application as Dataset).getCurrentCountry()?.platformName ?: getString(R.string.brand_name)
            )
        // The second replacement goes on the same view and fills in the email address, which may
        // be empty.
        findViewById<TakeawayTextView>(R.id.verifyAccountInfo)
            .setTranslatableTextValueReplacement(
                "\$user_email", email
            )
    }

    private fun setupResendButton() {
        findViewById<TakeawayButton>(R.id.verifyAccountResendButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The button is looked up again by id rather than taken from the clicked view.
                    findViewById<TakeawayButton>(R.id.verifyAccountResendButton)
                        .setLoading(true)
                    // The request gets the activity, the application as Dataset and the stored
                    // email.
                    LegacyTools.getInstance()
                        .resendEmailVerification(
                            this@VerifyAccountActivity, application as Dataset, email
                        )
                    // Reset the button's loading state once the resend has had time to go out
                    Handler().postDelayed({
                        // This runs after 3500 ms whatever the resend's outcome, because nothing
                        // here waits for its result.
                        findViewById<TakeawayButton>(R.id.verifyAccountResendButton)
                            .setLoading(false)
                    }, 3500)
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item has no id, so it falls through to the superclass.
        return when (item?.getItemId()) {
            android.R.id.home -> {
                // The up arrow closes this activity, and returning true marks the event as
                // handled.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {

        private const val EMAIL = "email"

        /**
         * The email is stored under EMAIL, the same key the email property reads.
         */
        fun starterIntent(context: Context, email: String): Intent {
            val intent = Intent(context, VerifyAccountActivity::class.java)
            intent.putExtra(EMAIL, email)
            return intent
        }
    }
}
