/*
 * Shows the catalog home screen: a list whose two header rows are a search box with suggestions
 * and a banner gallery, followed by the top-level categories. The categories are read from a
 * catalog JSON file into the shared static catalogObject. onCreate loads that file and builds the
 * list. When online it also starts a loader whose completion runs a MainMultiTask, and server
 * messages from that task are shown one by one as dialogs by showMessage. Typing starts a
 * LoadSuggestsTask that merges up to two matching history entries with server hints, while
 * addHistorySuggestions shows history alone. A receiver for "horoscope_push_update" refreshes the
 * gallery and clears notifications; it is registered on create and resume and unregistered on
 * pause.
 */
package ru.pelraro.android.torg.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Settings;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.CatalogAdapter;
import ru.pelraro.android.torg.adapters.GalleryAdapter;
import ru.pelraro.android.torg.dao.DbHelper;
import ru.pelraro.android.torg.entities.CatalogObject;
import ru.pelraro.android.torg.entities.TopCategoryV2;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.catalogroot.CatalogRootServerResponse;
import ru.pelraro.android.torg.server.catalogroot.ICatalogRootService;
import ru.pelraro.android.torg.server.determineLocation.IDetermineLocationService;
import ru.pelraro.android.torg.server.registerclient.IRegisterClientService;
import ru.pelraro.android.torg.server.searchHints.ISearchHintsService;
import ru.pelraro.android.torg.server.searchHints.SearchHintsServerResponse;
import ru.pelraro.android.torg.service.TorgPushService;
import ru.pelraro.android.torg.utils.CircleGestureDetector;
import ru.pelraro.android.torg.utils.MainMultiTask;
import ru.pelraro.android.torg.utils.Metric;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.GalleryPager;
import ru.pelraro.android.torg.widgets.HelpDialog;
import ru.pelraro.android.torg.widgets.TorgTextView;
import ru.pelraro.ecommerce.mobile.SpyMonitor;
import ru.pelraro.ecommerce.mobile.mrgservice.Metrics;
import ru.pelraro.ecommerce.mobile.mrgservice.Service;

/**
 * Sidebar screen whose loader result is the list of top categories; it reports itself as the main
 * activity through isMainActivity.
 */
public class MainActivity extends AbstractSidebarActivity<List<TopCategoryV2>> {

	public static final String TAG = Utils.logTag(MainActivity.class);
	
	/**
	 * App id and secret passed to Service.service in onCreate, together with an options bundle
	 * that sets debug to true.
	 */
	private static final String MGR_SERVICE_APP_ID = "YOUR_MRG_SERVICE_APP_ID";
    private static final String MGR_SERVICE_SECRET = "YOUR_MRG_SERVICE_SECRET";
	
	private static final int SHARE_MENU = 101;
	private static final int CLIENT_ID_MENU = 100;
	private static final int RATE_MENU = 102;
	
	/**
	 * Filled by injection; searchHintsService is called from LoadSuggestsTask and
	 * determineLocationService from UpdateLocation, both on background threads.
	 */
	@Inject
	private ICatalogRootService catalogRootService;
	@Inject
	private ISearchHintsService searchHintsService;
	@Inject
	private IRegisterClientService registerClientService;
	@Inject
	private IDetermineLocationService determineLocationService;
	
	private View captionContainer;
	
	private View logoView;
	
	private ListView listView;
	
	/**
	 * Focus target: the list's touch listener moves focus here so the search box loses focus
	 * before the keyboard is hidden.
	 */
	private View dummy;
	
	private CatalogAdapter catalogAdapter;
	
	private AutoCompleteTextView searchEditText;
	
	/**
	 * Banner gallery inflated as the second list header; onResume adds it to the sidebar's ignored
	 * sliding views and onStop removes it again.
	 */
	private GalleryPager pointsGallery;
	
	private BroadcastReceiver pushUpdateReceiver;
	
	/**
	 * Public and static, so it is reachable without a reference to this activity;
	 * initCatalogContent replaces it on every onCreate.
	 */
	public static CatalogObject catalogObject;

    /**
     * Becomes true the first time addHistorySuggestions actually shows the dropdown; after that,
     * gaining focus with empty text no longer opens the history list, although a click still does.
     */
    private boolean dropDownShowed;
	
	@Override
	protected boolean isMainActivity() {
		return true;
	}
	
	/**
	 * Relayout and refresh the gallery so any change in banner state made while away, such as a
	 * cleared push-update flag, is drawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getApplicationContext().registerReceiver(pushUpdateReceiver, new IntentFilter("horoscope_push_update"));
		pointsGallery.requestLayout();
		pointsGallery.getAdapter().notifyDataSetChanged();
		sidebar.addIgnoreSlidingView(pointsGallery);
	}

	/**
	 * This screen gives the base class no hider view and no container view; only the caption view
	 * is supplied.
	 */
	@Override
	public View getViewHidder() {
		return null;
	}

	@Override
	protected View getViewCaption() {
		return captionContainer;
	}

	@Override
	public View getViewContainer() {
		return null;
	}

	/**
	 * Nothing is read here; push extras on the start intent are handled by handleIntent instead.
	 */
	@Override
	public void retrieveParams(Intent startIntent) {
	
	}

	/**
	 * initListView depends on this layout being set, since it looks up the catalog list and uses
	 * the dummy focus view found here.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.layout_activity_catalog);
		
		dummy = findViewById(R.id.dummy_text);
		
		logoView = findViewById(R.id.logo);
		captionContainer = findViewById(R.id.caption_container);
	}

	/**
	 * Crash reporting is registered only on devices that SpyMonitor does not report as debug
	 * devices.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!SpyMonitor.isDebugDevice()) {
            CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID", new CrashManagerListener() {
                @Override
                public Boolean onCrashesFound() {
                    return true;
                }
            });
        }
		
		// initCatalogContent must run before initListView, because the list's first adapter is
		// built from catalogObject's categories.
		initCatalogContent();

		initListView();

		DbHelper.createDataBase(this);
		
		// Offline, no loader starts, so onLoadFinished does not run and no MainMultiTask or server
		// messages happen on this launch.
		if(!Utils.isOnline(this)) {
			informer.showToast(R.string.toast_internet_error);
		} else {
			// forceLoad starts loading at once; performLoaderOperation then rereads the catalog
			// file, and onLoadFinished follows.
			getSupportLoaderManager().initLoader(0, null, this).forceLoad();
		}

		initDebug();
		initPushService();
		// Runs after the list is built, because handleIntent refreshes the gallery's adapter and
		// pointsGallery is created in initListView.
		handleIntent(getIntent());
		
        // On a push-update broadcast, redraw the gallery so its banners reflect the new state, and
        // cancel every notification this app has shown.
        pushUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pointsGallery.getAdapter().notifyDataSetChanged();
				NotificationManager nm = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			}
		};
		getApplicationContext().registerReceiver(pushUpdateReceiver, new IntentFilter("horoscope_push_update"));

		Bundle options = new Bundle();
		options.putBoolean("debug", true);
		Service.service(this, MGR_SERVICE_APP_ID, MGR_SERVICE_SECRET, options);

        Settings.publishInstallAsync(this, "YOUR_FACEBOOK_APP_ID");

        // The current version is stored before HelpDialog starts, so the help screen appears once
        // per app version.
        if (isNeedToShowHelpDialog()) {
            preferencesService.setFirstShowingHelpVersion(Utils.getAppVersion(this));
            startActivity(new Intent(this, HelpDialog.class));
        }
	}

    /**
     * True when no version has been stored yet or the stored one differs from the running version,
     * for example after an update; false once the current version has been saved.
     */
    private boolean isNeedToShowHelpDialog() {
        return preferencesService.getFirstShowingHelpVersion().equals("") || !preferencesService.getFirstShowingHelpVersion().equals(Utils.getAppVersion(this));
    }

	/**
	 * While paused, broadcasts are not handled here; a notification tapped later arrives through
	 * onNewIntent and handleIntent instead.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getApplicationContext().unregisterReceiver(pushUpdateReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Service.instance().onStart();
	}

	/**
	 * Mirrors onResume and onStart: the gallery leaves the sidebar's ignore list and Service is
	 * told the activity stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		sidebar.removeIgnoredSlidingView(pointsGallery);
		Service.instance().onStop();
	}

	/**
	 * Registers for pushes only when both a birthday is stored and push is enabled; otherwise
	 * nothing is registered.
	 */
	private void initPushService(){
		if (preferencesService.getBirthday() != null && preferencesService.isPushEnabled()) {
			TorgPushService.register(this, preferencesService);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);

	}

	/**
	 * Launch or new intents carrying the push flag clear the stored pending-update marker, refresh
	 * the gallery and open HoroscopeActivity with its results shown; intents without the flag, or
	 * null, do nothing.
	 */
	private void handleIntent(Intent intent){
		if(intent != null && intent.getBooleanExtra("horoscope_push_update", false)){
			preferencesService.setPushUpdateExists(false);
			pointsGallery.getAdapter().notifyDataSetChanged();
			Intent i = new Intent(getApplicationContext(), HoroscopeActivity.class);
			i.putExtra("showResults", true);
			startActivity(i);
		}
	}


	private void initDebug() {
		
	}

	/**
	 * Handles every request code the same way. cityId is read before branching, so a cancelled
	 * picker triggers location detection only when no city id was stored earlier. An OK result
	 * changes the stored city, region and country only if the caller marked it "by_user".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String cityId = preferencesService.getCityId();
		if(resultCode == Activity.RESULT_OK) {
			boolean fromUser = data.getBooleanExtra("by_user", false);
			if(fromUser) {
                preferencesService.setCity(data.getStringExtra("city"));
                preferencesService.setRegion(data.getStringExtra("region"));
                preferencesService.setCountry(data.getStringExtra("country"));
			}
		} else if(resultCode == Activity.RESULT_CANCELED) {
			if(cityId == null) {
				new MainMultiTask(this, MainMultiTask.TASK_DETECT_LOCATION, MainMultiTask.TASK_LOCATION_CITY_REQUEST, null).execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Receives every move event before normal dispatch; touch handling is not altered, since the
	 * result of super.dispatchTouchEvent is always returned.
	 */
	private CircleGestureDetector detector = new CircleGestureDetector();
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			detector.addMotionEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * The change listener hops to the UI thread so changes reported from any thread update the
	 * list there. The first change creates catalogAdapter and installs it, replacing the unnamed
	 * adapter set in initListView; later changes only swap the items. If the categories are set
	 * before listView exists, the null check skips the update. A failure to read the catalog file
	 * is rethrown unchecked and ends startup.
	 */
	private void initCatalogContent() {
		catalogObject = CatalogObject.newInstance(this);
		catalogObject.setOnChangeListener(new CatalogObject.OnChangeListener() {
			@Override
			public void onChange() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(listView != null && catalogObject.getCategories() != null) {
							if(catalogAdapter == null) {
								catalogAdapter = new CatalogAdapter(getApplicationContext(), 
										catalogObject.getCategories());
								listView.setAdapter(catalogAdapter);
							} else {
								catalogAdapter.setItems(catalogObject.getCategories());
							}
						}
					}
					
				});
				
			}
		});
		
		try {
			catalogObject.setCategories(((CatalogRootServerResponse.CustomResponseBody)((CatalogRootServerResponse) 
                    Utils.deserializeJson(getApplicationContext(), getString(R.string.file_name_catalog), CatalogRootServerResponse.class)).
					getResponse()).getCategories());
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
		
	}
	/**
	 * Header order matters: the search box is added first and the gallery second, so category i
	 * sits at list position i + 2.
	 */
	private void initListView() {
		listView = (ListView)findViewById(R.id.catalog_listview);
		listView.addHeaderView(getSearchBox());
		listView.addHeaderView(getPointsGallery());
		// Tapping the list while the search box has focus moves focus to dummy and hides the
		// keyboard; returning false lets the list still scroll and handle the click.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(searchEditText.isFocused()) {
					dummy.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
        int color = Color.parseColor("#26262e");
		listView.setCacheColorHint(color);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider_dark));
		listView.setAdapter(new CatalogAdapter(this, catalogObject.getCategories()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Example: position 2 opens the category at index 0, while positions 0 and 1 are
				// the headers and open nothing.
				Intent in = new Intent(getApplicationContext(),
						CategoriesActivity.class);
                // the first two rows are the search box and gallery headers
                if (pos - 2 >= 0) {
                    in.putExtra("categoryId", catalogObject.getCategories()
                            .get(pos - 2).getId());
                    in.putExtra("categoryName", catalogObject.getCategories()
                            .get(pos - 2).getName());

                    startActivity(in);

                    Metrics.addMetric(Metric.CATALOG_2_LEVEL);
                    SpyMonitor.logEvent("SearchCatalogStart");
                }
			}
		});
	}
	
	/**
	 * Inflated with no parent because the list adds it as a header; as a side effect it sets the
	 * pointsGallery field used by onResume, the receiver and handleIntent.
	 */
	private GalleryPager getPointsGallery() {
		pointsGallery = (GalleryPager) getLayoutInflater().inflate(R.layout.view_gallery_pager, null);
		initGallery();
		return pointsGallery;
	}
	
	/**
	 * bannerNames is read by the same position as the gallery items built from bannerIds, so the
	 * two stored lists must line up and have the same length.
	 */
	private void initGallery() {
        List<Integer> bannerIds = preferencesService.getBannerIds();
        final List<String> bannerNames = preferencesService.getBannerNames();

		GalleryAdapter adapter = new GalleryAdapter(this, bannerIds);
		pointsGallery.setItems(adapter, ImageView.ScaleType.FIT_XY, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Tests run in order and the first match wins; for example, a name containing
				// "banner_hit" opens BestGoodsActivity. Any other name is compared with category
				// ids, and when none matches, i stays null and the tap does nothing.
				Intent i = null;
				if (bannerNames.get(pos).contains("horo")) {
					i = new Intent(getApplicationContext(), HoroscopeActivity.class);
					i.putExtra("showResults", true);
					preferencesService.setPushUpdateExists(false);
					pointsGallery.getAdapter().notifyDataSetChanged();
				} else if (bannerNames.get(pos).contains("banner_good")) {
					i = new Intent(getApplicationContext(), BestPricesActivity.class);
                    SpyMonitor.logEvent("PriceView");
				} else if (bannerNames.get(pos).contains("banner_hit")) {
					i = new Intent(getApplicationContext(), BestGoodsActivity.class);
                    SpyMonitor.logEvent("HitView");
                } else {
					List<TopCategoryV2> cats = catalogObject.getCategories();
					for (TopCategoryV2 cat : cats) {
						if (cat.getId().equals(bannerNames.get(pos))) {
							i = new Intent(getApplicationContext(), CategoriesActivity.class);
							i.putExtra("categoryId", cat.getId());
							i.putExtra("categoryName", cat.getName());
                        }
                    }
                }

                if (i != null) {
                    startActivity(i);
                }
			}
		});
		pointsGallery.setShowArrows(false);
	}
	
	/**
	 * With threshold 1, suggestion filtering begins after a single character. The search action
	 * stores the query in history and opens SearchActivity, returning true to consume the key. A
	 * click, or focus with empty text, shows history only.
	 */
	private View getSearchBox() {
		View searchBox = getLayoutInflater().inflate(R.layout.view_search, null);
		searchEditText = (AutoCompleteTextView)searchBox.findViewById(R.id.search_text_box);
		searchEditText.setThreshold(1);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					preferencesService.addSuggestion(searchEditText.getText().toString());
					Intent searchPage = new Intent(MainActivity.this.getApplicationContext(), SearchActivity.class);
					searchPage.putExtra("query", searchEditText.getText().toString());
					startActivity(searchPage);
					return true;
				}
				return false;
			}
		});
		searchEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (searchEditText.getText().length() == 0) {
                    addHistorySuggestions("");
                }
            }
        });
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && !dropDownShowed && searchEditText.getText().length() == 0) {
					addHistorySuggestions("");
				}
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change shows matching history at once and starts a network request; when
				// that request finishes, onPostExecute replaces the adapter with history plus
				// server hints.
				new LoadSuggestsTask(s.toString()).execute();
				addHistorySuggestions(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		return searchBox;
	}

    /**
     * Static, so at most one suggestion task is pending across activity instances: each new task
     * cancels the previous one. A cancelled AsyncTask never reaches onPostExecute, so stale hints
     * cannot overwrite newer ones.
     */
    private static LoadSuggestsTask currentSuggestsTask;
    private class LoadSuggestsTask extends AsyncTask<Void, Void, List<String>> {
        private String inputText;
        public LoadSuggestsTask(String inputText) {
            this.inputText = inputText;
            // only the latest typed text is worth loading hints for
            if (currentSuggestsTask != null) {
                currentSuggestsTask.cancel(true);
            }
            currentSuggestsTask = this;
        }

        /**
         * Cancelling when offline means onPostExecute never runs for this text; the history shown
         * by addHistorySuggestions stays.
         */
        @Override
        protected void onPreExecute() {
            if (!Utils.isOnline(MainActivity.this)) {
                cancel(true);
            }
        }
        
        /**
         * Returns null when the service gives no response or no body; onPostExecute then shows
         * history entries only.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            SearchHintsServerResponse result = searchHintsService.performSearchHintsRequest(inputText);
            if (result == null || result.getResponse() == null) {
                return null;
            }
            return ((SearchHintsServerResponse.CustomResponseBody) result.getResponse()).getSuggests();
        }
        
        /**
         * Collects at most two history entries whose lowercase form starts with the lowercase
         * input, marked true, then every server hint, marked false; the flag chooses the row icon.
         * For example, history "tv stand", "TV", "phone" with input "tv" gives those first two,
         * then the hints. historyList is refilled with the same strings because the ArrayAdapter's
         * own list backs its filtering, while getView and getCount read outList.
         */
        @Override
        protected void onPostExecute(List<String> result) {
            ArrayList<String> historyList = preferencesService.getSavedSuggestions();
            final List<Pair<String, Boolean>> outList = new ArrayList<Pair<String, Boolean>>();
            for (String item : historyList) {
                if (item.toLowerCase().startsWith(inputText.toLowerCase())) {
                    outList.add(new Pair<String, Boolean>(item, true));
                }
                if (outList.size() == 2) {
                    break;
                }
            }
            if (result != null) {
                for (String item : result) {
                    outList.add(new Pair<String, Boolean>(item, false));
                }
                // Logged only when the server returned hints, even if the list of hints is empty.
                SpyMonitor.logEvent("SearchTextSERP");
            }
            historyList.clear();
            for (Pair<String, Boolean> item : outList) {
                historyList.add(item.first);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, 
                    R.layout.view_list_item_search_suggest, historyList) {
                
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view;
                    if (convertView == null) {
                        view = LayoutInflater.from(MainActivity.this).inflate(R.layout.view_list_item_search_suggest, 
                                null, false);
                    } else {
                        view = convertView;
                    }
                    ((TorgTextView)view.findViewById(R.id.suggest_text)).setText(outList.get(position).first);
					Utils.resizeTextView((TorgTextView)view.findViewById(R.id.suggest_text));
                    if (outList.get(position).second) {
                        ((TorgTextView)view.findViewById(R.id.suggest_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.history_suggest, 0);
                    } else {
                    	((TorgTextView)view.findViewById(R.id.suggest_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.net_suggest, 0);
                    }
                    // Each row handles its own click: it saves the text to history, opens
                    // SearchActivity with it as the query, and logs the event.
                    view.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            preferencesService.addSuggestion(outList.get(position).first);
                            Intent searchPage = new Intent(MainActivity.this.getApplicationContext(), SearchActivity.class);
                            searchPage.putExtra("query", outList.get(position).first);
                            startActivity(searchPage);
                            SpyMonitor.logEvent("SearchTextDefineCategory");
                        }
                    });
                    return view;
                }

                @Override
                public int getCount() {
                    return outList.size();
                }

                @Override
                public String getItem(int position) {
                    return outList != null && outList.size() > position ? outList.get(position).first : null;
                }
            };
            searchEditText.setAdapter(adapter);
            ((ArrayAdapter<String>)searchEditText.getAdapter()).notifyDataSetChanged();
            searchEditText.showDropDown();
            // Clearing the field marks no task as pending, so the next task's constructor has
            // nothing to cancel.
            currentSuggestsTask = null;
        }
        
        
    }
	
	/**
	 * Offline, a toast is shown and false is returned; online returns true.
	 */
	@Override
	public boolean loaderPreExecute() {
		if(!Utils.isOnline(this)) {
			informer.showToast(R.string.offline_error);
			return false;
		}
		return true;
	}

	/**
	 * Rereads the same catalog file that initCatalogContent parsed; an IOException is rethrown
	 * unchecked.
	 */
	@Override
	public List<TopCategoryV2> performLoaderOperation(Bundle bundle) {
		try {
			return ((CatalogRootServerResponse.CustomResponseBody)((CatalogRootServerResponse) Utils.deserializeJson(this, 
					getString(R.string.file_name_catalog), CatalogRootServerResponse.class)).getResponse()).getCategories();
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * The loaded list is not used here. When online, MainMultiTask runs location detection and the
	 * catalog request, and any server messages are passed to showMessage from index 0 on the UI
	 * thread, since the listener may be called from another thread.
	 */
	@Override
	public void onLoadFinished(Loader<List<TopCategoryV2>> loader, final List<TopCategoryV2> result) {
		if(Utils.isOnline(this)) {
			new MainMultiTask(this, MainMultiTask.TASK_DETECT_LOCATION, MainMultiTask.TASK_CATALOG_REQUEST,
				new MainMultiTask.OnMessagesReceivedListener() {
					@Override
					public void onMessageReceived(final List<AbstractServerResponse.ServerMessage> messages) {
						if(messages != null && messages.size() > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showMessage(messages, 0);
								}
							});
						}
					}
				}).execute();
		}
	}

	/**
	 * Walks messages recursively from index start. A stored outdated flag overrides everything: a
	 * non-cancelable dialog offers download through the stored URL or the market URL, and both
	 * buttons finish the activity. Otherwise, an "application" message stores the outdated state
	 * so later launches are blocked too, then shows a download dialog and stops the chain. A
	 * "notify" message advances to start + 1 from either button, and other types are skipped.
	 * Example: notify, other, application gives the notify dialog, then skips index 1, then shows
	 * the application dialog.
	 */
	private void showMessage(final List<AbstractServerResponse.ServerMessage> messages, final int start) {
		if(preferencesService.isOutdated()) {
			new AlertDialog.Builder(this).setTitle(R.string.new_version).setMessage(preferencesService.getOutdatedMessage())
			.setCancelable(false).setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(preferencesService.getOutdatedUrl() == null) {
						intent.setData(Uri.parse(getString(R.string.app_market_url)));
					} else {
						intent.setData(Uri.parse(preferencesService.getOutdatedUrl()));
					}
					startActivity(intent);
					MainActivity.this.finish();
				}
			}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					MainActivity.this.finish();
				}
			}).show();
			return;
		}
		if(messages != null && start < messages.size()) {
			final AbstractServerResponse.ServerMessage message = messages.get(start);
			if(message.getType().contains("application")) {
				preferencesService.setOutdated();
				preferencesService.setOutdatedMessage(message.getDescription());
				preferencesService.setOutdatedUrl(message.getParam());
				new AlertDialog.Builder(this).setTitle(R.string.new_version).setMessage(message.getDescription()).setCancelable(false)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent download = new Intent(Intent.ACTION_VIEW);
						download.setData(Uri.parse(message.getParam()));
						startActivity(download);
						MainActivity.this.finish();
					}
				}).show();
			} else if(message.getType().contains("notify")) {
				new AlertDialog.Builder(this).setMessage(message.getDescription())
				.setNegativeButton(R.string.watch, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The next message's dialog is built before the link opens, so it is
						// waiting when the user returns.
						showMessage(messages, start + 1);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getParam()));
						startActivity(intent);
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						showMessage(messages, start + 1);
					}
				}).show();
			} else {
				showMessage(messages, start + 1);
			}
		}
	}

	/**
	 * Same selection as onPostExecute but from history alone; empty input matches every entry, so
	 * the first two saved suggestions are shown. Returns without showing anything when nothing
	 * matches. dropDownShowed is set only when the box is visible, and any exception from
	 * showDropDown just ends the method.
	 */
	private void addHistorySuggestions(CharSequence s) {
        final ArrayList<String> historyList = preferencesService.getSavedSuggestions();
        final List<Pair<String, Boolean>> outList = new ArrayList<Pair<String, Boolean>>();
        for (String item : historyList) {
            if (item.toLowerCase().startsWith(s.toString().toLowerCase())) {
                outList.add(new Pair<String, Boolean>(item, true));
            }
            if (outList.size() == 2) {
                break;
            }
        }
        historyList.clear();
        for (Pair<String, Boolean> item : outList) {
            historyList.add(item.first);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.view_list_item_search_suggest, historyList) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                if (convertView == null) {
                    view = LayoutInflater.from(MainActivity.this).inflate(R.layout.view_list_item_search_suggest,
                            null, false);
                } else {
                    view = convertView;
                }
                ((TorgTextView)view.findViewById(R.id.suggest_text)).setText(outList.get(position).first);
				Utils.resizeTextView((TorgTextView)view.findViewById(R.id.suggest_text));
                if (outList.get(position).second) {
                    ((TorgTextView)view.findViewById(R.id.suggest_text)).
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.history_suggest, 0);
                } else {
                    ((TorgTextView)view.findViewById(R.id.suggest_text)).
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.net_suggest, 0);
                }
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        preferencesService.addSuggestion(outList.get(position).first);
                        Intent searchPage = new Intent(MainActivity.this.getApplicationContext(), SearchActivity.class);
                        searchPage.putExtra("query", outList.get(position).first);
                        startActivity(searchPage);
                    }
                });
                return view;
            }

            @Override
            public int getCount() {
                return outList.size();
            }

            @Override
            public String getItem(int position) {
                return outList.size() > position ? outList.get(position).first : null;
            }
        };
        searchEditText.setMinLines(1);
        searchEditText.setMaxLines(2);
        searchEditText.setAdapter(adapter);
        if (searchEditText.getAdapter() == null || searchEditText.getAdapter().getCount() == 0) {
            return;
        }
		try {
            if (searchEditText.isShown()) {
                dropDownShowed = true;
                searchEditText.showDropDown();
            }
        } catch (Exception e) {
            return;
        }
    }

	/**
	 * Runs the location request on a background thread; its result is not returned or stored here.
	 */
	private class UpdateLocation extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			determineLocationService.performRequest();
			return null;
		}
	}
}
