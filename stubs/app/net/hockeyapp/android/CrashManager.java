// Stands in for net.hockeyapp.android.CrashManager (HockeyApp crash service).
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    public static void register(Context context, String appIdentifier) {
    }
}
