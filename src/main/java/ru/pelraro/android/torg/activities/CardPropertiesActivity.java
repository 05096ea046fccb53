/*
 * Shows a card's specification as groups of name and description rows. After an online check, the
 * loader fetches the property groups for the card id taken from the intent. On delivery, the
 * groups are inflated below the card name header inside one container. There is no paging; each
 * delivery redraws the whole set.
 */
package ru.pelraro.android.torg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.List;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.PropertyGroup;
import ru.pelraro.android.torg.server.cardProperties.CardPropertiesServerResponse;
import ru.pelraro.android.torg.server.cardProperties.ICardPropertiesService;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.TorgTextView;

public class CardPropertiesActivity extends AbstractSidebarActivity<List<PropertyGroup>> {
	private String cardId;
	private String cardName;
	private TextView cardNameTextView;
	private LinearLayout layoutContainer;
	@Inject
	private ICardPropertiesService cardPropertiesService;
	private View captionContainer;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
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
	public void retrieveParams(Intent intent) {
		// Needs extras on the intent and needs initViews to have run, since it writes into
		// cardNameTextView.
		setCardId(intent.getExtras().getString("cardId"));
		setCardName(intent.getExtras().getString("cardName"));
		captionText.setText(getString(R.string.label_card_properties));
		cardNameTextView.setText(getCardName());
		Utils.resizeTextView((TorgTextView) cardNameTextView);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.layout_activity_card_properties);
		layoutContainer = (LinearLayout) findViewById(R.id.card_properties_container);
		cardNameTextView = (TextView) findViewById(R.id.card_name);
		viewContainer = findViewById(R.id.view_container);
		viewHidder = findViewById(R.id.view_hidder);
		captionContainer = findViewById(R.id.caption_container);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportLoaderManager().initLoader(0, null, this).forceLoad();
	}

	@Override
	public List<PropertyGroup> performLoaderOperation(Bundle args) {
		CardPropertiesServerResponse response = cardPropertiesService.performRequest(getCardId());
		return response != null && response.getResponse() != null ? ((CardPropertiesServerResponse.CustomResponseBody) response
				.getResponse()).getGroups() : null;
	}

	@Override
	public boolean loaderPreExecute() {
		// Offline, it shows a toast and returns false. The caller can use that false to skip the
		// request.
		boolean success = true;
		if (!Utils.isOnline(this)) {
			this.informer.showToast(R.string.offline_error);
			success = false;
		}
		return success;
	}

	@Override
	public void onLoadFinished(Loader<List<PropertyGroup>> loader, List<PropertyGroup> data) {
		super.onLoadFinished(loader, data);
		if (data != null) {
			// A load finished again, e.g. after the screen was recreated, replaces the groups; the
			// card name, the first child, stays.
			layoutContainer.removeViews(1, layoutContainer.getChildCount() - 1);
			boolean isFirstPropertiesGroup = true;
			for (PropertyGroup group : data) {
				// Inflating with a null parent and attach false makes a free-standing cell, which
				// addView places below.
				LinearLayout cellLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_card_properties_cell, null,
						false);
				final TextView groupCaption = (TextView) cellLayout.findViewById(R.id.properties_group_name);
				// The first group's caption is hidden, so its rows sit directly under the card
				// name. Every later group shows its own name.
				if (isFirstPropertiesGroup) {
					isFirstPropertiesGroup = false;
					groupCaption.setVisibility(View.GONE);
				}
				groupCaption.setText(group.getName());
				LinearLayout propertiesContainer = (LinearLayout) cellLayout.findViewById(R.id.card_property_container);
				for (PropertyGroup.Option option : group.getOptions()) {
					LinearLayout propertyLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_card_property, null,
							false);
					TextView propertyKey = (TextView) propertyLayout.findViewById(R.id.card_property_key);
					TextView propertyValue = (TextView) propertyLayout.findViewById(R.id.card_property_value);
					// Names and descriptions may hold HTML markup, which is rendered as styled
					// text instead of raw tags.
					propertyKey.setText(Html.fromHtml(option.getName()));
					propertyValue.setText(Html.fromHtml(option.getDescription()));
					propertiesContainer.addView(propertyLayout);
				}
				layoutContainer.addView(cellLayout);
			}
		}
	}
}
