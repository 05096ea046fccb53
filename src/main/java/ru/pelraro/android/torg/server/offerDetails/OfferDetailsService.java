/*
 * Fetches offer details. performRequest puts the offer id into the inherited serverRequest and
 * runs doRequest, decoding into OfferDetailsServerResponse via the string-resource entry point
 * given here.
 */
package ru.pelraro.android.torg.server.offerDetails;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class OfferDetailsService extends AbstractTorgService<OfferDetailsServerRequest, OfferDetailsServerResponse> implements IOfferDetailsService {
    @Override
    public Class getResponseClass() {
        return OfferDetailsServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_offer_details;
    }

    @Override
    public OfferDetailsServerResponse performRequest(String offerId) {
        serverRequest.setParams(offerId);
        return this.doRequest(serverRequest);

    }
}
