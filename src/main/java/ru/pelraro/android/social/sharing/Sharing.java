/*
 * Routes text and photo posts to one of four network API objects, picked by the SocialNetworks
 * value, and opens the authorization screen after storing each network's settings. Each Sharing
 * instance creates its own four API objects in the constructor. Settings and authorization state
 * go through static keeper classes rather than instance fields. The static applicationContext is
 * passed to the preferences service when OK and Twitter settings are saved and is used for the
 * failure toast, so it is set before authorize or sharePhoto runs.
 */
package ru.pelraro.android.social.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.AuthorizationListener;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.android.social.sharing.entities.OkParameters;
import ru.pelraro.android.social.sharing.entities.TwitterParameters;
import ru.pelraro.android.social.sharing.fragments.AuthorizationFragment;
import ru.pelraro.android.social.sharing.network.facebook.FacebookApi;
import ru.pelraro.android.social.sharing.network.odnoklassniki.OkApi;
import ru.pelraro.android.social.sharing.network.twitter.TwitterApi;
import ru.pelraro.android.social.sharing.network.vkontakte.VkontakteApi;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class Sharing {
	private PreferencesService preferencesService;
	/**
	 * Static and shared with OkParameters and TwitterParameters, which hand it to
	 * PreferencesService; showFailure also reads it when its posted toast runs.
	 */
	public static Context applicationContext;
	public static String applicationName = "";
	private VkontakteApi vkontakteApi;
	private FacebookApi facebookApi;
	private TwitterApi twitterApi;
	private OkApi okApi;
	
	public Sharing() {
		preferencesService = new PreferencesService();
		vkontakteApi = new VkontakteApi();
		facebookApi = new FacebookApi();
		twitterApi = new TwitterApi();
		okApi = new OkApi();
	}
	
	/**
	 * Unlike sharePhoto, the API result is not examined here, so a failed text post neither marks
	 * the network unauthorized nor clears its token; a null network throws NullPointerException
	 * from the enum switch.
	 */
	public void shareText(PostInUserStreamRequest parameters, SocialNetworks socialNetworks) {
		switch (socialNetworks) {
		case Vkontakte: {
			vkontakteApi.postInUserStream(parameters);
			break;
		}
		case Facebook: {
			String userId = parameters.getUserId();
			// userId must be non-null; an empty one is replaced with "me" on the caller's own
			// request object, so the change stays if the request is reused.
			if (userId.equals("")) {
				parameters.setUserId("me");
			}
			facebookApi.postInUserStream(parameters);
			break;
		}
		case Twitter: {
			twitterApi.postInUserStream(parameters);
			break;
		}
		case OK: {
			okApi.postInUserStream(parameters);
			break;
		}
		}		
	}
	
	/**
	 * Each branch treats a null response or the literal "error" as failure, then marks that
	 * network's authorization invalid, stores an empty access token for it and shows the same
	 * fixed toast message; any other response string counts as success.
	 */
	public void sharePhoto(PostPhotoInUserStreamRequest parameters, SocialNetworks socialNetworks) {
		switch (socialNetworks) {
		case Vkontakte: {
			String response = vkontakteApi.postPhotoInUserStream(parameters);
			// For example, a VK call returning "error" leaves Vkontakte unauthorized with token
			// "", while a call returning "{}" changes nothing.
			if (response == null || response.equals("error")) {
				AuthorizationStateKeeper.authorizationInvalid(SocialNetworks.Vkontakte);
				AccessTokenKeeper.setAccessToken(SocialNetworks.Vkontakte, "");
				showFailure("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u0491\u0420\u00b5\u0420\u00bb\u0420\u0451\u0421\u201a\u0421\u040a\u0421\u0403\u0421\u040f, \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0421\u0453\u0420\u2116\u0421\u201a\u0420\u00b5 \u0420\u00b5\u0421\u2030\u0421\u2018 \u0421\u0402\u0420\u00b0\u0420\u00b7");
			}
			break;
		}
		case Facebook: {
			String userId = parameters.getUserId();
			// Same Facebook rule as in shareText: a non-null userId is required, and "" becomes
			// "me" on the passed request.
			if (userId.equals("")) {
				parameters.setUserId("me");
			}
			String response = facebookApi.postPhotoInUserStream(parameters);
			if (response == null || response.equals("error")) {
				AuthorizationStateKeeper.authorizationInvalid(SocialNetworks.Facebook);
				AccessTokenKeeper.setAccessToken(SocialNetworks.Facebook, "");
				showFailure("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u0491\u0420\u00b5\u0420\u00bb\u0420\u0451\u0421\u201a\u0421\u040a\u0421\u0403\u0421\u040f, \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0421\u0453\u0420\u2116\u0421\u201a\u0420\u00b5 \u0420\u00b5\u0421\u2030\u0421\u2018 \u0421\u0402\u0420\u00b0\u0420\u00b7");
			}
			break;
		}
		case Twitter: {
			String response = twitterApi.postPhotoInUserStream(parameters);
			if (response == null || response.equals("error")) {
				AuthorizationStateKeeper.authorizationInvalid(SocialNetworks.Twitter);
				AccessTokenKeeper.setAccessToken(SocialNetworks.Twitter, "");
				showFailure("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u0491\u0420\u00b5\u0420\u00bb\u0420\u0451\u0421\u201a\u0421\u040a\u0421\u0403\u0421\u040f, \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0421\u0453\u0420\u2116\u0421\u201a\u0420\u00b5 \u0420\u00b5\u0421\u2030\u0421\u2018 \u0421\u0402\u0420\u00b0\u0420\u00b7");
			}
			break;
		
		}
		case OK: {
			String response = okApi.postPhotoInUserStream(parameters);
			if (response == null || response.equals("error")) {
				AuthorizationStateKeeper.authorizationInvalid(SocialNetworks.OK);
				AccessTokenKeeper.setAccessToken(SocialNetworks.OK, "");
				showFailure("\u0420\u045c\u0420\u00b5 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u0455\u0421\u0403\u0421\u040a \u0420\u0457\u0420\u0455\u0420\u0491\u0420\u00b5\u0420\u00bb\u0420\u0451\u0421\u201a\u0421\u040a\u0421\u0403\u0421\u040f, \u0420\u0457\u0420\u0455\u0420\u0457\u0421\u0402\u0420\u0455\u0420\u00b1\u0421\u0453\u0420\u2116\u0421\u201a\u0420\u00b5 \u0420\u00b5\u0421\u2030\u0421\u2018 \u0421\u0402\u0420\u00b0\u0420\u00b7");
			}
			break;
		
		}
		}			
	}
		
	/**
	 * These private setters only forward to static keepers keyed by network; authorize is their
	 * sole caller here.
	 */
	private void setApplicationId(SocialNetworks socialNetwork, String appId) {
		ApplicationIdKeeper.setApplicationId(socialNetwork, appId);
	}
	
	private void setRedirectUri(SocialNetworks socialNetwork, String redirectUri) {
		RedirectUriKeeper.setRedirectUri(socialNetwork, redirectUri);
	}
	
	private void setSecretKey(SocialNetworks socialNetwork, String secretKey) {
		SecretKeyKeeper.setSecretKey(socialNetwork, secretKey);
	}
	
	private void setConsumerSecretKeyForTwitter(String consumerSecretKey) {
		TwitterParameters.setConsumerSecretKey(consumerSecretKey);
	}
	
	
	/**
	 * Throws IllegalArgumentException for null parameters before anything is stored or started.
	 * Application id, redirect URI and secret key are stored for every provider, while the Twitter
	 * consumer secret and the OK public key are stored only when the provider is that network. The
	 * provider then travels as a Serializable under "social_network" inside a Bundle, which is put
	 * into the Intent as the extra "bundle_parameter".
	 */
	public void authorize(Activity parentActivity, SocialNetworks provider, AuthorizationParameters parameters) {
		if (parameters != null) {
			setApplicationId(provider, parameters.applicationId);
			setRedirectUri(provider, parameters.redirectUri);
			setSecretKey(provider, parameters.secretKey);
			if (provider.equals(SocialNetworks.Twitter)) {
				setConsumerSecretKeyForTwitter(parameters.consumerSecretKeyForTwitter);
			}
			if (provider.equals(SocialNetworks.OK)) {
				OkParameters.setAppPublicKey(parameters.okPublicKey);
			}
		} else {
			throw new IllegalArgumentException("parameters are null");
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("social_network", provider);
		Intent intent = new Intent(parentActivity, AuthorizationFragment.class);
		intent.putExtra("bundle_parameter", bundle);
		parentActivity.startActivity(intent);	
	}
	
	public void removeAuthorizationListener(AuthorizationListener listener) {
		AuthorizationStateKeeper.removeAuthorizationListener(listener);
	}
	
	public void addAuthorizationListener(AuthorizationListener listener) {
		AuthorizationStateKeeper.addAuthorizationListener(listener);
	}
	
	/**
	 * Answers from AuthorizationStateKeeper, which sharePhoto updates on failure, so a failed
	 * photo share can turn this to false.
	 */
	public boolean isAuthorized(SocialNetworks network) {
		return AuthorizationStateKeeper.isAuthorized(network);
	}
		
	/**
	 * Shows the failure of a share; shares run off the UI thread, so the toast is posted to it.
	 */
	private static void showFailure(final String message) {
		// The message is final so that the anonymous Runnable can capture it; applicationContext
		// is read when the Runnable runs, not when it is posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
