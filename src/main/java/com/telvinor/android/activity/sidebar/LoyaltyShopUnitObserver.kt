/*
 * On each Unit event, points the loyalty shop item at the retry listener, but only while the view
 * model holds no points.
 */
package com.telvinor.android.activity.sidebar

import androidx.lifecycle.Observer

import com.telvinor.android.R
import com.telvinor.android.ui.widget.sidebar.SidebarItem

import kotlin.Unit

internal class LoyaltyShopUnitObserver(
    @JvmField
    val sidebar: RedesignedSidebar
) : Observer<Unit?> {

    override fun onChanged(unit: Unit?) {
        // A later points result replaces this listener through LoyaltyShopPointsObserver.
        if (sidebar.viewModel.loyaltyPoints.value == null) {
            sidebar.requireView().findViewById<SidebarItem>(R.id.sidebarLoyaltyShop)
                .setOnClickListener(LoyaltyShopRetryClickListener(this))
        }

    }
}
