// Stand-in for Cloud Firestore (a server): an in-process document store. Documents are kept in
// memory by full path ("collection/doc/collection/doc"), for the life of the process; nested
// collections work as in Firestore. Values are stored as Firestore returns them: whole numbers as
// Long, fractional numbers as Double, maps as HashMap and lists as ArrayList.
// Threading: every Task returned here is already complete when it is returned (reads and writes
// are done synchronously on the caller's thread, under this store's lock). play-services-tasks
// still delivers listeners added without an Executor, or with an Activity, on the main thread
// (TaskExecutors.MAIN_THREAD posts them to the main looper), so callers' listeners run on the main
// thread, after the current message.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Documents by full path; sorted, so a collection's documents are adjacent and in id order. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    /**
     * No FirebaseApp is needed here, unlike Firestore, whose getInstance() throws
     * IllegalStateException when the default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, resolve("", collectionPath, false));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, resolve("", documentPath, true));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(data == null ? null : copyMap(data));
    }

    /** The documents directly inside a collection (not those of nested collections). */
    synchronized QuerySnapshot readCollection(String collectionPath) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                found.add(new QueryDocumentSnapshot(copyMap(entry.getValue())));
            }
        }
        return new QuerySnapshot(found);
    }

    /**
     * Applies all writes of a batch or none: an update of a document that does not exist (and is
     * not created earlier in the same batch) fails the whole commit with NOT_FOUND.
     */
    synchronized Task<Void> commit(List<WriteBatch.Write> writes) {
        Map<String, Boolean> existsAfter = new HashMap<>();
        for (WriteBatch.Write write : writes) {
            Boolean exists = existsAfter.get(write.path);
            if (exists == null) {
                exists = documents.containsKey(write.path);
            }
            if (write.kind == WriteBatch.Write.UPDATE && !exists) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND));
            }
            existsAfter.put(write.path, write.kind != WriteBatch.Write.DELETE);
        }
        for (WriteBatch.Write write : writes) {
            if (write.kind == WriteBatch.Write.SET) {
                documents.put(write.path, copyMap(write.data));
            } else if (write.kind == WriteBatch.Write.UPDATE) {
                Map<String, Object> document = documents.get(write.path);
                for (Map.Entry<String, Object> field : write.data.entrySet()) {
                    putField(document, field.getKey(), copyValue(field.getValue()));
                }
            } else {
                documents.remove(write.path);
            }
        }
        return Tasks.forResult(null);
    }

    /** Sets a field by a dot-separated path ("a.b"), creating the enclosing maps as Firestore does. */
    @SuppressWarnings("unchecked")
    private static void putField(Map<String, Object> document, String fieldPath, Object value) {
        String[] names = fieldPath.split("\\.");
        Map<String, Object> map = document;
        for (int i = 0; i < names.length - 1; i++) {
            Object inner = map.get(names[i]);
            if (!(inner instanceof Map)) {
                inner = new HashMap<String, Object>();
                map.put(names[i], inner);
            }
            map = (Map<String, Object>) inner;
        }
        map.put(names[names.length - 1], value);
    }

    /**
     * Appends a slash-separated relative path to parent and checks that the result names a
     * document (even number of segments) or a collection (odd number), as Firestore does.
     */
    static String resolve(String parent, String relativePath, boolean document) {
        if (relativePath == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (relativePath.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + relativePath + "). Paths must not contain // in them.");
        }
        StringBuilder path = new StringBuilder(parent);
        int segments = parent.isEmpty() ? 0 : parent.split("/").length;
        for (String segment : relativePath.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(segment);
            segments++;
        }
        if (segments == 0 || (segments % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference. References must have an " + (document ? "even" : "odd")
                    + " number of segments, but " + path + " has " + segments);
        }
        return path.toString();
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getKey() instanceof String)) {
                throw new IllegalArgumentException("Invalid data. Map keys must be strings, found " + entry.getKey());
            }
            copy.put((String) entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    /**
     * Copies a value into the form Firestore stores and returns. Throws IllegalArgumentException
     * for a type Firestore cannot store.
     */
    static Object copyValue(Object value) {
        // A Date is kept and returned as a Date here, whereas Firestore stores it as a timestamp
        // and getData() gives back a com.google.firebase.Timestamp.
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                copy.add(copyValue(element));
            }
            return copy;
        }
        // Custom objects, GeoPoint, Blob, DocumentReference and FieldValue sentinels all end here,
        // though Firestore accepts each of them.
        throw new IllegalArgumentException("Invalid data. Unsupported type: " + value.getClass().getName());
    }
}
