/*
 * Registers the device for GCM push messages and keeps the delegate that receives notification
 * events. runService stores the delegate first. Then, when an activity is available, it checks the
 * device and manifest and starts registration with the sender id, unless a registration id is
 * already stored.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;

import org.jetbrains.annotations.Nullable;

class MRGSPushNotificationHandler {

    public interface MRGSPushNotificationDelegate {
        void receivedNotification(int id, String message, String jsonInfo, boolean isPush);
        void clickOnNotification(int id, String message, String jsonInfo, boolean isPush);
    }

    @Nullable
    static MRGSPushNotificationDelegate _delegate = null;

    public static void runService(String gcmSenderId, MRGSPushNotificationDelegate delegate)
    {
        _delegate = delegate;

        Activity activity = Service.instance().getActivity();
        if (activity != null) {
            GCMRegistrar.checkDevice(activity);
            GCMRegistrar.checkManifest(activity);
            final String regId = GCMRegistrar.getRegistrationId(activity);
            // An empty id means the device is not registered; unregister runs before register.
            if (regId.equals("")) {
                GCMRegistrar.unregister(activity);
                GCMRegistrar.register(activity, gcmSenderId);
            } else {
                CustomLog.vp("Already registered: " + regId);
            }
        }
    }
}
