/*
 * Shows an entity's detail fields in an expandable list. Each group is a field title with exactly
 * one child: the value at the same index in the parallel childValues list. The constructor copies
 * the titles, derives isDefaultIntent from the incoming Bundle flags and drops title-value pairs
 * whose title contains "type". In default mode, some city and category values become underlined
 * links that open SubCatGridViewActivity with the shared args bundle. Otherwise, description
 * values with "<<>>" markers are formatted, and website, social, phone and email fields are
 * linkified.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.SubCatGridViewActivity;
import com.seltavik.cg.carcassonne.R;

import app.data.DataProvider;
import app.model.Entity;

import java.util.ArrayList;

public class TermDetailAdapter extends BaseExpandableListAdapter {

    public LayoutInflater inflater;
    /**
     * Shared with every link click. Each click writes its flags into this same bundle before
     * passing it on to the next activity.
     */
    private Bundle args;

    private final ArrayList<String> groupTitles;// header titles
    // one child value per header title
    private final ArrayList<String> childValues;
    private SharedPreferences prefs;
    private TextView childTextView;
    private String tableName;
    private boolean isDefaultIntent = false;

    public TermDetailAdapter(Activity context,
                             ArrayList<String> listDataHeader, ArrayList<Integer> selectedLang,
                             ArrayList<String> listChildData, String selected_entity_table, Bundle arguments) {
        // Titles are copied into a new list, but childValues keeps the caller's list, so the
        // removals below also change the caller's child list.
        groupTitles = new ArrayList<String>();

        for (String term : listDataHeader) {
            groupTitles.add(term);
        }


        this.childValues = listChildData;
        args = arguments;
        tableName = selected_entity_table;
        // Bundle.getBoolean returns false for missing keys, so default mode means none of these
        // six flags is set.
        if(args.getBoolean("intent_from_clickability") || args.getBoolean("fromfavorites") || args.getBoolean("intentFromGcm") ||
                args.getBoolean("intent_from_termofday") || args.getBoolean("intentFromNearby") || args.getBoolean("intent_from_search"))
            isDefaultIntent = false;
        else
            isDefaultIntent = true;

        inflater = context.getLayoutInflater();

        // Removes the title and the value at the same index to keep the two lists aligned.
        // Matching is a case-insensitive substring test, so a title such as "Cuisine Type" is
        // removed too.
        for(int i=0; i<groupTitles.size(); i++) {
            if (groupTitles.get(i).toLowerCase().contains("type")) {
                groupTitles.remove(i);
                childValues.remove(i);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Every group has a single child, so the child position is ignored and the group's value
        // is returned.
        return this.childValues.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (prefs == null)
            prefs = inflater.getContext().getSharedPreferences(
                    "myPref", Context.MODE_PRIVATE);

        final String childText = (String) childValues.get(groupPosition);

        // Rows are recycled, so the parts of a row that vary are reset on each call below, not
        // only when the view is created.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.term_detail_child_map_view, null);
        }

        childTextView = (TextView) convertView
                .findViewById(R.id.text_label);
        // Clearing the listener and resetting the colour first stops a recycled row that was a
        // link from staying clickable or blue when it now holds plain text.
        childTextView.setOnClickListener(null);

        childTextView
                .setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));


        // Link handling applies only in default mode and only to the city and category fields. All
        // other fields fall through to the formatting branch below.
        if (isDefaultIntent && (groupTitles.get(groupPosition).equalsIgnoreCase("city")
                || groupTitles.get(groupPosition).equalsIgnoreCase("category"))) {

            // When the screen was opened from cities, only the category value becomes a link and
            // the city value is shown as plain text.
            if (args.getBoolean("fromCities")) {
                if (groupTitles.get(groupPosition).equalsIgnoreCase("category")) {
                    childTextView.setSelected(true);
                    SpannableString content = new SpannableString(childText);
                    content.setSpan(new UnderlineSpan(), 0, childText.length(), 0);
                    childTextView.setText(content);
                    childTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    childTextView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));


                    childTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the click flag, the clicked value and the table name into the
                            // shared args before starting the activity, so these keys stay in this
                            // adapter's bundle for later clicks. isDefaultIntent was computed in
                            // the constructor and does not change afterwards.
                            Intent intent = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                            args.putBoolean("intent_from_clickability", true);
                            args.putString("intent_click_data", childText);
                            args.putString("table_name", tableName);
                            intent.putExtras(args);
                            inflater.getContext().startActivity(intent);
                        }
                    });

                } else {
                    childTextView.setSelected(false);
                    childTextView.setText(childText);
                }
            } else {
                // Looked up on every bind of a default-mode city or category row, though only the
                // city case uses the result. A city becomes a link only when more than one
                // subcategory comes back, so a city with a single subcategory stays plain text.
                ArrayList<Entity> subCategories = DataProvider.getInstance().getCategoriesWithImages(tableName, childText);
                if (groupTitles.get(groupPosition).equalsIgnoreCase("city") && subCategories.size() > 1) {
                    childTextView.setSelected(true);
                    SpannableString content = new SpannableString(childText);
                    content.setSpan(new UnderlineSpan(), 0, childText.length(), 0);
                    childTextView.setText(content);
                    childTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    childTextView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));


                    childTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(inflater.getContext(), SubCatGridViewActivity.class);
                            args.putBoolean("intent_from_clickability", true);
                            args.putString("intent_click_data", childText);
                            args.putString("table_name", tableName);
                            intent.putExtras(args);
                            inflater.getContext().startActivity(intent);
                        }
                    });

                } else {
                    childTextView.setSelected(false);
                    childTextView.setText(childText);
                }
            }
        } else {

            // Formats descriptions: each line's first character is upper-cased, the text before
            // the first "<<>>" in a line is bolded, later parts stay plain, and lines are rejoined
            // with a period and a blank line. Example: "name<<>> is tall\nage<<>> 40" becomes bold
            // "Name", " is tall.", a blank line, then bold "Age" and " 40".
            if(groupTitles.get(groupPosition).equalsIgnoreCase("Description") && childText.contains("<<>>")){


                SpannableStringBuilder sBuilder = null;
                SpannableString commonSpan = new SpannableString(childText);
                String[] descriptionLines = childText.split("\n");
                for (int j = 0; j < descriptionLines.length; j++){
                    // Upper-cases each line's first character. An empty line, for example from
                    // "\n\n", is left as it is.
                    if (!descriptionLines[j].isEmpty())
                        descriptionLines[j] = String.valueOf(descriptionLines[j].charAt(0)).toUpperCase()+descriptionLines[j].substring(1);
                }
                for (int j = 0; j < descriptionLines.length; j++) {
                    System.out.println("Parsing "+descriptionLines[j]);
                    // String.split drops trailing empty parts, so "Name<<>>" yields just ["Name"],
                    // which is then bolded.
                    String lineParts[] = descriptionLines[j].split("<<>>");
                    for (int i = 0; i < lineParts.length; i++) {
                        // The first part of each line is bolded whether or not the builder exists
                        // yet. The null check only decides between creating the builder and
                        // appending to it.
                        if(sBuilder == null) {
                            if (i == 0) {
                                sBuilder = new SpannableStringBuilder(lineParts[i]);
                                sBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            else
                                sBuilder = new SpannableStringBuilder(lineParts[i]);
                        }
                        else {
                            if (i == 0) {
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(lineParts[i]);
                                spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                sBuilder = sBuilder.append(spannableStringBuilder);
                            }
                            else
                                sBuilder = sBuilder.append(new SpannableStringBuilder(lineParts[i]));
                            System.out.println("Parsing" + lineParts[i]);
                        }
                    }
                    // Every line except the last is followed by a period and two newlines.
                    if (j != descriptionLines.length - 1)
                        sBuilder = sBuilder.append(".").append("\n\n");
                }
                childTextView.setSelected(false);
                childTextView.setText(sBuilder);
            }
            else
                childTextView.setText(childText);
            childTextView
                    .setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_black_lightGrey));
            // The link type is chosen by substring of the lower-cased title, and the first match
            // wins: web links for facebook, twitter or website, then phone numbers, then email
            // addresses. Links are added after setText, so they apply to the text just set,
            // including the formatted description.
            if (groupTitles.get(groupPosition).toLowerCase().contains("facebook") || groupTitles.get(groupPosition).toLowerCase().contains("twitter") || groupTitles.get(groupPosition).toLowerCase().contains("website")) {
                Linkify.addLinks(childTextView, Linkify.WEB_URLS);
                childTextView
                        .setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                childTextView.setSelected(true);
            } else if (groupTitles.get(groupPosition).toLowerCase().contains("phone number")) {
                Linkify.addLinks(childTextView, Linkify.PHONE_NUMBERS);
                childTextView
                        .setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                childTextView.setSelected(true);
            } else if (groupTitles.get(groupPosition).toLowerCase().contains("email address")) {
                Linkify.addLinks(childTextView, Linkify.EMAIL_ADDRESSES);
                childTextView
                        .setLinkTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_color_darkBlue_lightBlue));
                childTextView.setSelected(true);
            }
        }

        convertView.setBackgroundResource(0);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, which matches getChild returning the group's single value.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = groupTitles.get(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.term_detail_group_map_view,
                    null);
        }
        View divider = convertView.findViewById(R.id.divider);


        // The first header has no divider above it and every later header shows one. This is set
        // on every call because header views are recycled.
        if(groupPosition == 0){
            divider.setVisibility(View.GONE);
        }
        else{
            divider.setVisibility(View.VISIBLE);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.text_label);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, not tied to a particular field, so they are not declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
