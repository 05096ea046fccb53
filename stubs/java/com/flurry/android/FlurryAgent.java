// Stand-in for the Flurry analytics SDK (the served versions lack this static API): an analytics
// service, so sessions and events are only written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "Flurry";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event " + event);
    }
}
