// Stand-in for Cloud Storage for Firebase's UploadTask: copies a local file into the in-process
// file store kept by FirebaseStorage.
// Threading: the bytes are copied on a background thread, in chunks. Progress listeners are called
// on the main thread (posted to the main looper) after each chunk; the task is then completed on
// the main looper, and play-services-tasks delivers success and failure listeners (added without
// an Executor, or with an Activity) on the main thread, after the last progress call.
package com.google.firebase.storage;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only the Task methods overridden here work. The rest, such as addOnCompleteListener and
 * continueWith, keep Task's default of throwing UnsupportedOperationException. There is also no
 * cancel(), pause() or resume(). Firebase's UploadTask supports all of these.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK_SIZE = 256 * 1024;
    /** One upload at a time, on a daemon thread so that it never keeps the process alive. */
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "firebase-storage-upload");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Uri source;
    private final File destination;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskCompletionSource<TaskSnapshot> completion = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = completion.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();

    UploadTask(Context context, Uri source, File destination) {
        this.context = context;
        this.source = source;
        this.destination = destination;
    }

    void start() {
        UPLOADS.execute(this::upload);
    }

    private void upload() {
        InputStream in = null;
        OutputStream out = null;
        try {
            long total = -1;
            if ("file".equals(source.getScheme())) {
                File file = new File(source.getPath());
                total = file.length();
                in = new FileInputStream(file);
            } else {
                in = context.getContentResolver().openInputStream(source);
                if (in == null) {
                    throw new FileNotFoundException("Cannot open " + source);
                }
            }
            File folder = destination.getParentFile();
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[CHUNK_SIZE];
            long transferred = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                transferred += count;
                postProgress(new TaskSnapshot(transferred, total));
            }
            out.close();
            out = null;
            final TaskSnapshot done = new TaskSnapshot(transferred, transferred);
            mainHandler.post(() -> completion.setResult(done));
        } catch (IOException | RuntimeException e) {
            closeQuietly(out);
            out = null;
            destination.delete();
            mainHandler.post(() -> completion.setException(e));
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void postProgress(final TaskSnapshot snapshot) {
        mainHandler.post(() -> {
            for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                listener.onProgress(snapshot);
            }
        });
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing more can be done with a stream that fails to close.
            }
        }
    }

    /** Called on the main thread after each chunk that is copied. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    /** Tasks.await waits through this one, as on the real UploadTask. */
    @Override
    public UploadTask addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    /** The state of an upload: bytes copied so far and the size of the file (-1 while unknown). */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
