/*
 * Receives the outcome of the config request started by LegalInfoClickListener. Both paths dismiss
 * the progress dialog that listener showed. On success the drawer closes and LegalInfoActivity
 * opens, with a legal info type chosen by which sidebar item was clicked. On failure a
 * connection-problem alert is shown instead. The clicked view is kept from construction so the
 * success path can tell the three items apart.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.content.Intent
import android.view.View

import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.activity.dialog.TakeawayAlertDialog
import com.telvinor.android.bridges.BridgeListener
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity
import com.telvinor.android.repositories.enums.LegalInfoType
import com.telvinor.android.ui.widget.sidebar.SidebarSubItem

internal class LegalInfoBridgeListener(
    private val listener: LegalInfoClickListener,
    private val view: View
) : BridgeListener {
    override fun success() {
        LegacyTools.getInstance()
            .dismissProgressDialog(listener.sidebar.activity as Activity?, listener.sidebar.dataset)
        LegacyTools.getInstance().closeDrawer(listener.sidebar.activity as Activity?)
        val intent = Intent(listener.sidebar.activity, LegalInfoActivity::class.java)
        // The kept view is compared by reference with each item found in the sidebar's current
        // view. requireView throws if the sidebar has no view by then. If no item matches, the
        // activity starts without a type extra.
        if (view == listener.sidebar.requireView().findViewById<SidebarSubItem>(R.id.sidebarTermsAndConditions)) {
            intent.putExtra("legal_info_type", LegalInfoType.DISCLAIMER.type)
        } else if (view == listener.sidebar.requireView().findViewById<SidebarSubItem>(R.id.sidebarPrivacyPolicy)) {
            intent.putExtra("legal_info_type", LegalInfoType.PRIVACY.type)
        } else if (view == listener.sidebar.requireView().findViewById<SidebarSubItem>(R.id.sidebarColophon)) {
            intent.putExtra("legal_info_type", LegalInfoType.COLOFON.type)
        }
        listener.sidebar.startActivity(intent)
    }

    override fun fail() {
        LegacyTools.getInstance()
            .dismissProgressDialog(listener.sidebar.activity as Activity?, listener.sidebar.dataset)
        // The title and message both come from the dataset under the same page and section ids and
        // differ only in their key.
        LegacyTools.getInstance().showTakeawayDialog(
            listener.sidebar.activity as Activity?, TakeawayAlertDialog(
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
                ), null, null
            ), null
        )
    }
}
