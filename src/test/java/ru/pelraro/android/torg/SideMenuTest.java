/*
 * Opens the side menu from the main screen's caption and clicks its rows. Rows 1 to 4, 6 and 9
 * must start their screens, row 7 must show a share question with a "Да" button, and row 8 a
 * different dialog asking for a rating. After a promo answer with four banners is passed to
 * loadDataSuccess, the next-to-last row must open AllPromoApps.
 */
package ru.pelraro.android.torg;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.pelraro.android.torg.activities.AllPromoApps;
import ru.pelraro.android.torg.activities.BestGoodsActivity;
import ru.pelraro.android.torg.activities.BestPricesActivity;
import ru.pelraro.android.torg.activities.HoroscopeActivity;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.activities.SearchActivitySidebar;
import ru.pelraro.android.torg.activities.SelectCityActivity;
import ru.pelraro.android.torg.widgets.HelpDialog;
import ru.pelraro.ecommerce.mobile.mrgservice.MRGSJson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * The row view comes fresh from the adapter, so a row is clicked whether or not it is laid
     * out; position and id are both the row index.
     */
    private static void click(ListView menu, int row) {
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
    }

    @Test
    public void menuButtonShowsTheMenuAndEachRowStartsItsScreen() throws Exception {
        MainActivity main = ApiStandIn.launch();
        View menuButton = main.findViewById(R.id.caption_container).findViewById(R.id.side_bar_button);
        ListView menu = (ListView) main.findViewById(R.id.menuList);
        menuButton.performClick();

        // Null marks the rows with no screen to check in this loop: row 0, row 5, and rows 7 and
        // 8, which show dialogs instead.
        Class<?>[] screens = {null, SearchActivitySidebar.class, HoroscopeActivity.class, BestGoodsActivity.class,
                BestPricesActivity.class, null, SelectCityActivity.class, null, null, HelpDialog.class};
        for (int row = 1; row < screens.length; row++) {
            if (screens[row] != null) {
                click(menu, row);
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[row].getName(), started.getComponent().getClassName());
            }
        }
        click(menu, 7);
        ApiStandIn.settle();
        // The settle lets the share dialog be created before it is read as the latest dialog.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the share row asks to share the app", share.isShowing());
        assertEquals("Да", share.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        share.dismiss();
        click(menu, 8);
        ApiStandIn.settle();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Comparing identity with share shows that row 8 opened a new dialog rather than leaving
        // the old one.
        assertTrue("the rate row asks for a rating", rate != share && rate.isShowing());

        // the ad server's answer, as the SDK hands it on: four app banners, one more than the menu shows
        String banner = "{\"title\":\"App\",\"trackingLink\":\"http://localhost:8765/app\",\"statistics\":[{\"url\":\"http://localhost:8765/gif\"}]}";
        String promo = "{\"showcaseApps\":{\"settings\":{\"icon_status\":[]},\"banners\":["
                + banner + "," + banner + "," + banner + "," + banner + "]}}";
        // loadDataSuccess is given both the parsed map and the raw text of the same answer.
        main.loadDataSuccess(MRGSJson.mapWithString(promo), promo);
        // With the banners loaded, the next-to-last row is expected to open the full list of
        // promoted apps.
        click(menu, menu.getAdapter().getCount() - 2);
        assertEquals(AllPromoApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
