/*
 * Response to the horoscope request. Its body holds a prediction text and three lists of
 * DeliveryResult entries, grouped as recommended, optional and unrecommended.
 */
package ru.pelraro.android.torg.server.horoscope;

import java.util.List;

import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class HoroscopeServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, HoroscopeServerResponse.CustomResponseBody> {
    /**
     * Jackson maps these properties by bean name: prediction, recommended, optionally and
     * unrecommended. Any list absent from the reply stays null, so callers need a null check
     * before iterating.
     */
    public static class CustomResponseBody extends AbstractServerResponse.ResponseBody {
        private String prediction;
        private List<DeliveryResult> recommended;
        /**
         * Holds the middle group; its key follows the property name optionally.
         */
        private List<DeliveryResult> optionally;
        private List<DeliveryResult> unrecommended;

        public String getPrediction() {
            return prediction;
        }

        public void setPrediction(String prediction) {
            this.prediction = prediction;
        }

        public List<DeliveryResult> getRecommended() {
            return recommended;
        }

        public void setRecommended(List<DeliveryResult> recommended) {
            this.recommended = recommended;
        }

        public List<DeliveryResult> getOptionally() {
            return optionally;
        }

        public void setOptionally(List<DeliveryResult> optionally) {
            this.optionally = optionally;
        }

        public List<DeliveryResult> getUnrecommended() {
            return unrecommended;
        }

        public void setUnrecommended(List<DeliveryResult> unrecommended) {
            this.unrecommended = unrecommended;
        }
    }
}
