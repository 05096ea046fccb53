/*
 * Service for calling a store: it parses replies into CallStoreServerResponse, names its API
 * function through a string resource, and sends the shared serverRequest once the offer id is
 * loaded.
 */
package ru.pelraro.android.torg.server.callstore;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CallStoreService extends AbstractTorgService<CallStoreServerRequest, CallStoreServerResponse>
		implements ICallStoreService {

	@Override
	public Class getResponseClass() {
		return CallStoreServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_call_store;
	}

	@Override
	public CallStoreServerResponse performRequest(String offer_id) {
		// The id goes in as params[0], which is the index CallStoreServerRequest.setParams reads.
		serverRequest.setParams(offer_id);
		return doRequest(serverRequest);
	}
}
