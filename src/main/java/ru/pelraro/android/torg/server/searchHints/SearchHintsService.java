/*
 * Sends the typed text to the search-suggestion entry point and returns the typed answer, whose
 * class it reports to its base service.
 */
package ru.pelraro.android.torg.server.searchHints;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class SearchHintsService extends AbstractTorgService<SearchHintsServerRequest, SearchHintsServerResponse> implements ISearchHintsService {

	@Override
	public Class getResponseClass() {
		return SearchHintsServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_search_suggests;
	}

	@Override
	public SearchHintsServerResponse performSearchHintsRequest(String text) {
		// Rebuilds the request's header and body for this text before doRequest sends it.
		serverRequest.setParams(text);
		return doRequest(serverRequest);
	}
}
