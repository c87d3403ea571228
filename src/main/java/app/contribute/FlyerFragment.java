package app.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.carcassonne.R;

/**
 * The page of the home screen flyer (HomeScreenFlyerActivity): the app's logo beside or above its
 * welcome text. Argument: bundle_is_landscape (boolean), which puts the logo beside the text.
 */
public class FlyerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_screen_flyer, container, false);
        // With no arguments or no flag, the logo sits above the text (vertical).
        boolean landscape = getArguments() != null && getArguments().getBoolean("bundle_is_landscape", false);
        ((LinearLayout) view.findViewById(R.id.homeFlyerContent))
                .setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return view;
    }
}
