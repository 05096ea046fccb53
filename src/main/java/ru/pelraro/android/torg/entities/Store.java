/*
 * Plain bean for one store of an offer, filled by Jackson from the API's JSON through its setters;
 * the stores answer carries a list of these, and the nested Location holds the store's
 * coordinates.
 */
package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A shop of an offer; distance is in kilometres from the user, location may be missing.
 */
public class Store {
	private String name;
	private String address;
	private String phone;
	private String url;
	/**
	 * Read from the JSON key offer_id; the other fields use their own names as keys.
	 */
	@JsonProperty("offer_id")
	private String offerId;
	/**
	 * A primitive double, so a store whose entry has no distance reads as 0 rather than null.
	 */
	private double distance;
	private Location location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Two doubles with no range check; when the entry has no location, getLocation() returns null
	 * rather than a zeroed Location.
	 */
	public static class Location {
		private double latitude;
		private double longitude;

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
	}
}
