/*
 * Stores TakeawayMessage objects by forwarding each call to a DatabaseAdapter, adding only a
 * boolean delete result and setting the read flag before an update.
 */
package com.telvinor.android.activity.content.inbox.repository;

import android.content.Context;

import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.database.DatabaseAdapter;

import java.util.List;

/**
 * A thin wrapper around DatabaseAdapter. Each instance has its own database connection, opened
 * for each use and closed after it.
 */
public class TakeawayInboxDataSource implements ITakeawayInboxDataSource {

    private DatabaseAdapter dbAdapter;

    public TakeawayInboxDataSource(Context context) {
        // The adapter is opened here, once, so every method can be called right after
        // construction.
        this.dbAdapter = new DatabaseAdapter(context);
        dbAdapter.open();
    }

    @Override
    public List<TakeawayMessage> getMessages() {
        return dbAdapter.getMessages();
    }

    @Override
    public TakeawayMessage getMessageById(long messageId) {
        return dbAdapter.getMessageById(messageId);
    }

    @Override
    public long storeMessage(TakeawayMessage takeawayMessage) {
        return dbAdapter.storeMessage(takeawayMessage);
    }

    @Override
    public boolean deleteMessage(TakeawayMessage takeawayMessage) {
        // True when the adapter reports at least one deleted row; zero rows gives false.
        return dbAdapter.deleteMessage(takeawayMessage) > 0;
    }

    @Override
    public void markRead(TakeawayMessage takeawayMessage) {
        // The flag is set on the passed object before updateMessage writes it, so the caller's
        // instance reflects the change too.
        takeawayMessage.setRead(true);
        dbAdapter.updateMessage(takeawayMessage);
    }

    @Override
    public void markUnread(TakeawayMessage takeawayMessage) {
        // Same order as markRead, with the flag cleared instead.
        takeawayMessage.setRead(false);
        dbAdapter.updateMessage(takeawayMessage);
    }
}
