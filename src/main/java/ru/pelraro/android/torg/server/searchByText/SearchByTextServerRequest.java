/*
 * Builds the text search request from five positional arguments: search text, category id, sort
 * list, start index and result count. setParams writes the text and category into a fresh body and
 * wraps sort, start and length in an SRange set as its range. It fills a fresh header with the
 * client version, the client id and, when preferences hold one, the location. The base setParams
 * runs only after both parts are complete.
 */
package ru.pelraro.android.torg.server.searchByText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class SearchByTextServerRequest
		extends
		AbstractServerRequest<AbstractServerRequest.RequestHeader, SearchByTextServerRequest.CustomRequestBody> {

	public void setParams(Object... params) {

		// Initializing header of request
		header = new RequestHeader();

		// Initializing body of request
		request = new CustomRequestBody();
		// Arguments 0 and 1 must be Strings or null, 2 a collection of string maps or null, and 3
		// and 4 Integers. A wrong type or too few arguments becomes a RuntimeException.
		try {
			// Getting text query
            request.setSearchText((String) params[0]);
            // Getting category ID
            request.setCategoryId((String) params[1]);

            // Getting search range
            SRange sRange = new SRange();
            // Copying into a new ArrayList detaches the request from the caller's list but not
            // from its maps. With null, sortBy stays null.
            if (params[2] != null) sRange.setSortBy(new ArrayList<HashMap<String, String>>((Collection<? extends HashMap<String, String>>) params[2]));
            sRange.setStart((Integer)params[3]);
            sRange.setLength((Integer)params[4]);
            request.setRange(sRange);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Initializing version of client
		header.setClientVersion(preferencesService.getVersionId());
		// Initializing client id
		header.setClientId(preferencesService.getClientID());

        // Initializing geo location of client
        if (preferencesService.getLocation() != null) {
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }

		super.setParams(params);
	}

	/**
	 * Adds a sort_by list of string maps to the inherited Range, serialized alongside the start
	 * and length set on it.
	 */
	public static class SRange extends
        AbstractServerRequest.Range {

        @JsonProperty("sort_by")
        private List<HashMap<String, String>> sortBy;

        public List<HashMap<String, String>> getSortBy() {
            return sortBy;
        }

        public void setSortBy(List<HashMap<String, String>> sortBy) {
            this.sortBy = sortBy;
        }
    }

	public class CustomRequestBody extends
            AbstractServerRequest.RequestBody<SRange> {

		@JsonProperty("search_text")
		private String searchText;

		public String getSearchText() {
			return searchText;
		}

		public void setSearchText(String searchText) {
			this.searchText = searchText;
		}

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
