/*
 * Carries one content-table row whose fields are filled by whichever constructor matches a query's
 * columns. Fields a constructor does not set keep Java defaults: null, 0 or false. Integer free
 * flags become true only for 1. Coordinate strings go through parseCoordinate, which yields 0 for
 * null or unparsable text. Many getters read one field under several names. getCategory and
 * getSubCategory choose a field depending on whether nameShow was filled. getDescription falls
 * back to the parallel titles and details lists.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * One row of a content table (a place, recipe, person, word category, favourite ...). Each
 * DataProvider query fills only the values it selects; the constructors follow the column order
 * of those queries. Several screens read the same value under different names, so those names
 * are aliases of one field.
 */
public class Entity {
    private int id;
    private String name;
    private String image;
    private String category;
    private String nameShow;
    private String tableName;
    private String tableColumn;
    private String detailViewType;
    /**
     * Set from an int flag by comparing it to 1, so 0, 2 and -1 all give false.
     */
    private boolean free;
    private double latitude;
    private double longitude;
    private String description;
    private int rank;
    /**
     * Shared by count and newCount, so setNewCount also changes getCount.
     */
    private int count;
    private int totalCount;
    private String city;
    private String message;
    private int syncStatus;
    private boolean isNew;
    /**
     * titles, details and colors are parallel lists matched by index. getDescription reads details
     * at the index where "Description" sits in titles.
     */
    private ArrayList<String> titles;
    private ArrayList<String> details;
    private ArrayList<Integer> colors;

    public Entity() {
    }

    public Entity(String name, String image) {
        this.name = name;
        this.image = image;
    }

    /** DataProvider.getFavoriteGroups: name holds the comma-separated entity ids of one table. */
    public Entity(String name, String tableName, String detailViewType) {
        this.name = name;
        this.tableName = tableName;
        this.detailViewType = detailViewType;
    }

    /**
     * Each coordinate string is parsed independently; a null or malformed value becomes 0.0 rather
     * than failing the constructor.
     */
    public Entity(String latitude, String longitude, String name, String image) {
        this.latitude = parseCoordinate(latitude);
        this.longitude = parseCoordinate(longitude);
        this.name = name;
        this.image = image;
    }

    public Entity(int id, String tableName, String detailViewType) {
        this.id = id;
        this.tableName = tableName;
        this.detailViewType = detailViewType;
    }

    /**
     * isFree of 1 gives a free entity; any other value, such as 0, gives a locked one.
     */
    public Entity(int id, String name, String image, int isFree) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.free = isFree == 1;
    }

    public Entity(int id, String name, String image, String category, String detailViewType) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.category = category;
        this.detailViewType = detailViewType;
    }

    public Entity(int id, String name, String tableName, String detailViewType, int syncStatus) {
        this.id = id;
        this.name = name;
        this.tableName = tableName;
        this.detailViewType = detailViewType;
        this.syncStatus = syncStatus;
    }

    /**
     * Same coordinate and free-flag conversions as the other constructors; count is stored as
     * given.
     */
    public Entity(int id, String name, int isFree, String latitude, String longitude,
                  String tableName, int count) {
        this.id = id;
        this.name = name;
        this.free = isFree == 1;
        this.latitude = parseCoordinate(latitude);
        this.longitude = parseCoordinate(longitude);
        this.tableName = tableName;
        this.count = count;
    }

    public Entity(int id, String name, String image, String tableName, String tableColumn,
                  String detailViewType, int isFree) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.tableName = tableName;
        this.tableColumn = tableColumn;
        this.detailViewType = detailViewType;
        this.free = isFree == 1;
    }

    /**
     * The only constructor that fills city, so getCity returns null for entities built any other
     * way.
     */
    public Entity(int id, String name, String image, String latitude, String longitude,
                  int isFree, String city) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.latitude = parseCoordinate(latitude);
        this.longitude = parseCoordinate(longitude);
        this.free = isFree == 1;
        this.city = city;
    }

    /** DataProvider.getEntitiesInBounds: count is the number of entities at this location. */
    public Entity(int id, String name, int isFree, String latitude, String longitude,
                  String description, String tableName, int rank, int count) {
        this.id = id;
        this.name = name;
        this.free = isFree == 1;
        this.latitude = parseCoordinate(latitude);
        this.longitude = parseCoordinate(longitude);
        this.description = description;
        this.tableName = tableName;
        this.rank = rank;
        this.count = count;
    }

    /**
     * DataProvider.searchEntities and getNotificationEntity: nameShow is the display name of the
     * entity's category table, message the text shown for it (the notification body).
     */
    public Entity(int id, String category, String name, String image, int isFree, String tableName,
                  String nameShow, String detailViewType, String message) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.image = image;
        this.free = isFree == 1;
        this.tableName = tableName;
        this.nameShow = nameShow;
        this.detailViewType = detailViewType;
        this.message = message;
    }

    /**
     * Never throws. Input is trimmed before parsing, so " 48.85 " gives 48.85, while "abc" or null
     * gives 0. A real coordinate of 0 therefore cannot be told apart from a missing one.
     */
    private static double parseCoordinate(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * getTermId and getSetId return the same id as getId.
     */
    public int getTermId() {
        return id;
    }

    public int getSetId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getTermName, getTerm and setTermName all read or write the name field.
     */
    public String getTermName() {
        return name;
    }

    public void setTermName(String termName) {
        this.name = termName;
    }

    public String getTerm() {
        return name;
    }

    /**
     * A search result's sub-category (its category); a sub-category card
     * (DataProvider.getCategoriesWithImages) is named after its sub-category.
     */
    public String getSubCategory() {
        // A search result has nameShow set: with nameShow "Places" and category "Museums" this
        // returns "Museums". When nameShow is null it returns name instead.
        return nameShow != null ? category : name;
    }

    /** EntityCardAdapter2 builds the cached image file name as entity + ".png". */
    @Override
    public String toString() {
        // Returns name unchanged, which is null for constructors that do not set a name.
        return name;
    }

    /**
     * getImageName, getImage, getImageFileName and getTermImage all return the same image value.
     */
    public String getImageName() {
        return image;
    }

    public String getImage() {
        return image;
    }

    public String getImageFileName() {
        return image;
    }

    public String getTermImage() {
        return image;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /** Marker icons are stored as assets named table name + "Marker.png". */
    public String getMarkerPrefix() {
        return tableName;
    }

    public String getTableColumn() {
        return tableColumn;
    }

    public String getDetailViewType() {
        return detailViewType;
    }

    public void setDetailViewType(String detailViewType) {
        this.detailViewType = detailViewType;
    }

    /**
     * Alias of getDetailViewType.
     */
    public String getViewType() {
        return detailViewType;
    }

    /** A search result's section (the display name of its table, nameShow), else the category. */
    public String getCategory() {
        // With nameShow "Recipes" this returns "Recipes"; with nameShow null it returns category,
        // which may itself be null.
        return nameShow != null ? nameShow : category;
    }

    /**
     * Unlike getCategory, this and getCategoryName return the raw category and ignore nameShow.
     */
    public String getCatName() {
        return category;
    }

    public String getCategoryName() {
        return category;
    }

    public String getSubtitle() {
        return nameShow;
    }

    /**
     * Returns the message field, which only the nine-argument search and notification constructor
     * sets.
     */
    public String getMeaning() {
        return message;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Same as isFree: EntityGridViewActivity reads it beside the user's premium flags as "this
     * item is open" (an open card bounces, a locked one wobbles).
     */
    public boolean isPremium() {
        return free;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads the same field as getCount.
     */
    public int getNewCount() {
        return count;
    }

    public void setNewCount(int newCount) {
        this.count = newCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    /**
     * getFieldNames and getGroupTitles both return the titles list set by setTitles, or null if it
     * was never set.
     */
    public ArrayList<String> getFieldNames() {
        return titles;
    }

    public ArrayList<String> getGroupTitles() {
        return titles;
    }

    public void setDetails(ArrayList<String> details) {
        this.details = details;
    }

    /**
     * getFieldValues and getGroupValues both return the details list.
     */
    public ArrayList<String> getFieldValues() {
        return details;
    }

    public ArrayList<String> getGroupValues() {
        return details;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Returns the colour list set by setColors.
     */
    public ArrayList<Integer> getFieldTypes() {
        return colors;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng on every call from the stored doubles. Entities without coordinates give
     * (0, 0).
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /** For a place screen's entity (DataProvider.getPlaceDetails) the detail titled "Description". */
    public String getDescription() {
        // The fallback applies only while description is null, so a description set by a query
        // always wins. Example: titles ["Address", "Description"] and details ["Main St", "Old
        // fort"] give "Old fort". The first "Description" title is used. If details is shorter
        // than titles, get throws IndexOutOfBoundsException.
        if (description == null && titles != null && details != null && titles.contains("Description")) {
            return details.get(titles.indexOf("Description"));
        }
        return description;
    }

    public String getCity() {
        return city;
    }
}
