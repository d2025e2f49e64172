/*
 * Adds spacing below each inbox row.
 */
package com.telvinor.android.activity.content.inbox;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel gap between inbox rows.
 */
public class InboxItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so every row, the last included, gets one raw pixel (not
        // dp) below it.
        outRect.bottom = 1;
    }
}
