package ru.pelraro.android.torg.entities;

/**
 * A category of the catalogue answer.
 */
public class CatalogCategory {
}
