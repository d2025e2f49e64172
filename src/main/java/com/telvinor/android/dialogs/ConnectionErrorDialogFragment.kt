/*
 * Shows an alert with a connection-problem title, a message and a retry button whose click runs a
 * callback. Builder creates the fragment and sets its cancelability and callback, and build
 * returns it. show adds it under a fixed tag. The texts are looked up through TextProvider by
 * page, section and text ids.
 */
package com.telvinor.android.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.telvinor.android.R
import com.telvinor.android.ui.util.TextProvider

/**
 * Tells the user the connection failed and offers to try again.
 */
class ConnectionErrorDialogFragment : DialogFragment() {

    /**
     * Defaults to a no-op, so retry does nothing when no callback was set.
     */
    private var retryCallback: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across a configuration change, so the recreated dialog still retries.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return AlertDialog.Builder(context)
                .setTitle(TextProvider.get(context, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title))
                .setMessage(TextProvider.get(context, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message))
                .setPositiveButton(TextProvider.get(context, R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_retry)) { _, _ -> retryCallback() }
                .create()
    }

    /**
     * Uses the same tag on every call, so the dialog can be found in the fragment manager under
     * that tag.
     */
    fun show(fragmentManager: FragmentManager) = show(fragmentManager, "CONNECTION_ERROR_DIALOG")

    class Builder(context: Context) {
        private val fragment = ConnectionErrorDialogFragment()

        fun setCancelable(cancelable: Boolean) = apply { fragment.isCancelable = cancelable }

        // The callback is stored on the fragment and runs when the positive button is clicked.
        fun setRetryCallback(callback: () -> Unit) = apply { fragment.retryCallback = callback }

        fun build() = fragment
    }
}
