// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, which needs the Google
// Play services app). Nothing is drawn: the map keeps the markers, polylines, camera, settings and
// listeners set on it so that the app's code runs and tests can look at them.
// - Camera: moveCamera/animateCamera apply the update at once (zoom clamped to [2, 21]). An
//   animation's CancelableCallback gets onFinish on the main thread after durationMs, or onCancel
//   when another camera change comes first, as on the real map.
// - Info windows: Marker.showInfoWindow() asks the InfoWindowAdapter for getInfoWindow and, when that
//   is null, getInfoContents, as the real map does; only one window is open at a time.
// - OnMapLoadedCallback: the map counts as rendered once SupportMapFragment has delivered it, and a
//   callback set after that runs at once (the real map also calls it once).
// - Listeners are never fired by the map itself (there are no touches); the getters marked
//   "stand-in only" let a test fire them. Those getters are not in the real API.
// Like the real map, it is to be used on the main thread.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // The zoom range of the normal map type.
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Owner owner = new Owner();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private Runnable animationEnd;
    private CancelableCallback animationCallback;

    private boolean buildingsEnabled = true;
    private boolean indoorEnabled = true;
    private boolean trafficEnabled = false;
    private final int[] padding = new int[4];

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;

    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, owner);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline (and so any open info window). Settings and listeners stay. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelAnimation();
        cameraPosition = clampZoom(update.applyTo(cameraPosition));
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        cameraPosition = clampZoom(update.applyTo(cameraPosition));
        final CancelableCallback finished = callback;
        animationCallback = callback;
        animationEnd = new Runnable() {
            @Override
            public void run() {
                animationEnd = null;
                animationCallback = null;
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        // A durationMs of zero or less is not checked in this stub, so onFinish is just posted to
        // run as soon as possible; the real map throws IllegalArgumentException unless durationMs
        // is strictly positive.
        mainHandler.postDelayed(animationEnd, durationMs);
    }

    private void cancelAnimation() {
        if (animationEnd != null) {
            mainHandler.removeCallbacks(animationEnd);
            CancelableCallback cancelled = animationCallback;
            animationEnd = null;
            animationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        if (zoom == position.zoom) {
            return position;
        }
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        this.buildingsEnabled = enabled;
    }

    public final boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    /** Returns whether the setting could be applied, which it always can here. */
    public final boolean setIndoorEnabled(boolean enabled) {
        this.indoorEnabled = enabled;
        return true;
    }

    public final boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public final void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Stand-in only: the padding last set, as {left, top, right, bottom}. */
    public final int[] getPadding() {
        return padding.clone();
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    /** Called once when the map has been rendered; at once if it already has been. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (loaded) {
            onMapLoadedCallback = null;
            if (callback != null) {
                callback.onMapLoaded();
            }
        } else {
            onMapLoadedCallback = callback;
        }
    }

    /** The map has been handed to its ready callbacks, so it counts as rendered. */
    void onRendered() {
        loaded = true;
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only: the polylines on the map, in the order they were added. */
    public final List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in only. */
    public final InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** Stand-in only. */
    public final OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    /** Stand-in only. */
    public final OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    /** Stand-in only. */
    public final OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    /**
     * Stand-in only: the view the InfoWindowAdapter gave for the open info window, or null when no
     * window is open or the default window (title and snippet) is shown.
     */
    public final View getInfoWindowView() {
        return infoWindowView;
    }

    /** Keeps the map's lists in step with Marker/Polyline calls made from the model package. */
    private final class Owner implements Marker.Host, Polyline.Host {
        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                infoWindowView = null;
            }
        }

        @Override
        public void showInfoWindow(Marker marker) {
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            // With no view from an adapter, the default window shows the title, so a marker
            // without a title gets no window.
            if (view == null && marker.getTitle() == null) {
                return;
            }
            infoWindowMarker = marker;
            infoWindowView = view;
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void removePolyline(Polyline polyline) {
            polylines.remove(polyline);
        }
    }
}
