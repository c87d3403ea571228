/*
 * Feeds a ListView-style list of preparation steps, each row showing the step's description, a
 * one-based step number and a delete button. Rows are reused through a holder stored as the view
 * tag, and each delete tap passes the row position to the hosting ContributionActivity.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.carcassonne.R;

import app.model.PreparationStep;

import java.util.List;

public class PreparationStepAdapter extends BaseAdapter {

    class PreparationStepViewHolder {
        TextView descriptionView;
        TextView stepView;
        Button deleteButton;
    }

    private PreparationStepViewHolder holder;
    private Context context;
    private List<PreparationStep> steps;

    public  PreparationStepAdapter(Context context, List<PreparationStep> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public PreparationStep getItem(int i) {
        return steps.get(i);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup) {

        holder = new PreparationStepViewHolder();

        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.one_item_preparation_step_contribute, null);

            holder.descriptionView = (TextView) view.findViewById(R.id.description);
            holder.deleteButton = (Button) view.findViewById(R.id.delete);
            holder.stepView = (TextView) view.findViewById(R.id.step);

            // With the holder kept as the tag, recycled rows skip the three view lookups.
            view.setTag(holder);

        } else {
            holder = (PreparationStepViewHolder) view.getTag();
        }

        holder.descriptionView.setText(steps.get(position).getDescription());
        // The number comes from the position, not from the step object, so row 0 shows "1" and the
        // numbering closes up after a step is removed.
        holder.stepView.setText((position + 1) + "");
        // The listener is rebound every time, so a recycled row reports its current position. The
        // cast throws unless the context is a ContributionActivity.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ContributionActivity)context).applyRecipeSort(position);
            }
        });

        return view;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }
}
