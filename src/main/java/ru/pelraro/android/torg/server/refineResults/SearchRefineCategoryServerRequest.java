/*
 * Builds the refine-category request. setParams takes the search text and category id as
 * positional arguments and puts them in a fresh body. It fills a fresh header from
 * preferencesService with the client version, the client id and, when known, the location. The
 * body fields are serialized under the names search_text and category_id.
 */
package ru.pelraro.android.torg.server.refineResults;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class SearchRefineCategoryServerRequest extends
        AbstractServerRequest<AbstractServerRequest.RequestHeader, SearchRefineCategoryServerRequest.CustomRequestBody> {

    @Override
    public void setParams(Object... params) {
        header = new RequestHeader();
        request = new CustomRequestBody();
        // Argument 0 must be the String text and argument 1 the String category id. A missing
        // argument or a wrong type is rethrown wrapped in a RuntimeException, after header and
        // request have already been replaced.
        try {
            // Getting text query
            request.setSearchText((String)params[0]);
            // Getting category ID
            request.categoryId = (String)params[1];
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Initializing version of client
        header.setClientVersion(preferencesService.getVersionId());
        // Initializing client id
        header.setClientId(preferencesService.getClientID());

        // Initializing geo location of client
        if (preferencesService.getLocation() != null) {
            // The location is set only when preferences hold one; otherwise the header keeps
            // whatever a new RequestHeader starts with.
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }

        // The base setParams runs last, after header and body are complete.
        super.setParams(params);
    }

    public class CustomRequestBody extends RequestBody {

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
    }
}
