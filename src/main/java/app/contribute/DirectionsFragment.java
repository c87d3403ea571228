/*
 * Builds the page's view in code each time it is created. The method text from the arguments is
 * split into trimmed, non-blank steps, which fill a ListView through an anonymous
 * PreparationStepAdapter subclass. No layout file is inflated for the list.
 */
package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.carcassonne.R;

import app.model.PreparationStep;
import app.ui.adapter.PreparationStepAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Directions" page of FoodDetailViewActivity: the numbered steps of the argument recipeMethod
 * (steps separated by "~~"). The rows are the contribution form's (PreparationStepAdapter) with
 * their delete button hidden.
 */
public class DirectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing recipeMethod leave method null, which yields an empty
        // list.
        String method = getArguments() != null ? getArguments().getString("recipeMethod") : null;
        List<PreparationStep> steps = new ArrayList<>();
        if (method != null) {
            // For example, "Boil~~ ~~Serve " splits into "Boil", " " and "Serve ". The blank
            // middle piece is skipped and the rest trim to two steps.
            for (String step : method.split("~~")) {
                if (step.trim().length() > 0) {
                    steps.add(new PreparationStep(step.trim(), null));
                }
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new PreparationStepAdapter(getActivity(), steps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View row = super.getView(position, view, parent);
                // The button is hidden on every call, for fresh and recycled rows alike, so a
                // reused row never shows it. This needs the adapter's row layout to contain
                // R.id.delete; otherwise findViewById returns null and this line throws.
                row.findViewById(R.id.delete).setVisibility(View.GONE);
                return row;
            }
        });
        return list;
    }
}
