package ru.pelraro.android.social.sharing.requests;

/**
 * A text post; an empty user id means the wall of the token's owner.
 */
public class PostInUserStreamRequest {
    /**
     * Both start empty rather than null.
     */
    private String userId = "";
    private String message = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
