/*
 * Mimics process start. It registers the Firebase and Picasso content providers and seeds three
 * Servicios entries. It then resolves the launcher activity from the manifest, builds it, and
 * drains the main looper so queued callbacks run. Finally it walks the window's view tree and
 * prints each visible view that has an app resource id.
 */
package com.brinelin.pasajero;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric, and prints what its first screen shows:
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // What the host does at process start: the manifest's providers.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Picasso.get() takes its context from PicassoProvider, so without this any row that loads
        // an icon would fail.
        Robolectric.setupContentProvider(PicassoProvider.class);

        // A few service types, as the backend holds them.
        DatabaseReference servicios = FirebaseDatabase.getInstance().getReference("Servicios");
        // push keys sort by creation time, so a listing by key returns the three entries in this
        // order.
        servicios.push().setValue(servicio("Viaje", "particular", "4"));
        servicios.push().setValue(servicio("Mototaxi", "mototaxi", "2"));
        servicios.push().setValue(servicio("Entregas", "particular", "1"));

        // The launcher activity, resolved from the manifest.
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; a manifest with no launcher activity makes get(0) throw
        // IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // Runs main-looper work queued after setup, such as database listener callbacks and
        // responses posted by Common's handler, so the printout includes data that arrives
        // asynchronously.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static Map<String, Object> servicio(String nombre, String icono, String capacidad) {
        Map<String, Object> servicio = new HashMap<>();
        servicio.put("Nombre", nombre);
        // An android.resource URI naming one of the app's drawables, which Picasso can load like
        // any other URI.
        servicio.put("Icono", "android.resource://com.brinelin.pasajero/drawable/" + icono);
        servicio.put("Capacidad", capacidad);
        return servicio;
    }

    private static String hint(TextView view) {
        // Shows the hint in brackets only for an empty field: empty text with hint H prints "[H]",
        // and typed text adds nothing.
        return view.length() == 0 && view.getHint() != null ? "[" + view.getHint() + "]" : "";
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's own resources, get a name; 0x7f0a0012 >>> 24
        // is 0x7f. Framework ids start at 0x01 and generated ids stay below 0x01000000, so
        // getResourceEntryName is never asked about them.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        // A spinner prints its id, its selection and every adapter item, then returns without
        // visiting its children.
        if (view instanceof Spinner) {
            SpinnerAdapter adapter = ((Spinner) view).getAdapter();
            StringBuilder items = new StringBuilder();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                items.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
            }
            System.out.println(id + " [spinner, selected " + ((Spinner) view).getSelectedItem() + "]: " + items);
            return;
        }
        // Views without an app id print nothing, but their children are still visited; hidden or
        // gone views were already skipped with their whole subtree.
        if (id != null) {
            System.out.println(id + (view instanceof TextView ? ": " + ((TextView) view).getText() + hint((TextView) view)
                    : " (" + view.getClass().getSimpleName() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
