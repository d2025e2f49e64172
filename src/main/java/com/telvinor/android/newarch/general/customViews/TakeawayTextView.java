/*
 * An AppCompatTextView with no behavior of its own; its two constructors pass through, so it can
 * be created in code or inflated from XML.
 */
package com.telvinor.android.newarch.general.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of the new-architecture layouts.
 */
public class TakeawayTextView extends AppCompatTextView {

    public TakeawayTextView(Context context) {
        super(context);
    }

    public TakeawayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
