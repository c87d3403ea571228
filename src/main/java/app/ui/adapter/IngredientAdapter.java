/*
 * Feeds a ListView-style list of ingredients from a caller-supplied List, inflating one row per
 * ingredient with its name, quantity and unit and a delete button. Rows are reused through a view
 * holder stored as the row's tag. Each delete button passes its row position to the hosting
 * ContributionActivity.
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

import app.model.Ingredient;

import java.util.List;

public class IngredientAdapter extends BaseAdapter {

    class IngredientViewHolder {
        TextView nameView;
        TextView quantityView;
        TextView unitView;
        Button deleteButton;
    }

    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row bound most
     * recently.
     */
    private IngredientViewHolder holder;
    private Context context;
    private List<Ingredient> ingredients;

    public IngredientAdapter(Context context, List<Ingredient> ingredients) {
        this.context = context;
        this.ingredients = ingredients;
    }

    @Override
    public Ingredient getItem(int i) {
        return ingredients.get(i);
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        holder = new IngredientViewHolder();

        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.one_item_ingredient_contribute, null);

            holder.nameView = (TextView) view.findViewById(R.id.ingredient_name);
            holder.quantityView = (TextView) view.findViewById(R.id.ingredient_quantity);
            holder.unitView = (TextView) view.findViewById(R.id.ingredient_unit);
            holder.deleteButton = (Button) view.findViewById(R.id.delete_button);

            // Keeping the holder as the tag lets a recycled row skip the findViewById lookups and
            // take the else branch instead.
            view.setTag(holder);

        } else {
            holder = (IngredientViewHolder) view.getTag();
        }

        holder.nameView.setText(ingredients.get(position).getName());
        holder.quantityView.setText(ingredients.get(position).getQuantity());
        holder.unitView.setText(ingredients.get(position).getUnit());
        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first created for. The cast throws ClassCastException unless
        // the context is a ContributionActivity.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ContributionActivity)context).applyRecipeFilter(position);
            }
        });
        return view;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return i;
    }
}
