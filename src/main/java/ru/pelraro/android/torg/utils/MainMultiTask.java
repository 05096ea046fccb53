/*
 * Runs one step of an app startup chain per AsyncTask instance, picked by type: detect the device
 * location, register the client, request the city, then fetch the catalog. When a step returns
 * RESULT_OK, onPostExecute starts a new instance for type + 1, until endType is reached. All
 * instances pass the same context, endType and listener along the chain. Steps share state through
 * PreferencesService: location, city id, city, region and country. When location detection has to
 * wait for a fix it returns null. The chain then resumes from the location listener, or the
 * timeout sends the user to SelectCityActivity.
 */
package ru.pelraro.android.torg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

import net.hockeyapp.android.internal.ExceptionHandler;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.activities.SelectCityActivity;
import ru.pelraro.android.torg.mixin.Informer;
import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.server.catalogroot.CatalogRootServerResponse;
import ru.pelraro.android.torg.server.catalogroot.ICatalogRootService;
import ru.pelraro.android.torg.server.determineLocation.IDetermineLocationService;
import ru.pelraro.android.torg.server.registerclient.IRegisterClientService;
import ru.pelraro.android.torg.server.registerclient.StartServerResponse;
import ru.pelraro.android.torg.server.searchHints.ISearchHintsService;
import ru.pelraro.android.torg.service.PreferencesService;

@ContextSingleton
public class MainMultiTask extends android.os.AsyncTask<Void, Void, Integer>{

	public static final int RESULT_OK = 0;
	/**
	 * On RESULT_ERR, onPostExecute shows the offline toast and does not continue the chain.
	 */
	public static final int RESULT_ERR = 1;
	
	/**
	 * These values are ordered, because onPostExecute advances by adding one to the current type.
	 */
	public static final int TASK_DETECT_LOCATION = 0;
	public static final int TASK_START_REQUEST = 1;
	public static final int TASK_LOCATION_CITY_REQUEST = 2;
	public static final int TASK_CATALOG_REQUEST = 3;
	
	/**
	 * Delay in milliseconds given to Timer.schedule before detection counts as failed.
	 */
	public static final int LOCATION_TIMEOUT = 15000;
	
	@Inject
	private IRegisterClientService registerClientService;
	@Inject
	private IDetermineLocationService determineLocationService;
	@Inject
	private ICatalogRootService catalogRootService;
	@Inject
	private ISearchHintsService searchHintsService;
	@Inject
	private PreferencesService preferencesService;
	@Inject
	private Informer informer;
	
	/**
	 * May be null; startRunnable checks for null before calling it.
	 */
	private final OnMessagesReceivedListener onMessagesReceivedListener;
	
	private final Activity context;
	/**
	 * Shared by detectLocationRunnable, which schedules it, and the location listener, which
	 * cancels it on the first fix.
	 */
	private Timer checkLocationTimeout;
	
	private int type;
	private int endType;
	
	public MainMultiTask(Activity context, int type, int endType, OnMessagesReceivedListener onMessagesReceivedListener) {
		// Clamps endType to the catalog step; for example, an endType of 7 becomes 3.
		this.endType = endType > TASK_CATALOG_REQUEST ? TASK_CATALOG_REQUEST : endType;
		this.type = type;
		this.context = context;
		this.onMessagesReceivedListener = onMessagesReceivedListener;
		// The injected services must be set here, before execute, because doInBackground uses
		// them.
		RoboGuice.getInjector(context).injectMembersWithoutViews(this);

		// Cancelling before execute makes AsyncTask call onCancelled instead of onPostExecute, so
		// no step runs and the chain stops.
		if (!Utils.isOnline(context))
			this.cancel(true);		
	}
	
	@Override
	protected Integer doInBackground(Void... args) {
		
		switch (type) {
		case TASK_DETECT_LOCATION:
			return detectLocationRunnable.apply(null);
		case TASK_START_REQUEST:
			return startRunnable.apply(null);
		case TASK_LOCATION_CITY_REQUEST:
			// A stored city id makes the server city request unnecessary.
			if (preferencesService.getCityId() != null)
				return RESULT_OK;
			else
				return requestCityRunnable.apply(null);
		case TASK_CATALOG_REQUEST:
			return updateCatalogRunnable.apply(null);
		default:
			return RESULT_OK;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Null comes from detectLocationRunnable while it waits for a fix; the chain then
		// continues only from the listener's RESULT_OK.
		if (result == null)
			return;
		
		// Example: with type 0 and endType 3, steps 1, 2 and 3 are each launched in turn, and the
		// catalog step launches nothing more.
		if (result == RESULT_OK && type < endType && type < TASK_CATALOG_REQUEST) {
			int newType = type + 1;
			Pair<Double, Double> location = preferencesService.getLocation();
			// The city request is launched only when a stored location has nonzero latitude and
			// longitude; otherwise the chain ends after registration.
			if (newType != TASK_LOCATION_CITY_REQUEST || (location != null && location.first != 0 && location.second != 0))
				new MainMultiTask(this.context, newType, endType, onMessagesReceivedListener).execute();
		} else if (result == RESULT_ERR)
			informer.showToast(R.string.offline_error);
	}
	
	private final Function<Void, Integer> startRunnable = new Function<Void, Integer>() {
		
		@Nullable
		@Override
		public Integer apply(@Nullable Void nothing) {

			// Registers using the default city string from resources.
			StartServerResponse response = registerClientService.performRequest(
					context.getString(R.string.default_city),
					null,
					false);
			// A missing response or header counts as a failure and leads to the offline toast.
			if (response == null || response.getHeader() == null)
				return RESULT_ERR; 
			
			// Runs inside doInBackground, so the listener is called on the worker thread.
			if (onMessagesReceivedListener != null)
				onMessagesReceivedListener.onMessageReceived(response.getHeader().getMessages());
			
			return RESULT_OK;
		}
	};
	
	private final LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// The first fix is stored, then updates are stopped, the timeout cancelled and the
			// waiting dialog closed, so the timeout cannot later send the user to city selection.
			preferencesService.setLocation(location.getLatitude(), location.getLongitude());
			// Removing updates stops later fixes from calling onPostExecute again.
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			if (checkLocationTimeout != null)
				checkLocationTimeout.cancel();
			informer.dismissLoadingDialog();
			// Updates were requested on the UI thread, so this callback and the chained execute
			// run there too.
			MainMultiTask.this.onPostExecute(RESULT_OK);
		}
	};
	
	private final Function<Void, Integer> detectLocationRunnable = new Function<Void, Integer>() {
		
		@Nullable
		@Override
		public Integer apply(@Nullable Void nothing) {
			// Clears any earlier timer and listener so repeated detection does not stack
			// callbacks.
			if (checkLocationTimeout != null)
				checkLocationTimeout.cancel();
			final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(locationListener);
			// A cached passive fix is used at once, with no waiting.
			Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				preferencesService.setLocation(location.getLatitude(), location.getLongitude());
				return RESULT_OK;
			} else if ((preferencesService.getLocation() == null ||
						preferencesService.getLocation().first == 0 || preferencesService.getLocation().second == 0 )&&
						preferencesService.getCityId() == null) {
				try {
					// requestLocationUpdates without a Looper needs a Looper thread, and the
					// AsyncTask worker thread has none, so the request is posted to the UI thread.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							informer.showLoadingDialog(R.string.detect_location);
						
							try {
							// Minimum time 0 ms and minimum distance 1 metre between updates.
							if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1, locationListener);
							if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
								locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 1, locationListener);
							} catch (IllegalArgumentException e) {
								// provider not available, rely on the timeout
							}
						}
					});
				} catch (Exception e) {
					return RESULT_ERR;
				}
				
				// Fires after LOCATION_TIMEOUT unless onLocationChanged cancels it first.
				checkLocationTimeout = new Timer();
				checkLocationTimeout.schedule(new TimerTask() {
					
					@Override
					public void run() {
						locationManager.removeUpdates(locationListener);
						// Default city and country are filled in only when no city is already
						// stored.
						if (preferencesService.getCity() == null) {
							preferencesService.setCity(context.getString(R.string.default_city));
							preferencesService.setRegion(null);
							preferencesService.setCountry(context.getString(R.string.default_country));
						}
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								informer.dismissLoadingDialog();
								informer.showToast(R.string.detect_location_fail);
								// Marks this task cancelled, then lets the user choose a city with
								// request code 0.
								MainMultiTask.this.cancel(true);
								context.startActivityForResult(
										new Intent(context, 
												SelectCityActivity.class), 0);
							}
						});
					}
					
				}, LOCATION_TIMEOUT);
				
				// Null makes onPostExecute return without chaining; progress now depends on the
				// listener.
				return null;
			} else
				return RESULT_OK;
		}
	};
	
	private final Function<Void, Integer> requestCityRunnable = new Function<Void, Integer>() {
		
		@Override
		public Integer apply(Void ignored) {
			// Only the presence of a response is checked; its content is not read here.
			AbstractServerResponse response = determineLocationService.performRequest();
			
			if (response == null)
				return RESULT_ERR; 
			else 
				return RESULT_OK;
		}
	};
	
	private final Function<Void, Integer> updateCatalogRunnable = new Function<Void, Integer>() {
		
		@Override
		public Integer apply(Void ignored) {
			CatalogRootServerResponse response = catalogRootService.performRequest();
			// A missing or incomplete catalog still returns RESULT_OK, so no error toast is shown
			// and the chain simply ends.
			if (response == null || response.getResponse() == null || response.getResponse().getCategories() == null)
				return RESULT_OK;
			
			//save catalog
			try {
				Utils.serializeJson(
						context,
						context.getString(R.string.file_name_catalog), 
						response);
							
				// The hash and the in-memory categories are updated only after the file write
				// succeeds.
				preferencesService.setCatalogHash(response.getResponse().getCatalogHash());
				MainActivity.catalogObject.setCategories(response.getResponse().getCategories());
			} catch (IOException e) {
				// A write failure is recorded and the step still reports success.
				ExceptionHandler.saveException(e, null);
			}

			return RESULT_OK;
		}
	};	

	/**
	 * Receives the server messages from the registration response header.
	 */
	public static interface OnMessagesReceivedListener {
		public void onMessageReceived(List<AbstractServerResponse.ServerMessage> messages);
	}
}
