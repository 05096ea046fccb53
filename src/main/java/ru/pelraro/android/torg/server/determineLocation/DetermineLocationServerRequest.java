/*
 * Builds the location request. It carries an empty base body and only header data: the client
 * version, the client id and, when a stored location exists, its two coordinates.
 */
package ru.pelraro.android.torg.server.determineLocation;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class DetermineLocationServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, AbstractServerRequest.RequestBody> {

    @Override
    public void setParams(Object... params) {
        header = new RequestHeader();
        request = new RequestBody();
        header.setClientVersion(preferencesService.getVersionId());
        header.setClientId(preferencesService.getClientID());

        // Without a stored location, the header goes out with no GeoPosition.
        if (preferencesService.getLocation() != null) {
            header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
                    preferencesService.getLocation().second));
        }
        super.setParams(params);
    }

}
