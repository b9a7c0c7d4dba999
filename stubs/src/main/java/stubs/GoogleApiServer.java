/*
 * Stand-in for the two Google HTTP endpoints the app calls (maps.googleapis.com and fcm.googleapis.com,
 * unreachable here): a local server on 127.0.0.1. maps/api/directions/json answers a straight
 * great-circle route (haversine, 30 km/h) in the Directions JSON shape, its texts as Google writes them
 * ("850 m", "5.3 km", "1 hour 5 mins"); fcm/send keeps each message body
 * and answers like the legacy FCM send endpoint.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * start binds an HTTP server to a free loopback port and sends every request to handle, which
 * chooses a reply by how the path ends, so any prefix before it is accepted and other paths get a
 * 404. url gives the base address with the bound port, and stop shuts the server down without
 * waiting. Directions replies are computed from the query alone. fcm/send calls append to a shared
 * list, which fcmMessages exposes, and take their ids from one counter.
 */
public final class GoogleApiServer {

    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double SPEED_M_PER_S = 30000.0 / 3600.0;

    private final HttpServer server;
    private final List<String> fcmMessages = new CopyOnWriteArrayList<>();
    private final AtomicLong messageCount = new AtomicLong(6000000000000000000L);

    private GoogleApiServer(HttpServer server) {
        this.server = server;
    }

    public static GoogleApiServer start() {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GoogleApiServer api = new GoogleApiServer(http);
        http.createContext("/", api::handle);
        http.start();
        return api;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Bodies posted to fcm/send, in the order received (a live, read-only view). */
    public List<String> fcmMessages() {
        return Collections.unmodifiableList(fcmMessages);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/maps/api/directions/json")) {
                reply(exchange, 200, directions(query(exchange.getRequestURI().getRawQuery())).toString());
            } else if (path.endsWith("/fcm/send")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, fcmSend(body).toString());
            } else {
                reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** "lat,lng" as {lat, lng}, or null when it is not two numbers. */
    private static double[] parsePoint(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- Directions ----

    private static JSONObject directions(Map<String, String> params) throws JSONException {
        // Only numeric "lat,lng" origins and destinations are read, and any other text gives
        // INVALID_REQUEST, unlike the Directions API, which also geocodes place names. The key,
        // mode and waypoint parameters are ignored, and every step reports DRIVING.
        double[] origin = parsePoint(params.get("origin"));
        double[] destination = parsePoint(params.get("destination"));
        JSONObject result = new JSONObject();
        JSONArray routes = new JSONArray();
        result.put("routes", routes);
        if (origin == null || destination == null) {
            result.put("status", "INVALID_REQUEST");
            return result;
        }
        double metres = haversine(origin, destination);
        int segments = Math.max(1, (int) Math.ceil(metres / 1000.0));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            points.add(i == 0 ? origin : i == segments ? destination
                    : interpolate(origin, destination, metres / EARTH_RADIUS_M, (double) i / segments));
        }

        // Up to three steps, consecutive ones sharing their end point.
        int stepCount = Math.min(3, segments);
        JSONArray steps = new JSONArray();
        for (int s = 0; s < stepCount; s++) {
            int from = s * segments / stepCount;
            int to = (s + 1) * segments / stepCount;
            double stepMetres = metres * (to - from) / segments;
            JSONObject step = new JSONObject();
            step.put("distance", distance(stepMetres));
            step.put("duration", duration(stepMetres));
            step.put("start_location", location(points.get(from)));
            step.put("end_location", location(points.get(to)));
            step.put("polyline", new JSONObject().put("points", encode(points.subList(from, to + 1))));
            step.put("travel_mode", "DRIVING");
            steps.put(step);
        }

        JSONObject leg = new JSONObject();
        leg.put("distance", distance(metres));
        leg.put("duration", duration(metres));
        leg.put("start_location", location(origin));
        leg.put("end_location", location(destination));
        leg.put("steps", steps);

        JSONObject route = new JSONObject();
        route.put("legs", new JSONArray().put(leg));
        route.put("overview_polyline", new JSONObject().put("points", encode(points)));
        route.put("summary", "");
        routes.put(route);
        result.put("status", "OK");
        return result;
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The point a fraction f of the way along the great circle from a to b (angular distance delta). */
    private static double[] interpolate(double[] a, double[] b, double delta, double f) {
        double lat1 = Math.toRadians(a[0]);
        double lng1 = Math.toRadians(a[1]);
        double lat2 = Math.toRadians(b[0]);
        double lng2 = Math.toRadians(b[1]);
        double wa = Math.sin((1 - f) * delta) / Math.sin(delta);
        double wb = Math.sin(f * delta) / Math.sin(delta);
        double x = wa * Math.cos(lat1) * Math.cos(lng1) + wb * Math.cos(lat2) * Math.cos(lng2);
        double y = wa * Math.cos(lat1) * Math.sin(lng1) + wb * Math.cos(lat2) * Math.sin(lng2);
        double z = wa * Math.sin(lat1) + wb * Math.sin(lat2);
        return new double[] {Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x))};
    }

    private static JSONObject distance(double metres) throws JSONException {
        String text = metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0);
        return new JSONObject()
                .put("text", text)
                .put("value", Math.round(metres));
    }

    private static JSONObject duration(double metres) throws JSONException {
        long seconds = Math.round(metres / SPEED_M_PER_S);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = minutes % 60 == 1 ? "1 min" : minutes % 60 + " mins";
        if (minutes >= 60) {
            long hours = minutes / 60;
            text = (hours == 1 ? "1 hour" : hours + " hours") + (minutes % 60 == 0 ? "" : " " + text);
        }
        return new JSONObject()
                .put("text", text)
                .put("value", seconds);
    }

    private static JSONObject location(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    /** Google's encoded polyline format: 1e-5 degree deltas, zig-zag signed, 5-bit chunks plus 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - prevLat, out);
            encodeValue(lng - prevLng, out);
            prevLat = lat;
            prevLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---- FCM ----

    private JSONObject fcmSend(String body) throws JSONException {
        fcmMessages.add(body);
        Object to = null;
        try {
            to = new JSONObject(body).opt("to");
        } catch (JSONException e) {
            // An unreadable body has no registration token.
        }
        // Only a non-empty "to" string counts as delivered, so a body using registration_ids fails
        // here with MissingRegistration, although the legacy endpoint accepts that field for
        // several tokens. No Authorization header is checked, and an unreadable body still gets a
        // 200 rather than the endpoint's 400.
        boolean delivered = to instanceof String && !((String) to).isEmpty();
        long id = messageCount.incrementAndGet();
        JSONObject result = delivered
                ? new JSONObject().put("message_id", "0:" + id + "%" + Long.toHexString(id))
                : new JSONObject().put("error", "MissingRegistration");
        return new JSONObject()
                .put("multicast_id", id)
                .put("success", delivered ? 1 : 0)
                .put("failure", delivered ? 0 : 1)
                .put("canonical_ids", 0)
                .put("results", new JSONArray().put(result));
    }
}
