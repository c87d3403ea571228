package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The app record written under user_detail/{uid}/app_collection when a user signs in from a
 * contribution screen.
 */
public class AppInfo {
    private String appId;
    private String appName;
    private String packageName;
    private Map<String, Object> extraFields;

    /** extraFields may be null; otherwise its entries are written with the app record. */
    public AppInfo(String appId, String appName, String packageName, Map<String, Object> extraFields) {
        this.appId = appId;
        this.appName = appName;
        this.packageName = packageName;
        this.extraFields = extraFields;
    }

    public Map<String, Object> toMap() {
        // A new map on every call, so changing it does not change this record.
        Map<String, Object> map = new HashMap<String, Object>();
        // Extra fields go in first, so the app_id, app_name and package_name put below override
        // any same keys in them.
        if (extraFields != null) {
            map.putAll(extraFields);
        }
        // Same key names as the app fields of the review documents (app_id, app_name).
        map.put("app_id", appId);
        map.put("app_name", appName);
        map.put("package_name", packageName);
        return map;
    }
}
