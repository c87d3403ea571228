package app.contribute;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * The description of one point of a walking route (RouteDetailViewActivity, when the walker
 * reaches it or its marker is tapped). Arguments: rt_poiName (title), rt_poiShortDesc and
 * rt_poiLongDesc (the message, short text first).
 */
public class PoiInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty bundle stands in for missing arguments, which gives an empty message and no
        // title.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String shortDesc = args.getString("rt_poiShortDesc", "");
        String longDesc = args.getString("rt_poiLongDesc", "");
        // A blank line separates the two texts only when both are present. For example, "Gate" and
        // "" give just "Gate".
        String message = shortDesc.length() > 0 && longDesc.length() > 0
                ? shortDesc + "\n\n" + longDesc : shortDesc + longDesc;
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("rt_poiName"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
