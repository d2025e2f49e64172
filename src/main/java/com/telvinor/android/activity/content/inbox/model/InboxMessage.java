package com.telvinor.android.activity.content.inbox.model;

import java.io.Serializable;

/**
 * A message of the inbox, from Accengage or stored by the app.
 */
public interface InboxMessage extends Serializable {
    boolean isRead();
}
