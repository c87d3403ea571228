/*
 * Stand-in for the HTTP services the app calls (directions, news feed, promotion list, pack server,
 * device registration, media files), which can't be had here: one small local HTTP server, grown
 * endpoint by endpoint. Runs and tests start it; the system property standin.server (see
 * app.data.AppConfig.service) points the app's URLs at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

public final class StandInServer {

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server at the address of the system property standin.server, once per process. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI address = URI.create(System.getProperty("standin.server", "http://127.0.0.1:18765"));
        // The HttpServer listens on a free loopback port behind RequestLineFront, which takes the public address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/packagedownloads", new PackServerHandler());
        server.createContext(DeviceRegistration.PATH, new DeviceRegistration());
        server.createContext(MediaFiles.PATH, new MediaFiles());
        server.createContext(NewsFeedService.PATH, new NewsFeedService());
        server.createContext(PromotionService.PATH, new PromotionService());
        server.createContext(DirectionsHandler.PATH, new DirectionsHandler());
        server.start();
        RequestLineFront.start(new InetSocketAddress(address.getHost(), address.getPort()), server.getAddress());
    }

    /** Writes a whole response. */
    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server at " + System.getProperty("standin.server", "http://127.0.0.1:18765"));
    }
}
