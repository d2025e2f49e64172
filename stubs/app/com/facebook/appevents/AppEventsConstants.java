// Stands in for com.facebook.appevents.AppEventsConstants (Facebook SDK app events).
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
}
