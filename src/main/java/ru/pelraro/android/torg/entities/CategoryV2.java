package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A subcategory: has_categories tells whether it holds more levels, has_filter whether its goods can be filtered by parameters.
 */
public class CategoryV2 {
	private String id;
	private String name;
	/**
	 * A Boolean, so it is null when absent; unboxing it in a condition then throws. hasFilter
	 * reads as false when absent instead.
	 */
	@JsonProperty("has_categories")
	private Boolean hasCategories;
	@JsonProperty("has_filter")
	private boolean hasFilter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getHasCategories() {
		return hasCategories;
	}

	public void setHasCategories(Boolean hasCategories) {
		this.hasCategories = hasCategories;
	}

	public boolean getHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}
}
