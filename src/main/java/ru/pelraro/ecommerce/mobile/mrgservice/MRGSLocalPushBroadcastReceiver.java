/*
 * Passes each received broadcast intent unchanged to MRGSLocalPushService.showNotification; the
 * receiver itself only logs.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public class MRGSLocalPushBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(@NotNull Context context, @NotNull Intent intent) {
            CustomLog.v("MRGSLocalPushBroadcastReceiver onReceive");
            MRGSLocalPushService.showNotification(context, intent);
        }

    }
