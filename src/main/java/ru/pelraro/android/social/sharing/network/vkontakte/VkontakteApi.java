/*
 * Sends requests to the VK method endpoint and parses the JSON replies with Gson into the response
 * classes. Each call appends the VK access token read from AccessTokenKeeper, so the token that
 * VkontakteAuthorizator stores there must be present before these methods give useful replies.
 * Fetching friends and posting text each take one GET. Posting a photo chains four requests:
 * getWallUploadServer, a multipart upload, photos.saveWallPhoto and wall.post. Each step feeds the
 * next, and a missing reply ends the chain with the string "error". All HTTP work goes through the
 * inherited requestsApi.
 */
package ru.pelraro.android.social.sharing.network.vkontakte;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.social.sharing.AccessTokenKeeper;
import ru.pelraro.android.social.sharing.AuthorizationStateKeeper;
import ru.pelraro.android.social.sharing.network.SocialNetworkApi;
import ru.pelraro.android.social.sharing.network.vkontakte.responses.GetVkontakteFriendsResponse;
import ru.pelraro.android.social.sharing.network.vkontakte.responses.GetWallUploadServerResponse;
import ru.pelraro.android.social.sharing.network.vkontakte.responses.SaveWallPhotoResponse;
import ru.pelraro.android.social.sharing.network.vkontakte.responses.UploadPhotoResponse;
import ru.pelraro.android.social.sharing.requests.MultipartRequest;
import ru.pelraro.android.social.sharing.requests.PostInUserStreamRequest;
import ru.pelraro.android.social.sharing.requests.PostPhotoInUserStreamRequest;

public class VkontakteApi extends SocialNetworkApi {

    /**
     * Prefix for every method URL built here; method names such as friends.get are appended to it
     * directly.
     */
    private String baseUrl = "https://api.vk.com/method/";

    @Override
    public List<String> getFriendsIds(String userId) {
        // With a null or empty userId no uid is added, so the query begins with "&access_token",
        // e.g. friends.get?&access_token=...; otherwise it reads
        // friends.get?uid=42&access_token=....
        String url = baseUrl + "friends.get?";

        if (userId != null && !userId.equals("")) {
            url += "uid=" + userId;
        }

        url += "&access_token=" + AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Vkontakte);

        String responseString = requestsApi.makeGetRequest(url);
        // Gson maps the top-level "response" array to the list of ids; a reply without that key
        // leaves the list null, and it is returned as is.
        GetVkontakteFriendsResponse response = new Gson().fromJson(responseString,
                  GetVkontakteFriendsResponse.class);

        return response.response;
    }

    @Override
    public String postInUserStream(PostInUserStreamRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        String url = baseUrl + "wall.post?";

        // getUserId is compared without a null check, so the request must carry a non-null id; an
        // empty id posts without owner_id.
        if (!request.getUserId().equals("")) {
            url += "owner_id=" + request.getUserId();
        }

        // Only the message is URL-encoded; the user id and the token are inserted as they are.
        url += "&message=" + URLEncoder.encode(request.getMessage()) + "&access_token=" + AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Vkontakte);

        return requestsApi.makeGetRequest(url);
    }

    @Override
    public String postPhotoInUserStream(PostPhotoInUserStreamRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        // Unpacks the request and hands off to the private overload that runs the upload chain.
        return postPhotoInUserStream(request.getUserId(), request.getMessage(), request.getPhotoData());
    }

	@SuppressWarnings("SpellCheckingInspection")
    private String postPhotoInUserStream(String userId, String message, byte[] photo) {
        if (userId == null || message == null || photo == null) {
            throw new IllegalArgumentException("parameters are null");
        }

        // Passing an empty id requests the upload server without group_id.
        String uploadUrl = getWallUploadServer("");

        if (!uploadUrl.equals("")) {
            // The photo bytes are sent as multipart field "photo" with file name photo.png to the
            // URL the server gave.
            MultipartRequest multipartRequest = new MultipartRequest();
            multipartRequest.setData(photo);
            multipartRequest.setFieldName("photo");
            multipartRequest.setFileName("photo.png");
            multipartRequest.setUrl(uploadUrl);

            String json = requestsApi.makeMultipartRequest(multipartRequest);

            // A missing or empty upload reply skips the save and post steps.
            if (json != null && !json.equals("")) {
                // The server, photo and hash from the upload reply are passed unchanged to
                // photos.saveWallPhoto, which turns the upload into a saved photo.
                UploadPhotoResponse uploadPhotoResponse = new Gson().fromJson(json, UploadPhotoResponse.class);

                StringBuilder url = new StringBuilder(baseUrl);
                url.append("photos.saveWallPhoto?");
                url.append("access_token=").append(AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Vkontakte));
                url.append("&server=").append(uploadPhotoResponse.server);
                url.append("&photo=").append(uploadPhotoResponse.photo);
                url.append("&hash=").append(uploadPhotoResponse.hash);

                if (!userId.equals("")) {
                    url.append("&uid=").append(userId);
                }

                String saveWallPhotoJson = requestsApi.makeGetRequest(url.toString());
                if (saveWallPhotoJson != null && !saveWallPhotoJson.equals("")) {
                    SaveWallPhotoResponse saveWallPhotoResponse = new Gson().fromJson(saveWallPhotoJson, SaveWallPhotoResponse.class);
                    // An error reply, e.g. for an expired or revoked token, holds no saved photo.
                    if (saveWallPhotoResponse.response == null) {
                        return "error";
                    }

                    StringBuilder resultUrl = new StringBuilder(baseUrl);

                    resultUrl.append("wall.post?");
                    resultUrl.append("access_token=").append(AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Vkontakte));

                    if (!userId.equals("")) {
                        resultUrl.append("&owner_id=").append(userId);
                    }

                    // Only the first saved photo's id is attached to the post.
                    resultUrl.append("&attachments=").append(saveWallPhotoResponse.response.get(0).id);
                    resultUrl.append("&message=").append(URLEncoder.encode(message));

                    // The raw wall.post reply is returned to the caller without parsing.
                    String postJson = requestsApi.makeGetRequest(resultUrl.toString());
                    if (postJson != null && !postJson.equals("")) {
                        return postJson;
                    }
                }
            }
        }

        // A step that got no answer ends here with "error".
        return "error";
    }

	@SuppressWarnings("SpellCheckingInspection")
    private String getWallUploadServer(String userId) {
        if (userId == null) {
            throw new IllegalArgumentException("parameters are null");
        }

        StringBuilder url = new StringBuilder(baseUrl);

        url.append("photos.getWallUploadServer?");
        url.append("access_token=").append(AccessTokenKeeper.getAccessToken(AuthorizationStateKeeper.SocialNetworks.Vkontakte));

        if (!userId.equals("")) {
            url.append("&group_id=").append(userId.replace("-", ""));
        }

        String resultJson = requestsApi.makeGetRequest(url.toString());
        String result = "";

        // If there is no reply or it is empty, the result stays "" for the caller to check.
        if (resultJson != null && !resultJson.equals("")) {
            GetWallUploadServerResponse response = new Gson().fromJson(resultJson, GetWallUploadServerResponse.class);
            result = response.getUploadUrl();
        }

        return result;
    }

    /**
     * Appends each map entry as &key=value in the map's iteration order, with no encoding of keys
     * or values; an empty map returns urlString unchanged.
     */
    private String addCustomParametersToUrlString(Map<String, String> customParameters, String urlString) {
        for (String key : customParameters.keySet()) {
            urlString += "&" + key + "=" + customParameters.get(key);
        }

        return urlString;
    }
}
