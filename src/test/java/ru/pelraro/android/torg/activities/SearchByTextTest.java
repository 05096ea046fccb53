/*
 * Runs a text search from the main screen's search box and follows the results through paging, the
 * price and popularity sorts, category refinement, an empty result and an offline attempt.
 * addPhones first enlarges the server's data so the query has more than one page. prices then
 * reads each loaded row's lowest price so the order can be checked.
 */
package ru.pelraro.android.torg.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.DeliveryResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchByTextTest {

    @SuppressWarnings("unchecked")
    private static void addPhones(ApiServer server, int count) {
        List<Map<String, Object>> goods = (List<Map<String, Object>>) server.data.get("goods");
        List<Map<String, Object>> offers = (List<Map<String, Object>>) server.data.get("offers");
        for (int i = 0; i < count; i++) {
            Map<String, Object> phone = new HashMap<String, Object>(goods.get(1));
            phone.put("id", "9" + i);
            phone.put("name", "Смартфон Тест " + i);
            goods.add(phone);
            Map<String, Object> offer = new HashMap<String, Object>(offers.get(3));
            offer.put("id", "t" + i);
            offer.put("goods", "9" + i);
            offer.put("price", 1000.0 + i);
            offers.add(offer);
        }
    }

    /**
     * Opens the search screen straight from an intent that carries the query, without going
     * through the search box.
     */
    private static SearchActivity search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", query);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ApiStandIn.settle();
        return screen;
    }

    /**
     * The lowest price of each row whose item is not null, in list order.
     */
    private static List<Double> prices(ListAdapter adapter) {
        List<Double> prices = new ArrayList<Double>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                prices.add(((DeliveryResult) item).getPriceBracket().getFrom());
            }
        }
        return prices;
    }

    @Test
    public void resultsPageOnSortAndRefine() throws Exception {
        // a device that knows where it is: no location lookup, whose timer would show its own toast
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        MainActivity main = ApiStandIn.launch();
        ApiServer server = ApiStandIn.start(RuntimeEnvironment.getApplication());
        addPhones(server, 22);

        AutoCompleteTextView box = (AutoCompleteTextView) main.findViewById(R.id.search_text_box);
        box.setText("смартфон");
        // Masks the box's IME options down to the action bits and fires that action, as pressing
        // the keyboard's action key would; the main screen then queues the search screen.
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ApiStandIn.settle();
        ListView list = (ListView) screen.findViewById(R.id.results_delivery_listview);
        ListAdapter results = list.getAdapter();
        // Only the first page is loaded: 20 priced rows.
        assertEquals(20, prices(results).size());
        // the loading row at the end asks for the next page
        results.getView(results.getCount() - 1, null, list);
        ApiStandIn.settle();
        // Twenty plus the next page gives 25, the same count the refine screen reports later.
        assertEquals(25, prices(list.getAdapter()).size());

        screen.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        List<Double> ascending = prices(list.getAdapter());
        // Ascending order: the cheapest added phone, 1000.0, comes first.
        assertEquals(1000.0, ascending.get(0), 0);
        assertTrue(ascending.get(0) <= ascending.get(19));
        screen.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        // A second click reverses the order, putting the most expensive result, 45990, on top.
        assertEquals(45990.0, prices(list.getAdapter()).get(0), 0);
        screen.findViewById(R.id.sortByPopularity).performClick();
        ApiStandIn.settle();
        assertEquals(18490.0, prices(list.getAdapter()).get(0), 0);
        // After choosing popularity, the last request's range carries no sort_by.
        Map<String, Object> lastRange = (Map<String, Object>) ((Map<String, Object>) server.requests.get(server.requests.size() - 1).get("request")).get("range");
        assertEquals(null, lastRange.get("sort_by"));

        screen.findViewById(R.id.refine_button).performClick();
        Intent refine = shadowOf(screen).getNextStartedActivity();
        RefineCategoriesActivity categories = Robolectric.buildActivity(RefineCategoriesActivity.class, refine).setup().get();
        ApiStandIn.settle();
        ListView categoryList = (ListView) categories.findViewById(R.id.categories_listview);
        // The first category shows 25, the number of results the query found.
        TextView count = (TextView) categoryList.getAdapter().getView(0, null, categoryList).findViewById(R.id.category_count);
        assertEquals("25", count.getText().toString());
        categoryList.performItemClick(null, 0, 0);
        Intent within = shadowOf(categories).getNextStartedActivity();
        // Choosing the category keeps the query and adds category 11, so the search narrows to
        // that category.
        assertEquals("11", within.getStringExtra("categoryId"));
        assertEquals("смартфон", within.getStringExtra("query"));

        SearchActivity nothing = search("пылесос для луны");
        // A query with no matches hides the results list.
        assertTrue(nothing.findViewById(R.id.results_delivery_listview).getVisibility() != android.view.View.VISIBLE);

        // offline, the search is not sent and the user is told
        int sentBefore = server.requests.size();
        // With a null active network, the device looks offline to the app.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("чайник");
        // No new request was recorded while offline.
        assertEquals(sentBefore, server.requests.size());
        assertEquals("Нет соединения с интернетом", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
