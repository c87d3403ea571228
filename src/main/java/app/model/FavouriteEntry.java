/*
 * Each constructor fixes a kind tag, and toMap() switches on it to pick one of four private or
 * public map builders, so an instance only yields the document its constructor was meant for.
 * Fields a constructor does not set keep Java defaults (0, 0f, null) and are still written under
 * their keys. The setters can fill or replace fields at any time before a map is built, but they
 * never change the kind. Each builder returns a fresh HashMap on every call, so callers may modify
 * the result without affecting the entry.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the Firestore documents written under user_contribution and user_detail. The keys match
 * what AppHelper and UserFeedbackActivity read back:
 * <ul>
 * <li>favourite_collection/{table_id}: getFavouriteMap()</li>
 * <li>user_collection/{uid}/review_collection/{table_id}: getReviewMap()</li>
 * <li>entity_collection/{table_id}/user_list/{uid}: getEntityListMap()</li>
 * <li>user_detail/{uid}/profile/login_info: the profile map</li>
 * </ul>
 * toMap() builds the document that belongs to the constructor used.
 */
public class FavouriteEntry {
    /**
     * These tags only steer toMap(); none of them is written into any document.
     */
    private static final int KIND_FAVOURITE = 0;
    private static final int KIND_PROFILE = 1;
    private static final int KIND_REVIEW = 2;
    private static final int KIND_USER_REVIEW = 3;

    /** AppHelper joins several photo URLs of one user with this separator. */
    private static final String PHOTO_URL_SEPARATOR = "#@@#";

    /**
     * Final and set only by the constructors, so calling setUserId or setName on a favourite entry
     * still produces the favourite map from toMap().
     */
    private final int kind;
    private int entityId;
    private String name;
    private String tableName;
    private String image;
    private String appId;
    private String appName;
    private String userId;
    private String userName;
    private String userEmail;
    private String userPhotoUrl;
    /**
     * Held as float and stored in the maps as a boxed Float; the double constructors narrow it, so
     * 4.5 stays exact while 4.1 becomes the nearest float.
     */
    private float rating;
    private String feedback;
    private String rateTimestamp;
    /**
     * No constructor sets this, so is_anonymous is written as 0 unless setAnonymous is called
     * before the user-list map is built.
     */
    private int anonymous;

    /**
     * Gives a favourite-kind entry with every field at its default; without setters toMap() writes
     * entity_id 0 and null for each text key.
     */
    public FavouriteEntry() {
        this.kind = KIND_FAVOURITE;
    }

    /** A favourite entity of the signed-in user. */
    public FavouriteEntry(int entityId, String name, String tableName, String image, String appId,
                          String appName) {
        this.kind = KIND_FAVOURITE;
        this.entityId = entityId;
        this.name = name;
        this.tableName = tableName;
        this.image = image;
        this.appId = appId;
        this.appName = appName;
    }

    /** The profile of the signed-in user. */
    public FavouriteEntry(String userId, String userName, String userEmail, String userPhotoUrl) {
        this.kind = KIND_PROFILE;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPhotoUrl = userPhotoUrl;
    }

    /** The user's review of one entity, kept under the user. */
    public FavouriteEntry(int entityId, String name, String tableName, String image, double rating,
                          String feedback, String rateTimestamp, String appId, String appName,
                          String userPhotoUrl) {
        this.kind = KIND_REVIEW;
        this.entityId = entityId;
        this.name = name;
        this.tableName = tableName;
        this.image = image;
        // Narrowing cast from the double parameter; precision beyond float is lost here, not when
        // the map is built.
        this.rating = (float) rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.appId = appId;
        this.appName = appName;
        this.userPhotoUrl = userPhotoUrl;
    }

    /** The same review as one entry of the entity's user list. */
    public FavouriteEntry(double rating, String feedback, String rateTimestamp, String appId,
                          String appName, String userId, String userName, String userPhotoUrl) {
        this.kind = KIND_USER_REVIEW;
        this.rating = (float) rating;
        this.feedback = feedback;
        this.rateTimestamp = rateTimestamp;
        this.appId = appId;
        this.appName = appName;
        this.userId = userId;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
    }

    /**
     * The default branch handles KIND_FAVOURITE, which both the no-arg and the six-argument
     * constructors set.
     */
    public Map<String, Object> toMap() {
        switch (kind) {
            case KIND_PROFILE:
                return getProfileMap();
            case KIND_REVIEW:
                return getReviewMap();
            case KIND_USER_REVIEW:
                return getEntityListMap();
            default:
                return getFavouriteMap();
        }
    }

    /**
     * Public and independent of kind, so it can be called on any entry; on a profile entry every
     * entity and app field comes out as null or 0.
     */
    public Map<String, Object> getFavouriteMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("entity_id", entityId);
        map.put("entity_name", name);
        map.put("entity_tableName", tableName);
        map.put("entity_image", image);
        map.put("app_id", appId);
        map.put("app_name", appName);
        return map;
    }

    /** user_image_url is a list here: AppHelper reads it back as ArrayList&lt;String&gt;. */
    public Map<String, Object> getReviewMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("entity_id", entityId);
        map.put("entity_name", name);
        map.put("entity_tableName", tableName);
        map.put("entity_image", image);
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        // Converted at build time from the single stored string, so an entry whose userPhotoUrl is
        // "u1#@@#null#@@#u2" writes the list [u1, u2], and a null string writes an empty list.
        map.put("user_image_url", getPhotoUrlList());
        return map;
    }

    /**
     * Returns the same contents as getReviewMap(), whatever the kind.
     */
    public Map<String, Object> toReviewMap() {
        return getReviewMap();
    }

    /** user_image_url is a single string here: UserFeedbackActivity parses it as one Uri. */
    public Map<String, Object> getEntityListMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        map.put("user_name", userName);
        // Written as the raw string, unlike the review map, so a value holding several joined URLs
        // is stored unsplit.
        map.put("user_image_url", userPhotoUrl);
        map.put("entity_rating", rating);
        map.put("entity_feedback", feedback);
        map.put("entity_rate_timeStamp", rateTimestamp);
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("is_anonymous", anonymous);
        return map;
    }

    /**
     * Both this and toListMap() return the same contents as getEntityListMap().
     */
    public Map<String, Object> toUserMap() {
        return getEntityListMap();
    }

    public Map<String, Object> toListMap() {
        return getEntityListMap();
    }

    /**
     * Private, so it is reached only through toMap() on an entry made with the four-string profile
     * constructor.
     */
    private Map<String, Object> getProfileMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        map.put("user_name", userName);
        map.put("user_email", userEmail);
        map.put("user_image_url", userPhotoUrl);
        return map;
    }

    private List<String> getPhotoUrlList() {
        List<String> urls = new ArrayList<String>();
        if (userPhotoUrl != null) {
            // String.split takes a regular expression; the separator has no metacharacters, so it
            // splits literally, and trailing empty pieces are dropped by split.
            for (String url : userPhotoUrl.split(PHOTO_URL_SEPARATOR)) {
                String trimmed = url.trim();
                // Blank pieces and the literal text "null" in any case are skipped, so "#@@# NULL
                // #@@#a" yields just [a].
                if (trimmed.length() > 0 && !trimmed.equalsIgnoreCase("null")) {
                    urls.add(trimmed);
                }
            }
        }
        // Never null: with no usable pieces the caller gets an empty list, which is what is
        // written to the document.
        return urls;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    /**
     * Only getEntityListMap() writes this value, under is_anonymous.
     */
    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Takes a float directly, so unlike the constructors no narrowing happens here.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setRateTimestamp(String rateTimestamp) {
        this.rateTimestamp = rateTimestamp;
    }
}
