// Stand-in for the Google Maps add-on (Maps API v1): a layer of marked points; populate() reads
// the items from the subclass, a tap near a point reports its index.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable marker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.marker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (marker == null) {
            return;
        }
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        for (Item item : items) {
            Point point = mapView.getProjection().toPixels(item.getPoint(), null);
            marker.setBounds(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
            marker.draw(canvas);
        }
    }

    /**
     * A tap within the marker's size of an item's point is a tap on that item.
     */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        int reach = marker == null ? 20 : Math.max(marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
        for (int i = 0; i < items.size(); i++) {
            Point at = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            // A square as wide as the marker's larger side counts as a hit, unlike the library's
            // test against the drawn marker's bounds.
            if (Math.abs(at.x - tap.x) <= reach && Math.abs(at.y - tap.y) <= reach) {
                return onTap(i);
            }
        }
        return false;
    }
}
