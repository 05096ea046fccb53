// Stand-in for the Google Maps add-on (Maps API v1): a marked point.
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint point;

    /**
     * Title and snippet are dropped; the library keeps them for getTitle and getSnippet.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
