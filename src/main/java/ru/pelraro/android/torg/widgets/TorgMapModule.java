/*
 * Builds a screen that combines a Google map of stores with a list of the same stores and a
 * sliding description panel for the selected store. The constructor inflates the layout and sets
 * up the map, panel and list in a fixed order; callers then supply stores through setPoiList and
 * call updateAdapter, which filters them, redraws the pins and selects the first row. Tapping a
 * pin or a row centres the map on that store and fills the panel's name, address and call and site
 * buttons. The map switches between full screen height and a short strip by animation, and the
 * shared mapIsActive flag decides how touches, flings and pin taps behave. The call button runs a
 * background request with a timeout before it dials or shows the number.
 */
package ru.pelraro.android.torg.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.Store;
import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.server.callstore.CallStoreServerResponse;
import ru.pelraro.android.torg.server.callstore.ICallStoreService;
import ru.pelraro.android.torg.service.PreferencesService;
import ru.pelraro.android.torg.utils.AsyncTask;
import ru.pelraro.android.torg.utils.Utils;

public class TorgMapModule {

    private final Informer informer;
    /**
     * Caption header taken from the inflated layout so the host can place it; getCaptionView
     * returns it.
     */
    private View captionView;

    public View getFooter() {
        return footer;
    }

    public View getFloatingWindow() {
        return rootView.findViewById(R.id.map_popup);
    }

    public interface OnMapActionListener {
        public void onLocationReady();
    }

    /**
     * Notified from the location overlay when a location provider reports AVAILABLE, and only if a
     * listener has been set.
     */
    private OnMapActionListener onMapActionListener;
    private PreferencesService preferencesService;
    private LinearLayout mapButtonsContainer;
    /**
     * Swipe limits in raw pixels used by FloatGestureListener; a fling must travel more than
     * SWIPE_MIN_DISTANCE vertically and exceed SWIPE_THRESHOLD_VELOCITY.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GestureDetector floatGestureDetector;
    private GestureDetector mapGestureDetector;

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private ListView listView;

    private ViewGroup rootView;

    private MapView mapView;
    private ArrayList<Store> poiList = new ArrayList<Store>();

    /**
     * Объект-представление для отображения инфо о магазине
     */
    private LinearLayout floatingWindow;
    /**
     * Panel that slides down when the map expands and back up when it collapses; ResizeAnimation
     * drives it through startDescLayoutAnimation.
     */
    private BlockedLayout descLayout;
    private TextView shopName;
    /** view-элемент с адресом маг */
    private TextView shopAddress;
    private Button callButton;
    private View callLayout;
    /**
     * True while the map is at full height. It is set by calculateFloatWindowPosition and then
     * only by ResizeAnimation frames, so it keeps its old value until an animation reaches an end
     * height.
     */
    private boolean mapIsActive;
    /**
     * Collapsed map height in pixels, 150 dp converted for the screen density.
     */
    private int pxMin;
    /**
     * Expanded map height, taken from the full display height in pixels.
     */
    private int maxMapHeight;
    private Button goToSiteButton;
    private CustomLocationOverlay overlayMe = null;
    private Drawable pushpin = null;
    private boolean firstUpdate = true;
    /**
     * Pin of the first store in poiList after updateAdapter; adaptMap zooms out until this point
     * is visible.
     */
    private OverlayItem nearestItem = null;
    /**
     * Makes sure that only the first list click runs adaptMap.
     */
    private boolean firstAdapt = true;
    /**
     * Host activity; it inflates views, starts intents and is checked for isFinishing after a call
     * request.
     */
    private Activity context;
    /**
     * Fallback offer id for the call request, used when the clicked store has no offer id of its
     * own.
     */
    private String selectedOfferId;
    /**
     * Set once in init when no saved location exists; the list rows then hide their distance
     * field.
     */
    private boolean hideDistanceFields = false;
    public ArrayList<Store> getPoiList() {
        return poiList;
    }

    /**
     * Drops every store without a location before storing the list, because the map code builds
     * GeoPoints from each location. A null argument leaves the current list unchanged.
     */
    public void setPoiList(ArrayList<Store> poiList) {
        if (poiList != null) {
        	Pair<Boolean, ArrayList<Store>> removal;
        	// Each pass removes at most one store without a location; the loop repeats until a
        	// pass reports that none is left.
        	do {
        		removal = removePointWithoutLocation(poiList);
        		poiList = removal.second;
        	} while (!removal.first);
        	this.poiList = poiList;
        }
    }
    private ICallStoreService callStoreService;
    private View footer;


    /**
     * List adapter that reads its count and rows straight from the outer poiList rather than from
     * ArrayAdapter's own storage, so notifyDataSetChanged is enough after poiList is replaced.
     */
    private class PlacesAdapter extends ArrayAdapter<Store> {

        /**
         * Weak so the adapter does not keep the activity alive; getView throws an Error if the
         * activity has been collected.
         */
        private WeakReference<Context> context;

        public PlacesAdapter(Context ctx, int resourceTextViewId) {
            super(ctx, resourceTextViewId);
            context = new WeakReference<Context>(ctx);
        }

        @Override
        public int getCount() {
            return poiList == null ? 0 : poiList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (context.get() == null) {
                throw new Error("Can't be null");
            }
            View poiItem;
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context.get());
                poiItem = inflater.inflate(R.layout.view_list_item_map, listView, false);
            } else {
                poiItem = convertView;
            }

            TextView addressText = (TextView) poiItem.findViewById(R.id.poi_item_text_address);
            TextView distanceText = (TextView) poiItem.findViewById(R.id.poi_item_text_distance);
            TextView nameText = (TextView) poiItem.findViewById(R.id.poi_item_text_name);

            addressText.setText(poiList.get(position).getAddress());

            if (!hideDistanceFields) {
                // Distances are treated as kilometres: any value under 1 is shown as whole metres,
                // so 0.4567 gives "456 м".
                if ((int) Math.floor(poiList.get(position).getDistance()) == 0) {
                    distanceText.setText((int) Math.floor(poiList.get(position).getDistance() * 1000) + " м");
                } else {
                    // Values of 1 or more keep at most one fraction digit, so 2.46 becomes "2.5
                    // км", with the locale's separators.
                    DecimalFormat numberFormat = new DecimalFormat();
                    numberFormat.setMaximumFractionDigits(1);
                    distanceText.setText(numberFormat.format(poiList.get(position).getDistance()) + " км");
                }
            } else {
                distanceText.setVisibility(View.GONE);
            }

            nameText.setText(poiList.get(position).getName());

            return poiItem;
        }
    }

    /**
     * The informer is assigned after init; only the call task reads it, and that runs later.
     */
    public TorgMapModule(Activity context, Informer informer) {
        init(context);
        this.informer = informer;
    }

    public void setCallStoreService(ICallStoreService callStoreService) {
        this.callStoreService = callStoreService;
    }

    public void setSelectedOfferId(String selectedOfferId) {
        this.selectedOfferId = selectedOfferId;
    }

    /**
     * Order matters: processMapView creates mapView and overlayMe, which
     * calculateFloatWindowPosition uses next, and processFloatWindow must set descLayout before
     * any ResizeAnimation is built.
     */
    protected void init(Activity context) {
        this.context = context;
        // densityDpi / 160 is the number of pixels per dp, so on a 240 dpi screen pxMin = 1.5 *
        // 150 = 225 px.
        this.pxMin = (int) ((context.getResources().getDisplayMetrics().densityDpi / 160.0) * 150.0);
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_map_torg, null);
        captionView = rootView.findViewById(R.id.map_caption);

        // Two detectors: one for flings on the panel and touch layer, one that screens touches on
        // the map.
        floatGestureDetector = new GestureDetector(new FloatGestureListener());
        mapGestureDetector = new GestureDetector(new MapGestureListener());

        preferencesService = new PreferencesService(context);
        // Distance text is hidden only when no location has been saved when the module is built;
        // the check is not repeated later.
        if (preferencesService.getLocation() == null) {
            hideDistanceFields = true;
        }

        // инициализируем объекты карты
        processMapView();
        calculateFloatWindowPosition();

        processFloatWindow();
        processListView();

    }

    /**
     * Adds the location overlay, sets zoom 14 and gives the map the full display height, so the
     * module starts in the expanded state with mapIsActive set to true.
     */
    private void calculateFloatWindowPosition() {
        mapView.getOverlays().add(overlayMe);
        mapView.postInvalidate();
        final MapController mapController = mapView.getController();
        mapController.setZoom(14);
        final DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        maxMapHeight = displaymetrics.heightPixels;
        final ViewGroup.LayoutParams lp = mapView.getLayoutParams();
        lp.height = maxMapHeight;
        mapView.requestLayout();
        mapIsActive = true;
    }

    @SuppressWarnings("unchecked")
    private void processMapView() {
        // создаем иконку поинтера
        pushpin = context.getResources().getDrawable(R.drawable.map_pin);
        // Bounds centre the marker horizontally at half its intrinsic size and put its bottom edge
        // on the point; a 40x60 drawable gets (-10, -30, 10, 0).
        pushpin.setBounds((int) (pushpin.getIntrinsicWidth() * -.25),
                (int) (pushpin.getIntrinsicHeight() * -.5),
                (int) (pushpin.getIntrinsicWidth() * .25),
                0);

        mapView = (MapView) rootView.findViewById(R.id.map_view);
        // The map starts not clickable; the location overlay uses this to know no first fix has
        // been applied yet, and updateAdapter makes it clickable.
        mapView.setClickable(false);
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                boolean result = false;

                // Returning true from this listener stops the event from reaching the MapView
                // itself. While the map is collapsed, move, cancel and outside events are all
                // consumed so the strip cannot be panned; other actions go through the detector.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:

                        if (mapIsActive) {
                            result = mapGestureDetector.onTouchEvent(motionEvent);
                        } else {
                            result = true;
                        }

                        break;
                    default:
                        result = mapGestureDetector.onTouchEvent(motionEvent);
                }

                return result;
            }
        });

        overlayMe = new CustomLocationOverlay(context, mapView, this);
        // Location updates start at build time; stopLocationListening and resumeLocationListening
        // let the host pause them.
        overlayMe.enableMyLocation();

        mapButtonsContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_buttons_container, rootView, false);
        FrameLayout mapContainer = (FrameLayout) rootView.findViewById(R.id.map_container);
        mapContainer.addView(mapButtonsContainer);
        // The zoom and locate buttons stay hidden until the map expands; they are shown and hidden
        // in step with the resize animations.
        mapButtonsContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapButtonsContainer.getLayoutParams();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;

        // The first child recentres on the current fix at zoom 17 and does nothing while there is
        // no fix; the second and third children zoom in and out.
        mapButtonsContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayMe.getMyLocation() != null) {
                    mapView.getController().setCenter(overlayMe.getMyLocation());
                    mapView.getController().setZoom(17);
                }
            }
        });

        mapButtonsContainer.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.getController().zoomIn();
            }
        });

        mapButtonsContainer.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.getController().zoomOut();
            }
        });

    }

    /**
     * Инициализируем "плавающее окошко", отображающее инфо о магазине
     */
    @SuppressWarnings("unchecked")
    private void processFloatWindow() {
        descLayout = (BlockedLayout)rootView.findViewById(R.id.desc_layout);
        floatingWindow = (LinearLayout) rootView.findViewById(R.id.map_popup);
        // The panel starts disabled and the call and site buttons stay off until updateAdapter
        // receives at least one store.
        floatingWindow.setEnabled(false);
        // Flings on the panel go to FloatGestureListener, which expands or collapses the map.
        floatingWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return floatGestureDetector.onTouchEvent(motionEvent);
            }
        });

        shopName = (TextView) floatingWindow.findViewById(R.id.store_name);
        shopAddress = (TextView) floatingWindow.findViewById(R.id.store_address);
        callButton = (Button) floatingWindow.findViewById(R.id.topButton);
        callLayout = floatingWindow.findViewById(R.id.call_layout);
        goToSiteButton = (Button) floatingWindow.findViewById(R.id.bottomButton);
        callButton.setEnabled(false);
        goToSiteButton.setEnabled(false);
    }

    @SuppressWarnings("unchecked")
    private void processListView() {
        listView = (ListView) rootView.findViewById(R.id.map_list);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // The footer view is added before setAdapter, so the ListView wraps PlacesAdapter in a
        // HeaderViewListAdapter; getAdapter unwraps it.
        View footerView = inflater.inflate(R.layout.view_list_footer_dark, null, false);
        footer = footerView.findViewById(R.id.footer_view);
        // The footer row is hidden at first; getFooter lets the host show it.
        footer.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(new PlacesAdapter(context, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row, after the last store, opens nothing.
                if (position >= poiList.size()) {
                    return;
                }
                Store store = poiList.get(position);
                if (mapView != null) {
                    // Degrees are stored as integer microdegrees, so latitude 55.7558 becomes
                    // 55755800.
                    mapView.getController().setCenter(
                            new GeoPoint((int) (store.getLocation().getLatitude() * 1e6),
                                    (int) (store.getLocation().getLongitude() * 1e6))
                    );
                    mapView.getController().setZoom(17);
                    if (firstAdapt) {
                        adaptMap(nearestItem);
                        firstAdapt = false;
                    }
                }
                // Fills the panel for the chosen store, the same way a pin tap does.
                setStoreButtons(store.getPhone(), store.getUrl(), store.getOfferId());
                shopName.setText(store.getName());
                shopAddress.setText(store.getAddress());
            }
        });
    }

    /**
     * Works on a copy and removes only the first store with a null location, then returns at once,
     * so the for-each loop never continues over a changed list. The flag is true only when the
     * copy had no such store left.
     */
    private Pair<Boolean, ArrayList<Store>> removePointWithoutLocation(ArrayList<Store> poiList) {
    	ArrayList<Store> outList = new ArrayList<Store>(poiList);
    	for(Store store: outList) {
    		if(store.getLocation() == null) {
    			outList.remove(store);
    			return new Pair<Boolean, ArrayList<Store>>(false, outList);
    		}
    	}
    	return new Pair<Boolean, ArrayList<Store>>(true, outList);
	}

    /**
     * Rebuilds the map after poiList changes: strips stores without a location, refreshes the
     * list, replaces the pins, selects a row, collapses the map and fits the nearest pin into
     * view.
     */
    public void updateAdapter(boolean showClosest, boolean isListEmpty) {
    	
    	Pair<Boolean, ArrayList<Store>> removal;
    	do {
    		removal = removePointWithoutLocation(poiList);
    		poiList = removal.second;
    	} while (!removal.first);
    	
        // The adapter reads poiList itself, so it is notified only after the filtering above has
        // replaced the list.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        // Pins are added in poiList order, so pin index i and list index i name the same store;
        // BasicItemizedOverlay.onTap(int) relies on this.
        BasicItemizedOverlay itemizedOverlay = new BasicItemizedOverlay(pushpin);
        for (int i = 0; i < poiList.size(); i++) {
            OverlayItem overlayItem = new OverlayItem(
                    new GeoPoint((int) (poiList.get(i).getLocation().getLatitude() * 1e6),
                            (int) (poiList.get(i).getLocation().getLongitude() * 1e6)),
                    poiList.get(i).getAddress(), null);
            if (i == 0) {
                nearestItem = overlayItem;
            }
            itemizedOverlay.addOverlay(overlayItem);
        }
        // Populates the overlay even when no pin was added, so an empty overlay is still in a
        // ready state.
        itemizedOverlay.basicPopulate();
        mapView.setClickable(true);
        // Clearing the overlays also removes the location overlay, so it is added again after the
        // pins and drawn above them.
        mapView.getOverlays().clear();
        if (!poiList.isEmpty()) {
            mapView.getOverlays().add(itemizedOverlay);
        }
        mapView.getOverlays().add(overlayMe);

        // Without showClosest, row 0 is clicked only when the caller passes isListEmpty; with
        // showClosest it is clicked whenever stores exist. The click handler returns early when
        // poiList is empty.
        if (!showClosest) {
            if (isListEmpty) {
                listView.performItemClick(null, 0, 100);
            }
        } else if (!poiList.isEmpty()) {
            // The closest store found here is not used afterwards: the click below always
            // picks position 0.
            Store closest = poiList.get(0);
            for (Store t : poiList) {
                if (t.getDistance() < closest.getDistance()) {
                    closest = t;
                }
            }

            listView.performItemClick(null, 0, 100);
        }

        // Collapses an expanded map so the selected store's panel and list are shown.
        if (mapIsActive) {
            ResizeAnimation an = new ResizeAnimation(mapView, maxMapHeight, pxMin);
            mapView.startAnimation(an);
            mapButtonsContainer.setVisibility(View.GONE);
        }

        if (poiList.size() > 0) {
            callButton.setEnabled(true);
            goToSiteButton.setEnabled(true);
        }

        // Zooms out from the current level until the first store's pin is inside the visible area.
        adaptMap(nearestItem);

        // The touch layer gets the same fling handling as the panel, so a swipe over it also
        // resizes the map.
        rootView.findViewById(R.id.touch_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return floatGestureDetector.onTouchEvent(motionEvent);
            }
        });

    }

    @SuppressWarnings("unchecked")
    private PlacesAdapter getAdapter() {
        // Returns null when there is no list or no adapter, and unwraps the HeaderViewListAdapter
        // that the footer creates.
        if (!(listView == null || listView.getAdapter() == null)) {
            if (listView.getAdapter() instanceof PlacesAdapter) {
                return (PlacesAdapter) listView.getAdapter();
            } else {
                // в случае, если есть еще хэдер и футер
                return (PlacesAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
        }
        return null;
    }

    public void stopLocationListening() {
        if (overlayMe != null) {
            overlayMe.disableMyLocation();
        }
    }

    public void resumeLocationListening() {
        // Enables updates again only if they are off, so repeated resume calls do not register
        // twice.
        if (overlayMe != null && !overlayMe.isMyLocationEnabled()) {
            overlayMe.enableMyLocation();
        }
    }

    /**
     * Pin layer whose items come from its own list; addOverlay populates after each item.
     */
    private class BasicItemizedOverlay extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

        public BasicItemizedOverlay(Drawable defaultMarker) {
            super(defaultMarker);
        }

        public void addOverlay(OverlayItem overlay) {
            mOverlays.add(overlay);
            populate();
        }

        public void basicPopulate() {
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlays.get(i);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Always passes false for shadow, so no marker shadow is drawn.
            super.draw(canvas, mapView, false);
        }

        @Override
        public boolean onTap(GeoPoint geoPoint, MapView mapView) {
            // A tap anywhere on a collapsed map expands it. mapIsActive is still false when the
            // base hit test runs, so a pin tap on a collapsed map does not also collapse it in
            // onTap(int).
            if (!mapIsActive) {
                ResizeAnimation an = new ResizeAnimation(mapView, pxMin, maxMapHeight);
                mapView.startAnimation(an);
                mapButtonsContainer.setVisibility(View.VISIBLE);
            }
            return super.onTap(geoPoint, mapView);
        }

        @Override
        public int size() {
            return mOverlays.size();
        }

        @Override
        protected boolean onTap(int index) {
            // The index comes from the pin list, which was built in poiList order, so it maps to
            // the same store.
            final Store store = poiList.get(index);
            if (mapView != null) {
                mapView.getController().setCenter(new GeoPoint((int) (store.getLocation().getLatitude() * 1e6),
                        (int) (store.getLocation().getLongitude() * 1e6)));
                mapView.getController().setZoom(17);
            }

            setStoreButtons(store.getPhone(), store.getUrl(), store.getOfferId());
            shopName.setText(store.getName());
            shopAddress.setText(store.getAddress());

            // On an expanded map, choosing a pin collapses the map so the store panel comes into
            // view.
            if (mapIsActive) {
                ResizeAnimation an = new ResizeAnimation(mapView, maxMapHeight, pxMin);
                mapView.startAnimation(an);
                mapButtonsContainer.setVisibility(View.GONE);
            }

            return true;
        }
    }

    /**
     * Animates a view's layout height from one value to another over 200 ms and keeps the end
     * state. Building it also starts the matching slide of the description panel.
     */
    public class ResizeAnimation extends Animation {
        private float mToHeight;
        private float mFromHeight;

        private View mView;

        public ResizeAnimation(View v, float fromHeight, float toHeight) {
            mToHeight = toHeight;
            mFromHeight = fromHeight;
            mView = v;
            this.setFillAfter(true);
            this.setInterpolator(new AccelerateInterpolator());
            this.setDuration(200);

            // Growing the map (from < to) slides the panel down out of view; shrinking it slides
            // the panel back in.
            startDescLayoutAnimation(fromHeight < toHeight);
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend from start to end height; with a start of 800 and an end of 225, time
            // 0.5 gives 512.5, set as 512 px.
            float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            ViewGroup.LayoutParams p = mView.getLayoutParams();
            p.height = (int) height;
            mView.requestLayout();

            // The shared flag changes only on frames whose height equals one of the two end
            // heights, so mid-animation it keeps its previous value.
            if (height == pxMin) {
                mapIsActive = false;
            } else if (height == maxMapHeight) {
                mapIsActive = true;
            }
        }

    }

    private class FloatGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true on down makes the view keep getting the rest of the gesture, so
            // onFling can fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings do nothing until at least one store is loaded.
                if (poiList == null || poiList.size() < 1) {
                    return false;
                }

                // Down-swipe expands a collapsed map and up-swipe collapses an expanded one; from
                // y 400 to y 250 is a 150 px upward move, more than 120, so with enough speed it
                // collapses.
                if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
                        && !mapIsActive) {
                    ResizeAnimation an = new ResizeAnimation(mapView, pxMin, maxMapHeight);
                    mapView.startAnimation(an);
                    mapButtonsContainer.setVisibility(View.VISIBLE);
                } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && mapIsActive) {
                    ResizeAnimation an = new ResizeAnimation(mapView, maxMapHeight, pxMin);
                    mapView.startAnimation(an);
                    mapButtonsContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Zooms out one level at a time until the given point lies within the screen's corner
     * coordinates, stopping at zoom 1; a null point does nothing.
     */
    private void adaptMap(OverlayItem nearestItem) {

        if (nearestItem != null) {

            float nearestItemLat = nearestItem.getPoint()
                    .getLatitudeE6() / 1E6f;
            float nearestItemLon = nearestItem.getPoint()
                    .getLongitudeE6() / 1E6f;

            do {
                // Pixel (0, 0) is the top-left corner and (width, height) the bottom-right, so
                // these two points span the visible area.
                GeoPoint topLeftPoint = mapView.getProjection().fromPixels(0, 0);

                float latTop = topLeftPoint.getLatitudeE6() / 1E6f;
                float lonStart = topLeftPoint.getLongitudeE6() / 1E6f;

                GeoPoint bottomRightPoint = mapView.getProjection().fromPixels(
                        mapView.getWidth(), mapView.getHeight());
                float latBottom = bottomRightPoint.getLatitudeE6() / 1E6f;
                float lonEnd = bottomRightPoint.getLongitudeE6() / 1E6f;

                // The RectF holds latitude on its x axis and longitude on its y axis, so contains
                // checks latBottom <= lat < latTop and lonStart <= lon < lonEnd.
                RectF r = new RectF(latBottom, lonStart, latTop, lonEnd);

                boolean flag = r.contains(nearestItemLat, nearestItemLon);

                if (!flag) {
                    // Stops at zoom level 1 so the loop ends even if the point never comes into
                    // view.
                    if (mapView.getZoomLevel() == 1) {
                        return;
                    }
                    int nextZoom = mapView.getZoomLevel();
                    mapView.getController().setZoom(nextZoom - 1);
                } else {
                    return;
                }
            } while (true);
        }
    }

    private void setStoreButtons(final String phoneNumber, final String storeUrl, final String offerId) {

        final String formattedPhoneNumber = Utils.formatPhoneNumber(phoneNumber);

        // A number that does not format hides the whole call row; otherwise the click starts a
        // call request.
        if (formattedPhoneNumber == null) {
            callLayout.setVisibility(View.GONE);
        } else {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offer id is read at click time, so the fallback uses whatever
                    // selectedOfferId holds when the button is pressed.
                    new CallStoreTask(formattedPhoneNumber).execute(offerId != null ? offerId : selectedOfferId);
                }
            });
            callLayout.setVisibility(View.VISIBLE);
        }

        goToSiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store URL in whatever app handles a VIEW intent.
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(storeUrl));
                context.startActivity(intent);
            }
        });

    }

    private class MapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // While the map is collapsed, flings and scrolls report handled; while expanded they
            // report unhandled, so the event reaches the MapView.
            if (mapIsActive) {
                return super.onFling(e1, e2, velocityX, velocityY);
            } else {
                return true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mapIsActive) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            } else {
                return true;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false on down keeps the detector from claiming the gesture, so the MapView
            // still receives the down event.
            return false;
        }
    }

    /**
     * Disables the call button while a request for the offer runs, then dials the stored number or
     * shows it when the device cannot call.
     */
    private class CallStoreTask extends AsyncTask<String, Void, CallStoreServerResponse> {

        /**
         * Timeout in milliseconds after which the task is cancelled and the result step runs with
         * null.
         */
        private static final int DELAY = 15000;

        private String phone;

        private Handler handler = new Handler();
        private Runnable delayRunnable = new Runnable() {
            public void run() {
                cancel(true);
                onPostExecute(null);
            }
        };

        public CallStoreTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            callButton.setEnabled(false);
            callButton.setText(R.string.loading_number);
            // Starts the 15 s timeout; onPostExecute removes it, so it fires only if the request
            // has not finished by then.
            handler.postDelayed(delayRunnable, DELAY);
        }

        @Override
        protected CallStoreServerResponse doInBackground(String... params) {
            String offerId = params[0];
            // Without an offer id no request is made and the result is null.
            if (offerId == null) {
                return null;
            }
            return callStoreService.performRequest(offerId);
        }

        @Override
        protected void onPostExecute(CallStoreServerResponse response) {
            handler.removeCallbacks(delayRunnable);
            // Nothing is touched once the activity is finishing.
            if (context.isFinishing()) {
                return;
            }
            TorgMapModule.this.callButton.setEnabled(true);
            TorgMapModule.this.callButton.setText(R.string.label_offer_call);

            // The response is not read: the number stored at construction is put through
            // Utils.formatPhoneNumber again and used for the tel: URI.
            final String phoneNumber = Utils.formatPhoneNumber(phone);

            boolean hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            // Devices without telephony get a toast, and the button is restyled to show the number
            // as bold plain text with no background.
            if (hasTelephony) {
                final Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            } else {
                informer.showToast(R.string.device_without_telephony);
                TorgMapModule.this.callButton.setText(phoneNumber);
                TorgMapModule.this.callButton.setTextAppearance(context, R.style.mediumBlackText);
                TorgMapModule.this.callButton.setTypeface(null, Typeface.BOLD);
                TorgMapModule.this.callButton.setBackground(null);
            }

        }
    }

    /**
     * Slides the description panel; true slides it down, leaving a 20 dip strip and making it
     * untouchable once the move ends, while false slides it up and makes it touchable and visible
     * as the move starts.
     */
    private void startDescLayoutAnimation(boolean startInvisible) {
        TranslateAnimation a;

        if (startInvisible) {
            a = new TranslateAnimation(0, 0, 0, descLayout.getHeight() - Utils.getDIP(20.0));
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    descLayout.setTouchable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            // A panel that is not yet visible uses the XML entry animation; a visible one moves
            // back from the same offset used when it slid down.
            if (descLayout.getVisibility() != View.VISIBLE) {
                a = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.map_desc_layout_in);
            } else {
                a = new TranslateAnimation(0, 0, descLayout.getHeight() - Utils.getDIP(20.0), 0);
            }
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    descLayout.setTouchable(true);
                    descLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Fill-after keeps the panel where the animation ends instead of jumping back to its
        // layout position.
        a.setFillAfter(true);
        a.setFillEnabled(true);
        a.setDuration(200);
        a.setInterpolator(new AccelerateInterpolator());
        descLayout.startAnimation(a);
    }

    public View getView() {
        return rootView;
    }

    public View getCaptionView() {
        return captionView;
    }

    /**
     * Collapses the map only when stores are loaded and the map is expanded, returning true in
     * that case and false otherwise.
     */
    public boolean showPopup() {
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            if (mapIsActive) {
                ResizeAnimation an = new ResizeAnimation(mapView, maxMapHeight, pxMin);
                mapView.startAnimation(an);
                mapButtonsContainer.setVisibility(View.GONE);
                return true;
            }

        }
        return false;
    }

    /**
     * Location overlay that calls back into the module: it reports provider availability and moves
     * the map to the first accurate fix.
     */
    private static class CustomLocationOverlay extends MyLocationOverlay {

        private TorgMapModule container = null;
        private MapView mapView;

        public CustomLocationOverlay(Context context, MapView mapView, TorgMapModule container) {
            super(context, mapView);
            this.container = container;
            this.mapView = mapView;
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            super.onStatusChanged(provider, status, extras);
            if (status == LocationProvider.AVAILABLE) {
                if (container.onMapActionListener != null) {
                    container.onMapActionListener.onLocationReady();
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            // Only fixes with an accuracy under 5000 m are used, and only while the map is still
            // not clickable, so the map is centred once before updateAdapter makes it clickable.
            if (location.hasAccuracy()) {
                if (location.getAccuracy() < 5000) {
                    if (!mapView.isClickable()) {
                        GeoPoint myLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
                                (int) (location.getLongitude() * 1E6));
                        mapView.getController().setCenter(myLocation);
                        mapView.setClickable(true);
                        // nearestItem is still null before updateAdapter runs, so this call then
                        // does nothing.
                        container.adaptMap(container.nearestItem);
                    }
                }
            }
        }
    }

}
