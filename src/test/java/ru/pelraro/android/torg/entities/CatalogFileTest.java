package ru.pelraro.android.torg.entities;

import android.app.Application;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.catalogroot.CatalogRootServerResponse;
import ru.pelraro.android.torg.utils.Utils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CatalogFileTest {

    @Test
    public void bundledCatalogueIsCopiedAndARefreshIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String file = app.getString(R.string.file_name_catalog);
        CatalogObject.newInstance(app);

        CatalogRootServerResponse bundled = (CatalogRootServerResponse) Utils.deserializeJson(app, file, CatalogRootServerResponse.class);
        ArrayList<TopCategoryV2> categories = bundled.getResponse().getCategories();
        assertEquals(3, categories.size());
        assertEquals("Электроника", categories.get(0).getName());

        TopCategoryV2 added = new TopCategoryV2();
        added.setId("4");
        added.setName("Спорт");
        categories.add(added);
        bundled.getResponse().setCatalogHash("refreshed");
        Utils.serializeJson(app, file, bundled);

        CatalogRootServerResponse read = (CatalogRootServerResponse) Utils.deserializeJson(app, file, CatalogRootServerResponse.class);
        assertEquals("refreshed", read.getResponse().getCatalogHash());
        assertEquals(4, read.getResponse().getCategories().size());
        assertEquals("4", read.getResponse().getCategories().get(3).getId());
    }
}
