/*
 * Contract for sending a typed text and getting back the server's search suggestions.
 */
package ru.pelraro.android.torg.server.searchHints;

public interface ISearchHintsService {

	public SearchHintsServerResponse performSearchHintsRequest(String text);
}
