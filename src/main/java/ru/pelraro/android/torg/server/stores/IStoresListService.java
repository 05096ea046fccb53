/*
 * Contract for paging through the stores of an offer or of a card.
 */
package ru.pelraro.android.torg.server.stores;

public interface IStoresListService {

	public StoresServerResponse performRequest(String offerId, String cardId, int start, int length);
}
