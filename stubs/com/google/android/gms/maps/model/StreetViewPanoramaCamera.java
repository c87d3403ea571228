// Stand-in for com.google.android.gms.maps.model.StreetViewPanoramaCamera (play-services-maps, which
// needs the Google Play services app). An immutable Street View camera: zoom, tilt and bearing. As in
// the real class, a negative zoom becomes 0, the tilt must be within [-90, 90] and the bearing is
// normalised into [0, 360).
package com.google.android.gms.maps.model;

/**
 * Not Parcelable here, unlike the real class.
 */
public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        if (!(tilt >= -90.0f && tilt <= 90.0f)) {
            throw new IllegalArgumentException("Tilt needs to be between -90 and 90 inclusive: " + tilt);
        }
        this.zoom = zoom <= 0.0f ? 0.0f : zoom;
        this.tilt = tilt + 0.0f;
        float normalised = bearing % 360.0f;
        if (normalised < 0.0f) {
            normalised += 360.0f;
        }
        this.bearing = normalised == 360.0f ? 0.0f : normalised;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StreetViewPanoramaCamera)) {
            return false;
        }
        StreetViewPanoramaCamera other = (StreetViewPanoramaCamera) o;
        return Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom)
                && Float.floatToIntBits(tilt) == Float.floatToIntBits(other.tilt)
                && Float.floatToIntBits(bearing) == Float.floatToIntBits(other.bearing);
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(zoom);
        result = 31 * result + Float.floatToIntBits(tilt);
        return 31 * result + Float.floatToIntBits(bearing);
    }

    @Override
    public String toString() {
        return "StreetViewPanoramaCamera{zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }

    /** Only bearing(float) is set by the app; zoom and tilt stay 0, the real Builder's defaults. */
    public static final class Builder {
        private float bearing;

        public Builder() {
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(0.0f, 0.0f, bearing);
        }
    }
}
