/*
 * Stand-in for the AdLocal ad service, which can't be had here. It answers on the loopback address
 * and port of the app's string_adlocal_config_url:
 *   the config (ConfigParser's tg and wf elements), whose banner URL points back here;
 *   the banner list (MainBannerParser's b elements), built from the request's row, mid, sid and
 *   Deep; a detail page per banner with the close://, tel://, bookmark://, address:// and back://
 *   links that AdLocalDetailBanner handles, the map page that address:// opens, and a statistics
 *   path that answers 200.
 * Start it beside the app with: java stubs/AdServer.java  (from the project root; it reads the
 * URL from res/values/strings.xml, or takes it as its argument). Tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    // settings the config hands out: rolling time (s), retry (1 downloads again once all banners
    // were shown, else they are replayed) and banners a request, for 3g (tg) and wifi (wf)
    public int rollingTime3g = 5, retry3g = 1, requestCount3g = 3;
    public int rollingTimeWifi = 5, retryWifi = 1, requestCountWifi = 3;

    /** Path and query of every request, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final String base;
    private final String configPath;

    public AdServer(String configUrl) throws IOException {
        URI uri = URI.create(configUrl);
        base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        configPath = uri.getPath();
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        requests.add(uri.toString());

        String type = "text/html; charset=utf-8", body;
        if (path.equals(configPath)) {
            type = "text/xml; charset=utf-8";
            body = "<config><tg rt=\"" + rollingTime3g + "\" re=\"" + retry3g + "\" r=\"" + requestCount3g + "\">"
                    + base + "/adlocal/banners/[mid]/[sid]</tg>"
                    + "<wf rt=\"" + rollingTimeWifi + "\" re=\"" + retryWifi + "\" r=\"" + requestCountWifi + "\"/></config>";
        } else if (path.startsWith("/adlocal/banners/") && path.split("/").length == 5) {
            type = "text/xml; charset=utf-8";
            String[] parts = path.split("/");
            body = banners(parts[3], parts[4], Integer.parseInt(query.getOrDefault("row", "0")),
                    "true".equals(query.get("Deep")));
        } else if (path.equals("/adlocal/detail")) {
            body = detail(query.getOrDefault("id", "0"), query.getOrDefault("mid", ""));
        } else if (path.equals("/adlocal/map")) {
            body = "<html><body><p>Map of ad " + escape(query.getOrDefault("id", "")) + "</p>"
                    + "<a href=\"back://\">Back</a></body></html>";
        } else if (path.equals("/adlocal/stat")) {
            body = "ok";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * row banners for mid and sid: national (20) and local (10) regions alternate, and the types
     * go round text (1), direct link (2, only when direct links are allowed), image (3), map (4).
     */
    private String banners(String mid, String sid, int row, boolean direct) {
        int[] types = direct ? new int[] {1, 2, 3, 4} : new int[] {1, 3, 4};
        StringBuilder xml = new StringBuilder("<bl>");
        for (int i = 0; i < row; i++) {
            String url = base + "/adlocal/detail?id=" + i + "&mid=" + enc(mid) + "&sid=" + enc(sid);
            xml.append("<b rg=\"").append(i % 2 == 0 ? 20 : 10)
                    .append("\" ty=\"").append(types[i % types.length])
                    .append("\" u=\"").append(escape(url)).append("\">")
                    .append(escape("Ad " + (i + 1) + " for " + mid + "/" + sid)).append("</b>");
        }
        return xml.append("</bl>").toString();
    }

    private String detail(String id, String mid) {
        String stat = base + "/adlocal/stat?id=" + enc(id) + "&mid=" + enc(mid) + "&act=bookmark";
        String bookmark = "bookmark://" + enc("Ad " + id + "#" + base + "/adlocal/detail?id=" + id + "#" + stat);
        return "<html><body><h3>Ad " + escape(id) + "</h3>"
                + "<a href=\"close://\">Close</a> "
                + "<a href=\"tel://0212345678\">Call</a> "
                + "<a href=\"" + escape(bookmark) + "\">Bookmark</a> "
                + "<a href=\"address://" + escape(base + "/adlocal/map?id=" + enc(id)) + "\">Map</a> "
                + "<a href=\"back://\">Back</a>"
                + "</body></html>";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The config URL that the app's res/values/strings.xml names. */
    public static String configUrl(String stringsXml) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(stringsXml)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"string_adlocal_config_url\">([^<]+)<").matcher(xml);
        if (!m.find())
            throw new IOException("no string_adlocal_config_url in " + stringsXml);
        return m.group(1).trim();
    }

    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0] : configUrl("res/values/strings.xml");
        new AdServer(url);
        System.out.println("AdLocal stand-in serving " + url);
    }
}
