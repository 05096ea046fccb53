/*
 * Builds a paged, sorted offers request for a goods card: setParams reads five arguments by
 * position into the body's public fields and into an SRange taken from the results-delivery
 * request, then fills a fresh header from preferences.
 */
package ru.pelraro.android.torg.server.cardOffers;

import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.android.torg.server.AbstractServerRequest;
import ru.pelraro.android.torg.server.resultsdelivery.ResultsDeliveryServerRequest;

public class CardOffersServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CardOffersServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();
		try {
			request.goods_id = (String) params[0];//goodsId
			// The value is cast to Boolean and then unboxed into a boolean field, so a null second
			// argument throws and is wrapped below.
			request.having_location = (Boolean) params[1];//havingLocation
			ResultsDeliveryServerRequest.SRange sRange = new ResultsDeliveryServerRequest.SRange();
			// params[2] must be a Collection; it is copied into a new ArrayList, so later changes
			// to the caller's list do not reach the request.
			sRange.setSortBy(new ArrayList<>((Collection) params[2]));
			sRange.setStart((Integer) params[3]);//startOffer
			sRange.setLength((Integer) params[4]);//lengthOffers
			request.setRange(sRange);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}

	/**
	 * The body is typed on SRange, so setRange takes the range that carries sorting; its fields
	 * are public and set directly.
	 */
	public class CustomRequestBody extends RequestBody<ResultsDeliveryServerRequest.SRange> {
		public String goods_id;
		public boolean having_location;

		public CustomRequestBody() {
		}
	}
}
