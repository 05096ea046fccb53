/*
 * Holds one redirect URI per social network in static fields, with a getter and a setter that each
 * switch on the network; nothing here persists them.
 */
package ru.pelraro.android.social.sharing;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;

public class RedirectUriKeeper {
    private static String vkontakteRedirectUri = "";
    private static String facebookRedirectUri = "";
    private static String twitterRedirectUri = "";
    private static String okRedirectUri = "";
    private static String myMailRedirectUri = "";
    
    /**
     * Returns the empty string for a network whose URI was never set; otherwise it returns
     * whatever was stored, null included.
     */
    public static String getRedirectUri(SocialNetworks socialNetwork) {
	String uri = "";
	switch (socialNetwork) {
	case Vkontakte:
	    uri = vkontakteRedirectUri;
	    break;
	case Facebook:
	    uri = facebookRedirectUri;
	    break;
	case Twitter:
	    uri = twitterRedirectUri;
	    break;
	case OK:
	    uri = okRedirectUri;
	    break;
	case MyMail:
	    uri = myMailRedirectUri;
	    break;
	}
	
	return uri;
    }
    
    /**
     * A later call for the same network replaces the earlier URI.
     */
    public static void setRedirectUri(SocialNetworks socialNetwork, String redirectUri) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteRedirectUri = redirectUri;
	    break;
	case Facebook:
	    facebookRedirectUri = redirectUri;
	    break;
	case Twitter:
	    twitterRedirectUri = redirectUri;
	    break;
	case OK:
	    okRedirectUri = redirectUri;
	    break;
	case MyMail:
	    myMailRedirectUri = redirectUri;
	    break;
	}
    }
}
