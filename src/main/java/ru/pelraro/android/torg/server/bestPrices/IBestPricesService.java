/*
 * Contract for fetching best prices without any input.
 */
package ru.pelraro.android.torg.server.bestPrices;

public interface IBestPricesService {
	public BestPricesServerResponse performRequest();
}
