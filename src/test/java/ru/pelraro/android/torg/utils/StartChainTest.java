/*
 * Walks the launcher's start sequence against ApiServer. After setup and a network fix near
 * Moscow, the start request's message appears as a dialog. Once it is confirmed, the fix, city id
 * 1 and city Москва are in preferences, and the app is not marked outdated. The server's request
 * log shows the catalogue root fetched two requests after start. The saved catalogue file holds
 * the category put first into the served data, with a hash equal to the stored one.
 */
package ru.pelraro.android.torg.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;
import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.server.catalogroot.CatalogRootServerResponse;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void startRequestMessagesLocationCityAndCatalogueRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer server = ApiStandIn.start(app);
        ((List<Map<String, Object>>) server.data.get("categories")).add(0, category("4", "Спорт"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStandIn.settle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ApiStandIn.settle();

        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog carries the start response's message; its positive button is clicked
        // and settled before preferences are read.
        assertEquals("Теперь в каталоге есть бытовая техника", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiStandIn.settle();

        PreferencesService preferences = RoboGuice.getInjector(app).getInstance(PreferencesService.class);
        // first of the stored pair is the latitude given to the fix, compared within 1e-6 since it
        // is a double.
        assertEquals(55.75, preferences.getLocation().first, 1e-6);
        assertEquals("1", preferences.getCityId());
        assertEquals("Москва", preferences.getCity());
        assertFalse(preferences.isOutdated());

        List<String> paths = new ArrayList<String>();
        for (Map<String, Object> request : server.requests) {
            paths.add((String) request.get("path"));
        }
        // indexOf gives first occurrences, so the result is 3 when catalog/root comes two entries
        // after start; for example, start at 0, another request at 1 and root at 2 gives 2 - 0 + 1
        // = 3. A missing path gives -1 and breaks the count.
        assertEquals(3, paths.indexOf("/api/1.0/catalog/root") - paths.indexOf("/api/1.0/start") + 1);

        // Reads the catalogue back from the file named by file_name_catalog, as the app stored it.
        CatalogRootServerResponse saved = (CatalogRootServerResponse) Utils.deserializeJson(app, app.getString(R.string.file_name_catalog), CatalogRootServerResponse.class);
        assertEquals("Спорт", saved.getResponse().getCategories().get(0).getName());
        assertEquals(preferences.getCatalogHash(), saved.getResponse().getCatalogHash());
        ListView list = (ListView) main.findViewById(R.id.catalog_listview);
        assertEquals(2 + 4, list.getAdapter().getCount());
    }

    /**
     * Builds one category entry as the served list holds it: string id and name, with a null
     * parent.
     */
    private static Map<String, Object> category(String id, String name) {
        Map<String, Object> category = new java.util.HashMap<String, Object>();
        category.put("id", id);
        category.put("name", name);
        category.put("parent", null);
        return category;
    }
}
