package app.storage;

import java.io.File;

/**
 * Where the contribution screens keep the photos they take: one album directory per app name.
 * Which storage the album lives on depends on the platform, so the screens pick a subclass by API
 * level (MediaStoreImageFileProvider, or LegacyImageFileProvider on very old platforms). The
 * directory is not created here; the callers make it (mkdirs) before writing into it.
 */
public abstract class ImageFileProvider {

    /** The album directory for photos taken in the app called albumName. */
    public abstract File getAlbumDirectory(String albumName);

    /** Same as getAlbumDirectory. */
    public File createImageFile(String albumName) {
        // Returns the album directory itself, not a file inside it, and creates nothing on disk.
        return getAlbumDirectory(albumName);
    }

    /** Same as getAlbumDirectory. */
    public File getAlbumStorageDir(String albumName) {
        // Answers with the same directory as getAlbumDirectory, so callers may use either name.
        return getAlbumDirectory(albumName);
    }
}
