/*
 * An EditText with one-line wrappers over platform setters for the enabled state, elevation,
 * compound drawables with their padding, IME options, hint and error.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text of the legacy screens.
 */
public class TakeawayEditText extends EditText {

    public TakeawayEditText(Context context) {
        super(context);
    }

    public TakeawayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public void setDrowShadow(boolean drawShadow) {
        // Converts 2 dp to pixels through the display density. At density 3.0, for example, the
        // shadow gets an elevation of 6 px, and false sets it back to 0.
        setElevation(drawShadow ? 2 * getResources().getDisplayMetrics().density : 0);
    }

    /**
     * The drawables keep the bounds they already have.
     */
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom, int padding) {
        setCompoundDrawables(left, top, right, bottom);
        setCompoundDrawablePadding(padding);
    }

    public void setEditTextImeOption(int imeOption) {
        setImeOptions(imeOption);
    }

    /**
     * The label shows as the field's hint.
     */
    public void setLabel(String label) {
        setHint(label);
    }

    public void removeError() {
        // setError(null) clears both the error message and its icon.
        setError(null);
    }
}
