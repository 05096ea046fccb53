/*
 * Requests the best goods by resetting its request's header and body, then posting it to the
 * best-goods entry point and reading the reply as BestGoodsServerResponse.
 */
package ru.pelraro.android.torg.server.bestGoods;

import javax.annotation.Nullable;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

/**
 * Сервис, который занимается запросом на сервер.
 * Возвращает кастомный респонс.
 */
public class BestGoodsService extends AbstractTorgService<BestGoodsServerRequest, BestGoodsServerResponse> implements IBestGoodsService {

    @Override
    public Class getResponseClass() {
        return BestGoodsServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_best_goods;
    }

    @Override
    @Nullable
    public BestGoodsServerResponse performRequest() {
        // Takes no arguments; this only rebuilds the header and the empty body.
        serverRequest.setParams();
        return doRequest(serverRequest);
    }
}
