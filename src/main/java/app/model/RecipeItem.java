/*
 * Holds one review, and many getter and setter pairs are aliases over a single field: entityId
 * (entity, term, id), entityName (entity name, term name, entity type), feedback (feedback, review
 * text, comment, description), time (time, timestamp, date, review time, review date), status
 * (status, sync status, synced) and userImage. Writing through any alias overwrites what every
 * other alias of that field returns. The text date and the millisecond sort key are separate
 * fields: getTimestamp returns the text, and only getSortKey returns the number.
 */
package app.model;

import android.net.Uri;

/**
 * One user review of one entity (a row of user_feedback, or a review read from Firestore or the
 * reviews endpoint). time is the review date text ("yyyy-MM-dd HH:mm:ss"); timestamp is the same
 * moment in milliseconds. Screens read the same values under different names; those names are
 * aliases of one field.
 */
public class RecipeItem {
    private int entityId;
    private String entityName;
    private String userId;
    private String userName;
    private Uri userImage;
    private String rating;
    private String feedback;
    private String time;
    private long timestamp;
    /**
     * Shared by setStatus, setSyncStatus and setSynced; whichever is called last decides the
     * value.
     */
    private int status;
    /**
     * Set only by the ten-argument constructor from isFree == 1, so 1 gives true while 0 or 2 give
     * false; other constructors leave it false and there is no setter.
     */
    private boolean unlocked;
    private String image;
    private String tableName;
    private String displayName;
    private String detailView;

    /**
     * Leaves every field null, 0 or false, so getSortKey returns 0 until the ten-argument
     * constructor is used instead.
     */
    public RecipeItem() {
    }

    public RecipeItem(int entityId, String entityName, String userId, String userName, String rating,
                      String feedback, String time, long timestamp, int status, int isFree) {
        this.entityId = entityId;
        this.entityName = entityName;
        this.userId = userId;
        this.userName = userName;
        this.rating = rating;
        this.feedback = feedback;
        this.time = time;
        this.timestamp = timestamp;
        this.status = status;
        this.unlocked = isFree == 1;
    }

    /** Another user's review from the entity's Firestore user list. */
    public RecipeItem(String userName, Uri userImage, String rating, String feedback, String time) {
        this.userName = userName;
        this.userImage = userImage;
        this.rating = rating;
        this.feedback = feedback;
        this.time = time;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getTermId() {
        return entityId;
    }

    public void setTermId(int termId) {
        this.entityId = termId;
    }

    public int getId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTermName() {
        return entityName;
    }

    public void setTermName(String termName) {
        this.entityName = termName;
    }

    /**
     * Returns the entity name, and setEntityType overwrites that same name.
     */
    public String getEntityType() {
        return entityName;
    }

    public void setEntityType(String entityType) {
        this.entityName = entityType;
    }

    public String getImageName() {
        return image;
    }

    public void setImageName(String imageName) {
        this.image = imageName;
    }

    /**
     * Writes the same field as setImageName, which getImageName reads.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDetailViewType() {
        return detailView;
    }

    public void setDetailView(String detailView) {
        this.detailView = detailView;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRatingString() {
        return rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReviewText() {
        return feedback;
    }

    public void setReviewText(String reviewText) {
        this.feedback = reviewText;
    }

    public String getComment() {
        return feedback;
    }

    public String getDescription() {
        return feedback;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returns the text date, not the millisecond value passed to the constructor; setTimestamp
     * likewise replaces the text only.
     */
    public String getTimestamp() {
        return time;
    }

    public void setTimestamp(String timestamp) {
        this.time = timestamp;
    }

    public String getDate() {
        return time;
    }

    public String getReviewTime() {
        return time;
    }

    public void setReviewDate(String reviewDate) {
        this.time = reviewDate;
    }

    /** The review moment in milliseconds, used to order reviews. */
    public long getSortKey() {
        // Set only by the ten-argument constructor with no setter, so changing the date text
        // through setTimestamp or setReviewDate leaves this ordering key unchanged.
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSyncStatus(int syncStatus) {
        this.status = syncStatus;
    }

    public void setSynced(int synced) {
        this.status = synced;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** MapViewDetailActivity reads the reviewer's name under this name (as FoodDetailViewActivity reads getUserName). */
    public String getDocumentId() {
        return userName;
    }

    public Uri getUserImageUrl() {
        return userImage;
    }

    /**
     * Returns the same Uri as getUserImageUrl(); it is null unless the five-argument constructor
     * supplied one.
     */
    public Uri getUserPhotoUrl() {
        return userImage;
    }
}
