// Stand-in for Cloud Firestore's Query: reads the documents of one collection of the in-process
// document store kept by FirebaseFirestore, in document id order (the app applies no filters).
// The Task is complete when returned; listeners run on the main thread (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {
    final FirebaseFirestore firestore;
    final String path;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(firestore.readCollection(path));
    }
}
