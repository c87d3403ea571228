package app.model;

/**
 * One news item of an RSS feed (title, link, description and pubDate of an item element).
 */
public class EventItem {
    private String title;
    private String url;
    private String detail;
    private String date;

    /**
     * All four are strings, so the compiler cannot catch a swap. The date is kept as the feed's
     * text, unparsed.
     */
    public EventItem(String title, String url, String detail, String date) {
        this.title = title;
        this.url = url;
        this.detail = detail;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDetail() {
        return detail;
    }

    public String getDate() {
        return date;
    }
}
