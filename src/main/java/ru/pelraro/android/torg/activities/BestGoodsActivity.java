/*
 * Fetches the day's best goods once, on create, and shows them in an AsyncListView. initViews
 * binds the views, and the loader starts in onCreate after super has set up the caption.
 * performLoaderOperation calls the injected service on the loader's thread, and onLoadFinished
 * replaces the hidder with the list. A missing response or response body becomes a null list,
 * which shows an error toast and leaves the list without an adapter.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.google.inject.Inject;

import java.util.List;

import org.lucasr.smoothie.AsyncListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.ResultsAdapter;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.bestGoods.BestGoodsServerResponse;
import ru.pelraro.android.torg.server.bestGoods.IBestGoodsService;
import ru.pelraro.android.torg.utils.Utils;

/**
 * The best goods of the day; a row opens the goods card.
 */
public class BestGoodsActivity extends AbstractSidebarActivity<List<DeliveryResult>> {

	@Inject
	private IBestGoodsService bestGoodsService;

	private View captionContainer;
	private View viewHidder;
	private View viewContainer;
	private AsyncListView listView;

	@Override
	protected void initViews() {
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
		// captionText comes from the superclass's initCaption, which runs before retrieveParams.
		// It is only set when the layout has a caption view.
		captionText.setText(R.string.best_goods);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the views exist. forceLoad is needed because an
		// AsyncTaskLoader does not start loading by itself. It passes through onForceLoad, where
		// loaderPreExecute can cancel it.
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public boolean loaderPreExecute() {
		if (!Utils.isOnline(this)) {
			informer.showToast(R.string.offline_error);
			// The load is skipped, so onLoadFinished never runs and the hidder stays shown.
			return false;
		}
		return true;
	}

	@Override
	public List<DeliveryResult> performLoaderOperation(Bundle args) {
		BestGoodsServerResponse response = bestGoodsService.performRequest();
		// Either null level collapses to a null list, which onLoadFinished treats as a failed
		// load.
		return response == null || response.getResponse() == null ? null : response.getResponse().getResults();
	}

	@Override
	public void onLoadFinished(Loader<List<DeliveryResult>> loader, List<DeliveryResult> results) {
		super.onLoadFinished(loader, results);
		if (results == null) {
			informer.showToast(R.string.toast_internet_error);
			return;
		}
		// HIT selects the adapter's row style. The same adapter then serves as the item manager
		// source, the list's adapter and its click listener.
		ResultsAdapter adapter = new ResultsAdapter(results, imageCache, ResultsAdapter.HIT);
		listView.setItemManager(adapter.getItemManager(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}
}
