package app.model;

/**
 * A contribution kept on the device: either a row of firebase_contribution (a Firestore
 * contribution stored while offline) or a row of the older contribution table (pending upload).
 * Both tables record a title/name, when it was made and the attached media paths.
 */
public class Contribution {
    private int cId;
    private int entityId;
    private String title;
    private String category;
    private String postDetails;
    private String date;
    private String tableName;
    private String productLine;
    private String imagePath;
    private String audioPath;
    private String videoPath;

    /** A row of firebase_contribution. */
    public Contribution(int cId, int entityId, String category, String postDetails, String timestamp,
                        String tableName, String imagePath, String audioPath, String videoPath) {
        this.cId = cId;
        this.entityId = entityId;
        this.category = category;
        this.postDetails = postDetails;
        // The timestamp shares the field that holds c_date for older rows, so getDate works for
        // both kinds.
        this.date = timestamp;
        this.tableName = tableName;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.videoPath = videoPath;
    }

    /** A row of the contribution table (title, imagePath, audioPath, post_details, c_date, product_line, cat_name). */
    public Contribution(String title, String imagePath, String audioPath, String postDetails, String date,
                        String productLine, String catName) {
        // Rows of this table leave cId and entityId at 0 and tableName and videoPath null.
        // firebase_contribution rows instead leave title and productLine null.
        this.title = title;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.postDetails = postDetails;
        this.date = date;
        this.productLine = productLine;
        this.category = catName;
    }

    /**
     * 0 for rows of the older contribution table.
     */
    public int getId() {
        return cId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle; null for firebase_contribution rows.
     */
    public String getName() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getPostDetails() {
        return postDetails;
    }

    public String getDate() {
        return date;
    }
}
