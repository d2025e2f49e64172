// Stands in for net.hockeyapp.android.Tracking (HockeyApp usage tracking).
package net.hockeyapp.android;

import android.app.Activity;

public class Tracking {
    public static void startUsage(Activity activity) {
    }

    public static void stopUsage(Activity activity) {
    }
}
