/*
 * Stand-in for Firebase Auth's FirebaseUser: a signed-in account's uid; delete removes the account
 * and signs it out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;
    private final FirebaseAuth auth;

    FirebaseUser(String uid, FirebaseAuth auth) {
        this.uid = uid;
        this.auth = auth;
    }

    public Task<Void> delete() {
        return auth.delete(this);
    }

    public String getUid() {
        return uid;
    }
}
