package e.c.a.streetview;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions web service response ("routes" → "legs" → "steps", each step with an
 * encoded "polyline"). Each route becomes one list of points in travel order; every point is a map
 * with "lat" and "lng" (decimal degrees) and the route's totals "distance" (metres) and "duration"
 * (seconds), summed over its legs, all as text.
 */
public class DirectionsJsonParser {

    public List<List<HashMap<String, String>>> parse(JSONObject json) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // A reply without "routes" gives an empty list.
        JSONArray jRoutes = json.optJSONArray("routes");
        if (jRoutes == null) {
            return routes;
        }
        try {
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).optJSONArray("legs");
                if (jLegs == null) {
                    // A route without legs adds no path, so list positions may differ from the
                    // reply's route order.
                    continue;
                }
                List<LatLng> points = new ArrayList<>();
                long distance = 0;
                long duration = 0;
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONObject leg = jLegs.getJSONObject(j);
                    distance += valueOf(leg, "distance");
                    duration += valueOf(leg, "duration");
                    JSONArray jSteps = leg.optJSONArray("steps");
                    for (int k = 0; jSteps != null && k < jSteps.length(); k++) {
                        String encoded = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        // The decoded points of every step of every leg join into one path in
                        // travel order.
                        points.addAll(PolyUtil.decode(encoded));
                    }
                }
                List<HashMap<String, String>> path = new ArrayList<>();
                for (LatLng point : points) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("lat", Double.toString(point.latitude));
                    map.put("lng", Double.toString(point.longitude));
                    // Every point repeats the route totals. Legs of 1200 m and 800 m put "2000" on
                    // each point.
                    map.put("distance", Long.toString(distance));
                    map.put("duration", Long.toString(duration));
                    path.add(map);
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /** The numeric "value" of a leg's "distance" or "duration" object; 0 when absent. */
    private static long valueOf(JSONObject leg, String name) {
        JSONObject field = leg.optJSONObject(name);
        // A missing or non-numeric "value" counts as 0 in the sum.
        return field == null ? 0 : field.optLong("value", 0);
    }
}
