// Stand-in for the Facebook SDK (the served versions lack this static call): an ad attribution
// service, so the install ping is only written to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class Settings {

    public static void publishInstallAsync(Context context, String applicationId) {
        Log.d("Facebook", "install of " + context.getPackageName());
    }
}
