// Stand-in for the app's servers: one request and its answer over the JDK's HttpServer.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Call {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange exchange;
    final String method;
    final String host;
    /** Request path with runs of slashes collapsed ("/oral//pay" -> "/oral/pay"). */
    final String path;
    /** Raw name/value pairs of the query string and of a form body, as sent. */
    final List<String[]> rawQuery;
    final List<String[]> rawForm;
    final JsonObject jsonBody;
    /** The request body as text. */
    final String bodyText;
    final Map<String, String> cookies = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String h = exchange.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
        path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        rawQuery = pairs(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        rawForm = type.startsWith("application/x-www-form-urlencoded") ? pairs(text) : new ArrayList<String[]>();
        JsonObject json = null;
        if (type.startsWith("application/json") && !text.trim().isEmpty()) {
            JsonElement e = new JsonParser().parse(text);
            json = e.isJsonObject() ? e.getAsJsonObject() : null;
        }
        jsonBody = json;
        bodyText = text;
        for (String[] p : rawQuery) {
            params.put(decode(p[0]), p[1] == null ? "" : decode(p[1]));
        }
        for (String[] p : rawForm) {
            params.put(decode(p[0]), p[1] == null ? "" : decode(p[1]));
        }
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String line : cookieHeaders) {
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        String value = part.substring(eq + 1).trim();
                        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        cookies.put(part.substring(0, eq).trim(), value);
                    }
                }
            }
        }
    }

    /** A parameter from the query or the form body, or null when absent or empty. */
    String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    Integer intParam(String name) {
        String v = param(name);
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Long longParam(String name) {
        String v = param(name);
        try {
            return v == null ? null : Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Success in the app's envelope: errorCode 0 beside the payload. */
    void ok(JsonObject body) throws IOException {
        if (!body.has("errorCode")) {
            body.addProperty("errorCode", 0);
        }
        json(200, body);
    }

    /** An error in the app's envelope (errorCode, errorMessage; success false for SuccessResponse callers). */
    void error(int status, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", code);
        body.addProperty("errorMessage", message);
        body.addProperty("success", false);
        json(status, body);
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }

    /** Serves a file, honouring a single "Range: bytes=a-b" as the downloader asks for it. */
    void file(File f, String contentType) throws IOException {
        long length = f.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = header("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).split("-", -1);
            try {
                if (!se[0].isEmpty()) {
                    start = Long.parseLong(se[0].trim());
                    if (se.length > 1 && !se[1].trim().isEmpty()) {
                        end = Math.min(end, Long.parseLong(se[1].trim()));
                    }
                } else if (se.length > 1 && !se[1].trim().isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(se[1].trim()));
                }
                if (start > end || start >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    send(416, contentType, new byte[0]);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } catch (NumberFormatException ignored) {
                start = 0;
                end = length - 1;
            }
        }
        byte[] data = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(start);
            in.readFully(data);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(status, contentType, data);
    }

    void setCookie(String cookie) {
        exchange.getResponseHeaders().add("Set-Cookie", cookie);
    }

    static List<String[]> pairs(String raw) {
        List<String[]> list = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return list;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            list.add(eq < 0 ? new String[]{part, null} : new String[]{part.substring(0, eq), part.substring(eq + 1)});
        }
        return list;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
