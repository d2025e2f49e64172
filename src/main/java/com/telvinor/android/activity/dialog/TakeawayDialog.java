/*
 * Base class for dialogs whose host is a TakeawayActivity. Each of the three constructors passes
 * its flags unchanged to CleanedTakeawayDialog and then stores the host in a field typed as
 * TakeawayActivity. Subclasses therefore see the host with that type.
 */
package com.telvinor.android.activity.dialog;

import com.telvinor.android.activity.TakeawayActivity;

/**
 * Dialog of a legacy screen: the CleanedTakeawayDialog frame with its host typed as TakeawayActivity.
 */
public abstract class TakeawayDialog extends CleanedTakeawayDialog {

    /**
     * Hides the superclass field of the same name. It is assigned only after super returns, so it
     * is still null while the superclass constructor runs.
     */
    protected TakeawayActivity activity;

    public TakeawayDialog(TakeawayActivity activity, String title, boolean cancelable) {
        super(activity, title, cancelable);
        this.activity = activity;
    }

    public TakeawayDialog(TakeawayActivity activity, String title, boolean cancelable, boolean fullScreen) {
        super(activity, title, cancelable, fullScreen);
        this.activity = activity;
    }

    public TakeawayDialog(TakeawayActivity activity, String title, boolean cancelable, boolean fullScreen, boolean hideHeader, boolean noPadding) {
        super(activity, title, cancelable, fullScreen, hideHeader, noPadding);
        this.activity = activity;
    }
}
