/*
 * Builds a vertical sidebar entry from a row, inflated from the item layout with the translated
 * title and an optional accessory, and a hidden content column. The constructor fills the row from
 * the styled attributes. Once inflation finishes, every child declared in the layout moves into
 * the content column, and a tap on the row toggles the column only if at least one child moved.
 * The expanded flag, the column's visibility and the expand or collapse callback always change
 * together.
 */
package com.telvinor.android.ui.widget.sidebar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.telvinor.android.ui.R
import com.telvinor.android.ui.util.TextProvider
import com.telvinor.android.ui.widget.children
import com.telvinor.android.ui.widget.setTranslatableText

/**
 * A sidebar row: translated title and an optional accessory view. Children declared in the
 * layout form its expandable content; a tap on the row then expands or collapses them.
 */
class SidebarItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val row: View
    private val content: LinearLayout
    var accessoryView: View? = null
        private set
    private var expanded = false
    private var onExpand: () -> Unit = {}
    private var onCollapse: () -> Unit = {}

    init {
        orientation = VERTICAL
        row = LayoutInflater.from(context).inflate(R.layout.sidebar_item, this, false)
        content = LinearLayout(context).apply {
            orientation = VERTICAL
            visibility = View.GONE
        }
        context.theme.obtainStyledAttributes(attrs, R.styleable.SidebarItem, 0, 0).run {
            try {
                row.findViewById<TextView>(R.id.sidebarItemTitle).setTranslatableText(
                        getString(R.styleable.SidebarItem_textPage),
                        getString(R.styleable.SidebarItem_textSection),
                        getString(R.styleable.SidebarItem_textString))
                // A resource id of 0 means no accessory layout was given, so accessoryView stays
                // null. Inflating with attach set to true returns the root that was passed in, the
                // accessory container, so its first child is the accessory itself.
                getResourceId(R.styleable.SidebarItem_sidebarAccessoryLayout, 0).takeIf { it != 0 }?.let {
                    accessoryView = LayoutInflater.from(context)
                            .inflate(it, row.findViewById<FrameLayout>(R.id.sidebarItemAccessory), true)
                            .let { container -> (container as FrameLayout).getChildAt(0) }
                }
            } finally {
                recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The declared children leave before the row is added, so the row always sits above the
        // content column.
        children.forEach {
            removeView(it)
            content.addView(it)
        }
        addView(row)
        addView(content)
        if (content.childCount > 0) {
            row.setOnClickListener { if (expanded) collapse() else expand() }
        }
    }

    /**
     * Outside listeners go to the row, and one set after inflation replaces the expand toggle.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        row.setOnClickListener(l)
    }

    fun setOnExpandListener(listener: () -> Unit) {
        onExpand = listener
    }

    fun setOnCollapseListener(listener: () -> Unit) {
        onCollapse = listener
    }

    private fun expand() {
        expanded = true
        content.visibility = View.VISIBLE
        onExpand()
    }

    fun collapse() {
        if (expanded) {
            expanded = false
            content.visibility = View.GONE
            onCollapse()
        }
    }

    fun setContentDescription(page: String, section: String, string: String) {
        row.contentDescription = TextProvider.get(page, section, string)
    }
}
