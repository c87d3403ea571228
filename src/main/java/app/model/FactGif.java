package app.model;

/**
 * A cross-promoted app, one row of the cross_app table: its store link and the images it may be
 * shown with as a fact file, a featured banner or a flyer, each with its own interval.
 */
public class FactGif {
    private int appId;
    private String appName;
    private String appLogoUrl;
    private String factfileUrl;
    private String featuredUrl;
    private String flyerUrl;
    private String appStoreUrl;
    private boolean factfile;
    private boolean featured;
    private boolean flyer;
    /**
     * Each interval belongs to its own flag and URL: factfileInterval goes with factfile and
     * factfileUrl, and likewise for featured and flyer.
     */
    private int factfileInterval;
    private int featuredInterval;
    private int flyerInterval;

    /**
     * Three booleans and then three ints sit side by side in the argument list, so swapping any
     * two compiles silently and mixes up the kinds.
     */
    public FactGif(int appId, String appName, String appLogoUrl, String factfileUrl, String featuredUrl,
                   String flyerUrl, String appStoreUrl, boolean isFactfile, boolean isFeatured,
                   boolean isFlyer, int factfileInterval, int featuredInterval, int flyerInterval) {
        this.appId = appId;
        this.appName = appName;
        this.appLogoUrl = appLogoUrl;
        this.factfileUrl = factfileUrl;
        this.featuredUrl = featuredUrl;
        this.flyerUrl = flyerUrl;
        this.appStoreUrl = appStoreUrl;
        this.factfile = isFactfile;
        this.featured = isFeatured;
        this.flyer = isFlyer;
        this.factfileInterval = factfileInterval;
        this.featuredInterval = featuredInterval;
        this.flyerInterval = flyerInterval;
    }

    public int getAppId() {
        return appId;
    }

    public int getId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getName() {
        return appName;
    }

    public String getTitle() {
        return appName;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public String getFactfileUrl() {
        return factfileUrl;
    }

    /** The image shown in a screen's fact layout is the fact file image. */
    public String getImage() {
        // Both getImage and getImageUrl return the fact file image, never the featured or flyer
        // image.
        return factfileUrl;
    }

    public String getImageUrl() {
        return factfileUrl;
    }

    public String getFeaturedUrl() {
        return featuredUrl;
    }

    public String getFlyerUrl() {
        return flyerUrl;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    /**
     * getUrl, getLinkUrl and getPackageName all return the same store link.
     */
    public String getUrl() {
        return appStoreUrl;
    }

    public String getLinkUrl() {
        return appStoreUrl;
    }

    public String getPackageName() {
        return appStoreUrl;
    }

    public boolean isFactfile() {
        return factfile;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isFlyer() {
        return flyer;
    }

    /** True when the app is enabled as a fact file and has an image to show. */
    public boolean isReady() {
        // Only the fact file flag and URL count here. Example: factfile true with url "  " gives
        // false, and a null url gives false. The featured and flyer settings are ignored.
        return factfile && factfileUrl != null && factfileUrl.trim().length() > 0;
    }

    public int getFactfileInterval() {
        return factfileInterval;
    }

    public int getFeaturedInterval() {
        return featuredInterval;
    }

    public int getFlyerInterval() {
        return flyerInterval;
    }
}
