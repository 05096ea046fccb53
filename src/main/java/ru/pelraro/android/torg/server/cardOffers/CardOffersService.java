/*
 * Service for a goods card's offers: it supplies the reply class and the API function resource,
 * then loads five values into the shared serverRequest and sends it.
 */
package ru.pelraro.android.torg.server.cardOffers;

import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CardOffersService extends AbstractTorgService<CardOffersServerRequest, CardOffersServerResponse>
		implements ICardOffersService {

	@Override
	public Class getResponseClass() {
		return CardOffersServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_goods_card_offers;
	}

	@Override
	public CardOffersServerResponse performRequest(String goodId, boolean havingLocation,
												List<HashMap<String, String>> params, int startOffer,
												int lengthOffers) {
		// The order must match the indexes CardOffersServerRequest.setParams reads: goods id,
		// location flag, sort list, start and length.
		serverRequest.setParams(goodId, havingLocation, params, startOffer, lengthOffers);
		return doRequest(serverRequest);
	}
}
