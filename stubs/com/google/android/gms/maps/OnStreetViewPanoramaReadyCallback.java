// Stand-in for com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback (play-services-maps,
// which needs the Google Play services app). SupportStreetViewPanoramaFragment
// .getStreetViewPanoramaAsync calls it on the main thread.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
