/*
 * Sets up two analytics SDKs, Flurry and AppsFlyer, from a launch-configuration JSON and then
 * forwards app events to whichever of them is enabled. `init` must run first: it stores the
 * context and reads each framework's "enabled" flag and "key" from the "frameworks" array. All
 * state is static and shared by every caller. `onStart` and `onStop` bracket a Flurry session.
 * `logEvent` sends an event only when the device's `ANDROID_ID` is not in a fixed list, and that
 * check is computed once and cached.
 */
package ru.pelraro.ecommerce.mobile;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpyMonitor {
    /**
     * Set by `init` and passed to every SDK call and to the device check; it stays null until
     * `init` runs.
     */
    private static Context appContext;

    /**
     * Both flags keep their default of false unless a matching framework entry is found and its
     * "enabled" value reads true.
     */
    private static boolean flurryEnabled;
    private static String flurryKey;

    private static boolean appsFlyerEnabled;

    public static void init(JSONObject ecLaunchInfo, Context context) {

        appContext = context;

        try {

            // A missing "frameworks" key throws here, and the catch below skips both frameworks,
            // so both stay disabled.
            JSONArray frameworks = ecLaunchInfo.getJSONArray("frameworks");

            //Flurry
            initFlurry(frameworks);

            //AppsFlyer
            initAppsflyer(frameworks);

        } catch (JSONException e) {
            Log.e("", e.getLocalizedMessage(), e);
        }
    }

    private static void initFlurry(JSONArray frameworks) {

        try {

            // When no entry matches, `getJSONObject` returns null, the next line throws, and the
            // catch leaves `flurryEnabled` unchanged.
            JSONObject flurry = getJSONObject(frameworks, "Flurry");

            flurryEnabled = flurry.getBoolean("enabled");
            flurryKey = flurry.getString("key");
        } catch (Exception e) {
            Log.e("", e.getLocalizedMessage(), e);
        }
    }

    private static void initAppsflyer(JSONArray frameworks) {

        try {

            JSONObject appsFlyer = getJSONObject(frameworks, "AppsFlyer");

            appsFlyerEnabled = appsFlyer.getBoolean("enabled");
            String appsFlyerKey = appsFlyer.getString("key");

            // AppsFlyer starts tracking right away during `init`, while Flurry only records its
            // key and waits for `onStart`.
            if (appsFlyerEnabled) {

                AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
                AppsFlyerLib.sendTracking(appContext);
            }

        } catch (Exception e) {
            Log.e("", e.getLocalizedMessage(), e);
        }
    }

    /**
     * Returns the first array element whose "name" equals the given name, ignoring case, or null
     * if none does. An element that is not an object or has no "name" is logged and skipped, so
     * the scan goes on past it.
     */
    private static JSONObject getJSONObject(JSONArray jsonArray, String name) {

        for (int i=0; i < jsonArray.length(); i++) {
            try {

                JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                if (jsonObject.getString("name").equalsIgnoreCase(name))
                    return jsonObject;

            } catch(Exception e) {
                Log.e("", e.getLocalizedMessage(), e);
            }
        }

        return null;
    }


    /**
     * `onStart` and `onStop` open and close a Flurry session with the stored key; they do nothing
     * when Flurry is disabled.
     */
    public static void onStart() {
        if (flurryEnabled)
            FlurryAgent.onStartSession(appContext, flurryKey);
    }

    public static void onStop() {
        if (flurryEnabled)
            FlurryAgent.onEndSession(appContext);
    }

    /**
     * Sends the event to each enabled SDK, but only when `isDebugDevice` returns false; a device
     * on the list only skips the log line and both sends.
     */
    public static void logEvent(String event) {

        if (!isDebugDevice()) {

            //На девайсах тестеров не посылаем данные
            Log.i("spy", "." + "\n" + event);

            if (flurryEnabled)
                FlurryAgent.logEvent(event);

            if (appsFlyerEnabled)
                AppsFlyerLib.sendTrackingWithEvent(appContext, event, "");
        }
    }

    /**
     * A null value means not yet computed; once set, the result is reused for the life of the
     * process.
     */
    private static Boolean debugDevice = null;
    public static boolean isDebugDevice() {
        if (debugDevice == null) {
            // The default of false is set before the lookup, so any failure below caches false.
            debugDevice = false;
            try {
                // If `init` has not run yet, `appContext` is null, the exception is caught, and
                // false stays cached even after `init` is called later.
                String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (id != null) {
                    id = id.toLowerCase();
                    String[] debugDevices = new String[] { "4c9b9ab6dd311242", "43b54f89abdfec30","1fca679673afa097","af5a25625486dfa8", "eb4a38d65695e411", "61b5e5f0b4929514", "6ad30a6b75acc5ae", "e50889f109d1ec72", "6a6fa8173191c4f7" };
                    for (String dev : debugDevices) {
                        // The id is lowercased above and also compared ignoring case, so the match
                        // does not depend on letter case.
                        if (id.equalsIgnoreCase(dev)) {
                            debugDevice = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception exc) {
                Log.e("", exc.getLocalizedMessage(), exc);
            }
        }
        return debugDevice;
    }
}
