/*
 * Holds one shared instance of each of five server service interfaces in public static fields,
 * with static getters that return them. Nothing here assigns the fields, so each getter returns
 * null until other code sets the field directly.
 */
package ru.pelraro.android.torg.activities;

import ru.pelraro.android.torg.server.bestGoods.IBestGoodsService;
import ru.pelraro.android.torg.server.bestPrices.IBestPricesService;
import ru.pelraro.android.torg.server.cardNews.ICardNewsService;
import ru.pelraro.android.torg.server.cardOffers.ICardOffersService;
import ru.pelraro.android.torg.server.goodsDetails.ICardDetailsService;

public class Injector {
    /**
     * The fields are public and mutable, so any class can replace an instance, and each getter
     * returns whatever was last assigned.
     */
    public static ICardNewsService iCardNewsService;
    public static ICardDetailsService iCardDetailsService;
    public static IBestPricesService iBestPricesService;
    public static IBestGoodsService iBestGoodsService;
    public static ICardOffersService iCardOffersService;

    public static ICardNewsService getiCardNewsService(){
        return iCardNewsService;
    }

    public static ICardDetailsService getiCardDetailsService(){
        return iCardDetailsService;
    }

    public static IBestPricesService getiBestPricesService() {
        return iBestPricesService;
    }

    public static IBestGoodsService getiBestGoodsService() {
        return iBestGoodsService;
    }

    public static ICardOffersService getiCardOffersService(){
        return iCardOffersService;
    }

}
