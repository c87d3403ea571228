/*
 * Holds one promoted app as ten values set once by the constructor and read through getters.
 * Several getters return the same field under a second name: getTitle gives the app name,
 * getPackageName the store value, getExtraText the downloads text and getExtraNote the ratings
 * text.
 */
package app.model;

/**
 * One promoted app of the cross_promotion table (or of the promotion feed that fills it).
 * The store id is the app's package name.
 */
public class CrossPromotion {
    private String appName;
    public String imageUrl;
    private String storeUrl;
    private String description;
    private int featuredApp;
    private String downloads;
    private String ratings;
    private String productLine;
    private String appCategory;
    private int kidsFlag;

    /**
     * Arguments are stored in the order given, with no checks. featuredApp and kidsFlag stay ints
     * as passed and are not turned into booleans.
     */
    public CrossPromotion(String appName, String imageUrl, String storeUrl, String description,
                          int featuredApp, String downloads, String ratings, String productLine,
                          String appCategory, int kidsFlag) {
        this.appName = appName;
        this.imageUrl = imageUrl;
        this.storeUrl = storeUrl;
        this.description = description;
        this.featuredApp = featuredApp;
        this.downloads = downloads;
        this.ratings = ratings;
        this.productLine = productLine;
        this.appCategory = appCategory;
        this.kidsFlag = kidsFlag;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Returns the store value itself, so it is always identical to getStoreUrl.
     */
    public String getPackageName() {
        return storeUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedApp() {
        return featuredApp;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * Returns the downloads text, the same value as getDownloads.
     */
    public String getExtraText() {
        return downloads;
    }

    public String getRatings() {
        return ratings;
    }

    /**
     * Returns the ratings text, the same value as getRatings.
     */
    public String getExtraNote() {
        return ratings;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public int getKidsFlag() {
        return kidsFlag;
    }
}
