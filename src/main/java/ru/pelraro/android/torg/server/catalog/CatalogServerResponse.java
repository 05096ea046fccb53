/*
 * Response type for the catalog call, whose body holds the catalog hash and the category list
 * mapped from the catalog_hash and categories JSON keys.
 */
package ru.pelraro.android.torg.server.catalog;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.CatalogCategory;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CatalogServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CatalogServerResponse.CustomResponseBody> {

    public class CustomResponseBody extends ResponseBody {
        @JsonProperty("catalog_hash")
        private String catalogHash;
        @JsonProperty("categories")
        private ArrayList<CatalogCategory> categories;

        public List<CatalogCategory> getCategories() {
            return categories;
        }

        public void setCategories(ArrayList<CatalogCategory> categories) {
            this.categories = categories;
        }

        public String getCatalogHash() {
            return catalogHash;
        }

        public void setCatalogHash(String catalogHash) {
            this.catalogHash = catalogHash;
        }
    }

}
