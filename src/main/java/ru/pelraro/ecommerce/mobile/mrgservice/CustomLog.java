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

    public static void error(@NotNull Throwable e) {
        if (Service.instance()._debug) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }
}
