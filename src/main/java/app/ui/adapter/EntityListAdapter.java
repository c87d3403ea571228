/*
 * Turns a list of entities into rows of the platform's single-line list item, each showing the
 * entity's name with its words capitalized by AppHelper.capitalizeWords; a null name shows as an
 * empty row. Row ids are the entities' own ids.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.AppHelper;
import app.model.Entity;

import java.util.ArrayList;

/**
 * A plain list of entity names, one row each (the places listed in a map marker's info window).
 */
public class EntityListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<Entity> entities;

    public EntityListAdapter(Activity activity, ArrayList<Entity> entities) {
        this.inflater = activity.getLayoutInflater();
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return entities != null ? entities.size() : 0;
    }

    @Override
    public Entity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced; a new row is inflated only when
        // none is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView nameView = convertView.findViewById(android.R.id.text1);
        String name = entities.get(position).getName();
        nameView.setText(name == null ? "" : AppHelper.capitalizeWords(name));
        return convertView;
    }
}
