/*
 * Typed answer of the offer comments call, built like the card one: the body's results list holds
 * Comment items for one page, next to the inherited total count.
 */
package ru.pelraro.android.torg.server.offerComments;

import java.util.List;

import ru.pelraro.android.torg.entities.Comment;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class OfferCommentsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, OfferCommentsServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private List<Comment> results;

		public List<Comment> getResults() {
			return results;
		}

		public void setResults(List<Comment> results) {
			this.results = results;
		}
	}
}
