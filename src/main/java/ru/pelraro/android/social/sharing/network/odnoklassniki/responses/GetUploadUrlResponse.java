/*
 * Carries the fields of a JSON reply read by Gson: photo ids, an upload URL and the expires value,
 * each null until filled.
 */
package ru.pelraro.android.social.sharing.network.odnoklassniki.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetUploadUrlResponse implements Serializable{
    @SerializedName("photo_ids") public ArrayList<String> photoIds = null;
    @SerializedName("upload_url") public String uploadUrl = null;
    public String expires = null;
}
