// Stand-in for the AppsFlyer tracking SDK (the served versions lack this static API): an ad
// tracking service, so tracking calls are only written to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "key set");
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "install tracked");
    }

    public static void sendTrackingWithEvent(Context context, String event, String value) {
        Log.d(TAG, "event " + event);
    }
}
