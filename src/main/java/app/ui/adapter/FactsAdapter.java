/*
 * Shows a list of Fact objects in a RecyclerView. onCreateViewHolder inflates one row layout per
 * holder, the holder looks up its three views once, and onBindViewHolder fills them from the fact
 * at the bound position. The list's size decides the row count.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.carcassonne.R;

import app.model.Fact;

import java.util.ArrayList;

public class FactsAdapter extends RecyclerView.Adapter<FactsAdapter.FactViewHolder>{

    /**
     * The list given to the constructor, read on every bind and count; the adapter keeps the
     * caller's list rather than a copy.
     */
    private ArrayList<Fact> facts;

    public FactsAdapter(ArrayList<Fact> f) {
        this.facts = f;
    }

    @Override
    public int getItemCount() {
        return facts.size();
    }

    @Override
    public void onBindViewHolder(FactsAdapter.FactViewHolder factViewHolder, final int pos) {
        // Every row gets the same background; only the strip colour and the text vary per fact.
        factViewHolder.mainLayout.setBackgroundResource(R.color.white_Grey);
        factViewHolder.colorStrip.setBackgroundColor(facts.get(pos).getColor());
        factViewHolder.factText.setText(facts.get(pos).getFactText());
    }

    @Override
    public FactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.facts_row_layout, viewGroup, false);
        return new FactViewHolder(itemView);
    }

    public class FactViewHolder extends RecyclerView.ViewHolder {
        TextView factText;
        LinearLayout mainLayout, colorStrip;
        public FactViewHolder(View v) {
            super(v);
            mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
            factText =  (TextView) v.findViewById(R.id.tv_facts);
            colorStrip = (LinearLayout) v.findViewById(R.id.color_strip);

        }
    }
}
