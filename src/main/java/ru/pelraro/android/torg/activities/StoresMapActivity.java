/*
 * Shows the stores for one offer or card in a map module with a list, loading them from the server
 * one page at a time. onCreate reads the offerId or cardId extras and starts the first
 * LoadPinsTask. Scrolling to the end of the list starts the next task, and the footer's visibility
 * marks that a load is pending. Each task asks for the slice that starts at loadedCount, stores
 * the server's total count and appends the stores to the module's list. Location listening stops
 * in onPause and resumes in onResume, and the sidebar is built on the first onResume.
 */
package ru.pelraro.android.torg.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboMapActivity;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.Store;
import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.server.stores.IStoresListService;
import ru.pelraro.android.torg.server.stores.StoresServerResponse;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.GoodsSidebar;
import ru.pelraro.android.torg.widgets.Sidebar;
import ru.pelraro.android.torg.widgets.TorgMapModule;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

public class StoresMapActivity extends RoboMapActivity {
	/**
	 * Set while a background request runs; onPreExecute cancels a new task that starts while it is
	 * still true.
	 */
	private boolean isBusy = false;
	
	/**
	 * Number of stores received so far; it is also the offset sent with the next request.
	 */
	private int loadedCount = 0;
	
	/**
	 * Total store count from the last response; it stays zero until the first page arrives, which
	 * keeps onScroll from paging before then.
	 */
	private int categoryGeneralCount = 0;
	
	private List<Store> storeList;
	
	public List<Store> getStoreList() {
		return storeList;
	}

	public void setStoreList(List<Store> storeList) {
		this.storeList = storeList;
	}

	private String cardId;
	private String offerId;
	private boolean showClosest;
	
	private TorgMapModule superMapModule;
	@Inject
	private IStoresListService storesListService;
	@Inject
	private ICallStoreService callStoreService;
	@Inject
	protected Informer informer;
	
	private Sidebar sidebar;
	private TextView captionText;
	/**
	 * Page size asked of the server; doInBackground shrinks it for a last, shorter page.
	 */
	private int requiringItems = 15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		captionText = ((TextView) findViewById(R.id.caption_text));
		superMapModule = new TorgMapModule(this, informer);
		superMapModule.setCallStoreService(callStoreService);
		superMapModule.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Loads the next page once the end of the list is reached
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 5, visibleItemCount 10 and totalItemCount 15, lastInScreen
				// is 15, so the last row is on screen.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((totalItemCount > 0) && (lastInScreen == totalItemCount)){
					if (loadedCount != 0 && loadedCount < categoryGeneralCount) {
						// A visible footer means a load is already pending, so each arrival at the
						// end starts at most one request; onPostExecute and onCancelled hide the
						// footer again.
						if (superMapModule.getFooter().getVisibility() != View.VISIBLE) {
							superMapModule.getFooter().setVisibility(View.VISIBLE);
							update();
						}
					}
				}
			}
		});
		setContentView(superMapModule.getView());
		// The try block lets an intent without extras leave both ids null instead of stopping
		// onCreate.
		try{
			cardId = getIntent().getExtras().getString("cardId");
			offerId = getIntent().getExtras().getString("offerId");
			superMapModule.setSelectedOfferId(offerId);
			showClosest = getIntent().getExtras().getBoolean("closest", false);
		} catch (Exception e){
		}
		// First page, requested at offset 0.
		update();
	}

	@Override
	public void onBackPressed(){
		// The sidebar gets the back press first, and the activity closes only when the sidebar
		// does not use it; sidebar is only assigned in onResume.
		if (!sidebar.onBackPressed()){
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SpyMonitor.onStart();
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		SpyMonitor.onStop();
	};
	
	
	/**
	 * Each call builds a new task because an AsyncTask instance can be executed only once.
	 */
	public void update(){
		LoadPinsTask loadPins = new LoadPinsTask(this);
		loadPins.execute();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release is consumed when the map module's showPopup returns true; any other
		// key goes to default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && superMapModule.showPopup()) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * No route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	private class LoadPinsTask extends AsyncTask<Void, Void, ArrayList<Store>> {
		
		private Context context;
		
		private LoadPinsTask(Context cont) {
			context = cont;
		}

		@Override
		public void onPreExecute() {
			// cancel(true) here makes the task end in onCancelled rather than onPostExecute, both
			// for a task started during another load and for one started offline.
			if (isBusy) {
				cancel(true);
			}
			if (!Utils.isOnline(context)) {
				cancel(true);
			} 
			
		}
		
		@Override
		public ArrayList<Store> doInBackground(Void... params) {
			StoresServerResponse serverResponse = null;
			isBusy = true;
			// The last page is trimmed to what remains: with a total of 40 and 30 loaded,
			// requiringItems becomes 10. A total of 15 or less leaves the value unchanged.
			if (categoryGeneralCount > 15 && categoryGeneralCount - loadedCount < 15) {
				requiringItems = categoryGeneralCount - loadedCount;
			}
			
			// offerId takes precedence over cardId; with neither set, the task throws on the
			// worker thread.
			if (offerId != null) {
				serverResponse = storesListService.performRequest(offerId, null, loadedCount, requiringItems);
			} else if (cardId != null) {
				serverResponse = storesListService.performRequest(null, cardId, loadedCount, requiringItems);	
			} else {
				isBusy = false;
				throw new RuntimeException("cardid = null && offerid = null");
			}
			
			isBusy = false;
			// A response counts only if it has a body with a store list. Then loadedCount grows by
			// the stores received and the total is refreshed; otherwise null is returned and
			// nothing is appended.
			if (serverResponse != null && serverResponse.getResponse() != null && ((StoresServerResponse.CustomResponseBody) serverResponse.getResponse()).getStores() != null) {
				loadedCount += ((StoresServerResponse.CustomResponseBody) serverResponse.getResponse()).getStores().size();
				categoryGeneralCount = serverResponse.getResponse().getRange().getCount();
				return ((StoresServerResponse.CustomResponseBody) serverResponse.getResponse()).getStores();
			}
			else {
				return (ArrayList<Store>) null;
			}
		}

		@Override
		public void onCancelled() {
			// A load cancelled offline hides the footer too, so a later scroll can try again.
			superMapModule.getFooter().setVisibility(View.GONE);
		}

		@Override
		public void onPostExecute(ArrayList<Store> result) {
			superMapModule.getFooter().setVisibility(View.GONE);
			if (result != null) {
				// sld is true only when the module held no stores before this page, as for the
				// first result; it goes to updateAdapter with showClosest.
				boolean sld = superMapModule.getPoiList() == null || superMapModule.getPoiList().size() == 0;
				if (superMapModule.getPoiList() != null) {
					superMapModule.getPoiList().addAll(result);
				} else {
					superMapModule.setPoiList(result);
				}
				superMapModule.updateAdapter(showClosest, sld);
				superMapModule.getFloatingWindow().setEnabled(true);				
			}
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (superMapModule != null){
			// Location updates stop while paused and start again in onResume.
			superMapModule.stopLocationListening();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (superMapModule!= null){
			superMapModule.resumeLocationListening();
		}
		// The sidebar is created once, on the first resume, around the module's caption view.
		if (sidebar == null) {
			Log.e("","new SideBar");
			sidebar = new GoodsSidebar(this, superMapModule.getCaptionView());
		}
		sidebar.onResume();
		
		initCaptionView();
	}
	
	private void initCaptionView(){
		if (superMapModule != null && superMapModule.getCaptionView() != null) {
			// The caption's back arrow closes the activity.
			final View backBtn = superMapModule.getCaptionView().findViewById(R.id.back_arrow);
			if (backBtn != null){
				backBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			// captionText is looked up again inside the module's caption view and then given a
			// fixed title.
			captionText = ((TextView) superMapModule.getCaptionView().findViewById(R.id.caption_text));
			if (captionText != null) {
				captionText.setText("Магазины");
			}
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
