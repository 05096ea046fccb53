/*
 * Browses the catalog tree one level per screen. Each instance loads the subcategories of the
 * category id from its intent. A row that has children opens another instance of this activity one
 * level deeper. A leaf row opens the delivery results screen with that category's id, name and
 * filter flag. An empty or failed load closes the screen.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.CategoriesAdapter;
import ru.pelraro.android.torg.entities.CategoryV2;
import ru.pelraro.android.torg.server.subcategories.CatalogSubcategoriesServerResponse;
import ru.pelraro.android.torg.server.subcategories.ICatalogSubcategoriesService;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.SpyMonitor;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;

public class CategoriesActivity extends AbstractSidebarActivity<List<CategoryV2>> {
	private View captionContainer;
	@Inject
	private ICatalogSubcategoriesService catalogSubcategoriesService;
	private String categoryName;
	private String categoryId;
	/**
	 * Holds the rows shown in the adapter, so the click handler maps a position straight to its
	 * category.
	 */
	private List<CategoryV2> categoryList;

	private ListView listView;

	private View viewContainer;
	private View viewHidder;

	@Override
	public boolean loaderPreExecute() {
		return true;
	}

	@Override
	public View getViewContainer() {
		return viewContainer;
	}

	@Override
	public View getViewHidder() {
		return viewHidder;
	}

	@Override
	protected View getViewCaption() {
		return captionContainer;
	}

	@Override
	public void onLoadFinished(Loader<List<CategoryV2>> loader, List<CategoryV2> result) {
		super.onLoadFinished(loader, result);
		// Null or empty both close the screen, so the user returns to the parent level.
		if (result != null && !result.isEmpty()) {
			setCategoryList(result);

			listView.setAdapter(new CategoriesAdapter(CategoriesActivity.this, getCategoryList()));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final Intent intent;
					// getHasCategories is a Boolean, so null is treated as having no children.
					if (categoryList.get(position).getHasCategories() != null && categoryList.get(position).getHasCategories()) {
						intent = new Intent(getApplicationContext(), CategoriesActivity.class);
						intent.putExtra("categoryId", categoryList.get(position).getId());
						intent.putExtra("categoryName", categoryList.get(position).getName());

						// A screen opened without "level" counts as level 2. It logs Lvl2 and
						// passes 3. The next screen logs Lvl3 and passes 4, and any deeper screen
						// also logs Lvl3.
						int currentLevel = getIntent().getExtras().getInt("level", 2);
						if (currentLevel == 2) {
							SpyMonitor.logEvent("SearchCatalogLvl2");
						} else {
							SpyMonitor.logEvent("SearchCatalogLvl3");
						}

						intent.putExtra("level", currentLevel + 1);
						startActivity(intent);

						Metrics.addMetric(Metric.CATALOG_3PLUS_LEVEL);
					} else {
						intent = new Intent(getApplicationContext(), ResultsDeliveryActivity.class);
						intent.putExtra("categoryId", categoryList.get(position).getId());
						intent.putExtra("hasFilter", categoryList.get(position).getHasFilter());
						intent.putExtra("categoryName", categoryList.get(position).getName());
						startActivity(intent);
						SpyMonitor.logEvent("SearchCatalogSERP");
					}
				}
			});
		} else {
			CategoriesActivity.this.finish();
		}
	}

	@Override
	public List<CategoryV2> performLoaderOperation(Bundle args) {
		final CatalogSubcategoriesServerResponse response = catalogSubcategoriesService.performRequest(getCategoryId());
		return response != null && response.getResponse() != null
				? ((CatalogSubcategoriesServerResponse.CustomResponseBody) response.getResponse()).getCategories() : null;
	}

	public List<CategoryV2> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryV2> categoryList) {
		this.categoryList = categoryList;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public void retrieveParams(Intent intent) {
		setCategoryName(intent.getStringExtra("categoryName"));
		setCategoryId(intent.getStringExtra("categoryId"));
		captionText.setText(getCategoryName());

		Utils.resizeTextView((TorgTextView) captionText);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.layout_activity_categories);
		viewHidder = findViewById(R.id.view_hidder);
		viewContainer = findViewById(R.id.view_container);

		listView = (ListView) findViewById(R.id.categories_listview);
		captionContainer = findViewById(R.id.caption_container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}
}
