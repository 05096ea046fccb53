/*
 * A point carried in a review header as its location, with longitude passed first to the
 * constructor.
 */
package ru.pelraro.android.sharedialog.network;

/**
 * Where the review was written.
 */
public class Location {
	private double longitude;
	private double latitude;

	public Location(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
