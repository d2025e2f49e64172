/*
 * Wraps an SDK Message as an InboxMessage so it can be listed beside stored messages; its read
 * state comes live from the wrapped Message.
 */
package com.telvinor.android.activity.content.inbox.model;

import com.ad4screen.sdk.Message;

public class AccengageMessage implements InboxMessage {

    private final Message message;

    public AccengageMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public boolean isRead() {
        return message.isRead();
    }
}
