/*
 * Caches the OK application public key in a static field backed by PreferencesService. The setter
 * updates both the cache and the stored value, and the getter reloads from preferences while the
 * cache is empty.
 */
package ru.pelraro.android.social.sharing.entities;

import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class OkParameters {
	private static String appPublicKey = "";
	private static PreferencesService preferencesService = new PreferencesService();
	
	public static String getAppPublicKey() {
		// An empty string means "not loaded", so if the stored key is also empty, every call
		// queries preferences again.
		if (appPublicKey.equals("")) {
			appPublicKey = preferencesService.getOkPublicKey(Sharing.applicationContext);
		}
		return appPublicKey;
	}
	
	public static void setAppPublicKey(String publicKey) {
		appPublicKey = publicKey;
		preferencesService.saveOkPublicKey(Sharing.applicationContext, appPublicKey);
	}
}
