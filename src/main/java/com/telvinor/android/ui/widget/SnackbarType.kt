/*
 * Lists snackbar styles, each pairing color and drawable resource ids. The error style uses one
 * color resource for both its text and its action.
 */
package com.telvinor.android.ui.widget

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.telvinor.android.ui.R

enum class SnackbarType(
    @ColorRes val backgroundColor: Int,
    @ColorRes val textColor: Int,
    @ColorRes val actionColor: Int,
    @DrawableRes val icon: Int
) {
    TYPE_ERROR(R.color.snackbar_error_background, R.color.snackbar_text, R.color.snackbar_text, R.drawable.ic_snackbar_error)
}
