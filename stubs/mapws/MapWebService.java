/*
 * Stand-in for the Tencent map web service (ws/geocoder/v1 and ws/place/v1/suggestion), which
 * cannot be reached here: a small HTTP server over the place data in places.json beside it. The
 * geocoder answers the nearest place to location=lat,lng; the suggestion call answers the places
 * whose title or address holds the keyword. A missing parameter gets a non-zero status.
 */
package mapws;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MapWebService {

    private final JSONArray places;
    private HttpServer server;

    public MapWebService() throws IOException {
        try (InputStream in = MapWebService.class.getResourceAsStream("places.json")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
            places = JSON.parseArray(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the base address to give NetUtil. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ws/geocoder/v1", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, geocoder(query(exchange)));
            }
        });
        server.createContext("/ws/place/v1/suggestion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, suggestion(query(exchange)));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    JSONObject geocoder(Map<String, String> query) {
        String location = query.get("location");
        String[] latLng = location == null ? new String[0] : location.split(",");
        // Only the presence of key is checked, so any value passes here, whereas the real web
        // service rejects a key it does not recognise with a non-zero status.
        if (query.get("key") == null || latLng.length != 2) {
            return error(310, "请求参数信息有误");
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (NumberFormatException e) {
            return error(310, "请求参数信息有误");
        }
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            double dLat = place.getDoubleValue("lat") - lat;
            double dLng = (place.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        // Nation, province and city are fixed values whatever the coordinates, and district,
        // street, address and landmark come from the closest entry in places.json. The real
        // geocoder instead resolves the given point against its own map data.
        JSONObject component = new JSONObject(true);
        component.put("nation", "中国");
        component.put("province", "北京市");
        component.put("city", "北京市");
        component.put("district", nearest.getString("district"));
        component.put("street", nearest.getString("street"));
        JSONObject landmark = new JSONObject();
        landmark.put("title", nearest.getString("title"));
        landmark.put("location", location(nearest));
        JSONObject reference = new JSONObject();
        reference.put("landmark_l2", landmark);
        JSONObject result = new JSONObject(true);
        result.put("location", location(lat, lng));
        result.put("address", nearest.getString("address"));
        result.put("address_component", component);
        result.put("address_reference", reference);
        JSONObject answer = error(0, "query ok");
        answer.put("result", result);
        return answer;
    }

    JSONObject suggestion(Map<String, String> query) {
        String keyword = query.get("keyword");
        if (query.get("key") == null || keyword == null || keyword.isEmpty()) {
            return error(310, "请求参数信息有误");
        }
        JSONArray data = new JSONArray();
        // Every place whose title or address contains the keyword is returned in file order, with
        // no page size or page number, unlike the real suggestion call, which returns its matches
        // a page at a time.
        for (int i = 0; i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("title").contains(keyword) || place.getString("address").contains(keyword)) {
                JSONObject item = new JSONObject(true);
                item.put("title", place.getString("title"));
                item.put("address", place.getString("address"));
                item.put("location", location(place));
                data.add(item);
            }
        }
        JSONObject answer = error(0, "query ok");
        answer.put("count", data.size());
        answer.put("data", data);
        return answer;
    }

    private static JSONObject location(JSONObject place) {
        return location(place.getDoubleValue("lat"), place.getDoubleValue("lng"));
    }

    private static JSONObject location(double lat, double lng) {
        JSONObject location = new JSONObject(true);
        location.put("lat", lat);
        location.put("lng", lng);
        return location;
    }

    private static JSONObject error(int status, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
