/*
 * Feeds an ExpandableListView in which each group is a heading with exactly one child: the entry
 * at the same index in children. Group rows show the heading in bold. Child rows show the text
 * and, depending on the heading's wording, turn web links, phone numbers or email addresses into
 * tappable links. Both row kinds reuse the passed-in view when there is one.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

public class TermDetailAdapter2 extends BaseExpandableListAdapter{

    private final ArrayList<String> groups;
    private final ArrayList<String> children;
    public LayoutInflater inflater;


    public TermDetailAdapter2(Activity act, ArrayList<String> groups, ArrayList<String> children) {
        // Groups are copied into a new list, while children keeps the caller's list, so later
        // changes to that list show up here.
        this.groups = new ArrayList<>();
        for (String s : groups) {
            this.groups.add(s);
        }
        this.children = children;
        inflater = act.getLayoutInflater();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored: the child of group n is always children.get(n), so children
        // needs at least as many entries as there are groups.
        return children.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup parent) {
        String children = (String) getChild(groupPosition, childPosition);
        TextView text = null;
        if (view == null) {
            view = inflater.inflate(R.layout.term_detail_child_view, null);
        }

        text = (TextView) view.findViewById(R.id.text_label);
        text.setText(children);
        text.setSelected(true);
        // Clears any background left on a recycled view.
        view.setBackgroundResource(0);


        text.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));

        // The checks run in order on the lowercased heading, and only the first match applies. For
        // example, Website and Phone Number contains website, so it gets web links only.
        if (groups.get(groupPosition).toLowerCase().contains("facebook")
                || groups.get(groupPosition).toLowerCase().contains("twitter")
                || groups.get(groupPosition).toLowerCase().contains("website")){
            Linkify.addLinks(text, Linkify.WEB_URLS);
            text.setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
        }
        else if (groups.get(groupPosition).toLowerCase().contains("phone number")){
            Linkify.addLinks(text, Linkify.PHONE_NUMBERS);
            text.setLinkTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
        }
        else if (groups.get(groupPosition).toLowerCase().contains("email address")){
            Linkify.addLinks(text, Linkify.EMAIL_ADDRESSES);
            text.setLinkTextColor(ContextCompat.getColor(inflater.getContext(),R.color.text_color_darkBlue_lightBlue));
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, which matches how getChild indexes children by group
        // position.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,View view, ViewGroup parent) {
        String group = (String) getGroup(groupPosition);
        TextView text = null;
        if (view == null) {
            view = inflater.inflate(R.layout.term_detail_group_view, null);
        }

        text = (TextView) view.findViewById(R.id.text_label);
        text.setText(group);
        // Bold is applied on top of the view's current typeface each time the row is bound.
        text.setTypeface(text.getTypeface(),Typeface.BOLD);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
