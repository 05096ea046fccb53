/*
 * Builds a paged news request for a goods card: setParams reads the goods id, start and length by
 * position, wraps the last two in a Range, then sets the client version, the client id and, when
 * known, the location on a fresh header.
 */
package ru.pelraro.android.torg.server.cardNews;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CardNewsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CardNewsServerRequest.CustomRequestBody> {

	@Override
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();

		// Any index or cast failure, such as a missing third argument, is rethrown as a
		// RuntimeException.
		try {
			request.setGoodsId((String) params[0]);
			Range range = new Range();
			range.setStart((Integer) params[1]);
			range.setLength((Integer) params[2]);
			request.setRange(range);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// The location is added only when preferences hold one.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
				preferencesService.getLocation().second));
		super.setParams(params);
	}

	/**
	 * Declared static, so it can be created without an enclosing request instance.
	 */
	public static class CustomRequestBody extends RequestBody {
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
