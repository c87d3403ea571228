/*
 * Shows InAppPackage entries as download rows with a cleaned title, a size, a description and a
 * check icon that reflects selection and download state. The caller toggles selection through
 * setPackSelected, which sets the flag on the model object in the list and redraws the rows. The
 * list is kept by reference, so changes the caller makes to it appear on the next redraw.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.cg.carcassonne.R;

import app.model.InAppPackage;

import java.util.ArrayList;

public class DownloadPackAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<InAppPackage> packs;
    private final SharedPreferences prefs;

    public DownloadPackAdapter(Context context, ArrayList<InAppPackage> packs) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packs = packs;
        this.prefs = context.getSharedPreferences("myPref", 0);
        boolean is_premium_all = prefs.getBoolean("is_premium_all", false);
        boolean is_premium_place = prefs.getBoolean("is_premium_place", false);
        boolean is_premium_food = prefs.getBoolean("is_premium_recipe", false);
        boolean is_premium_language = prefs.getBoolean("is_premium_language", false);
    }

    /**
     * The position must be within packs; the flag is written to the item itself, so the caller's
     * list sees the change too.
     */
    public void setPackSelected(int position, boolean isChecked) {
        packs.get(position).setSelected(isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packs.size();
    }

    @Override
    public Object getItem(int i) {
        return packs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when one is given; every view it shows is set again below, so
        // no content from a previous pack remains.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.download_pack_list_item, null);
        }
        RelativeLayout layout = view.findViewById(R.id.main_parent_layout);
        TextView title = view.findViewById(R.id.title);
        TextView size = view.findViewById(R.id.size);
        TextView descp = view.findViewById(R.id.description);
        ImageView checkImage = view.findViewById(R.id.checkImage);
        ImageView lockedImage = view.findViewById(R.id.lockItem);
        // Splits the title on single whitespace characters and blanks the words Pack, Offline and
        // Get in any case; for example, Get Offline Paris Pack becomes "Paris " with a trailing
        // space.
        String[] packNames = packs.get(position).getTitle().split("\\s");
        StringBuilder buff = new StringBuilder();
        for (int wordIndex = 0; wordIndex < packNames.length; wordIndex++) {
            if (packNames[wordIndex].equalsIgnoreCase("Pack") || packNames[wordIndex].equalsIgnoreCase("Offline") || packNames[wordIndex].equalsIgnoreCase("Get")) {
                packNames[wordIndex] = "";
            }
        }
        for (int index = 0; index < packNames.length; index++) {
            if (packNames[index] != "") {
                buff.append(packNames[index] + " ");
            }
        }
        title.setText(buff.toString());
        // The size value is shown as given by the pack, followed by MB.
        size.setText(packs.get(position).getSize() + " MB");
        descp.setText(packs.get(position).getDescription());

        // Selected packs show the select icon; unselected packs show a tick if downloaded and the
        // deselect icon otherwise.
        if (packs.get(position).isDownloaded()) {
            if (packs.get(position).isSelected()) {
                checkImage.setImageResource(R.drawable.ic_select_icon);
            } else {
                checkImage.setImageResource(R.drawable.tick);
            }
        } else {
            if (packs.get(position).isSelected()) {
                checkImage.setImageResource(R.drawable.ic_select_icon);
            } else if (!packs.get(position).isSelected()) {
                checkImage.setImageResource(R.drawable.ic_deselect_icon);
            }
        }
        // The lock icon is hidden on every bind, so the test that follows always leaves the check
        // image visible.
        lockedImage.setVisibility(View.GONE);
        if (lockedImage.getVisibility() == View.VISIBLE) {
            checkImage.setVisibility(View.GONE);
        } else {
            checkImage.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
