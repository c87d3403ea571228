package app.core.shared.io;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a bundled ZIP archive (an asset stream) into a folder. The contents land in the folder
 * named by the archive name up to its first '.', inside the target folder: "country_guide.zip"
 * extracted into "dir/" gives "dir/country_guide/...", "audios.zip" gives "dir/audios/...". Entries
 * that already start with that folder name are written as they are, so an archive may hold its
 * files either at the top or inside that folder.
 */
public class FileExtractor {

    private static final String TAG = "FileExtractor";

    private final InputStream inputStream;
    private final String targetDir;
    private final String archiveName;

    /**
     * @param inputStream the archive's bytes; may be null when the asset could not be opened, in
     *                    which case extract() does nothing and reports failure
     * @param targetDir   folder to extract into, ending in "/"
     * @param archiveName the archive's file name, such as "country_guide.zip"
     */
    public FileExtractor(InputStream inputStream, String targetDir, String archiveName) {
        this.inputStream = inputStream;
        this.targetDir = targetDir;
        this.archiveName = archiveName;
    }

    /**
     * Writes every entry of the archive below the target folder and closes the stream. Errors are
     * logged, never thrown.
     *
     * @return true when the archive held at least one file and all of it was written
     */
    public boolean extract() {
        if (inputStream == null) {
            Log.e(TAG, "no input for " + archiveName);
            return false;
        }
        // Everything from the first dot on is dropped: "country_guide.zip" gives "country_guide/",
        // and "a.b.zip" gives "a/".
        String folder = archiveName.split("\\.")[0] + "/";
        int fileCount = 0;
        ZipInputStream zipStream = new ZipInputStream(inputStream);
        try {
            // Canonical so the containment check below compares resolved paths, with ".." and
            // links already removed.
            File root = new File(targetDir).getCanonicalFile();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // A plain prefix test: "country_guideX/a" does not start with "country_guide/", so
                // it becomes "country_guide/country_guideX/a".
                if (!entryName.startsWith(folder)) {
                    entryName = folder + entryName;
                }
                File target = new File(root, entryName).getCanonicalFile();
                // an entry whose name climbs out of the target folder ("../") is refused
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    // Throwing ends the whole extraction with false; files written before it are
                    // left in place.
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // An existing folder is accepted; only a failed mkdirs is an error.
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                // Parents are made even when the archive has no folder entries for them.
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                // An existing file of the same name is overwritten.
                OutputStream out = new FileOutputStream(target);
                try {
                    int length;
                    // read reports the end of the current entry, not of the archive, so this loop
                    // copies one entry.
                    while ((length = zipStream.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                }
                // Only files are counted, so an archive holding nothing but folders reports
                // failure.
                fileCount++;
            }
        } catch (IOException e) {
            Log.e(TAG, "extraction of " + archiveName + " into " + targetDir + " failed", e);
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the asset stream it wraps.
                zipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileCount == 0) {
            Log.e(TAG, archiveName + " holds no files");
        }
        return fileCount > 0;
    }
}
