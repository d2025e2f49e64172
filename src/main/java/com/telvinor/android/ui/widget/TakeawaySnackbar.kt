/*
 * Styles a Material Snackbar from a SnackbarType and builds one whose message is resolved by
 * TextProvider. setType returns the same Snackbar, so it can be chained after make.
 */
package com.telvinor.android.ui.widget

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.telvinor.android.ui.R
import com.telvinor.android.ui.util.TextProvider

fun Snackbar.setType(type: SnackbarType) = apply {
    view.setBackgroundColor(ContextCompat.getColor(context, type.backgroundColor))

    val tv = view.findViewById<TextView>(R.id.snackbar_text)
    val paddingVertical = context.resources.getDimensionPixelSize(R.dimen.snackbar_vertical_padding)
    val paddingHorizontal = context.resources.getDimensionPixelSize(R.dimen.snackbar_horizontal_padding)
    val textColor = ContextCompat.getColor(context, type.textColor)
    tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
    tv.setTextColor(textColor)
    // The icon sits to the left of the text at its intrinsic size, and 0 leaves the top, right and
    // bottom sides without a drawable.
    tv.setCompoundDrawablesWithIntrinsicBounds(type.icon, 0, 0, 0)
    tv.setCompoundDrawablePadding(paddingVertical)
    tv.gravity = Gravity.CENTER_VERTICAL

    val color = ContextCompat.getColor(context, type.actionColor)
    setActionTextColor(color)
}

/**
 * This needs an existing Snackbar as its receiver, but only that receiver's context is used, to
 * resolve the three ids, and a new Snackbar is returned.
 */
fun Snackbar.make(view: View, @StringRes page: Int, @StringRes section: Int, @StringRes string: Int, duration: Int): Snackbar =
    Snackbar.make(view, TextProvider.get(context, page, section, string), duration)
