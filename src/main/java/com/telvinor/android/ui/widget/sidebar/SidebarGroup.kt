package com.telvinor.android.ui.widget.sidebar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A block of sidebar items, shown or hidden as one.
 */
class SidebarGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
