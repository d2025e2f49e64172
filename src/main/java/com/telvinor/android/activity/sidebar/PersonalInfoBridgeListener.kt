/*
 * Receives the outcome of the config request started by PersonalInfoClickListener. On success it
 * opens the personal information screen with whatever emails are known, slides it in, and closes
 * the drawer. On failure it dismisses the progress dialog and shows a connection-problem alert.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Intent

import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.TakeawayAlertDialog
import com.telvinor.android.bridges.BridgeListener
import com.telvinor.android.newarch.personalinformation.PersonalInformationActivity

internal class PersonalInfoBridgeListener(private val listener: PersonalInfoClickListener) :
    BridgeListener {
    override fun success() {
        val intent = Intent(listener.sidebar.activity, PersonalInformationActivity::class.java)

        // The logged-in email is added only when the user is logged in and has an email. The
        // logged-off email is added whenever the dataset holds one, so both extras can be present.
        listener.sidebar.dataset.userInfo?.takeIf { it.isLoggedIn && it.email != null }
            ?.let { intent.putExtra("logged_in_email", it.email) }
        listener.sidebar.dataset.email?.let {
            intent.putExtra("logged_off_email", it)
        }

        listener.sidebar.startActivity(intent)
        // This override comes after startActivity so that it applies to this launch.
        listener.sidebar.activity?.overridePendingTransition(R.anim.anim_move_in_right, R.anim.anim_move_out_left)
        LegacyTools.getInstance().closeDrawer(listener.sidebar.activity as Activity?)
    }

    override fun fail() {
        LegacyTools.getInstance()
            .dismissProgressDialog(listener.sidebar.activity as Activity?, listener.sidebar.dataset)
        LegacyTools.getInstance().showTakeawayDialog(
            listener.sidebar.activity as Activity?,
            TakeawayAlertDialog(
                listener.sidebar.activity as Activity?,
                listener.sidebar.dataset.getString(
                    R.string.takeaway_page,
                    R.string.dialog_section,
                    R.string.dialog_connection_problem_title
                ),
                listener.sidebar.dataset.getString(
                    R.string.takeaway_page,
                    R.string.dialog_section,
                    R.string.dialog_connection_problem_message
                ),
                null,
                null
            ),
            null
        )
    }
}
