/*
 * Contract for determining the client's city; the result is typed only as the base response.
 */
package ru.pelraro.android.torg.server.determineLocation;

import ru.pelraro.android.torg.server.AbstractServerResponse;

public interface IDetermineLocationService {
    public AbstractServerResponse performRequest();
}
