/*
 * Starts the SDK and forwards activity lifecycle events to its parts. service checks the app id
 * and secret, stores the context in a static field that other helpers read through getContext, and
 * applies the option flags. It then raises the MRGSRefferCheckedCount preference toward 10, starts
 * TransferManager with this singleton, and registers the application. onStart resumes transfers
 * and starts a session, while onStop and onPause record memory use, pause transfers, end the
 * session and pause Users. checkRefferer queues stored referrer parameters once and then deletes
 * them.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Service  implements TransferManager.TransferManagerDelegate {
    /**
     * Both fields are static, so every caller of instance() or getContext() sees the same values.
     */
    @Nullable
    private static Service _instance = null;
    @Nullable
    private static Context _context = null;

    /**
     * Set only by changeOptions, which resets each one to false when its option is missing.
     */
    boolean _debug = false;
    boolean _isTestDevice = false;
    boolean _locations = false;

    @NotNull
    public static synchronized Service instance(){
        if(_instance == null) {
            _instance = new Service();
        }
        return _instance;
    }

    /**
     * The context that the SDK was started with, when it is an Activity.
     */
    @Nullable
    public Activity getActivity() {
        return _context instanceof Activity ? (Activity) _context : null;
    }

    @Nullable
    public Context getContext() {
        return _context;
    }

    public static void setContext(Context context) {
        _context = context;
    }

    public static void service(Context context, @Nullable String mrgsAppId, @Nullable String mrgsAppSecret, @NotNull Bundle options) {
        Service service = Service.instance();

        if(service != null) {
            // Rejects a null id, the id "0", or a null or empty secret before anything is stored,
            // so a rejected call leaves the context and transfers untouched.
            if (mrgsAppId == null || mrgsAppId.equalsIgnoreCase("0") || mrgsAppSecret==null || mrgsAppSecret.length()==0) {
                CustomLog.e("error initialization Service, invalide params");
                return;
            }
            // The context must be set before the preference calls below, because Mrgs reads it
            // through getContext and does nothing without it.
            _context = context;
            Application.instance().setAppId(mrgsAppId);
            Application.instance().setAppSecret(mrgsAppSecret);

            _instance.changeOptions(options);

            int refferCheckedCount = Mrgs.getUserDefaults("MRGSRefferCheckedCount", 0);
            // Counting stops at 10: a stored 9 becomes 10, and a stored 10 stays 10.
            if(refferCheckedCount < 10) {
                refferCheckedCount++;
                Mrgs.setUserDefaults("MRGSRefferCheckedCount", refferCheckedCount);
            }
            // Passes this service, which implements TransferManagerDelegate, as the delegate.
            TransferManager.run(service);
            Device.instance();
            Application.instance();
            Application.instance().registerApplication();
        }
    }

    public void onStart() {
        TransferManager.onResume();
        Application.instance().startSession();
    }

    public void onStop() {
        Device.instance().updateHwMemoryUse();
        TransferManager.onPause();
        Application.instance().endSession();
        Users.instance().onPause();
    }


    /**
     * All three flags are set again on every call. A present debug or locations key must hold a
     * Boolean, while a testDevice key holding null counts as false. For example, a Bundle with
     * only debug=true gives debug true, locations false and testDevice false.
     */
    void changeOptions(@NotNull Bundle options) {
        if (options.containsKey("debug")) {
            _debug = (Boolean)options.get("debug");
        } else {
            _debug = false;
        }
        _locations = options.containsKey("locations") && (Boolean) options.get("locations");
        if (options.containsKey("testDevice")) {
            if ( options.get("testDevice")!=null) {
                _isTestDevice = (Boolean) options.get("testDevice");
            } else {
                _isTestDevice = false;
            }
        } else {
            _isTestDevice = false;
        }
    }

    @Override
    public void uploadFailed(@Nullable CustomMap params, @Nullable String errorString) {
        CustomLog.e("uploadFailed error = " + errorString);
    }

    /**
     * Performs the same steps as onStop.
     */
    public void onPause() {
        Device.instance().updateHwMemoryUse();
        TransferManager.onPause();

        Application.instance().endSession();
        Users.instance().onPause();
    }


    /**
     * Returns true only when stored referrer params existed and were queued. They are removed from
     * storage right after queuing, so a later call finds nothing and returns false.
     */
    boolean checkRefferer() {
        boolean result = false;
        if (_context != null) {
            Map<String, String> referrer = BroadcastReceiver.retrieveReferralParams(_context);
            CustomMap trackingParams = new CustomMap();

            trackingParams.putAll(referrer);
            if (trackingParams.size() > 0) {
                CustomMap params2Send = new CustomMap();
                params2Send.put("GET", new CustomMap("action", "Tracking"));
                params2Send.put("POST", new CustomMap("tracking", trackingParams));
                params2Send.put("SENDING_PARAMS", new CustomMap("SEND_NOW", true));
                result = true;
                BroadcastReceiver.removeReferralParams(_context);
                TransferManager.addToSendingBuffer(params2Send);
            }
        }
        return result;
    }
}
