/*
 * Fetches the root catalog and saves the hash the server returns, so later catalog and
 * root-catalog requests send it back. setParams gets no arguments because the request reads
 * everything it needs from preferences.
 */
package ru.pelraro.android.torg.server.catalogroot;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CatalogRootService extends AbstractTorgService<CatalogRootServerRequest, CatalogRootServerResponse> implements ICatalogRootService {

    @Override
    public CatalogRootServerResponse performRequest() {
        serverRequest.setParams();
        CatalogRootServerResponse object = doRequest(serverRequest);
        // The hash is saved only when both a response and its body arrived. A body without a hash
        // still passes null to setCatalogHash.
        if (object != null && object.getResponse() != null) {
            preferencesService.setCatalogHash(object.getResponse().getCatalogHash());
        }
        return object;
    }

    @Override
    protected Class getResponseClass() {
        return CatalogRootServerResponse.class;
    }

    @Override
    protected int getApiEntryPoint() {
        return R.string.api_function_catalog_root;
    }

}
