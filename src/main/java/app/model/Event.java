package app.model;

/**
 * One historical event of the event table, shown as a card with a title and a detail text.
 * DataProvider.getEvents passes the five columns that follow the row id, in table order.
 */
public class Event {
    private String title;
    private String detail;
    private String day;
    private String month;
    private String year;

    /**
     * All five arguments are strings in table column order, so a swapped argument compiles and
     * shows the wrong text.
     */
    public Event(String title, String detail, String day, String month, String year) {
        this.title = title;
        this.detail = detail;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
