/*
 * Builds the offer details request from a single offer id, with a header of client version, client
 * id and, when available, location from preferencesService.
 */
package ru.pelraro.android.torg.server.offerDetails;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class OfferDetailsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, OfferDetailsServerRequest.CustomRequestBody> {
    @Override
    public void setParams(Object... params) {
        this.header = new AbstractServerRequest.RequestHeader();
        this.request = new CustomRequestBody();

        try {
            // A missing or non-String first argument is rethrown as an unchecked exception.
            this.request.offer_id = (String)params[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.header.setClientVersion(preferencesService.getVersionId());
        this.header.setClientId(preferencesService.getClientID());

        if (preferencesService.getLocation() != null) {
            this.header.setLocation(new AbstractServerRequest.RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        super.setParams(params);

    }

    public class CustomRequestBody extends AbstractServerRequest.RequestBody {
        public String offer_id;
        /**
         * Nothing assigns this field, so every request sends special_offer as false.
         */
        public boolean special_offer = false;
    }
}
