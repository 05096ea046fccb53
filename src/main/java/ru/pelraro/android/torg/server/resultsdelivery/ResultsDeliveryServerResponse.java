/*
 * Reuses the text-search body type, so category listings come back in the same shape as text
 * search results.
 */
package ru.pelraro.android.torg.server.resultsdelivery;

import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.searchByText.SearchByTextServerResponse;

public class ResultsDeliveryServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, SearchByTextServerResponse.CustomResponseBody> {
}
