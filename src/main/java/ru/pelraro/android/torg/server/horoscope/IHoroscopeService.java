/*
 * Contract for requesting a horoscope from sex and birth date.
 */
package ru.pelraro.android.torg.server.horoscope;

public interface IHoroscopeService {
    public HoroscopeServerResponse performRequest(String sex, String birth_date);
}
