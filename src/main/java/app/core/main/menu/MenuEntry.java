package app.core.main.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a quick-action popup (CategoryDialog on the place map, IconPopupMenu on the route
 * screen): an id handed back to the popup's click listener, an optional title and an icon.
 */
public class MenuEntry {

    private final int id;
    private final String title;
    private final Drawable icon;
    /**
     * Starts unticked; the id, title and icon are fixed, only this flag changes later.
     */
    private boolean selected;

    public MenuEntry(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    /** An entry shown by its icon only. */
    public MenuEntry(int id, Drawable icon) {
        this(id, null, icon);
    }

    public int getId() {
        return id;
    }

    /** The title, or null for an icon-only entry. */
    public String getTitle() {
        return title;
    }

    /**
     * May be null; CategoryDialog then hides the entry's icon view.
     */
    public Drawable getIcon() {
        return icon;
    }

    /** Whether the entry is ticked; CategoryDialog.toggleSelection flips it. */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
