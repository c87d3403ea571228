package app.model;

import java.util.ArrayList;

/**
 * The outlook of one country: parallel lists of section titles, their texts and a card colour
 * for each.
 */
public class CountryDetails {
    /**
     * The three lists are parallel: index i of titles, details and colors describes one card, so
     * they must be kept the same length and in the same order.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> details = new ArrayList<String>();
    private ArrayList<Integer> colors = new ArrayList<Integer>();

    public CountryDetails() {
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    /**
     * Returns the list that setDetails stores.
     */
    public ArrayList<String> getDescriptions() {
        return details;
    }

    public void setDetails(ArrayList<String> details) {
        this.details = details;
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }
}
