// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsConstants): the event and
// parameter names the app logs.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view";
    public static final String EVENT_NAME_RATED = "fb_mobile_rate";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";

    private AppEventsConstants() {
    }
}
