/*
 * Hosts the inbox screen and moves between the message list and the message detail. onCreate
 * always puts a list fragment in inboxListContainer, and adds a detail fragment in
 * inboxDetailContainer only when the dataset reports a tablet. On tablets, showMessageDetail
 * updates that detail fragment in place. On phones, it swaps a new detail fragment over the list
 * and adds a back-stack entry, so Back returns to the list. getDataset casts the Application, so
 * the app's Application class must be a Dataset.
 */
package com.telvinor.android.activity.content.inbox;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ad4screen.sdk.A4S;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.inbox.model.AccengageMessage;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;
import com.telvinor.android.data.Dataset;

/**
 * The inbox: the message list, and the message detail beside it on tablets or in its place on
 * phones.
 */
public class InboxActivity extends AppCompatActivity {

    /**
     * Kept so that refreshList can forward to the fragment this activity created.
     */
    private InboxMessageListFragment listFragment;
    /**
     * Stays null on phones; only the tablet branch of showMessageDetail uses it.
     */
    private InboxMessageDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listFragment = new InboxMessageListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.inboxListContainer, listFragment, InboxMessageListFragment.TAG).commit();
        // The same tablet check in showMessageDetail relies on this branch having created
        // detailFragment.
        if (getDataset().isTablet()) {
            detailFragment = new InboxMessageDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.inboxDetailContainer, detailFragment, InboxMessageDetailFragment.TAG).commit();
        }
    }

    public Dataset getDataset() {
        return (Dataset) getApplication();
    }

    public A4S getA4S() {
        return A4S.get(this);
    }

    public void showMessageDetail(InboxMessage message) {
        if (getDataset().isTablet()) {
            // hideMessageDetailView may have set the container to GONE, so it is made visible
            // before the update.
            findViewById(R.id.inboxDetailContainer).setVisibility(View.VISIBLE);
            detailFragment.updateView(message);
            return;
        }
        Bundle arguments = new Bundle();
        // The key names the subtype: "accengageMessage" for an AccengageMessage, "takeawayMessage"
        // for any other InboxMessage.
        arguments.putSerializable(message instanceof AccengageMessage ? "accengageMessage" : "takeawayMessage", message);
        InboxMessageDetailFragment fragment = new InboxMessageDetailFragment();
        fragment.setArguments(arguments);
        // Replacing the list container with a back-stack entry means Back pops the detail and
        // restores the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.inboxListContainer, fragment, InboxMessageDetailFragment.TAG)
                .addToBackStack(null).commit();
    }

    public void hideMessageDetailView() {
        findViewById(R.id.inboxDetailContainer).setVisibility(View.GONE);
    }

    public void refreshList() {
        listFragment.refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow does the same as Back, so on phones it also pops an open detail before
        // leaving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
