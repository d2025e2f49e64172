/*
 * A clickable text span whose URL string names a legal-info type instead of a web address. A click
 * shows a loading dialog, then creates a language bridge and a config bridge on the activity's
 * dataset, passing the config bridge a listener. On success, the listener dismisses the dialog and
 * opens the legal info screen. On failure, it dismisses the dialog and shows a connection-problem
 * dialog instead.
 */
package com.telvinor.android.externals;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.telvinor.android.LegacyTools;
import com.telvinor.android.R;
import com.telvinor.android.activity.TakeawayActivity;
import com.telvinor.android.activity.dialog.TakeawayAlertDialog;
import com.telvinor.android.bridges.BridgeListener;
import com.telvinor.android.bridges.countries.ConfigBridge;
import com.telvinor.android.bridges.language.LanguageBridge;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.newarch.sidemenu.LegalInfoActivity;
import com.telvinor.android.repositories.enums.LegalInfoType;

@SuppressLint("ParcelCreator")
public class LinkSpan extends URLSpan {
    private Dataset dataset;
    /**
     * The activity hosts the dialogs and starts the next screen; its dataset supplies every dialog
     * string.
     */
    private TakeawayActivity activity;


    public LinkSpan(String url, TakeawayActivity activity) {
        super(url);
        this.activity = activity;
        // The dataset is read once here, so later dataset changes on the activity are not seen by
        // this span.
        dataset = activity.getDataset();
    }

    @Override
    public void onClick(View widget) {

        LegacyTools.getInstance().showProgressDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_title), dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_loading_message), null);

        new LanguageBridge(dataset);
        new ConfigBridge(dataset,new BridgeListener() {
            @Override
            public void success() {
                LegacyTools.getInstance().dismissProgressDialog(activity, dataset);
                Intent intent = new Intent(activity, LegalInfoActivity.class);
                // The URL is compared to the enum constant names, e.g. "PRIVACY"; if it matches
                // neither, the screen is started with no legal_info_type extra.
                if (getURL().equals(LegalInfoType.DISCLAIMER.name())) {
                    intent.putExtra("legal_info_type", LegalInfoType.DISCLAIMER.getType());
                } else if (getURL().equals(LegalInfoType.PRIVACY.name())) {
                    intent.putExtra("legal_info_type", LegalInfoType.PRIVACY.getType());
                }
                activity.startActivity(intent);
            }

            @Override
            public void fail() {
                // Both callbacks dismiss the loading dialog first, so it never stays open behind
                // the result.
                LegacyTools.getInstance().dismissProgressDialog(activity, dataset);
                LegacyTools.getInstance().showTakeawayDialog(activity, new TakeawayAlertDialog(activity, dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_title), dataset.getString(R.string.takeaway_page, R.string.dialog_section, R.string.dialog_connection_problem_message), null, null), null);
            }
        });
    }

}
