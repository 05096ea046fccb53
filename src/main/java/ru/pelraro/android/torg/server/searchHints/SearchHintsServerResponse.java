/*
 * Typed answer of the search suggestions call: the body's suggests list holds the suggested texts
 * as plain strings, beside the inherited total count.
 */
package ru.pelraro.android.torg.server.searchHints;

import java.util.List;

import ru.pelraro.android.torg.server.AbstractServerResponse;

public class SearchHintsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, SearchHintsServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private List<String> suggests;

		public List<String> getSuggests() {
			return suggests;
		}

		public void setSuggests(List<String> suggests) {
			this.suggests = suggests;
		}
	}
}
