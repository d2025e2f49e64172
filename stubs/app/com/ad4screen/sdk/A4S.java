// Stands in for com.ad4screen.sdk.A4S (Accengage marketing push and inbox): the marketing service
// is not reachable here, so registration, locks, device info and in-app messages reach nothing;
// a push is recognised by its Accengage id.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public class A4S {
    private static final A4S INSTANCE = new A4S();

    public interface Callback<T> {
        void onResult(T result);

        void onError(int error, String errorMessage);
    }

    public static A4S get(Context context) {
        return INSTANCE;
    }

    public static Bundle getPushBundleFromMap(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) bundle.putString(entry.getKey(), entry.getValue());
        return bundle;
    }

    public boolean isAccengagePush(Bundle bundle) {
        return bundle != null && bundle.containsKey("a4sid");
    }

    public void handlePushMessage(Bundle bundle) {
    }

    public void registerForPushWithSenderId(String senderId, String token) {
    }

    public void setPushNotificationLocked(boolean locked) {
    }

    public void setInAppDisplayLocked(boolean locked) {
    }

    public void setInAppInflatedCallback(Callback<InApp> callback) {
    }

    public void startActivity(Activity activity) {
    }

    public void stopActivity(Activity activity) {
    }

    public void setIntent(Intent intent) {
    }

    public void updateDeviceInfo(Bundle bundle) {
    }
}
