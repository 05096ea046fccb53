/*
 * Response type for the card-properties call: the standard header plus a body that carries the
 * goods' property groups.
 */
package ru.pelraro.android.torg.server.cardProperties;

import java.util.List;

import ru.pelraro.android.torg.entities.PropertyGroup;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CardPropertiesServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, CardPropertiesServerResponse.CustomResponseBody> {

    public static class CustomResponseBody extends ResponseBody {
        /**
         * Left null unless the setter or deserialization assigns it, so callers should check it
         * before iterating.
         */
        private List<PropertyGroup> groups;

        public List<PropertyGroup> getGroups() {
            return groups;
        }

        public void setGroups(List<PropertyGroup> groups) {
            this.groups = groups;
        }

    }
}
