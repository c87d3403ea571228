package app.model;

/**
 * One row of the fact table: the fact text (with a trailing "*" when DataProvider marks it), its
 * country, and the colour of its card strip.
 */
public class Fact {
    private int id;
    private String text;
    private String country;
    private int color;

    public Fact(int id, String text, String country, int color) {
        this.id = id;
        // The text is stored as given, including any trailing "*" marker. getText and getFactText
        // both return it with the marker.
        this.text = text;
        this.country = country;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getFactText() {
        return text;
    }

    public String getCountry() {
        return country;
    }

    public int getColor() {
        return color;
    }
}
