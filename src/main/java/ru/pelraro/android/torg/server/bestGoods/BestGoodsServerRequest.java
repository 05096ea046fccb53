/*
 * Builds a best-goods request with an empty body and a header holding client version, client id
 * and, when known, location.
 */
package ru.pelraro.android.torg.server.bestGoods;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class BestGoodsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, AbstractServerRequest.RequestBody> {

    @Override
    public void setParams(Object... params) {
        header = new RequestHeader();
        request = new AbstractServerRequest.RequestBody();
        header.setClientVersion(preferencesService.getVersionId());
        header.setClientId(preferencesService.getClientID());
        if (preferencesService.getLocation() != null) {
            header.setLocation(new RequestHeader.GeoPosition(
                    preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        // Any arguments are not used here and are only passed on to the superclass.
        super.setParams(params);
    }

}
