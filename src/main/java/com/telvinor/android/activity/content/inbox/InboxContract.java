/*
 * Defines the two sides of the inbox list screen. The View is driven by the presenter through
 * show/hide calls and per-message calls. The Presenter is what the view calls to load messages,
 * mark them read and archive them.
 */
package com.telvinor.android.activity.content.inbox;

import com.telvinor.android.activity.content.inbox.model.InboxMessage;

public interface InboxContract {

    interface View {
        void clearListAdapter();

        void showEmptyListView();

        void hideEmptyListView();

        void showLoadingMessagesView();

        void hideLoadingMessagesView();

        void refreshList();

        /**
         * Called once per message during a load, after clearListAdapter.
         */
        void showInboxMessageInList(InboxMessage message);

        void showInboxError();

        void showInboxMessageError();
    }

    interface Presenter {
        void getInboxMessages();

        void setInboxMessageRead(InboxMessage message);

        void setInboxMessageArchived(InboxMessage message);
    }
}
