/*
 * Fetches the search parameters of a category: it names the entry point and answer class to its
 * base service, and doRequest sends the request.
 */
package ru.pelraro.android.torg.server.searchParams;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class RetrieveSearchParamsService extends AbstractTorgService<SearchParamsServerRequest, SearchParamsServerResponse> implements IRetrieveSearchParamsService {

	@Override
	public Class getResponseClass() {
		return SearchParamsServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_search_params;
	}

	@Override
	public SearchParamsServerResponse performRequest(String categoryId) {
		// setParams runs first so that the header and the category id match this call.
		serverRequest.setParams(categoryId);
		return doRequest(serverRequest);
	}
}
