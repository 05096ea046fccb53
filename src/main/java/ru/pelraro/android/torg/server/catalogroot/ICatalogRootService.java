/*
 * Contract for fetching the root catalog with no arguments.
 */
package ru.pelraro.android.torg.server.catalogroot;

public interface ICatalogRootService {
    public CatalogRootServerResponse performRequest();
}
