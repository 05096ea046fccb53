/*
 * Starts MainActivity with no location fix and waits past MainMultiTask.LOCATION_TIMEOUT. By then
 * the default city, Москва in Россия, is stored and SelectCityActivity has been started for a
 * result. Feeding back a result marked by_user then replaces the stored city and region.
 */
package ru.pelraro.android.torg.utils;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.activities.SelectCityActivity;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoLocationTest {

    @Test
    public void withoutAFixTheDefaultCityIsStoredAndTheCityIsAskedFor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiStandIn.start(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        // A real sleep lets the timeout run out with 500 ms to spare; the second settle then runs
        // whatever the expiry queued.
        Thread.sleep(MainMultiTask.LOCATION_TIMEOUT + 500);
        ApiStandIn.settle();

        ShadowActivity.IntentForResult asked = null;
        // Drains every activity started for a result and keeps the last one aimed at
        // SelectCityActivity, skipping other screens started at launch.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(SelectCityActivity.class.getName())) {
                asked = next;
            }
        }
        assertNotNull(asked);
        // receiveResult below finds this request by its intent and hands request code 0 back to
        // the activity.
        assertEquals(0, asked.requestCode);
        PreferencesService preferences = RoboGuice.getInjector(app).getInstance(PreferencesService.class);
        assertEquals("Москва", preferences.getCity());
        assertEquals("Россия", preferences.getCountry());

        Intent chosen = new Intent().putExtra("by_user", true).putExtra("city", "Казань")
                .putExtra("region", "Республика Татарстан").putExtra("country", "Россия");
        // The result is delivered synchronously, so the preferences change with no settle.
        shadowOf(main).receiveResult(asked.intent, android.app.Activity.RESULT_OK, chosen);
        assertEquals("Казань", preferences.getCity());
        assertEquals("Республика Татарстан", preferences.getRegion());
    }
}
