/*
 * Feeds an AdapterView with one row per entity, showing its name and a marker icon read from the
 * assets folder given at construction. The row whose name matches selectedName, ignoring case,
 * gets the current marker. Every other row gets the marker named by its prefix. Item ids are the
 * positions.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;

import app.model.Entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuizListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Entity> items;
    private Activity activity;
    private String selectedName;
    private String markerFolder;

    public QuizListAdapter(Activity activity, ArrayList<Entity> items, String selectedName, String assetsFolder) {
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.selectedName = selectedName;
        this.markerFolder = assetsFolder;
    }

    /**
     * Decodes an asset into a bitmap. If opening the asset fails, the stack trace is printed and a
     * null stream is passed to the decoder.
     */
    private Bitmap loadAsset(String filePath) {
        AssetManager mngr = this.activity.getAssets();
        InputStream in = null;
        try {
            in = mngr.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(in);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not reuse convertView.
        convertView = inflater.inflate(R.layout.quiz_list_item, parent, false);
        TextView text = (TextView) convertView.findViewById(R.id.label);

        ImageView icon = (ImageView) convertView.findViewById(R.id.labelImage);
        try {
            // the selected entry gets the "current" marker, the rest their own marker
            if (selectedName != null && selectedName.equalsIgnoreCase(items.get(position).getName())) {
                icon.setImageBitmap(loadAsset(markerFolder + "/currentMarker.png"));
            } else {
                // Builds the path from the folder and the entity's prefix: folder markers and
                // prefix red give markers/redMarker.png.
                icon.setImageBitmap(loadAsset(markerFolder + "/" + items.get(position).getMarkerPrefix() + "Marker.png"));
            }
        } catch (Exception e) {
            // A failure while loading a marker leaves the icon unset, but the name below is still
            // filled in.
            e.printStackTrace();
        }

        text.setText(items.get(position).getName());

        // Marks the label as selected, which a TextView needs for marquee scrolling when its
        // layout asks for it.
        text.setSelected(true);
        return convertView;
    }
}
