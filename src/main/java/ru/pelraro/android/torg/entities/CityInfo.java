/*
 * A city from the server, mapped by Jackson; city_id maps through JsonProperty, and city, region
 * and country bind by their own names.
 */
package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The city that the server finds for a location.
 */
public class CityInfo {
	@JsonProperty("city_id")
	private String cityId;
	private String city;
	private String region;
	private String country;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
