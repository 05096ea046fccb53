/*
 * Sends a goods id to the card-info API entry point and returns the parsed properties response.
 * The two overrides tell the base service which string resource names the endpoint and which class
 * the reply is parsed into.
 */
package ru.pelraro.android.torg.server.cardProperties;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CardPropertiesService extends AbstractTorgService<CardPropertiesServerRequest, CardPropertiesServerResponse> implements ICardPropertiesService {

    @Override
    public Class getResponseClass() {
        return CardPropertiesServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_goods_card_info;
    }

    @Override
    public CardPropertiesServerResponse performRequest(String goodsId) {
        serverRequest.setParams(goodsId);
        return doRequest(serverRequest);
    }
}
