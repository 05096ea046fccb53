/*
 * Fetches the catalog and sends the catalog hash kept in preferences. The ContextSingleton
 * annotation makes it one instance per context.
 */
package ru.pelraro.android.torg.server.catalog;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

@ContextSingleton
public class CatalogService extends AbstractTorgService<CatalogServerRequest, CatalogServerResponse> implements ICatalogService {

    public CatalogService() {
        // The request object is created once here and reused by every performRequest call, which
        // resets its params each time.
        serverRequest = new CatalogServerRequest();
    }

    @Override
    public Class getResponseClass() {
        return CatalogServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_catalog;
    }

    @Override
    public CatalogServerResponse performRequest() {
        serverRequest.setParams(preferencesService.getCatalogHash());
        return doRequest(serverRequest);
    }

}
