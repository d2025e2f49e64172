/*
 * Shows a message while work runs. Whether the user can cancel depends on whether a cancel
 * listener was given. close() runs that listener, passing the dialog's close button as the view,
 * and then dismisses, so the listener learns of the cancel before the dialog goes away.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvinor.android.R;

/**
 * Loading indicator with a message. It can be cancelled only when a cancel listener is given.
 */
public class TakeawayProgressDialog extends CleanedTakeawayDialog {

    private final String message;
    private final View.OnClickListener cancel;
    /**
     * Read and written only through its two accessors here. It starts true.
     */
    private boolean showOnResume = true;

    public TakeawayProgressDialog(Activity activity, String title, String message, View.OnClickListener cancel) {
        super(activity, title, cancel != null);
        this.message = message;
        this.cancel = cancel;
    }

    public boolean showOnResume() {
        return showOnResume;
    }

    public void setShowOnResume(boolean showOnResume) {
        this.showOnResume = showOnResume;
    }

    @Override
    public String getTag() {
        return "PROGRESS_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.takeaway_progress_dialog, null);
        ((TextView) view.findViewById(R.id.progressMessage)).setText(message);
        return view;
    }

    @Override
    public void close() {
        if (cancel != null) {
            // dialogCloseButton is passed as the clicked view. The listener runs before dismiss(),
            // while the dialog is still open.
            cancel.onClick(dialogCloseButton);
        }
        dismiss();
    }
}
