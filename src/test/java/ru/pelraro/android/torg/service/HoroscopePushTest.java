/*
 * Follows a horoscope push from registration to display. Once the results screen is set up, the
 * GCM registration id is handed to TorgPushService as an intent extra. Turning the push switch off
 * clears both the preference and the registration. With the results screen destroyed, a message
 * given to the service sets the pending-update flag and posts a notification. The launcher then
 * clears that notification and shows the update marker on its horoscope banner. Opening the
 * notification's intent sends MainActivity on to HoroscopeActivity with showResults, which clears
 * the flag.
 */
package ru.pelraro.android.torg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.HoroscopeActivity;
import ru.pelraro.android.torg.activities.HoroscopeResultsActivity;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.widgets.Switch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HoroscopePushTest {

    @Test
    public void pushSwitchRegistersAndAPushUpdatesTheLauncherAndOpensTheResults() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = ApiStandIn.launch();
        PreferencesService preferences = RoboGuice.getInjector(app).getInstance(PreferencesService.class);
        preferences.setBirthday("649468800");

        ActivityController<HoroscopeResultsActivity> resultsScreen = Robolectric.buildActivity(HoroscopeResultsActivity.class).setup();
        HoroscopeResultsActivity results = resultsScreen.get();
        ApiStandIn.settle();
        // registering hands the push service's token to this app's push service
        String token = GCMRegistrar.getRegistrationId(app);
        // getNextStartedService consumes the intent it returns, so later calls see only services
        // started after this one.
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TorgPushService.class.getName(), handed.getComponent().getClassName());
        assertEquals(token, handed.getStringExtra("registration_id"));

        ((Switch) results.findViewById(R.id.push_switch)).setChecked(false);
        // The preference reads false straight after setChecked, with no settle, so the switch's
        // change is applied synchronously.
        assertFalse(preferences.isPushEnabled());
        // Once unregistered, the registration id reads as the empty string, not null.
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        // with the results closed, a push waits for the user
        resultsScreen.pause().stop().destroy();
        TorgPushService service = Robolectric.buildService(TorgPushService.class).create().get();
        // The "message" extra given to onMessage becomes the notification's content text checked
        // below.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Гороскоп на завтра готов");
        service.onMessage(app, push);
        assertTrue(preferences.isPushUpdateExists());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) expects this push's notification to be the first one the manager holds.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Гороскоп на завтра готов", shadowOf(notification).getContentText().toString());
        // the launcher in front takes the update and clears the notification
        ApiStandIn.settle();
        // No notifications remain after the settle, since the launcher cancelled this one.
        assertEquals(0, shadowOf(notifications).size());

        ViewPager banners = (ViewPager) main.findViewById(R.id.gallery_pager);
        View horoscopeBanner = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The banner whose image view is tagged 0 is taken as the horoscope banner; the tag is
            // cast to Integer and unboxed, so an untagged image would throw here.
            if (((Integer) banners.getChildAt(i).findViewById(R.id.image).getTag()) == 0) {
                horoscopeBanner = banners.getChildAt(i);
            }
        }
        // If no banner was tagged 0, horoscopeBanner is still null and this line throws instead of
        // failing an assertion.
        assertEquals(View.VISIBLE, horoscopeBanner.findViewById(R.id.push_update).getVisibility());

        // getSavedIntent reads the intent wrapped in the notification's PendingIntent without
        // sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // newIntent delivers the notification's intent to a MainActivity that is already set up,
        // as a tap on the notification would while the launcher runs.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class).setup().newIntent(open).get();
        Intent horoscope = null;
        // Drains every activity the launcher started and keeps the last, so screens started during
        // setup do not hide the horoscope one.
        for (Intent next; (next = shadowOf(opened).getNextStartedActivity()) != null; ) {
            horoscope = next;
        }
        assertEquals(HoroscopeActivity.class.getName(), horoscope.getComponent().getClassName());
        assertTrue(horoscope.getBooleanExtra("showResults", false));
        assertFalse(preferences.isPushUpdateExists());
    }
}
