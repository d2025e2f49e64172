package com.telvinor.android.ui.widget.sidebar

import android.content.Context
import android.util.AttributeSet
import com.telvinor.android.ui.widget.TakeawayTextView

/**
 * An entry inside an expandable sidebar item; its text comes from the TakeawayTextView attributes.
 */
class SidebarSubItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TakeawayTextView(context, attrs)
