/*
 * Response to the offer details request, whose body is deserialized as an OffersItem.
 */
package ru.pelraro.android.torg.server.offerDetails;

import ru.pelraro.android.torg.entities.OffersItem;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class OfferDetailsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, OffersItem> {

}
