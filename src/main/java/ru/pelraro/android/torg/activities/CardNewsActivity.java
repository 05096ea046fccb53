/*
 * Shows a card's news as a list that grows page by page. Results come from the card news service,
 * using the card id from the launching intent and the paging counters inherited from the base list
 * activity. The first non-empty delivery creates the adapter and click handling. Later deliveries
 * append to that adapter. Tapping an item opens the news URL in whatever app handles ACTION_VIEW.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.CardNewsAdapter;
import ru.pelraro.android.torg.entities.News;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.cardNews.CardNewsServerResponse;
import ru.pelraro.android.torg.server.cardNews.ICardNewsService;

public class CardNewsActivity extends AbstractListRefreshingActivity<List<News>> {
	@Inject
	ICardNewsService cardNewsService;
	/**
	 * Filled from the "cardName" extra in retrieveParams, not from a count.
	 */
	TextView newsCountText;
	ListView newsList;
	private View captionContainer;

	private String cardId;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	/**
	 * Runs off the main thread. It passes the card id and the base class's loaded and requested
	 * counts, so each call fetches the next page, not the whole list.
	 */
	@Override
	public AbstractServerResponse doInBackground(Bundle args) {
		return cardNewsService.performRequest(getCardId(), getLoadedCount(), getRequiringItems());
	}

	@Override
	protected ListView getListView() {
		return newsList;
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

	/**
	 * Unwraps the service response to its result list. This assumes the response was built by
	 * ICardNewsService, since both casts are unchecked.
	 */
	@Override
	protected List<?> getResultsList(AbstractServerResponse response) {
		return ((CardNewsServerResponse.CustomResponseBody) ((CardNewsServerResponse) response).getResponse()).getResults();
	}

	@Override
	public void onFinished(List<News> result) {
		// A null result, such as a failed request, leaves the list as it is.
		if (result != null) {
			// The first page has no adapter yet. It creates one and wires the click listener once;
			// later pages take the else branch.
			if (newsList.getAdapter() == null) {
				newsList.setAdapter(new CardNewsAdapter(CardNewsActivity.this, 0, result, newsList));
				newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// getAdapter is used rather than parent, so the position indexes the News
						// items even when the list wraps them with headers.
						final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((News) getAdapter().getItem(position)).getUrl()));
						startActivity(intent);
					}
				});
			} else {
				for (News res : result) {
					getAdapter().add(res);
				}
				// Items are added one by one, so a single notify redraws the list once per page,
				// not once per item.
				getAdapter().notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void performRefreshList() {
		// Restarts loader 0 with no arguments, so doInBackground reruns with the current paging
		// counters.
		getSupportLoaderManager().restartLoader(0, null, this).forceLoad();
	}

	@Override
	public void retrieveParams(Intent intent) {
		// Needs extras on the intent and needs initViews to have run, because it writes into
		// newsCountText.
		setCardId(intent.getExtras().getString("cardId"));
		newsCountText.setText(intent.getExtras().getString("cardName"));
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.layout_activity_news);
		newsCountText = (TextView) findViewById(R.id.news_count);
		newsList = (ListView) findViewById(R.id.news_list);
		viewContainer = findViewById(R.id.view_container);
		viewHidder = findViewById(R.id.view_hidder);
		captionContainer = findViewById(R.id.caption_container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
		captionText.setText(R.string.label_card_news);
	}

	/**
	 * ListView returns a HeaderViewListAdapter when headers or footers are attached. In that case
	 * this unwraps it to reach the CardNewsAdapter inside.
	 */
	private CardNewsAdapter getAdapter() {
		return newsList.getAdapter() instanceof CardNewsAdapter ? (CardNewsAdapter) newsList.getAdapter()
				: (CardNewsAdapter) ((((HeaderViewListAdapter) newsList.getAdapter()).getWrappedAdapter()));
	}
}
