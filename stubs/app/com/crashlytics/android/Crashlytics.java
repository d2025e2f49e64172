// Stands in for com.crashlytics.android.Crashlytics (crash reporting service): log lines and keys
// go to the Android log, as they would precede a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }

    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
