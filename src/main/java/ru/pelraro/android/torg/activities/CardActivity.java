/*
 * Shows one goods card fetched by the id passed in the Intent. retrieveParams reads the id and
 * name and fills the caption. onCreate then starts loader 0, which first checks the connection in
 * loaderPreExecute and then fetches the card in performLoaderOperation. onLoadFinished stores the
 * result in card and fills the gallery, price, rating and counts. It also wires the buttons to the
 * other screens. The click listeners read card when they are tapped, so they depend on a finished,
 * non-null load. Between onResume and onStop the gallery is registered as a view the sidebar
 * ignores when sliding.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.CatalogItem;
import ru.pelraro.android.torg.server.goodsDetails.CardDetailsServerResponse;
import ru.pelraro.android.torg.server.goodsDetails.ICardDetailsService;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.CircleRatingBar;
import ru.pelraro.android.torg.widgets.GalleryPager;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;

/**
 * The product card: photos, price range, rating and counts of a goods card, leading to its
 * properties, news, offers, comments, full-screen gallery and shops on the map.
 */
public class CardActivity extends AbstractSidebarActivity<CatalogItem> {

	/**
	 * Injected by Guice into the field; performLoaderOperation is the only reader.
	 */
	@Inject
	private ICardDetailsService cardDetailsService;

	/**
	 * Both come from the Intent in retrieveParams, and are passed on unchanged to every screen
	 * this card opens.
	 */
	private String cardId;
	private String cardName;
	/**
	 * Null until onLoadFinished, and it stays null when the load fails; the click listeners read
	 * it only after a successful load has wired them.
	 */
	private CatalogItem card;

	private View captionContainer;
	private View viewHidder;
	private View viewContainer;
	private GalleryPager gallery;
	private TextView priceText;
	private CircleRatingBar rating;
	private TextView ratingText;
	private TextView commentsText;
	private TextView offersText;
	private TextView storesText;

	@Override
	protected void initViews() {
		setContentView(R.layout.layout_activity_card);
		captionContainer = findViewById(R.id.caption_container);
		viewHidder = findViewById(R.id.view_hidder);
		viewContainer = findViewById(R.id.view_container);
		gallery = (GalleryPager) findViewById(R.id.card_images);
		priceText = (TextView) findViewById(R.id.card_price_text);
		rating = (CircleRatingBar) findViewById(R.id.good_comments_rading);
		ratingText = (TextView) findViewById(R.id.good_rating_text);
		commentsText = (TextView) findViewById(R.id.good_rating_users_count);
		offersText = (TextView) findViewById(R.id.offers_count_text);
		storesText = (TextView) findViewById(R.id.stores_count_text);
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
		cardId = intent.getStringExtra(Constants.PARAM_CARD_ID);
		cardName = intent.getStringExtra(Constants.PARAM_CARD_NAME);
		// The caption shows the name from the Intent at once, before the card arrives; the cast
		// requires the caption view to be a TorgTextView.
		captionText.setText(cardName);
		Utils.resizeTextView((TorgTextView) captionText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// forceLoad makes the loader fetch now; when the activity is recreated, initLoader hands
		// back the same loader and forceLoad fetches again.
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
		Metrics.addMetric(Metric.GOOD_CARD);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sidebar.addIgnoreSlidingView(gallery);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sidebar.removeIgnoredSlidingView(gallery);
	}

	@Override
	public boolean loaderPreExecute() {
		// Without a connection a toast is shown and false is returned.
		if (!Utils.isOnline(this)) {
			informer.showToast(R.string.offline_error);
			return false;
		}
		return true;
	}

	@Override
	public CatalogItem performLoaderOperation(Bundle args) {
		CardDetailsServerResponse response = cardDetailsService.performRequest(cardId);
		// A missing response becomes a null card, which onLoadFinished reports as an internet
		// error.
		return response == null ? null : response.getResponse();
	}

	@Override
	public void onLoadFinished(Loader<CatalogItem> loader, CatalogItem result) {
		super.onLoadFinished(loader, result);
		card = result;
		// On a null card only the toast is shown; the views keep their layout defaults and no
		// button gets a listener.
		if (card == null) {
			informer.showToast(R.string.toast_internet_error);
			return;
		}
		// A null or empty picture list hides the gallery, and then no full-screen gallery can be
		// opened.
		if (card.getPictures() != null && !card.getPictures().isEmpty()) {
			gallery.setItems(card.getPictures(), ImageView.ScaleType.FIT_CENTER, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
					// The extra needs an ArrayList, while getPictures may return any List, so the
					// pictures are copied.
					intent.putStringArrayListExtra(Constants.PARAM_URLS, new ArrayList<String>(card.getPictures()));
					intent.putExtra(Constants.PARAM_NAME, cardName);
					// The full-screen gallery opens at the picture now shown; onActivityResult
					// moves this pager to wherever the user stopped.
					intent.putExtra(Constants.PARAM_PICTURE_NUMBER, gallery.getCurrentItem());
					startActivityForResult(intent, Constants.PICTURE_NUMBER_REQUEST_CODE);
				}
			});
		} else {
			gallery.setVisibility(View.GONE);
		}
		CatalogItem.PriceBracket price = card.getPriceBracket();
		// The price is written only when the lower bound exists; the upper bound goes to the
		// converter even when it is null.
		if (price != null && price.getFrom() != null) {
			priceText.setText(Utils.cardPriceConverterFrom(this, price.getFrom(), price.getTo(), card.getCurrency()));
		}
		// A missing rating shows as 0 stars.
		float stars = card.getRating() == null ? 0 : card.getRating().floatValue();
		rating.setType(CircleRatingBar.TYPE_BLUE);
		rating.setStepSize(0.1f);
		rating.setRating(stars);
		// Truncates to one decimal rather than rounding: 4.37 gives 43.7, then (int) gives 43,
		// then divided by 10d gives 4.3.
		ratingText.setText(String.valueOf((int) (stars * 10) / 10d));
		// A count of 0 shows the no-comments text instead of "label: 0".
		commentsText.setText(card.getCommentsCount() == 0 ? getString(R.string.no_comments)
				: getString(R.string.label_card_comments) + ": " + card.getCommentsCount());
		offersText.setText(card.getOffersCount() + " " + Utils.getOffersSuffix(this, card.getOffersCount()));
		storesText.setText(getString(R.string.label_card_stores) + ": " + card.getStoresCount());

		// Properties are always offered; the other screens are offered only when the card has
		// something to show there.
		open(R.id.card_properties_button, CardPropertiesActivity.class, true);
		open(R.id.card_news_button, CardNewsActivity.class, card.getNewsCount() > 0);
		open(R.id.card_suggestions_button, CardOffersActivity.class, card.getOffersCount() > 0);
		// The comments row stays visible even at 0, because open exempts CommentsActivity; at 0 it
		// simply gets no listener.
		open(R.id.good_rating_users_count, CommentsActivity.class, card.getCommentsCount() > 0);
		open(R.id.storesOnMapContainer, StoresMapActivity.class, card.getStoresCount() > 0);
	}

	/**
	 * A tap on the view opens the screen for this card; the view is hidden when there is nothing
	 * to show there.
	 */
	private void open(int viewId, final Class<?> screen, boolean shown) {
		View view = findViewById(viewId);
		// CommentsActivity is never hidden, so the comments row can still show its "no comments"
		// text.
		view.setVisibility(shown || screen == CommentsActivity.class ? View.VISIBLE : View.GONE);
		// When shown is false the listener is set to null, which also removes any listener an
		// earlier load set.
		view.setOnClickListener(!shown ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), screen);
				intent.putExtra(Constants.PARAM_CARD_ID, cardId);
				intent.putExtra(Constants.PARAM_CARD_NAME, cardName);
				intent.putExtra(Constants.PARAM_IS_FROM_CARD_ACTIVITY, true);
				// The count travels as a String, not an int.
				intent.putExtra(Constants.PARAM_COMMENTS_COUNT, String.valueOf(card.getCommentsCount()));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the full-screen gallery with RESULT_OK and data counts; a missing
		// picture number falls back to the first picture.
		if (requestCode == Constants.PICTURE_NUMBER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			gallery.setCurrentItem(data.getIntExtra(Constants.PARAM_PICTURE_NUMBER, 0));
		}
	}
}
