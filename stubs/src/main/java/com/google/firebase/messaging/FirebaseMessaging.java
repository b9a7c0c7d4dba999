/*
 * Stand-in for Firebase Cloud Messaging (not served by any registry here): getToken gives this
 * install's registration token, made at random the first time and kept in the app's SharedPreferences.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return FirebaseApp.getInstance().get(FirebaseMessaging.class, app -> new FirebaseMessaging(app));
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(token()));
        return source.getTask();
    }

    private synchronized String token() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // Made on the device and never refreshed, while the real getToken obtains its token
            // from the FCM service.
            token = random(22) + ":APA91b" + random(134);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String random(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }
}
