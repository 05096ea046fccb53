/*
 * Checks the social sharing rules without reaching any network. It checks the address each
 * authorization screen loads for Facebook and Odnoklassniki, the signature on an Odnoklassniki
 * request, and the renewal of an expired Odnoklassniki token. Network calls are caught by
 * RequestsApi subclasses, which an instance initializer puts into an OkApi's requestsApi field.
 * Tokens, keys and the app name are set through static setters before each request is made.
 */
package ru.pelraro.android.social.sharing;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.android.social.sharing.entities.OkParameters;
import ru.pelraro.android.social.sharing.fragments.AuthorizationFragment;
import ru.pelraro.android.social.sharing.network.RequestsApi;
import ru.pelraro.android.social.sharing.network.odnoklassniki.OkApi;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {

    /** Keeps what the network code sends; the networks themselves cannot be reached here. */
    static class Recorder extends RequestsApi {
        /**
         * Holds only the last GET address; answering "" gives the API an empty reply.
         */
        String url;

        @Override
        public String makeGetRequest(String url) {
            this.url = url;
            return "";
        }
    }

    @Before
    public void setUp() {
        // Set before every test, so the sharing code has an application context in each one.
        Sharing.applicationContext = RuntimeEnvironment.getApplication();
    }

    /**
     * authorize starts an activity; AuthorizationFragment is built from that intent, and the
     * address last loaded into its WebView is read. The WebView is taken as the first child of the
     * content view's first child, so this lookup depends on that layout.
     */
    private String authorizationAddress(SocialNetworks network, AuthorizationParameters parameters) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Sharing().authorize(activity, network, parameters);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AuthorizationFragment screen = Robolectric.buildActivity(AuthorizationFragment.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void authorizationScreenOpensEachNetworksAddressWithTheAppKeys() {
        String facebook = authorizationAddress(SocialNetworks.Facebook, new AuthorizationParameters("fb-id", "https://fb.example/done", null, null, null));
        // The address is passed as the message, so a failed check shows what was actually loaded.
        assertTrue(facebook, facebook.startsWith("https://graph.facebook.com/oauth/authorize?client_id=fb-id"));
        assertTrue(facebook, facebook.contains("scope=publish_stream"));

        String ok = authorizationAddress(SocialNetworks.OK, new AuthorizationParameters("ok-id", "http://localhost/ok_redirect", "ok-secret", null, "ok-public"));
        // The Odnoklassniki scope and redirect address are expected as they are, not URL-encoded.
        assertTrue(ok, ok.startsWith("https://www.odnoklassniki.ru/oauth/authorize?client_id=ok-id&scope=VALUABLE_ACCESS;PHOTO_CONTENT&redirect_uri=http://localhost/ok_redirect"));
    }

    private static String md5(String text) throws Exception {
        // Signum 1 makes the digest positive, and %032x pads with leading zeros, so a digest
        // starting with a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    @Test
    public void odnoklassnikiRequestIsSignedOverSortedParametersAndTokenWithSecret() throws Exception {
        AccessTokenKeeper.setAccessToken(SocialNetworks.OK, "token");
        SecretKeyKeeper.setSecretKey(SocialNetworks.OK, "secret");
        OkParameters.setAppPublicKey("public");
        final Recorder recorder = new Recorder();
        // The initializer runs after OkApi's constructor, so the recorder replaces requestsApi
        // before any request is made.
        OkApi api = new OkApi() {
            {
                requestsApi = recorder;
            }
        };
        PostInUserStreamRequest request = new PostInUserStreamRequest();
        request.setMessage("привет");
        api.postInUserStream(request);

        // The expected signature is MD5 over the parameters sorted by name, written as name=value
        // with no separator, followed by the MD5 of the token joined to the secret. Here that is
        // application_key=public, message=привет and method=stream.publish, then
        // md5("tokensecret"); the token itself is not among the signed parameters.
        String expected = md5("application_key=publicmessage=приветmethod=stream.publish" + md5("tokensecret"));
        // The method comes first in the address, before the other query parameters.
        assertTrue(recorder.url, recorder.url.startsWith("https://api.odnoklassniki.ru/fb.do?method=stream.publish&"));
        assertTrue(recorder.url, recorder.url.contains("sig=" + expected));
    }

    @Test
    public void odnoklassnikiRenewsAnExpiredTokenAndNamesItsAlbumInTheQuery() throws Exception {
        AccessTokenKeeper.setAccessToken(SocialNetworks.OK, "old");
        // The album title is expected to come from this application name.
        Sharing.applicationName = "Мой Торг";
        final List<String> urls = new ArrayList<String>();
        final RequestsApi server = new RequestsApi() {
            @Override
            public String makeGetRequest(String url) {
                // Only the first GET, and only if it is an album listing, gets error 102; every
                // later GET gets "".
                urls.add(url);
                // the first album listing finds the session expired
                return url.contains("photos.getAlbums") && urls.size() == 1 ? "{\"error_code\":102}" : "";
            }

            @Override
            public String makePostRequest(String url, HashMap<String, String> properties, String body) {
                // Every POST answers with a new session token "fresh", which the renewal should
                // store.
                return "{\"access_token\":\"fresh\",\"token_type\":\"session\"}";
            }
        };
        OkApi api = new OkApi() {
            {
                requestsApi = server;
            }
        };
        api.postPhotoInUserStream(new PostPhotoInUserStreamRequest());

        // The renewed token has replaced "old" in the keeper.
        assertEquals("fresh", AccessTokenKeeper.getAccessToken(SocialNetworks.OK));
        // The second GET repeats the album listing with the new token, and the third carries the
        // application name form-encoded as UTF-8, with the space as '+'.
        assertTrue(urls.toString(), urls.get(1).contains("photos.getAlbums") && urls.get(1).contains("access_token=fresh"));
        assertTrue(urls.toString(), urls.get(2).contains("title=%D0%9C%D0%BE%D0%B9+%D0%A2%D0%BE%D1%80%D0%B3"));
    }
}
