/*
 * Response type for the root-catalog call. Its body carries a catalog hash under catalog_hash and
 * a list of top-level categories.
 */
package ru.pelraro.android.torg.server.catalogroot;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.TopCategoryV2;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CatalogRootServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CatalogRootServerResponse.CustomResponseBody> {

    public static class CustomResponseBody extends ResponseBody {

        @JsonProperty("catalog_hash")
        private String catalogHash;

        /**
         * Has no JsonProperty annotation, so Jackson maps it through the getter and setter under
         * the default key categories.
         */
        private ArrayList<TopCategoryV2> categories;

        public String getCatalogHash() {
            return catalogHash;
        }

        public void setCatalogHash(String catalogHash) {
            this.catalogHash = catalogHash;
        }

        public ArrayList<TopCategoryV2> getCategories() {
            return categories;
        }

        public void setCategories(ArrayList<TopCategoryV2> categories) {
            this.categories = categories;
        }
    }


}
