/*
 * Callback for list item clicks: view, position, long-click flag.
 */
package com.telvinor.android.newarch.general.view;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
