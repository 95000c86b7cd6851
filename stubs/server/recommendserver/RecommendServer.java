/*
 * Stand-in for the launcher's recommend / update server, which can't be had. Written from its
 * only caller, bll.NetOps: it takes NetOps' Base64 form fields, checks paramKey (the MD5 that
 * NetOps computes) and answers with Base64 msg / status / error / data. What it serves comes from
 * a properties file (UTF-8), read anew for each request:
 *   recommend.POSITION=text          one recommendation for a position (CIBN, APPSTORE)
 *   app.N.packageName / .name / .versionCode / .apk   an app; .apk is a file beside the data file,
 *                                    served at /apk/FILE, whose size and MD5 are computed here.
 * Run: java stubs/server/recommendserver/RecommendServer.java DATA_FILE [PORT]   (port 8765)
 */
package recommendserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class RecommendServer {
    private final HttpServer server;
    private final File dataFile;

    private RecommendServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/recommend", exchange -> answer(exchange, true));
        server.createContext("/appdetail", exchange -> answer(exchange, false));
        server.createContext("/apk/", this::serveApk);
        server.start();
    }

    public static RecommendServer start(File dataFile, int port) throws IOException {
        return new RecommendServer(dataFile, port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(new File(args[0]).getAbsoluteFile(), port);
        System.out.println("recommend / update stand-in on http://localhost:" + port);
    }

    private void answer(HttpExchange exchange, boolean recommend) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String key = recommend ? form.get("positionKeys")
                : form.get("packageNames") + form.get("androidNumber") + form.get("platformType");
        String reply;
        if (!md5(key.getBytes(StandardCharsets.UTF_8)).equals(form.get("paramKey"))) {
            reply = reply("paramKey error", "0", "paramKey error", "");
        } else {
            try {
                Properties data = readData();
                String data64 = recommend ? recommendations(data, form.get("positionKeys"))
                        : apps(data, form.get("packageNames"), exchange.getRequestHeaders().getFirst("Host"));
                reply = reply("ok", "1", "", data64);
            } catch (IOException e) {
                reply = reply("no data", "0", "no data: " + e.getMessage(), "");
            }
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Form fields, each Base64-decoded; a missing field reads as "". */
    private static Map<String, String> readForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private Properties readData() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    /** {"POSITION":[{...}], ...} for the asked positions, or all when none is asked. */
    private String recommendations(Properties data, String positionKeys) {
        List<String> asked = Arrays.asList(positionKeys.split(","));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dataFile.lastModified()));
        List<String> groups = new ArrayList<>();
        int id = 1;
        for (String name : new TreeSet<>(data.stringPropertyNames())) {
            if (!name.startsWith("recommend.")) {
                continue;
            }
            String position = name.substring("recommend.".length());
            if (!positionKeys.isEmpty() && !asked.contains(position)) {
                continue;
            }
            groups.add(quote(position) + ":[{" + field("id", String.valueOf(id++)) + "," + field("createTime", time)
                    + "," + field("recomPosition", position) + "," + field("text", data.getProperty(name))
                    + "," + field("recomType", "text") + "," + field("picUrl", "") + "}]");
        }
        return "{" + String.join(",", groups) + "}";
    }

    /** [{...}, ...] for the asked packages, or all when none is asked. */
    private String apps(Properties data, String packageNames, String host) throws IOException {
        List<String> asked = Arrays.asList(packageNames.split(","));
        List<String> apps = new ArrayList<>();
        for (int n = 1; data.containsKey("app." + n + ".packageName"); n++) {
            String pkg = data.getProperty("app." + n + ".packageName");
            if (!packageNames.isEmpty() && !asked.contains(pkg)) {
                continue;
            }
            String apk = data.getProperty("app." + n + ".apk");
            byte[] bytes = Files.readAllBytes(new File(dataFile.getParentFile(), apk).toPath());
            apps.add("{" + field("id", String.valueOf(n)) + "," + field("packageName", pkg) + ","
                    + field("name", data.getProperty("app." + n + ".name")) + ","
                    + field("versionCode", data.getProperty("app." + n + ".versionCode")) + ","
                    + field("number", String.valueOf(n)) + "," + field("url", "http://" + host + "/apk/" + apk) + ","
                    + field("size", String.valueOf(bytes.length)) + "," + field("md5", md5(bytes)) + ","
                    + field("picUrl", "") + "}");
        }
        return "[" + String.join(",", apps) + "]";
    }

    private void serveApk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        File file = new File(dataFile.getParentFile(), name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static String reply(String msg, String status, String error, String data) {
        return "{" + field("msg", base64(msg)) + "," + field("status", base64(status)) + ","
                + field("error", base64(error)) + "," + field("data", base64(data)) + "}";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String field(String name, String value) {
        return quote(name) + ":" + quote(value == null ? "" : value);
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
