/*
 * Passes every received broadcast intent unchanged to TorgPushService, then sets RESULT_OK with no
 * data or extras as the result of an ordered broadcast.
 */
package ru.pelraro.android.torg.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TorgPushReceiver extends BroadcastReceiver {
  /*
   * (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  @Override
  public final void onReceive(Context context, Intent intent)
  {

    TorgPushService.runIntentInService(context, intent);

    setResult(Activity.RESULT_OK, null, null);
  }
}
