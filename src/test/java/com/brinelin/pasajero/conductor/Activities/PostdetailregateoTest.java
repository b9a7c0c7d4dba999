/*
 * Robolectric tests for the driver's screen that shows one passenger request and lets the driver
 * accept its price or send a counter offer with an arrival time. driverSession seeds the driver's
 * prefs, and open starts the screen from an intent describing the request and keeps its
 * controller. Tests then write driver positions to the database path the screen listens on, idle
 * the main looper, and click buttons and dialog views. They check the views, the map's markers and
 * polylines, proposals stored in the database, push bodies recorded by the shared local server,
 * and the activity last started.
 */
package com.brinelin.pasajero.conductor.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinelin.pasajero.R;
import com.brinelin.pasajero.conductor.Common.Common;
import com.brinelin.pasajero.conductor.Constans.DirectionJSONParser;
import com.developer.kalert.KAlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostdetailregateoTest extends ScreenTestSupport {

    /**
     * Fixed points shared by the intent extras, the driver moves and the route checks. DRIVER lies
     * between PICKUP and DESTINATION in both latitude and longitude.
     */
    static final LatLng PICKUP = new LatLng(-12.0464, -77.0428);
    static final LatLng DESTINATION = new LatLng(-12.1211, -77.0297);
    static final LatLng DRIVER = new LatLng(-12.05, -77.03);

    @Before
    public void driverSession() {
        // The commission 10 is an int and goes through putInt; every other value is stored as a
        // string. A balance of 50.00 is well above 10 percent of 12.5, so no recharge prompt
        // appears unless a test lowers it.
        prefs(R.string.moneda, "S/", R.string.id_conductor, "chofer1", R.string.nombre_conductor, "Luis",
                R.string.comision, 10, R.string.comision_conductor, "50.00", R.string.calificacion_conductor, "5",
                R.string.viaje_conductor, "3", R.string.marca_conductor, "Toyota", R.string.modelo_conductor, "YARIS",
                R.string.tokenmio, "tokenchofer", R.string.fotografia_conductor, "file:///luis.jpg");
    }

    /**
     * Holds only the screen opened last, because each open replaces it. Lifecycle calls made after
     * a second open reach only the newer screen.
     */
    private ActivityController<Postdetailregateo> controller;

    private Postdetailregateo open() {
        return open("12.5", DESTINATION);
    }

    /**
     * Coordinates are passed as strings built by concatenation, for example "-12.0464". setup runs
     * create, start and resume, then idle drains any work posted during start-up.
     */
    private Postdetailregateo open(String precio, LatLng destination) {
        Intent request = new Intent(app, Postdetailregateo.class).putExtra("nombre", "Ana").putExtra("calificacion", "4.5")
                .putExtra("viajes", 12).putExtra("direccion1", "Av. Arequipa 100").putExtra("direccion2", "Jr. Lampa 200")
                .putExtra("nota", "Con equipaje").putExtra("precio", precio).putExtra("foto", "").putExtra("token", "tokenpasajero")
                .putExtra("uidusuario", "pas1").putExtra("latini", "" + PICKUP.latitude).putExtra("lngini", "" + PICKUP.longitude)
                .putExtra("latfin", "" + destination.latitude).putExtra("lngfin", "" + destination.longitude);
        controller = Robolectric.buildActivity(Postdetailregateo.class, request).setup();
        idle();
        return controller.get();
    }

    /**
     * Stores the position as an l list of [lat, lng] together with a vehicle tipo. put idles, so
     * the screen's listeners have run by the time this returns.
     */
    private static void moveDriver(LatLng to, String tipo) {
        put("Trabajando/Disponible/chofer1", map("l", Arrays.asList(to.latitude, to.longitude), "conductor", "Luis", "tipo", tipo));
    }

    private static Marker marker(Postdetailregateo activity, String title) {
        // Returns the first marker with this title, or null while none exists, so idleUntil can
        // poll for a marker to appear.
        return activity.mMap.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a price button, then an arrival time; returns the offer the dialog showed. */
    private static String offer(View priceButton, int arrival) {
        priceButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The price is read before the arrival time is tapped, because that tap sends the offer
        // and, as sendsTheOfferWithTheArrivalTime expects, finishes the screen.
        String shown = text(dialog, R.id.precio_usu);
        dialog.findViewById(arrival).performClick();
        idle();
        return shown;
    }

    @Test
    public void showsTheRequest() {
        Postdetailregateo activity = open();
        assertEquals("Ana", activity.nombre_usu.getText().toString());
        // The rating is followed by the trip count in parentheses, so 4.5 and 12 become "4.5(12)".
        assertEquals("4.5(12)", activity.calificacion_usu.getText().toString());
        assertEquals("Av. Arequipa 100", activity.edtdireccioninicio.getText().toString());
        assertEquals("Jr. Lampa 200", activity.edtdireccionfin.getText().toString());
        assertEquals("Con equipaje", activity.tnota.getText().toString());
        assertEquals("S/ 12.5", activity.precio_usu.getText().toString());
        assertEquals("ACEPTAR POR S/ 12.5", activity.btnaceptare.getText().toString());
        // The first counter button is expected to show the request price plus one, so 12.5 becomes
        // 13.5. The next two add one more each, as counterOffersSendWhatTheirLabelsShow checks.
        assertEquals("S/ 13.5", activity.tari1.getText().toString());
        assertEquals("Pon tu precio", activity.tari4.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBalanceAtTheCommissionAsksToRecharge() {
        // 1.25 is exactly 10 percent of the 12.5 fare, and the test expects this balance to bring
        // up the recharge prompt.
        prefs(R.string.comision_conductor, "1.25");
        Postdetailregateo activity = open();
        KAlertDialog dialog = (KAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saldo Insuficiente", shadowOf(dialog).getTitle());
        // The negative button is expected to close the screen. A fresh screen then checks that the
        // positive button leads to Pagos.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        Postdetailregateo other = open();
        ((KAlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Pagos.class.getName(), lastStarted(other).getComponent().getClassName());
    }

    @Test
    public void theDriverMarkerStartsAtTheDriverAndFollowsEastWestMoves() {
        Postdetailregateo activity = open();
        // Written as the first position, so the marker is expected to appear exactly at DRIVER.
        moveDriver(DRIVER, "Viaje");
        Marker driver = marker(activity, "Disponible");
        assertEquals(DRIVER, driver.getPosition());

        LatLng east = new LatLng(DRIVER.latitude, DRIVER.longitude + 0.01);
        moveDriver(east, "Viaje");
        // Advancing six seconds lets the marker's movement toward the point 0.01 degrees east
        // finish before its position is compared within 1e-4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(east.longitude, driver.getPosition().longitude, 1e-4);
        assertEquals(east.latitude, driver.getPosition().latitude, 1e-4);

        LatLng last = driver.getPosition();
        // After skipping and destroying the screen, a further move must not reach the marker, so
        // it stays where it last was.
        activity.omitir.performClick();
        controller.pause().stop().destroy();
        moveDriver(DRIVER, "Viaje");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(last, driver.getPosition());
    }

    @Test
    public void aMototaxiIsDrawnWithTheMototaxiIcon() {
        Postdetailregateo activity = open();
        moveDriver(DRIVER, "Mototaxi");
        Bitmap icon = marker(activity, "Disponible").getIcon().getBitmap();
        Bitmap mototaxi = BitmapFactory.decodeResource(app.getResources(), R.drawable.mototaxi);
        // Compares a single pixel, the icon's centre against pixel (16,16) of the decoded mototaxi
        // drawable, not the whole image.
        assertEquals(mototaxi.getPixel(16, 16), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void drawsBothRoutesWithTheirTimeAndDistance() throws Exception {
        Postdetailregateo activity = open();
        moveDriver(DRIVER, "Viaje");
        // Advancing 1.3 s runs delayed work on the looper. The sleep gives the stub server time to
        // answer on background threads, and idleUntil then drains the answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Thread.sleep(1000); // both Directions answers queued on the main looper, in whichever order they came
        idleUntil(() -> activity.mMap.getPolylines().size() == 2 && marker(activity, "Destino") != null);

        // Lines are keyed by colour: lineauno should be driver to pickup, and lineados pickup to
        // destination. Two lines of the same colour would overwrite each other in this map.
        Map<Integer, Polyline> lines = new HashMap<>();
        activity.mMap.getPolylines().forEach(line -> lines.put(line.getColor(), line));
        assertRoute(lines.get(app.getColor(R.color.lineauno)), DRIVER, PICKUP);
        assertRoute(lines.get(app.getColor(R.color.lineados)), PICKUP, DESTINATION);

        // The expected distance is great-circle kilometres at one decimal in Locale.US. Here the
        // minutes are only checked to be digits.
        String km = String.format(Locale.US, "%.1f", kilometres(DRIVER, PICKUP));
        assertTrue(activity.sourceAddress.getAddress(), activity.sourceAddress.getAddress().matches("\\d+ min\n" + km + " km"));
        km = String.format(Locale.US, "%.1f", kilometres(PICKUP, DESTINATION));
        assertTrue(activity.destinationAddress.getAddress().matches("\\d+ min\n" + km + " km"));
        assertEquals(2, activity.mMap.getMarkers().stream().filter(m -> "Pasajero".equals(m.getTitle())).count());
        assertEquals(2, activity.mMap.getMarkers().stream().filter(m -> "Destino".equals(m.getTitle())).count());
        LatLngBounds framed = new LatLngBounds.Builder().include(DRIVER).include(PICKUP).include(DESTINATION).build();
        // The camera is expected to centre on the bounds of all three points.
        assertEquals(framed.getCenter(), activity.mMap.getCameraPosition().target);
        assertEquals("-12.05,-77.03", activity.distancia_final);
    }

    @Test
    public void routesWaitForTheFirstPositionAndKeepTheirUnits() throws Exception {
        // far is 0.315 degrees of latitude south of the pickup, 35.03 km by kilometres, and near
        // is 0.0076 degrees north, 0.845 km.
        LatLng far = new LatLng(PICKUP.latitude - 0.315, PICKUP.longitude);
        Postdetailregateo activity = open("12.5", far);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Thread.sleep(500);
        idle();
        // No driver position has been written yet, so no route may be drawn.
        assertEquals(0, activity.mMap.getPolylines().size());

        LatLng near = new LatLng(PICKUP.latitude + 0.0076, PICKUP.longitude);
        moveDriver(near, "Viaje");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Thread.sleep(1000);
        idleUntil(() -> activity.mMap.getPolylines().size() == 2 && marker(activity, "Destino") != null);
        // The short leg is expected in kilometres rounded to three decimals, here 0.845. The long
        // leg is expected at one decimal, 35.0 km, and at two minutes per kilometre, round(70.05)
        // = 70 min.
        assertEquals("2 min\n" + Math.round(kilometres(near, PICKUP) * 1000) / 1000.0 + " km", activity.sourceAddress.getAddress());
        String km = String.format(Locale.US, "%.1f", kilometres(PICKUP, far));
        assertEquals(Math.round(kilometres(PICKUP, far) * 2) + " min\n" + km + " km", activity.destinationAddress.getAddress());
        assertEquals(near.latitude + "," + near.longitude, activity.distancia_final);
    }

    private static void assertRoute(Polyline line, LatLng from, LatLng to) {
        // Only the first and last points are compared, within 1e-5, because the points in between
        // come from the decoded route.
        List<LatLng> points = line.getPoints();
        assertEquals(from.latitude, points.get(0).latitude, 1e-5);
        assertEquals(from.longitude, points.get(0).longitude, 1e-5);
        assertEquals(to.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(to.longitude, points.get(points.size() - 1).longitude, 1e-5);
    }

    private static double kilometres(LatLng a, LatLng b) {
        // Haversine distance on a sphere of radius 6371 km. For example, 0.0076 degrees of
        // latitude gives 6371 × 0.0001326 ≈ 0.845 km.
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void parsesEveryRouteIntoItsPoints() throws Exception {
        // Two routes. The first has two steps that together must give three points in order, and
        // the second has one step giving one point, as the assertions list.
        JSONObject directions = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":"
                + "\"_p~iF~ps|U_ulLnnqC\"}},{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]},"
                + "{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]}]}");
        List<List<HashMap<String, String>>> routes = new DirectionJSONParser().parse(directions);
        assertEquals(2, routes.size());
        assertEquals("38.5,-120.2 40.7,-120.95 2.552,-5.503 ", points(routes.get(0)));
        assertEquals("38.5,-120.2 ", points(routes.get(1)));
    }

    private static String points(List<HashMap<String, String>> route) {
        StringBuilder points = new StringBuilder();
        // Each point is written as "lat,lng " with a trailing space, so the expected strings end
        // in a space.
        route.forEach(point -> points.append(point.get("lat")).append(',').append(point.get("lng")).append(' '));
        return points.toString();
    }

    @Test
    public void sendsTheOfferWithTheArrivalTime() throws Exception {
        Postdetailregateo activity = open();
        activity.btnaceptare.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel in the arrival time dialog closes it, and the offer sent after it is counted as
        // the first and only push.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        assertEquals("S/ 12.5", offer(activity.btnaceptare, R.id.txt5min));
        // The push goes over HTTP from a background thread, so the test polls until the server has
        // recorded it.
        idleUntil(() -> server.fcmMessages().size() == 1);
        JSONObject push = new JSONObject(server.fcmMessages().get(0));
        assertEquals("tokenpasajero", push.getString("to"));
        JSONObject data = push.getJSONObject("data");
        assertEquals("Propuesta", data.getString("title"));
        assertEquals("Luis", data.getString("body"));
        assertEquals("12.5", data.getString("precio"));
        // Stored under the passenger uid, then the driver id. modelo joins the marca and modelo
        // prefs, and calificacion joins the rating with the trip count.
        Map<?, ?> propuesta = (Map<?, ?>) read("Propuestas/pas1/chofer1");
        assertEquals("12.5", propuesta.get("preciopropuesta"));
        assertEquals("5", propuesta.get("tiempo"));
        assertEquals("Toyota YARIS", propuesta.get("modelo"));
        assertEquals("5(3)", propuesta.get("calificacion"));
        assertEquals("tokenchofer", propuesta.get("token"));
        // lastStarted skips intents without a component, so this is the explicit navigation to
        // ChoferHome.
        Intent home = lastStarted(activity);
        assertEquals(ChoferHome.class.getName(), home.getComponent().getClassName());
        assertEquals("5", home.getStringExtra("llegare"));
        assertEquals("12.5", home.getStringExtra("ofreci"));
        assertEquals("pas1", home.getStringExtra("uidusuario"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void counterOffersSendWhatTheirLabelsShow() {
        int[] buttons = {R.id.tari1, R.id.tari2, R.id.tari3};
        for (int i = 0; i < 3; i++) {
            // A fresh screen is opened each round because sending finishes the previous one. Each
            // send overwrites the same proposal path.
            Button counter = open().findViewById(buttons[i]);
            String label = counter.getText().toString();
            assertEquals(label, offer(counter, R.id.txt3min));
            assertEquals("S/ " + (13.5 + i), label);
            assertEquals(String.valueOf(13.5 + i), ((Map<?, ?>) read("Propuestas/pas1/chofer1")).get("preciopropuesta"));
        }
    }

    @Test
    public void anOwnPriceIsTypedBeforeItIsSent() {
        Postdetailregateo activity = open();
        activity.tari4.performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        View accept = entry.findViewById(R.id.tvacepta);
        // The accept view stays hidden until the field has text, and hides again when the text is
        // cleared.
        assertEquals(View.GONE, accept.getVisibility());
        EditText field = entry.findViewById(R.id.preciasito);
        field.setText("2");
        field.setText("");
        assertEquals(View.GONE, accept.getVisibility());
        field.setText("20");
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        assertEquals("S/ 20", activity.tari4.getText().toString());

        assertEquals("S/ 20", offer(activity.tari4, R.id.txt10min));
        // The typed "20" is shown as "S/ 20" but stored as "20.0".
        assertEquals("20.0", ((Map<?, ?>) read("Propuestas/pas1/chofer1")).get("preciopropuesta"));
    }

    @Test
    public void aRefusedPushStillSendsTheOffer() throws Exception {
        // Port 0 takes a free port. Replying 401 with length -1 sends no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        refusing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        refusing.start();
        // Overrides the FCM URL that startApp set, so only the push goes to the refusing server.
        Common.fcmURL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        try {
            offer(open().btnaceptare, R.id.txt5min);
            idleUntil(() -> asked.get() == 1);
            // About half a second of further idling lets any handling of the refused push run
            // before the stored proposal is checked.
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(10);
            }
            assertEquals("12.5", ((Map<?, ?>) read("Propuestas/pas1/chofer1")).get("preciopropuesta"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            refusing.stop(0);
        }
    }

    @Test
    public void skipsAndClosesOnAResult() {
        Postdetailregateo activity = open();
        // Back must not close the screen; only omitir does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.omitir.performClick();
        assertTrue(activity.isFinishing());

        Postdetailregateo other = open();
        // A result with request code 1 and RESULT_OK is expected to set the disponible pref and
        // finish the screen.
        other.onActivityResult(1, android.app.Activity.RESULT_OK, null);
        assertTrue(pref.getBoolean("disponible", false));
        assertTrue(other.isFinishing());
    }
}
