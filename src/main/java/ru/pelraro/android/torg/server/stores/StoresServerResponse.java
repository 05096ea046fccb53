/*
 * Typed answer of the stores call: the body's stores list holds one page of Store items, while the
 * inherited count gives the total across pages.
 */
package ru.pelraro.android.torg.server.stores;

import java.util.ArrayList;

import ru.pelraro.android.torg.entities.Store;
import ru.pelraro.android.torg.server.AbstractServerResponse;

public class StoresServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, StoresServerResponse.CustomResponseBody> {

	public static class CustomResponseBody extends ResponseBody {

		private ArrayList<Store> stores;

		public ArrayList<Store> getStores() {
			return stores;
		}

		public void setStores(ArrayList<Store> stores) {
			this.stores = stores;
		}
	}
}
