/*
 * Contract for fetching a page of offer comments, given a start and a count.
 */
package ru.pelraro.android.torg.server.offerComments;

public interface IOfferCommentsService {
    public OfferCommentsServerResponse performRequest(String searchText, int startItem, int numItems);
}
