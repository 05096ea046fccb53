/*
 * This service handles GCM callbacks. On registration it queues the device token, together with
 * time zone, test-device flag and language, for upload. On each message it turns the payload into
 * a status-bar notification that opens MRGSGCMActivity, and the remaining callbacks only log.
 * generateNotification reads the JSON in the "aps" extra and tells the remote-push delegate that a
 * message arrived. It then posts the notification under the id taken from "ref", so a later
 * message with the same ref replaces the earlier one.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import org.jetbrains.annotations.NotNull;

public class MRGSGCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        CustomLog.vp("Device registered");
        CustomLog.vp("registrationId =" + registrationId);
        // The request holds a "GET" entry naming the action and a "POST" entry with the payload.
        // It goes into TransferManager's sending buffer rather than being sent from here.
        CustomMap params2Send = new CustomMap();

        params2Send.put("GET", new CustomMap("action", "deviceToken"));
        CustomMap params = new CustomMap();
        params.addObject("deviceToken", registrationId);
        params.addObject("timeZone", Device.instance().getTimeZone());
        params.addObject("testDevice", Device.instance().getTestDevice());
        params.addObject("language", Device.instance().getLanguage());
        params2Send.put("POST", params);

        TransferManager.addToSendingBuffer(params2Send);
    }//onRegistered(Context context, String registrationId)

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        CustomLog.vp("Device unregistered");
    }//onUnregistered(Context context, String registrationId)

    @Override
    protected void onMessage(@NotNull Context context, @NotNull Intent intent) {
        CustomLog.vp("Received new message");
        Bundle extras = intent.getExtras();
        generateNotification(context, extras);
    }//onMessage(Context context, Intent intent)

    @Override
    protected void onDeletedMessages(Context context, int total) {
        CustomLog.vp("Received deleted messages notification");
    }//onDeletedMessages(Context context, int total)

    @Override
    protected void onError(Context context, String errorId) {
        CustomLog.vp("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        CustomLog.vp("Received recoverable error: " + errorId);
        // Returning the base class's answer keeps the library's default retry decision.
        return super.onRecoverableError(context, errorId);
    }//onRecoverableError(Context context, String errorId)

    void generateNotification(@NotNull Context context, @NotNull Bundle msgBundle) {
        // mapWithString returns null when "aps" is missing or is not a JSON object, and the check
        // below treats that as nothing to show.
        CustomMap msgInfo = MRGSJson.mapWithString(msgBundle.getString("aps"));
        // "ref" is both the notification id and the PendingIntent request code; a missing or bad
        // value gives 0.
        int notifId = 0;
        try {
            notifId = Integer.parseInt(msgBundle.getString("ref"));
        } catch (NumberFormatException e) {
            CustomLog.error(e);
        }
        // A payload missing "aps" or "alert" has no text to show.
        if (msgInfo == null || msgInfo.valueForKey("alert") == null) {
            return;
        }
        String msg = msgInfo.valueForKey("alert").toString();
        // get icon
        int icon = getResources().getIdentifier("ic_launcher", "drawable", Application.instance().getApplicationBundleIdentifier());
        // The title is always the app's display name, never a field from the payload.
        String title = Application.instance().getApplicationBundleDisplayName();
        long when = System.currentTimeMillis();
        Object soundValue = msgInfo.valueForKey("sound");
        String sound = soundValue != null ? soundValue.toString() : null;
        Intent notificationIntent = new Intent(context, MRGSGCMActivity.class);
        notificationIntent.putExtra("MRGSNotificationTitle", title);
        notificationIntent.putExtra("MRGSNotificationMessage", msg);
        notificationIntent.putExtra("MRGSNotificationId", notifId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With notifId as the request code, FLAG_UPDATE_CURRENT overwrites the extras of an
        // existing pending intent for the same ref, while different refs get separate pending
        // intents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        MRGSPushNotificationHandler.MRGSPushNotificationDelegate _delegate = MRGSPushNotificationHandler._delegate;
        if( _delegate != null ){
            // The delegate is told before the notification is posted, with isLocal false because
            // this path only handles remote pushes.
            _delegate.receivedNotification(notifId, title, msg, false);
        }
        // create notification
        NotificationCompat.Builder builder =	new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setTicker(msg);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        // sound and vibrate
        int defaults  = 0;
        // Vibration is always on; only the sound source changes.
        defaults    |= Notification.DEFAULT_VIBRATE;
        if( sound != null ) {
            if( sound.equals("default") ) {
                defaults    |= Notification.DEFAULT_SOUND;
            } else{
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                builder.setSound(soundUri);
            }
        }else{
            defaults    |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under notifId replaces any shown notification with the same id; when every
        // message lacks a valid ref, all of them use 0 and each replaces the last.
        notificationManager.notify(notifId, builder.build());
    }//generateNotification(Context context, Bundle msgBundle)
}//Class
