/*
 * Contract for fetching offer details by a single id.
 */
package ru.pelraro.android.torg.server.offerDetails;

public interface IOfferDetailsService {
    public OfferDetailsServerResponse performRequest(String goodsId);
}
