/*
 * Keeps one access token per social network in static fields and also hands each token to
 * PreferencesService. getAccessToken falls back to PreferencesService when the in-memory value is
 * empty. Both methods rely on Sharing.applicationContext being set first.
 */
package ru.pelraro.android.social.sharing;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class AccessTokenKeeper {

    private static String vkontakteAccessToken = "";
    private static String facebookAccessToken = "";
    private static String twitterAccessToken = "";
    private static String okAccessToken = "";
    private static String myMailAccessToken = "";
    
    private static PreferencesService preferencesService = new PreferencesService();
    
    /**
     * Writes the cache first and preferences second; setting an empty string makes getAccessToken
     * skip the cache and ask preferences again.
     */
    public static void setAccessToken(SocialNetworks socialNetwork, String accessToken) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteAccessToken = accessToken;
	    break;
	case Facebook:
	    facebookAccessToken = accessToken;
	    break;
	case Twitter:
	    twitterAccessToken = accessToken;
	    break;
	case OK:
	    okAccessToken = accessToken;
	    break;
	case MyMail:
	    myMailAccessToken = accessToken;
	    break;
	}
	
	preferencesService.saveAccessToken(socialNetwork, accessToken, Sharing.applicationContext);
    }
    
    /**
     * For each network, a non-empty cached token wins. An empty one triggers a preferences read
     * whose result is returned but not stored back, so every call repeats that read until
     * setAccessToken fills the cache. The cached value must not be null, because it is tested with
     * equals.
     */
    public static String getAccessToken(SocialNetworks socialNetwork) {
	String accessToken = "";
	switch (socialNetwork) {
	case Vkontakte:
	    accessToken = vkontakteAccessToken;
	    if (accessToken.equals("")) {
		accessToken = preferencesService.getAccessToken(SocialNetworks.Vkontakte, Sharing.applicationContext);
	    }
	    break;
	case Facebook:
	    accessToken = facebookAccessToken;
	    if (accessToken.equals("")) {
		accessToken = preferencesService.getAccessToken(SocialNetworks.Facebook, Sharing.applicationContext);
	    }
	    break;
	case Twitter:
	    accessToken = twitterAccessToken;
	    if (accessToken.equals("")) {
		accessToken = preferencesService.getAccessToken(SocialNetworks.Twitter, Sharing.applicationContext);
	    }
	    break;
	case OK:
	    accessToken = okAccessToken;
	    if (accessToken.equals("")) {
		accessToken = preferencesService.getAccessToken(SocialNetworks.OK, Sharing.applicationContext);
	    }
	    break;
	case MyMail:
	    accessToken = myMailAccessToken;
	    if (accessToken.equals("")) {
		accessToken = preferencesService.getAccessToken(SocialNetworks.MyMail, Sharing.applicationContext);
	    }
	    break;
	}
	
	return accessToken;
    }
}
