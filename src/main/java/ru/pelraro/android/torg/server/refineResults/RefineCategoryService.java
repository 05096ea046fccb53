/*
 * Fills the shared serverRequest with the search text and category id, then passes it to the
 * inherited doRequest and returns whatever that yields.
 */
package ru.pelraro.android.torg.server.refineResults;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class RefineCategoryService extends AbstractTorgService<SearchRefineCategoryServerRequest, SearchRefineCategoryServerResponse> implements IRefineCategoryService{

    @Override
	public Class getResponseClass() {
		return SearchRefineCategoryServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_search_refine_category;
	}

	@Override
	public SearchRefineCategoryServerResponse performRequest(String searchString, String categoryId) {
		// setParams builds a new header and body on each call, so nothing from a previous refine
		// request carries over.
		serverRequest.setParams(searchString,categoryId);
		return doRequest(serverRequest);
	}
}
