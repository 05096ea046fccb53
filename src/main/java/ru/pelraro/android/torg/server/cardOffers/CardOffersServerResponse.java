/*
 * Response shape for card offers: the shared header, plus a static body that adds a list of
 * CardOffer results.
 */
package ru.pelraro.android.torg.server.cardOffers;

import java.util.List;

import ru.pelraro.android.torg.entities.CardOffer;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CardOffersServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CardOffersServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		/**
		 * Stays null until setResults is called.
		 */
		private List<CardOffer> results;

		public List<CardOffer> getResults() {
			return results;
		}

		public void setResults(List<CardOffer> results) {
			this.results = results;
		}

	}

}
