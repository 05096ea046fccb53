/*
 * Contract for fetching the subcategories of one category by id.
 */
package ru.pelraro.android.torg.server.subcategories;

public interface ICatalogSubcategoriesService {

	public CatalogSubcategoriesServerResponse performRequest(String categoryId);
}
