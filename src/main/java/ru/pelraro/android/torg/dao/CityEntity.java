package ru.pelraro.android.torg.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of the bundled cities.db; region and country are empty strings where there are none.
 */
@DatabaseTable(tableName = "cities")
public class CityEntity {

	/**
	 * id is only the row key of the table; the city's own id is the city_id string.
	 */
	@DatabaseField(id = true)
	private Integer id;

	@DatabaseField(columnName = "city_id")
	private String cityId;

	@DatabaseField(columnName = "city")
	private String city;

	@DatabaseField(columnName = "region")
	private String region;

	@DatabaseField(columnName = "country")
	private String country;

	public String getCityId() {
		return cityId;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getCountry() {
		return country;
	}
}
