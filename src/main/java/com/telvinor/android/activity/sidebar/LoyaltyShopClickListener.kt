/*
 * Opens the loyalty shop when its sidebar item is clicked, using the points result captured when
 * LoyaltyShopPointsObserver attached this listener. The shop opens in a custom tab when the result
 * asks to be opened externally, and otherwise in an in-app web dialog.
 */
package com.telvinor.android.activity.sidebar

import android.app.Activity
import android.view.View

import com.telvinor.android.ChromeCustomTabsTools
import com.telvinor.android.EventTrackerManager
import com.telvinor.android.LegacyTools
import com.telvinor.android.activity.dialog.LoyaltyShopWebViewDialog
import com.telvinor.android.common.logs.TakeawayLog
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult

internal class LoyaltyShopClickListener(
    private val observer: LoyaltyShopPointsObserver,
    private val result: LoyaltyPointsResult?
) : View.OnClickListener {
    override fun onClick(view: View) {
        TakeawayLog.log("Sidebar - Loyality Shop item clicked.")
        EventTrackerManager.trackBonusShop()
        LegacyTools.getInstance().closeDrawer(observer.sidebar.activity as Activity?)
        // The event is tracked and the drawer closes even when the result or its URL is null. In
        // that case nothing opens.
        result?.let { data ->
            data.url?.let { url ->
                if (data.openExternally) {
                    ChromeCustomTabsTools.openCustomTab(observer.sidebar.requireContext(), url, null)
                } else {
                    // Without user info the dialog is treated as logged out, and missing points
                    // are passed as an empty string.
                    val isLoggedIn = observer.sidebar.dataset.userInfo?.isLoggedIn ?: false
                    LoyaltyShopWebViewDialog(
                        observer.sidebar.activity as Activity?,
                        isLoggedIn,
                        data.points?.toString() ?: ""
                    ).show()
                }
            }
        }
    }
}
