package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.jetbrains.annotations.Nullable;

class MRGSGCMBroadcastReceiver extends GoogleCloudMessaging {
        @Nullable
        protected String getGCMIntentServiceClassName(Context context) {
            String name = null;
            try {
                name = MRGSGCMIntentService.class.getName();
            } catch (RuntimeException e) {
                MRGSLog.error(e);
            } catch (Exception e) {
                MRGSLog.error(e);
            }
            return name;
        }
    }
