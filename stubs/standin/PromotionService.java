/*
 * Stand-in for the cross-promotion service (GET /promotion?appid=..&platform=android) that
 * CrousalActivityNew asks for the other apps to promote. The promotion list is kept beside it in
 * promotions.json, in the service's answer form: {"status":1,"promotions":{"more_apps":[...],
 * "featured_apps":[...]}}, each app with app_name, image_url, android_id, description,
 * product_line, app_category and kids_flag. The list holds Android apps only: a request for
 * another platform gets {"status":0} (no promotions), and a request without an appid or a
 * platform is refused (400).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

final class PromotionService implements HttpHandler {

    static final String PATH = "/promotion";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String appId = params.get("appid");
        String platform = params.get("platform");
        if (appId == null || appId.isEmpty() || platform == null || platform.isEmpty()) {
            StandInServer.reply(exchange, 400, "text/plain", "appid and platform are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = "android".equalsIgnoreCase(platform)
                ? Files.readAllBytes(Paths.get("stubs", "standin", "promotions.json"))
                : "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
        StandInServer.reply(exchange, 200, "application/json; charset=UTF-8", body);
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
        return params;
    }
}
