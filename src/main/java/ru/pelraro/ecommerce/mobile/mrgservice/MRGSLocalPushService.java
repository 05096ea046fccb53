/*
 * Schedules local notifications as wall-clock alarms, keeps their JSON in a static list mirrored
 * to the file localPush.buf, and shows each one when its alarm broadcast arrives. runService
 * stores the delegate and starts the service, and onCreate sets the file path and reloads the
 * file, re-arming an alarm for every saved entry. Each alarm targets
 * MRGSLocalPushBroadcastReceiver, carries the notification's fields as extras and uses the
 * notification id as request code. showNotification turns those extras into a system notification
 * and tells the delegate, then removeLocalPush cancels the alarm and drops the entry from both
 * list and file.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSLocalPushService extends android.app.Service {
    public static final int LOCAL_NOTIFICATION_REQUEST_CODE = 439081;
    @Nullable
    private static CustomList notificationsList = null;

    @Nullable
    private static String mSavePath = null;

    // делегат обработки пушей
    @Nullable
    static MRGSPushNotificationHandler.MRGSPushNotificationDelegate _delegate = null;

    public MRGSLocalPushService() {
        super();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is only started through startService, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        CustomLog.v("MRGSLocalPushService onCreate");
        // The path must be set before loadLocalPush, because every re-added entry is saved to it.
        mSavePath = MRGSFileManager.getWritableAppPath(this) + "localPush.buf";

        loadLocalPush();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CustomLog.v("MRGSLocalPushService onStartCommand flags = " + flags + "; startId = " + startId);
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // onCreate then reloads the file and re-arms the alarms.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CustomLog.v("MRGSLocalPushService onDestroy");
    }

    public static void runService(@NotNull Context context, MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        // сохраняем делегат
        _delegate = delegate;

        Intent pushIntent = new Intent(context, MRGSLocalPushService.class);
        context.startService(pushIntent);
    }

    private void loadLocalPush() {
        CustomLog.v("MRGSLocalPushService loadLocalPush");

        CustomList list = CustomList.open(mSavePath);

        // The list starts empty and addLocalPush appends each loaded entry again, so the file ends
        // up rewritten with the same entries it held, with one save per entry.
        notificationsList = new CustomList();
        if (list != null) {
            for (Object notifyJson : list) {
                MRGSPushNotification notification = MRGSPushNotification.create(notifyJson.toString());
                addLocalPush(this, notification);
            }
        }

        CustomLog.v("MRGSLocalPushService loadLocalPush = " + notificationsList);
    }

    /**
     * Установка делегата
     *
     * @param delegate – делегат
     */
    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate) {
        _delegate = delegate;
    }

    private static void addLocalPush(@NotNull Context context, @NotNull MRGSPushNotification notification) {
        CustomLog.v("MRGSLocalPushService addLocalPush");

        int notifId = notification.getId();
        String msg = notification.getMessage();
        String packageName = context.getPackageName();
        // The package name stays as the title when the label lookup below fails.
        String bundleDisplayName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            bundleDisplayName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.error(e);
        }

        // The icon resource is looked up by name among the app's drawables; getIdentifier gives 0
        // when no such drawable exists.
        int icon = context.getResources().getIdentifier(notification.getIcon(), "drawable", packageName);
        String title = bundleDisplayName;
        long when = notification.getDate().getTime() * 1000;
        String sound = notification.getSound();
        int badgeNumber = notification.getBadgeNumber();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, MRGSLocalPushBroadcastReceiver.class);
        notificationIntent.putExtra("MRGSNotificationTitle", title);
        notificationIntent.putExtra("MRGSNotificationMessage", msg);
        notificationIntent.putExtra("MRGSNotificationId", notifId);
        notificationIntent.putExtra("MRGSNotificationIcon", icon);
        notificationIntent.putExtra("MRGSNotificationSound", sound);
        notificationIntent.putExtra("MRGSNotificationBadgeNumber", badgeNumber);

        // PendingIntent matching ignores extras, so using the notification id as request code
        // gives each id its own alarm. Re-adding an id replaces the earlier alarm and its extras,
        // and removeLocalPush can rebuild an equal PendingIntent without extras to cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        notificationsList.add(notification.getJson());
        notificationsList.save(mSavePath);
    }

    private static void removeLocalPush(@NotNull Context context, int notificationId) {
        // An alarm can fire before the service was created in this process; the list is read from
        // its file then.
        if (notificationsList == null) {
            mSavePath = MRGSFileManager.getWritableAppPath(context) + "localPush.buf";
            notificationsList = CustomList.open(mSavePath);
            if (notificationsList == null) notificationsList = new CustomList();
        }
        // Every entry with a matching id is removed, not just the first. Example with ids [5, 7,
        // 5] and id 5: index 0 is removed leaving [7, 5], i stays 0, 7 is kept, then the 5 at
        // index 1 is removed.
        int i = 0;
        while (i < notificationsList.size()) {
            try {
                MRGSPushNotification notification = MRGSPushNotification.create(notificationsList.get(i).toString());

                if (notification != null) {
                    int notifyId = notification.getId();
                    if (notifyId == notificationId) {
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent notificationIntent = new Intent(context, MRGSLocalPushBroadcastReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        am.cancel(pendingIntent);
                        notificationsList.remove(i);
                        notificationsList.save(mSavePath);

                        CustomLog.v("Local Notification Manager removed notification by id " + notificationId);
                        // the next element has shifted into index i
                        continue;
                    }
                }
            } catch (Throwable tr) {
                CustomLog.error(tr);
            }
            i++;
        }

    }

    @Nullable
    public static MRGSPushNotification getLocalPush(int notificationId) {
        MRGSPushNotification notification = null;
        // The whole list is scanned, so with duplicate ids the last match wins; the result is null
        // when none matches.
        for (Object savedNotification : notificationsList) {
            MRGSPushNotification notify = MRGSPushNotification.create(savedNotification.toString());

            int notifyId = notify.getId();
            if (notifyId == notificationId)
                notification = notify;
        }
        return notification;
    }

    @NotNull
    public static CustomList getAllLocalPushes() {
        // Returns parsed notification objects rather than the stored JSON, in a new list, so
        // adding to or removing from it leaves the stored entries unchanged.
        CustomList list = new CustomList();
        for (Object savedNotification : notificationsList) {
            MRGSPushNotification notify = MRGSPushNotification.create(savedNotification.toString());
            list.add(notify);
        }
        return list;
    }

    static void showNotification(@NotNull Context context, @NotNull Intent intent) {
        // Stays 0 if reading the extras fails, and that is then the id passed to removeLocalPush.
        int notifId = 0;
        try {
            CustomLog.v("MRGSLocalPush showNotification");
            notifId = intent.getIntExtra("MRGSNotificationId", 0);
            String msg = intent.getStringExtra("MRGSNotificationMessage");
            int icon = intent.getIntExtra("MRGSNotificationIcon", 0);
            String title = intent.getStringExtra("MRGSNotificationTitle");
            String sound = intent.getStringExtra("MRGSNotificationSound");
            int badgeNumber = intent.getIntExtra("MRGSNotificationBadgeNumber", 0);

            Intent notificationIntent = new Intent(context, MRGSGCMActivity.class);
            notificationIntent.putExtra("MRGSNotificationTitle", title);
            notificationIntent.putExtra("MRGSNotificationMessage", msg);
            notificationIntent.putExtra("MRGSNotificationId", notifId);
            notificationIntent.putExtra("MRGSNotificationIsLocal", true);

            // If MRGSGCMActivity is already in the task, the activities above it are closed and it
            // receives this as a new intent instead of being created again.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code notifId keeps the content intents of different notifications apart,
            // and FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (_delegate != null) {
                _delegate.receivedNotification(notifId, title, msg, true);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(icon);
            builder.setContentTitle(title);
            builder.setTicker(msg);
            builder.setContentText(msg);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            // A zero or negative badge count leaves the number unset.
            if (badgeNumber > 0)
                builder.setNumber(badgeNumber);

            int defaults = 0;
            defaults |= Notification.DEFAULT_VIBRATE;
            if (sound != null) {
                if (sound.equals("default"))
                    defaults |= Notification.DEFAULT_SOUND;
                else {
                    Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
                    builder.setSound(soundUri);
                }
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
            builder.setDefaults(defaults);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Using notifId as the notification id means a later notification with the same id
            // replaces the one shown.
            notificationManager.notify(notifId, builder.build());


        } catch (Throwable tr) {
            CustomLog.error(tr);
        }
        // This runs after the try block, so the entry is removed and its alarm cancelled even when
        // showing failed.
        removeLocalPush(context, notifId);
    }
}
