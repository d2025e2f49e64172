/*
 * Handles a click on any legal info sidebar item by showing a loading dialog and then creating the
 * language and config bridges. LegalInfoBridgeListener receives the result, closes the dialog, and
 * opens the matching page or an error alert.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.view.View

import com.telvinor.android.LegacyTools
import com.telvinor.android.R
import com.telvinor.android.bridges.countries.ConfigBridge
import com.telvinor.android.bridges.language.LanguageBridge
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.newarch.general.TakeawayApplication

internal class LegalInfoClickListener(
    @JvmField
    val sidebar: RedesignedSidebar
) : View.OnClickListener {
    override fun onClick(view: View) {
        TakeawayLog.log("Sidebar - Legal info item clicked.")
        LegacyTools.getInstance().showProgressDialog(
            sidebar.activity as Activity?,
            sidebar.dataset.getString(
                R.string.takeaway_page,
                R.string.dialog_section,
                R.string.dialog_loading_title
            ),
            sidebar.dataset.getString(
                R.string.takeaway_page,
                R.string.dialog_section,
                R.string.dialog_loading_message
            ),
            null
        )
        // The dataset must be a TakeawayApplication, or this cast throws.
        LanguageBridge(sidebar.dataset as TakeawayApplication)
        // The clicked view is passed along so the callback can pick which legal page to open.
        ConfigBridge(sidebar.dataset, LegalInfoBridgeListener(this, view))
    }
}
