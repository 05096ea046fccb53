package ru.pelraro.android.torg.entities;

/**
 * A category of the catalogue's root, as the catalogue file and the catalogue-root answer hold it.
 */
public class TopCategoryV2 {
	/**
	 * Kept as a string, exactly as the JSON gives it.
	 */
	private String id;
	private String name;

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
}
