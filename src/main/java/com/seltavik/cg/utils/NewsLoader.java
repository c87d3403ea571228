package com.seltavik.cg.utils;

import android.os.Handler;
import android.os.Looper;

import com.seltavik.cg.activity.ActivityHomeNew;

import app.data.AppConfig;
import app.model.EventItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Refreshes the cached news items that the flyer shows (ActivityHomeNew.searchableCategories)
 * from the same RSS feed as the news screen: every item's title, link, description and pubDate
 * become an EventItem. The feed is read off the main thread, and the cache is replaced on the main
 * thread, only when the feed gave at least one item, so a failed load keeps the old items.
 */
public class NewsLoader {

    /**
     * A single worker thread, so two feed reads never run side by side.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** One load at a time: the flyer may ask again before the previous load has finished. */
    private static boolean loading = false;

    public NewsLoader() {
    }

    /** Starts loading the feed in the background; returns at once. */
    public void loadNews() {
        // The check and the set share one lock, so two callers cannot both start a load.
        synchronized (NewsLoader.class) {
            if (loading) {
                return;
            }
            loading = true;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<EventItem> items = fetchItems();
                // The cache field is assigned only on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!items.isEmpty()) {
                            ActivityHomeNew.searchableCategories = items;
                        }
                        // The flag is cleared only after the new items are in place. If fetchItems
                        // threw, the flag would stay true and no later load could start.
                        synchronized (NewsLoader.class) {
                            loading = false;
                        }
                    }
                });
            }
        });
    }

    private ArrayList<EventItem> fetchItems() {
        ArrayList<EventItem> items = new ArrayList<>();
        String xml = new HttpFetcher().getResponse(AppConfig.newsFeedBaseUrl + "/news/world/europe/rss.xml", false);
        // Null means a failed or non-2xx request. Returning an empty list keeps the old cache.
        if (xml == null || xml.trim().isEmpty()) {
            return items;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so the remote feed cannot pull in external entities.
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // A parser without that feature at least leaves entity references unexpanded.
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            document.getDocumentElement().normalize();
            // Matches "item" elements anywhere in the document, in document order.
            NodeList nodes = document.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                String title = textOf(element, "title");
                String link = textOf(element, "link");
                // An item without a title or a link can be neither shown nor opened.
                if (title == null || link == null) {
                    continue;
                }
                String description = textOf(element, "description");
                String pubDate = textOf(element, "pubDate");
                items.add(new EventItem(title, link, description == null ? "" : description,
                        pubDate == null ? "" : pubDate));
            }
        } catch (Exception e) {
            // An error partway through still returns the items parsed before it.
            e.printStackTrace();
        }
        return items;
    }

    /** The text of the item's first child element with this tag, or null when it has none. */
    private static String textOf(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // This searches all descendants, not only direct children, and getTextContent joins all
        // nested text.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }
}
