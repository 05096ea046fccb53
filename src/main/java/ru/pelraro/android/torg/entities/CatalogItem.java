package ru.pelraro.android.torg.entities;

import ru.pelraro.android.torg.server.AbstractServerResponse;

/**
 * A goods card: the body of the card-details answer.
 */
public class CatalogItem extends AbstractServerResponse.ResponseBody {
}
