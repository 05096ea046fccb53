/*
 * A category with its search-result count, mapped by Jackson from three snake_case keys.
 */
package ru.pelraro.android.torg.entities;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A category in which a text search found goods, with their number.
 */
public class RefineResult {
	@JsonProperty("category_id")
	private String categoryId;
	@JsonProperty("category_name")
	private String categoryName;
	@JsonProperty("search_results_count")
	private int searchResultsCount;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getSearchResultsCount() {
		return searchResultsCount;
	}

	public void setSearchResultsCount(int searchResultsCount) {
		this.searchResultsCount = searchResultsCount;
	}
}
