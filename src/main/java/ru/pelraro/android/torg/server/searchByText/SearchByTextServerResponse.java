/*
 * Maps the text search reply body: results as DeliveryResult entries, a refine_category flag, a
 * corrected_text string and a range. The body keeps its own range field and overrides getRange and
 * setRange to use it, so calls made through the ResponseBody type reach this field.
 */
package ru.pelraro.android.torg.server.searchByText;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class SearchByTextServerResponse
        extends
        AbstractServerResponse<AbstractServerResponse.ResponseHeader, SearchByTextServerResponse.CustomResponseBody> {

    public static class CustomResponseBody extends ResponseBody {

        @JsonProperty("refine_category")
        private boolean refineCategory;

        @JsonProperty("corrected_text")
        private String correctedText;

        private ResponseBody.Range range;

        // Search results
        private ArrayList<DeliveryResult> results;

        public String getCorrectedText() {
            return correctedText;
        }

        public void setCorrectedText(String correctedText) {
            this.correctedText = correctedText;
        }

        public boolean isRefineCategory() {
            return refineCategory;
        }

        public void setRefineCategory(boolean refineCategory) {
            this.refineCategory = refineCategory;
        }

        public ArrayList<DeliveryResult> getResults() {
            return results;
        }

        public void setResults(ArrayList<DeliveryResult> results) {
            this.results = results;
        }

        @Override
        public Range getRange() {
            return range;
        }

        @Override
        public void setRange(Range range) {
            this.range = range;
        }
    }
}
