// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, which needs
// the Google Play services app). The real one wraps an image inside Play services; this one only
// records what it was made from (an asset path or a default-marker hue), since nothing is drawn.
// getAssetName() and getHue() are stand-in only (the real class has no public members): tests
// read them.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final String assetName;
    private final Float hue;

    BitmapDescriptor(String assetName, Float hue) {
        this.assetName = assetName;
        this.hue = hue;
    }

    /** Stand-in only: the asset path given to fromAsset, or null for a default marker. */
    public String getAssetName() {
        return assetName;
    }

    /** Stand-in only: the hue given to defaultMarker, or null for an asset image. */
    public Float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return assetName != null ? "BitmapDescriptor(asset " + assetName + ")" : "BitmapDescriptor(hue " + hue + ")";
    }
}
