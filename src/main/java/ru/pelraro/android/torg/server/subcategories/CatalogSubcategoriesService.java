/*
 * Fetches the subcategories of one category id: it tells its base service the entry point and
 * answer class, and performRequest fills the request before doRequest sends it.
 */
package ru.pelraro.android.torg.server.subcategories;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.server.AbstractTorgService;

public class CatalogSubcategoriesService extends AbstractTorgService<CatalogSubcategoriesServerRequest, CatalogSubcategoriesServerResponse> implements ICatalogSubcategoriesService {

	@Override
	public Class getResponseClass() {
		return CatalogSubcategoriesServerResponse.class;
	}

	@Override
	public int getApiEntryPoint() {
		return R.string.api_function_subcategories;
	}

	@Override
	public CatalogSubcategoriesServerResponse performRequest(String categoryId) {
		serverRequest.setParams(categoryId);
		return doRequest(serverRequest);
	}
}
