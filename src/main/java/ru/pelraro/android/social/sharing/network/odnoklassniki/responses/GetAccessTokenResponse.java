package ru.pelraro.android.social.sharing.network.odnoklassniki.responses;

import com.google.gson.annotations.SerializedName;

/**
 * JSON response of the token request; fields stay null when the response omits them.
 */
public class GetAccessTokenResponse {
    /**
     * Filled by JSON key; null is also what a field holds when its key is missing.
     */
    @SerializedName("access_token") public String accessToken = null;
    @SerializedName("token_type") public String tokenType = null;
    @SerializedName("refresh_token") public String refreshToken = null;
}
