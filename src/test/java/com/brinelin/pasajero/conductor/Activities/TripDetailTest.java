/*
 * Robolectric tests for the trip-end screen. finishedTrip seeds the prefs and database records of
 * a completed trip: the driver record, chats, the order, the request and the passenger's earlier
 * ratings. open starts the screen with time and distance extras. Tests check the summary and
 * commission arithmetic, then rate and close to verify the database writes, the pref updates, the
 * location service stop and the navigation to ChoferHome.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.brinelin.pasajero.R;
import com.brinelin.pasajero.conductor.Services.cServiceLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripDetailTest extends ScreenTestSupport {

    @Before
    public void finishedTrip() {
        // A fare of 20 with a commission of 10 gives 2 taken from the balance of 50, leaving
        // "48.00", as the tests expect.
        prefs(R.string.comision, 10, R.string.moneda, "S/", R.string.nombre_conductor, "Luis", R.string.id_conductor, "chofer1",
                R.string.precio, "20", R.string.direccion1, "Av. Arequipa 100", R.string.direccion2, "Jr. Lampa 200",
                R.string.vehiculo_conductor, "Mototaxi", R.string.tiporecibido, "Viaje", R.string.nombre_pasajero, "Ana",
                R.string.uid_pasajero, "pas1", R.string.zona_horaria, "America/Lima", R.string.latconductor, "-12.0464",
                R.string.lngconductor, "-77.0428", R.string.lat2conductor, "-12.1211", R.string.lng2conductor, "-77.0297",
                R.string.viaje_conductor, "3", R.string.serviciotipo, "UA");
        // Whole numbers written here come back from the database as Long, hence 4L and 5L in the
        // assertions.
        put("Chofer/chofer1", map("recarga", "50", "viaje", 3, "cupon", 5, "estado", "Ocupado"));
        // Only c1, sent by chofer1, is expected to be removed; c2 must stay.
        put("Chats", map("c1", map("sender", "chofer1"), "c2", map("sender", "otro")));
        put("Pedidos/pas1/estado", "en curso");
        put("Solicitudes/Viaje/pas1", map("precio", "20"));
        // Two earlier ratings, 5.0 and 4.0. Adding a rating of 4 gives (5 + 4 + 4) / 3 = 4.333,
        // stored as "4.33" with three entries.
        put("Calificacion_usuario/pas1", map("r1", map("rates", "5.0"), "r2", map("rates", "4.0")));
    }

    private TripDetail open() {
        // The extras are expected to appear as "12 min" and "5.3 km".
        Intent trip = new Intent(app, TripDetail.class).putExtra("time", "12").putExtra("distance", "5.3");
        TripDetail activity = Robolectric.buildActivity(TripDetail.class, trip).setup().get();
        idle();
        return activity;
    }

    private static String text(TripDetail activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Marker destination(TripDetail activity) {
        return activity.markerDestination;
    }

    @Test
    public void showsTheTripSummaryAndClearsTheDriversChats() {
        TripDetail activity = open();
        assertEquals("Califica a Ana como pasajero", text(activity, R.id.nombreparacalificar));
        // Only the shape of the date is checked, because the time comes from the clock.
        assertTrue(text(activity, R.id.txtDate).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("S/ 20", text(activity, R.id.txtFee));
        assertEquals("S/ 20", text(activity, R.id.txtEstimatedPayout));
        assertEquals("12 min", text(activity, R.id.txtTime));
        assertEquals("5.3 km", text(activity, R.id.txtDistance));
        assertEquals("Av. Arequipa 100", text(activity, R.id.txtFrom));
        assertEquals("Jr. Lampa 200", text(activity, R.id.txtTo));
        assertEquals("S/ 50", text(activity, R.id.txtsaldoactual));
        assertEquals("Comisión por este viaje 10%", text(activity, R.id.descuentaso));
        assertEquals("S/ 2", text(activity, R.id.txtdescuento));
        assertEquals("S/ 48.00", text(activity, R.id.txtsaldototaldescuento));
        Marker destination = destination(activity);
        assertEquals(new LatLng(-12.1211, -77.0297), destination.getPosition());
        assertEquals(R.drawable.mototaxi, destination.getIcon().getResourceId());
        // The position pref is expected to be 4 while the summary shows and 1 after the trip is
        // closed.
        assertEquals(4, pref.getInt(app.getString(R.string.posicionconductor), 0));
        assertEquals(map("c2", map("sender", "otro")), read("Chats"));
    }

    @Test
    public void amountsKeepTheirDecimals() {
        // 10 percent of 10.5 is 1.05, and 30.05 − 1.05 leaves "29.00" with two decimals.
        prefs(R.string.precio, "10.5");
        put("Chofer/chofer1/recarga", "30.05");
        TripDetail activity = open();
        assertEquals("S/ 10.5", text(activity, R.id.txtBaseFare));
        assertEquals("S/ 1.05", text(activity, R.id.txtdescuento));
        assertEquals("S/ 30.05", text(activity, R.id.txtsaldoactual));
        assertEquals("S/ 29.00", text(activity, R.id.txtsaldototaldescuento));
    }

    @Test
    public void closingBeforeTheBalanceIsReadKeepsIt() {
        // The driver record is deleted before opening and rewritten afterwards. Closing is
        // expected to keep recarga at 50 and the pref at 50.00, while viaje still rises to 4 and
        // estado becomes Disponible.
        put("Chofer/chofer1", null);
        prefs(R.string.comision_conductor, "50.00");
        TripDetail activity = open();
        put("Chofer/chofer1", map("recarga", "50", "viaje", 3, "cupon", 5));
        ((MaterialRatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        activity.findViewById(R.id.btncerrar).performClick();
        idle();
        assertEquals(map("recarga", "50", "viaje", 4L, "cupon", 5L, "estado", "Disponible"), read("Chofer/chofer1"));
        assertEquals("50.00", pref.getString(app.getString(R.string.comision_conductor), ""));
    }

    @Test
    public void otherVehiclesGetTheParticularMarker() {
        prefs(R.string.vehiculo_conductor, "Viaje");
        assertEquals(R.drawable.particular, destination(open()).getIcon().getResourceId());
    }

    @Test
    public void ratesThePassengerAndClosesTheTrip() {
        TripDetail activity = open();
        activity.findViewById(R.id.btncerrar).performClick();
        idle();
        // Closing without a rating only shows a toast and leaves the order "en curso".
        assertEquals("Porfavor califique el servicio del pasajero", ShadowToast.getTextOfLatestToast());
        assertEquals("en curso", read("Pedidos/pas1/estado"));

        // Set first, so the test can see that closing clears the flag and stops the service.
        cServiceLocation.serviceRunning = true;
        ((MaterialRatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        activity.findViewById(R.id.btncerrar).performClick();
        idle();
        assertEquals("concluido", read("Pedidos/pas1/estado"));
        assertNull(read("Solicitudes/Viaje/pas1"));
        Map<?, ?> historial = (Map<?, ?>) ((Map<?, ?>) read("Historial/chofer1")).values().iterator().next();
        assertEquals("Ana", historial.get("pasajero"));
        assertEquals("20", historial.get("precio"));
        assertFalse(cServiceLocation.serviceRunning);
        assertEquals(cServiceLocation.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(3, ((Map<?, ?>) read("Calificacion_usuario/pas1")).size());
        assertEquals("4.33", read("Usuarios/pas1/calificacion"));
        assertEquals("libre", read("Usuarios/pas1/estado"));
        Map<?, ?> viaje = (Map<?, ?>) ((Map<?, ?>) read("Usuarios/pas1/Historial")).values().iterator().next();
        assertEquals("-12.0464,-77.0428", viaje.get("coord_inicio"));
        assertEquals("Luis", viaje.get("conductor"));
        Map<?, ?> chofer = (Map<?, ?>) read("Chofer/chofer1");
        assertEquals("48.00", chofer.get("recarga"));
        assertEquals(4L, chofer.get("viaje"));
        assertEquals(5L, chofer.get("cupon"));
        assertEquals("Disponible", chofer.get("estado"));
        assertEquals("48.00", pref.getString(app.getString(R.string.comision_conductor), ""));
        assertEquals("4", pref.getString(app.getString(R.string.viaje_conductor), ""));
        // The price pref is expected to be cleared to an empty string, not removed, so the default
        // null is not returned.
        assertEquals("", pref.getString(app.getString(R.string.precio), null));
        assertEquals(1, pref.getInt(app.getString(R.string.posicionconductor), 0));
        assertEquals(ChoferHome.class.getName(), lastStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backOnlyReminds() {
        TripDetail activity = open();
        activity.onBackPressed();
        assertEquals("Presiona Cerrar viaje para finalizar", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
