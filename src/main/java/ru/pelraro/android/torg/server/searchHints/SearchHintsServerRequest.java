/*
 * Search-suggestion request: setParams puts the typed text into the body as search_text and fills
 * the header from stored preferences, adding the position only when one is stored.
 */
package ru.pelraro.android.torg.server.searchHints;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class SearchHintsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, SearchHintsServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();
		try {
			// params[0] must be a String; a missing or wrongly typed argument comes out as a
			// RuntimeException that wraps the cast or index error.
			request.setSearchText((String) params[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// Without a stored location the header's location stays null.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}

	public static class CustomRequestBody extends RequestBody {

		@JsonProperty("search_text")
		private String searchText;

		public String getSearchText() {
			return searchText;
		}

		public void setSearchText(String searchText) {
			this.searchText = searchText;
		}
	}
}
