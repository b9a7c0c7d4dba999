/*
 * Shared base for Robolectric screen tests. Before each test, startApp creates the Firebase and
 * Picasso providers, starts the local Google API stub, points Common's base and FCM URLs at it,
 * and opens the "misesion" prefs. stopServer stops the stub afterwards. The static helpers drive
 * the main looper, write and read the in-process Firebase database, and find started intents for
 * subclasses to assert on.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brinelin.pasajero.conductor.Common.Common;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.GoogleApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What each screen test starts from: the app's providers, the local Google endpoints, the "misesion" prefs. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {

    /**
     * Set again before every test by startApp, and used by the helpers and the subclasses.
     */
    Application app;
    SharedPreferences pref;
    GoogleApiServer server;

    @Before
    public void startApp() {
        // Setting up these providers initialises Firebase and Picasso as app start-up would,
        // before any screen uses them.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = GoogleApiServer.start();
        // Both URLs go to the same stub, and a test may repoint fcmURL afterwards, as
        // aRefusedPushStillSendsTheOffer does.
        Common.baseURL = server.url();
        Common.fcmURL = server.url();
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("misesion", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: HTTP answers come back from OkHttp's threads. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of idling plus a 10 ms sleep, about four seconds. The final assert
        // turns a timeout into a failure.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand back its value. It stays null if
        // the path is empty, the read is cancelled, or the callback has not run by the end of
        // idle.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** The last activity the screen started (permission requests left out). */
    static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Drains every queued started intent and keeps the last one with a component, skipping
        // implicit ones. Returns null when there are none.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next.getComponent() != null ? next : last;
        }
        return last;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Takes key and value pairs. An odd argument count throws at i + 1, and a non-String key
        // throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Writes "misesion" prefs: string resource id, value pairs. */
    void prefs(Object... keysAndValues) {
        SharedPreferences.Editor editor = pref.edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys are string resource ids resolved through getString. Integer values use putInt,
            // and any other value is cast to String. commit writes synchronously, so the next
            // screen sees the prefs.
            String key = app.getString((Integer) keysAndValues[i]);
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, (String) value);
            }
        }
        editor.commit();
    }
}
