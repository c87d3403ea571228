package app.geometry.maps.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * Distances and bearings on the Earth's sphere for the place map: the same functions as
 * android-maps-utils' SphericalUtil (which the route screen calls directly), under the names the
 * place screen uses. Distances are in metres, headings in degrees clockwise from north.
 */
public final class GeoUtils {

    private GeoUtils() {
    }

    /** The great-circle distance between two points, in metres. */
    public static double distanceBetween(LatLng from, LatLng to) {
        return SphericalUtil.computeDistanceBetween(from, to);
    }

    /** The initial heading from one point to another, in degrees within [-180, 180). */
    public static double headingBetween(LatLng from, LatLng to) {
        return SphericalUtil.computeHeading(from, to);
    }

    /** The point reached by going distance metres from the start along the given heading. */
    public static LatLng offset(LatLng from, double distance, double heading) {
        return SphericalUtil.computeOffset(from, distance, heading);
    }
}
