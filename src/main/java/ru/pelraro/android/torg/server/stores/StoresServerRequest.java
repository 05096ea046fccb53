/*
 * Stores request: setParams reads the offer id, goods id, start and length in that order, puts
 * them into the body along with a page range, and fills the header from stored preferences.
 */
package ru.pelraro.android.torg.server.stores;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class StoresServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, StoresServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();
		try {
			// Either the offer id or the goods id is given, the other is null.
			request.setOfferId((String) params[0]);
			// The second argument goes out under the key goods_id.
			request.setGoodsId((String) params[1]);
			// For example, start 20 and length 10 give the range {start: 20, length: 10} in the
			// body.
			Range range = new Range();
			// A null or non-Integer value fails here and is rethrown as a RuntimeException.
			range.setStart((Integer) params[2]);
			range.setLength((Integer) params[3]);
			request.setRange(range);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// The location is added only when the preferences hold one.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}

	public static class CustomRequestBody extends RequestBody {

		@JsonProperty("offer_id")
		private String offerId;

		public String getOfferId() {
			return offerId;
		}

		public void setOfferId(String offerId) {
			this.offerId = offerId;
		}

		@JsonProperty("goods_id")
		private String goodsId;

		public String getGoodsId() {
			return goodsId;
		}

		public void setGoodsId(String goodsId) {
			this.goodsId = goodsId;
		}
	}
}
