/*
 * Sends the start request and persists what it returns. performRequest fills the shared
 * StartServerRequest, runs doRequest and, on a usable reply, writes the client id and server
 * timestamp into preferencesService. StartServerRequest reads those same preferences when it
 * builds its header and body, so each later start call sends the values saved by the last
 * successful one.
 */
package ru.pelraro.android.torg.server.registerclient;

import com.google.android.maps.GeoPoint;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;
import ru.pelraro.android.torg.utils.Utils;

@ContextSingleton
public class RegisterClientService extends AbstractTorgService<StartServerRequest, StartServerResponse>
        implements IRegisterClientService {

    public final static String TAG = Utils.logTag(RegisterClientService.class);

    public StartServerResponse performRequest(String cityId, GeoPoint location, boolean forceCityLoc) {
        serverRequest.setParams(cityId, location, forceCityLoc);
        StartServerResponse response = doRequest(serverRequest);
        // A null response or a missing body is returned unchanged, and preferences keep their
        // earlier values.
        if (response == null || response.getResponse() == null)
            return response;
        preferencesService.setClientId(response.getResponse().getClientId());
        preferencesService.setServerTimeStamp(response.getResponse().getServerTimestamp());
        return response;
    }

    protected int getApiEntryPoint() {
        return R.string.api_function_start;
    }

    protected Class getResponseClass() {
        return StartServerResponse.class;
    }
}
