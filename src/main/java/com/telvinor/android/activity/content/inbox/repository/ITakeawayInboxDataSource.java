/*
 * The storage operations InboxRepository uses for the app's own messages. storeMessage returns a
 * long id, and deleteMessage reports with a boolean whether a message was removed.
 */
package com.telvinor.android.activity.content.inbox.repository;

import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;

import java.util.List;

public interface ITakeawayInboxDataSource {
    List<TakeawayMessage> getMessages();

    TakeawayMessage getMessageById(long messageId);

    long storeMessage(TakeawayMessage takeawayMessage);

    boolean deleteMessage(TakeawayMessage takeawayMessage);

    void markRead(TakeawayMessage takeawayMessage);

    void markUnread(TakeawayMessage takeawayMessage);
}
