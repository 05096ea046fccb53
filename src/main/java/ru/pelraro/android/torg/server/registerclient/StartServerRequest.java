/*
 * Builds the start request from three positional arguments: a city id, a GeoPoint location and a
 * Boolean flag. The body carries the server timestamp last saved in preferences. The header
 * carries the client version, the client id and a location chosen from the arguments.
 */
package ru.pelraro.android.torg.server.registerclient;

import com.google.android.maps.GeoPoint;

import org.codehaus.jackson.annotate.JsonProperty;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.server.AbstractServerRequest;

@ContextSingleton
public class StartServerRequest extends
        AbstractServerRequest<AbstractServerRequest.RequestHeader, StartServerRequest.CustomRequestBody> {

    public void setParams(Object... params) {

        String cityId;
        GeoPoint location;
        Boolean forceCityLoc;
        // All casts run before header or request are touched. A bad argument list therefore leaves
        // the previous header and body in place and surfaces as a RuntimeException.
        try {
            cityId = (String) params[0];
            location = (GeoPoint) params[1];
            forceCityLoc = (Boolean) params[2];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Initializing header of request
        header = new RequestHeader();

        // Initializing body of request
        request = new CustomRequestBody();
        request.setServerTimestamp(preferencesService.getServerTimeStamp());

        // Initializing version of client
        header.setClientVersion(preferencesService.getVersionId());
        // Initializing client id
        header.setClientId(preferencesService.getClientID());

        // Initializing geo location of client
        if (cityId != null && forceCityLoc) {
            // A non-null city with the flag set clears the location, so no coordinates are sent.
            // Otherwise a non-null GeoPoint is used, and with neither the location is left unset.
            header.setLocation(null);
        } else if (location != null) {
            // GeoPoint stores microdegrees, so dividing by 1000000.0 gives degrees: a latitudeE6
            // of 55750000 becomes 55.75.
            header.setLocation(new RequestHeader.GeoPosition(location.getLatitudeE6() / 1000000.0,
                    location.getLongitudeE6() / 1000000.0));
        }

        super.setParams(params);
    }

    public class CustomRequestBody extends RequestBody {

        @JsonProperty("server_timestamp")
        private String serverTimestamp;

        public String getServerTimestamp() {
            return serverTimestamp;
        }

        public void setServerTimestamp(String serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
        }
    }
}
