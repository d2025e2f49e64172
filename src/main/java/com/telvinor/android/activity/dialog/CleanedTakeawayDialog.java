/*
 * Provides a base dialog that places a content view supplied by a subclass inside a shared frame,
 * with a title header and a close button, using a tablet or phone layout. Subclasses supply getTag
 * and getContent. onCreate calls getContent once, after the frame layout is inflated, and appends
 * the view it returns to the content container. The cancelable flag decides whether the close
 * button, key code 4 and outside touches call close. close goes through LegacyTools while the host
 * activity is alive and falls back to dismiss otherwise. dismiss hides the soft keyboard before
 * the window closes.
 */
package com.telvinor.android.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.data.Dataset;

/**
 * dialogHeader, dialogCloseButton and the content container stay null until onCreate has run, so
 * subclasses must not touch them earlier.
 */
public abstract class CleanedTakeawayDialog extends Dialog {

    /**
     * Activity hosting the dialog
     */
    protected Activity activity;
    /**
     * Cast from the activity's Application, so the constructors throw ClassCastException unless
     * the app's Application is a Dataset.
     */
    protected Dataset dataset;

    private String title;
    /**
     * onCreate reads this once to wire the close button, but onKeyDown and onTouchEvent read it on
     * every event, so a later change affects those two and not the button.
     */
    protected boolean cancelable;
    /**
     * True if the dialog is in fullscreen-mode
     */
    protected boolean fullScreen = false;
    /**
     * When true, onCreate hides the header, and a cancelable dialog brings its close button to the
     * top of the drawing order.
     */
    private boolean hideHeader = false;
    /**
     * When true, the content container's padding is cleared after the content view is added.
     */
    private boolean noPadding = false;
    protected TextView dialogHeader;
    protected ImageView dialogCloseButton;
    private LinearLayout dialogContent;


    /**
     * The three constructors repeat the same setup, and flags a constructor does not take keep
     * their default of false.
     */
    public CleanedTakeawayDialog(Activity activity, String title, boolean cancelable) {
        super(activity);
        this.activity = activity;
        dataset = (Dataset) activity.getApplication();
        this.title = title;
        this.cancelable = cancelable;
    }

    public CleanedTakeawayDialog(Activity activity, String title, boolean cancelable, boolean fullScreen) {
        super(activity);
        this.activity = activity;
        dataset = (Dataset) activity.getApplication();
        this.title = title;
        this.cancelable = cancelable;
        this.fullScreen = fullScreen;
    }

    public CleanedTakeawayDialog(Activity activity, String title, boolean cancelable, boolean fullScreen, boolean hideHeader, boolean noPadding) {
        super(activity);
        this.activity = activity;
        dataset = (Dataset) activity.getApplication();
        this.title = title;
        this.cancelable = cancelable;
        this.fullScreen = fullScreen;
        this.hideHeader = hideHeader;
        this.noPadding = noPadding;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedState) {
        // Must come before super.onCreate and setContentView, because a window feature requested
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedState);

        // getTag is abstract, so a subclass's tag must already be valid here, before the rest of
        // the subclass's own onCreate runs.
        dataset.setCrashlyticsTracking(getTag());

        if (dataset.isTablet())
            setContentView(R.layout.takeaway_dialog_tablet);
        else
            setContentView(R.layout.takeaway_dialog);

        // Both dimensions take the same choice: MATCH_PARENT when fullScreen is set, WRAP_CONTENT
        // otherwise.
        getWindow().setLayout(
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);

        getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

        dialogHeader = (TextView) findViewById(R.id.dialogHeader);
        dialogHeader.setText(title);

        dialogContent = (LinearLayout) findViewById(R.id.dialogContent);
        // Subclasses build their views and fields inside getContent, which runs here once the
        // frame exists; calling it again would add a second copy.
        dialogContent.addView(getContent());

        if (noPadding) {
            dialogContent.setPadding(0, 0, 0, 0);
        }

        dialogCloseButton = (ImageView) findViewById(R.id.dialogCloseButton);

        if (cancelable) {
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });

            // Joins the button label and its hint with ". ", the same text that
            // initFieldAccessibility sets.
            dialogCloseButton.setContentDescription(dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_button)
                    + ". "
                    + dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section, R.string.accessibility_general_close_hint));
        } else {
            // A non-cancelable dialog hides the button and also ignores outside taps and platform
            // cancel.
            dialogCloseButton.setVisibility(View.GONE);
            dialogCloseButton.setContentDescription(null);
//            Do not let the dialog close on a tap outside its area
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        if (hideHeader) {
            dialogHeader.setVisibility(View.GONE);
            if (cancelable)
                dialogCloseButton.bringToFront();
        }
    }

    /**
     * Empty hook that subclasses override to reapply state saved in onSaveInstanceState; this
     * class never calls it.
     */
    public void restoreDialog(Bundle savedState) {
    }

    public abstract String getTag();

    protected abstract View getContent();

    /**
     * Stores only the tag under "dialog", so overriding subclasses should call super to keep that
     * key.
     */
    public void onSaveInstanceState(Bundle savedState) {
        savedState.putString("dialog", getTag());
    }

    /**
     * Falls back to a direct dismiss when the activity is null or finishing, and skips even that
     * when the dialog is not showing.
     */
    public void close() {
        if (activity != null && !activity.isFinishing()) {
            LegacyTools.getInstance().dismissTakeawayDialog(activity);
        } else if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard using the focused view's window token before the window goes away;
        // with no focused view, nothing is hidden.
        if (activity != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null && this.getCurrentFocus() != null) {
                input.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                this.getCurrentFocus().clearFocus();
            }
        }
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false even after closing, so this method never reports the key as handled.
        if (keyCode == 4 && cancelable) {
            close();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that starts outside the decor view, beyond touch slop, closes a cancelable
        // dialog, and that event is then consumed.
        if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(getContext(), event) && getWindow().peekDecorView() != null && cancelable) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Coordinates are relative to the window. For example, with a slop of 16 and a decor view 400
     * pixels wide, x = 417 is out of bounds but 416 is not.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }


    @CallSuper
    protected void initFieldAccessibility() {
        final String closeButtonDescription =
                dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section,
                        R.string.accessibility_general_close_button)
                        + ". "
                        + dataset.getString(R.string.accessibility_page, R.string.accessibility_general_section,
                        R.string.accessibility_general_close_hint);
        dialogCloseButton.setContentDescription(closeButtonDescription);
    }


}
