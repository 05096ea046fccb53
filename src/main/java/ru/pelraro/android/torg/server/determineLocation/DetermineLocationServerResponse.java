/*
 * Response type for the location call, whose body holds the CityInfo mapped from the city_info
 * JSON key.
 */
package ru.pelraro.android.torg.server.determineLocation;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.entities.CityInfo;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class DetermineLocationServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, DetermineLocationServerResponse.CustomResponseBody> {

    public class CustomResponseBody extends ResponseBody {

        /**
         * Null when the reply has no city_info; DetermineLocationService then leaves preferences
         * unchanged.
         */
        @JsonProperty("city_info")
        private CityInfo cityInfo;

        public CityInfo getCityInfo() {
            return cityInfo;
        }

        public void setCityInfo(CityInfo cityInfo) {
            this.cityInfo = cityInfo;
        }
    }
}
