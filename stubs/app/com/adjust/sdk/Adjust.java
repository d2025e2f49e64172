// Stands in for com.adjust.sdk.Adjust (Adjust attribution): the attribution service is not
// reachable here, so sessions, deep links and push tokens are reported to nothing.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

public class Adjust {
    public static void appWillOpenUrl(Uri url, Context context) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void setPushToken(String token) {
    }
}
