/*
 * Runs the three-legged OAuth 1.0 sign-in for Twitter inside a WebView. authorize clears cookies,
 * installs the WebView clients and starts a task that posts a signed request to the request-token
 * endpoint, then loads the authenticate page with the returned oauth_token. When a URL holding
 * oauth_verifier comes through the WebViewClient, a second task trades it, signed with the request
 * token secret, for an access token and secret. These are stored in AccessTokenKeeper,
 * TwitterParameters and the preferences, and success or failure is reported to
 * AuthorizationStateKeeper. The token fields are shared state: each step reads what the one before
 * it wrote, so the steps must run in this order.
 */
package ru.pelraro.android.social.sharing.network.twitter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.RedirectUriKeeper;
import ru.pelraro.android.social.sharing.SecretKeyKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.WebViewWithProgressBar;
import ru.pelraro.android.social.sharing.entities.TwitterParameters;
import ru.pelraro.android.social.sharing.network.SocialNetworkAuthorizator;
import ru.pelraro.android.social.sharing.utils.NetworkUtils;
import ru.pelraro.android.social.sharing.utils.OAuth;
import ru.pelraro.android.social.sharing.utils.Signature;

public class TwitterAuthorizator extends SocialNetworkAuthorizator {
    /**
     * Read in the constructor and sent as oauth_consumer_key in both token requests; the signing
     * secret comes from TwitterParameters instead.
     */
    private String consumerKey = "";

    /**
     * Request token from the first step; it stays "" when that step fails, which
     * RequestRegistrationTokenTask uses to detect the failure.
     */
    private String oauthToken = "";
    /**
     * Secret paired with oauthToken; it completes the signing key of the access-token request.
     */
    private String oauthTokenSecret = "";
    /**
     * Set from the callback URL by the WebViewClient before RequestAccessTokenTask runs, and sent
     * in that request's body.
     */
    private String oauthVerifier = "";

    private String requestTokenUrl = "https://api.twitter.com/oauth/request_token";
    private String authenticatePageUrl = "https://api.twitter.com/oauth/authenticate";
    private String accessTokenUrl = "https://api.twitter.com/oauth/access_token";
    private String oauthAccessToken = "";
    private String oauthAccessTokenSecret = "";
    /**
     * Set by authorize; the WebView clients and RequestRegistrationTokenTask all read it, so
     * authorize must run before any of them fire.
     */
    private WebViewWithProgressBar currentWebView = null;

    public TwitterAuthorizator() {
        // The key is looked up by socialNetwork, so it is read only after the network name is set.
        initSocialNetworkName(AuthorizationStateKeeper.SocialNetworks.Twitter);
        consumerKey = SecretKeyKeeper.getSecretKey(socialNetwork);
    }

    @Override
    protected void saveAuthorizingParameters(HashMap<String, String> parsedUrlParameters) {

    }

    @Override
    public void authorize(WebViewWithProgressBar webView) {
        currentWebView = webView;
        // Cookies are cleared so the authenticate page cannot reuse an earlier sign-in. The
        // clients are installed before the task starts so the later redirect is caught.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        initWebViewClient(webView);
        // The request-token call runs off the UI thread; the page load follows in the task's
        // onPostExecute.
        new RequestRegistrationTokenTask().execute();
    }

    private void initWebViewClient(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Forwards page-load progress to the wrapper's progress bar.
                currentWebView.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for every URL, so the WebView never follows a link or redirect
                // itself. A URL containing oauth_verifier anywhere, such as one ending
                // ?oauth_token=a&oauth_verifier=b, has its parameters parsed and its
                // oauth_verifier value kept before the exchange starts.
                if (url.contains("oauth_verifier")) {
                    HashMap<String, String> authenticateResponseParameters = getParametersFromUrl(url);
                    oauthVerifier = authenticateResponseParameters.get("oauth_verifier");
                    // Each matching URL starts its own task, so two such URLs would run two
                    // exchanges.
                    new RequestAccessTokenTask().execute();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar shows while a page loads and hides once it finishes.
                currentWebView.setVisibilityForProgressBar(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentWebView.setVisibilityForProgressBar(View.GONE);
            }
        });
    }

    /**
     * Runs on the task's worker thread. On any failure, such as a bad URL, a missing connection, a
     * non-200 reply or an exception, oauthToken and oauthTokenSecret keep their earlier values.
     */
    private void requestRegistrationToken() {
        URL url = NetworkUtils.getUrlForString(requestTokenUrl);
        if (url != null) {
            HttpURLConnection connection = NetworkUtils.getHttpUrlConnectionForUrl(url);
            if (connection != null) {
                try {
                    connection.setAllowUserInteraction(false);
                    connection.setRequestMethod("POST");
                    // No body is sent and every parameter travels in the Authorization header, so
                    // the length is declared as zero.
                    connection.setRequestProperty("Content-Length", "0");
                    connection.setRequestProperty("Authorization", "OAuth " + getRequestTokenParametersString());
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The reply body is parsed by parseUrlParameters into a map of its
                        // key=value pairs.
                        HashMap<String, String> responseParameters = parseUrlParameters(NetworkUtils.decodeFromStream(connection.getInputStream()));
                        oauthToken = responseParameters.get("oauth_token");
                        oauthTokenSecret = responseParameters.get("oauth_token_secret");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only after a 200 reply whose token and secret have been stored; every other
     * path returns false.
     */
    private boolean requestAccessToken() {
        URL url = NetworkUtils.getUrlForString(accessTokenUrl);
        if (url != null) {
            HttpURLConnection connection = NetworkUtils.getHttpUrlConnectionForUrl(url);
            if (connection != null) {
                try {
                    connection.setAllowUserInteraction(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", "OAuth " + getRequestAccessTokenParametersString());
                    connection.connect();
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    // The verifier goes in the body, not among the signed header parameters.
                    outputStreamWriter.write("oauth_verifier=" + oauthVerifier);
                    outputStreamWriter.flush();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        HashMap<String, String> responseParameters = parseUrlParameters(NetworkUtils.decodeFromStream(connection.getInputStream()));
                        oauthAccessToken = responseParameters.get("oauth_token");
                        // The access token goes to AccessTokenKeeper, where TwitterApi reads it as
                        // oauth_token. Its secret goes to TwitterParameters and the preferences,
                        // and becomes the second half of TwitterApi's signing key.
                        AccessTokenKeeper.setAccessToken(socialNetwork, oauthAccessToken);
                        oauthAccessTokenSecret = responseParameters.get("oauth_token_secret");
                        TwitterParameters.setSecretAccessToken(oauthAccessTokenSecret);
                        preferencesService.setTwitterSecretAccessToken(Sharing.applicationContext, oauthAccessTokenSecret);
                        return true;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Request-token parameters carry oauth_callback, the redirect URI, and no oauth_token, since
     * none exists yet.
     */
    private String getRequestTokenParametersString() {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("oauth_callback", RedirectUriKeeper.getRedirectUri(socialNetwork));
        parametersMap.put("oauth_consumer_key", consumerKey);
        parametersMap.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        parametersMap.put("oauth_version", "1.0");
        parametersMap.put("oauth_nonce", OAuth.generateNonce());
        parametersMap.put("oauth_signature_method", "HMAC-SHA1");
        return getRegistrationTokenParametersString(requestTokenUrl, parametersMap);
    }

    /**
     * Sorts the keys in String order before encoding, encodes each key and value, and joins the
     * pairs with &. For example {oauth_version=1.0, oauth_nonce=n} becomes
     * oauth_nonce=n&oauth_version=1.0, and an empty map gives "". TwitterApi uses it as well.
     */
    public static String getSignatureParametersString(HashMap<String, String> parametersMap) {
        List<String> keys = new ArrayList<String>(parametersMap.keySet());
        Collections.sort(keys);
        String signatureParameters = "";
        for (int i = 0; i < keys.size(); i++) {
            signatureParameters += NetworkUtils.percentEncodeInUtf8(keys.get(i)) + "=" + NetworkUtils.percentEncodeInUtf8(parametersMap.get(keys.get(i)));
            if (i < keys.size() - 1) {
                signatureParameters += "&";
            }
        }
        return signatureParameters;
    }

    /**
     * Signs the request token step, which has no token yet, so the key is the consumer secret
     * followed by "&".
     */
    public static String getRegistrationTokenParametersString(String url, HashMap<String, String> parametersMap) {
        // The base string is POST&, the encoded URL and the encoded sorted parameters; a signing
        // failure prints the stack trace and leaves oauth_signature out of the header.
        String parametersString = TwitterAuthorizator.getSignatureParametersString(parametersMap);
        StringBuilder parametersBuilder = new StringBuilder();
        String signingKey = NetworkUtils.percentEncode(TwitterParameters.getConsumerSecretKey(), "UTF-8") + "&";

        parametersBuilder.append("oauth_callback=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_callback"))).append("\", ");
        parametersBuilder.append("oauth_consumer_key=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_consumer_key"))).append("\", ");
        parametersBuilder.append("oauth_nonce=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_nonce"))).append("\", ");
        try {
            String baseString = "POST" + "&" + NetworkUtils.percentEncode(url, "UTF-8") + "&" + NetworkUtils.percentEncode(parametersString, "UTF-8");
            String signature = Signature.calculateRFC2104HMAC(baseString, signingKey);
            parametersBuilder.append("oauth_signature=\"").append(NetworkUtils.percentEncode(signature, "UTF-8")).append("\", ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Method, timestamp and version are appended without percent-encoding.
        parametersBuilder.append("oauth_signature_method=\"").append(parametersMap.get("oauth_signature_method")).append("\", ");
        parametersBuilder.append("oauth_timestamp=\"").append(parametersMap.get("oauth_timestamp")).append("\", ");
        parametersBuilder.append("oauth_version=\"").append(parametersMap.get("oauth_version")).append("\"");
        return parametersBuilder.toString();
    }

    /**
     * Carries the request token as oauth_token and no callback; the verifier is not part of this
     * signed set.
     */
    private String getRequestAccessTokenParametersString() {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("oauth_consumer_key", consumerKey);
        parametersMap.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        parametersMap.put("oauth_version", "1.0");
        parametersMap.put("oauth_nonce", OAuth.generateNonce());
        parametersMap.put("oauth_signature_method", "HMAC-SHA1");
        parametersMap.put("oauth_token", oauthToken);
        return getAccessTokenParametersString(parametersMap);
    }

    private String getAccessTokenParametersString(HashMap<String, String> parametersMap) {
        // Signed against accessTokenUrl with the key consumer secret & request token secret, so
        // requestRegistrationToken must have filled oauthTokenSecret first.
        String parametersString = TwitterAuthorizator.getSignatureParametersString(parametersMap);
        String signingKey = NetworkUtils.percentEncode(TwitterParameters.getConsumerSecretKey(), "UTF-8") + "&" +
                NetworkUtils.percentEncode(oauthTokenSecret, "UTF-8");
        StringBuilder parametersBuilder = new StringBuilder();
        parametersBuilder.append("oauth_consumer_key=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_consumer_key"))).append("\", ");
        parametersBuilder.append("oauth_nonce=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_nonce"))).append("\", ");
        try {
            String baseString = "POST" + "&" + NetworkUtils.percentEncode(accessTokenUrl, "UTF-8") + "&" + NetworkUtils.percentEncode(parametersString, "UTF-8");
            String signature = Signature.calculateRFC2104HMAC(baseString, signingKey);
            parametersBuilder.append("oauth_signature=\"").append(NetworkUtils.percentEncode(signature, "UTF-8")).append("\", ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        parametersBuilder.append("oauth_signature_method=\"").append(parametersMap.get("oauth_signature_method")).append("\", ");
        parametersBuilder.append("oauth_timestamp=\"").append(parametersMap.get("oauth_timestamp")).append("\", ");
        parametersBuilder.append("oauth_token=\"").append(parametersMap.get("oauth_token")).append("\", ");
        parametersBuilder.append("oauth_version=\"").append(parametersMap.get("oauth_version")).append("\"");
        return parametersBuilder.toString();
    }

    /**
     * Step one fetches the request token on a worker thread, then on the UI thread either loads
     * the authenticate page or reports an error.
     */
    private class RequestRegistrationTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            requestRegistrationToken();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!oauthToken.equals("")) {
                // With token abc, the page loaded is authenticatePageUrl?oauth_token=abc.
                currentWebView.loadUrl(authenticatePageUrl + "?oauth_token=" + oauthToken);
            } else {
                AuthorizationStateKeeper.authorizationError(socialNetwork);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Step two exchanges the verifier on a worker thread and reports the result to
     * AuthorizationStateKeeper on the UI thread.
     */
    private class RequestAccessTokenTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return requestAccessToken();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The null check guards the unboxing; anything but true is reported as an
            // authorization error.
            if (aBoolean != null && aBoolean) {
                AuthorizationStateKeeper.authorizedInSocialNetwork(socialNetwork);
            } else {
                AuthorizationStateKeeper.authorizationError(socialNetwork);
            }
        }
    }
}
