/*
 * Service for a goods card's news: it names the reply class and the API function resource, then
 * sends the shared serverRequest after loading the goods id and page window.
 */
package ru.pelraro.android.torg.server.cardNews;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CardNewsService extends AbstractTorgService<CardNewsServerRequest, CardNewsServerResponse>
		implements ICardNewsService {

	@Override
	public Class getResponseClass() {
		return CardNewsServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_goods_card_news;
	}

	@Override
	public CardNewsServerResponse performRequest(String goodsId, int start, int length) {
		// The argument order must match the indexes the request reads: goods id, then start, then
		// length.
		serverRequest.setParams(goodsId, start, length);
		return doRequest(serverRequest);
	}
}
