/*
 * Holds a parametric search reply: the found items, the returned range, a spelling-corrected query
 * and a flag for refining the category.
 */
package ru.pelraro.android.torg.server.advResultsDelivery;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class ParametricSearchServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, ParametricSearchServerResponse.ResponseBody> {
    public static class ResponseBody extends AbstractServerResponse.ResponseBody{

        /**
         * Read from corrected_text and stays null when the reply does not have it.
         */
        @JsonProperty("corrected_text")
        private String correctedText;
        /**
         * A primitive, so it reads as false when refine_category is missing.
         */
        @JsonProperty("refine_category")
        private boolean refineCategory;
        /**
         * Stays null when the reply has no results.
         */
        private ArrayList<DeliveryResult> results;
        private Range range;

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


        /**
         * Overrides the base body's range accessors so that the range is stored in this class's
         * own field.
         */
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
