/*
 * A left or right swipe removes the row through InboxListAdapter.removeItem, which passes the
 * removed message on to the adapter's listener.
 */
package com.telvinor.android.activity.content.inbox;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a row sideways archives its message.
 */
public class InboxItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerView list;

    public InboxItemTouchHelper(Context context, RecyclerView list) {
        // Zero drag directions turns dragging off, which matches onMove always returning false.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.list = list;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * The list's adapter is cast, so the list must use an InboxListAdapter; the position is read
     * from the holder when the swipe ends.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ((InboxListAdapter) list.getAdapter()).removeItem(viewHolder.getAdapterPosition());
    }
}
