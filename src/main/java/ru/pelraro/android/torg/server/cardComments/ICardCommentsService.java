/*
 * Contract for fetching one page of comments for a goods id.
 */
package ru.pelraro.android.torg.server.cardComments;

public interface ICardCommentsService {

	public CardCommentsServerResponse performRequest(String goods_id, int start, int count);

}
