/*
 * Launches the main screen against ApiServer and checks that the help screen opens first. It then
 * checks that the catalogue list has two header rows plus three bundled root categories, and that
 * clicking a category row starts CategoriesActivity with that category's id and name. A second
 * launch in the same test, which keeps the same preferences, must not open the help again.
 */
package ru.pelraro.android.torg;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.torg.activities.CategoriesActivity;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.widgets.HelpDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueStartTest {

    @Test
    public void launcherListsTheBundledCatalogueAndOpensACategory() throws Exception {
        ApiStandIn.start(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity the launch starts is the help screen.
        assertEquals(HelpDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) main.findViewById(R.id.catalog_listview);
        // two header rows (search box and banners), then the bundled root categories
        assertEquals(2 + 3, list.getAdapter().getCount());
        // Empties the started-activity queue, so the next read returns only what the click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Rows 0 and 1 are headers, so position 3 is the second of the three categories; the
        // expected extras are those of that row.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("categoryId"));
        assertEquals("Бытовая техника", opened.getStringExtra("categoryName"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads every activity the second launch started and fails if any of them is the help
        // screen.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse("the help shows once per version", next.getComponent().getClassName().equals(HelpDialog.class.getName()));
        }
    }
}
