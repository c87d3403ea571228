package app.model;

/**
 * A cross-promoted app that was already shown, one row of the cross_app_used table. The screens
 * fill it under their own names (id, name/title, url/linkUrl/packageName/image), which are the
 * app id, app name and store link that DataProvider.insertCrossAppUsed stores.
 */
public class FactRecord {
    private int appId;
    private String appName;
    private String appStoreUrl;

    /**
     * Until setters run, appId is 0 and both strings are null.
     */
    public FactRecord() {
    }

    public FactRecord(int appId, String appName, String appStoreUrl) {
        this.appId = appId;
        this.appName = appName;
        this.appStoreUrl = appStoreUrl;
    }

    public int getAppId() {
        return appId;
    }

    public int getId() {
        return appId;
    }

    public void setId(int id) {
        this.appId = id;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    public void setName(String name) {
        this.appName = name;
    }

    public String getTitle() {
        return appName;
    }

    public void setTitle(String title) {
        this.appName = title;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    /**
     * setUrl, setLinkUrl, setPackageName and setImage all write the one store-link field, so the
     * last call wins. Setting an image after the url replaces the link.
     */
    public void setUrl(String url) {
        this.appStoreUrl = url;
    }

    public void setLinkUrl(String linkUrl) {
        this.appStoreUrl = linkUrl;
    }

    public void setPackageName(String packageName) {
        this.appStoreUrl = packageName;
    }

    public void setImage(String image) {
        this.appStoreUrl = image;
    }
}
