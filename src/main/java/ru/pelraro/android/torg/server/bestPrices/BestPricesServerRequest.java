/*
 * Builds the best-prices request; it has no body fields of its own, so setParams fills a fresh
 * plain header and body from stored preferences, then passes params to the parent.
 */
package ru.pelraro.android.torg.server.bestPrices;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class BestPricesServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, AbstractServerRequest.RequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new RequestBody();

		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// The location is read twice, and setLocation is called only when a stored location
		// exists.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}
}
