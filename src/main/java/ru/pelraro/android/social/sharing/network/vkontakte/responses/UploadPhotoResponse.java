/*
 * Gson target for the upload server's reply; all three values go to photos.saveWallPhoto.
 */
package ru.pelraro.android.social.sharing.network.vkontakte.responses;

public class UploadPhotoResponse {
    public String server = "";
    public String photo = "";
    public String hash = "";
}
