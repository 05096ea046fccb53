// Stand-in for HockeySDK's internal exception handler (not in the served HockeySDK): a crash
// reporting service, so a handled exception is only written to the log.
package net.hockeyapp.android.internal;

import android.util.Log;

import net.hockeyapp.android.CrashManagerListener;

public class ExceptionHandler {

    /**
     * Only logs; HockeySDK saves a crash file instead.
     */
    public static void saveException(Throwable exception, CrashManagerListener listener) {
        Log.e("HockeyApp", "Handled exception", exception);
    }
}
