/*
 * Builds the call-store request: setParams reads the offer id as its first argument, puts it in a
 * body serialized under offer_id, then fills a fresh header from preferences and hands params to
 * the parent.
 */
package ru.pelraro.android.torg.server.callstore;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CallStoreServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CallStoreServerRequest.CustomRequestBody> {

	@Override
	@SuppressWarnings("unchecked")
	public void setParams(Object... params) {
		header = new RequestHeader();
		request = new CustomRequestBody();

		// A missing first argument or a non-String one makes the index access or the cast throw,
		// and the exception is rethrown wrapped in RuntimeException.
		try {
			request.setOfferId((String) params[0]);
		}catch(Exception e) {
			throw new RuntimeException(e);
		}

		header.setClientVersion(preferencesService.getVersionId());
		header.setClientId(preferencesService.getClientID());
		// The location is set only when preferences hold one.
		if (preferencesService.getLocation() != null)
			header.setLocation(new RequestHeader.GeoPosition(preferencesService.getLocation().first,
					preferencesService.getLocation().second));
		super.setParams(params);
	}

	/**
	 * A non-static inner class that adds only the offer id to the shared body fields.
	 */
	public class CustomRequestBody extends RequestBody {
		@JsonProperty("offer_id")
		private String offerId;

		public String getOfferId() {
			return offerId;
		}

		public void setOfferId(String offerId) {
			this.offerId = offerId;
		}
	}
}
