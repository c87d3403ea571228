package e.c.a.streetview;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Callback of StreetViewDialogFragment: the panorama is ready, or the dialog was dismissed.
 */
public interface StreetViewListener {

    /** The dialog was dismissed. */
    void onDismiss(DialogInterface dialog);

    /** The panorama shown in the dialog is ready to be moved. */
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
