// Stand-in for Cloud Firestore's DocumentReference: a document path in the in-process document
// store kept by FirebaseFirestore. Writes go through a one-write WriteBatch, as in Firestore.
// Tasks are complete when returned; listeners run on the main thread (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.resolve(path, collectionPath, false));
    }

    /** Replaces the whole document (creating it if needed) with the fields of a Map. */
    public Task<Void> set(Object data) {
        return firestore.batch().set(this, data).commit();
    }

    /** Changes the given fields of an existing document; fails with NOT_FOUND if there is none. */
    public Task<Void> update(Map<String, Object> data) {
        return firestore.batch().update(this, data).commit();
    }

    /** Removes the document; its nested collections stay, as in Firestore. */
    public Task<Void> delete() {
        return firestore.batch().delete(this).commit();
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }
}
