/*
 * Lists the promos in Sidebar.otherPromos with the side menu's adapter and opens the tapped one
 * through Sidebar.openPromo. When that static list is null, the screen finishes at once and shows
 * nothing.
 */
package ru.pelraro.android.torg.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.SideMenuArrayAdapter;
import ru.pelraro.android.torg.widgets.Sidebar;

/**
 * The other apps that did not fit into the side menu; a row opens its page.
 */
public class AllPromoApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_promo_apps);
		ListView list = (ListView) findViewById(R.id.all_apps_list);
		if (Sidebar.otherPromos == null) {
			finish();
			return;
		}
		final SideMenuArrayAdapter adapter = new SideMenuArrayAdapter(this, Sidebar.otherPromos);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter maps the clicked position back to its promo. It is final so the
				// anonymous listener can use it.
				Sidebar.openPromo(AllPromoApps.this, adapter.getItem(position));
			}
		});
	}
}
