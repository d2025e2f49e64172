/*
 * A ScrollView subclass whose two constructors, for code and for layouts, only pass their
 * arguments to ScrollView.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of the legacy screens.
 */
public class TakeawayScrollView extends ScrollView {

    public TakeawayScrollView(Context context) {
        super(context);
    }

    public TakeawayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
