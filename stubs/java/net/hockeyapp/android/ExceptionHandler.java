// Stand-in for HockeySDK's exception handler (the served HockeySDK lacks the members the code
// calls): a crash reporting service, so a handled exception is only written to the log.
package net.hockeyapp.android;

public class ExceptionHandler {

    public static void saveException(Throwable exception, CrashManagerListener listener) {
        net.hockeyapp.android.internal.ExceptionHandler.saveException(exception, listener);
    }
}
