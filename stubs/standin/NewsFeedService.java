/*
 * Stand-in for the news outlet's "Europe" RSS feed (GET /news/world/europe/rss.xml), which
 * NewsActivityNew and NewsLoader read and which can't be had here. It serves the RSS 2.0 document
 * kept beside it in news.xml (read anew for each request, so an edit shows at once), as the feed
 * does: no DOCTYPE, one item element per story with title, link, description and pubDate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

final class NewsFeedService implements HttpHandler {

    static final String PATH = "/news/world/europe/rss.xml";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        // The context matches by prefix; only the feed's own address is served.
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] feed = Files.readAllBytes(Paths.get("stubs", "standin", "news.xml"));
        StandInServer.reply(exchange, 200, "application/rss+xml; charset=UTF-8", feed);
    }
}
