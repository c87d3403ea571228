// Stand-in for com.google.android.gms.maps.StreetViewPanorama (play-services-maps, which needs the
// Google Play services app). No imagery is loaded: the panorama keeps the position, camera and
// settings set on it. animateTo takes the new camera at once (there is nothing to animate), and
// setPosition keeps the given point as is (the real one snaps to the nearest panorama).
// getPosition() is stand-in only (the real class reports the position through getLocation()).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewPanorama {
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0.0f, 0.0f, 0.0f);
    private boolean streetNamesEnabled = true;
    private boolean userNavigationEnabled = true;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Stand-in only: the point last given to setPosition, or null. */
    public LatLng getPosition() {
        return position;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        if (camera == null) {
            throw new NullPointerException("camera must not be null");
        }
        this.camera = camera;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void setStreetNamesEnabled(boolean enabled) {
        this.streetNamesEnabled = enabled;
    }

    public boolean isStreetNamesEnabled() {
        return streetNamesEnabled;
    }

    public void setUserNavigationEnabled(boolean enabled) {
        this.userNavigationEnabled = enabled;
    }

    public boolean isUserNavigationEnabled() {
        return userNavigationEnabled;
    }
}
