/*
 * Reply to the best-goods request, whose body carries a list of delivery results.
 */
package ru.pelraro.android.torg.server.bestGoods;

import java.util.List;

import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class BestGoodsServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, BestGoodsServerResponse.CustomResponseBody>{

    public class CustomResponseBody extends ResponseBody {
        /**
         * Stays null when the reply has no results.
         */
        private List<DeliveryResult> results;

        public List<DeliveryResult> getResults() {
            return results;
        }

        public void setResults(List<DeliveryResult> results) {
            this.results = results;
        }
    }
}
