/*
 * Handles a click on the personal info sidebar item by creating the language and config bridges.
 * PersonalInfoBridgeListener receives the outcome and opens the screen or shows an error.
 */
package com.telvinor.android.activity.sidebar

import android.view.View

import com.telvinor.android.bridges.countries.ConfigBridge
import com.telvinor.android.bridges.language.LanguageBridge
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.newarch.general.TakeawayApplication

internal class PersonalInfoClickListener(
    @JvmField
    val sidebar: RedesignedSidebar
) : View.OnClickListener {
    override fun onClick(view: View) {
        TakeawayLog.log("Sidebar - PIP item clicked.")
        // The dataset must be a TakeawayApplication, or this cast throws.
        LanguageBridge(sidebar.dataset as TakeawayApplication)
        ConfigBridge(sidebar.dataset, PersonalInfoBridgeListener(this))
    }
}
