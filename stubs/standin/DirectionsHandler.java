/*
 * Stand-in for the Google Directions web service (GET /maps/api/directions/json), which needs a key
 * and the internet. It answers in the service's JSON form: routes -> legs -> steps, each step with an
 * encoded "polyline", each leg with "distance" (metres) and "duration" (seconds).
 *
 * There is no road network here: a route goes in straight lines from the origin through the
 * waypoints to the destination, one leg between each pair of stops and one step per leg. Distances
 * are great-circle distances (the mean earth radius of the maps utilities); durations follow from
 * the distance at a fixed speed per mode (driving 40 km/h in town, bicycling 15 km/h, walking
 * 5 km/h). With "optimize:true" the waypoints are put in the order that makes the route shortest,
 * as the real service does, and "waypoint_order" tells the order used.
 *
 * Locations must be "lat,lng" (a "via:" prefix is accepted); addresses and place ids would need
 * geocoding, which the stand-in cannot do, so they get the status NOT_FOUND. The key is not checked.
 * The request RouteDetailViewActivity builds joins the first waypoint straight onto "optimize:true"
 * (no "|" between them) and ends the list with a "|"; the stand-in reads both as the code means them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class DirectionsHandler implements HttpHandler {

    static final String PATH = "/maps/api/directions/json";

    /** Mean earth radius in metres, as com.google.maps.android.SphericalUtil uses. */
    private static final double EARTH_RADIUS = 6371009;
    private static final int MAX_WAYPOINTS = 25;
    /** Above this many waypoints "optimize:true" orders them nearest-first instead of trying every order. */
    private static final int MAX_EXACT_OPTIMIZE = 8;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String body = answer(query(exchange.getRequestURI().getRawQuery()));
        StandInServer.reply(exchange, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The response for the request's parameters. */
    static String answer(Map<String, String> params) {
        String origin = params.get("origin");
        String destination = params.get("destination");
        if (origin == null || origin.isEmpty() || destination == null || destination.isEmpty()) {
            return status("INVALID_REQUEST");
        }
        double speed = speedFor(params.get("mode"));
        if (speed <= 0) {
            return status("INVALID_REQUEST");
        }
        boolean optimize = false;
        List<String> waypointTexts = new ArrayList<>();
        String waypoints = params.get("waypoints");
        if (waypoints != null) {
            if (waypoints.startsWith("optimize:true")) {
                optimize = true;
                waypoints = waypoints.substring("optimize:true".length());
            } else if (waypoints.startsWith("optimize:false")) {
                waypoints = waypoints.substring("optimize:false".length());
            }
            for (String text : waypoints.split("\\|")) {
                if (!text.isEmpty()) {
                    waypointTexts.add(text);
                }
            }
        }
        if (waypointTexts.size() > MAX_WAYPOINTS) {
            return status("MAX_WAYPOINTS_EXCEEDED");
        }
        double[] start = location(origin);
        double[] end = location(destination);
        List<double[]> stops = new ArrayList<>();
        for (String text : waypointTexts) {
            stops.add(location(text));
        }
        if (start == null || end == null || stops.contains(null)) {
            return status("NOT_FOUND");
        }
        int[] order = optimize ? shortestOrder(start, stops, end) : identity(stops.size());

        List<double[]> points = new ArrayList<>();
        points.add(start);
        for (int index : order) {
            points.add(stops.get(index));
        }
        points.add(end);

        String travelMode = params.get("mode") == null ? "DRIVING" : params.get("mode").toUpperCase(Locale.US);
        StringBuilder legs = new StringBuilder();
        double north = -90, south = 90, east = -180, west = 180;
        for (int i = 0; i < points.size() - 1; i++) {
            double[] from = points.get(i);
            double[] to = points.get(i + 1);
            long metres = Math.round(distance(from, to));
            long seconds = Math.round(metres / speed);
            String polyline = encode(from, to);
            String measures = "\"distance\":{\"text\":\"" + distanceText(metres) + "\",\"value\":" + metres + "},"
                    + "\"duration\":{\"text\":\"" + durationText(seconds) + "\",\"value\":" + seconds + "},"
                    + "\"start_location\":" + latLng(from) + ",\"end_location\":" + latLng(to);
            if (i > 0) {
                legs.append(',');
            }
            // Steps carry no "html_instructions" and legs no "start_address" or "end_address",
            // though the service always sends these fields.
            legs.append("{").append(measures).append(",\"steps\":[{").append(measures)
                    .append(",\"polyline\":{\"points\":\"").append(jsonEscape(polyline)).append("\"}")
                    .append(",\"travel_mode\":\"").append(travelMode).append("\"}]}");
        }
        List<double[]> overview = new ArrayList<>();
        for (double[] point : points) {
            north = Math.max(north, point[0]);
            south = Math.min(south, point[0]);
            east = Math.max(east, point[1]);
            west = Math.min(west, point[1]);
            overview.add(point);
        }
        StringBuilder waypointOrder = new StringBuilder();
        for (int i = 0; i < order.length; i++) {
            waypointOrder.append(i > 0 ? "," : "").append(order[i]);
        }
        // "geocoded_waypoints" stays empty and "summary" blank here. The service lists one
        // geocoding entry per origin, waypoint and destination, and it names the main roads in the
        // summary.
        return "{\"geocoded_waypoints\":[],\"routes\":[{"
                + "\"bounds\":{\"northeast\":" + latLng(new double[]{north, east})
                + ",\"southwest\":" + latLng(new double[]{south, west}) + "},"
                + "\"legs\":[" + legs + "],"
                + "\"overview_polyline\":{\"points\":\"" + jsonEscape(encode(overview.toArray(new double[0][]))) + "\"},"
                + "\"summary\":\"\",\"warnings\":[],"
                + "\"waypoint_order\":[" + waypointOrder + "]}],"
                + "\"status\":\"OK\"}";
    }

    /** Metres per second for a travel mode (driving when none is given), or 0 for an unknown mode. */
    private static double speedFor(String mode) {
        if (mode == null || mode.equals("driving")) {
            return 40 / 3.6;
        }
        if (mode.equals("bicycling")) {
            return 15 / 3.6;
        }
        if (mode.equals("walking")) {
            return 5 / 3.6;
        }
        // "transit", a mode the service supports, is refused here with INVALID_REQUEST as well.
        return 0;
    }

    /** {lat, lng} of a "lat,lng" location (optionally "via:lat,lng"), or null when it is not one. */
    private static double[] location(String text) {
        // A "via:" waypoint still starts a new leg here, while the service routes through it
        // without stopping, so it adds no leg there.
        String value = text.startsWith("via:") ? text.substring(4) : text;
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int[] identity(int size) {
        int[] order = new int[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        return order;
    }

    /** The waypoint order giving the shortest route from start through all stops to end. */
    private static int[] shortestOrder(double[] start, List<double[]> stops, double[] end) {
        int n = stops.size();
        if (n > MAX_EXACT_OPTIMIZE) {
            int[] order = new int[n];
            boolean[] used = new boolean[n];
            double[] at = start;
            for (int i = 0; i < n; i++) {
                int best = -1;
                for (int j = 0; j < n; j++) {
                    if (!used[j] && (best < 0 || distance(at, stops.get(j)) < distance(at, stops.get(best)))) {
                        best = j;
                    }
                }
                used[best] = true;
                order[i] = best;
                at = stops.get(best);
            }
            return order;
        }
        int[] best = identity(n);
        double[] bestLength = {length(start, stops, best, end)};
        permute(identity(n), 0, start, stops, end, best, bestLength);
        return best;
    }

    private static void permute(int[] order, int k, double[] start, List<double[]> stops, double[] end,
                                int[] best, double[] bestLength) {
        if (k == order.length) {
            double length = length(start, stops, order, end);
            // Strictly shorter only, so equal lengths keep the order given.
            if (length < bestLength[0] - 1e-6) {
                bestLength[0] = length;
                System.arraycopy(order, 0, best, 0, order.length);
            }
            return;
        }
        for (int i = k; i < order.length; i++) {
            swap(order, k, i);
            permute(order, k + 1, start, stops, end, best, bestLength);
            swap(order, k, i);
        }
    }

    private static void swap(int[] a, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    private static double length(double[] start, List<double[]> stops, int[] order, double[] end) {
        double total = 0;
        double[] at = start;
        for (int index : order) {
            total += distance(at, stops.get(index));
            at = stops.get(index);
        }
        return total + distance(at, end);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The Encoded Polyline Algorithm Format of Google Maps (coordinates rounded to 1e-5 degrees). */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String latLng(double[] point) {
        return "{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}";
    }

    /**
     * Always metric here; the service gives miles and feet for units=imperial.
     */
    private static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        long hours = minutes / 60;
        long rest = minutes % 60;
        return hours + (hours == 1 ? " hour" : " hours") + (rest == 0 ? "" : " " + rest + (rest == 1 ? " min" : " mins"));
    }

    private static String status(String status) {
        return "{\"geocoded_waypoints\":[],\"routes\":[],\"status\":\"" + status + "\"}";
    }

    /** Polylines use characters 63..126, of which only the backslash needs escaping in JSON. */
    private static String jsonEscape(String text) {
        return text.replace("\\", "\\\\");
    }

    /** The decoded parameters of a raw query string. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(name, value);
            }
        }
        return params;
    }
}
