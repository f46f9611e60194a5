// Stand-in for the app store's server (a server that cannot be had here): a small working HTTP
// server on port 81 of this machine, answering from the files in stubs/data/. Every host name the
// code names maps to this machine through stubs/hosts, so the account service (AccountServer),
// which the code reaches on the same port, is served here too.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class StoreServer implements AutoCloseable {

    public static final int PORT = 81;

    private final HttpServer server;
    private final File data;
    private final Map<String, org.json.JSONArray> reviews = new HashMap<>();
    /** The downloads each package got while the server runs, added to the catalogue's down_count. */
    private final Map<String, Integer> downloads = new java.util.concurrent.ConcurrentHashMap<>();
    /** While set, an APK is sent only once the latch is opened, as a slow server would send it. */
    public volatile java.util.concurrent.CountDownLatch apkGate;
    /** While set, an APK's first half is sent at once and the rest once the latch is opened, so its download stays under way. */
    public volatile java.util.concurrent.CountDownLatch apkHalfGate;
    /** While set, firmware files are sent without a length, in chunks. */
    public volatile boolean chunked;
    /** The account service's state. */
    public final AccountServer accounts = new AccountServer(new File("src/main/res"));

    public StoreServer() throws IOException {
        this(new File("stubs/data"));
    }

    public StoreServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create();
        for (int attempt = 0; ; attempt++) {
            try {
                server.bind(new InetSocketAddress(PORT), 16);
                break;
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                sleep(100);
            }
        }
        handle("/api/stm/", this::firmwareCheck);
        handle("/stmfile/", exchange -> {
            File file = new File(data, "stm/" + last(exchange));
            if (chunked && file.isFile()) {
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(Files.readAllBytes(file.toPath()));
                }
                return;
            }
            sendFile(exchange, file);
        });
        handle("/api/appstore/category/list", exchange -> sendJson(exchange,
                "{\"data\":" + catalogue().getJSONArray("categories") + "}"));
        handle("/api/appstore/home", exchange -> sendJson(exchange, home()));
        handle("/api/banner/list", exchange -> {
            StringBuilder list = new StringBuilder();
            org.json.JSONArray banners = catalogue().getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++) {
                list.append(i == 0 ? "" : ",").append("{\"banner_url\":\"").append(banners.getString(i)).append("\"}");
            }
            sendJson(exchange, "{\"data\":[" + list + "]}");
        });
        handle("/api/appstore/apps/search", exchange -> sendJson(exchange, search(form(exchange))));
        handle("/api/appstore/apps/detail", exchange -> sendJson(exchange, detail(form(exchange).get("sku"))));
        handle("/APPStore/getappremark/", exchange -> sendJson(exchange, "{\"appremark\":" + reviews(last(exchange)) + "}"));
        handle("/APPStore/uploadanyremarkpos", exchange -> {
            Map<String, String> form = form(exchange);
            org.json.JSONObject review = new org.json.JSONObject();
            review.put("nickname", form.get("nickname"));
            review.put("remark", form.get("remark"));
            review.put("remartstar", form.get("mystar"));
            review.put("remark_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            reviews(form.get("UUID")).put(review);
            send(exchange, 200, "0".getBytes(StandardCharsets.UTF_8));
        });
        handle("/api/appstore/apps/download", exchange -> {
            String pkg = form(exchange).get("package_name");
            if (app("package_name", pkg) == null) {
                sendJson(exchange, "{\"code\":1,\"message\":\"no app " + pkg + "\"}");
                return;
            }
            sendJson(exchange, "{\"code\":0,\"message\":\"" + pkg + ": " + downloads.merge(pkg, 1, Integer::sum) + " more\"}");
        });
        handle("/appstore/apk/", exchange -> {
            java.util.concurrent.CountDownLatch gate = apkGate;
            if (gate != null) {
                gate.await();
            }
            java.util.concurrent.CountDownLatch half = apkHalfGate;
            File apk = new File(data, "apk/" + last(exchange));
            if (half != null && apk.isFile()) {
                byte[] bytes = Files.readAllBytes(apk.toPath());
                exchange.sendResponseHeaders(200, bytes.length);
                try (java.io.OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes, 0, bytes.length / 2);
                    out.flush();
                    half.await();
                    out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
                }
                return;
            }
            sendFile(exchange, apk);
        });
        handle("/appstore/snapshot/", exchange -> sendFile(exchange, new File(data, "snapshot/" + last(exchange))));
        handle("/api/appstore/apps/update", exchange -> sendJson(exchange, update(query(exchange))));
        handle("/banner/", exchange -> sendFile(exchange, new File(data, "banner/" + last(exchange))));
        handle("/appstore/icon/", exchange -> sendFile(exchange, new File(data, "icon/" + last(exchange))));
        handle("/file/", exchange -> sendFile(exchange, new File(data, "file/" + last(exchange))));
        handle("/question.html", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            sendFile(exchange, new File(data, "question.html"));
        });
        handle("/v1/avatar/", exchange -> {
            byte[] avatar = accounts.avatar(last(exchange));
            send(exchange, avatar == null ? 404 : 200, avatar == null ? new byte[0] : avatar);
        });
        handle("/v1/", accounts::serve);
        server.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private interface Route {
        void serve(HttpExchange exchange) throws Exception;
    }

    private void handle(String path, Route route) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route.serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, ("{\"code\":true,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The fields of a POSTed form. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        AccountServer.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        return form;
    }

    private static String last(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The store's catalogue, read from stubs/data/catalogue.json at every request, with the downloads counted since. */
    public org.json.JSONObject catalogue() throws Exception {
        org.json.JSONObject catalogue = new org.json.JSONObject(new String(Files.readAllBytes(new File(data, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        org.json.JSONArray apps = catalogue.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            org.json.JSONObject app = apps.getJSONObject(i);
            app.put("down_count", app.getInt("down_count") + downloads.getOrDefault(app.getString("package_name"), 0));
        }
        return catalogue;
    }

    /**
     * The home sections: model 0 (all robots) to 6, each with the apps made for that model; a
     * section's category_id is 100 + model, which the search takes as "the apps of that model".
     */
    private String home() throws Exception {
        org.json.JSONArray apps = catalogue().getJSONArray("apps");
        StringBuilder sections = new StringBuilder();
        for (int model = 0; model <= 6; model++) {
            org.json.JSONArray section = new org.json.JSONArray();
            for (int i = 0; i < apps.length(); i++) {
                if (apps.getJSONObject(i).getInt("model_id") == model) {
                    section.put(apps.getJSONObject(i));
                }
            }
            sections.append(model == 0 ? "" : ",").append("{\"model_id\":").append(model)
                    .append(",\"category_id\":").append(100 + model).append(",\"apps\":").append(section).append("}");
        }
        return "{\"code\":0,\"data\":[" + sections + "]}";
    }

    /**
     * One page of the apps whose name holds app_name ("?" stands for any one character), of
     * category_id ("-1" all, 100 + model a home section's apps) and install_position ("10" all, "0" tablet, "1" robot).
     */
    private String search(Map<String, String> q) throws Exception {
        String name = q.containsKey("app_name") ? q.get("app_name") : "";
        java.util.regex.Pattern match = java.util.regex.Pattern.compile(".*"
                + java.util.regex.Pattern.quote(name).replace("?", "\\E.\\Q") + ".*", java.util.regex.Pattern.CASE_INSENSITIVE);
        String category = q.get("category_id");
        String position = q.get("install_position");
        int size = Integer.parseInt(q.get("page_num"));
        int from = (Integer.parseInt(q.get("page")) - 1) * size;
        org.json.JSONArray apps = catalogue().getJSONArray("apps");
        org.json.JSONArray page = new org.json.JSONArray();
        for (int i = 0, found = 0; i < apps.length(); i++) {
            org.json.JSONObject app = apps.getJSONObject(i);
            if (match.matcher(app.getString("app_name")).matches()
                    && ("-1".equals(category) || app.getString("category_id").equals(category)
                            || String.valueOf(100 + app.getInt("model_id")).equals(category))
                    && ("10".equals(position) || app.getString("install_position").equals(position))
                    && found++ >= from && page.length() < size) {
                page.put(app);
            }
        }
        return "{\"code\":0,\"data\":{\"data_list\":" + page + "}}";
    }

    /** The reviews of each app by sku, kept while the server runs. */
    private synchronized org.json.JSONArray reviews(String sku) {
        return reviews.computeIfAbsent(sku, key -> new org.json.JSONArray());
    }

    /** The detail page of the app with this sku: what the catalogue holds on it, empty where it holds nothing. */
    private String detail(String sku) throws Exception {
        org.json.JSONObject app = app("sku", sku);
        if (app == null) {
            return "{\"code\":1}";
        }
        org.json.JSONObject detail = new org.json.JSONObject();
        for (String key : new String[]{"use_model", "compatibility", "support_languages", "update_detail", "update_time"}) {
            detail.put(key, app.optString(key));
        }
        detail.put("samplepics", app.has("samplepics") ? app.getJSONArray("samplepics") : new org.json.JSONArray());
        return "{\"code\":0,\"data\":" + detail + "}";
    }

    /** The catalogue's app whose field key holds value, or null. */
    private org.json.JSONObject app(String key, String value) throws Exception {
        org.json.JSONArray apps = catalogue().getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString(key).equals(value)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether the catalogue holds a newer version of a package: code "1" with its file, else "0". */
    private String update(Map<String, String> q) throws Exception {
        String pkg = q.get("package_name");
        org.json.JSONObject catalogue = catalogue();
        org.json.JSONArray all = new org.json.JSONArray(catalogue.getJSONArray("apps").toString());
        all.put(catalogue.getJSONObject("store"));
        for (int i = 0; i < all.length(); i++) {
            org.json.JSONObject app = all.getJSONObject(i);
            if (app.getString("package_name").equals(pkg) && compareVersions(app.getString("version"), q.get("version")) > 0) {
                String file = app.optString("appfilename", app.optString("apk_url"));
                return "{\"code\":\"1\",\"appfilename\":\"" + file + "\"}";
            }
        }
        return "{\"code\":\"0\",\"appfilename\":\"\"}";
    }

    /** Firmware files are stm/SERIES-VERSION.bin; the newest one above the robot's version is offered. */
    private void firmwareCheck(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String series = q.get("series");
        String current = q.get("verName");
        File newest = null;
        String newestVersion = current;
        File[] files = new File(data, "stm").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(series + "-") && name.endsWith(".bin")) {
                String version = name.substring(series.length() + 1, name.length() - 4);
                if (compareVersions(version, newestVersion) > 0) {
                    newest = file;
                    newestVersion = version;
                }
            }
        }
        if (newest == null) {
            sendJson(exchange, "{\"code\":false,\"data\":{\"FileName\":\"\",\"code\":\"0\",\"verName\":\""
                    + current + "\",\"FileLen\":0,\"FileCrc\":0}}");
            return;
        }
        byte[] bytes = Files.readAllBytes(newest.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        sendJson(exchange, "{\"code\":false,\"data\":{\"FileName\":\"" + newest.getName() + "\",\"code\":\"1\",\"verName\":\""
                + newestVersion + "\",\"FileLen\":" + bytes.length + ",\"FileCrc\":" + crc.getValue() + "}}");
    }

    /** Compares dotted versions part by part as numbers; a missing or unreadable part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void close() {
        for (java.util.concurrent.CountDownLatch gate : new java.util.concurrent.CountDownLatch[]{apkGate, apkHalfGate}) {
            if (gate != null) {
                gate.countDown();
            }
        }
        server.stop(0);
    }
}
