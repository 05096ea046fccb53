/*
 * Push handling built on the GCM library: register and unregister start or end the device's
 * registration, runIntentInService routes the library's broadcasts here, and the library calls
 * back into this class. The blocking server call in onRegistered relies on those callbacks running
 * off the UI thread.
 */
package ru.pelraro.android.torg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import roboguice.RoboGuice;
import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.activities.MainActivity;
import ru.pelraro.android.torg.server.pushRegistration.IPushRegistrationService;
import ru.pelraro.android.torg.utils.Constants;
import ru.pelraro.android.torg.utils.Utils;

/**
 * Horoscope pushes: registers the device with the push service and sends its token to the push
 * server; a push message marks the horoscope as updated, tells the open screens and posts a
 * notification that opens the launcher screen with the update.
 */
public class TorgPushService extends GCMBaseIntentService {

	private static final String TAG = Utils.logTag(TorgPushService.class);
	/**
	 * A fixed id, so each new push replaces the earlier notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	public static void register(Context context, PreferencesService preferencesService) {
		// These checks throw when the device or the manifest lacks what GCM needs, before any
		// registration is tried.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		GCMRegistrar.register(context, Constants.PUSH_SENDER_ID);
	}

	public static void unregister(Context context, PreferencesService preferencesService) {
		GCMRegistrar.unregister(context);
	}

	/**
	 * Hands a broadcast of the push service to this service.
	 */
	public static void runIntentInService(Context context, Intent intent) {
		// Points the received intent at this service, so the library's handling runs here.
		intent.setClassName(context, TorgPushService.class.getName());
		context.startService(intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		IPushRegistrationService registrationService = RoboGuice.getInjector(context).getInstance(IPushRegistrationService.class);
		// A non-null answer counts as success; the date is saved only then, so a failed send
		// leaves the earlier date in place.
		if (registrationService.performRequest(registrationId) != null) {
			RoboGuice.getInjector(context).getInstance(PreferencesService.class).setLastPushRegistrationDate(System.currentTimeMillis());
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Unregistered from pushes");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Set before the broadcast, so receivers that read the preferences already see the update.
		RoboGuice.getInjector(context).getInstance(PreferencesService.class).setPushUpdateExists(true);
		context.sendBroadcast(new Intent(Constants.PARAM_HOROSCOPE_PUSH_UPDATE));

		Intent open = new Intent(context, MainActivity.class);
		open.putExtra(Constants.PARAM_HOROSCOPE_PUSH_UPDATE, true);
		// NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses a
		// launcher screen that is already on top.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// An optional extra; without it the default update text is shown.
		String message = intent.getStringExtra("message");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras; auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.side_bar_horoscope)
				.setContentTitle(context.getString(R.string.new_horoscope_message))
				.setContentText(message != null ? message : context.getString(R.string.notify_about_update))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "Push registration failed: " + errorId);
	}
}
