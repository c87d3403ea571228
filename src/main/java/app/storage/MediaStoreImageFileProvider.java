package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.seltavik.cg.application.GlobalApplication;

import java.io.File;

/**
 * Albums in the shared Pictures directory, where the media store (and so the gallery apps) finds
 * them. From Android 10 apps may no longer write files there directly (scoped storage), so the
 * album then lives in the app's own Pictures directory on external storage, which needs no
 * permission.
 */
public class MediaStoreImageFileProvider extends ImageFileProvider {

    public MediaStoreImageFileProvider() {
    }

    @Override
    public File getAlbumDirectory(String albumName) {
        // Android 10 and later take the app's own Pictures directory; older platforms always take
        // the shared one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Context context = GlobalApplication.getAppContext();
            File pictures = context != null ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : null;
            // getExternalFilesDir answers null when external storage is unavailable, and the
            // context may be null too; either way the shared Pictures directory below is used.
            if (pictures != null) {
                return new File(pictures, albumName);
            }
        }
        // Below Android 10, or when the app directory could not be had.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
