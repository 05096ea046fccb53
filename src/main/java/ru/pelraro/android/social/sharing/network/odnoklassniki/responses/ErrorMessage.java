package ru.pelraro.android.social.sharing.network.odnoklassniki.responses;

import com.google.gson.annotations.SerializedName;

/**
 * An error answer of the Odnoklassniki API; 102 is an expired session.
 */
public class ErrorMessage {
    /**
     * Stays 0 when the answer has no error_code.
     */
    @SerializedName("error_code") private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
