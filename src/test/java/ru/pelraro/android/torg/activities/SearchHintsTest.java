/*
 * Checks the search hints. With four saved searches stored, typing a prefix shows two saved ones
 * first and then the server's hints. Picking a hint opens a search and saves the hint. The sidebar
 * search screen lists hints in the same order.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchHintsTest {

    /**
     * Reads a hint row's text with every U+2060 character removed, so only the visible text is
     * compared.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.suggest_text)).getText().toString().replace("\u2060", "");
    }

    @Test
    public void typingShowsTwoSavedSearchesThenTheServersHintsAndAHintOpensTheSearch() throws Exception {
        MainActivity main = ApiStandIn.launch();
        PreferencesService preferences = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PreferencesService.class);
        // Three of the four saved searches begin with чай when case is ignored, yet the list below
        // shows only two of them before the server's hints.
        preferences.addSuggestion("чайник белый");
        preferences.addSuggestion("смартфон");
        preferences.addSuggestion("чайник");
        preferences.addSuggestion("Чайник с фильтром");

        AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.search_text_box);
        box.setText("чай");
        ApiStandIn.settle();
        // Rows 0 and 1 are saved searches, and rows 2 and 3 are the server's hints.
        ListAdapter hints = box.getAdapter();
        assertEquals(4, hints.getCount());
        assertEquals("Чайник Тёплый дом", text(hints.getView(2, null, null)));
        assertEquals("Чайник Стеклянный", text(hints.getView(3, null, null)));
        assertTrue(text(hints.getView(0, null, null)).toLowerCase().startsWith("чай"));

        // Clicking a hint row starts the search with that hint as the query and adds the hint to
        // the saved searches.
        hints.getView(3, null, null).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Чайник Стеклянный", search.getStringExtra("query"));
        assertTrue(preferences.getSavedSuggestions().contains("Чайник Стеклянный"));

        SearchActivitySidebar sidebarSearch = Robolectric.buildActivity(SearchActivitySidebar.class).setup().get();
        ((AutoCompleteTextView) sidebarSearch.findViewById(R.id.search_text_box)).setText("смарт");
        ApiStandIn.settle();
        ListView list = (ListView) sidebarSearch.findViewById(R.id.list_view);
        // The saved search comes first, then the server's hint.
        assertEquals("смартфон", text(list.getAdapter().getView(0, null, list)));
        assertEquals("Смартфон Альфа 5", text(list.getAdapter().getView(1, null, list)));
    }
}
