/*
 * A named group of options on a goods card, each option a name and a description. The option list
 * is null until it is set.
 */
package ru.pelraro.android.torg.entities;

import java.util.List;

/**
 * A group of a goods card's properties; each option's description may hold HTML.
 */
public class PropertyGroup {
	private String name;
	private List<Option> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	/**
	 * One property: a name and its description text.
	 */
	public static class Option {
		private String name;
		private String description;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
