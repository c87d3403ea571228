package app.storage;

import android.os.Environment;

import java.io.File;

/**
 * Albums in the camera folder at the root of the external storage ("dcim/<album>"), as used
 * before the platform had a public Pictures directory.
 */
public class LegacyImageFileProvider extends ImageFileProvider {

    private static final String CAMERA_DIR = "/dcim/";

    public LegacyImageFileProvider() {
    }

    @Override
    public File getAlbumDirectory(String albumName) {
        // Joined as a string, not with new File(parent, child): CAMERA_DIR supplies both slashes,
        // giving "<storage root>/dcim/<album>".
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
