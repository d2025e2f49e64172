// Stands in for net.hockeyapp.android.FeedbackManager (HockeyApp feedback service).
package net.hockeyapp.android;

import android.content.Context;

public class FeedbackManager {
    public static void register(Context context, String appIdentifier, Object listener) {
    }

    public static void showFeedbackActivity(Context context) {
    }
}
