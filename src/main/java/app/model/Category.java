/*
 * Category holds rows from several tables in one shape: each constructor fills only the fields its
 * source has, and the rest keep Java defaults (0, null, false). Instances travel between Android
 * components as Parcelables; the parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Several getters are aliases over one field: getName and
 * getDisplayName return name, getTableName and getCategoryKey return tableName, getDetailView and
 * getFlagDetailView return flagDetailView, and getCountry and getOtherName return country.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the category table (or of ed_city_master / rewarded_video, which DataProvider reads
 * into the same shape). name is the label shown to the user (name_to_show, or the city name);
 * tableName is the content table the category lists.
 */
public class Category implements Parcelable {
    private int id;
    private String name;
    private String image;
    private String flagDetailView;
    private String tableName;
    private String columns;
    private int isFree;
    private String dataLine;
    private int color;
    private String country;
    private String countryImage;
    private String addedDate;
    /**
     * Set only by the rewarded_video constructor or from a parcel; every other constructor leaves
     * it false.
     */
    private boolean selected;

    /**
     * The full category row; country, countryImage and addedDate stay null and selected stays
     * false.
     */
    public Category(int id, String nameToShow, String image, String flagDetailView, String tableName,
                    String columns, int isFree, String dataLine, int color) {
        this.id = id;
        this.name = nameToShow;
        this.image = image;
        this.flagDetailView = flagDetailView;
        this.tableName = tableName;
        this.columns = columns;
        this.isFree = isFree;
        this.dataLine = dataLine;
        this.color = color;
    }

    /**
     * Only the label and table are set, so id, isFree and color read as 0.
     */
    public Category(String nameToShow, String tableName) {
        this.name = nameToShow;
        this.tableName = tableName;
    }

    /** A city of ed_city_master (DataProvider.getCitiesByCountries, getCountriesWithCities). */
    public Category(int id, String name, String image, String country, String countryImage) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.country = country;
        this.countryImage = countryImage;
    }

    /**
     * A rewarded_video row (DataProvider.getRewardedVideos). isAdded is true while the category
     * is unlocked by a watched video, and is what isSelected reports.
     */
    public Category(String nameToShow, String flagDetailView, String dataLine, String tableName,
                    String addedDate, boolean isAdded) {
        this.name = nameToShow;
        this.flagDetailView = flagDetailView;
        this.dataLine = dataLine;
        this.tableName = tableName;
        this.addedDate = addedDate;
        this.selected = isAdded;
    }

    public Category(String nameToShow, String tableName, String columns, String flagDetailView) {
        this.name = nameToShow;
        this.tableName = tableName;
        this.columns = columns;
        this.flagDetailView = flagDetailView;
    }

    /**
     * Each read must match the position of the same field in writeToParcel. A field added to only
     * one side, or moved, shifts every later read: for example, a string read where an int was
     * written.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        flagDetailView = in.readString();
        tableName = in.readString();
        columns = in.readString();
        isFree = in.readInt();
        dataLine = in.readString();
        color = in.readInt();
        country = in.readString();
        countryImage = in.readString();
        addedDate = in.readString();
        // The boolean travels as one byte (1 for true), and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            // The slots start as null; the Parcelable framework fills them.
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(flagDetailView);
        dest.writeString(tableName);
        dest.writeString(columns);
        dest.writeInt(isFree);
        dest.writeString(dataLine);
        dest.writeInt(color);
        dest.writeString(country);
        dest.writeString(countryImage);
        dest.writeString(addedDate);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the table name, so two categories over the same table share a key.
     */
    public String getCategoryKey() {
        return tableName;
    }

    public String getColumns() {
        return columns;
    }

    public String getDataLine() {
        return dataLine;
    }

    public String getDetailView() {
        return flagDetailView;
    }

    public String getFlagDetailView() {
        return flagDetailView;
    }

    public void setFlagDetailView(String flagDetailView) {
        this.flagDetailView = flagDetailView;
    }

    public String getImage() {
        return image;
    }

    /**
     * 0 unless the full-row constructor set a color.
     */
    public int getBackgroundColor() {
        return color;
    }

    public String getCountry() {
        return country;
    }

    /** CardAdapter shows this when the flag of a city card is tapped. */
    public String getOtherName() {
        return country;
    }

    public String getFlagImage() {
        return countryImage;
    }

    /**
     * For a rewarded_video row this is its isAdded flag; for the other kinds of row it is false
     * unless a parcel carried true.
     */
    public boolean isSelected() {
        return selected;
    }
}
