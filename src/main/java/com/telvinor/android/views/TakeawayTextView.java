/*
 * A TextView subclass whose two constructors, for code and for layouts, only pass their arguments
 * to TextView.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the legacy screens.
 */
public class TakeawayTextView extends TextView {

    public TakeawayTextView(Context context) {
        super(context);
    }

    public TakeawayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
