/*
 * Holds the refine-category reply: the standard response header plus a body whose only added field
 * is the list of RefineResult entries from the server.
 */
package ru.pelraro.android.torg.server.refineResults;

import java.util.List;

import ru.pelraro.android.torg.entities.RefineResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class SearchRefineCategoryServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, SearchRefineCategoryServerResponse.CustomResponseBody> {

    public static class CustomResponseBody extends ResponseBody {
        // Results of search refine category query
        private List<RefineResult> results;

        /**
         * Stays null unless setResults or deserialization assigned a list.
         */
        public List<RefineResult> getResults() {
            return results;
        }

        public void setResults(List<RefineResult> results) {
            this.results = results;
        }
    }
}
