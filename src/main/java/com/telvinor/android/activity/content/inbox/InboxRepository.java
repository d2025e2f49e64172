/*
 * Gives the inbox screens one shared instance for reading and changing messages, backed by an
 * ITakeawayInboxDataSource. getInstance creates the instance once but replaces its data source on
 * every call, so the latest caller's source serves everyone holding it. Only a TakeawayMessage can
 * be marked read or archived: other InboxMessage kinds are ignored when marking read, and
 * archiving them returns false.
 */
package com.telvinor.android.activity.content.inbox;

import com.ad4screen.sdk.A4S;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.ITakeawayInboxDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: the messages the app stored itself. The Accengage stand-in keeps no inbox, so
 * nothing comes from A4S.
 */
public class InboxRepository {

    private static InboxRepository instance;

    private ITakeawayInboxDataSource dataSource;

    public static InboxRepository getInstance(A4S a4s, ITakeawayInboxDataSource dataSource) {
        if (instance == null) {
            instance = new InboxRepository();
        }
        instance.dataSource = dataSource;
        return instance;
    }

    public List<InboxMessage> getMessages() {
        // The result is copied into a new ArrayList, which also widens the element type to
        // InboxMessage, so callers can change it freely.
        return new ArrayList<InboxMessage>(dataSource.getMessages());
    }

    public int getUnreadCount() {
        int count = 0;
        // Loads every stored message and counts the unread ones on each call; nothing is cached.
        for (TakeawayMessage message : dataSource.getMessages()) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public long storeTakeawayMessage(TakeawayMessage message) {
        return dataSource.storeMessage(message);
    }

    public void markMessageRead(InboxMessage message) {
        if (message instanceof TakeawayMessage) {
            dataSource.markRead((TakeawayMessage) message);
        }
    }

    /**
     * Archiving removes a stored message; false when nothing was removed.
     */
    public boolean archiveMessage(InboxMessage message) {
        // The check short-circuits, so a non-TakeawayMessage returns false without calling the
        // data source.
        return message instanceof TakeawayMessage && dataSource.deleteMessage((TakeawayMessage) message);
    }
}
