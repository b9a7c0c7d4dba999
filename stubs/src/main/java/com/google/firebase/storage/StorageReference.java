/*
 * Stand-in for Firebase Storage's StorageReference: a path in the bucket. putFile reads the uri's
 * bytes through the ContentResolver and stores them at the path, telling progress as it copies;
 * getDownloadUrl gives the stored copy's file uri. Both complete later on the main thread.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private static final int CHUNK = 16 * 1024;

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        // The whole read and write run on the main thread here; the real upload runs in the
        // background and only calls back on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = storage.fileFor(path);
            try {
                byte[] bytes = read(uri);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int done = 0;
                    do {
                        int n = Math.min(CHUNK, bytes.length - done);
                        out.write(bytes, done, n);
                        done += n;
                        task.progress(done, bytes.length);
                    } while (done < bytes.length);
                }
                task.succeed(bytes.length);
            } catch (Exception e) {
                file.delete();
                task.fail(e);
            }
        });
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = storage.fileFor(path);
            if (!path.isEmpty() && file.isFile()) {
                source.setResult(Uri.fromFile(file));
            } else {
                // Failures here are plain exceptions, not the StorageException with a not-found
                // code that the real getDownloadUrl gives.
                source.setException(new FileNotFoundException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = storage.getApp().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("No content at " + uri);
            }
            return in.readAllBytes();
        }
    }
}
