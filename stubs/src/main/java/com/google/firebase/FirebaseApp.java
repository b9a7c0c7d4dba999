/*
 * Stand-in for the Firebase SDK's FirebaseApp (not served by any registry here): the default app,
 * created by FirebaseInitProvider with the application Context, holds one instance of each Firebase
 * service, so every service of one app start shares its state and a new start begins empty.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final Map<Class<?>, Object> services = new HashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** The app's one instance of a service, created on first use. */
    public synchronized <T> T get(Class<T> type, Function<FirebaseApp, T> create) {
        Object service = services.get(type);
        if (service == null) {
            service = create.apply(this);
            services.put(type, service);
        }
        return type.cast(service);
    }
}
