package app.listener;

import android.content.DialogInterface;

/**
 * Told when the pack download dialog (ImagePackDownloadFragment) goes away.
 */
public interface DismissListener {

    /** The dialog was dismissed; the dialog may be null. */
    void onDismiss(DialogInterface dialog);
}
