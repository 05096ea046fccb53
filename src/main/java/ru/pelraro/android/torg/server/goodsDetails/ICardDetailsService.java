/*
 * Contract for fetching a goods card by its id.
 */
package ru.pelraro.android.torg.server.goodsDetails;

public interface ICardDetailsService {
    public CardDetailsServerResponse performRequest(String goodsId);
}
