/*
 * Declares the start call, which takes a city id, a location and a flag that prefers the city over
 * the location.
 */
package ru.pelraro.android.torg.server.registerclient;

import com.google.android.maps.GeoPoint;

/**
 * Service for getting client id
 */
public interface IRegisterClientService {
    StartServerResponse performRequest(String cityId, GeoPoint location, boolean forceCityLoc);
}
