/*
 * Declares a category listing call with optional sort keys and a window given by the first result
 * and a count.
 */
package ru.pelraro.android.torg.server.resultsdelivery;

import java.util.HashMap;
import java.util.List;

public interface IResultsDeliveryService {

    ResultsDeliveryServerResponse performRequest(String categoryId, List<HashMap<String,String>> sortBy, int startResult, int resultsCount);

}
