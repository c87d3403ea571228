/*
 * Extracts a downloaded zip archive on a background thread into either the image folder or the
 * "audios" folder, chosen by the "isImage" preference. It then records the outcome in the "myPref"
 * preferences, shows a notification and starts the next download. The constructor reads the item
 * names and mode from preferences. onPreExecute sets "is_extracting" and shows a notification, and
 * doInBackground runs unzip2, which sets extractFailed. onPostExecute clears the flag, updates the
 * persisted failure counter and deletes the zip on success. Image packs continue through
 * DownloadService and the static ImagePackDownloadFragment.selectedItems list, while audio packs
 * continue through DownloadManager2 and a new PackDownloadTask.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.seltavik.cg.carcassonne.R;

import app.contribute.ImagePackDownloadFragment;
import app.data.AppConfig;
import app.data.AppHelper;
import app.data.DataProvider;
import app.databinding.PackageUpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Class PackageUnzipTask.
 */
public class PackageUnzipTask extends AsyncTask<Void, Void, Void> {

    /**
     * The context.
     */
    private Context context;

    /**
     * Archive to extract. It is deleted after a successful extraction, or at once when it yields
     * no entries.
     */
    private String zipPath;

    /** The fail count. */
    private int failCount;

    /**
     * Once the persisted failure count reaches this value, the count is stored back as 0, and the
     * audio path starts no further download and shows a network toast instead.
     */
    private int maxRetries = 3;

    /** The extract dir. */
    private String extractDir;

    /** The next url. */
    private String nextUrl = "";

    /** The downloading db name. */
    private String downloadingDbName, downloadingItemId, currentDbName;

    /** The download task. */
    private PackDownloadTask downloadTask;

    /** The prefs editor. */
    private SharedPreferences.Editor prefsEditor;

    /** The prefs. */
    private SharedPreferences prefs;

    /** The status message. */
    private String statusMessage;

    /**
     * Set only by unzip2 on the worker thread, and read in onPostExecute after doInBackground has
     * returned.
     */
    private boolean extractFailed;

    /**
     * Chooses the image-pack or audio-pack handling in every phase of the task. It defaults to
     * audio when the preference is absent.
     */
    private boolean imageMode = false;

    /**
     * Instantiates a new unzip task.
     *
     * @param context the context
     * @param zipPath the zip path
     */
    public PackageUnzipTask(Context context, String zipPath) {


        // Mode, names and target folder are read once here, so later preference writes by other
        // downloads do not change where this task extracts.
        this.zipPath = zipPath;


        this.context = context;
        // The same editor is used by doInBackground's catch block, so it must exist before the
        // task runs.
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        imageMode = prefs.getBoolean("isImage",false);

        downloadingItemId = prefs.getString("downloadingItemId", "");

        downloadingDbName = prefs.getString("downloadingItemDbName", "");
        // The folder name is appended to AppConfig.basePath with no separator added here, so any
        // separator must come from basePath or the string resource.
        if (imageMode){
            extractDir = AppConfig.basePath
                    + context.getResources().getString(
                    R.string.imageSaveLocationPart);
        }
        else if (imageMode == false){
            extractDir = AppConfig.basePath
                    + "audios";
        }

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The file must
     * equal the directory or start with the directory plus a separator. For example, with dir
     * /x/audios, entry "../a" resolves to /x/a and entry "/x/audios2/a" also fails, because the
     * prefix tested is "/x/audios/". Throws IOException if either path cannot be resolved.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * Accepts null and missing files without error. The result of delete is ignored.
     */
    private void deleteFile(String filePath) {
        if (filePath != null) {
            final File toDeleteFile = new File(filePath);
            if (toDeleteFile.exists()) {
                System.out.println("ZipFile:-" + toDeleteFile);
                toDeleteFile.delete();
            }
        }
    }


    /**
     * Exceptions that escape unzip2 only clear "is_extracting" here; extractFailed keeps whatever
     * unzip2 set before the exception.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {

            System.out.println("Unzip : Do in background : call to unzip() method : in try block");
            unzip2(extractDir,zipPath);
        } catch (Exception e) {
            e.printStackTrace();
            prefsEditor.putBoolean("is_extracting", false);
            prefsEditor.apply();
            System.out.println("Unzip : Do in background : call to unzip() method : in catch block");
        }
        return null;
    }



    @Override
    protected void onPostExecute(Void v) {

        System.out.println("Unzip : postexecute ");
        // A fresh editor is taken before the flag is cleared, because the UI phase writes several
        // keys in sequence.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("is_extracting", false);
        prefsEditor.apply();

        // Failures are counted across task runs. For example, a stored value of 2 plus one more
        // failure gives 3, which is not below maxRetries, so 0 is written back at the end.
        failCount = prefs.getInt("extraction_fail_counter", 0);

        // On failure the zip is kept and "retry_extraction_on_splash" is set. The message names
        // the item id for images and the database name for audio.
        if (extractFailed) {
            System.out.println("Unzip : postexecute : unzip error");
            if (imageMode){
                failCount++;
                statusMessage = context.getResources().getString(R.string.extraction_of)
                        + " " + downloadingItemId + " "
                        + context.getResources().getString(R.string.failed_retry_again);
            }
            else if (imageMode == false){
                failCount++;

                if (failCount < maxRetries ) {
                    statusMessage = context.getResources().getString(R.string.extraction_of)
                            + " " + downloadingDbName + " "
                            + context.getResources().getString(R.string.failed_retry_again);
                } else {
                    statusMessage = context.getResources().getString(R.string.extraction_of)
                            + " " + downloadingDbName + " "
                            + context.getResources().getString(R.string.failed_retry_again);
                }
            }


            prefsEditor.putBoolean("retry_extraction_on_splash", true);
            prefsEditor.apply();



        }
        else {
            System.out.println("Unzip : postexecute : no unzip error");
            // Success resets the counter to 0, clears the retry flag and deletes the archive.
            failCount = 0;
            if (imageMode){
                statusMessage = context.getResources().getString(R.string.extraction_of)
                        + " " + downloadingItemId + " "
                        + context.getResources().getString(R.string.completes);
            }
            else if (imageMode == false){
                statusMessage = context.getResources().getString(R.string.extraction_of)
                        + " " + downloadingDbName + " "
                        + context.getResources().getString(R.string.completes);

                prefsEditor.putBoolean("audio_pack_downloaded", true).apply();
            }


            prefsEditor.putBoolean("retry_extraction_on_splash", false);
            prefsEditor.apply();

            deleteFile(zipPath);
        }

        AppHelper.showNotification(context, statusMessage, 1);


        // Read again from preferences rather than taken from the constructor field, so it reflects
        // the key's current value. The image branch uses it to find the list entry.
        currentDbName = prefs.getString("downloadingItemDbName", "");
        prefs.getString("downloadingItemId", "");


        // Image packs are marked downloaded under the name captured in the constructor.
        if (imageMode){
            if (!extractFailed)
                DataProvider.getInstance().markPackageDownloaded(downloadingDbName);

            // Drop the finished pack from the pending selection
            if (ImagePackDownloadFragment.selectedItems!=null){
                // Removes only the first entry whose name matches, ignoring case. The break
                // prevents the index shift after the removal from skipping an item.
                for (int i=0;i<ImagePackDownloadFragment.selectedItems.size();i++){
                    if (currentDbName.equalsIgnoreCase(ImagePackDownloadFragment.selectedItems.get(i).getDbName())){

                        ImagePackDownloadFragment.selectedItems.remove(i);

                        break;
                    }
                }
            }


            // If items remain, the service is started for the head of the list. That run will in
            // turn remove that item here when its extraction ends.
            if (ImagePackDownloadFragment.selectedItems != null
                    && ImagePackDownloadFragment.selectedItems.size() > 0) {

                Intent intent = new Intent(context, DownloadService.class);
                System.out.println("DownloadService Sownloading package : " + ImagePackDownloadFragment.selectedItems.get(0).getId() );
                intent.putExtra("downloadingItemDbName", ImagePackDownloadFragment.selectedItems
                        .get(0).getDbName());

                intent.putExtra("downloadingItemId", ImagePackDownloadFragment.selectedItems
                        .get(0).getId());

                // These extras tell the service to handle the next item as an image pack rather
                // than an audio package.
                intent.putExtra("isPackage", false);
                intent.putExtra("isImage", true);
                System.out.println("DownloadService Start service");

                // startService can throw, for example when the app is in the background on newer
                // Android versions. The exception is logged and the queue is left as is.
                try{
                    context.startService(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        else if (imageMode == false){
            // Audio packs are marked extracted under the current preference value.
            if (!extractFailed) {
                DownloadManager2.getInstance(context).markExtracted(currentDbName);
            }

            // "isPackageUpdating" selects between two queues: the regular download URLs and the
            // update packages.
            if (!prefs.getBoolean("isPackageUpdating", false)) {

                // A next download starts only when the network is up and the failure count is
                // below the limit. Starting one resets failCount, so 0 is what gets persisted. For
                // example, a count of 2 with network becomes 0, while a count of 3 shows the
                // check-network toast.
                if (AppHelper.isNetworkAvailable(context) && (failCount < maxRetries)) {
                    failCount = 0;

                    nextUrl = DownloadManager2.getInstance(context)
                            .getNextDownloadUrl();
                    // A null or empty URL means the queue is exhausted, and nothing is started.
                    if (nextUrl != null && !nextUrl.equalsIgnoreCase("")) {
                        downloadTask = new PackDownloadTask(context, nextUrl,
                                prefs.getBoolean("isPackageUpdating", false));
                        downloadTask.execute();
                    }
                } else {
                    AppHelper.showToastResId(context,
                            R.string.checknetwork);
                }
            }
            else {
                // In update mode, going offline ends the chain without a toast.
                if (AppHelper.isNetworkAvailable(context)) {

                    PackageUpdateInfo nextPackItem = DownloadManager2.getInstance(context)
                            .getNextUpdatePackage();
                    if (nextPackItem != null && (failCount < maxRetries)) {

                        failCount = 0;

                        downloadTask = new PackDownloadTask(
                                context,
                                nextPackItem.getUrl(),
                                prefs.getBoolean("isPackageUpdating", false));
                        downloadTask.execute();
                    }
                }
            }
        }






        // Reset the counter once the retry limit is reached
        if (failCount < maxRetries)
            prefsEditor.putInt("extraction_fail_counter", failCount).apply();
        else prefsEditor.putInt("extraction_fail_counter", 0).apply();
        super.onPostExecute(v);

    }

    /**
     * Zip extract.
     *
     * @param destinationDir the destination dir
     * @param zipFilePath    the zip file path
     */
    public void unzip2(String destinationDir, String zipFilePath) throws IOException {
        String filePath;
        // Entry data is copied in chunks of up to 1024 bytes.
        byte[] buf = new byte[1024];
        int n;
        ZipInputStream zipinputstream = null;
        ZipEntry zipentry;

        try {
            // Below API 24 the stream decodes entry names with ZipInputStream's default UTF-8
            // rather than CP866.
            System.out.println("Unzip : method : zipInputStream");
            // The charset constructor is only used from API 24 on
            if (Build.VERSION.SDK_INT >= 24)
                zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)), Charset.forName("CP866"));
            else zipinputstream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));

            // The first entry is read separately to detect an empty or unreadable archive. Such an
            // archive is deleted, so it is not extracted again from the same file.
            zipentry = zipinputstream.getNextEntry();
            if (zipentry == null){
                System.out.println("Unzip : method : zip entry is null");
                extractFailed = true;
                deleteFile(zipFilePath);
                System.out.println("ze is null;");
            }
            else{
                System.out.println("Unzip : method : zip entry is not null");
                while (zipentry != null) {
                    FileOutputStream fileoutputstream = null;

                    //entry path with backslashes turned into slashes
                    filePath = zipentry.getName().replace("\\","/");

                    // Names are normalised to forward slashes first, so archives that use
                    // backslashes still produce subfolders.
                    File newFile = new File(destinationDir + File.separator
                            + filePath);

                    // The check runs before any folder or file is created. The IOException it
                    // throws is caught below, which marks failure and skips all later entries.
                    // Files already written stay in place.
                    if (!isInsideDir(new File(destinationDir), newFile)) {
                        throw new IOException("Entry is outside of the target dir: " + filePath);
                    }

                    System.out.println("Unzip : method : file name : " + filePath);
                    System.out.println("Unzip : method : new file : " + newFile);
                    // Parent folders are created for every entry, since archives may hold file
                    // entries without separate folder entries.
                    new File(newFile.getParent()).mkdirs();
                    // Folder entries must advance the stream themselves before continue, or the
                    // loop would handle the same entry again.
                    if (zipentry.isDirectory()) {
                        newFile.mkdirs();
                        zipentry = zipinputstream.getNextEntry();
                        continue;
                    }

                    try {
                        fileoutputstream = new FileOutputStream(newFile);
                        System.out.println("Unzip : method : fileoutputstream : " + fileoutputstream);
                    } catch (FileNotFoundException fnfe) {
                        System.out.println("Unzip : method : fileoutputstream error");
                        fnfe.printStackTrace();

                        File newFile1 = new File(destinationDir + File.separator
                                + filePath);

                        try {
                            fileoutputstream = new FileOutputStream(newFile1);
                            System.out.println("Unzip : method : again fileoutputstream : " + fileoutputstream);
                        } catch (FileNotFoundException fnfe2) {
                            System.out.println("Unzip : method : again fileoutputstream error");
                            fnfe2.printStackTrace();
                        }

                    }

                    try {

                        // read returns -1 at the end of the current entry, so the loop copies
                        // exactly one entry. A copy error marks failure but extraction goes on
                        // with the next entry.
                        while ((n = zipinputstream.read(buf)) > 0) {
                            System.out.println("Unzip : method : while loop : try");
                            fileoutputstream.write(buf, 0, n);
                        }
                    } catch (Exception e) {

                        System.out.println("Unzip : method : while loop : catch");
                        e.printStackTrace();
                        System.out.println("Zip extract error in file: " + filePath);
                        extractFailed = true;

                    } finally {
                        System.out.println("Unzip : method : finally() fos.close");
                        fileoutputstream.close();
                    }

                    zipentry = zipinputstream.getNextEntry();
                }
            }

            // Reached only when no exception occurred, after the last entry has returned null.
            zipinputstream.closeEntry();
            zipinputstream.close();
            System.out.println("Unzip : method : zipInputstream close");

        } catch (NullPointerException npe) {
            System.out.println("Unzip : method : unzip null pointer exception");
            npe.printStackTrace();

            System.out.println("ZipFile exception:-" + zipFilePath);
            extractFailed = true;

        } catch (Exception e) {
            System.out.println("Unzip : method : exception : unzip error");
            e.printStackTrace();
            System.out.println("ZipFile exception:-" + zipFilePath);
            extractFailed = true;

        } finally {
            System.out.println("Unzip : method : finally : zipinputstream.close");
            zipinputstream.close();
        }


    }

    /**
     * Runs on the UI thread before doInBackground. It sets "is_extracting" and shows the same
     * notification id, 1, that onPostExecute uses.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("is_extracting", true);
        prefsEditor.apply();

        try {
            if (imageMode)
                statusMessage = context.getResources().getString(R.string.extracting)
                        + " " + downloadingItemId + ".";
            else if (imageMode == false)
                statusMessage = context.getResources().getString(R.string.extracting)
                        + " " + downloadingDbName + ".";


            AppHelper.showNotification(context, statusMessage, 1);
        }
        catch (Exception e){
            e.printStackTrace();
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("is_extracting", false);
            prefsEditor.apply();
        }



    }


}
