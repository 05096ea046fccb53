// Stand-in for the Google Maps add-on (Maps API v1): turns screen pixels of a MapView into points
// and back, at 256 * 2^zoom pixels around the world.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Linear in latitude, unlike the library's Mercator projection.
     */
    private double microdegreesPerPixel() {
        return 360e6 / (256 * Math.pow(2, mapView.zoom));
    }

    public GeoPoint fromPixels(int x, int y) {
        double step = microdegreesPerPixel();
        return new GeoPoint((int) (mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2) * step),
                (int) (mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2) * step));
    }

    public Point toPixels(GeoPoint point, Point out) {
        double step = microdegreesPerPixel();
        Point result = out == null ? new Point() : out;
        result.x = (int) (mapView.getWidth() / 2 + (point.getLongitudeE6() - mapView.center.getLongitudeE6()) / step);
        result.y = (int) (mapView.getHeight() / 2 - (point.getLatitudeE6() - mapView.center.getLatitudeE6()) / step);
        return result;
    }
}
