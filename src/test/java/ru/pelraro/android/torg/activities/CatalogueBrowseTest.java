package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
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

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ApiStandIn.settle();
        return activity;
    }

    private static Intent tap(android.app.Activity screen, int listId, int row) {
        ListView list = (ListView) screen.findViewById(listId);
        list.performItemClick(null, row, row);
        return shadowOf(screen).getNextStartedActivity();
    }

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

        Intent deeper = tap(level2, R.id.categories_listview, 0);
        assertEquals(CategoriesActivity.class.getName(), deeper.getComponent().getClassName());
        assertEquals(3, deeper.getIntExtra("level", 0));
        CategoriesActivity level3 = open(CategoriesActivity.class, deeper);
        Intent kettles = tap(level3, R.id.categories_listview, 0);
        assertEquals(ResultsDeliveryActivity.class.getName(), kettles.getComponent().getClassName());
        assertEquals("211", kettles.getStringExtra("categoryId"));
        ResultsDeliveryActivity goods = open(ResultsDeliveryActivity.class, kettles);
        ListView list = (ListView) goods.findViewById(R.id.results_delivery_listview);
        assertEquals(2, names(list.getAdapter()).size());
        goods.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        assertEquals("Чайник Тёплый дом", names(list.getAdapter()).get(0));
        assertEquals(1490.0, ((DeliveryResult) list.getAdapter().getItem(0)).getPriceBracket().getFrom(), 0);

        ResultsDeliveryActivity none = open(ResultsDeliveryActivity.class, new Intent(kettles).putExtra("categoryId", "212"));
        assertFalse(none.findViewById(R.id.results_delivery_listview).isShown());

        Intent phones = new Intent(RuntimeEnvironment.getApplication(), ResultsDeliveryActivity.class)
                .putExtra("categoryId", "11").putExtra("hasFilter", true).putExtra("categoryName", "Телефоны");
        ResultsDeliveryActivity filtered = open(ResultsDeliveryActivity.class, phones);
        filtered.findViewById(R.id.refine_button).performClick();
        Intent filters = shadowOf(filtered).getNextStartedActivity();
        SearchParamsActivity params = open(SearchParamsActivity.class, filters);
        ExpandableListView groups = (ExpandableListView) params.findViewById(R.id.list_view);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        View beta = groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups);
        beta.performClick();
        params.findViewById(R.id.search_button).performClick();
        Intent chosen = shadowOf(params).getNextStartedActivity();
        ArrayList<HashMap<String, String>> sent = (ArrayList<HashMap<String, String>>) chosen.getSerializableExtra("params");
        assertEquals("beta", sent.get(0).get("value"));
        ResultsDeliveryActivity betaPhones = open(ResultsDeliveryActivity.class, chosen);
        ListView betaList = (ListView) betaPhones.findViewById(R.id.results_delivery_listview);
        assertEquals(1, names(betaList.getAdapter()).size());
        assertEquals("Смартфон Бета Мини", names(betaList.getAdapter()).get(0));
        Map<String, Object> last = server.requests.get(server.requests.size() - 1);
        assertTrue(((String) last.get("path")).endsWith("/search/parametric"));
    }
}
