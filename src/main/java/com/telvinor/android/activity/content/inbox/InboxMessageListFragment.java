/*
 * Shows the inbox as a list and serves as the view side of InboxContract. InboxListPresenter is
 * given this fragment and the repository, and getInboxMessages forwards to it. The adapter starts
 * empty and grows through showInboxMessageInList, which swaps the empty-state view for the list.
 * Read and archive actions go through the presenter, and a click hands the chosen message to
 * InboxActivity to show its detail.
 */
package com.telvinor.android.activity.content.inbox;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinor.android.R;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;
import com.telvinor.android.activity.content.inbox.presenter.InboxListPresenter;
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource;
import com.telvinor.android.data.Dataset;
import com.telvinor.android.views.TakeawayTextView;

import java.util.ArrayList;
import java.util.Locale;

public class InboxMessageListFragment extends Fragment implements InboxContract.View, InboxListAdapter.InboxListItemListener {

    public static final String TAG = "inboxList";

    private InboxActivity activity;
    private Dataset dataset;

    private LinearLayout emptyMessageContainer;
    private ProgressBar loadingIcon;
    private RecyclerView list;
    private InboxListAdapter listAdapter;

    private TakeawayTextView emptyMessageTextView;

    private InboxContract.Presenter inboxListPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is cast to InboxActivity, so any other host throws ClassCastException; this
        // happens in onCreate because onCreateView reads dataset.
        activity = (InboxActivity) getActivity();
        dataset = activity.getDataset();

        // The presenter gets this fragment as its view and the repository from
        // InboxRepository.getInstance, built with a new TakeawayInboxDataSource.
        inboxListPresenter = new InboxListPresenter(this, InboxRepository.getInstance(
                activity.getA4S(), new TakeawayInboxDataSource(getContext())));
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(dataset.getString(getString(R.string.inbox_page), getString(R.string.inbox_list_section),
                getString(R.string.inbox_list_inbox)));

        // list and listAdapter are null until onCreateView has run; with items present the list is
        // shown again, while an empty adapter leaves the current view as it is.
        if (list != null && listAdapter != null) {
            if (!listAdapter.getItems().isEmpty()) {
                hideEmptyListView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inbox_content, container, false);

        list = rootView.findViewById(R.id.inboxListView);
        emptyMessageContainer = rootView.findViewById(R.id.emptyMessageContainer);
        emptyMessageTextView = rootView.findViewById(R.id.emptyMessageTextView);
        emptyMessageTextView.setText(dataset.getString(getString(R.string.inbox_page), getString(R.string.inbox_list_section),
                getString(R.string.inbox_list_empty_inbox)));

        loadingIcon = rootView.findViewById(R.id.loadingIcon);

        // The adapter starts with an empty list; its locale uses the current language code and
        // falls back to en when no language is set.
        listAdapter = new InboxListAdapter(new ArrayList<InboxMessage>(), 3000, dataset, this,
                new Locale(activity.getDataset().getCurrentLanguage() == null ? "en" :
                        activity.getDataset().getCurrentLanguage().getLanguageCode()));

        list.setAdapter(listAdapter);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new InboxItemTouchHelper(getContext(), list));
        itemTouchHelper.attachToRecyclerView(list);
        list.addItemDecoration(new InboxItemDecoration());

        getInboxMessages();

        // The empty view is shown right after messages are requested; showInboxMessageInList hides
        // it again when a message is added.
        showEmptyListView();
        return rootView;
    }

    public void getInboxMessages() {
        inboxListPresenter.getInboxMessages();
    }

    /**
     * Clears the adapter's backing list without notifying it, so refreshList must follow for the
     * rows to redraw.
     */
    @Override
    public void clearListAdapter() {
        listAdapter.getItems().clear();
    }

    /**
     * Each message goes to the presenter to be marked read, and the adapter is notified after
     * every one so the rows redraw.
     */
    public void markAllRead() {
        for (InboxMessage message : listAdapter.getItems()) {
            inboxListPresenter.setInboxMessageRead(message);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Archives every message through the presenter, then empties the adapter; after clear the list
     * is always empty, so the empty view is shown.
     */
    public void markAllArchived() {
        for (InboxMessage message : listAdapter.getItems()) {
            inboxListPresenter.setInboxMessageArchived(message);
        }

        listAdapter.getItems().clear();
        listAdapter.notifyDataSetChanged();

        if (listAdapter.getItems().isEmpty()) {
            showEmptyListView();
        }
    }

    @Override
    public void showEmptyListView() {
        list.setVisibility(View.GONE);
        emptyMessageContainer.setVisibility(View.VISIBLE);
        // On tablets the detail view is hidden as well, so no message stays open beside an empty
        // list.
        if (dataset.isTablet()) {
            activity.hideMessageDetailView();
        }
    }

    @Override
    public void hideEmptyListView() {
        list.setVisibility(View.VISIBLE);
        emptyMessageContainer.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingMessagesView() {
        loadingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingMessagesView() {
        loadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void refreshList() {
        // listAdapter is null before onCreateView, so a refresh at that point does nothing.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean limitedMode) {
        // position indexes the adapter's item list directly.
        activity.showMessageDetail(listAdapter.getItems().get(position));
    }

    @Override
    public void onRemoved(InboxMessage message) {
        // Archived through the presenter; the empty view appears only if the adapter's list is
        // already empty when this runs.
        inboxListPresenter.setInboxMessageArchived(message);

        if (listAdapter.getItems().isEmpty()) {
            showEmptyListView();
        }
    }

    @Override
    public void showInboxMessageInList(InboxMessage message) {
        listAdapter.addItem(message);
        hideEmptyListView();
    }

    @Override
    public void showInboxError() {
        Log.e("debug", "INBOX ERROR!");

        // An error leaves any messages already listed in place; only an empty list switches to the
        // empty view.
        if (listAdapter.getItems().isEmpty()) {
            showEmptyListView();
        }
    }

    @Override
    public void showInboxMessageError() {
        Log.e("debug", "INBOX MESSAGE_TEXT ERROR!");
    }
}
