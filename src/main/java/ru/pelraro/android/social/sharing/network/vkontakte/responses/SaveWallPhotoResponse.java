/*
 * Gson target for photos.saveWallPhoto, holding one entry for each saved photo.
 */
package ru.pelraro.android.social.sharing.network.vkontakte.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaveWallPhotoResponse {
    /**
     * Null when the reply lacks a response array, which postPhotoInUserStream treats as an error;
     * only the first entry's id is used.
     */
    public List<Response> response;

    public class Response {
        public int aid;
        public String pid = "";
        public String id = "";

        @SerializedName("owner_id")
        public String ownerId = "";
        public String src = "";
        @SerializedName("src_big")
        public String srcBig = "";
        @SerializedName("src_small")
        public String srcSmall = "";
        public int width;
        public int height;
        public String text = "";
        public long created;
    }
}
