// Stand-in for the third-party OpenUDID library, which no registry serves: a random device id
// made once and kept in the app's preferences.
package ru.pelraro.mrgservice.OpenUDID;

import android.content.Context;

import java.security.SecureRandom;

public final class OpenUDID_manager {

    private static final String PREFERENCES = "openudid_prefs";
    private static String openUDID;

    public static boolean isInitialized() {
        return openUDID != null;
    }

    public static void sync(Context context) {
        android.content.SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        openUDID = preferences.getString("openudid", null);
        if (openUDID == null) {
            openUDID = String.format("%016x", new SecureRandom().nextLong());
            preferences.edit().putString("openudid", openUDID).commit();
        }
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
