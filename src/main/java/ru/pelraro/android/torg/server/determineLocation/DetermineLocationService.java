/*
 * Asks the server which city the client is in and copies the answer into preferences: the city id,
 * city, region and country. The request is sent with no arguments. The reply is parsed as
 * DetermineLocationServerResponse and returned as is, even when it is null.
 */
package ru.pelraro.android.torg.server.determineLocation;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class DetermineLocationService extends AbstractTorgService<DetermineLocationServerRequest, AbstractServerResponse> implements IDetermineLocationService {
    @Override
    public AbstractServerResponse performRequest() {
        serverRequest.setParams();
        // The cast matches getResponseClass below, which names the class the reply is parsed into.
        DetermineLocationServerResponse response = (DetermineLocationServerResponse) doRequest(serverRequest);
        // Nothing is stored unless the response, its body and its CityInfo are all present.
        if (response != null && response.getResponse() != null
                && response.getResponse().getCityInfo() != null) {
            // Only the id is guarded against null. City, region and country are written as
            // received, even when null, so a partial CityInfo can blank those stored values.
            if (response.getResponse().getCityInfo().getCityId() != null) {
                preferencesService.setCityId(response.getResponse().getCityInfo().getCityId());
            }
            preferencesService.setCity(response.getResponse().getCityInfo().getCity());
            preferencesService.setRegion(response.getResponse().getCityInfo().getRegion());
            preferencesService.setCountry(response.getResponse().getCityInfo().getCountry());
        }
        return response;
    }

    @Override
    protected Class getResponseClass() {
        return DetermineLocationServerResponse.class;
    }

    @Override
    protected int getApiEntryPoint() {
        return R.string.api_function_location_city;
    }
}
