/*
 * Runs text search. performRequest passes the text, category, sort list, start and count in the
 * order SearchByTextServerRequest.setParams expects, then returns the result of the inherited
 * doRequest.
 */
package ru.pelraro.android.torg.server.searchByText;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class SearchService extends AbstractTorgService<SearchByTextServerRequest, SearchByTextServerResponse>
                          implements ISearchService {

	@Override
	public Class getResponseClass() {
		return SearchByTextServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_search_by_text;
	}

	@Override
	public SearchByTextServerResponse performRequest(String text, String category, ArrayList<HashMap<String, String>> sortBy, int startResult, int resultsCount) {
		// startResult and resultsCount are boxed to Integer here, which matches the Integer casts
		// in setParams.
		serverRequest.setParams(text, category, sortBy, startResult, resultsCount);
		return doRequest(serverRequest);
	}
}
