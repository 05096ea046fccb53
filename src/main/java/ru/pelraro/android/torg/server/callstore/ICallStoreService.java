/*
 * Contract for asking a store to call about one offer id.
 */
package ru.pelraro.android.torg.server.callstore;

public interface ICallStoreService {

	public CallStoreServerResponse performRequest(String offer_id);

}
