/*
 * Runs the paged parametric search by filling its single request object with the caller's
 * arguments and sending it through doRequest to the parametric search entry point.
 */
package ru.pelraro.android.torg.server.advResultsDelivery;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

/**
 * Единый сервис по получению постранички с сервера
 */
public class ParametricSearchService extends AbstractTorgService<ParametricSearchServerRequest, ParametricSearchServerResponse> implements IParametricSearchService  {
	
	public ParametricSearchService() {
		// The request instance is created here and reused by every call to performRequest.
		this.serverRequest = new ParametricSearchServerRequest();
	}

	@Override
	public Class getResponseClass() {
		return ParametricSearchServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_parametric_search;
	}




	@Override
	public ParametricSearchServerResponse performRequest(ArrayList<HashMap<String, String>> sortBy, int start, int length, ArrayList<HashMap<String, String>> params, String categoryId) {
		// The same request object is refilled before each send, so calls made at the same time
		// would share it. A null result means the request failed.
		this.serverRequest.setParams(sortBy,start,length,params, categoryId);
		return doRequest(serverRequest);
	}
}
