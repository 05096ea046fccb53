/*
 * Typed answer of the search parameters call: its body holds the SearchParam list under the params
 * key, together with the inherited total count.
 */
package ru.pelraro.android.torg.server.searchParams;

import java.util.List;

import ru.pelraro.android.torg.entities.SearchParam;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class SearchParamsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, SearchParamsServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private List<SearchParam> params;

		public List<SearchParam> getParams() {
			return params;
		}

		public void setParams(List<SearchParam> params) {
			this.params = params;
		}
	}
}
