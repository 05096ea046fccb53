// Stand-in for the Google Maps add-on (Maps API v1), which no registry serves: the activity that
// hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

/**
 * Unlike the library, declares no abstract isRouteDisplayed.
 */
public abstract class MapActivity extends Activity {
}
