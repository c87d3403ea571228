// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document of the in-process
// document store kept by FirebaseFirestore, taken when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    /** Null when the document did not exist. */
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** A new copy of all fields on each call, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    /** A field by name or dot-separated path ("a.b"); null when absent. */
    @SuppressWarnings("unchecked")
    public Object get(String field) {
        Object value = data;
        // Empty segments ("a..b", "") give null here; Firestore throws IllegalArgumentException.
        for (String name : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(name);
        }
        return FirebaseFirestore.copyValue(value);
    }
}
