/*
 * Starts MRGSLocalPushService for every broadcast it receives, ignoring the intent's action and
 * extras.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public class MRGSLocalPushAutoStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NotNull Context context, Intent intent) {
            CustomLog.v("MRGSLocalPushAutoStartReceiver onReceive");
            Intent pushIntent = new Intent(context, MRGSLocalPushService.class);
            context.startService(pushIntent);
        }
    }
