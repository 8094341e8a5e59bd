package jp.jalvevik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the JalveVik ad server (an ad service, not rebuilt): a JDK HttpServer on 127.0.0.1
 * that answers the four paths the SDK calls from the apps in apps.json beside this file, keyed by
 * consumer key (the app id). The index and the two reports check the request's OAuth HMAC-SHA1
 * signature with the app's secret. Each request is recorded and printed; one with the header
 * VIDEOADS-TESTMODE: 1 is recorded as test mode.
 */
public class AdServer {

    private static final String BASE_PATH = "/api.php";

    private final JSONObject apps;

    private final HttpServer server;

    private final List<String> records = new CopyOnWriteArrayList<>();

    private AdServer(JSONObject apps) throws IOException {
        this.apps = apps;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH + "/videoads/", this::handle);
        server.start();
    }

    /**
     * Starts the server on a free port.
     */
    public static AdServer start() throws Exception {
        try (InputStream in = AdServer.class.getResourceAsStream("apps.json")) {
            return new AdServer(new JSONObject(new String(in.readAllBytes(), UTF_8)));
        }
    }

    /**
     * The address to give the SDK as its jalvevik.base_url setting.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public List<String> getRecords() {
        return records;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            JSONObject app = apps.optJSONObject(String.valueOf(params.get("oauth_consumer_key")));
            String record = name + " app=" + params.get("oauth_consumer_key");
            JSONObject answer = new JSONObject().put("status", 0);
            if (app == null || (!name.equals("checkdevice") && !isSigned(exchange, params, app.getString("secret")))) {
                JSONObject error = new JSONObject().put("code", 2001).put("message", "unknown app or wrong signature");
                answer.put("status", 1).put("errors", new JSONArray().put(error));
                record += " rejected";
            } else if (name.equals("checkdevice")) {
                boolean supported = isAtLeast(params.get("os_ver"), app.getString("min_os_ver"));
                answer.put("support_flag", String.valueOf(supported));
                record += " os_ver=" + params.get("os_ver") + " supported=" + supported;
            } else if (name.equals("index")) {
                answer.put("errors", new JSONArray())
                        .put("delivery_flag", app.getBoolean("delivery_flag"))
                        .put("delivery_ratio", app.getJSONArray("delivery_ratio"))
                        .put("delivery_zone", app.getJSONObject("zones"));
            } else {
                record += " network=" + params.get("video_adnet_key") + " media=" + params.get("media_id")
                        + " zone=" + params.get("zone_id")
                        + (name.equals("nostock") ? " error=" + params.get("err_msg") : "");
            }
            if ("1".equals(exchange.getRequestHeaders().getFirst("VIDEOADS-TESTMODE"))) {
                record += " (test mode)";
            }
            records.add(record);
            System.out.println("[ad server] " + record);
            byte[] body = answer.toString().getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.out.println("[ad server] " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
        }
        return params;
    }

    /**
     * Rebuilds the signature base from the address and the sorted params, without the signature.
     */
    private static boolean isSigned(HttpExchange exchange, Map<String, String> params, String secret) throws Exception {
        Map<String, String> signed = new TreeMap<>(params);
        String signature = signed.remove("oauth_signature");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : signed.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(encode(param.getValue()));
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        String base = "GET&" + encode(url) + "&" + encode(query.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret + "&").getBytes(UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))).equals(signature);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, UTF_8).replace("+", "%20");
    }

    /**
     * Compares dotted version numbers part by part; a missing part counts as 0.
     */
    private static boolean isAtLeast(String version, String lowest) {
        String[] have = version.split("\\.");
        String[] need = lowest.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }
}
