/*
 * Reports the opening and closing of a spinner's list to one listener. performClick marks the list
 * open and reports this before the platform opens it. The next window focus gain while the mark is
 * set reports the close and clears the mark.
 */
package com.telvinor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that tells when its list opens and closes.
 */
public class TakeawaySpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener listener;
    private boolean opened = false;

    public TakeawaySpinner(Context context) {
        super(context);
    }

    public TakeawaySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        opened = true;
        if (listener != null) {
            listener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /**
     * The window gets the focus back when the list closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Without the opened flag, every focus gain, such as a return from another screen, would
        // report a close; with it, one close follows each open. A null listener skips only the
        // reports, and the flag still changes.
        if (opened && hasWindowFocus) {
            opened = false;
            if (listener != null) {
                listener.onSpinnerClosed();
            }
        }
    }
}
