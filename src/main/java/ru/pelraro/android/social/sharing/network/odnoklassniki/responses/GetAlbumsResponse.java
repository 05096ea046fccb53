package ru.pelraro.android.social.sharing.network.odnoklassniki.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's albums; pagingAnchor asks for the next page while hasMore is true.
 */
public class GetAlbumsResponse {
    /**
     * Null, not empty, when the answer has no albums key.
     */
    private List<Album> albums;
    private String pagingAnchor;
    /**
     * False when the answer omits hasMore.
     */
    private boolean hasMore;

    public List<Album> getAlbums() {
        return albums;
    }

    public String getPagingAnchor() {
        return pagingAnchor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public static class Album {
        private String title;
        /**
         * Read from the JSON key "aid".
         */
        @SerializedName("aid") private String albumId;

        public String getTitle() {
            return title;
        }

        public String getAlbumId() {
            return albumId;
        }
    }
}
