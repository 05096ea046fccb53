/*
 * Plain bean filled by Jackson from one JSON entry of the nearby car-services list.
 */
package ru.pelraro.android.torg.entities.auto;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A car service near the user: its kind picks the row's layout and icon.
 */
public class ServiceItem {

	/**
	 * Jackson matches the JSON type string against these constant names, so the server has to send
	 * exactly one of them.
	 */
	public enum ServiceType {
		GAS_STATION, TIRE_FITTING, CAR_SERVICE, CAR_WASH
	}

	private ServiceType type;
	private String title;
	private String address;
	/**
	 * Kept as the server's text, not a number; its unit comes separately, from the JSON key
	 * measure_type.
	 */
	private String distance;
	@JsonProperty("measure_type")
	private String measureType;

	public ServiceType getType() {
		return type;
	}

	public void setType(ServiceType type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMeasureType() {
		return measureType;
	}

	public void setMeasureType(String measureType) {
		this.measureType = measureType;
	}
}
