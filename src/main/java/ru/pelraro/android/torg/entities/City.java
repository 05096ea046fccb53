/*
 * Plain holder for a city name and weight; Jackson fills cityName from the JSON key city_name.
 */
package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

public class City {
	@JsonProperty("city_name")
	private String cityName;
	private long weight;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public long getWeight() {
		return weight;
	}

	public void setWeight(long weight) {
		this.weight = weight;
	}
}
