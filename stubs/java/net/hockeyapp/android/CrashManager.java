// Stand-in for HockeySDK's crash manager (the served HockeySDK returns boolean where the code
// overrides Boolean): a crash reporting service, so registering only asks the listener whether to
// send crashes found, of which there are none here.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Only logs; real HockeySDK also looks for saved crashes.
 */
public class CrashManager {

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        Log.d("HockeyApp", "crash manager registered, sending found crashes: " + listener.onCrashesFound());
    }
}
