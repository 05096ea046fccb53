/*
 * Response to the goods card request, whose body is deserialized as a CatalogItem.
 */
package ru.pelraro.android.torg.server.goodsDetails;

import ru.pelraro.android.torg.entities.CatalogItem;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CardDetailsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CatalogItem> {

}
