package com.telvinor.android.activity.content.inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.InApp;
import com.telvinor.android.activity.content.inbox.repository.TakeawayInboxDataSource;
import com.telvinor.android.data.Dataset;

/**
 * Keeps the host informed of the unread inbox count.
 */
public class AccengageHelper {

    public interface AccengageHelperReceiver {
        void update(int unreadCount);

        Context getContext();

        A4S getA4SInstance();

        LayoutInflater getLayoutInflaterInstance();

        void updateDeviceInfo(Bundle bundle);
    }

    private final AccengageHelperReceiver receiver;
    private final Dataset dataset;

    public AccengageHelper(Dataset dataset, AccengageHelperReceiver receiver) {
        this.dataset = dataset;
        this.receiver = receiver;
    }

    /**
     * Hands the marketing profile the user's e-mail, country and language.
     */
    public void updateAccengageProfile() {
        Bundle profile = new Bundle();
        profile.putString("email", dataset.getEmail());
        if (dataset.getCurrentCountry() != null) {
            profile.putString("country", dataset.getCurrentCountry().getIsoCode());
        }
        profile.putString("language", dataset.getCurrentLanguage().getLanguageCode());
        receiver.updateDeviceInfo(profile);
    }

    public void loadInboxUnreadCount() {
        receiver.update(InboxRepository.getInstance(receiver.getA4SInstance(),
                new TakeawayInboxDataSource(receiver.getContext())).getUnreadCount());
    }

    /**
     * In-app messages are drawn by the Accengage SDK itself; the count may have changed.
     */
    public void processAccengageInAppMessage(InApp inApp) {
        loadInboxUnreadCount();
    }
}
