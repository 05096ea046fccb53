/*
 * Builds a paged comments request for a goods card: setParams reads the goods id, start and length
 * by position, wraps the last two in a Range, then fills a fresh header from preferences before
 * calling the parent.
 */
package ru.pelraro.android.torg.server.cardComments;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CardCommentsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CardCommentsServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();

		// The order is fixed: params[0] is a String, and params[1] and params[2] are Integer; for
		// example ("42", 0, 20) gives a Range with start 0 and length 20.
		try {
			request.setGoodsId((String) params[0]);
			Range range = new Range();
			range.setStart((Integer)params[1]);
			range.setLength((Integer)params[2]);
			request.setRange(range);
		}catch(Exception e) {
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
	 * A non-static inner class; the range is held by the parent RequestBody through setRange.
	 */
	public class CustomRequestBody extends RequestBody {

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
