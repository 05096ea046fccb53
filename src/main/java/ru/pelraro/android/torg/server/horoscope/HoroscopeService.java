/*
 * Requests a horoscope. performRequest passes sex and birth date, in that order, into the
 * inherited serverRequest and runs it via doRequest, decoding the reply as
 * HoroscopeServerResponse.
 */
package ru.pelraro.android.torg.server.horoscope;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class HoroscopeService extends AbstractTorgService<HoroscopeServerRequest, HoroscopeServerResponse> implements IHoroscopeService {
    @Override
    public Class getResponseClass() {
        return HoroscopeServerResponse.class;
    }

    @Override
    public int getApiEntryPoint() {
        return R.string.api_function_horoscope;
    }

    @Override
    public HoroscopeServerResponse performRequest(String sex, String birth_date) {
        serverRequest.setParams(sex, birth_date);
        return this.doRequest(serverRequest);
    }

}
