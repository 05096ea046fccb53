/*
 * Uses the same load cycle as the best-goods screen, with the same layout and view ids. Here the
 * results become typed rows for a ListGroupAdapter: one header row with the sublabel text, then
 * one row per result. performLoaderOperation runs the injected service off the UI thread and turns
 * a missing response or response body into null, which onLoadFinished reports with a toast. A row
 * click reads the result back out of the row's Pair, opens CardActivity with the goods id and
 * name, and logs a PriceGood event.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.smoothie.AsyncListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.ListGroupAdapter;
import ru.pelraro.android.torg.entities.BestPriceDeliveryResult;
import ru.pelraro.android.torg.server.bestPrices.BestPricesServerResponse;
import ru.pelraro.android.torg.server.bestPrices.IBestPricesService;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

/**
 * Goods whose best price is well below their average price, with the drop; a row opens the goods
 * card.
 */
public class BestPricesActivity extends AbstractSidebarActivity<List<BestPriceDeliveryResult>> {

	@Inject
	private IBestPricesService bestPricesService;

	private View captionContainer;
	private View viewHidder;
	private View viewContainer;
	private AsyncListView listView;

	@Override
	protected void initViews() {
		// Shares the best goods layout, so these view ids match BestGoodsActivity's.
		setContentView(R.layout.layout_activity_best_goods);
		captionContainer = findViewById(R.id.caption_container);
		viewHidder = findViewById(R.id.view_hidder);
		viewContainer = findViewById(R.id.view_container);
		listView = (AsyncListView) findViewById(R.id.best_goods_list);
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
	public View getViewContainer() {
		return viewContainer;
	}

	@Override
	public void retrieveParams(Intent intent) {
		captionText.setText(R.string.best_prices);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the single load once the views and caption exist. forceLoad goes through
		// onForceLoad, so loaderPreExecute decides whether the load runs.
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public boolean loaderPreExecute() {
		if (!Utils.isOnline(this)) {
			informer.showToast(R.string.offline_error);
			// Offline, the load is skipped and onLoadFinished never runs, so the hidder stays in
			// place.
			return false;
		}
		return true;
	}

	@Override
	public List<BestPriceDeliveryResult> performLoaderOperation(Bundle args) {
		BestPricesServerResponse response = bestPricesService.performRequest();
		// A null at either level yields a null list, which onLoadFinished answers with an error
		// toast.
		return response == null || response.getResponse() == null ? null : response.getResponse().getResults();
	}

	@Override
	public void onLoadFinished(Loader<List<BestPriceDeliveryResult>> loader, List<BestPriceDeliveryResult> results) {
		super.onLoadFinished(loader, results);
		if (results == null) {
			informer.showToast(R.string.toast_internet_error);
			return;
		}
		// Row 0 is the header, so result i sits at position i + 1. For example, 3 results give 4
		// rows.
		List<Pair<Integer, Object>> rows = new ArrayList<Pair<Integer, Object>>();
		rows.add(new Pair<Integer, Object>(ListGroupAdapter.TYPE_HEADER, getString(R.string.best_prices_sublabel)));
		for (BestPriceDeliveryResult result : results) {
			rows.add(new Pair<Integer, Object>(ListGroupAdapter.TYPE_BEST_PRICE, result));
		}
		ListGroupAdapter adapter = new ListGroupAdapter(rows, imageCache);
		listView.setItemManager(adapter.getItemManager(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's Pair holds the BestPriceDeliveryResult that was added for that
				// position in onLoadFinished.
				BestPriceDeliveryResult result = (BestPriceDeliveryResult) ((Pair<?, ?>) parent.getItemAtPosition(position)).second;
				Intent intent = new Intent(getApplicationContext(), CardActivity.class);
				intent.putExtra(Constants.PARAM_CARD_ID, result.getGoodsId());
				intent.putExtra(Constants.PARAM_CARD_NAME, result.getGoodsName());
				startActivity(intent);
				SpyMonitor.logEvent("PriceGood");
			}
		});
	}
}
