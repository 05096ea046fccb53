/*
 * Typed answer of the subcategories call: the body's categories list holds CategoryV2 items under
 * the categories key, next to the inherited total count.
 */
package ru.pelraro.android.torg.server.subcategories;

import java.util.List;

import ru.pelraro.android.torg.entities.CategoryV2;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CatalogSubcategoriesServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CatalogSubcategoriesServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private List<CategoryV2> categories;

		public List<CategoryV2> getCategories() {
			return categories;
		}

		public void setCategories(List<CategoryV2> categories) {
			this.categories = categories;
		}
	}
}
