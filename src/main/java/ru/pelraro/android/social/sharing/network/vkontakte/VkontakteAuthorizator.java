/*
 * Runs the VK OAuth implicit flow in a WebView and stores the token it yields. authorize loads the
 * authorization page and installs clients that track page progress. Those clients pass every URL
 * the view is about to load through the inherited getParametersFromUrl to
 * saveAuthorizingParameters. When a URL carries access_token, the token goes to AccessTokenKeeper
 * for VkontakteApi and to SharedPreferences with its creation time and lifetime, and the network
 * is marked authorized.
 */
package ru.pelraro.android.social.sharing.network.vkontakte;

import android.annotation.SuppressLint;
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

public class VkontakteAuthorizator extends SocialNetworkAuthorizator {

    /**
     * Sets the inherited socialNetwork field, which every other method here uses to look up ids,
     * tokens and preference keys.
     */
    public VkontakteAuthorizator() {
        initSocialNetworkName(AuthorizationStateKeeper.SocialNetworks.Vkontakte);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void authorize(final WebViewWithProgressBar webView) {
        String redirectUri = RedirectUriKeeper.getRedirectUri(socialNetwork);
        // response_type=token asks VK to return the token in the redirect URL; the offline scope
        // is requested alongside wall, friends and photos.
        String authorizationDialogUrl = "https://oauth.vk.com/authorize?client_id=" + ApplicationIdKeeper.getApplicationId(socialNetwork) +
                  "&scope=wall,friends,photos,offline&redirect_uri=" + redirectUri + "&display=touch&response_type=token";

        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing all cookies means no earlier VK login session is sent with the dialog.
        cookieManager.removeAllCookie();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is parsed, not just the redirect; URLs without access_token
                // leave the stored state untouched.
                saveAuthorizingParameters(getParametersFromUrl(url));
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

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

                webView.setProgress(newProgress);
            }
        });

        webView.loadUrl(authorizationDialogUrl);
    }

    @Override
    protected void saveAuthorizingParameters(HashMap<String, String> parameters) {
        // Without an application context nothing is saved, not even the in-memory token.
        if (Sharing.applicationContext == null) {
            return;
        }

        if (parameters.containsKey("access_token")) {
            AccessTokenKeeper.setAccessToken(socialNetwork, parameters.get("access_token"));

            PreferencesService preferencesService = new PreferencesService();
            preferencesService.saveAccessToken(socialNetwork, parameters.get("access_token"), Sharing.applicationContext);
            preferencesService.saveAccessTokenCreateTime(socialNetwork, Sharing.applicationContext);
            // Example: expires_in=86400 stores 86400, while a missing value also ends at zero
            // because Long.parseLong(null) throws NumberFormatException.
            long lifeTime = 0L;
            try {
                lifeTime = Long.parseLong(parameters.get("expires_in"));
            } catch (NumberFormatException e) {
                // a missing or malformed value keeps the lifetime at zero
            }
            preferencesService.saveAccessTokenLifeTime(socialNetwork, lifeTime, Sharing.applicationContext);

            AuthorizationStateKeeper.authorizedInSocialNetwork(socialNetwork);
        }
    }
}
