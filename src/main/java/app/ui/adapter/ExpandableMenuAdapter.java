/*
 * Feeds an expandable menu list from a list of group items and a map from each group item to its
 * child items. Group positions follow the order of the groups list. Each group header is styled by
 * its key: one switch picks the icon, the dropdown arrow, the divider and the text colour. Child
 * rows show a title and a category icon that is fetched through the hosting activity. The context
 * must be a BaseActivity because icon loading casts it to that type. Ids are plain positions and
 * are reported as not stable.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.carcassonne.R;

import app.data.AppConfig;
import app.data.DataProvider;
import app.model.ExpandableItem;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter casts this to BaseActivity in loadIcon and in the moreApps cases, so another
     * Context type throws ClassCastException there.
     */
    private Context context;
    private List<ExpandableItem> groups;
    /**
     * Lookups use the group objects taken from groups as keys, so they depend on HashMap's
     * equals/hashCode matching for those same items.
     */
    private HashMap<ExpandableItem, List<ExpandableItem>> children;

    public ExpandableMenuAdapter(
            Context context,
            List<ExpandableItem> groups,
            HashMap<ExpandableItem, List<ExpandableItem>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Builds the image URL from AppConfig.imageBaseUrl plus "category/" plus the icon name; for
     * example, an icon of "a.png" becomes imageBaseUrl + "category/a.png". It then hands both the
     * name and the URL to the activity's Picasso loader with the flag set to false.
     */
    private void loadIcon(ImageView imageView, String icon) {
        String url = AppConfig.imageBaseUrl + "category/" + icon;
        ((BaseActivity) context).loadImageWithPicasso(
                context,
                imageView,
                icon,
                url,
                false);
        imageView.setEnabled(true);
    }

    @Override
    public ExpandableItem getChild(int groupPosition, int childPosition) {
        // Only reached for child positions below getChildrenCount, which is 0 for a group with no
        // entry in the map, so the inner get is not called on a missing list.
        return this.children.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within a group only, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(
            int groupPosition,
            final int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {
        final String childText = getChild(groupPosition, childPosition).title;
        // categoryId holds whatever DataProvider returns for the child's key, and it is passed as
        // the icon name to loadIcon.
        String categoryId = DataProvider.getInstance().getCategoryImage(getChild(groupPosition, childPosition).key);
        // A recycled row is reused as is; a new one is inflated only when the list has none to
        // give.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);
        ImageView entityChildIcon = convertView.findViewById(R.id.entity_child_icon);
        txtListChild.setText(childText);
        // Any failure while loading the icon, including a failed BaseActivity cast, is caught and
        // printed, so the row is still returned with its text set.
        try {
            loadIcon(entityChildIcon, categoryId);
        } catch (Exception p) {
            p.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group missing from the map counts as having 0 children instead of throwing.
        return this.children.get(this.groups.get(groupPosition)) == null ? 0 : this.children.get(this.groups.get(groupPosition)).size();
    }

    @Override
    public ExpandableItem getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition).title;
        // The header row is recycled the same way as child rows, so every visual property a case
        // sets may carry over to a later group.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header, null);
        }
        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        ImageView imageViewIcon = convertView.findViewById(R.id.header_icon);
        ImageView imageViewDropdown = convertView.findViewById(R.id.drop_down_icon);
        View divider = convertView.findViewById(R.id.divider);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        String identifier = getGroup(groupPosition).key;
        // A String switch compares with equals, so the keys are case-sensitive ("Events" and
        // "News" are capitalised, "flora" is not). A null key throws NullPointerException, and a
        // key that matches no case leaves the views as they were inflated or recycled.
        switch (identifier) {
            // The usual pattern: the icon is shown with a fixed drawable, the dropdown arrow and
            // divider are hidden, and the dark grey text colour is used. The cases below differ
            // only in the details noted on them.
            case "flora":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_flora);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "Events":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_historical_events);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // The only case that hides the icon and uses the black_alpha54 colour; no drawable is
            // set.
            case "grouping":
                imageViewIcon.setVisibility(View.GONE);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.black_alpha54));
                break;
            // Shows the divider below this entry, unlike most cases.
            case "share_app":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_share_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "rate_app":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_star);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "sign_out":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_logout_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "cc":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_cuisine2);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "Celebrity_Cells":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_celebrities_cells);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "route":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_routes);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "animal":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_fauna);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "movie":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_entertainment);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "ld_word":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_lingosense);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // The four moreApps0 to moreApps3 cases fetch their icon from the activity by index 0
            // to 3 instead of using a fixed drawable.
            case "moreApps0":
                imageViewIcon.setVisibility(View.VISIBLE);
                ((BaseActivity) this.context).loadMoreAppIcon(this.context, imageViewIcon, 0);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "moreApps1":
                imageViewIcon.setVisibility(View.VISIBLE);
                ((BaseActivity) this.context).loadMoreAppIcon(this.context, imageViewIcon, 1);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "moreApps2":
                ((BaseActivity) this.context).loadMoreAppIcon(this.context, imageViewIcon, 2);
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "moreApps3":
                imageViewIcon.setVisibility(View.VISIBLE);
                ((BaseActivity) this.context).loadMoreAppIcon(this.context, imageViewIcon, 3);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // Adds 8 pixels of padding around the icon (setPadding takes pixels) and shows the
            // divider.
            case "go_offline":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_download_img_pack_black);
                imageViewIcon.setPadding(8, 8, 8, 8);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "eduBank":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_edubank_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "contribute":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_contribute_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // Also pads the icon by 8 pixels and shows the divider; here the drawable is set after
            // the padding.
            case "go_premium":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setPadding(8, 8, 8, 8);
                imageViewDropdown.setVisibility(View.GONE);
                imageViewIcon.setImageResource(R.drawable.ic_be_pro_black);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // setting, theme and moreApps all show the divider.
            case "setting":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_setting_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "theme":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_theme);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "moreApps":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_more_apps_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "News":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_news);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "chatbot":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_current_user);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "feedback":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_email);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "get_in_touch":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_get_in_touch_black);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // Shows the divider, unlike most cases.
            case "Facts":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_facts);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            // The only case that shows the dropdown arrow.
            case "Places":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_places_black);
                imageViewDropdown.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "Outlook":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_outlook);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "home":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_home);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;
            case "reviews":
                imageViewIcon.setVisibility(View.VISIBLE);
                imageViewIcon.setImageResource(R.drawable.ic_your_reviews);
                imageViewDropdown.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                lblListHeader.setTextColor(ContextCompat.getColor(this.context, R.color.text_color_darkGrey_lightGrey));
                break;

        }
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so they change whenever the groups list is reordered.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False fits the position-based ids above, which do not follow an item when the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and clicked.
        return true;
    }

}
