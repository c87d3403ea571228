package app.core.main.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

/**
 * A quick-action popup listing map marker categories: each entry shows the category's marker icon,
 * its name and a tick (R.id.chk_icon) that the caller sets. It opens below an anchor view; a tap on
 * an entry is reported to the CategorySelectListener with the entry's position and id. The place
 * map keeps it open after a tap so several categories can be ticked in a row.
 */
public class CategoryDialog {

    /**
     * Any constructor value other than HORIZONTAL gives the vertical layout.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** Told when an entry is tapped: its position in the popup and the id of its MenuEntry. */
    public interface CategorySelectListener {
        void onItemClick(CategoryDialog dialog, int position, int which);
    }

    private final LayoutInflater inflater;
    private final PopupWindow popupWindow;
    private final LinearLayout track;
    private final ArrayList<MenuEntry> entries = new ArrayList<>();
    private final ArrayList<View> itemViews = new ArrayList<>();
    private CategorySelectListener listener;
    /**
     * Taps close the popup until setOnCategorySelectListener says otherwise.
     */
    private boolean dismissOnSelect = true;

    /**
     * @param context     the activity the popup belongs to
     * @param orientation VERTICAL (1) lists the entries one below another, HORIZONTAL (0) side by side
     */
    public CategoryDialog(Context context, int orientation) {
        this.inflater = LayoutInflater.from(context);
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        ViewGroup scroller = orientation == HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(track);
        scroller.setBackgroundColor(Color.WHITE);
        // Sized to its content; focusable so the popup receives the back key.
        popupWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup (or back) dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /** Appends an entry; its view is built at once, so getItemView works before show. */
    public void addEntry(MenuEntry entry) {
        // The index this entry will have once appended. Entries are never removed, so it stays
        // valid for the click handler.
        final int position = entries.size();
        View itemView = inflater.inflate(R.layout.category_dialog_item, track, false);
        ImageView iconView = itemView.findViewById(R.id.category_item_icon);
        TextView titleView = itemView.findViewById(R.id.category_item_title);
        if (entry.getIcon() != null) {
            iconView.setImageDrawable(entry.getIcon());
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (entry.getTitle() != null) {
            titleView.setText(entry.getTitle());
        } else {
            titleView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after addEntry still applies.
                if (listener != null) {
                    listener.onItemClick(CategoryDialog.this, position, entries.get(position).getId());
                }
                if (dismissOnSelect) {
                    dismiss();
                }
            }
        });
        // These three appends keep entries, itemViews and the track's children at the same index
        // for every position.
        entries.add(entry);
        itemViews.add(itemView);
        track.addView(itemView);
    }

    /** The view of the entry at position (it holds the tick image R.id.chk_icon). */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    public MenuEntry getEntry(int position) {
        return entries.get(position);
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * @param listener        told about every tap on an entry
     * @param dismissOnSelect whether a tap also closes the popup
     */
    public void setOnCategorySelectListener(CategorySelectListener listener, boolean dismissOnSelect) {
        this.listener = listener;
        this.dismissOnSelect = dismissOnSelect;
    }

    /** Flips the ticked state of the entry at position (MenuEntry.isSelected). */
    public void toggleSelection(int position) {
        MenuEntry entry = entries.get(position);
        entry.setSelected(!entry.isSelected());
    }

    /** Opens the popup below the anchor view. */
    public void show(View anchor) {
        // A call while open leaves the popup where it is rather than moving it to the new anchor.
        if (entries.isEmpty() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        // Does nothing when closed, so the tap handler and callers may both call it.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
