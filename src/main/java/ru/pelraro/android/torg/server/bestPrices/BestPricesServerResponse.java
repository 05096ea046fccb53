/*
 * Response shape for the best-prices call: the shared header, plus a body that adds a list of
 * BestPriceDeliveryResult.
 */
package ru.pelraro.android.torg.server.bestPrices;

import java.util.List;

import ru.pelraro.android.torg.entities.BestPriceDeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class BestPricesServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, BestPricesServerResponse.CustomResponseBody> {

	/**
	 * A non-static inner class, so each instance belongs to an enclosing response.
	 */
	public class CustomResponseBody extends ResponseBody {
		/**
		 * Stays null until setResults is called.
		 */
		private List<BestPriceDeliveryResult> results;

		public List<BestPriceDeliveryResult> getResults() {
			return results;
		}

		public void setResults(List<BestPriceDeliveryResult> results) {
			this.results = results;
		}

	}
}
