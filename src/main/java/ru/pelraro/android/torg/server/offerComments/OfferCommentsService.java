/*
 * Fetches offer comments. performRequest forwards the id, offset and block count in that order to
 * the inherited serverRequest, where they become the offer id and the range start and length, then
 * runs doRequest.
 */
package ru.pelraro.android.torg.server.offerComments;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class OfferCommentsService extends AbstractTorgService<OfferCommentsServerRequest, OfferCommentsServerResponse> implements IOfferCommentsService {
    @Override
    public Class getResponseClass() {
        return OfferCommentsServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_offer_comments;
    }

    @Override
    public OfferCommentsServerResponse performRequest(String goodsId, int offset, int blocks) {
        serverRequest.setParams(goodsId, offset, blocks);
        return this.doRequest(serverRequest);

    }
}
