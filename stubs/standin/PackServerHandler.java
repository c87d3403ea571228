/*
 * Stand-in for the pack server (AppConfig.packServerUrl, "/packagedownloads"), which can't be had here.
 * It answers the two requests the app makes:
 *   ?act=getkey&packageId=..&version=..&clientKey=..   a download token for a pack (PackDownloadTask)
 *   ?act=download&packageId=..[&token=..]              the pack archive (the system download manager)
 * Its catalogue is packs.txt beside this file. A download token is a purchase check made against the
 * store's purchase records, which can't be had here either, so every pack is refused: getkey answers a
 * JSON refusal (status other than "false", the value PackDownloadTask reads as a granted token) and
 * download answers 403, since no token was ever issued. Every request is recorded for the tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PackServerHandler implements HttpHandler {

    private static final File CATALOGUE = new File("stubs/standin/packs.txt");
    private static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    /** The query parameters of every request received so far, oldest first. */
    public static List<Map<String, String>> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        RECEIVED.add(query);
        String act = query.get("act");
        String packageId = query.get("packageId");
        if (!"getkey".equals(act) && !"download".equals(act)) {
            json(exchange, 400, "Unknown action.", null);
            return;
        }
        if (packageId == null || packageId.isEmpty()) {
            json(exchange, 400, "No packageId.", null);
            return;
        }
        String version = catalogue().get(packageId);
        if (version == null) {
            json(exchange, 404, "Unknown package " + packageId + ".", null);
            return;
        }
        if ("getkey".equals(act)) {
            if (query.get("version") == null || query.get("clientKey") == null) {
                json(exchange, 400, "getkey needs version and clientKey.", null);
                return;
            }
            // The purchase check: no purchase of the package is on record for this client.
            json(exchange, 200, "No purchase of " + packageId + " for this client.", version);
        } else {
            // No token is ever issued, so none is valid (an image pack asks without one).
            json(exchange, 403, query.containsKey("token") ? "Invalid download token." : "No download token.", null);
        }
    }

    private static void json(HttpExchange exchange, int status, String message, String version) throws IOException {
        String body = "{\"status\":\"true\",\"message\":\"" + message.replace("\"", "'") + "\""
                + (version == null ? "" : ",\"version\":\"" + version + "\"") + "}";
        StandInServer.reply(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> catalogue() throws IOException {
        Map<String, String> packs = new HashMap<>();
        for (String line : Files.readAllLines(CATALOGUE.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !parts[0].startsWith("#")) {
                packs.put(parts[0], parts[1]);
            }
        }
        return packs;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}
