/*
 * Builds the JSON request for a goods card lookup. setParams takes the goods id as its single
 * argument and fills the body with it. It fills a header with client version, client id and, when
 * known, location from preferencesService, then passes the arguments on to the base setParams
 * last.
 */
package ru.pelraro.android.torg.server.goodsDetails;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.pelraro.android.torg.server.AbstractServerRequest;

public class CardDetailsServerRequest extends AbstractServerRequest<AbstractServerRequest.RequestHeader, CardDetailsServerRequest.CustomRequestBody> {
    @Override
    public void setParams(Object... params) {
        this.header = new AbstractServerRequest.RequestHeader();
        this.request = new CustomRequestBody();

        // Any failure here, such as no argument (index out of bounds) or a non-String id (class
        // cast), is rethrown unchecked before the header is touched.
        try {
            this.request.setGoodsId((String) params[0]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.header.setClientVersion(preferencesService.getVersionId());
        this.header.setClientId(preferencesService.getClientID());

        if (preferencesService.getLocation() != null) {
            this.header.setLocation(new AbstractServerRequest.RequestHeader.GeoPosition(preferencesService.getLocation().first, preferencesService.getLocation().second));
        }
        super.setParams(params);

    }

    public class CustomRequestBody extends AbstractServerRequest.RequestBody {
        @JsonProperty("goods_id")
        private String goodsId;

        /**
         * Nothing in setParams sets this field, so every request built here sends having_offers as
         * false.
         */
        @JsonProperty("having_offers")
        private boolean havingOffers;

        public boolean isHavingOffers() {
            return havingOffers;
        }

        public void setHavingOffers(boolean havingOffers) {
            this.havingOffers = havingOffers;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }
    }

}
