package ru.pelraro.android.torg.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.ArrayList;

import javax.annotation.Nullable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.AllPromoApps;
import ru.pelraro.android.torg.adapters.SideMenuArrayAdapter;
import ru.pelraro.android.torg.entities.SideBarEntry;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.ecommerce.mobile.mrgservice.CustomMap;
import ru.pelraro.ecommerce.mobile.mrgservice.MRGSJson;
import ru.pelraro.ecommerce.mobile.mrgservice.Promo;

public class Sidebar {

	/**
	 * One configured menu row: a string resource for the title, a drawable resource (0 turns the
	 * row into a PROMO_HEADER in setMenuItems), an activity to launch, and an optional listener
	 * that takes precedence over launching that activity.
	 */
	public static class SideBarItem {
		private final int title;
		private final int drawable;
		private final Class activityToStart;
		private AdapterView.OnItemClickListener onItemClickListener = null;

		public SideBarItem(int title, int drawable, Class activityToStart) {
			this.title = title;
			this.drawable = drawable;
			this.activityToStart = activityToStart;
		}

		public SideBarItem(int title, int drawable, Class activityToStart, AdapterView.OnItemClickListener onItemClickListener) {
			this.title = title;
			this.drawable = drawable;
			this.activityToStart = activityToStart;
			this.onItemClickListener = onItemClickListener;
		}
	}

	private Activity activity;
	private SideBarItem[] items;
	protected SlidingMenu slidingMenu;
	protected SideMenuArrayAdapter sideBarAdapter;
	protected ListView menuListView;
	private View captionView;

	/**
	 * Static, so it is shared by every Sidebar; each addAdmanPromo call resets and refills it.
	 * When it is non-null, the click handler treats the last promo row as "all apps".
	 */
	@Nullable
	public static ArrayList<SideBarEntry> otherPromos;

	public Sidebar(Activity activity, View captionView, SideBarItem[] items) {
		this.activity = activity;
		this.captionView = captionView;
		this.items = items;
	}

	/**
	 * Safe to call on every resume: initSideBar skips re-creation, while the caption listener is
	 * simply set again.
	 */
	public void onResume() {
		initSideBar();
		initCaptionView();
	}

    /**
     * Initialize caption view controls
     */
	private void initCaptionView() {		
		if (captionView!=null) {
			View sidebarButton = captionView.findViewById(R.id.side_bar_button);
			if (sidebarButton!=null) {
				sidebarButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// slidingMenu stays null when initSideBar returned early because the
						// activity already contained a menu list, so the click then does nothing.
						if (slidingMenu != null)
							slidingMenu.toggle();
					}
				});
			}
		}
	}

	/**
	 * Initialize side bar menu
	 */
	private void initSideBar() {

		// Once the menu is attached, its list is part of the activity's view tree, so later
		// onResume calls find it and stop here.
		View menulist = activity.findViewById(R.id.menuList);
		if (menulist != null) return; // исключаем повторное создание

		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(1);		
		// The offset is 20% of the display width, for example 216 px on a 1080 px display.
		slidingMenu.setBehindOffset(getSideBarWidth());
		slidingMenu.setFadeDegree(0.35f);
		View menuContainer = LayoutInflater.from(activity).inflate(R.layout.layout_fragment_menu, null);

		SharedPreferences localPromoPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String slocalPromo = localPromoPreferences.getString("localPromo", null);

		// On first run nothing is cached; with a null map addAdmanPromo adds no promo rows.
		CustomMap localPromo = MRGSJson.mapWithString(slocalPromo);

		// The menu is first built from cached data; loadDataSuccess rebuilds it when fresh data
		// arrives.
		setMenuItems(menuContainer, localPromo);
		Promo.getPromo();
		
		// The menu content must be set before attaching, so the attached menu already holds the
		// list.
		slidingMenu.setSecondaryMenu(menuContainer);
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
	}

	/**
	 * Width of side bar
	 */
	private int getSideBarWidth() {
		// The product is truncated toward zero, so 1080 * 0.2 gives 216 and 1001 * 0.2 = 200.2
		// gives 200.
		return (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.2);
	}

	/**
	 * Initialize side bar items
	 */
	private void setMenuItems(View menuContainer, CustomMap localPromo) {
		menuListView = (ListView) menuContainer.findViewById(R.id.menuList);
		final ArrayList<SideBarEntry> items = new ArrayList<SideBarEntry>();
		for (SideBarItem item : this.items) {
			items.add(new SideBarEntry(activity.getString(item.title), item.drawable, false, null, item.drawable == 0 ? SideBarEntry.PROMO_HEADER : SideBarEntry.MENU_ITEM));
		}
		addAdmanPromo(items, localPromo);
		addCopyrightBlock(items);
		sideBarAdapter = new SideMenuArrayAdapter(activity, items);
		menuListView.setAdapter(sideBarAdapter);
		menuListView.setOnItemClickListener(getSideBarListViewClickListener());				
	}

	private void addCopyrightBlock(final ArrayList<SideBarEntry> items) { 
		items.add(new SideBarEntry(null, 0, false, null, SideBarEntry.COPYRIGHT));
	}

	/**
	 * Get click listener for sidebar menu items
	 */
	private AdapterView.OnItemClickListener getSideBarListViewClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SideBarEntry item = sideBarAdapter.getItem(position);
				if (item.viewStyle == SideBarEntry.MENU_ITEM) {
					// Indexing the configured array by adapter position works because configured
					// items come first and MENU_ITEM rows come only from that array.
					final Class activityToStart = items[position].activityToStart; 
					// The first row only toggles the menu and never runs a listener or starts an
					// activity.
					if (position == 0) {
						slidingMenu.toggle();
					} else if (items[position].onItemClickListener != null) {
						items[position].onItemClickListener.onItemClick(parent, view, position, id);						
					} else if (activityToStart != null) {
						final Intent intent = new Intent(activity, activityToStart);
						activity.startActivity(intent);
					}
				} else if (item.viewStyle == SideBarEntry.PROMO) {
					// Показываем ссылку промо
					final int count = sideBarAdapter.getCount();
					// The "all apps" row is the last promo row when otherPromos is set; only the
					// copyright footer follows it.
					if (position==count-2 && otherPromos!=null) {
						// Все приложения
						activity.startActivity(new Intent(activity, AllPromoApps.class));
					} else {
						final SideBarEntry clickedItem = sideBarAdapter.getItem(position);
						openPromo(activity, clickedItem);
					}					
				}
			}
		};
	}
	
	/**
	 * Does nothing when the tracking link is empty. Otherwise it sends a GET to the statistics URL
	 * on a background task and opens the tracking link with an ACTION_VIEW intent.
	 */
	public static void openPromo(Activity activity, SideBarEntry clickedItem) {
		String url = clickedItem.getTrackingLink();
		String gif = clickedItem.getStatisticsUrl();
		if (!Utils.isNullOrEmpty(url)) {
			// The statistics URL is requested in the background while the browser opens the link.
			new AsyncTask<Void,Void,Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						HttpClient client = new DefaultHttpClient();
						HttpGet request = new HttpGet(gif);
						client.execute(request);
					} catch (IOException e) {
						// Only IOException is caught and logged; the browser intent is started
						// regardless of the statistics request.
						Log.e("",e.getLocalizedMessage(),e);
					}
					return null;
				}
			}.execute();
			Uri uri = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(browserIntent);
		}		
	}

	/**
	 * Returns true when the back press was consumed by closing an open menu. It needs slidingMenu
	 * set by initSideBar.
	 */
	public boolean onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		} 
		return false;
	}

	public void addIgnoreSlidingView(View view) {
		slidingMenu.addIgnoredView(view);
	}

	public void removeIgnoredSlidingView(View view) {
		slidingMenu.removeIgnoredView(view);
	}
	
	/**
	 * For each section, the first 3 "showcaseApps" banners and the first 2 "showcaseGames" banners
	 * become menu rows; the rest go to otherPromos. For example, with 5 app banners and 1 game
	 * banner, the menu gets apps 1–3 and game 1, otherPromos gets apps 4–5, and an "all apps" row
	 * is added. On any exception, such as a failed cast or a missing key, the error is logged and
	 * false is returned. items is then left unchanged, though otherPromos may already hold
	 * entries.
	 */
	private boolean addAdmanPromo(ArrayList<SideBarEntry> items, CustomMap promo) {
		try {
			ArrayList<SideBarEntry> promoItems = new ArrayList<SideBarEntry>();
			// Cleared so that overflow from a previous build does not leak into this one.
			otherPromos = null;			
			if (promo!=null) {
				String[] sections = new String[] { "showcaseApps", "showcaseGames" };
				for (String sSection : sections) {
					CustomMap section = (CustomMap) promo.get(sSection);
					if (section!=null) {
						ArrayList<CustomMap> banners = (ArrayList<CustomMap>)section.get("banners");
						CustomMap settings = (CustomMap)section.get("settings");
						ArrayList<CustomMap> iconStatuses = (ArrayList<CustomMap>)settings.get("icon_status");
						int count = 0;
		    			for (CustomMap item : banners) {
		    				count++;
		    				String drawableUrl = getDrawableUrl(item);
		    				String description = (String)item.get("title");
		    				String trackingLink = (String)item.get("trackingLink");		    				
		    				ArrayList<CustomMap> statistics = (ArrayList<CustomMap>)item.get("statistics");
		    				// Only the first statistics entry's url is kept.
		    				CustomMap statistics0 = (CustomMap)statistics.get(0);
		    				String statisticsUrl = (String)statistics0.get("url");
		    				SideBarEntry sideBarEntry = new SideBarEntry(description, 0, false, null, SideBarEntry.PROMO);
		    				String status = (String)item.get("status");		    				
		    				if (!Utils.isNullOrEmpty(status)) {
		    					// The status is matched case-insensitively against icon_status
		    					// values; if several match, the last one's icon wins.
		    					for (CustomMap itemStatus : iconStatuses) {
		    						String value = (String)itemStatus.get("value");
		    						if (value.equalsIgnoreCase(status)) {
		    							// Icon
		    							sideBarEntry.statusUrl = getDrawableUrl(itemStatus);
		    						}
		    					}
			    			}
		    				sideBarEntry.setTrackingLink(trackingLink);
		    				sideBarEntry.setStatisticsUrl(statisticsUrl);
		    				sideBarEntry.drawableUrl = drawableUrl;
		    				int maxPromoItemsInSidebar = 3;
		    				if (!sSection.equalsIgnoreCase("showcaseApps")) {
		    					maxPromoItemsInSidebar = 2;
		    				}
		    				if (count>maxPromoItemsInSidebar) {
		    					if (otherPromos==null) {
		    						otherPromos = new ArrayList<SideBarEntry>();
		    					}
		    					otherPromos.add(sideBarEntry);
		    				} else {
		    					promoItems.add(sideBarEntry);			    				
		    				}
		    			}
					}
				}
				// Добавлем промо приложения
				if (!promoItems.isEmpty()) {
					items.add(new SideBarEntry(activity.getString(R.string.other_mail_ru_apps), 0, false, null, SideBarEntry.PROMO_HEADER));
					items.addAll(promoItems);
				}
				if (otherPromos!=null && !otherPromos.isEmpty()) {
					// The click handler recognises this row by its position, second to last, just
					// before the footer.
					items.add(new SideBarEntry("Все приложения", R.drawable.cat_default_normal, false, null, SideBarEntry.PROMO));
				}
			}
		} catch (Exception e) {
			Log.e("",e.getLocalizedMessage(),e);
			return false;
		}
		return true;
	}
	
	/**
	 * Prefers "icon_hd" and falls back to "icon"; returns null when neither is present.
	 */
	private String getDrawableUrl(CustomMap button) {
		String[] iconsPriority = new String[] { "icon_hd", "icon" };
		String drawableUrl = null;
		for (String iconSize : iconsPriority) {
			drawableUrl = (String) button.get(iconSize);
			if (drawableUrl != null) {
				return drawableUrl;
			}
		}
		return drawableUrl;
	}

	/**
	 * Acts only when both the parsed map and its raw text are given. The raw text is stored so the
	 * next initSideBar starts from it, then the list is rebuilt inside the existing menu
	 * container, which requires slidingMenu to be set.
	 */
	public void loadDataSuccess(CustomMap jsonData, String sJsonData) {
		if (jsonData!=null && sJsonData!=null) {
			// Данные успешно загружены. Сохраняем в кэш
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("localPromo", sJsonData);
			editor.commit();
			setMenuItems(slidingMenu.getSecondaryMenu(), jsonData);
		}		
	}
}
