/*
 * Contract for requesting best goods; the result is null when the request fails.
 */
package ru.pelraro.android.torg.server.bestGoods;

import javax.annotation.Nullable;

public interface IBestGoodsService {
    @Nullable
    public BestGoodsServerResponse performRequest();
}
