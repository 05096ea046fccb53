/*
 * Checks the horoscope flow. With no birthday stored, the form stays open; choosing sex and date
 * saves both into PreferencesService and opens the results. The results list opens a card, and a
 * second launch with showResults skips straight to the results because the birthday is now saved.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    @Test
    public void birthdayAndSexGiveTheDaysPicksWhichOpenTheirCards() throws Exception {
        ApiStandIn.launch();
        // The same injected PreferencesService the screens use; the test reads it after the form
        // is submitted.
        PreferencesService preferences = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferencesService.class);
        HoroscopeActivity form = Robolectric.buildActivity(HoroscopeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HoroscopeActivity.class).putExtra("showResults", true)).setup().get();
        // no birthday yet, so the form shows instead of the results
        assertFalse(form.isFinishing());
        // Picks female and, on the next line, 1 August 1990: DatePicker months count from 0, so
        // month 7 is August, and the prediction below must name Лев.
        form.findViewById(R.id.select_female).performClick();
        ((DatePicker) form.findViewById(R.id.horoscope_date)).updateDate(1990, 7, 1);
        form.findViewById(R.id.horoscope_ready).performClick();
        assertFalse(preferences.getMale());
        assertNotNull(preferences.getBirthday());
        Intent results = shadowOf(form).getNextStartedActivity();
        assertEquals(HoroscopeResultsActivity.class.getName(), results.getComponent().getClassName());

        HoroscopeResultsActivity picks = Robolectric.buildActivity(HoroscopeResultsActivity.class, results).setup().get();
        ApiStandIn.settle();
        assertEquals("Лев: день для ярких покупок", ((TextView) picks.findViewById(R.id.prediction)).getText().toString());
        ListView list = (ListView) picks.findViewById(R.id.horoscope_results);
        // three captions, two picks under each
        assertEquals(9, list.getAdapter().getCount());
        // Position 0 is a caption, so position 1 is the first pick, and clicking it opens that
        // pick's card.
        list.performItemClick(null, 1, 1);
        Intent card = shadowOf(picks).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());

        HoroscopeActivity again = Robolectric.buildActivity(HoroscopeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HoroscopeActivity.class).putExtra("showResults", true)).setup().get();
        // Because the birthday is now stored, this launch starts the results screen at once.
        assertEquals(HoroscopeResultsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
