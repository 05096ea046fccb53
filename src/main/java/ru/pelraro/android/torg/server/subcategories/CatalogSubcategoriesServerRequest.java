/*
 * Subcategories request: setParams places the category id in the body as category_id and fills the
 * header with the client version, client id and, if one is stored, the user's position.
 */
package ru.pelraro.android.torg.server.subcategories;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CatalogSubcategoriesServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CatalogSubcategoriesServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();
		try {
			// params[0] must be a String; a wrong type or a missing argument is rethrown as a
			// RuntimeException.
			request.setCategoryId((String) params[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// Skipped when no location is stored, so the header then sends none.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}

	public static class CustomRequestBody extends RequestBody {

		@JsonProperty("category_id")
		private String categoryId;

		public String getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}
	}
}
