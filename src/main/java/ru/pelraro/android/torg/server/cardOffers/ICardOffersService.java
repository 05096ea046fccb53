/*
 * Contract for fetching one sorted page of offers for a goods id, with a flag for location.
 */
package ru.pelraro.android.torg.server.cardOffers;

import java.util.HashMap;
import java.util.List;

public interface ICardOffersService {
	public CardOffersServerResponse performRequest(String goodId, boolean havingLocation, List<HashMap<String, String>> params,
												   int startOffer, int lengthOffers);
}
