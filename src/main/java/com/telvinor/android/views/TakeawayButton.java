/*
 * A Button subclass whose two constructors, for code and for layouts, only pass their arguments to
 * Button.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the legacy screens.
 */
public class TakeawayButton extends Button {

    public TakeawayButton(Context context) {
        super(context);
    }

    public TakeawayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
