// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, which needs the Google
// Play services app). It holds the settings copied from its MarkerOptions and stays on its map's
// marker list until remove() (GoogleMap.clear() removes every marker). showInfoWindow() has the map ask its
// InfoWindowAdapter for the window's view, as the real map does.
// The Host parameter of the constructor is stand-in only: it is how GoogleMap (another package)
// is reached for remove() and the info window.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Stand-in only: the map that owns a marker. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private Host host;
    private LatLng position;
    /**
     * Fixed at creation here, while the real Marker also has setTitle and setSnippet.
     */
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private final boolean draggable;

    public Marker(MarkerOptions options, Host host) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only (the real Marker has no icon getter): tests read the icon set on it. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Does nothing once the marker has been removed from its map. */
    public void showInfoWindow() {
        if (host != null) {
            host.showInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return host != null && host.isInfoWindowShown(this);
    }

    /** Takes the marker off its map; later calls on it only change this object. */
    public void remove() {
        if (host != null) {
            Host owner = host;
            host = null;
            owner.removeMarker(this);
        }
    }
}
