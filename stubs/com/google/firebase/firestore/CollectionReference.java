// Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-process document
// store kept by FirebaseFirestore.
package com.google.firebase.firestore;

/**
 * Firestore's also has document() and add(), which generate ids.
 */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A document of this collection; a slash-separated path may name one in a nested collection. */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.resolve(path, documentPath, true));
    }
}
