/*
 * Keeps Twitter's consumer secret key and secret access token in static fields, each also saved
 * through PreferencesService. The consumer key is reloaded from preferences while empty, but the
 * access token getter returns only the in-memory value.
 */
package ru.pelraro.android.social.sharing.entities;

import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class TwitterParameters {
	private static String consumerSecretKey = "";
	private static String secretAccessToken = "";
	private static PreferencesService preferencesService = new PreferencesService();
	
	public static String getConsumerSecretKey() {
		if (consumerSecretKey.equals("")) {
			consumerSecretKey = preferencesService.getTwitterConsumerKey(Sharing.applicationContext);
		}
		return consumerSecretKey;
	}
	
	public static void setConsumerSecretKey(String secretKey) {
		consumerSecretKey = secretKey;
		preferencesService.saveTwitterConsumerKey(Sharing.applicationContext, consumerSecretKey);
	}
	
	public static void setSecretAccessToken(String secretToken) {
		secretAccessToken = secretToken;
		preferencesService.setTwitterSecretAccessToken(Sharing.applicationContext, secretAccessToken);
	}
	
	public static String getSecretAccessToken() {
		// No fallback to preferences here, so this returns "" until setSecretAccessToken runs in
		// the current process.
		return secretAccessToken;
	}
}
