/*
 * Builds the card-properties request by reusing the card-details request. Each setParams call
 * starts from a new header and a new card-details body, then lets the parent fill them from the
 * parameters.
 */
package ru.pelraro.android.torg.server.cardProperties;

import ru.pelraro.android.torg.server.AbstractServerRequest;
import ru.pelraro.android.torg.server.goodsDetails.CardDetailsServerRequest;

public class CardPropertiesServerRequest extends CardDetailsServerRequest {

    @Override
    public void setParams(Object... params) {
        header = new AbstractServerRequest.RequestHeader();
        request = new CardDetailsServerRequest.CustomRequestBody();

        super.setParams(params);
    }
}
