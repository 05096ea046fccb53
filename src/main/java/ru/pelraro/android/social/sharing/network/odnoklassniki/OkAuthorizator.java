/*
 * Signs the user in to Odnoklassniki through the OAuth authorization-code flow inside a WebView.
 * authorize loads the login page with the app id and scope, and its WebViewClient inspects each
 * URL it is asked to load; once a code parameter appears, a background task exchanges the code at
 * the token endpoint. The reply is parsed with Gson, the access and refresh tokens are stored
 * through AccessTokenKeeper and PreferencesService, and on success the UI-thread callback marks
 * the network as authorized. The app id and secret are read once in the constructor and reused for
 * every request.
 */
package ru.pelraro.android.social.sharing.network.odnoklassniki;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.HashMap;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.ApplicationIdKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.RedirectUriKeeper;
import ru.pelraro.android.social.sharing.SecretKeyKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.WebViewWithProgressBar;
import ru.pelraro.android.social.sharing.network.SocialNetworkAuthorizator;
import ru.pelraro.android.social.sharing.network.odnoklassniki.responses.GetAccessTokenResponse;
import ru.pelraro.android.social.sharing.utils.PreferencesService;

public class OkAuthorizator extends SocialNetworkAuthorizator {
    /**
     * Replaced by the parameters of each URL the WebView intercepts, so only the latest set is
     * kept.
     */
    private HashMap<String, String> authorizedParameters = new HashMap<String, String>();
    private String secretKey = "";
    private String applicationId = "";

    /**
     * Runs initSocialNetworkName before reading the secret and app id, which are looked up by
     * socialNetwork.
     */
    public OkAuthorizator() {
        initSocialNetworkName(AuthorizationStateKeeper.SocialNetworks.OK);
        secretKey = SecretKeyKeeper.getSecretKey(socialNetwork);
        applicationId = ApplicationIdKeeper.getApplicationId(socialNetwork);
    }

    /**
     * Sets up the WebView and loads the authorize URL; the outcome arrives later through the token
     * task, not as a return value.
     */
    @Override
    public void authorize(final WebViewWithProgressBar webView) {
        final String redirectUri = RedirectUriKeeper.getRedirectUri(socialNetwork);
        // response_type=code makes the redirect carry a code, which is traded for tokens
        // afterwards; scope asks for VALUABLE_ACCESS and PHOTO_CONTENT.
        String fullUrl = "https://www.odnoklassniki.ru/oauth/authorize?client_id=" + applicationId
                + "&scope=VALUABLE_ACCESS;PHOTO_CONTENT&redirect_uri=" + redirectUri + "&layout=m&response_type=code";

        webView.getSettings().setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // All WebView cookies are removed, so no earlier login session is reused and the user
        // signs in again.
        cookieManager.removeAllCookie();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with a code starts a token exchange, and each such URL starts its own
                // task.
                authorizedParameters = getParametersFromUrl(url);

                if (authorizedParameters.containsKey("code")) {
                    GetAccessTokenByCodeParameters parameters = new GetAccessTokenByCodeParameters();
                    parameters.code = authorizedParameters.get("code");
                    parameters.redirectUrl = redirectUri;
                    parameters.grantType = "authorization_code";
                    parameters.clientId = applicationId;
                    parameters.clientSecret = secretKey;
                    GetAccessTokenByCodeTask task = new GetAccessTokenByCodeTask();
                    task.execute(parameters);
                }

                // The default result lets the WebView go on loading the URL itself.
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
                // The chrome client reports progress from 0 to 100, which drives the bar.
                webView.setProgress(newProgress);
            }
        });
        webView.loadUrl(fullUrl);
    }

    /**
     *
     * @param props HashMap with parameters: access_token, token_type, refresh_token
     */
    @Override
    protected void saveAuthorizingParameters(HashMap<String, String> props) {
        if (props == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        // The token is kept in memory for request builders and persisted along with its create
        // time and the refresh token; token_type is not stored. A missing key stores null.
        AccessTokenKeeper.setAccessToken(socialNetwork, props.get("access_token"));
        PreferencesService preferencesService = new PreferencesService();
        preferencesService.saveAccessToken(socialNetwork, props.get("access_token"), Sharing.applicationContext);
        preferencesService.saveAccessTokenCreateTime(socialNetwork, Sharing.applicationContext);
        preferencesService.saveRefreshToken(socialNetwork, props.get("refresh_token"), Sharing.applicationContext);
    }

    /**
     * Returns true only for a non-empty body whose parsed access token is non-empty; the tokens
     * are then saved on the calling thread, which is the task's background thread.
     */
    private boolean handleGetAccessTokenResponse(String textResponse) {
        boolean result = false;
        if (textResponse != null && !textResponse.equals("")) {
            Gson gson = new Gson();
            GetAccessTokenResponse response = gson.fromJson(textResponse, GetAccessTokenResponse.class);

            if (response != null && response.accessToken != null && !response.accessToken.equals("")) {
                result = true;

                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("access_token", response.accessToken);
                parameters.put("token_type", response.tokenType);
                parameters.put("refresh_token", response.refreshToken);

                saveAuthorizingParameters(parameters);
            }
        }

        return result;
    }

    private class GetAccessTokenByCodeParameters {
        public String clientId;
        public String clientSecret;
        public String code;
        public String redirectUrl;
        public String grantType;
    }

    /**
     * Runs the code exchange off the UI thread and reports success to onPostExecute, which runs
     * back on it.
     */
    private class GetAccessTokenByCodeTask extends AsyncTask<GetAccessTokenByCodeParameters, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GetAccessTokenByCodeParameters ... params) {
            Boolean result = null;
            // Only the first parameter object is used; a null one skips the request and yields
            // null, which onPostExecute treats as failure.
            if (params[0] != null) {
                String postUrl = "https://api.odnoklassniki.ru/oauth/token.do";

                // The form body is built with values appended without URL encoding.
                StringBuilder postDataBuilder = new StringBuilder();
                postDataBuilder.append("code=").append(params[0].code);
                postDataBuilder.append("&redirect_uri=").append(params[0].redirectUrl);
                postDataBuilder.append("&grant_type=").append(params[0].grantType);
                postDataBuilder.append("&client_id=").append(params[0].clientId);
                postDataBuilder.append("&client_secret=").append(params[0].clientSecret);

                String responseText = requestsApi.makePostRequest(postUrl, new HashMap<String, String>(), postDataBuilder.toString());
                result = handleGetAccessTokenResponse(responseText);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both null and false leave the authorization state unchanged.
            if (result != null && result) {
                AuthorizationStateKeeper.authorizedInSocialNetwork(socialNetwork);
            }
        }
    }
}
