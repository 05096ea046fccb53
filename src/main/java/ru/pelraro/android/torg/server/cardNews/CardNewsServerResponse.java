/*
 * Typed answer of the card news call: the body adds a results list of News beside the inherited
 * total count, read by Jackson from the results key.
 */
package ru.pelraro.android.torg.server.cardNews;

import java.util.List;

import ru.pelraro.android.torg.entities.News;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CardNewsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CardNewsServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private List<News> results;

		public List<News> getResults() {
			return results;
		}

		public void setResults(List<News> results) {
			this.results = results;
		}
	}
}
