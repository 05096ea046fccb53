/*
 * Builds the root-catalog request from stored state alone. setParams takes nothing from its own
 * arguments. It fills the header with the client version, the client id and the optional location,
 * and fills the body with the saved catalog hash. CatalogRootService calls it with no arguments
 * and later replaces that saved hash with the one in the reply.
 */
package ru.pelraro.android.torg.server.catalogroot;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.CityInfo;
import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CatalogRootServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CatalogRootServerRequest.CustomRequestBody> {

    @Override
    public void setParams(Object... params) {
        header = new RequestHeader();
        request = new CustomRequestBody();
        header.setClientVersion(preferencesService.getVersionId());
        header.setClientId(preferencesService.getClientID());
        if (preferencesService.getLocation() != null) {
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
                    preferencesService.getLocation().second));
        }
        // Sends the stored hash, which CatalogRootService overwrites after each reply that has a
        // body.
        request.setCatalogHash(preferencesService.getCatalogHash());

        super.setParams(params);
    }

    public static class CustomRequestBody extends RequestBody {

        @JsonProperty("city_info")
        private CityInfo cityInfo;
        @JsonProperty("catalog_hash")
        private String catalogHash;

        public CityInfo getCityInfo() {
            return cityInfo;
        }

        public void setCityInfo(CityInfo cityInfo) {
            this.cityInfo = cityInfo;
        }

        public String getCatalogHash() {
            return catalogHash;
        }

        public void setCatalogHash(String catalogHash) {
            this.catalogHash = catalogHash;
        }
    }
}
