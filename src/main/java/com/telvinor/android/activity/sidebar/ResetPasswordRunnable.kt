/*
 * Reads the email field when run, not when constructed, so resetPassword gets the text present
 * when the posted runnable executes. The outcome is routed to the activity's
 * onResetPasswordSuccess or onResetPasswordError.
 */
package com.telvinor.android.activity.sidebar

import com.telvinor.android.R
import com.telvinor.android.ui.widget.TakeawayEditText
import com.telvinor.android.util.resetPassword

/**
 * Starts the password reset for the e-mail address entered in ForgotPasswordActivity.
 */
internal class ResetPasswordRunnable(private val activity: ForgotPasswordActivity) : Runnable {

    override fun run() {
        resetPassword(activity,
                activity.findViewById<TakeawayEditText>(R.id.forgotPasswordEmailAddress).text,
                activity::onResetPasswordSuccess,
                activity::onResetPasswordError)
    }
}
