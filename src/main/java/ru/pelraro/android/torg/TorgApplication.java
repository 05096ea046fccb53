package ru.pelraro.android.torg;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.android.sharedialog.RateDialog;
import ru.pelraro.android.sharedialog.ShareDialog;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

/**
 * Hands the share and rate dialogs their texts and buttons, and the sharing library and the
 * analytics their context.
 */
public class TorgApplication extends Application {

	/**
	 * The share and rate dialogs' JSON: their questions, the share message and the number of
	 * events after which they ask.
	 */
	public static String serverJson;

	/**
	 * Runs once per process, before any activity, so the static fields set here are in place for
	 * every screen.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The app holds no launch info, so Flurry and AppsFlyer stay off.
		SpyMonitor.init(new JSONObject(), this);
		// Loaded before the dialogs below, which are given it.
		serverJson = getString(R.string.serverJson);
		// The application context outlives every activity, so the sharing library can hold it.
		Sharing.applicationContext = this;
		Sharing.applicationName = getString(R.string.app_name);
		// Unlike the share dialog, the rate dialog also takes the client code string.
		RateDialog.rate(this, serverJson).setStrings(R.string.share_dialog_yes, R.string.share_dialog_no,
				R.string.share_dialog_later, R.string.client_code_for_push_service, R.string.app_name);
		ShareDialog.shared(this, serverJson).setStrings(R.string.share_dialog_yes, R.string.share_dialog_no,
				R.string.share_dialog_later, R.string.app_name);
	}

	/**
	 * The app's keys for each social network, from the string resources.
	 */
	public static Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> getSocialNetworksParameters(Context context) {
		// Builds a new map on each call.
		Map<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters> parameters =
				new HashMap<AuthorizationStateKeeper.SocialNetworks, AuthorizationParameters>();
		// The slots differ by network. VK and Facebook fill only the app id and redirect. OK adds
		// its secret key third and its public key fifth. Twitter has no app id and puts its
		// consumer key and secret third and fourth.
		parameters.put(AuthorizationStateKeeper.SocialNetworks.Vkontakte, new AuthorizationParameters(
				context.getString(R.string.vk_app_id), context.getString(R.string.vk_redirect_uri), null, null, null));
		parameters.put(AuthorizationStateKeeper.SocialNetworks.OK, new AuthorizationParameters(
				context.getString(R.string.ok_app_id), context.getString(R.string.ok_redirect_uri),
				context.getString(R.string.ok_secret_key), null, context.getString(R.string.ok_public_key)));
		parameters.put(AuthorizationStateKeeper.SocialNetworks.Facebook, new AuthorizationParameters(
				context.getString(R.string.facebook_app_id), context.getString(R.string.facebook_redirect_url), null, null, null));
		parameters.put(AuthorizationStateKeeper.SocialNetworks.Twitter, new AuthorizationParameters(
				null, context.getString(R.string.twitter_redirect_uri), context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret_key), null));
		return parameters;
	}
}
