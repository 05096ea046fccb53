/*
 * When a notification is tapped, this activity brings the app's launch activity to the front.
 * After a short delay it passes the notification's title, message and id to the registered click
 * delegate and closes itself. First creation and later re-delivered intents both go through
 * onNewIntent, so the handling is the same either way. The extras keys it reads match those
 * MRGSGCMIntentService puts on its notification intent, and the local flag picks between the
 * local-push and remote-push delegates.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import org.jetbrains.annotations.NotNull;

/**
 *
 * Активити обрабатывающая нотификации при возвращении в приложение
 */
public class MRGSGCMActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Sends the creating intent through the same handler that intents delivered to an
            // existing instance use.
            this.onNewIntent(this.getIntent());
        }

        @Override
        public void onNewIntent(@NotNull Intent intent) {
            CustomLog.v("MRGSGCMActivity onNewIntent");
            final String packageName = this.getPackageName();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // CLEAR_TOP with SINGLE_TOP brings an already running launch activity forward instead
            // of stacking a new copy on top of it.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(launchIntent);


            // The extras are copied into a final local so the delayed Runnable can still read them
            // after this method returns.
            final Bundle extras = intent.getExtras();
            Handler h = new Handler();
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    if( extras != null ){
                        String title = extras.getString("MRGSNotificationTitle");
                        String msg = extras.getString("MRGSNotificationMessage");
                        int notifyId = extras.getInt("MRGSNotificationId");
                        // Remote notifications built by MRGSGCMIntentService never set this extra,
                        // so they default to false and go to the remote-push delegate.
                        boolean isLocal = extras.getBoolean("MRGSNotificationIsLocal", false);

                        CustomLog.vp("title = "+title);
                        CustomLog.vp("msg = "+msg);
                        CustomLog.vp("notifyId = "+notifyId);

                        MRGSPushNotificationHandler.MRGSPushNotificationDelegate _delegate;
                        if (isLocal){
                            _delegate = MRGSLocalPushService._delegate;
                        }else{
                            _delegate = MRGSPushNotificationHandler._delegate;
                        }
                        if( _delegate != null ){
                            _delegate.clickOnNotification(notifyId, title, msg, isLocal);
                        }
                        // Finishing sits inside the extras check, so the activity closes itself
                        // only when extras were present.
                        MRGSGCMActivity.this.finish();
                    }//if( extras != null )
                }
            };
            // The callback is posted 100 ms later on this thread's queue, after the request to
            // start the launch activity has been made.
            h.postDelayed(r, 100);
        }//onNewIntent(Intent intent)
}//Class
