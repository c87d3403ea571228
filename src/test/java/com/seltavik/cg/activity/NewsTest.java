/*
 * Opens the drawer's News screen under Robolectric and checks three things: the list its feed task
 * fills, what a tap on a card starts, and the wait dialog when the feed cannot be fetched. The
 * third test serves its own RSS from a JDK HttpServer on a loopback port and points
 * AppConfig.newsFeedBaseUrl at it. It then compares what the screen lists with what NewsLoader
 * keeps in ActivityHomeNew.searchableCategories. Both static fields live for the whole process, so
 * @Before clears the cache and @After restores the URL and stops the server.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.host.Host;
import com.seltavik.cg.utils.NewsLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import app.data.AppConfig;

/** The news screen from the drawer: the feed read and parsed as the code does, and an article opened. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Read when the test instance is built, before any test changes it, so restoreFeed can put
     * back the URL each test started with.
     */
    private final String feedUrl = AppConfig.newsFeedBaseUrl;
    /**
     * Only the feed-parsing test creates a server; in the other tests it stays null, which is why
     * teardown checks it.
     */
    private HttpServer feedServer;
    /**
     * The test thread writes this and the server's handler thread reads it on each request, hence
     * volatile; assigning a new body between two screen openings serves a different feed without
     * restarting the server.
     */
    private volatile String feed;

    @Before
    public void noCachedNews() {
        // Cleared before each test so the wait on searchableCategories becoming non-null sees the
        // value set by this test's own NewsLoader call, not one left by an earlier test.
        ActivityHomeNew.searchableCategories = null;
    }

    @After
    public void restoreFeed() {
        AppConfig.newsFeedBaseUrl = feedUrl;
        if (feedServer != null) {
            // A zero delay closes the listener at once, so the loopback port and handler thread do
            // not outlive the test.
            feedServer.stop(0);
        }
    }

    @Test
    public void newsListsTheFeedAndOpensAnArticle() throws Exception {
        Activity news = SectionScreens.tapDrawer(SectionScreens.home(), "News");
        RecyclerView list = loaded(news);

        // The default feed gives twelve cards; Host.visibleTexts returns a card's texts as title,
        // date, then description.
        assertEquals(12, list.getAdapter().getItemCount());
        View first = card(list, 0);
        assertEquals(Arrays.asList("Night trains add a Paris to Vienna route", "Mon, 14 Dec 2026 07:45:00 GMT",
                "A new sleeper service will run three times a week from the spring timetable."), Host.visibleTexts(first));
        card(list, 1).performClick();
        // The tap's intent is read from the shadow, so no browser is started; it must be a VIEW
        // intent carrying the story's link as its data.
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals(Uri.parse("https://news.example/europe/carcassonne-ramparts-reopen"), article.getData());
    }

    @Test
    public void unreachableFeedEndsTheWaitWithAnEmptyList() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        // Changed after home() is built but before the tap, so only the News screen's fetch uses
        // the address, which the test treats as unreachable.
        AppConfig.newsFeedBaseUrl = "http://127.0.0.1:9";
        Activity news = SectionScreens.tapDrawer(home, "News");

        // Right after the tap the feed task's ProgressDialog is the latest dialog, so it can be
        // caught before the fetch ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fetching data", shadowOf(progress).getMessage().toString());
        RecyclerView list = loaded(news);
        // A failed fetch still attaches an adapter, with no items; the dialog is gone and the
        // screen stays open.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(progress.isShowing() || news.isFinishing());
    }

    @Test
    public void feedParsingOfTheNewsScreenAndTheFlyerCache() throws Exception {
        ActivityHomeNew home = SectionScreens.home();
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort();
        // a backlog of 0 takes the default.
        feedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path must match what the feed request asks for under the base URL; the handler reads
        // the feed field at request time, so each request gets the current body.
        feedServer.createContext("/news/world/europe/rss.xml", exchange -> {
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not the string length, so
            // multi-byte characters are still framed correctly.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        feedServer.start();
        AppConfig.newsFeedBaseUrl = "http://127.0.0.1:" + feedServer.getAddress().getPort();

        // the second story has no pubDate: the news screen stops before it, the flyer's cache keeps it
        feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Europe</title>"
                + item("One", "https://news.example/1", "Mon, 14 Dec 2026 07:00:00 GMT")
                + item("Two", "https://news.example/2", null)
                + item("Three", "https://news.example/3", "Mon, 14 Dec 2026 09:00:00 GMT")
                + "</channel></rss>";
        RecyclerView list = loaded(SectionScreens.tapDrawer(home, "News"));
        // Only "One" is listed: the screen stops at the first story with no pubDate, so "Three" is
        // dropped too.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("One", Host.visibleTexts(card(list, 0)).get(0));
        new NewsLoader().loadNews();
        // NewsLoader fetches in the background; the cache was cleared in @Before, so the wait ends
        // when the loader sets it.
        SectionScreens.until(() -> ActivityHomeNew.searchableCategories != null);
        assertEquals(3, ActivityHomeNew.searchableCategories.size());
        assertEquals("Two", ActivityHomeNew.searchableCategories.get(1).getTitle());
        // The story with no pubDate is kept in the cache, with an empty date.
        assertEquals("", ActivityHomeNew.searchableCategories.get(1).getDate());

        // a feed with a DOCTYPE is refused: no stories on the screen, and the cache keeps the last good ones
        feed = "<?xml version=\"1.0\"?><!DOCTYPE rss [<!ENTITY x \"y\">]><rss version=\"2.0\"><channel>"
                + item("Four", "https://news.example/4", "Mon, 14 Dec 2026 10:00:00 GMT") + "</channel></rss>";
        list = loaded(SectionScreens.tapDrawer(home, "News"));
        assertEquals(0, list.getAdapter().getItemCount());
        // Kept so the list after the refused load can be compared with equals and shown to be
        // unchanged.
        Object cached = ActivityHomeNew.searchableCategories;
        new NewsLoader().loadNews();
        // A refused feed changes no field that could be polled, so the test waits a fixed half
        // second and then idles the main looper briefly.
        Thread.sleep(500);
        Host.idle(Duration.ofMillis(100));
        assertEquals(cached, ActivityHomeNew.searchableCategories);
        assertEquals(3, ActivityHomeNew.searchableCategories.size());
    }

    private static String item(String title, String link, String pubDate) {
        // A null pubDate leaves the element out entirely rather than writing it empty.
        return "<item><title>" + title + "</title><description>About " + title + "</description><link>" + link + "</link>"
                + (pubDate == null ? "" : "<pubDate>" + pubDate + "</pubDate>") + "</item>";
    }

    /** The news list once the feed task has set its adapter. */
    private static RecyclerView loaded(Activity news) throws InterruptedException {
        RecyclerView list = news.findViewById(R.id.event_cardList);
        // An adapter is set even when the fetch fails, with no items, so this wait also ends on an
        // empty list.
        SectionScreens.until(() -> list.getAdapter() != null);
        // Laying out makes the list bind its rows, so card can find view holders by position.
        return SectionScreens.layOut(list);
    }

    private static View card(RecyclerView list, int position) {
        // Only positions that are laid out have a holder here; loaded must run first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
