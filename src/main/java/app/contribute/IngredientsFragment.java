package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.carcassonne.R;

import app.data.DbManager;
import app.ui.adapter.IngredientAdapter;

/**
 * The "Ingredients" page of FoodDetailViewActivity: the ingredients of the recipe given by the
 * argument recipeId, read from the content database. The rows are the contribution form's
 * (IngredientAdapter) with their delete button hidden.
 */
public class IngredientsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, or no recipeId key, the id is 0 and the query runs for that id.
        int recipeId = getArguments() != null ? getArguments().getInt("recipeId") : 0;
        ListView list = new ListView(getActivity());
        list.setAdapter(new IngredientAdapter(getActivity(), DbManager.getInstance(getActivity()).getRecipeIngredients(recipeId)) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View row = super.getView(position, view, parent);
                // The shared row keeps its delete button for the contribution form. It is hidden
                // here so the page only displays ingredients.
                row.findViewById(R.id.delete_button).setVisibility(View.GONE);
                return row;
            }
        });
        return list;
    }
}
