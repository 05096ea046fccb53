/*
 * Sets up the goods sidebar by passing Sidebar a fixed, ordered list of items, each with a title,
 * an icon and either an activity class, a click listener, or neither. Most items name an activity,
 * including HelpDialog. Share and rate instead run listeners that open a dialog for the hosting
 * activity built from TorgApplication's server data. The catalog item and the additionally item
 * name neither, and the latter has no icon either.
 */
package ru.pelraro.android.torg.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.sharedialog.RateDialog;
import ru.pelraro.android.sharedialog.ShareDialog;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.TorgApplication;
import ru.pelraro.android.torg.activities.BestGoodsActivity;
import ru.pelraro.android.torg.activities.BestPricesActivity;
import ru.pelraro.android.torg.activities.HoroscopeActivity;
import ru.pelraro.android.torg.activities.SearchActivitySidebar;
import ru.pelraro.android.torg.activities.SelectCityActivity;

public class GoodsSidebar extends Sidebar {

	public GoodsSidebar(Activity context, View parent) {
		super(context, parent, new SideBarItem[] {
				new SideBarItem(R.string.tab_title_catalog, R.drawable.side_bar_catalog,
						null),
				new SideBarItem(R.string.tab_title_search, R.drawable.side_bar_search,
						SearchActivitySidebar.class),
				new SideBarItem(R.string.horoscope_caption,
						R.drawable.side_bar_horoscope, HoroscopeActivity.class),
				new SideBarItem(R.string.best_goods, R.drawable.side_bar_best_goods,
						BestGoodsActivity.class),
				new SideBarItem(R.string.best_buy, R.drawable.side_bar_best_prices,
						BestPricesActivity.class),
				new SideBarItem(R.string.additionally, 0, null),
				new SideBarItem(R.string.select_city,
						R.drawable.side_bar_select_city, SelectCityActivity.class),
				new SideBarItem(R.string.share, R.drawable.side_bar_share, null,
						new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Uses the constructor's activity both to get the share dialog and
								// to show it, with the social network settings read from the same
								// activity.
								ShareDialog.shared(context,TorgApplication.serverJson).forceShowDialogAndResetCount(context,TorgApplication.getSocialNetworksParameters(context));
							}
						}),
				new SideBarItem(R.string.sidebar_rate, R.drawable.side_bar_rate,
						null, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Same pattern as share: the dialog is shown at once and its count
								// reset.
								RateDialog.rate(context, TorgApplication.serverJson).forceShowDialogAndResetCount(context);
							}
						}),
				new SideBarItem(R.string.help, R.drawable.help_icon, HelpDialog.class )});
	}
}
