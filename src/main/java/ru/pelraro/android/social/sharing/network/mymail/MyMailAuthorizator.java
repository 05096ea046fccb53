/*
 * Login to the Мой мир network through a web view. It follows the same path as the other
 * authorizators: the constructor fixes the network, authorize loads a token-flow dialog and
 * watches for the redirect URI, and the parsed redirect parameters are saved and announced to
 * AuthorizationStateKeeper. It differs in enabling JavaScript, requesting the stream scope, and
 * also storing a refresh token.
 */
package ru.pelraro.android.social.sharing.network.mymail;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.ApplicationIdKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.RedirectUriKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.WebViewWithProgressBar;
import ru.pelraro.android.social.sharing.network.SocialNetworkAuthorizator;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

/**
 * @file MyMailAuthorizator.java
 * Класс для авторизации в Мой мир
 *
 */
public class MyMailAuthorizator extends SocialNetworkAuthorizator{

	/// Создание объекта класса
	public MyMailAuthorizator() {
		super();
		// Sets the key used to look up the redirect URI and application id, and to store tokens.
		initSocialNetworkName(AuthorizationStateKeeper.SocialNetworks.MyMail);
	}

	/**
	 * Показать окно авторизации Мой Мир
	 */
	@Override
	public void authorize(final WebViewWithProgressBar webView)
	{
		final String redirectUri = RedirectUriKeeper.getRedirectUri(socialNetwork);

		// response_type=token returns the token in the redirect's fragment, which
		// getParametersFromUrl merges after any query string.
		String authorizationDialogUrl =
			"https://connect.pelraro.ru/oauth/authorize?client_id=" + ApplicationIdKeeper.getApplicationId(socialNetwork) +
			"&scope=stream&" +
			"redirect_uri=" + redirectUri +
			"&display=touch&response_type=token";


		// Enabled before loadUrl, so the dialog page and later pages in this view run JavaScript.
		webView.getSettings().setJavaScriptEnabled(true);
		CookieManager cookieManager = CookieManager.getInstance();
		// Wipes all WebView cookies, so the dialog starts without any previous login session.
		cookieManager.removeAllCookie();

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Saving happens only for URLs that start with the redirect URI; other pages load
				// normally through the superclass result.
				if (redirectUri != null && url != null && url.startsWith(redirectUri)) {
					final HashMap<String,String> parameters = getParametersFromUrl(url);
					saveAuthorizingParameters(parameters);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is visible while a page loads and hidden (GONE) once it finishes.
				webView.setVisibilityForProgressBar(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webView.setVisibilityForProgressBar(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Passes the 0 to 100 load progress to the bar, whose maximum is 100.
				webView.setProgress(newProgress);
			}
		});

		webView.loadUrl(authorizationDialogUrl);
	}

	/**
	 * Сохранение параметров авторизации в хранилище
	 * @param parameters - параметры авторизации (access_token)
	 */
	@Override
	protected void saveAuthorizingParameters(HashMap<String,String> parameters)
	{
		// A missing context or a redirect without access_token skips storage and the success
		// notification.
		if (Sharing.applicationContext != null && parameters.containsKey("access_token")) {
			AccessTokenKeeper.setAccessToken(socialNetwork, parameters.get("access_token"));
			PreferencesService preferencesService = new PreferencesService();
			preferencesService.saveAccessToken(socialNetwork, parameters.get("access_token"), Sharing.applicationContext);
			preferencesService.saveAccessTokenCreateTime(socialNetwork, Sharing.applicationContext);
			long lifeTime = 0L;
			try {
				// A missing or non-numeric expires_in leaves the lifetime at 0.
				lifeTime = Long.parseLong(parameters.get("expires_in"));
			} catch (NumberFormatException e) {
				// срок жизни не передан или не является числом
			}
			preferencesService.saveAccessTokenLifeTime(socialNetwork, lifeTime, Sharing.applicationContext);
			// Gets null when the redirect carried no refresh_token.
			preferencesService.saveRefreshToken(socialNetwork, parameters.get("refresh_token"), Sharing.applicationContext);
			// Notifies listeners only after everything is stored. The login activity finishes when
			// it receives this for MyMail.
			AuthorizationStateKeeper.authorizedInSocialNetwork(socialNetwork);
		}
	}

}
