/*
 * Lays out its children in a row, then after the first layout pass switches to a column if any
 * child sits lower than its own top margin, meaning it wrapped.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.LinearLayout

class AutoOrientationLinearLayout @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    init {
        recalculate()
    }

    /**
     * Resets to horizontal and registers a listener that removes itself on its first callback, so
     * each call checks the next layout exactly once.
     */
    fun recalculate() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Children wrapped to a new line: switch to a vertical layout
                if (children.any { view -> view.top > view.marginLayoutParams.topMargin }) {
                    orientation = VERTICAL
                }
            }
        })

        orientation = HORIZONTAL
    }
}
