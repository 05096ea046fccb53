/*
 * Holds one secret key per social network in static fields, read and written through one switch
 * per method; unlike access tokens, these values are not handed to PreferencesService.
 */
package ru.pelraro.android.social.sharing;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;

public class SecretKeyKeeper {
    private static String vkontakteSecretKey = "";
    private static String facebookSecretKey = "";
    private static String twitterSecretKey = "";
    private static String okSecretKey = "";
    private static String myMailSecretKey = "";
    
    /**
     * A network whose key was never set yields the empty string; a stored null comes back as null.
     */
    public static String getSecretKey(SocialNetworks socialNetwork) {
	String secretKey = "";
	switch (socialNetwork) {
	case Vkontakte:
	    secretKey = vkontakteSecretKey;
	    break;
	case Facebook:
	    secretKey = facebookSecretKey;
	    break;
	case Twitter:
	    secretKey = twitterSecretKey;
	    break;
	case OK:
	    secretKey = okSecretKey;
	    break;
	case MyMail:
	    secretKey = myMailSecretKey;
	    break;
	}
	
	return secretKey;
    }
    
    /**
     * Each call overwrites the previous key for that network only.
     */
    public static void setSecretKey(SocialNetworks socialNetwork, String secretKey) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteSecretKey = secretKey;
	    break;
	case Facebook:
	    facebookSecretKey = secretKey;
	    break;
	case Twitter:
	    twitterSecretKey = secretKey;
	    break;
	case OK:
	    okSecretKey = secretKey;
	    break;
	case MyMail:
	    myMailSecretKey = secretKey;
	    break;
	}
    }
}
