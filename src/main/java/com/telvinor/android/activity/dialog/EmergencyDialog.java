/*
 * Shows a server message in takeaway_alert_dialog with a single button, picking each text by the
 * current language. The button opens the download link when one is set. For an exit message it
 * then marks the app as closing and finishes the activity; otherwise it only closes the dialog.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.data.EmergencyMessage;

import java.util.Map;

/**
 * Shows a message the server sent. An exit message cannot be cancelled: its button opens the
 * download link, if any, and closes the app.
 */
public class EmergencyDialog extends CleanedTakeawayDialog {

    private final EmergencyMessage emergencyMessage;

    public EmergencyDialog(Activity activity, String title, EmergencyMessage emergencyMessage) {
        // The flag passed up is the inverse of isEmergencyExit.
        super(activity, title, !emergencyMessage.isEmergencyExit());
        this.emergencyMessage = emergencyMessage;
    }

    @Override
    public String getTag() {
        return "EMERGENCY_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.takeaway_alert_dialog, null);
        ((TextView) view.findViewById(R.id.alertMessage)).setText(translated(emergencyMessage.getMessages()));
        // Only the first button is used, so the second is always hidden.
        view.findViewById(R.id.alertSecondButton).setVisibility(View.GONE);

        Button button = view.findViewById(R.id.alertFirstButton);
        String buttonText = translated(emergencyMessage.getButtons());
        // When neither the current language nor "en" has a button text, the dataset's close label
        // is used.
        button.setText(buttonText != null ? buttonText
                : dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_close));
        button.setOnClickListener(v -> {
            String link = emergencyMessage.getDownloadLink();
            // A null or empty link skips the ACTION_VIEW intent.
            if (link != null && link.length() > 0) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
            if (emergencyMessage.isEmergencyExit()) {
                // The closing flag is set before finish, so it is already in the dataset when the
                // activity ends.
                dataset.setClosingApp(true);
                close();
                activity.finish();
            } else {
                close();
            }
        });
        return view;
    }

    private String translated(Map<String, String> texts) {
        if (texts == null) {
            return null;
        }
        // Looks up the current language code first, then "en". For example, code "de" with only
        // "en" and "fr" entries returns the "en" text; when neither key exists the result is null.
        String text = texts.get(dataset.getCurrentLanguage().getLanguageCode());
        return text != null ? text : texts.get("en");
    }
}
