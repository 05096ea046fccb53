/*
 * Drives the city picker under Robolectric. The list starts with more than thirty entries, and
 * text typed into the search box narrows it. A click on the one remaining match finishes the
 * screen with the city, region and country in the result intent, and stores the city's id in
 * PreferencesService. ApiStandIn.settle() runs after each edit, so the filtered count is read only
 * after the edit has been handled.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.dao.CityEntity;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

    @Test
    public void typingFiltersTheBundledCitiesAndTheChoiceIsStoredAndReturned() throws Exception {
        ApiStandIn.launch();
        SelectCityActivity screen = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // More than thirty rows before any text is typed shows the list is filled on setup, not
        // only by searching.
        assertTrue(list.getAdapter().getCount() > 30);

        AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(R.id.search_text_box);
        box.setText("зубров");
        ApiStandIn.settle();
        // A query that matches no city empties the list instead of leaving the previous rows in
        // place.
        assertEquals(0, list.getAdapter().getCount());
        box.setText("каз");
        ApiStandIn.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Казань", ((CityEntity) list.getAdapter().getItem(0)).getCity());

        // After filtering to "каз" the only row is at position 0, so this click selects Казань.
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(screen.isFinishing());
        assertEquals("Казань", result.getStringExtra("city"));
        assertEquals("Республика Татарстан", result.getStringExtra("region"));
        assertEquals("Россия", result.getStringExtra("country"));
        // getBooleanExtra falls back to false, so this passes only if the screen set by_user to
        // true itself.
        assertTrue(result.getBooleanExtra("by_user", false));
        PreferencesService preferences = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferencesService.class);
        // The id "5" is read back from the application's RoboGuice injector, so the choice
        // outlives the finished screen.
        assertEquals("5", preferences.getCityId());
    }
}
