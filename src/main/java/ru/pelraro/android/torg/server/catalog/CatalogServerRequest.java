/*
 * Builds the catalog request. The body carries the catalog hash passed as the first parameter, and
 * the header carries the client version, the client id and, when known, the stored location.
 */
package ru.pelraro.android.torg.server.catalog;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CatalogServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CatalogServerRequest.CustomRequestBody> {

    @Override
    public void setParams(Object... params) {
        header = new RequestHeader();
        request = new CustomRequestBody();
        try {
            ((CustomRequestBody) request).catalog_hash = (String) params[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        header.setClientVersion(preferencesService.getVersionId());
        header.setClientId(preferencesService.getClientID());
        // The location is optional; without one, the header gets no GeoPosition.
        if (preferencesService.getLocation() != null) {
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        super.setParams(params);
    }

    public static class CustomRequestBody extends RequestBody {
        public String catalog_hash;
    }

}
