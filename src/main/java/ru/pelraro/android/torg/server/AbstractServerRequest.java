/*
 * Nested types hold the parts that the requests share: the client version, client id and optional
 * position of the header, and a start-and-length page range that a body may carry. The H and B
 * type parameters let each subclass pin its own header and body types, so the getters Jackson
 * writes through return them typed.
 */
package ru.pelraro.android.torg.server;

import com.google.inject.Inject;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.service.PreferencesService;

/**
 * A request to the app's API, sent as JSON {"header": ..., "request": ...}. Guice creates the
 * subclasses; setParams fills header and body from the call arguments.
 */
public abstract class AbstractServerRequest<H extends AbstractServerRequest.RequestHeader, B extends AbstractServerRequest.RequestBody> {

	/**
	 * Filled by Guice field injection, so a request made with new has it null and the subclasses'
	 * setParams would fail when they read from it.
	 */
	@Inject
	protected PreferencesService preferencesService;

	/**
	 * Both stay null until setParams runs; each call of a subclass's setParams replaces them with
	 * fresh objects.
	 */
	protected H header;

	protected B request;

	public H getHeader() {
		return header;
	}

	public B getRequest() {
		return request;
	}

	/**
	 * Does nothing here; the subclasses shown here call it last, after building the header and
	 * body.
	 */
	public void setParams(Object... params) {
	}

	public static class RequestHeader {

		@JsonProperty("client_version")
		private String clientVersion;

		@JsonProperty("client_id")
		private String clientId;

		private GeoPosition location;

		public String getClientVersion() {
			return clientVersion;
		}

		public void setClientVersion(String clientVersion) {
			this.clientVersion = clientVersion;
		}

		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public GeoPosition getLocation() {
			return location;
		}

		public void setLocation(GeoPosition location) {
			this.location = location;
		}

		/**
		 * Has no setters and no empty constructor; it is built from a latitude and longitude pair
		 * and is then only read when it is serialized.
		 */
		public static class GeoPosition {

			private double latitude;

			private double longitude;

			public GeoPosition(double latitude, double longitude) {
				this.latitude = latitude;
				this.longitude = longitude;
			}

			public double getLatitude() {
				return latitude;
			}

			public double getLongitude() {
				return longitude;
			}
		}
	}

	public static class RequestBody<R extends Range> {

		private R range;

		public R getRange() {
			return range;
		}

		public void setRange(R range) {
			this.range = range;
		}
	}

	public static class Range {

		private int start;

		private int length;

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}
}
