// Stand-in for com.google.android.gms.maps.model.Polyline (play-services-maps, which needs the
// Google Play services app). It holds the points, width and colour copied from its PolylineOptions
// and stays on its map's polyline list until remove() (GoogleMap.clear() removes every polyline).
// The Host parameter of the constructor is stand-in only: it is how GoogleMap (another package)
// is reached for remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    /** Stand-in only: the map that owns a polyline. */
    public interface Host {
        void removePolyline(Polyline polyline);
    }

    private Host host;
    /**
     * Fixed at creation here, while the real Polyline also has setPoints, setWidth and setColor.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, Host host) {
        this.host = host;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** Takes the polyline off its map. */
    public void remove() {
        if (host != null) {
            Host owner = host;
            host = null;
            owner.removePolyline(this);
        }
    }
}
