/*
 * Serves a latest_version of v2.0 from the ApiServer data, starts MainActivity and gives it a
 * network fix. After that, a non-cancellable "Новая версия" dialog quoting that version is
 * showing, and the outdated flag is stored in preferences. Its positive button starts a view
 * intent for the app's market page and finishes the launcher.
 */
package ru.pelraro.android.torg.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;
import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutdatedAppTest {

    @Test
    public void anApplicationMessageBlocksTheAppAndIsRemembered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiStandIn.start(app);
        // The value put under latest_version is what the dialog's message quotes.
        server.data.put("latest_version", "v2.0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.94);
        fix.setLongitude(30.31);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager; the dialog is read only after this and the following settle.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ApiStandIn.settle();

        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Новая версия", shadowOf(update).getTitle().toString());
        assertEquals("Доступна версия v2.0", shadowOf(update).getMessage().toString());
        // A dialog that cannot be cancelled is not dismissed by back, so the app stays blocked
        // until the button is pressed.
        assertTrue(!shadowOf(update).isCancelable());
        PreferencesService preferences = RoboGuice.getInjector(app).getInstance(PreferencesService.class);
        // The flag lives in preferences, so it outlasts this activity.
        assertTrue(preferences.isOutdated());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiStandIn.settle();
        Intent store;
        // Skips started activities until the first ACTION_VIEW intent; if none comes, store ends
        // up null and the next line throws.
        while ((store = shadowOf(main).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
        }
        assertEquals("market://details?id=ru.pelraro.android.torg", store.getDataString());
        assertTrue(main.isFinishing());
    }
}
