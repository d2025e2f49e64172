package com.telvinor.android

import android.content.Context
import android.view.View

object AccessibilityTools {
    /**
     * Gives a field its spoken label; a required field says so after the label.
     */
    @JvmStatic
    fun setEditTextAccessibility(context: Context, view: View, label: String, required: Boolean) {
        view.contentDescription = if (required) "$label, required" else label
    }
}
