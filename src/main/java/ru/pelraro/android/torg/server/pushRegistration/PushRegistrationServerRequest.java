/*
 * Builds the push registration request for a device token and signs it with a SHA-1 hash.
 * setParams fills a header with a fixed zero location, a fixed client version and the stored
 * client id. It then fills a body with the token, the device timezone offset in minutes and a hash
 * over all of these plus a salt. rebuildHash recomputes that hash from the current header and
 * body, so it must follow setParams and any later change to a hashed field. As a RoboGuice context
 * singleton, one instance serves each context.
 */
package ru.pelraro.android.torg.server.pushRegistration;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;

import net.hockeyapp.android.internal.ExceptionHandler;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.server.AbstractServerRequest;
import ru.pelraro.android.torg.utils.Utils;

@ContextSingleton
public class PushRegistrationServerRequest
        extends AbstractServerRequest<PushRegistrationServerRequest.CustomRequestHeader, PushRegistrationServerRequest.CustomRequestBody> {

    private static final String CLIENT_CODE = "EC_TORG";
    private static final String PLATFORM = "android";
    // Salt appended to the signed string of the push registration hash
    private static final String API_KEY = "<PUSH_API_SALT>";
    @JsonIgnore
    public static final String TAG = Utils.logTag(PushRegistrationServerRequest.class);

    @Override
    public void setParams(Object... params) {
        header = new CustomRequestHeader();
        // Location is pinned to 0.0, 0.0 and the version to 1.0.0 rather than read from
        // preferences, and both values enter the hash.
        header.setLocation(new RequestHeader.GeoPosition(0.0, 0.0));
        header.setClientId(preferencesService.getClientID());
        header.setClientVersion("1.0.0");

        request = new CustomRequestBody();

        // A null, empty or non-String argument leaves the token null, and string concatenation
        // then puts the word null into the hashed text.
        if (params != null && params.length > 0 && params[0] instanceof String) {
            request.setToken((String) params[0]);
        }
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // getOffset returns milliseconds, including daylight saving at the current instant.
        // Dividing by 1000 and then 60 gives minutes, e.g. a zone at UTC+3 gives 10800000 / 1000 /
        // 60 = 180.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60 ;
        request.setTimezoneOffset((long)offsetFromUtc);

        try {
            // The hashed text is these fields joined by colons in this fixed order, ending with
            // the salt. On failure the error is logged and saved through ExceptionHandler, and the
            // new body keeps a null hash.
            request.setHash(Utils.SHA1.sha1(
                    PLATFORM + ":"
                            + CLIENT_CODE + ":"
                            + header.getClientVersion() + ":"
                            + request.getToken() + ":"
                            + request.getTimezoneOffset() + ":"
                            + header.getClientId() + ":"
                            + header.getLocation().getLatitude() + ":"
                            + header.getLocation().getLongitude() + ":"
                            + API_KEY));
        } catch (UnsupportedEncodingException exc) {
            Log.e(TAG, exc.getMessage(), exc);
            ExceptionHandler.saveException(exc, null);
        } catch (NoSuchAlgorithmException exc) {
            Log.e(TAG, exc.getMessage(), exc);
            ExceptionHandler.saveException(exc, null);
        }
    }

    /**
     * Must run after setParams, since header and request are dereferenced here. The text must stay
     * field-for-field identical to the one in setParams so that both give the same hash for the
     * same values.
     */
    public void rebuildHash() {
        try {
            request.setHash(Utils.SHA1.sha1(
                    PLATFORM + ":"
                            + CLIENT_CODE + ":"
                            + header.getClientVersion() + ":"
                            + request.getToken() + ":"
                            + request.getTimezoneOffset() + ":"
                            + header.getClientId() + ":"
                            + header.getLocation().getLatitude() + ":"
                            + header.getLocation().getLongitude() + ":"
                            + API_KEY));
        } catch (UnsupportedEncodingException exc) {
            Log.e(TAG, exc.getMessage(), exc);
            ExceptionHandler.saveException(exc, null);
        } catch (NoSuchAlgorithmException exc) {
            Log.e(TAG, exc.getMessage(), exc);
            ExceptionHandler.saveException(exc, null);
        }
    }

    public static class CustomRequestHeader extends RequestHeader {
        @JsonProperty("location_by_city")
        private boolean locationByCity = false;

        @JsonProperty("location_city")
        private String locationCity = "Москва";

        public boolean isLocationByCity() {
            return locationByCity;
        }

        public void setLocationByCity(boolean locationByCity) {
            this.locationByCity = locationByCity;
        }

        public String isLocationCity() {
            return locationCity;
        }

        public void setLocationCity(String locationCity) {
            this.locationCity = locationCity;
        }
    }

    public static class CustomRequestBody extends RequestBody {

        private String token;
        @JsonProperty("timezone_offset")
        private Long timezoneOffset;
        private String hash;

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public Long getTimezoneOffset() {
            return timezoneOffset;
        }

        public void setTimezoneOffset(Long timezoneOffset) {
            this.timezoneOffset = timezoneOffset;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
