/*
 * A category filter read from JSON. Its type is a plain String matching one of ParamType's
 * lowercase names. A range filter uses minValue and maxValue, and a multiple-choice filter uses
 * values. expanded is screen state only: Jackson neither reads nor writes it, and it starts as
 * false.
 */
package ru.pelraro.android.torg.entities;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A filter of a category: a range of numbers (min_value to max_value) or a multiple choice of
 * values, of which the main ones are shown first.
 */
public class SearchParam {

	/**
	 * The server's names of the filter types.
	 */
	public enum ParamType {
		RANGE, MULTIPLE;

		@Override
		public String toString() {
			// Gives the server's spelling, so RANGE becomes "range" and can be compared with type.
			return name().toLowerCase();
		}
	}

	private String type;
	private String name;
	private String title;
	private List<SearchParamItem> values;
	@JsonProperty("min_value")
	private double minValue;
	@JsonProperty("max_value")
	private double maxValue;
	@JsonIgnore
	private boolean expanded;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<SearchParamItem> getValues() {
		return values;
	}

	public void setValues(List<SearchParamItem> values) {
		this.values = values;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * The accessors are ignored too, so Jackson does not treat them as an "expanded" property.
	 */
	@JsonIgnore
	public boolean isExpanded() {
		return expanded;
	}

	@JsonIgnore
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public static class SearchParamItem {
		private String id;
		private String name;
		/**
		 * A primitive boolean, so a value without the key is not main.
		 */
		private boolean main;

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

		public boolean isMain() {
			return main;
		}

		public void setMain(boolean main) {
			this.main = main;
		}
	}
}
