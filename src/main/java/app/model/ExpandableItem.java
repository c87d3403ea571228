package app.model;

/**
 * A group or child row of the expandable menu: the text shown and the key (a category or table
 * identifier) it stands for.
 */
public class ExpandableItem {
    public String title;
    /**
     * The key identifies the category or table. The title is display text only.
     */
    public String key;
}
