/*
 * Fetches one page of stores for an offer or a card, naming its entry point and answer class to
 * the base service.
 */
package ru.pelraro.android.torg.server.stores;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class StoresListService extends AbstractTorgService<StoresServerRequest, StoresServerResponse> implements IStoresListService {

	@Override
	public Class getResponseClass() {
		return StoresServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_stores;
	}

	@Override
	public StoresServerResponse performRequest(String offerId, String cardId, int start, int length) {
		// start and length are boxed into Integer here, and the request unboxes them again.
		serverRequest.setParams(offerId, cardId, start, length);
		return doRequest(serverRequest);
	}
}
