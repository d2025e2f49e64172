package com.telvinor.android

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a page outside the app. Without the Custom Tabs library the browser shows it.
 */
object ChromeCustomTabsTools {
    @JvmStatic
    fun openCustomTab(context: Context, url: String, title: String?) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
