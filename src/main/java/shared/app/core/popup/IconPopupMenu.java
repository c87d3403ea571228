package shared.app.core.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.core.main.menu.MenuEntry;

import java.util.ArrayList;

/**
 * A quick-action popup of icons (the walk speeds of RouteDetailViewActivity). It opens at an
 * anchor view; a tap on an icon is reported to the IconPopupMenuListener with the entry's position
 * and id, and closes the popup, which then tells the IconPopupDismissListener.
 */
public class IconPopupMenu {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /** No animation. */
    public static final int ANIM_NONE = 0;
    /** Fades in and out. */
    public static final int ANIM_FADE = 1;
    /** Grows in and shrinks out. */
    public static final int ANIM_GROW = 2;

    public interface IconPopupMenuListener {
        void onItemClick(IconPopupMenu menu, int index, int id);
    }

    public interface IconPopupDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow popupWindow;
    private final ArrayList<MenuEntry> entries = new ArrayList<>();
    private IconPopupMenuListener itemListener;
    private IconPopupDismissListener dismissListener;

    /**
     * @param context     the activity the popup belongs to
     * @param orientation HORIZONTAL (0) puts the icons side by side, VERTICAL (1) one below another
     */
    public IconPopupMenu(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        track.setBackgroundColor(Color.WHITE);
        // Focusable, so the popup receives key events and back closes it.
        popupWindow = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup (or back) dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal, whether after an item tap, an outside touch or back.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** ANIM_NONE, ANIM_FADE or ANIM_GROW: how the popup appears and disappears. */
    public void setAnimStyle(int animStyle) {
        switch (animStyle) {
            case ANIM_FADE:
                popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
                break;
            case ANIM_GROW:
                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                break;
            // Any value other than ANIM_FADE or ANIM_GROW, including ANIM_NONE, turns animation
            // off.
            default:
                popupWindow.setAnimationStyle(0);
                break;
        }
    }

    /** Appends an entry, shown by its icon. */
    public void addItem(MenuEntry entry) {
        // The position is fixed when the entry is added, so indices follow the order of addItem
        // calls.
        final int index = entries.size();
        // 48 dp per icon: at density 2.0 that is 96 px, with 12 px of padding on each side.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        iconView.setPadding(size / 8, size / 8, size / 8, size / 8);
        iconView.setImageDrawable(entry.getIcon());
        iconView.setContentDescription(entry.getTitle());
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The item listener runs before dismiss, so it is always told before the
                    // dismiss listener.
                    itemListener.onItemClick(IconPopupMenu.this, index, entries.get(index).getId());
                }
                popupWindow.dismiss();
            }
        });
        entries.add(entry);
        track.addView(iconView);
    }

    public void setOnItemClickListener(IconPopupMenuListener listener) {
        this.itemListener = listener;
    }

    public void setOnDismissListener(IconPopupDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Opens the popup at the anchor view (below it, or above when there is no room below). */
    public void show(View anchor) {
        // An empty popup is never shown, and calling show while it is open does nothing.
        if (entries.isEmpty() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAsDropDown(anchor);
    }
}
