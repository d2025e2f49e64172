/*
 * Shows a cancelable connection-error dialog when the loyalty shop is clicked before any points
 * have loaded. Retrying asks the view model to handle the sidebar as opened again.
 */
package com.telvinor.android.activity.sidebar

import android.view.View

import com.telvinor.android.dialogs.ConnectionErrorDialogFragment

internal class LoyaltyShopRetryClickListener(
    private val observer: LoyaltyShopUnitObserver
) : View.OnClickListener {

    override fun onClick(v: View) {
        ConnectionErrorDialogFragment.Builder(observer.sidebar.requireContext())
            .setCancelable(true)
            .setRetryCallback {
                observer.sidebar.viewModel.notifySidebarOpened()
            }
            .build()
            .show(observer.sidebar.requireActivity().supportFragmentManager)
    }
}
