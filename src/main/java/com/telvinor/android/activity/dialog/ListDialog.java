package com.telvinor.android.activity.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * Holder of the dialog list rows (layout dialog_list_item).
 */
public class ListDialog {

    public static class DialogItemHolder {
        public TextView itemText;
        public View dividerLine;
    }
}
