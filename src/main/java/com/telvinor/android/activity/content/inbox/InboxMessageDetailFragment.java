/*
 * Shows one inbox message in either a web pane or a text pane, and marks it read a few seconds
 * after showing it. On phones the message is read from the fragment arguments in onCreate and
 * drawn in onCreateView. On tablets it stays null until updateView is called with one. updateView
 * picks the pane by message type and content type and fills the views. It then posts a delayed
 * task that marks the message read through InboxRepository, asks InboxActivity to refresh its list
 * and unbolds the title.
 */
package com.telvinor.android.activity.content.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.ad4screen.sdk.Message;
import com.telvinor.android.EventTrackerManager;
import com.telvinor.android.R;
import com.telvinor.android.activity.content.inbox.model.AccengageMessage;
import com.telvinor.android.activity.content.inbox.model.InboxMessage;
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage;
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource;
import com.telvinor.android.data.Dataset;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class InboxMessageDetailFragment extends Fragment {

    public static final String TAG = "inboxMessageDetail";

    /**
     * Milliseconds, passed to Handler.postDelayed in updateView.
     */
    private static final int UNREAD_DURATION = 3000; // 3 seconds

    private InboxActivity activity;
    private Dataset dataset;
    private InboxRepository inboxRepository;

    /**
     * The message last passed to updateView, or the one read from the arguments on phones; null
     * means nothing is shown.
     */
    private InboxMessage message;

    private AppCompatImageView image;
    private TextView title;
    private TextView date;
    private TextView messageTextView;
    private ProgressBar progressBar;
    private View textViewContainer;
    private View webViewContainer;
    private WebView webView;

    /**
     * Built in onCreate without a locale, so it uses the default locale for month names; the
     * pattern gives day, short month, year and 24-hour time.
     */
    private DateFormat dateFormatter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host; dataset is fetched here because
        // onCreate reads it before any view exists.
        activity = (InboxActivity) context;
        dataset = activity.getDataset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateFormatter = new SimpleDateFormat("d MMM yyyy, HH:mm");

        inboxRepository = InboxRepository.getInstance(activity.getA4S(), new TakeawayInboxDataSource(getContext()));

        // Only phones read the message from the arguments, so a tablet leaves message null here.
        // The accengageMessage key is tried first, and takeawayMessage is tried only when that
        // yields null, which Bundle.get returns for a missing key. getArguments must be non-null
        // on phones.
        if (!dataset.isTablet()) {
            message = (AccengageMessage) getArguments().get("accengageMessage");
            if (message == null) {
                message = (TakeawayMessage) getArguments().get("takeawayMessage");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inbox_message_content, container, false);

        webViewContainer = rootView.findViewById(R.id.webViewContainer);
        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewContainer = rootView.findViewById(R.id.textViewContainer);

        image = rootView.findViewById(R.id.image);
        title = rootView.findViewById(R.id.title);
        date = rootView.findViewById(R.id.date);
        messageTextView = rootView.findViewById(R.id.message);

        // Must run after every view is found, because updateView writes to them; a null message
        // returns early and leaves the layout as inflated.
        updateView(message);

        // Force links and redirects to open in the WebView instead of in a browser.
        webView.setWebViewClient(new WebViewClient());

        // Show loading progress bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown on a report below 100 only while it is hidden, and hidden once
                // progress reaches 100; for example 10 shows it, 60 leaves it, 100 hides it.
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                if (newProgress >= 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!dataset.isTablet()) {
            activity.setTitle(dataset.getString(getString(R.string.inbox_page),
                    getString(R.string.inbox_message_section), getString(R.string.inbox_message_details)));
        }
    }

    /**
     * The field is stored before the null check, so passing null clears it but leaves the old
     * content on screen and schedules no mark-read task.
     */
    public void updateView(InboxMessage message) {
        this.message = message;

        if (this.message == null) {
            return;
        }

        if (message instanceof AccengageMessage) {
            AccengageMessage accengageMessage = (AccengageMessage) this.message;

            // The tracking event fires only when the message is still unread at display time, so
            // reopening a read message sends nothing.
            if (!accengageMessage.getMessage().isRead()) {
                EventTrackerManager.trackAccengageMessage();
            }

            if (accengageMessage.getMessage().getContentType() == Message.MessageContentType.Web) {
                webViewContainer.setVisibility(View.VISIBLE);
                textViewContainer.setVisibility(View.GONE);

                String body = accengageMessage.getMessage().getBody();
                // Only a body starting with http, which also matches https, is loaded; any other
                // body leaves the web pane visible without loading a new page.
                if (body != null && body.length() > 0 && body.startsWith("http")) {
                    webView.loadUrl(accengageMessage.getMessage().getBody());
                }

            } else {
                webViewContainer.setVisibility(View.GONE);
                textViewContainer.setVisibility(View.VISIBLE);

                // loadImage returning false means no image was set, so the marketing drawable is
                // used instead.
                if (!dataset.loadImage(image, accengageMessage.getMessage().getUrlIcon())) {
                    image.setImageResource(R.drawable.ic_ta_marketing_push);
                }

                title.setText(accengageMessage.getMessage().getTitle());
                date.setText(dateFormatter.format(accengageMessage.getMessage().getSendDate()));
                messageTextView.setText(accengageMessage.getMessage().getBody());
                // Unread titles are bold until the delayed task below resets them to normal.
                title.setTypeface(title.getTypeface(), accengageMessage.getMessage().isRead() ? Typeface.NORMAL : Typeface.BOLD);
            }
        } else if (message instanceof TakeawayMessage) {
            TakeawayMessage takeawayMessage = (TakeawayMessage) this.message;

            webViewContainer.setVisibility(View.GONE);
            textViewContainer.setVisibility(View.VISIBLE);

            // When no image loads, the fallback depends on isAccengage: the marketing drawable for
            // true, the ordering drawable for false.
            if (!dataset.loadImage(image, takeawayMessage.getImageUrl())) {
                if (takeawayMessage.isAccengage()) {
                    image.setImageResource(R.drawable.ic_ta_marketing_push);
                } else {
                    image.setImageResource(R.drawable.ic_ta_ordering_push);
                }
            }

            title.setText(takeawayMessage.getTitleText());
            date.setText(dateFormatter.format(takeawayMessage.getReceivedTime().getTime()));
            messageTextView.setText(takeawayMessage.getMessageText());
            title.setTypeface(title.getTypeface(), takeawayMessage.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        }

        // Keep the message shown as unread for a short while, then mark it read and refresh the list.
        final InboxMessage shownMessage = message;
        // Handler() binds to the calling thread's Looper. Each call posts its own task and none is
        // removed, so two calls within 3000 ms mark both messages read. shownMessage pins the
        // message of this call, while the title reset acts on the shared title view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The read state is stored before the activity is asked to refresh its list.
                inboxRepository.markMessageRead(shownMessage);
                activity.refreshList();
                title.setTypeface(title.getTypeface(), Typeface.NORMAL);
            }
        }, UNREAD_DURATION);
    }
}
