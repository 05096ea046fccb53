/*
 * Posts statuses and photos to Twitter's REST endpoints, and each request carries an OAuth 1.0
 * HMAC-SHA1 Authorization header built here. Both post paths start from getAuthParameters, which
 * takes the consumer key and access token from the keepers and adds a new timestamp and nonce on
 * every call. TwitterAuthorizator.getSignatureParametersString sorts and joins those parameters.
 * They are signed with a key made from the consumer secret and the secret access token held in
 * TwitterParameters, which TwitterAuthorizator stores after its access-token step. The finished
 * header goes with the body to requestsApi, and its reply string is returned unchanged.
 */
package ru.pelraro.android.social.sharing.network.twitter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.SecretKeyKeeper;
import ru.pelraro.android.social.sharing.entities.TwitterParameters;
import ru.pelraro.android.social.sharing.network.SocialNetworkApi;
import ru.pelraro.android.social.sharing.requests.MultipartRequest;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.social.sharing.utils.NetworkUtils;
import ru.pelraro.android.social.sharing.utils.OAuth;
import ru.pelraro.android.social.sharing.utils.Signature;

public class TwitterApi extends SocialNetworkApi {
    /**
     * Used both as the multipart target and in the signature base string, so both name the same
     * endpoint.
     */
    private String postPhotoUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";
    private String postUrl = "https://api.twitter.com/1.1/statuses/update.json";

    @Override
    public List<String> getFriendsIds(String friendsListUrl) {
        return null;
    }

    @Override
    public String postInUserStream(PostInUserStreamRequest postInUserStreamRequest) {
        // A null request fails at once with IllegalArgumentException rather than partway through
        // building the request.
        if (postInUserStreamRequest == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        StringBuilder body = new StringBuilder();
        // The body is form-encoded by URLEncoder, so a message like "hi there" is sent as
        // status=hi+there.
        body.append("status=").append(URLEncoder.encode(postInUserStreamRequest.getMessage()));
        HashMap<String, String> requestProperty = new HashMap<String, String>();
        HashMap<String, String> authParameters = getAuthParameters();
        // The raw message joins the signed parameters because a body parameter has to be covered
        // by an OAuth 1.0 signature; getSignatureParametersString does the percent-encoding
        // itself.
        authParameters.put("status", postInUserStreamRequest.getMessage());
        // The header value is "OAuth " followed by the comma-separated quoted pairs from
        // calculateUpdateStatusSignature.
        requestProperty.put("Authorization", "OAuth " + calculateUpdateStatusSignature(postUrl, authParameters));
        return requestsApi.makePostRequest(postUrl, requestProperty, body.toString());
    }

    @Override
    public String postPhotoInUserStream(PostPhotoInUserStreamRequest postPhotoInUserStreamRequest) {
        if (postPhotoInUserStreamRequest == null) {
            throw new IllegalArgumentException("parameter is null");
        }
        MultipartRequest multipartRequest = new MultipartRequest();

        // The photo bytes go as one file part named media[] with the fixed file name media.png,
        // whatever the image format.
        multipartRequest.setData(postPhotoInUserStreamRequest.getPhotoData());
        multipartRequest.setFieldName("media[]");
        multipartRequest.setFileName("media.png");
        multipartRequest.setUrl(postPhotoUrl);

        HashMap<String, String> requestProperty = new HashMap<String, String>();
        // Only the oauth_ parameters are signed here; the status field and photo bytes stay
        // outside the signed set, as multipart bodies are not part of an OAuth 1.0 signature.
        requestProperty.put("Authorization", "OAuth " + getPostPhotoAuthString());
        multipartRequest.setRequestProperty(requestProperty);

        // An empty message adds no status field, so only the photo is posted.
        if (!postPhotoInUserStreamRequest.getMessage().equals("")) {
            multipartRequest.setPostData("status=" + postPhotoInUserStreamRequest.getMessage());
        }

        return requestsApi.makeMultipartRequest(multipartRequest);
    }

    /**
     * Builds the six oauth_ parameters shared by both post paths. The timestamp is whole seconds,
     * so 1234567 ms gives "1234". The nonce is new on each call, so every request needs its own
     * map.
     */
    private HashMap<String, String> getAuthParameters() {
        HashMap<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("oauth_consumer_key", SecretKeyKeeper.getSecretKey(AuthorizationStateKeeper.SocialNetworks.Twitter));
        parametersMap.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        parametersMap.put("oauth_version", "1.0");
        parametersMap.put("oauth_nonce", OAuth.generateNonce());
        parametersMap.put("oauth_signature_method", "HMAC-SHA1");
        parametersMap.put("oauth_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Twitter));
        return parametersMap;
    }

    /**
     * Signs for the photo endpoint with a fresh parameter map and returns the header body without
     * the "OAuth " prefix.
     */
    private String getPostPhotoAuthString() {
        return createAuthParametersString(postPhotoUrl, getAuthParameters());
    }

    /**
     * Expects parametersMap to hold status and the six oauth_ keys from getAuthParameters. The
     * base string is POST&, the encoded URL, &, and the encoded sorted parameter string; the key
     * is the encoded consumer secret, &, and the encoded secret access token. The header lists
     * include_entities and status first, then the oauth_ fields in name order.
     */
    private String calculateUpdateStatusSignature(String url, HashMap<String, String> parametersMap) {
        String parametersString = TwitterAuthorizator.getSignatureParametersString(parametersMap);
        StringBuilder parametersBuilder = new StringBuilder();
        String signingKey = NetworkUtils.percentEncode(TwitterParameters.getConsumerSecretKey(), "UTF-8") + "&" +
                NetworkUtils.percentEncode(TwitterParameters.getSecretAccessToken(), "UTF-8");

        parametersBuilder.append("include_entities=\"true\"").append(", ");
        parametersBuilder.append("status=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("status"))).append("\", ");
        parametersBuilder.append("oauth_consumer_key=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_consumer_key"))).append("\", ");
        parametersBuilder.append("oauth_nonce=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_nonce"))).append("\", ");
        // If signing throws, the stack trace is printed and the header is returned without an
        // oauth_signature pair.
        try {
            String baseString = "POST" + "&" + NetworkUtils.percentEncode(url, "UTF-8") + "&" + NetworkUtils.percentEncode(parametersString, "UTF-8");
            String signature = Signature.calculateRFC2104HMAC(baseString, signingKey);
            parametersBuilder.append("oauth_signature=\"").append(NetworkUtils.percentEncode(signature, "UTF-8")).append("\", ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These four values are appended as they are, without percent-encoding.
        parametersBuilder.append("oauth_signature_method=\"").append(parametersMap.get("oauth_signature_method")).append("\", ");
        parametersBuilder.append("oauth_timestamp=\"").append(parametersMap.get("oauth_timestamp")).append("\", ");
        parametersBuilder.append("oauth_token=\"").append(parametersMap.get("oauth_token")).append("\", ");
        parametersBuilder.append("oauth_version=\"").append(parametersMap.get("oauth_version")).append("\"");
        return parametersBuilder.toString();
    }

    /**
     * Same signing as calculateUpdateStatusSignature, but the header holds only the oauth_ fields,
     * matching a parameter map that carries no status.
     */
    private String createAuthParametersString(String url, HashMap<String, String> parametersMap) {
        String parametersString = TwitterAuthorizator.getSignatureParametersString(parametersMap);
        StringBuilder parametersBuilder = new StringBuilder();
        String signingKey = NetworkUtils.percentEncode(TwitterParameters.getConsumerSecretKey(), "UTF-8") + "&" +
                NetworkUtils.percentEncode(TwitterParameters.getSecretAccessToken(), "UTF-8");

        parametersBuilder.append("oauth_consumer_key=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_consumer_key"))).append("\", ");
        parametersBuilder.append("oauth_nonce=\"").append(NetworkUtils.percentEncodeInUtf8(parametersMap.get("oauth_nonce"))).append("\", ");
        try {
            String baseString = "POST" + "&" + NetworkUtils.percentEncode(url, "UTF-8") + "&" + NetworkUtils.percentEncode(parametersString, "UTF-8");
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

}
