package com.telvinor.android.activity.sidebar

import com.telvinor.android.common.logs.TakeawayLog

/**
 * Told by CheckDebugUrl which stage URL the app now talks to.
 */
class DebugModeListener {
    fun onDebugUrlSelected(url: String) {
        TakeawayLog.log("Sidebar - debug URL selected: $url")
    }
}
