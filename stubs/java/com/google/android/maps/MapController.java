// Stand-in for the Google Maps add-on (Maps API v1): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.invalidate();
        return mapView.zoom;
    }

    public boolean zoomIn() {
        return setZoom(mapView.zoom + 1) > 0;
    }

    public boolean zoomOut() {
        return setZoom(mapView.zoom - 1) > 0;
    }
}
