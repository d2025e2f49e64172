/*
 * Text view whose text and accessibility text come from six string attributes of the
 * TakeawayTextView styleable, read once at construction. The shorter constructors delegate to the
 * three-argument one, and any attribute left unset arrives as null.
 */
package com.telvinor.android.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.telvinor.android.ui.R

/**
 * Custom view to display an externalized string.
 */
open class TakeawayTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Without a theme or an attribute array, construction ends with only the superclass setup
        // applied.
        val theme = context.theme ?: return
        val array = theme.obtainStyledAttributes(attrs, R.styleable.TakeawayTextView, 0, 0) ?: return
        try {
            setTranslatableText(
                array.getString(R.styleable.TakeawayTextView_textPage),
                array.getString(R.styleable.TakeawayTextView_textSection),
                array.getString(R.styleable.TakeawayTextView_textString),
                array.getString(R.styleable.TakeawayTextView_accessibilityPage),
                array.getString(R.styleable.TakeawayTextView_accessibilitySection),
                array.getString(R.styleable.TakeawayTextView_accessibilityString)
            )
        } finally {
            // This runs even if setTranslatableText throws, so the TypedArray is always recycled.
            array.recycle()
        }
    }
}
