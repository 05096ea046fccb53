package ru.pelraro.android.social.sharing.requests;

/**
 * A post with a photo, given as bytes and as its address; an empty user id means the wall of the
 * token's owner.
 */
public class PostPhotoInUserStreamRequest {
    private String userId = "";
    private String message = "";
    /**
     * Null until set, unlike userId and message, which start empty.
     */
    private byte[] photoData;
    private String photoUrl;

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

    /**
     * Returns the stored array, not a copy, so changing it changes the request.
     */
    public byte[] getPhotoData() {
        return photoData;
    }

    public void setPhotoData(byte[] photoData) {
        this.photoData = photoData;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
