/*
 * Refreshes the loyalty shop item each time a points result arrives. It rebinds the item's click
 * listener to the new result, then fades the points label in or out over 350 ms. The listeners
 * show the view when the fade-in starts and hide it when the fade-out ends.
 */
package com.telvinor.android.activity.sidebar

import android.widget.TextView

import androidx.lifecycle.Observer

import com.telvinor.android.R
import com.telvinor.android.repositories.loyaltypoints.model.LoyaltyPointsResult
import com.telvinor.android.ui.animation.HideOnAnimationEnd
import com.telvinor.android.ui.animation.ShowOnAnimationStart
import com.telvinor.android.ui.widget.setTranslatableTextPrefix
import com.telvinor.android.ui.widget.sidebar.SidebarItem

internal class LoyaltyShopPointsObserver(
    @JvmField
    val sidebar: RedesignedSidebar,
    private val pointsView: TextView

) : Observer<LoyaltyPointsResult?> {
    override fun onChanged(result: LoyaltyPointsResult?) {
        sidebar.requireView().findViewById<SidebarItem>(R.id.sidebarLoyaltyShop)
            .setOnClickListener(LoyaltyShopClickListener(this, result))

        // The label shows only when the result is available and has points. For example, 120
        // points sets "120 " as the text prefix. A null result fades the label out.
        if (result?.available == true && result.points != null) {
            pointsView.setTranslatableTextPrefix("${result.points} ")
            pointsView.animate()
                .alpha(1f)
                .setListener(ShowOnAnimationStart(pointsView))
                .setDuration(350)
                .start()
        } else {
            pointsView.animate()
                .alpha(0f)
                .setListener(HideOnAnimationEnd(pointsView))
                .setDuration(350)
                .start()

        }
    }
}
