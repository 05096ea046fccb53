/*
 * Holds one application ID per social network in static fields, set and read by network; nothing
 * here persists them.
 */
package ru.pelraro.android.social.sharing;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;

public class ApplicationIdKeeper {
    private static String vkontakteAppId = "";
    private static String facebookAppId = "";
    private static String twitterAppId = "";
    private static String okAppId = "";
    private static String myMailAppId = "";
    
    
    /**
     * Each of the five networks has its own field; a null network makes the switch throw
     * NullPointerException.
     */
    public static void setApplicationId(SocialNetworks socialNetwork, String applicationId) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteAppId = applicationId;
	    break;
	case Facebook:
	    facebookAppId = applicationId;
	    break;
	case Twitter:
	    twitterAppId = applicationId;
	    break;
	case OK:
	    okAppId = applicationId;
	    break;
	case MyMail:
	    myMailAppId = applicationId;
	    break;
	}
    }
    
    public static String getApplicationId(SocialNetworks socialNetwork) {
	// Starts at the empty string, which is also what comes back for a network whose ID was never
	// set.
	String appId = "";
	switch (socialNetwork) {
	case Vkontakte:
	    appId = vkontakteAppId;
	    break;
	case Facebook:
	    appId = facebookAppId;
	    break;
	case Twitter:
	    appId = twitterAppId;
	    break;
	case OK:
	    appId = okAppId;
	    break;
	case MyMail:
	    appId = myMailAppId;
	    break;
	}
	
	return appId;
    }
}
