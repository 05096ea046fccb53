/*
 * Walks the catalogue from a second-level category down to a goods list, checks price sorting and
 * an empty category, then runs the parametric filter screen. It checks both the narrowed result
 * and the request the server received. Each screen is built from the intent the previous one
 * queued, read through its Robolectric shadow, so the steps must run in this order.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.DeliveryResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowseTest {

    /**
     * Full Robolectric setup, then ApiStandIn.settle, so lists are already filled when the screen
     * is returned.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ApiStandIn.settle();
        return activity;
    }

    /**
     * Clicks a list row by position with no row view, using the position as the id too, and
     * returns the intent that click queued, or null if it queued none.
     */
    private static Intent tap(android.app.Activity screen, int listId, int row) {
        ListView list = (ListView) screen.findViewById(listId);
        list.performItemClick(null, row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Collects goods names in adapter order, skipping positions whose item is null, so only real
     * goods rows are counted.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                names.add(((DeliveryResult) adapter.getItem(i)).getGoodsName());
            }
        }
        return names;
    }

    @Test
    public void categoriesLeadToGoodsAndFiltersNarrowThem() throws Exception {
        ApiStandIn.launch();
        ApiServer server = ApiStandIn.start(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("categoryId", "2").putExtra("categoryName", "Бытовая техника");
        CategoriesActivity level2 = open(CategoriesActivity.class, start);

        // Row 0 of the level-2 list is itself a category, so it opens another category list and
        // passes level 3.
        Intent deeper = tap(level2, R.id.categories_listview, 0);
        assertEquals(CategoriesActivity.class.getName(), deeper.getComponent().getClassName());
        assertEquals(3, deeper.getIntExtra("level", 0));
        CategoriesActivity level3 = open(CategoriesActivity.class, deeper);
        // At level 3, row 0 opens the goods list for category 211 instead of a deeper category
        // list.
        Intent kettles = tap(level3, R.id.categories_listview, 0);
        assertEquals(ResultsDeliveryActivity.class.getName(), kettles.getComponent().getClassName());
        assertEquals("211", kettles.getStringExtra("categoryId"));
        ResultsDeliveryActivity goods = open(ResultsDeliveryActivity.class, kettles);
        ListView list = (ListView) goods.findViewById(R.id.results_delivery_listview);
        assertEquals(2, names(list.getAdapter()).size());
        // After sorting by price, the cheapest kettle, priced from 1490, comes first.
        goods.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        assertEquals("Чайник Тёплый дом", names(list.getAdapter()).get(0));
        assertEquals(1490.0, ((DeliveryResult) list.getAdapter().getItem(0)).getPriceBracket().getFrom(), 0);

        // The same intent with category 212 swapped in; that category has no goods, and the list
        // must then be hidden rather than shown empty.
        ResultsDeliveryActivity none = open(ResultsDeliveryActivity.class, new Intent(kettles).putExtra("categoryId", "212"));
        assertFalse(none.findViewById(R.id.results_delivery_listview).isShown());

        // Category 11 is opened with hasFilter set; from here the refine button leads to the
        // filter screen.
        Intent phones = new Intent(RuntimeEnvironment.getApplication(), ResultsDeliveryActivity.class)
                .putExtra("categoryId", "11").putExtra("hasFilter", true).putExtra("categoryName", "Телефоны");
        ResultsDeliveryActivity filtered = open(ResultsDeliveryActivity.class, phones);
        filtered.findViewById(R.id.refine_button).performClick();
        Intent filters = shadowOf(filtered).getNextStartedActivity();
        SearchParamsActivity params = open(SearchParamsActivity.class, filters);
        ExpandableListView groups = (ExpandableListView) params.findViewById(R.id.list_view);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Ticks the first two options of group 0. Group 1's first child holds the price range,
        // with min and max fields.
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).performClick();
        groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups).performClick();
        View price = groups.getExpandableListAdapter().getChildView(1, 0, false, null, groups);
        // The values 10000 and 20000 must reach the server joined as 10000;20000 in the request
        // params.
        type((EditText) price.findViewById(R.id.slider_min), "10000");
        type((EditText) price.findViewById(R.id.slider_max), "20000");
        params.findViewById(R.id.search_button).performClick();
        Intent chosen = shadowOf(params).getNextStartedActivity();
        ResultsDeliveryActivity chosenPhones = open(ResultsDeliveryActivity.class, chosen);
        ListView chosenList = (ListView) chosenPhones.findViewById(R.id.results_delivery_listview);
        assertEquals(1, names(chosenList.getAdapter()).size());
        assertEquals("Смартфон Альфа 5", names(chosenList.getAdapter()).get(0));
        // requests records the calls the server received; the last one must be the parametric
        // search that the filter screen triggered.
        Map<String, Object> last = server.requests.get(server.requests.size() - 1);
        assertTrue(((String) last.get("path")).endsWith("/search/parametric"));
        String sentParams = String.valueOf(((Map<String, Object>) last.get("request")).get("params"));
        assertTrue(sentParams, sentParams.contains("10000;20000"));
    }

    /**
     * Sets the text and then calls the field's focus-change listener with hasFocus false, as when
     * the user leaves the field. The field must have a listener set, or this throws
     * NullPointerException.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }
}
