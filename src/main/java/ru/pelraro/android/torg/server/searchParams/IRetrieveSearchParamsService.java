/*
 * Contract for fetching the search parameters that apply to one category id.
 */
package ru.pelraro.android.torg.server.searchParams;

public interface IRetrieveSearchParamsService {

	public SearchParamsServerResponse performRequest(String categoryId);
}
