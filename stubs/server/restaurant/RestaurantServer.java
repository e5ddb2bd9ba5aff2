// Stand-in for the restaurant's server, which can't be had here. It serves HTTPS as api.backend.example
// on 127.0.0.1:443 (the JVM's hosts file points the name there) with the key pair the build makes, and
// answers the app's calls from the data file it is started on, keeping each session's state in memory.
package restaurant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantServer {

    public static class Session {
        public String lid = "", type = "", token;
        public final List<String> cart = new CopyOnWriteArrayList<String>();
    }

    /** The data file's content: locations, delivery (the order options), places and items. */
    public static JSONObject data;
    public static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private static HttpsServer server;

    public static synchronized void start(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        if (server != null)
            return;
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", RestaurantServer::handle);
        server.start();
    }

    static Map<String, String> query(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : (text == null ? "" : text).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    static void handle(HttpExchange ex) {
        int status = 200;
        String type = "text/html", body;
        try {
            // /<account>/<route>/[<sub>/]?v=..&session=..&device=android
            String[] path = ex.getRequestURI().getPath().split("/");
            String route = path.length > 3 && path[2].equals("json") ? "json/" + path[3] : path[2];
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            boolean post = ex.getRequestMethod().equals("POST");
            if (post)
                q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Session s = sessions.computeIfAbsent(q.getOrDefault("session", ""), k -> new Session());
            String base = "/" + path[1] + "/";
            String keep = "?v=" + q.get("v") + "&session=" + q.get("session") + "&device=" + q.get("device");
            if (route.startsWith("json/") || route.equals("register"))
                type = "application/json";
            body = answer(route, q, s, post, base, keep);
            if (body == null) {
                status = 404;
                body = "not found";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    static String answer(String route, Map<String, String> q, Session s, boolean post, String base, String keep)
            throws Exception {
        JSONArray locations = data.getJSONArray("locations");
        switch (route) {
            case "json/locations":
                return locations(locations, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("long")));
            case "json/config":
                return new JSONObject().put("delivery", data.getString("delivery")).toString();
            case "json/cart":
                String lid = q.get("lid"), type = q.get("type");
                boolean ok = "updateCartInformation".equals(q.get("op")) && find(locations, "id", lid) != null
                        && ("pickup".equals(type) || "delivery".equals(type));
                if (ok) {
                    s.lid = lid;
                    s.type = type;
                }
                return new JSONObject().put("dismiss", ok ? "1" : "0").toString();
            case "json/search":
                String text = q.getOrDefault("search", "").toLowerCase();
                JSONArray places = data.getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    if ((p.getString("name") + "\n" + p.getString("address")).toLowerCase().contains(text))
                        return new JSONObject().put("success", "true").put("placeAddress", p.getString("address"))
                                .put("myLat", p.getString("lat")).put("myLong", p.getString("long")).toString();
                }
                return new JSONObject().put("success", "false").toString();
            case "json/item":
                return new JSONObject().put("numberOfItemsInCart", String.valueOf(s.cart.size())).toString();
            case "register":
                s.token = q.get("deviceToken");
                return new JSONObject().put("success", "true").toString();
            case "menu":
                StringBuilder menu = new StringBuilder();
                JSONArray items = data.getJSONArray("items");
                for (int i = 0; i < items.length(); i++)
                    menu.append(link(base + "item/" + keep + "&iid=" + items.getJSONObject(i).getString("iid"),
                            items.getJSONObject(i).getString("name")));
                return page("Menu", menu);
            case "item":
                JSONObject item = find(data.getJSONArray("items"), "iid", q.get("iid"));
                if (item == null)
                    return null;
                if (post)
                    s.cart.add(item.getString("iid"));
                return page(item.getString("name"), "<p>$" + item.getString("price") + (post ? " - added to your cart" : "")
                        + "</p><form method=\"post\" action=\"" + base + "item/" + keep + "&iid=" + item.getString("iid")
                        + "\"><button>Add to cart</button></form>" + link(base + "menu/" + keep, "Back to menu"));
            case "cart":
                StringBuilder cart = new StringBuilder();
                for (String iid : s.cart) {
                    JSONObject it = find(data.getJSONArray("items"), "iid", iid);
                    cart.append("<p>").append(it.getString("name")).append(" $").append(it.getString("price")).append("</p>");
                }
                return page("Cart", cart.length() == 0 ? "<p>Your cart is empty.</p>" : cart);
            case "selector":
                StringBuilder list = new StringBuilder();
                for (int i = 0; i < locations.length(); i++)
                    list.append(link(base + "selectlocation/" + keep + "&lid=" + locations.getJSONObject(i).getString("id"),
                            name(locations.getJSONObject(i))));
                return page("Locations", list);
            case "selectlocation":
                JSONObject location = find(locations, "id", q.get("lid"));
                return location == null ? null : page(name(location), "<p>" + location.getString("address").replace("\n", "<br>") + "</p>");
            case "settings":
                JSONObject chosen = find(locations, "id", s.lid);
                return page("Settings", "<p>Location: " + (chosen == null ? "none" : name(chosen)) + "</p><p>Order type: "
                        + (s.type.isEmpty() ? "none" : s.type) + "</p>");
            default:
                return null;
        }
    }

    static String locations(JSONArray locations, double lat, double lng) throws Exception {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        JSONArray multi = new JSONArray();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            double dLat = Double.parseDouble(l.getString("lat")) - lat;
            double dLng = (Double.parseDouble(l.getString("long")) - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = l;
            }
            multi.put(new JSONObject().put("id", l.getString("id")).put("address", l.getString("address"))
                    .put("lat", l.getString("lat")).put("long", l.getString("long")));
        }
        JSONObject answer = new JSONObject().put("locations", String.valueOf(locations.length())).put("multi", multi);
        for (String key : new String[] {"id", "address", "plaza_name", "lat", "long"})
            answer.put(key, nearest.getString(key));
        return answer.toString();
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString(key).equals(value))
                return list.getJSONObject(i);
        return null;
    }

    static String name(JSONObject location) throws Exception {
        return location.getString("plaza_name").isEmpty() ? location.getString("address") : location.getString("plaza_name");
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    static String page(String title, CharSequence content) {
        return "<html><body><h1>" + title + "</h1>" + content + "</body></html>";
    }
}
