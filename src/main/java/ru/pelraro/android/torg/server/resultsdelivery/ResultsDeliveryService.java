/*
 * Sends the category listing. performRequest forwards its four arguments in the order
 * ResultsDeliveryServerRequest.setParams reads them, then returns what the inherited doRequest
 * yields.
 */
package ru.pelraro.android.torg.server.resultsdelivery;

import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class ResultsDeliveryService extends AbstractTorgService<ResultsDeliveryServerRequest, ResultsDeliveryServerResponse> implements IResultsDeliveryService{

    @Override
	public Class getResponseClass() {
		return ResultsDeliveryServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		// The entry point is returned as the resource id of the search-by-category string, not as
		// the string itself.
		return R.string.api_function_search_by_category;
	}

    @Override
    public ResultsDeliveryServerResponse performRequest(String categoryId, List<HashMap<String, String>> sortBy, int startResult, int resultsCount) {
        serverRequest.setParams(categoryId, sortBy, startResult, resultsCount);
        return doRequest(serverRequest);
    }
}
