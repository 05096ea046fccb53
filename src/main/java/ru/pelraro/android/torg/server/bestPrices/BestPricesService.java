/*
 * Service for best prices: it names the class replies are parsed into and the string resource
 * holding the API function, then sends the shared serverRequest.
 */
package ru.pelraro.android.torg.server.bestPrices;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class BestPricesService extends AbstractTorgService<BestPricesServerRequest, BestPricesServerResponse>
		implements IBestPricesService {

	@Override
	public Class getResponseClass() {
		return BestPricesServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_benefit_goods;
	}

	@Override
	public BestPricesServerResponse performRequest() {
		// Called with no arguments, because this request carries no body fields.
		serverRequest.setParams();
		return doRequest(serverRequest);
	}
}
