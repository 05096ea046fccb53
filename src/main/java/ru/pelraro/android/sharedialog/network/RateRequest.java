/*
 * Builds the body of a review post. Callers take empty Request and Header objects from the factory
 * methods, fill them through setters, and attach them with setHeader and setRequest. The factory
 * methods do not attach what they return, so a part that is never passed to a setter stays null in
 * the outer object. The SerializedName annotations map the camel-case fields to snake-case keys
 * such as application_id and client_version.
 */
package ru.pelraro.android.sharedialog.network;

import com.google.gson.annotations.SerializedName;

/**
 * A review of the app, sent as JSON {"header": ..., "request": ...}.
 */
public class RateRequest {
	private Header header;
	private Request request;

	/**
	 * Each call returns a new, unattached Request, so calling it twice gives two separate objects.
	 */
	public Request getRequestInstance() {
		return new Request();
	}

	public Header getHeaderInstance() {
		return new Header();
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public static class Request {
		private String opinion;
		private String subject;
		/**
		 * A primitive, so a review whose rate was never set carries 0.
		 */
		private int rate;
		@SerializedName("application_id")
		private String applicationId;

		public void setOpinion(String opinion) {
			this.opinion = opinion;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setRate(int rate) {
			this.rate = rate;
		}

		public void setApplicationId(String applicationId) {
			this.applicationId = applicationId;
		}
	}

	public static class Header {
		private Location location;
		private String platform;
		@SerializedName("client_id")
		private String clientId;
		@SerializedName("client_version")
		private String clientVersion;
		@SerializedName("client_code")
		private String clientCode;

		public void setLocation(Location location) {
			this.location = location;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientVersion(String clientVersion) {
			this.clientVersion = clientVersion;
		}

		public void setClientCode(String clientCode) {
			this.clientCode = clientCode;
		}
	}
}
