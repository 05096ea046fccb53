package ru.pelraro.android.social.sharing;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;
import ru.pelraro.android.social.sharing.entities.AuthorizationParameters;
import ru.pelraro.android.social.sharing.entities.OkParameters;
import ru.pelraro.android.social.sharing.entities.TwitterParameters;
import ru.pelraro.android.social.sharing.fragments.AuthorizationFragment;
import ru.pelraro.android.social.sharing.network.RequestsApi;
import ru.pelraro.android.social.sharing.network.odnoklassniki.OkApi;
import ru.pelraro.android.social.sharing.network.twitter.TwitterApi;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {

    /** Keeps what the network code sends; the networks themselves cannot be reached here. */
    static class Recorder extends RequestsApi {
        String url;
        HashMap<String, String> properties;

        @Override
        public String makeGetRequest(String url) {
            this.url = url;
            return "";
        }

        @Override
        public String makePostRequest(String url, HashMap<String, String> requestProperties, String body) {
            this.url = url;
            this.properties = requestProperties;
            return "";
        }
    }

    @Before
    public void setUp() {
        Sharing.applicationContext = RuntimeEnvironment.getApplication();
    }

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
        String vk = authorizationAddress(SocialNetworks.Vkontakte, new AuthorizationParameters("vk-id", "https://oauth.vk.com/blank.html", null, null, null));
        assertTrue(vk, vk.startsWith("https://oauth.vk.com/authorize?client_id=vk-id&scope=wall,friends,photos,offline&redirect_uri=https://oauth.vk.com/blank.html"));

        String facebook = authorizationAddress(SocialNetworks.Facebook, new AuthorizationParameters("fb-id", "https://fb.example/done", null, null, null));
        assertTrue(facebook, facebook.startsWith("https://graph.facebook.com/oauth/authorize?client_id=fb-id"));
        assertTrue(facebook, facebook.contains("scope=publish_stream"));

        String ok = authorizationAddress(SocialNetworks.OK, new AuthorizationParameters("ok-id", "http://localhost/ok_redirect", "ok-secret", null, "ok-public"));
        assertTrue(ok, ok.startsWith("https://www.odnoklassniki.ru/oauth/authorize?client_id=ok-id&scope=VALUABLE_ACCESS;PHOTO_CONTENT&redirect_uri=http://localhost/ok_redirect"));
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    @Test
    public void odnoklassnikiRequestIsSignedOverSortedParametersAndTokenWithSecret() throws Exception {
        AccessTokenKeeper.setAccessToken(SocialNetworks.OK, "token");
        SecretKeyKeeper.setSecretKey(SocialNetworks.OK, "secret");
        OkParameters.setAppPublicKey("public");
        final Recorder recorder = new Recorder();
        OkApi api = new OkApi() {
            {
                requestsApi = recorder;
            }
        };
        PostInUserStreamRequest request = new PostInUserStreamRequest();
        request.setMessage("привет");
        api.postInUserStream(request);

        String expected = md5("application_key=publicmessage=приветmethod=stream.publish" + md5("tokensecret"));
        assertTrue(recorder.url, recorder.url.startsWith("https://api.odnoklassniki.ru/fb.do?method=stream.publish&"));
        assertTrue(recorder.url, recorder.url.contains("sig=" + expected));
    }

    private static String encode(String value) throws Exception {
        return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    public void twitterStatusCarriesAnOAuthHmacSha1Header() throws Exception {
        SecretKeyKeeper.setSecretKey(SocialNetworks.Twitter, "consumer key");
        TwitterParameters.setConsumerSecretKey("consumer secret");
        TwitterParameters.setSecretAccessToken("token secret");
        AccessTokenKeeper.setAccessToken(SocialNetworks.Twitter, "access token");
        final Recorder recorder = new Recorder();
        TwitterApi api = new TwitterApi() {
            {
                requestsApi = recorder;
            }
        };
        PostInUserStreamRequest request = new PostInUserStreamRequest();
        request.setMessage("Hello, world!");
        api.postInUserStream(request);

        String header = recorder.properties.get("Authorization");
        assertTrue(header, header.startsWith("OAuth "));
        Map<String, String> oauth = new HashMap<String, String>();
        for (String part : header.substring(6).split("(?<=\"), ")) {
            int eq = part.indexOf('=');
            oauth.put(part.substring(0, eq), part.substring(eq + 2, part.length() - 1));
        }
        assertEquals(encode("consumer key"), oauth.get("oauth_consumer_key"));
        assertEquals("HMAC-SHA1", oauth.get("oauth_signature_method"));

        Map<String, String> signed = new HashMap<String, String>();
        signed.put("oauth_consumer_key", "consumer key");
        signed.put("oauth_nonce", URLDecoder.decode(oauth.get("oauth_nonce"), "UTF-8"));
        signed.put("oauth_signature_method", "HMAC-SHA1");
        signed.put("oauth_timestamp", oauth.get("oauth_timestamp"));
        signed.put("oauth_token", "access token");
        signed.put("oauth_version", "1.0");
        signed.put("status", "Hello, world!");
        List<String> keys = new ArrayList<String>(signed.keySet());
        Collections.sort(keys);
        StringBuilder parameters = new StringBuilder();
        for (String key : keys) {
            parameters.append(parameters.length() == 0 ? "" : "&").append(encode(key)).append('=').append(encode(signed.get(key)));
        }
        String base = "POST&" + encode("https://api.twitter.com/1.1/statuses/update.json") + "&" + encode(parameters.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode("consumer secret") + "&" + encode("token secret")).getBytes("UTF-8"), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals(encode(signature), oauth.get("oauth_signature"));
    }
}
