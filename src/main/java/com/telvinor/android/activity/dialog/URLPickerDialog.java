/*
 * Shows version text above a list of server names. Tapping a row sets the request helper's stage
 * URL to the URL at the same index and closes the dialog. names and urls are parallel lists: names
 * feeds the adapter and a row's position indexes urls, so urls needs at least as many entries as
 * names.
 */
package com.telvinor.android.activity.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvinor.android.R;
import com.telvinor.android.requests.XMLRequestHelper;

import java.util.ArrayList;

/**
 * Debug builds: picks the stage server the web service requests go to.
 */
public class URLPickerDialog extends CleanedTakeawayDialog {

    private final String versionInfo;
    private final ArrayList<String> names;
    private final ArrayList<String> urls;

    public URLPickerDialog(Activity activity, String title, String versionInfo, ArrayList<String> names, ArrayList<String> urls) {
        super(activity, title, true);
        this.versionInfo = versionInfo;
        this.names = names;
        this.urls = urls;
    }

    @Override
    public String getTag() {
        return "URL_PICKER_DIALOG";
    }

    @Override
    protected View getContent() {
        View view = LayoutInflater.from(activity).inflate(R.layout.url_picker_dialog, null);
        ((TextView) view.findViewById(R.id.versionInfo)).setText(versionInfo);
        ListView list = view.findViewById(R.id.urlList);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            ((XMLRequestHelper) dataset.getRequestHelper()).setCurrentStageURL(urls.get(position));
            close();
        });
        return view;
    }
}
