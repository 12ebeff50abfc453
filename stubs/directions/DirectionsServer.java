/*
 * Stand-in for Google's Directions web service, which cannot be reached here: a small local HTTP
 * server that answers the Directions request (/maps/api/directions/json) with a walking route from
 * the given origin to the destination, along the meridian and then the parallel, as an encoded
 * polyline. The app reaches it through the "directions_base_url" setting.
 */
package directions;

import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class DirectionsServer implements AutoCloseable {
    private final HttpServer server;

    private DirectionsServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts on 127.0.0.1 at a free port.
     */
    public static DirectionsServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", DirectionsServer::answer);
        server.start();
        return new DirectionsServer(server);
    }

    /**
     * The address to give the app as its Directions service.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        // Parameters such as key and mode are collected but never checked, whereas the real
        // service refuses a request without a valid key.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body;
        LatLng origin = parse(query.get("origin"));
        LatLng destination = parse(query.get("destination"));
        // Only "lat,lng" pairs are understood, so an address, which the real service would
        // geocode, gets INVALID_REQUEST here.
        if (origin == null || destination == null) {
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        } else {
            LatLng corner = new LatLng(destination.lat, origin.lng);
            String points = PolylineEncoding.encode(Arrays.asList(origin, corner, destination));
            // Legs and summary stay empty, unlike the real service, which fills in distances,
            // durations and steps.
            body = "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"\",\"legs\":[],"
                    + "\"overview_polyline\":{\"points\":\"" + points.replace("\\", "\\\\") + "\"}}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static LatLng parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return parts.length == 2 ? new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
