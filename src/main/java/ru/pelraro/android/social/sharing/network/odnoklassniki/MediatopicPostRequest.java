/*
 * Describes the attachment that Gson serializes to JSON for a media topic post: an ordered list of
 * media entries, each carrying a type plus an id list, a text or a link.
 */
package ru.pelraro.android.social.sharing.network.odnoklassniki;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Used to serialize JSON.
 * Contains fields for "mediatopic.post" method.
 */
public class MediatopicPostRequest implements Serializable {
    public ArrayList<Media> media = new ArrayList<Media>();

    /**
     * Media and Id are inner, non-static classes, so these factories create them bound to this
     * request.
     */
    public Media createMediaInstance() {
        return new Media();
    }

    public Id createIdInstance(String id) {
        return new Id(id);
    }

    public class Media {
        public String type;
        public ArrayList<Id> list;
        public String text;
        public String link;
    }

    public class Id {
        public String id;

        public Id(String token) {
            this.id = token;
        }
    }
}
