/*
 * Contract for fetching the property groups of one goods card by its id.
 */
package ru.pelraro.android.torg.server.cardProperties;

public interface ICardPropertiesService {

    public CardPropertiesServerResponse performRequest(String goodsId);
}
