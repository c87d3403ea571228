// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, which
// needs the Google Play services app). The descriptors only record their source; as in the real
// factory, fromAsset does not open the asset (a bad name only shows when the image is drawn), and
// defaultMarker rejects a hue outside [0, 360).
package com.google.android.gms.maps.model;

/**
 * Needs no maps initialisation here, unlike the real factory, which throws.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(assetName, null);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("Hue must be in the range [0, 360): " + hue);
        }
        return new BitmapDescriptor(null, hue);
    }
}
