/*
 * Drives a product card screen end to end against the server that ApiStandIn.start returns. That
 * server's in-memory data is edited before the card opens, so that comment paging has more than
 * one page. After checking the card's own fields, the test follows each button to its screen:
 * properties (also across recreation), news, offers with price sorting, comments with paging, the
 * full-screen gallery and the stores map. Each click's started intent is popped from the card's
 * shadow queue, so the same card object is clicked again and again in this order.
 */
package ru.pelraro.android.torg.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.Comment;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.widgets.GalleryPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Builds the screen through Robolectric's full create-to-resume setup and then calls
     * ApiStandIn.settle, so the views the caller reads already hold the loaded data.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ApiStandIn.settle();
        return activity;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and pops the next intent the screen started. getNextStartedActivity removes
     * it from the queue, so each later click reads its own intent, and the result is null if the
     * click started nothing.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardShowsItsDetailsAndLeadsToItsScreens() throws Exception {
        ApiStandIn.launch();
        ApiServer server = ApiStandIn.start(RuntimeEnvironment.getApplication());
        // Takes the comments list of the first goods entry and edits it in place. The server
        // serves from this same data, so this must happen before the card opens.
        List<Map<String, Object>> comments = (List<Map<String, Object>>) ((List<Map<String, Object>>) server.data.get("goods")).get(0).get("comments");
        // Twenty-two copies of the second comment, each with its own author name, push the total
        // past the first page of 20, so the comments screen has a second page to load.
        for (int i = 0; i < 22; i++) {
            Map<String, Object> comment = new HashMap<String, Object>(comments.get(1));
            comment.put("author", "Покупатель " + i);
            comments.add(comment);
        }
        CardActivity card = open(CardActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("cardId", "101").putExtra("cardName", "Смартфон Альфа 5"));
        // Drops every character that is not a digit, a lowercase Cyrillic letter or a plain space.
        // Currency signs and other separators vanish, and the text must then reduce exactly to the
        // range below.
        String price = text(card, R.id.card_price_text).replaceAll("[^0-9а-я ]", "");
        assertTrue(price, price.matches("от 18490 до 21000 руб"));
        assertEquals("4.5", text(card, R.id.good_rating_text));
        assertTrue(text(card, R.id.offers_count_text).startsWith("3 "));
        assertEquals("Магазины на карте: 3", text(card, R.id.stores_count_text));
        GalleryPager gallery = (GalleryPager) card.findViewById(R.id.card_images);
        // One dot per gallery image; the two here match the two URLs the full-screen view receives
        // later.
        assertEquals(2, ((LinearLayout) card.findViewById(R.id.gallery_pager_dots)).getChildCount());

        ActivityController<CardPropertiesActivity> properties = Robolectric.buildActivity(CardPropertiesActivity.class,
                click(card, R.id.card_properties_button)).setup();
        ApiStandIn.settle();
        LinearLayout groups = (LinearLayout) properties.get().findViewById(R.id.card_properties_container);
        assertTrue(((TextView) groups.getChildAt(1).findViewById(R.id.properties_group_name)).getText().toString().contains("Экран"));
        // The row count before recreation; if the loader's second delivery appended rows instead
        // of replacing them, the count afterwards would be larger.
        int shown = groups.getChildCount();
        // turning the device recreates the screen, and its loader delivers again
        properties.recreate();
        ApiStandIn.settle();
        assertEquals(shown, ((LinearLayout) properties.get().findViewById(R.id.card_properties_container)).getChildCount());

        CardNewsActivity news = open(CardNewsActivity.class, click(card, R.id.card_news_button));
        assertEquals(2, ((ListView) news.findViewById(R.id.news_list)).getAdapter().getCount());

        // The offers screen gets this flag to know it was opened from a card.
        Intent offersIntent = click(card, R.id.card_suggestions_button);
        assertTrue(offersIntent.getBooleanExtra("from_card_activity", false));
        CardOffersActivity offers = open(CardOffersActivity.class, offersIntent);
        // The first click sorts cheapest first (18490 on top), and the second click reverses the
        // order (21000 on top).
        offers.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        ListView offerList = (ListView) offers.findViewById(R.id.card_offers);
        assertEquals(18490.0, ((DeliveryResult) offerList.getAdapter().getItem(0)).getPrice(), 0);
        offers.findViewById(R.id.sortByPrice).performClick();
        ApiStandIn.settle();
        assertEquals(21000.0, ((DeliveryResult) offerList.getAdapter().getItem(0)).getPrice(), 0);
        // After the descending sort, row 0 is the 21000 offer, so the offer screen it opens must
        // receive that offer's id, o3.
        offerList.performItemClick(offerList.getAdapter().getView(0, null, offerList), 0, 0);
        Intent offer = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("o3", offer.getStringExtra("offerId"));

        CommentsActivity commentsScreen = open(CommentsActivity.class, click(card, R.id.good_rating_users_count));
        ListView commentList = (ListView) commentsScreen.findViewById(R.id.comments_list);
        // Only the first page is loaded: 20 comments.
        assertEquals(20, commentList.getAdapter().getCount());
        // reaching the end of the list loads the next page
        ((AbsListView.OnScrollListener) shadowOf(commentList).getOnScrollListener()).onScroll(commentList, 15, 5, 20);
        ApiStandIn.settle();
        // The scroll above counts as reaching the end because the first visible row 15 plus 5
        // visible rows equals the 20 loaded; the next page then brings five more, for 25.
        assertEquals(25, commentList.getAdapter().getCount());
        // Clicks position 1 with no row view; the comment it opens must list Батарея as cons and
        // Цена as pros.
        commentList.performItemClick(null, 1, 1);
        Intent one = shadowOf(commentsScreen).getNextStartedActivity();
        CommentActivity comment = open(CommentActivity.class, one);
        assertEquals("Батарея", text(comment, R.id.comment_cons));
        assertEquals("Цена", text(comment, R.id.comment_pros));

        ((android.support.v4.view.ViewPager) card.findViewById(R.id.gallery_pager)).getChildAt(0).findViewById(R.id.image).performClick();
        // The gallery opens its full-screen view for a result, so the intent is read from the
        // for-result queue rather than from getNextStartedActivity.
        Intent full = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(2, full.getStringArrayListExtra("urls").size());
        // Returning picture_number 1 from the full-screen view must move the card's gallery to
        // page 1, the second picture.
        shadowOf(card).receiveResult(full, Activity.RESULT_OK, new Intent().putExtra("picture_number", 1));
        assertEquals(1, gallery.getCurrentItem());

        // The stores map gets the card's id, 101, so it can load that card's shops.
        Intent map = click(card, R.id.storesOnMapContainer);
        assertEquals(StoresMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("101", map.getStringExtra("cardId"));
    }
}
