/*
 * Stand-in for the push backend's device registration (GET /deviceRegistration?appid=...&appname=...
 * &platform=...&devicetoken=...&devicetype=...&server=...&certiname=...&devicezone=...&topic=...),
 * which FcmRegistrationIntentService calls with the device's FCM token. It checks the request as the
 * backend must (an app id, a platform and a device token are required), records each accepted
 * registration by its token (a later one for the same token replaces it), and answers with the
 * plain text the app compares against: "success", or "failure" with status 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceRegistration implements HttpHandler {

    static final String PATH = "/deviceRegistration";

    /** The registrations accepted so far, by device token, each as its request parameters. */
    private static final Map<String, Map<String, String>> REGISTRATIONS = new LinkedHashMap<>();

    /** The accepted registrations, oldest first. */
    public static List<Map<String, String>> registrations() {
        synchronized (REGISTRATIONS) {
            return new ArrayList<>(REGISTRATIONS.values());
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        boolean valid = !isEmpty(params.get("appid")) && !isEmpty(params.get("platform"))
                && !isEmpty(params.get("devicetoken"));
        if (valid) {
            synchronized (REGISTRATIONS) {
                REGISTRATIONS.remove(params.get("devicetoken"));
                REGISTRATIONS.put(params.get("devicetoken"), Collections.unmodifiableMap(params));
            }
        }
        StandInServer.reply(exchange, valid ? 200 : 400, "text/plain; charset=UTF-8",
                (valid ? "success" : "failure").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
