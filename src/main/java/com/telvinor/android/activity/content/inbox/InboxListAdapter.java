/*
 * Binds InboxMessage items to row_inbox_message rows and reports clicks and removals to an
 * InboxListItemListener. The list passed to the constructor is held and changed directly by
 * addItem and removeItem, and getItems returns that same list. An AccengageMessage is read from
 * its wrapped SDK Message, and any other item is cast to TakeawayMessage. Swipes go through
 * removeItem, which drops the item, notifies the RecyclerView and then hands the message to the
 * listener.
 */
package com.telvinor.android.activity.content.inbox;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ad4screen.sdk.Message;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.inbox.model.AccengageMessage;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.data.Dataset;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Inbox rows: icon, title (bold while unread), date and the start of the text, cut after
 * previewLength characters.
 */
public class InboxListAdapter extends RecyclerView.Adapter<InboxListAdapter.ViewHolder> {

    public interface InboxListItemListener {
        /**
         * limitedMode is true when the row showed shortened text.
         */
        void onItemClick(View view, int position, boolean limitedMode);

        void onRemoved(InboxMessage message);
    }

    private final ArrayList<InboxMessage> items;
    private final int previewLength;
    private final Dataset dataset;
    private final InboxListItemListener listener;
    /**
     * Formats with the pattern "d MMM yyyy, HH:mm": day, short month name, year and 24-hour time,
     * in the locale given to the constructor.
     */
    private final DateFormat dateFormatter;

    public InboxListAdapter(ArrayList<InboxMessage> items, int previewLength, Dataset dataset,
                            InboxListItemListener listener, Locale locale) {
        this.items = items;
        this.previewLength = previewLength;
        this.dataset = dataset;
        this.listener = listener;
        this.dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm", locale);
    }

    public List<InboxMessage> getItems() {
        return items;
    }

    public void addItem(InboxMessage message) {
        items.add(message);
        // Only the new last position is notified, so an appended row is inserted without rebinding
        // the others.
        notifyItemInserted(items.size() - 1);
    }

    public void removeItem(int position) {
        InboxMessage message = items.remove(position);
        // The listener gets the removed object itself, because after removal the position no
        // longer refers to it.
        notifyItemRemoved(position);
        listener.onRemoved(message);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        InboxMessage message = items.get(position);
        String text;
        if (message instanceof AccengageMessage) {
            Message accengageMessage = ((AccengageMessage) message).getMessage();
            // When loadImage returns false, a built-in drawable is set instead.
            if (!dataset.loadImage(holder.icon, accengageMessage.getUrlIcon())) {
                holder.icon.setImageResource(R.drawable.ic_ta_marketing_push);
            }
            holder.title.setText(accengageMessage.getTitle());
            holder.date.setText(dateFormatter.format(accengageMessage.getSendDate()));
            text = accengageMessage.getBody();
        } else {
            // Every item that is not an AccengageMessage is cast here, so a third InboxMessage
            // type would throw ClassCastException.
            TakeawayMessage takeawayMessage = (TakeawayMessage) message;
            if (!dataset.loadImage(holder.icon, takeawayMessage.getImageUrl())) {
                holder.icon.setImageResource(takeawayMessage.isAccengage()
                        ? R.drawable.ic_ta_marketing_push : R.drawable.ic_ta_ordering_push);
            }
            holder.title.setText(takeawayMessage.getTitleText());
            // The Calendar is turned into a Date with getTime so that DateFormat can format it.
            holder.date.setText(dateFormatter.format(takeawayMessage.getReceivedTime().getTime()));
            text = takeawayMessage.getBannerText();
        }
        // With previewLength 100, a 150-character text gives limitedMode true, and the row shows
        // the first 100 characters plus "…". A text of exactly 100 characters is shown whole with
        // false. A null text gives false.
        final boolean limitedMode = text != null && text.length() > previewLength;
        holder.text.setText(limitedMode ? text.substring(0, previewLength) + "…" : text);
        // Both typefaces are set explicitly because recycled holders may still carry the other
        // style.
        holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it stays correct after rows
                // above were removed; limitedMode was captured at bind time.
                listener.onItemClick(v, holder.getAdapterPosition(), limitedMode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView date;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.inboxRowIcon);
            title = itemView.findViewById(R.id.inboxRowTitle);
            date = itemView.findViewById(R.id.inboxRowDate);
            text = itemView.findViewById(R.id.inboxRowText);
        }
    }
}
