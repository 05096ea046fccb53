/*
 * Builds the category listing request from four positional arguments: category id, sort
 * specification, start index and result count. setParams puts the category id in the body and the
 * other three in an SRange attached as the body's range. It then fills the header from
 * preferencesService with the version, the client id and an optional location.
 */
package ru.pelraro.android.torg.server.resultsdelivery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class ResultsDeliveryServerRequest extends
        AbstractServerRequest<AbstractServerRequest.RequestHeader, ResultsDeliveryServerRequest.CustomRequestBody> {

    public void setParams(Object... params) {

        // Initializing header of request
        header = new RequestHeader();

        // Initializing body of request
        request = new CustomRequestBody();
        // Argument 0 must be a String, 1 a Collection of string maps or null, and 2 and 3
        // Integers. Anything else is rethrown as a RuntimeException after header and body have
        // already been replaced.
        try {
            // Getting category id
            request.setCategoryId((String)params[0]);

            // Getting search range
            SRange sRange = new SRange();
            // Copying into a new ArrayList keeps later changes to the caller's list out of the
            // request, though the maps inside are shared. A null list leaves sortBy unset.
            if (params[1] != null) sRange.setSortBy(new ArrayList<HashMap<String, String>>((Collection)params[1]));
            sRange.setStart((Integer)params[2]);
            sRange.setLength((Integer)params[3]);
            request.setRange(sRange);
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
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }

        super.setParams(params);
    }

    /**
     * Extends the inherited Range with a sort_by list of string maps, next to the start and length
     * set through the inherited setters.
     */
    public static class SRange extends Range {

        @JsonProperty("sort_by")
        private List<HashMap<String, String>> sortBy;

        public List<HashMap<String, String>> getSortBy() {
            return sortBy;
        }

        public void setSortBy(List<HashMap<String, String>> sortBy) {
            this.sortBy = sortBy;
        }
    }

    public static class CustomRequestBody extends RequestBody<SRange> {

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        @JsonProperty("category_id")
        private String categoryId;
    }


}
