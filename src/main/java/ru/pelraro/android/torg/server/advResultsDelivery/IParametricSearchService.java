/*
 * Contract for a paged parametric search that returns the server's response.
 */
package ru.pelraro.android.torg.server.advResultsDelivery;

import java.util.ArrayList;
import java.util.HashMap;

public interface IParametricSearchService {
	 ParametricSearchServerResponse performRequest(ArrayList<HashMap<String, String>> sortBy, int start, int length, ArrayList<HashMap<String, String>> params, String categoryId);


}
