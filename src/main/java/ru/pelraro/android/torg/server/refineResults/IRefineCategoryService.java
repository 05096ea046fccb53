/*
 * Declares the call that refines a text search within one category.
 */
package ru.pelraro.android.torg.server.refineResults;

public interface IRefineCategoryService {

    SearchRefineCategoryServerResponse performRequest(String searchString, String catecoryId);

}
