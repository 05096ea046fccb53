package ru.pelraro.ecommerce.mobile.mrgservice;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public class CustomLog {
    private static final String LOG_TAG = "custom.mrgservice";

    /**
     * Output appears only when the Service debug flag is on.
     */
    public static void e(String log) {
        if (Service.instance()._debug) {
            Log.e(LOG_TAG, "Error: " + log);
        }
    }

    public static void v(String log) {
        if (Service.instance()._debug) {
            Log.v(LOG_TAG, log);
        }
    }

    /**
     * Like v, for messages that are shown whatever the debug flag.
     */
    public static void vp(String log) {
        Log.v(LOG_TAG, log);
    }

    /**
     * Logs the name of the calling method.
     */
    public static void function() {
        v(new Throwable().getStackTrace()[1].getMethodName());
    }

    public static void error(@NotNull Throwable e) {
        if (Service.instance()._debug) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
