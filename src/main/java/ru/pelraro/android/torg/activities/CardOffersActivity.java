/*
 * Lists the offers for one card, optionally sorted by price, and loads more pages as the user
 * scrolls. performRefreshList turns the inherited sort direction into loader arguments.
 * doInBackground turns those arguments into the service's sort parameter list and requests the
 * next page. onFinished either creates a ResultsAdapter or appends to the current one. The
 * adapter's load callback calls performRefreshList again, closing the paging loop. The loading
 * placeholder stays visible until the first non-null result arrives.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lucasr.smoothie.AsyncListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.LoadableAdapter;
import ru.pelraro.android.torg.adapters.ResultsAdapter;
import ru.pelraro.android.torg.entities.CardOffer;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.server.cardOffers.CardOffersServerResponse;
import ru.pelraro.android.torg.server.cardOffers.ICardOffersService;
import ru.pelraro.android.torg.server.offerDetails.IOfferDetailsService;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class CardOffersActivity extends AbstactListRefreshingSortingActivity<List<CardOffer>> {
	/**
	 * The adapter set on the list, which the list itself hands back wrapped.
	 */
	private ResultsAdapter resultsAdapter;
	@Inject
	ICardOffersService cardOffersService;
	private View captionContainer;
	private String cardId;
	private String cardName;
	private AsyncListView cardOffersList;

	@Inject
	private ICallStoreService callStoreService;
	@Inject
	private IOfferDetailsService offerDetailsService;

	/**
	 * Read from the "from_card_activity" extra and handed to each new adapter, which may change
	 * how items behave.
	 */
	private boolean isOpenedFromCardActivity;

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	@Override
	public Boolean getAscending() {
		return isAscending;
	}

	@Override
	public void setAscending(Boolean ascending) {
		isAscending = ascending;
	}

	public boolean isOpenedFromCardActivity() {
		return isOpenedFromCardActivity;
	}

	public void setOpenedFromCardActivity(boolean isOpenedFromCardActivity) {
		this.isOpenedFromCardActivity = isOpenedFromCardActivity;
	}

	@Override
	public void retrieveParams(Intent intent) {
		// Without extras, id and name stay null, but the caption is still set and resized.
		if (getIntent().getExtras() != null) {
			setCardId(getIntent().getExtras().getString("cardId"));
			setCardName(getIntent().getExtras().getString("cardName"));
			setOpenedFromCardActivity(getIntent().getExtras().getBoolean("from_card_activity"));
		}
		captionText.setText(getCardName());
		Utils.resizeTextView((TorgTextView) captionText);
	}

	private View viewContainer;
	private View viewHidder;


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
	protected void initViews() {
		setContentView(R.layout.layout_activity_card_offers);
		cardOffersList = (AsyncListView) findViewById(R.id.card_offers);
		viewContainer = findViewById(R.id.view_container);
		viewHidder = findViewById(R.id.view_hidder);
		captionContainer = findViewById(R.id.caption_container);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The placeholder is shown before the first load and hidden again in onFinished once data
		// arrives.
		viewHidder.setVisibility(View.VISIBLE);
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	protected ListView getListView() {
		return cardOffersList;
	}

	/**
	 * Maps the tri-state ascending flag to loader arguments. For example, true gives sort=asc,
	 * false gives sort=desc, and null gives an empty bundle.
	 */
	@Override
	protected void performRefreshList() {
		Bundle params = new Bundle();
		if(getAscending() != null) {
			params.putString("sort", getAscending() ? "asc" : "desc");
		}
		getSupportLoaderManager().restartLoader(0, params, this).forceLoad();
	}

	@Override
	protected List<?> getResultsList(AbstractServerResponse response) {
		return ((CardOffersServerResponse.CustomResponseBody) ((CardOffersServerResponse) response).getResponse()).getResults();
	}

	@Override
	public AbstractServerResponse doInBackground(Bundle args) {
		String sort = null;
		if (args != null) {
			sort = args.getString("sort");
		}
		// For sort=desc the list holds one map {key=price, value=desc}. With no sort it stays
		// empty rather than null.
		final ArrayList<HashMap<String, String>> sortParams = new ArrayList<HashMap<String, String>>();
		if (sort != null) {
			final HashMap<String, String> param = new HashMap<String, String>();
			param.put("key", "price");
			param.put("value", sort);
			sortParams.add(param);
		}
		// Only arguments carrying inverse=true mark the next delivery as a reload. A reload makes
		// onFinished rebuild the adapter instead of appending to it.
		if (args != null && args.getBoolean("inverse", false)) {
			setReload(true);
		}

		return this.cardOffersService.performRequest(getCardId(), false, sortParams, getLoadedCount(), getRequiringItems());
	}

	@Override
	public void onFinished(List<CardOffer> result) {
		ResultsAdapter adapter = resultsAdapter;
		if (result == null) {
			// A failed page still ends the adapter's loading state, so the loading indicator does
			// not hang.
			if (adapter != null) {
				adapter.loadComplete();
			}
		} else {
			// A reload replaces the adapter, dropping items that were loaded in the old order.
			if (adapter == null || isReload()) {
				adapter = new ResultsAdapter(null, imageCache, callStoreService,offerDetailsService);
				adapter.setIsFromCardActivity(isOpenedFromCardActivity);
				// When the adapter asks for more, this reruns the request with the current sort.
				// The inherited counters then choose the next page.
				adapter.setOnLoadListener(new LoadableAdapter.OnLoadListener() {
					@Override
					public void onLoad() {
						performRefreshList();
					}
				});
				// The item manager is set before the adapter, so the AsyncListView can use it for
				// the adapter it receives.
				cardOffersList.setItemManager(adapter.getItemManager(this));
				cardOffersList.setAdapter(adapter);
				resultsAdapter = adapter;
				cardOffersList.setOnItemClickListener(adapter);
			}

			// Completes loading, then updates whether more pages may be requested according to the
			// base class's isLoadable.
			adapter.addItems(CardOffer.toDeliveryResults(result));
			adapter.loadComplete();
			adapter.setLoadable(isLoadable());

			viewHidder.setVisibility(View.GONE);
			viewContainer.setVisibility(View.VISIBLE);

			// Clearing the flag makes the next page append to the adapter just created.
			setReload(false);
		}
	}
}
