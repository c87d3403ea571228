// Stand-in for Cloud Firestore's WriteBatch: writes to the in-process document store kept by
// FirebaseFirestore, applied together (all or none) by commit(). The Task of commit() is complete
// when returned; listeners run on the main thread (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /** Queues a replacement of the whole document by the fields of a Map. */
    public WriteBatch set(DocumentReference documentRef, Object data) {
        // Firestore also accepts a custom object here; this stub takes only a Map.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. This document store accepts a Map, not "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        return add(Write.SET, documentRef, (Map<?, ?>) data);
    }

    /**
     * update() and delete() are package-private here; Firestore's are public.
     */
    WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        return add(Write.UPDATE, documentRef, data);
    }

    WriteBatch delete(DocumentReference documentRef) {
        return add(Write.DELETE, documentRef, null);
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return firestore.commit(writes);
    }

    private WriteBatch add(int kind, DocumentReference documentRef, Map<?, ?> data) {
        checkNotCommitted();
        // The data is copied (and checked) now, so later changes to the caller's map are not written.
        writes.add(new Write(kind, documentRef.path, data == null ? null : FirebaseFirestore.copyMap(data)));
        return this;
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }

    static class Write {
        static final int SET = 0;
        static final int UPDATE = 1;
        static final int DELETE = 2;

        final int kind;
        final String path;
        final Map<String, Object> data;

        Write(int kind, String path, Map<String, Object> data) {
            this.kind = kind;
            this.path = path;
            this.data = data;
        }
    }
}
