/*
 * Asks for the password again and passes the typed text, the dataset and the chosen Mode to
 * LegacyTools.reenterPassword. The mode is fixed at construction and is also written to the saved
 * state.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;

/**
 * Asks the logged-in user for the password again and hands it to reenterPassword.
 */
public class PasswordDialog extends CleanedTakeawayDialog {

    /**
     * The two ways a re-entry can be requested. The value is passed to reenterPassword unchanged.
     */
    public enum Mode {
        REENTER, REENTER_RECURRING
    }

    private final Mode mode;

    public PasswordDialog(Activity activity, Mode mode) {
        super(activity, ((com.telvinor.android.data.Dataset) activity.getApplication()).getString(
                R.string.takeaway_page, R.string.login_dialog_section, R.string.login_reenter_password), true);
        this.mode = mode;
    }

    @Override
    public String getTag() {
        return "PASSWORD_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.password_dialog, null);
        EditText password = view.findViewById(R.id.passwordText);
        ((TextView) view.findViewById(R.id.passwordConfirmButton)).setText(
                dataset.getString(R.string.takeaway_page, R.string.login_dialog_section, R.string.login_login));
        view.findViewById(R.id.passwordConfirmButton).setOnClickListener(v -> {
            // The password is read from the field before close(), then handed on together with the
            // dataset and the mode.
            String text = password.getText().toString();
            close();
            LegacyTools.getInstance().reenterPassword(activity, dataset, text, mode);
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Java enums are Serializable, so the Mode can go into the Bundle as it is.
        savedState.putSerializable("passwordMode", mode);
    }
}
