package app.databinding;

/**
 * A downloaded pack that has a newer version waiting; url is what the next PackDownloadTask
 * is started with.
 */
public class PackageUpdateInfo {
    /**
     * Set once at construction; there is no setter.
     */
    private String url;

    public PackageUpdateInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
