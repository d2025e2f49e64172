/*
 * Changes how smooth scrolling ends: the target item stops aligned with the list's start edge
 * rather than just coming into view. MenuCardRVAdapter gives it to the horizontal category strip
 * so a selected category scrolls to the front.
 */
package com.telvinor.android.activity.content;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scroll brings the target item to the start of the list.
 */
public class StartPositionLayoutManager extends LinearLayoutManager {

    public StartPositionLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Start alignment is set for both axes, so the same behavior holds in horizontal
                // and vertical lists.
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The scroller starts from the current position and stops on the given adapter position.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
