/*
 * Contract for fetching one page of news for a goods id.
 */
package ru.pelraro.android.torg.server.cardNews;

public interface ICardNewsService {
	public CardNewsServerResponse performRequest(String goodsId, int start, int length);
}
