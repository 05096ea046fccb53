/*
 * Calls the Odnoklassniki REST endpoint to publish text or a photo to the user's stream. Each call
 * builds a GET URL from a parameter map, and calculateSignature signs a separate copy of those
 * parameters with raw values, mixing in the stored access token and app secret. A photo post finds
 * or creates an album named after the application, asks for an upload URL in it, uploads the image
 * as multipart data, reads the photo token from the upload reply and commits it with the message
 * through mediatopic.post. Listing albums refreshes the access token after a session error and
 * then retries.
 */
package ru.pelraro.android.social.sharing.network.odnoklassniki;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.ApplicationIdKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.SecretKeyKeeper;
import ru.pelraro.android.social.sharing.Sharing;
import ru.pelraro.android.social.sharing.entities.OkParameters;
import ru.pelraro.android.social.sharing.network.SocialNetworkApi;
import ru.pelraro.android.social.sharing.network.odnoklassniki.responses.ErrorMessage;
import ru.pelraro.android.social.sharing.network.odnoklassniki.responses.GetAlbumsResponse;
import ru.pelraro.android.social.sharing.network.odnoklassniki.responses.GetAlbumsResponse.Album;
import ru.pelraro.android.social.sharing.network.odnoklassniki.responses.GetUploadUrlResponse;
import ru.pelraro.android.social.sharing.requests.MultipartRequest;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;
import ru.pelraro.android.social.sharing.utils.Signature;

public class OkApi extends SocialNetworkApi {
    /**
     * Method names are appended right after this prefix, then "&" and the query string, e.g.
     * baseUrl + "stream.publish" + "&" + params.
     */
    private String baseUrl = "https://api.odnoklassniki.ru/fb.do?method=";
    private String uploadPhotoMethod = "photosV2.getUploadUrl";
    private String mediatopicPostMethod = "mediatopic.post";
    private String createAlbumMethod = "photos.createAlbum";
    private String getAlbumsMethod = "photos.getAlbums";
    private String streamPublishMethod = "stream.publish";
    /**
     * Page size sent as count on each photos.getAlbums request, both in the URL and in the signed
     * set.
     */
    private String albumsRequestCount = String.valueOf(10);

    /**
     * Callers get a new empty list, never null, whatever id is passed.
     */
    @Override
    public List<String> getFriendsIds(String socialNetworkUserId) {
        // Method is not currently supported
        return new ArrayList<String>();
    }

    /**
     * Rejects a null request with IllegalArgumentException, then sends stream.publish as a GET
     * request whose query carries the URL-encoded message.
     */
    @Override
    public String postInUserStream(PostInUserStreamRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        String result = null;
        String url = baseUrl + streamPublishMethod + "&";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("access_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK));
        parameters.put("message", URLEncoder.encode(request.getMessage()));
        // The signed set is built separately from the raw message and holds application_key,
        // method and message; access_token is sent but not signed.
        parameters.put("sig", calculateSignature(getStreamPublishParametersWithoutSignature(request.getMessage())));
        String requestUrl = url + getParametersString(parameters);
        requestsApi.makeGetRequest(requestUrl);

        return result;
    }

    /**
     * Returns the mediatopic.post response text, or "error" when no album id or upload URL could
     * be obtained. The steps depend on each other in this order: album id, upload URL for that
     * album, upload, then commit with the token the upload returned.
     */
    @Override
    public String postPhotoInUserStream(PostPhotoInUserStreamRequest request) {
        String result = "";
        Album applicationAlbum = findApplicationAlbum();
        String cid;
        if (applicationAlbum == null) {
            // createAlbum yields the raw response body, which is used as the album id;
            // getUploadUrl strips double quotes from it before use.
            cid = createAlbum();
        } else {
            cid = applicationAlbum.getAlbumId();
        }

        // A null cid skips the upload-URL request and falls into the error branch below.
        GetUploadUrlResponse getUploadUrlResponse = cid == null ? null : getUploadUrl(cid);

        if (getUploadUrlResponse == null || getUploadUrlResponse.uploadUrl == null) {
            result = "error";
        } else {
            MultipartRequest multipartRequest = new MultipartRequest();
            multipartRequest.setData(request.getPhotoData());
            multipartRequest.setUrl(getUploadUrlResponse.uploadUrl);
            multipartRequest.setFieldName("photo");
            multipartRequest.setFileName("photo.png");

            String uploadPhotoResponseString = requestsApi.makeMultipartRequest(multipartRequest);
            // Only the first photo id from the upload-URL reply is used, both to look up the token
            // in the upload reply and as an argument to the commit.
            String token = getPhotoToken(uploadPhotoResponseString, getUploadUrlResponse.photoIds.get(0));
            result = commitUploadOperation(token, getUploadUrlResponse.photoIds.get(0), request.getMessage());
        }

        return result;
    }

    /**
     * Stores the new access token of the refresh request's response; false when none came back.
     */
    private boolean updateAccessTokenUsingRefreshToken() {
        // Sends the stored refresh token with the app id and secret as a form-encoded POST body,
        // with an empty header map.
        String url = "https://api.odnoklassniki.ru/oauth/token.do";
        String postData = "grant_type=refresh_token&refresh_token="
                + preferencesService.getRefreshToken(AuthorizationStateKeeper.SocialNetworks.OK, Sharing.applicationContext) + "&client_id="
                + ApplicationIdKeeper.getApplicationId(AuthorizationStateKeeper.SocialNetworks.OK) + "&client_secret="
                + SecretKeyKeeper.getSecretKey(AuthorizationStateKeeper.SocialNetworks.OK);
        String response = requestsApi.makePostRequest(url, new HashMap<String, String>(), postData);
        try {
            // optString gives "" when access_token is absent, e.g. in an error reply, and that
            // case is reported as false.
            String token = new JSONObject(response).optString("access_token");
            if (token.equals("")) {
                return false;
            }
            // The new token goes to the in-memory keeper, which every later request builder and
            // calculateSignature read, and to the preferences service.
            AccessTokenKeeper.setAccessToken(AuthorizationStateKeeper.SocialNetworks.OK, token);
            preferencesService.saveAccessToken(AuthorizationStateKeeper.SocialNetworks.OK, token, Sharing.applicationContext);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a public album titled with the application name and returns the raw response text.
     * The title is URL-encoded in the query but signed as raw text.
     */
    private String createAlbum() {
        String result;
        String url = baseUrl + createAlbumMethod + "&";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("access_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK));
        parameters.put("title", URLEncoder.encode(Sharing.applicationName));
        parameters.put("type", "public");
        parameters.put("sig", calculateSignature(getCreateAlbumParametersWithoutSignature()));
        String requestUrl = url + getParametersString(parameters);
        result = requestsApi.makeGetRequest(requestUrl);

        return result;
    }

    /**
     * Returns the last album whose title equals Sharing.applicationName exactly, since the loop
     * keeps going after a match, or null when none matches; albums without a title are skipped.
     */
    private Album findApplicationAlbum() {
        Album result = null;
        ArrayList<Album> albums = getUsersAlbums();

        for (Album album : albums) {
            if (album.getTitle() != null && album.getTitle().equals(Sharing.applicationName)) {
                result = album;
            }
        }

        return result;
    }

    /**
     * Collects the user's albums page by page, count albums per page, using the pagingAnchor of
     * each reply to ask for the next page. The anchor goes into both the URL map and the signed
     * set so the signature covers it.
     */
    private ArrayList<Album> getUsersAlbums() {
        ArrayList<Album> result = new ArrayList<Album>();
        Gson gson = new Gson();
        String url = baseUrl + getAlbumsMethod + "&";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("access_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK));
        parameters.put("count", albumsRequestCount);
        parameters.put("sig", calculateSignature(getAlbumsParametersWithoutSignature("")));
        String requestUrl = url + getParametersString(parameters);
        String responseText = requestsApi.makeGetRequest(requestUrl);

        // access_token can be out of date
        ErrorMessage responseError = gson.fromJson(responseText, ErrorMessage.class);
        // Error code 102 is treated as an expired session: refresh, then retry the whole listing
        // by recursion while a refresh gives a new token.
        if (responseError != null && responseError.getErrorCode() == 102 && updateAccessTokenUsingRefreshToken()) {
            // The retry rebuilds every parameter, so it reads the refreshed token from
            // AccessTokenKeeper.
            result = getUsersAlbums();
        } else {
            // Only a reply that holds an album list starts paging; otherwise the empty list is
            // returned.
            GetAlbumsResponse getAlbumsResponse = new Gson().fromJson(responseText, GetAlbumsResponse.class);
            boolean continueCycle = true;
            if (getAlbumsResponse != null && getAlbumsResponse.getAlbums() != null) {
                // Each pass adds the current page and requests the one after its anchor. The first
                // reply's hasMore is not checked, so whenever it has albums at least one follow-up
                // request is sent.
                do {
                    result.addAll(getAlbumsResponse.getAlbums());
                    // Putting pagingAnchor again replaces the earlier anchor, because a HashMap
                    // keeps one value per key.
                    parameters.put("pagingAnchor", getAlbumsResponse.getPagingAnchor());
                    parameters.put("sig", calculateSignature(getAlbumsParametersWithoutSignature(getAlbumsResponse.getPagingAnchor())));
                    requestUrl = url + getParametersString(parameters);
                    responseText = requestsApi.makeGetRequest(requestUrl);
                    getAlbumsResponse = gson.fromJson(responseText, GetAlbumsResponse.class);
                    if (getAlbumsResponse != null) {
                        // A page that reports no more ends the loop after its albums are added; a
                        // page that has more is added at the top of the next pass.
                        if (!getAlbumsResponse.isHasMore()) {
                            continueCycle = getAlbumsResponse.isHasMore();
                            result.addAll(getAlbumsResponse.getAlbums());
                        }
                    }
                } while (continueCycle);
            }
        }

        return result;
    }

    /**
     * Builds a two-entry media list, first a photo entry whose id list holds the upload token,
     * then a text entry with the message, and posts it through mediatopic.post. Gson leaves out
     * null fields, so the JSON looks like
     * {"media":[{"type":"photo","list":[{"id":token}]},{"type":"text","text":message}]}.
     */
    private String commitUploadOperation(String token, String photoId, String message) {
        String result;
        MediatopicPostRequest request = new MediatopicPostRequest();
        request.media.add(request.createMediaInstance());
        request.media.get(0).type = "photo";
        request.media.get(0).list = new ArrayList<MediatopicPostRequest.Id>();
        request.media.get(0).list.add(request.createIdInstance(token));
        request.media.add(request.createMediaInstance());
        request.media.get(1).type = "text";
        request.media.get(1).text = message;
        String attachment = new Gson().toJson(request);

        String url = baseUrl + mediatopicPostMethod + "&";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("access_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK));
        // The attachment goes URL-encoded into the query, while the signature is computed over the
        // raw JSON.
        parameters.put("attachment", URLEncoder.encode(attachment));
        parameters.put("sig", calculateSignature(getCommitUploadingUrlParamsForSignature(attachment)));

        url = url + getParametersString(parameters);
        result = requestsApi.makeGetRequest(url);

        return result;
    }

    /**
     * Reads photos.<photoId>.token from the upload reply, e.g. {"photos":{"p1":{"token":"t"}}}
     * with photoId p1 gives t. A missing key or bad JSON prints the stack trace and yields the
     * literal "error".
     */
    private String getPhotoToken(String responseString, String photoId) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject photosObj = jsonObject.getJSONObject("photos");
            JSONObject photoIdEntity = photosObj.getJSONObject(photoId);
            result = photoIdEntity.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }

    /**
     * Asks photosV2.getUploadUrl for an upload target in album cid and maps the reply onto
     * GetUploadUrlResponse; an empty or null body gives a null result.
     */
    private GetUploadUrlResponse getUploadUrl(String cid) {
        String url = baseUrl + uploadPhotoMethod + "&";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("access_token", AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK));
        // Every double quote is removed from cid, e.g. "\"42\"" becomes 42, and the same stripped
        // id is passed to the signed set.
        parameters.put("aid", cid.replaceAll("\"", ""));
        parameters.put("sig", calculateSignature(getUploadUrlParametersWithoutSignature(cid.replaceAll("\"", ""))));

        url = url + getParametersString(parameters);
        final String responseString = requestsApi.makeGetRequest(url);
        Gson gson = new Gson();
        GetUploadUrlResponse result = gson.fromJson(responseString, GetUploadUrlResponse.class);

        return result;
    }

    /**
     * Joins entries as key=value pairs separated by "&" and drops the trailing one; an empty map
     * gives an empty string. The order follows HashMap iteration, independent of the signature,
     * which sorts its own keys. Values are appended unchanged, so callers encode them first.
     */
    private String getParametersString(HashMap<String, String> parameters) {
        StringBuilder resultBuilder = new StringBuilder();
        for (String key : parameters.keySet()) {
            resultBuilder.append(key).append("=").append(parameters.get(key)).append("&");
        }
        String result = resultBuilder.toString();
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Signed set for stream.publish with the raw message; access_token and sig are not part of it.
     */
    private HashMap<String, String> getStreamPublishParametersWithoutSignature(String message) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("method", streamPublishMethod);
        parameters.put("message", message);

        return parameters;
    }

    /**
     * Signed set for photos.createAlbum; the title is the raw application name, not the encoded
     * form sent in the URL.
     */
    private HashMap<String, String> getCreateAlbumParametersWithoutSignature() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("method", createAlbumMethod);
        parameters.put("title", Sharing.applicationName);
        parameters.put("type", "public");

        return parameters;
    }

    /**
     * pagingAnchor must not be null. An empty anchor marks the first page and is left out, as in
     * the first request's URL.
     */
    private HashMap<String, String> getAlbumsParametersWithoutSignature(String pagingAnchor) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("method", getAlbumsMethod);
        parameters.put("count", albumsRequestCount);
        if (!pagingAnchor.equals("")) {
            parameters.put("pagingAnchor", pagingAnchor);
        }

        return parameters;
    }

    /**
     * aid is added only for a non-null, non-empty cid.
     */
    private HashMap<String, String> getUploadUrlParametersWithoutSignature(String cid) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("method", uploadPhotoMethod);
        if (cid != null && !cid.equals("")) {
            parameters.put("aid", cid);
        }

        return parameters;
    }

    /**
     * The attachment is signed as raw JSON text, while the URL carries its encoded form.
     */
    private HashMap<String, String> getCommitUploadingUrlParamsForSignature(String attachment) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("application_key", OkParameters.getAppPublicKey());
        parameters.put("attachment", attachment);
        parameters.put("method", mediatopicPostMethod);

        return parameters;
    }

    /**
     * Sorts keys alphabetically, joins key=value pairs with no separator, appends the MD5 of the
     * access token followed by the app secret, and returns the MD5 of the whole. Example:
     * {method=m, application_key=k} gives MD5("application_key=kmethod=m" + MD5(token + secret)).
     * The token is read from the keeper at call time, so a refreshed token changes every signature
     * computed after it.
     */
    private String calculateSignature(HashMap<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder keysString = new StringBuilder();
        String accessToken = AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.OK);
        String applicationSecretToken = SecretKeyKeeper.getSecretKey(AuthorizationStateKeeper.SocialNetworks.OK);
        for (String key : keys) {
            keysString.append(key).append("=").append(params.get(key));
        }

        String sigSource = keysString + Signature.calculateHashMD5(accessToken + applicationSecretToken);

        return Signature.calculateHashMD5(sigSource);
    }
}
