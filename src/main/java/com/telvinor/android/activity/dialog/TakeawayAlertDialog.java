/*
 * The fields are fixed at construction and read only in getContent, which sets the message and
 * configures both buttons through setButton. A missing text falls back to the dataset's close
 * label for the first button and its cancel label for the second.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvinor.android.R;

/**
 * Message with one or two buttons. A button without listener just closes the dialog; the second
 * button shows only when it has a listener or a text.
 */
public class TakeawayAlertDialog extends CleanedTakeawayDialog {

    private final String message;
    private final View.OnClickListener firstListener;
    private final String firstText;
    private final View.OnClickListener secondListener;
    private final String secondText;

    public TakeawayAlertDialog(Activity activity, String title, String message,
                               View.OnClickListener ok, View.OnClickListener cancel) {
        // ok and cancel become the first and second listeners with null texts. A non-null cancel
        // therefore shows a second button with the cancel label, and a null cancel hides it.
        this(activity, title, message, ok, null, cancel, null);
    }

    public TakeawayAlertDialog(Activity activity, String title, String message,
                               View.OnClickListener firstListener, String firstText,
                               View.OnClickListener secondListener, String secondText) {
        super(activity, title, true);
        this.message = message;
        this.firstListener = firstListener;
        this.firstText = firstText;
        this.secondListener = secondListener;
        this.secondText = secondText;
    }

    @Override
    public String getTag() {
        return "TAKEAWAY_ALERT_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.takeaway_alert_dialog, null);
        ((TextView) view.findViewById(R.id.alertMessage)).setText(message);
        // The first button is always shown. With firstText null it carries the close label.
        setButton((Button) view.findViewById(R.id.alertFirstButton), firstListener,
                firstText != null ? firstText : dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_close));
        Button second = view.findViewById(R.id.alertSecondButton);
        // Either a listener or a text is enough to show the second button. For example, the text
        // "Later" with no listener gives a "Later" button that only closes the dialog.
        if (secondListener != null || secondText != null) {
            setButton(second, secondListener,
                    secondText != null ? secondText : dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_cancel));
        } else {
            second.setVisibility(View.GONE);
        }
        return view;
    }

    private void setButton(Button button, View.OnClickListener listener, String text) {
        button.setText(text);
        // A given listener replaces the default close entirely, so it must close the dialog itself
        // if the dialog should go away.
        button.setOnClickListener(listener != null ? listener : v -> close());
    }
}
