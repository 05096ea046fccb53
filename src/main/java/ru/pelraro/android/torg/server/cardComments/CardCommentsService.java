/*
 * Service for a goods card's comments: it supplies the response class and the API function
 * resource, then sends the shared serverRequest after loading the goods id and paging window.
 */
package ru.pelraro.android.torg.server.cardComments;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CardCommentsService extends AbstractTorgService<CardCommentsServerRequest, CardCommentsServerResponse>
		implements ICardCommentsService {

	@Override
	public Class getResponseClass() {
		return CardCommentsServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_goods_card_comments;
	}

	@Override
	public CardCommentsServerResponse performRequest(String goods_id, int start, int count) {
		// The ints are autoboxed to Integer, which matches the casts in the request's setParams.
		serverRequest.setParams(goods_id, start, count);
		return doRequest(serverRequest);
	}
}
