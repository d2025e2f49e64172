// Stands in for net.hockeyapp.android.UpdateManager (HockeyApp update service).
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    public static void register(Activity activity, String appIdentifier) {
    }
}
