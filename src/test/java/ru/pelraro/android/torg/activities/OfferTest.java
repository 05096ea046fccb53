/*
 * Exercises an offer screen and the stores map it leads to, against the server that
 * ApiStandIn.start returns. The telephony feature and the network state are switched on the shared
 * application between steps, and the order matters. The call button is tried first with telephony
 * and then without it. The card's map page is first requested offline and then again online. The
 * server's recorded requests are used to check what was sent, and its mutable offers data is
 * extended to create a second page of shops.
 */
package ru.pelraro.android.torg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

    /**
     * Opens an offer with its id, its store name and a fixed product name, then settles so the
     * loaded fields can be read.
     */
    private static OfferActivity offer(String id, String store) {
        OfferActivity screen = Robolectric.buildActivity(OfferActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("offerId", id).putExtra("storeName", store).putExtra("offerName", "Смартфон Альфа 5")).setup().get();
        ApiStandIn.settle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Drains the screen's queue of started intents and returns the last one, or null if nothing
     * was started. Earlier clicks may have left intents in the queue, so only the newest is
     * checked.
     */
    private static Intent lastStarted(Activity screen) {
        Intent last = null;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offerDetailsCallSiteCommentsAndShopsOnTheMap() throws Exception {
        ApiStandIn.launch();
        ApiServer server = ApiStandIn.start(RuntimeEnvironment.getApplication());
        OfferActivity screen = offer("o1", "Электромир");
        // Only the digits are compared, so the currency sign and spacing in the price text don't
        // matter.
        assertEquals("19990", text(screen, R.id.offer_price_text).replaceAll("[^0-9]", ""));
        assertEquals("4.5", text(screen, R.id.offer_rating_text));
        assertEquals("3", text(screen, R.id.offer_stores_count));

        // With telephony on, the call button reports the call to the server and then dials the
        // store.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        screen.findViewById(R.id.offer_call_button).performClick();
        ApiStandIn.settle();
        Map<String, Object> call = server.requests.get(server.requests.size() - 1);
        assertEquals("/api/1.0/offer/call_store", call.get("path"));
        assertEquals("o1", ((Map<String, Object>) call.get("request")).get("offer_id"));
        Intent dial = lastStarted(screen);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+74951234567", dial.getDataString());

        // Without telephony, the user gets a toast instead of a call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        screen.findViewById(R.id.offer_call_button).performClick();
        ApiStandIn.settle();
        assertEquals("Ваше устройство не может звонить", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        screen.findViewById(R.id.go_to_offer_site).performClick();
        assertEquals("http://localhost:8765/shop/s1", lastStarted(screen).getDataString());
        screen.findViewById(R.id.comments_label).performClick();
        Intent comments = lastStarted(screen);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // commentsCount is passed as a string, here "1" for offer o1.
        assertEquals("1", comments.getStringExtra("commentsCount"));

        // Offer o2 has no comments and a single picture, so its gallery has one page.
        OfferActivity plain = offer("o2", "Техносила");
        assertEquals("Отзывов пока нет", text(plain, R.id.offer_comments_count));
        assertEquals(1, ((android.support.v4.view.ViewPager) plain.findViewById(R.id.gallery_pager)).getAdapter().getCount());

        // The map is opened from the first screen, which still works after o2 was opened.
        screen.findViewById(R.id.show_offer_on_map).performClick();
        Intent mapIntent = lastStarted(screen);
        assertTrue(mapIntent.getBooleanExtra("closest", false));
        // The stored location is what the shop distance below is measured from, so it must be set
        // before the map activity is built.
        new PreferencesService(RuntimeEnvironment.getApplication()).setLocation(55.755, 37.617);
        StoresMapActivity map = Robolectric.buildActivity(StoresMapActivity.class, mapIntent).setup().get();
        ApiStandIn.settle();
        MapView mapView = (MapView) map.findViewById(R.id.map_view);
        ItemizedOverlay<?> pins = null;
        // Keeps the last ItemizedOverlay found among the map's overlays; if there is none, pins
        // stays null and the next assertion throws NullPointerException.
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                pins = (ItemizedOverlay<?>) overlay;
            }
        }
        // the shop without a location gets no pin
        assertEquals(2, pins.size());
        assertEquals("Электромир", text(map, R.id.store_name));
        assertEquals("Москва, ул. Тверская, 1", text(map, R.id.store_address));
        ListView shops = (ListView) map.findViewById(R.id.map_list);
        assertEquals("350 м", ((TextView) shops.getAdapter().getView(0, null, shops).findViewById(R.id.poi_item_text_distance)).getText().toString());
        // the footer row after the last shop opens nothing
        shops.performItemClick(null, shops.getAdapter().getCount() - 1, 0);
        // The selected store is still the first one, so the footer click changed nothing.
        assertEquals("Электромир", text(map, R.id.store_name));

        // The map's top button also dials the selected store, so telephony is switched back on
        // first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        map.findViewById(R.id.topButton).performClick();
        ApiStandIn.settle();
        assertEquals("tel:+74951234567", lastStarted(map).getDataString());

        // a card's shops come in pages; a page asked for offline is asked for again back online
        List<Map<String, Object>> offers = (List<Map<String, Object>>) server.data.get("offers");
        // Twenty copies of the first offer, with ids x0 to x19, give the server enough shops for a
        // second page.
        for (int i = 0; i < 20; i++) {
            Map<String, Object> more = new HashMap<String, Object>(offers.get(0));
            more.put("id", "x" + i);
            offers.add(more);
        }
        StoresMapActivity cardMap = Robolectric.buildActivity(StoresMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoresMapActivity.class).putExtra("cardId", "101")).setup().get();
        ApiStandIn.settle();
        ListView cardShops = (ListView) cardMap.findViewById(R.id.map_list);
        int firstPage = cardShops.getAdapter().getCount();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the page requested on the next scroll cannot be loaded.
        network.setActiveNetworkInfo(null);
        // First visible row 0 with firstPage rows visible out of firstPage in total puts the last
        // row on screen, which requests the next page.
        shadowOf(cardShops).getOnScrollListener().onScroll(cardShops, 0, firstPage, firstPage);
        ApiStandIn.settle();
        network.setActiveNetworkInfo(online);
        // The same end-of-list scroll, now back online, must fetch the page, so the count grows.
        shadowOf(cardShops).getOnScrollListener().onScroll(cardShops, 0, firstPage, firstPage);
        ApiStandIn.settle();
        assertTrue(firstPage + " then " + cardShops.getAdapter().getCount(), cardShops.getAdapter().getCount() > firstPage);
    }
}
