/*
 * Declares a text search within a category, with optional sort keys and a window given by the
 * first result and a count.
 */
package ru.pelraro.android.torg.server.searchByText;

import java.util.ArrayList;
import java.util.HashMap;

public interface ISearchService {

    SearchByTextServerResponse performRequest(String text, String category, ArrayList<HashMap<String, String>> sortBy, int startResult, int resultsCount);

}
