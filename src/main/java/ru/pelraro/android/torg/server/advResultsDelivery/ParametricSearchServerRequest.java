/*
 * Builds the body and header of a paged search request from five positional arguments: sort order,
 * start index, page length, search parameters and category id.
 */
package ru.pelraro.android.torg.server.advResultsDelivery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;
import ru.pelraro.android.torg.server.resultsdelivery.ResultsDeliveryServerRequest;

/**
 * Запрос постраничного поиска.
 */

public class ParametricSearchServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, ParametricSearchServerRequest.CustomRequestBody> {

    /**
     * Arguments must come in the order sortBy, start, length, params, categoryId, with start and
     * length as Integer. Fewer than five arguments, or a wrong type, end in a RuntimeException.
     * For example, setParams(sort, 0, 20, filters, "7") asks for items 0 to 19 of category 7. The
     * header and body are recreated on every call, so nothing from an earlier search remains. A
     * location is added only when preferences hold one. The whole argument array is then passed on
     * to the superclass.
     */
    @Override
    public void setParams(Object... params) {
        header = new AbstractServerRequest.RequestHeader();
        request = new ParametricSearchServerRequest.CustomRequestBody();
        try {
            ResultsDeliveryServerRequest.SRange range = new  ResultsDeliveryServerRequest.SRange();
            final ArrayList<HashMap<String,String>> sortBy = (ArrayList<HashMap<String,String>>) params[0]; // параметры сортировки
            range.setSortBy(sortBy);
            range.setStart((Integer) params[1]); // Начинать выдачу c элемента start (нумерация начинается с 0)
            range.setLength((Integer) params[2]);// Количество элементов
            request.setRange(range);
            request.setParams((ArrayList<HashMap<String, String>>) params[3]); // параметры поиска
            request.setCategoryId((String) params[4]); // category_id
        } catch (Exception e) {
            throw new RuntimeException(e); // этого быть не должно
        }
        header.setClientVersion(preferencesService.getVersionId());
        header.setClientId(preferencesService.getClientID());
        if (preferencesService.getLocation() != null) {
            header.setLocation(new AbstractServerRequest.RequestHeader.GeoPosition(
                    preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        super.setParams(params);
    }

    public static class CustomRequestBody extends  AbstractServerRequest.RequestBody<ResultsDeliveryServerRequest.SRange> {
        /**
         * Sent in JSON as category_id.
         */
        @JsonProperty(value="category_id")
        private String categoryId;
        private List<HashMap<String, String>> params;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public List<HashMap<String, String>> getParams() {
            return params;
        }

        public void setParams(List<HashMap<String, String>> params) {
            this.params = params;
        }
    }
}
