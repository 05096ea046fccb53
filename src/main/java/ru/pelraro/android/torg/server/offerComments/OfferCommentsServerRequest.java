/*
 * Builds a paged offer comments request. The body carries the offer id under offer_id plus a Range
 * of start and length. The header carries client version, client id and, when known, location from
 * preferencesService.
 */
package ru.pelraro.android.torg.server.offerComments;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class OfferCommentsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, OfferCommentsServerRequest.CustomRequestBody> {
    public static class CustomRequestBody extends AbstractServerRequest.RequestBody {
        @JsonProperty("offer_id")
        private String offerId;

        public String getOfferId() {
            return offerId;
        }

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }
    }

    @Override
    public void setParams(Object... params) {
        this.header = new AbstractServerRequest.RequestHeader();
        this.request = new CustomRequestBody();

        try {
            this.request.setOfferId((String) params[0]);
            // Argument order is id, start, length, so performRequest("42", 20, 10) yields a range
            // starting at 20 with length 10. The Integer casts rely on autoboxed ints, and a
            // missing or mistyped argument is rethrown unchecked.
            Range sRange = new Range();
            sRange.setLength((Integer) params[2]);
            sRange.setStart((Integer) params[1]);
            ((CustomRequestBody) this.request).setRange(sRange);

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
}
