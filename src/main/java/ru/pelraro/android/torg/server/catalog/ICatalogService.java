/*
 * Contract for fetching the catalog; callers pass no hash because the service reads it from
 * preferences.
 */
package ru.pelraro.android.torg.server.catalog;

public interface ICatalogService {
    public CatalogServerResponse performRequest();
}
