/*
 * Gson target for photos.getWallUploadServer; the nested upload_url becomes the upload address.
 */
package ru.pelraro.android.social.sharing.network.vkontakte.responses;

import com.google.gson.annotations.SerializedName;

public class GetWallUploadServerResponse {

    /**
     * The default instance gives an empty upload URL when the reply has no response object.
     */
    @SerializedName("response")
    public Response response = new Response();

    public String getUploadUrl() {
        return response.uploadUrl;
    }

    public class Response {

        @SerializedName("upload_url")
        public String uploadUrl = "";
    }
}
