package app.listener;

/**
 * Progress and outcome of one media upload started with AppHelper.uploadMedia.
 */
public interface UploadCallback {

    /** The file was stored. */
    void onSuccess();

    /** The upload failed with the given error. */
    void onFailure(Exception exception);

    /** Share of the file sent so far, from 0 to 100. */
    void onProgress(int percentage);
}
