// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, which needs the Google
// Play services app). A camera change made by CameraUpdateFactory: given the map's current camera
// it gives the new one. GoogleMap.moveCamera/animateCamera apply it; like the real class it has no
// public members.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
