/*
 * This receiver tells the GCM library to use MRGSGCMIntentService for incoming registration and
 * message intents.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import org.jetbrains.annotations.Nullable;

public class MRGSGCMBroadcastReceiver extends GCMBroadcastReceiver {
        @Nullable
        protected String getGCMIntentServiceClassName(Context context) {
            String name = null;
            try {
                // The fully qualified name comes from the class itself, so it stays correct if the
                // service is moved or renamed.
                name = MRGSGCMIntentService.class.getName();
            } catch (RuntimeException e) {
                CustomLog.error(e);
            } catch (Exception e) {
                CustomLog.error(e);
            }
            return name;
        }
    }
