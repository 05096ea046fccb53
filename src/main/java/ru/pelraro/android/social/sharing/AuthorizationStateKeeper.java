/*
 * Tracks in static flags whether the user is authorized in each network, and tells registered
 * listeners about successful or failed authorization. isAuthorized also counts a non-empty token
 * in PreferencesService as authorization and sets the flag to match. authorizationInvalid clears a
 * flag silently, while authorizedInSocialNetwork and authorizationError also call the listeners in
 * registration order.
 */
package ru.pelraro.android.social.sharing;

import java.util.ArrayList;

import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class AuthorizationStateKeeper {
    /**
     * This is the shared key for every keeper class, and each of their switches lists these five
     * values.
     */
    public enum SocialNetworks {Vkontakte, Facebook, Twitter, OK, MyMail};
    private static PreferencesService preferencesService = new PreferencesService();
    
    private static boolean vkontakteAuthorized = false;
    private static boolean facebookAuthorized = false;
    private static boolean twitterAuthorized = false;
    private static boolean okAuthorized = false;
    private static boolean myMailAuthorized = false;
    
    /**
     * Listeners are kept in registration order and may appear more than once, in which case they
     * are notified once per entry.
     */
    private static ArrayList<AuthorizationListener> authorizationListeners = new ArrayList<AuthorizationStateKeeper.AuthorizationListener>();
    
    public static void addAuthorizationListener(AuthorizationListener authorizationListener) {
	authorizationListeners.add(authorizationListener);
    }
    
    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once.
     */
    public static void removeAuthorizationListener(AuthorizationListener authorizationListener) {
	authorizationListeners.remove(authorizationListener);
    }
    
    public static void authorizedInSocialNetwork(SocialNetworks socialNetwork) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteAuthorized = true;
	    break;
	case Facebook:
	    facebookAuthorized = true;
	    break;
	case Twitter:
	    twitterAuthorized = true;
	    break;
	case OK:
	    okAuthorized = true;
	    break;
	case MyMail:
	    myMailAuthorized = true;
	    break;
	}
	// Listeners run synchronously on the caller's thread after the flag is set; a callback that
	// adds or removes listeners would make this for-each loop throw
	// ConcurrentModificationException.
	for (AuthorizationListener listener : authorizationListeners) {
	    if (listener != null)
		listener.authorized(socialNetwork);
	}
    }
    
    public static void authorizationError(SocialNetworks socialNetwork) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteAuthorized = false;
	    break;
	case Facebook:
	    facebookAuthorized = false;
	    break;
	case Twitter:
	    twitterAuthorized = false;
	    break;
	case OK:
	    okAuthorized = false;
	    break;
	case MyMail:
	    myMailAuthorized = false;
	    break;
	}
	for (AuthorizationListener listener : authorizationListeners) {
	    if (listener != null)
		listener.authorizationError(socialNetwork);
	}
    }
    
    /**
     * Clears the flag without notifying listeners. If PreferencesService still reports a non-empty
     * token, the next isAuthorized call sets the flag back to true.
     */
    public static void authorizationInvalid(SocialNetworks socialNetwork) {
	switch (socialNetwork) {
	case Vkontakte:
	    vkontakteAuthorized = false;
	    break;
	case Facebook:
	    facebookAuthorized = false;
	    break;
	case Twitter:
	    twitterAuthorized = false;
	    break;
	case OK:
	    okAuthorized = false;
	    break;
	case MyMail:
	    myMailAuthorized = false;
	    break;
	}
    }
    
    /**
     * Returns the flag when it is true. Otherwise it reads the stored token and, when that token
     * is non-empty, sets the flag and returns true. Example: with the Twitter flag false and a
     * saved Twitter token, the first call sees the token and returns true, and later calls skip
     * the preferences read.
     */
    public static boolean isAuthorized(SocialNetworks socialNetwork) {
	boolean isAuthorized = false;
	switch (socialNetwork) {
	case Vkontakte:
	    isAuthorized = vkontakteAuthorized;
	    if (!isAuthorized && !preferencesService.getAccessToken(SocialNetworks.Vkontakte, Sharing.applicationContext).equals("")) {
		vkontakteAuthorized = true;
		isAuthorized = vkontakteAuthorized;
	    }
	    break;
	case Facebook:
	    isAuthorized = facebookAuthorized;
	    if (!isAuthorized && !preferencesService.getAccessToken(SocialNetworks.Facebook, Sharing.applicationContext).equals("")) {
		facebookAuthorized = true;
		isAuthorized = facebookAuthorized;
	    }
	    break;
	case Twitter:
	    isAuthorized = twitterAuthorized;
	    if (!isAuthorized && !preferencesService.getAccessToken(SocialNetworks.Twitter, Sharing.applicationContext).equals("")) {
		twitterAuthorized = true;
		isAuthorized = twitterAuthorized;
	    }
	    break;
	case OK:
	    isAuthorized = okAuthorized;
	    if (!isAuthorized && !preferencesService.getAccessToken(SocialNetworks.OK, Sharing.applicationContext).equals("")) {
		okAuthorized = true;
		isAuthorized = okAuthorized;
	    }
	    break;
	case MyMail:
	    isAuthorized = myMailAuthorized;
	    if (!isAuthorized && !preferencesService.getAccessToken(SocialNetworks.MyMail, Sharing.applicationContext).equals("")) {
		myMailAuthorized = true;
		isAuthorized = myMailAuthorized;
	    }
	    break;
	}
	
	return isAuthorized;
    }
    
    public static interface AuthorizationListener {
	public void authorized(SocialNetworks socialNetwork);
	public void authorizationError(SocialNetworks socialNetwork);
    }
}
