/*
 * Builds the horoscope request from a sex and a birth date, both passed as strings. A header is
 * added with client version, client id and, when known, location from preferencesService.
 */
package ru.pelraro.android.torg.server.horoscope;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class HoroscopeServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, HoroscopeServerRequest.CustomRequestBody> {
    @Override
    public void setParams(Object... params) {
        this.header = new AbstractServerRequest.RequestHeader();
        this.request = new CustomRequestBody();

        // Arguments are positional, sex first and birth date second; a missing or non-String
        // argument is rethrown as an unchecked exception.
        try {
            this.request.sex = (String)params[0];
            this.request.birth_date = (String)params[1];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.header.setClientVersion(preferencesService.getVersionId());
        this.header.setClientId(preferencesService.getClientID());

        if (preferencesService.getLocation() != null) {
            this.header.setLocation(new AbstractServerRequest.RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        super.setParams(params);

    }

    /**
     * Jackson serializes these public fields under their own names, sex and birth_date.
     */
    public class CustomRequestBody extends AbstractServerRequest.RequestBody {
        public String sex;
        public String birth_date;
    }

}
