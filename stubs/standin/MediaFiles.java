/*
 * Stand-in for the media bucket (GET /media_assets/<image name>) from which the word-of-the-day
 * notification (WodGenerateNotificationService, WodNotificationTask) fetches an entity's image when
 * it has no local copy, and which push messages may name as their picture. It serves the image
 * files kept beside it in media_assets/, one per image name of the shipped data's free entities
 * (the only ones the word of the day picks); a name it does not hold gets 404, as the bucket does.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class MediaFiles implements HttpHandler {

    static final String PATH = "/media_assets/";

    private static final Path FOLDER = Paths.get("stubs", "standin", "media_assets");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        // One file name, no folders: anything else is not an image of the bucket.
        Path file = FOLDER.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !file.getParent().equals(FOLDER.normalize())
                || !Files.isRegularFile(file)) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.reply(exchange, 200, contentType(name), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }
}
