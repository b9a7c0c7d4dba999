/*
 * Stand-in for Firebase Storage (not served by any registry here): the bucket is a folder,
 * <app filesDir>/firebase-storage, holding each uploaded object as a file under its path.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance() {
        return FirebaseApp.getInstance().get(FirebaseStorage.class, app -> new FirebaseStorage(app));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    FirebaseApp getApp() {
        return app;
    }

    File fileFor(String path) {
        return new File(new File(app.getApplicationContext().getFilesDir(), "firebase-storage"), path);
    }
}
