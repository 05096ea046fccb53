/*
 * Shows a shopping horoscope. It requests a prediction for the stored gender and birthday, then
 * renders the prediction text and a grouped list of recommended, neutral and unrecommended goods
 * or offers. performLoaderOperation fetches the response and copies it into a PredictionResults.
 * onLoadFinished renders that result and clears pending push notifications. A receiver for
 * "horoscope_push_update" repeats both steps through HoroscopeUpdater, so push refreshes share the
 * rendering code. The push switch keeps the stored push preference and the push service
 * registration in step.
 */
package ru.pelraro.android.torg.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;

import org.lucasr.smoothie.AsyncListView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.adapters.ListGroupAdapter;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.horoscope.HoroscopeServerResponse;
import ru.pelraro.android.torg.server.horoscope.IHoroscopeService;
import ru.pelraro.android.torg.service.TorgPushService;
import ru.pelraro.android.torg.utils.AsyncTask;
import ru.pelraro.android.torg.utils.Utils;
import ru.pelraro.android.torg.widgets.Switch;
import ru.pelraro.ecommerce.mobile.SpyMonitor;

/**
 * The type argument PredictionResults is what performLoaderOperation produces and what
 * onLoadFinished receives.
 */
public class HoroscopeResultsActivity extends AbstractAsyncActivity<HoroscopeResultsActivity.PredictionResults> {

    /**
     * Injected through Guice and used only by performLoaderOperation.
     */
    @Inject private IHoroscopeService horoscopeService;
    private TextView predictionTextView;
    /**
     * These three views are only handed to the base class, through getViewContainer, getViewHidder
     * and getViewCaption.
     */
    private View viewContainer;
    private View viewHidder;
    private View captionContainer;

    private Switch pushSwitch;
    /**
     * Created in onCreate and registered on the application context rather than the activity, so
     * it must be unregistered on that same context, as onPause does.
     */
    private BroadcastReceiver brReceiver;

    private String birthDate;
    private boolean isMale;
    private AsyncListView listView;

    @Override
    protected ListView getListView() {
        return listView;
    }

    @Override
    protected void initViews() {
        // The layout must be set first, because every lookup below reads from it.
        setContentView(R.layout.layout_activity_horoscope_results);
        listView = (AsyncListView) findViewById(R.id.horoscope_results);
        predictionTextView = (TextView) findViewById(R.id.prediction);
        viewContainer = findViewById(R.id.view_container);
        viewHidder = findViewById(R.id.view_hidder);
        captionContainer = findViewById(R.id.caption_container);
        pushSwitch = (Switch)findViewById(R.id.push_switch);
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The checked state is set before the listener is attached below, so this initial
        // setChecked does not toggle the stored preference.
        pushSwitch.setChecked(preferencesService.isPushEnabled());
        if(preferencesService.isPushEnabled()){
            TorgPushService.register(this, preferencesService);
        }
		final HoroscopeResultsActivity activity = this;
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored flag is flipped rather than copied from isChecked. Registration then
				// follows the new value: enabling registers and disabling unregisters.
				preferencesService.setPushEnabled(!preferencesService.isPushEnabled());
				if (preferencesService.isPushEnabled())
					TorgPushService.register(activity, preferencesService);
				else
					TorgPushService.unregister(activity, preferencesService);
			}
		});

        // forceLoad requests the load right after the loader is created or reattached.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();

        // Reload the prediction when a horoscope push update arrives
        brReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new HoroscopeUpdater().execute();
            }
        };
        getApplicationContext().registerReceiver(brReceiver, new IntentFilter("horoscope_push_update"));
        captionText.setText(R.string.horoscope_caption);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the receiver is removed, so a push that arrives then triggers no reload;
        // onResume adds it back.
        getApplicationContext().unregisterReceiver(brReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApplicationContext().registerReceiver(brReceiver, new IntentFilter("horoscope_push_update"));
    }

    @Override
    public void retrieveParams(Intent intent) {}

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
    public PredictionResults performLoaderOperation(Bundle params) {

		HoroscopeServerResponse horoscopeServerResponse =
                horoscopeService.performRequest(preferencesService.getMale() ? "man" : "woman", preferencesService.getBirthday());
		PredictionResults predictionResults = null;

		if ((horoscopeServerResponse != null) && (horoscopeServerResponse.getResponse() != null)) {
			predictionResults = new PredictionResults();

			if (horoscopeServerResponse.getResponse().getOptionally() != null)
				predictionResults.setOpt(new ArrayList<DeliveryResult>(horoscopeServerResponse.getResponse().getOptionally()));
				
	        if (horoscopeServerResponse.getResponse().getPrediction() != null) {
	        	predictionResults.setPrediction(horoscopeServerResponse.getResponse().getPrediction());
	        }
	        
	        if (horoscopeServerResponse.getResponse().getRecommended() != null)
	        	predictionResults.setRecommend(new ArrayList<DeliveryResult>(horoscopeServerResponse.getResponse().getRecommended()));
		
	        
	        if (horoscopeServerResponse.getResponse().getUnrecommended() != null)
	        	predictionResults.setUnrecommend(new ArrayList<DeliveryResult>(horoscopeServerResponse.getResponse().getUnrecommended()));
		}

		return predictionResults;
	}

    @Override
    public boolean loaderPreExecute(){
        boolean isOnline = true;
        if (!Utils.isOnline(this)) {
            informer.showToast(R.string.offline_error);
            isOnline = false;
        }
        return isOnline;
    }

	@Override
    public void onLoadFinished(Loader<PredictionResults> loader, PredictionResults data) {
    	super.onLoadFinished(loader, data);
        if (data != null) {
			// Flattens the three groups into one list for ListGroupAdapter: type 0 pairs hold a
			// header string and type 1 pairs hold a DeliveryResult. For example, two recommended
			// items, no neutral list and one unrecommended item give five entries: good header,
			// two items, bad header, one item. A group whose list is present but empty still gets
			// its header.
			ArrayList<Pair<Integer, Object>> catList = new ArrayList<Pair<Integer, Object>>();

			if (data.getRecommend() != null) {
				catList.add(new Pair<Integer, Object>(0, getString(R.string.good_shopping)));
	            for (DeliveryResult deliveryResult: data.getRecommend())
	            	catList.add(new Pair<Integer, Object>(1, deliveryResult));
			}

	        if (data.getOpt() != null) {
                catList.add(new Pair<Integer, Object>(0, getString(R.string.neutral_shopping)));
	            for (DeliveryResult deliveryResult: data.getOpt())
	            	catList.add(new Pair<Integer, Object>(1, deliveryResult));
			}

	        if (data.getUnrecommend() != null) {
	        	catList.add(new Pair<Integer, Object>(0, getString(R.string.bad_shopping)));
	            for (DeliveryResult deliveryResult: data.getUnrecommend())
	            	catList.add(new Pair<Integer, Object>(1, deliveryResult));
			}

            ListGroupAdapter listGroupAdapter = new ListGroupAdapter(catList, imageCache);
            // The smoothie item manager comes from the same adapter and is installed before the
            // adapter itself.
            listView.setItemManager(listGroupAdapter.getItemManager(this));
            listView.setAdapter(listGroupAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Pair<Integer, DeliveryResult> item = (Pair<Integer, DeliveryResult>) adapterView.getItemAtPosition(i);
                    DeliveryResult deliveryResult = item.second;
                    // A goods id takes precedence and opens the card screen. Otherwise an offer id
                    // opens the offer screen, and an item with neither does nothing.
                    if (deliveryResult.getGoodsId() != null) {
                        Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                        intent.putExtra("cardName", deliveryResult.getGoodsName());
                        intent.putExtra("cardId", deliveryResult.getGoodsId());
                        startActivity(intent);

                        // Only goods clicks are logged; offer clicks are not.
                        SpyMonitor.logEvent("HoroGood");
                    } else if (deliveryResult.getOfferId() != null) {
                        Intent intent = new Intent(getApplicationContext(), OfferActivity.class);
                        intent.putExtra("offerId", deliveryResult.getOfferId());
                        intent.putExtra("offerName", deliveryResult.getGoodsName());
                        intent.putExtra("storeName", deliveryResult.getStoreName());
                        startActivity(intent);
                    }
                }
            });

            predictionTextView.setText(data.getPrediction());
            // Once a result is shown, the pending-update flag is cleared and every notification
            // this app posted is cancelled.
            preferencesService.setPushUpdateExists(false);
            NotificationManager notificationManager =
                    (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

	}

    /**
     * Refresh used by the push receiver. It runs the same request as the loader and renders
     * through onLoadFinished with a null loader, which is forwarded to the base class. It never
     * calls loaderPreExecute, so no offline check or toast comes first.
     */
    private class HoroscopeUpdater extends AsyncTask<Void, Void, PredictionResults>{

        @Override
        protected PredictionResults doInBackground(Void... arg) {
            return performLoaderOperation(null);
        }

        @Override
        protected void onPostExecute(PredictionResults predictionResults) {
            onLoadFinished(null, predictionResults);
        }
    };

    /**
     * Holder passed from performLoaderOperation to onLoadFinished. Each list is null when the
     * response lacked that part, and onLoadFinished skips null lists.
     */
    public static class PredictionResults {
        private String prediction;
        private ArrayList<DeliveryResult> recommend;
        private ArrayList<DeliveryResult> opt;
        private ArrayList<DeliveryResult> unrecommend;

        public ArrayList<DeliveryResult> getOpt() {
            return opt;
        }

        public void setOpt(ArrayList<DeliveryResult> opt) {
            this.opt = opt;
        }

        public String getPrediction() {
            return prediction;
        }

        public void setPrediction(String prediction) {
            this.prediction = prediction;
        }

        public ArrayList<DeliveryResult> getRecommend() {
            return recommend;
        }

        public void setRecommend(ArrayList<DeliveryResult> recommend) {
            this.recommend = recommend;
        }

        public ArrayList<DeliveryResult> getUnrecommend() {
            return unrecommend;
        }

        public void setUnrecommend(ArrayList<DeliveryResult> unrecommend) {
            this.unrecommend = unrecommend;
        }
    }

}
