/*
 * Connects InboxContract.View to InboxRepository. A load shows the loading state, empties the
 * list, adds the messages one by one, then refreshes and hides the loading state. Read and archive
 * requests go straight to the repository.
 */
package com.telvinor.android.activity.content.inbox.presenter;

import com.telvinor.android.activity.content.inbox.InboxContract;
import com.telvinor.android.activity.content.inbox.InboxRepository;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;

import java.util.List;

public class InboxListPresenter implements InboxContract.Presenter {

    private final InboxContract.View view;
    private final InboxRepository repository;

    public InboxListPresenter(InboxContract.View view, InboxRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public void getInboxMessages() {
        view.showLoadingMessagesView();
        view.clearListAdapter();
        // If the repository throws a RuntimeException, the error view is shown, but the refresh
        // and the loading-hide below still run. Messages added before the failure stay in the
        // list.
        try {
            List<InboxMessage> messages = repository.getMessages();
            for (InboxMessage message : messages) {
                view.showInboxMessageInList(message);
            }
        } catch (RuntimeException e) {
            view.showInboxError();
        }
        view.refreshList();
        view.hideLoadingMessagesView();
    }

    @Override
    public void setInboxMessageRead(InboxMessage message) {
        repository.markMessageRead(message);
    }

    @Override
    public void setInboxMessageArchived(InboxMessage message) {
        // False, returned when nothing was archived and for any message that is not a
        // TakeawayMessage, shows the message error.
        if (!repository.archiveMessage(message)) {
            view.showInboxMessageError();
        }
    }
}
