// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a document found by a Query in the
// in-process document store kept by FirebaseFirestore; it always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}
