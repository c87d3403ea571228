package app.model;

import com.android.billingclient.api.SkuDetails;

/**
 * One in-app package. It has two roles: a downloadable image pack read from the inapp_pkg table
 * (DataProvider.getInAppPackages), or a Play Billing product shown on the premium screen.
 */
public class InAppPackage {
    private int id;
    private String name;
    private String description;
    private String zipName;
    private String type;
    private String dataset;
    private String size;
    private boolean downloaded;
    /**
     * Selection state, false after either constructor until setSelected() is called.
     */
    private boolean selected;

    /**
     * Fields of the other role keep their defaults: a pack row has null sku, productId, price and
     * skuDetails. A billing product has id 0 and null zipName, dataset and size.
     */
    private String sku;
    private String productId;
    private String price;
    private SkuDetails skuDetails;

    /**
     * A pack row of the inapp_pkg table. zipName is the archive name the pack is downloaded and
     * marked under (DataProvider.markPackageDownloaded matches it against zip_name).
     */
    public InAppPackage(int id, String name, String description, String zipName, String type,
                        String dataset, String size, int isDownloaded) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.zipName = zipName;
        this.type = type;
        this.dataset = dataset;
        this.size = size;
        // Only 1 counts as downloaded; any other column value gives false.
        this.downloaded = isDownloaded == 1;
    }

    /**
     * A billing product. The label (for example "AdFree Purchase") says what kind of purchase it
     * is and is kept as the package type. skuDetails may be null when the store has not answered.
     */
    public InAppPackage(String sku, String productId, String label, String name, String description,
                        String price, SkuDetails skuDetails) {
        // downloaded stays false here, so isPurchased() is always false for a billing product.
        this.sku = sku;
        this.productId = productId;
        this.type = label;
        this.name = name;
        this.description = description;
        this.price = price;
        this.skuDetails = skuDetails;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Same value as getName().
     */
    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the zip archive name, the key the pack is marked under.
     */
    public String getDbName() {
        return zipName;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** A pack counts as purchased once it is on the device (is_downloaded). */
    public boolean isPurchased() {
        return downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
