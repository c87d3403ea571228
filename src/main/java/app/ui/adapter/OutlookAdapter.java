package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import java.util.ArrayList;

/**
 * Shows one row per index of three parallel lists; index i of titles, descriptions and colors
 * describes the same row.
 */
public class OutlookAdapter extends RecyclerView.Adapter<OutlookAdapter.OutlookViewHolder> {

    // List to save the outlook information (title, description and color)
    private ArrayList<String> titles;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> colors;

    /**
     * Initialize the recyclerview adapter needed showing the outlook
     * @param titles List of title for the outlook
     * @param descriptions List of description for the outlook
     * @param colors List of colors for the outlook background
     */
    public OutlookAdapter(ArrayList<String> titles, ArrayList<String> descriptions, ArrayList<Integer> colors) {
        // The lists are stored, not copied, so later changes to them show up after the adapter is
        // notified.
        this.titles = titles;
        this.descriptions = descriptions;
        this.colors = colors;
    }

    /**
     * A viewholder class for each item row
     */
    public class OutlookViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private LinearLayout mainLayout;
        public OutlookViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
            mainLayout = view.findViewById(R.id.mainLayout);
        }
    }

    /**
     * Bind the views of the corresponding positions with the information and background color
     */
    @Override
    public void onBindViewHolder(@NonNull OutlookViewHolder holder, int position) {
        // The description and color lists must be at least as long as titles, or binding throws
        // IndexOutOfBoundsException.
        holder.titleView.setText(titles.get(position));
        holder.descriptionView.setText(descriptions.get(position));
        // The stored Integer is used as a color int, not a resource id.
        holder.mainLayout.setBackgroundColor(colors.get(position));
    }

    /**
     * Inflate the layout and return the viewholder
     */
    @NonNull
    @Override
    public OutlookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outlook_layout, parent, false);
        OutlookViewHolder vh = new OutlookViewHolder(v);
        return vh;
    }

    /**
     * Return the number of items in the recyclerview
     */
    @Override
    public int getItemCount() {
        // The row count comes from titles alone, so the other lists never add or hide rows.
        return titles.size();
    }
}
