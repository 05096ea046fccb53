/*
 * Launches the main screen, clicks banner pages 1 and 2, and checks that they open
 * BestPricesActivity and BestGoodsActivity. Each of those screens is then built from the intent
 * its banner started, so its extras come from the main screen. Each list is waited for and checked
 * for its row count. The first goods row must open CardActivity with that goods id, and the first
 * price row must show "-7%" and a logo and open card "101".
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.DeliveryResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BestGoodsAndPricesTest {

    /**
     * The pager keeps neighbouring pages as children in no fixed order, so the page is found by
     * its image tag; every image tag must be an Integer for the unboxing to work.
     */
    private static Intent banner(MainActivity main, int page) {
        ViewPager banners = (ViewPager) main.findViewById(R.id.gallery_pager);
        banners.setCurrentItem(page);
        ApiStandIn.settle();
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (((Integer) banners.getChildAt(i).findViewById(R.id.image).getTag()) == page) {
                banners.getChildAt(i).findViewById(R.id.image).performClick();
            }
        }
        // Gives null if no child carried the requested page, since nothing was clicked.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void bannersOpenBestGoodsAndBestPricesWhoseRowsOpenTheCard() throws Exception {
        MainActivity main = ApiStandIn.launch();
        Intent bestPrices = banner(main, 1);
        assertEquals(BestPricesActivity.class.getName(), bestPrices.getComponent().getClassName());
        Intent bestGoods = banner(main, 2);
        assertEquals(BestGoodsActivity.class.getName(), bestGoods.getComponent().getClassName());

        BestGoodsActivity goods = Robolectric.buildActivity(BestGoodsActivity.class, bestGoods).setup().get();
        ApiStandIn.settle();
        ListView goodsList = (ListView) goods.findViewById(R.id.best_goods_list);
        // Five goods are expected from the data ApiServer serves.
        assertEquals(5, goodsList.getAdapter().getCount());
        DeliveryResult first = (DeliveryResult) goodsList.getAdapter().getItem(0);
        goodsList.performItemClick(goodsList.getAdapter().getView(0, null, goodsList), 0, 0);
        Intent card = shadowOf(goods).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(first.getGoodsId(), card.getStringExtra("cardId"));

        BestPricesActivity prices = Robolectric.buildActivity(BestPricesActivity.class, bestPrices).setup().get();
        ApiStandIn.settle();
        ListView pricesList = (ListView) prices.findViewById(R.id.best_goods_list);
        // a caption, then the three goods offered by more than one shop
        assertEquals(4, pricesList.getAdapter().getCount());
        // Position 1 is the first goods row after the caption row.
        TextView change = (TextView) pricesList.getAdapter().getView(1, null, pricesList).findViewById(R.id.price_change);
        assertEquals("-7%", change.getText().toString());
        // A second settle lets the logo image load after the rows are laid out.
        ApiStandIn.settle();
        // getChildAt(1) is the row that is actually laid out, unlike the fresh adapter view used
        // for the text check.
        assertTrue("a best price shows its logo", ((ImageView) pricesList.getChildAt(1).findViewById(R.id.card_logo)).getDrawable() != null);
        // The click is given no view, so the expected card id depends only on position 1.
        pricesList.performItemClick(null, 1, 1);
        assertEquals("101", shadowOf(prices).getNextStartedActivity().getStringExtra("cardId"));
    }
}
