// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, which needs the
// Google Play services app). Builds the CameraUpdate values the app passes to GoogleMap; each one
// keeps whatever part of the current camera it does not name (as the real updates do). The map
// clamps the resulting zoom to its zoom range.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres on latLng at the given zoom, keeping the tilt and bearing. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Replaces the whole camera. */
    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate(current -> cameraPosition);
    }

    /** One zoom level closer, keeping the target, tilt and bearing. */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(current -> new CameraPosition(current.target, current.zoom + 1.0f, current.tilt, current.bearing));
    }
}
