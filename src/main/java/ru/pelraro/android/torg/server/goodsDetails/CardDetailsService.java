/*
 * Fetches one goods card. performRequest fills the inherited serverRequest with the product id and
 * runs it through the inherited doRequest, which works from the response class and the API
 * entry-point string resource declared here.
 */
package ru.pelraro.android.torg.server.goodsDetails;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CardDetailsService extends AbstractTorgService<CardDetailsServerRequest, CardDetailsServerResponse> implements ICardDetailsService {
    @Override
    public Class getResponseClass() {
        return CardDetailsServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_goods_card_details;
    }

    @Override
    public CardDetailsServerResponse performRequest(String productId) {
        serverRequest.setParams(productId);
        return this.doRequest(serverRequest);
    }
}
