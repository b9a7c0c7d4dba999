/*
 * Stand-in for Firebase Auth (not served by any registry here): email/password accounts kept in
 * process for one app start. createUserWithEmailAndPassword checks the email's form, the password's
 * length and that the email is free, then creates the account with a random uid and signs it in;
 * the Task completes later on the main thread, as a server round trip would. A taken email fails
 * with FirebaseAuthUserCollisionException.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
    }

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class, app -> new FirebaseAuth(app));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                createUser(email, password);
                source.setResult(new AuthResult() {
                });
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        users.values().remove(user);
        if (currentUser == user) {
            currentUser = null;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    private synchronized void createUser(String email, String password) throws Exception {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new Exception("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (users.containsKey(key)) {
            throw new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        FirebaseUser user = new FirebaseUser(uid.toString(), this);
        users.put(key, user);
        currentUser = user;
    }
}
