// Stand-in for the SDK backend: a JDK-only HTTP server answering the routes the SDK calls.
package com.quicksdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Local backend for tests and manual runs; records every request it receives. */
public final class BackendServer {

    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    /** "METHOD path?query", plus " " + json_data (or the raw body) for POSTs with a body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicLong orders = new AtomicLong();
    private HttpServer server;

    /** Binds 127.0.0.1:port (0 picks a free port) and starts serving. */
    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        try {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("BackendServer listening on " + backend.address());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        int status = 200;
        String reply;
        try {
            Map<String, String> post = form(body);
            requests.add(method + " " + ex.getRequestURI() + (method.equals("POST") && !body.isEmpty()
                    ? " " + (post.containsKey("json_data") ? post.get("json_data") : body) : ""));
            reply = route(method, path, form(ex.getRequestURI().getRawQuery()), post);
        } catch (RuntimeException e) {
            status = 400;
            reply = error("40002", "bad request: " + e);
        }
        if (reply == null) {
            status = 404;
            reply = error("40400", "not found: " + method + " " + path);
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Picks the answer for a request; null when no route matches. */
    private String route(String method, String path, Map<String, String> query,
                         Map<String, String> post) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (method.equals("GET") && last.endsWith(".html") && last.contains("-")) {
            return "[" + json(address()) + "]";
        } else if (method.equals("GET") && last.endsWith(".html")) {
            String[] parts = path.split("/");
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("product", parts.length > 1 ? parts[parts.length - 2] : "");
            data.put("channel", last.substring(0, last.length() - 5));
            data.put("realname", "0");
            return ok(data);
        } else if (method.equals("GET") && (path.equals("/api/gateway") || path.equals("/api/getData"))
                || method.equals("POST") && path.equals("/msg/p")) {
            return ok(query);
        }
        return method.equals("POST") ? api(path, post) : null;
    }

    /** Answers a signed form POST (sign, product_code, json_data). */
    private String api(String path, Map<String, String> post) {
        for (String field : new String[]{"json_data", "product_code"}) {
            if (!post.containsKey(field)) {
                return error("40001", "missing " + field);
            }
        }
        Map<String, Object> in = parse(post.get("json_data"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (path.endsWith("/v1/order/orderpay")) {
            Object cpOrderId = in.get("cp_order_id");
            if (cpOrderId == null || cpOrderId.toString().isEmpty()) {
                return error("80000", "订单号不能为空");
            }
            String amount = String.valueOf(in.get("amount"));
            if (!amount.matches("\\s*[+]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?\\s*")
                    || !(Double.parseDouble(amount) > 0)) {
                return error("80001", "充值金额无效");
            }
            data.put("order_id", "QK" + orders.incrementAndGet() + System.currentTimeMillis());
            data.put("cp_order_id", cpOrderId);
            data.put("amount", in.get("amount"));
        } else if (path.endsWith("/v2/users/checkLogin")) {
            Object token = in.get("token");
            if (token == null || token.toString().isEmpty()) {
                return error("10001", "token无效");
            }
            data.put("uid", in.get("uid"));
            data.put("username", in.get("user_name"));
            data.put("token", token);
        } else {
            data = in;
        }
        return ok(data);
    }

    private static String ok(Map<String, ?> data) {
        return "{\"status\":true,\"data\":" + json(data) + "}";
    }

    private static String error(String id, String message) {
        return "{\"status\":false,\"error\":{\"id\":" + json(id) + ",\"message\":" + json(message) + "}}";
    }

    /** Decodes a URL-encoded query or form body (UTF-8). */
    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Writes maps, strings, numbers, booleans and null as JSON. */
    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey())))
                        .append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        for (char c : v.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
        }
        return "\"" + sb + "\"";
    }

    /** Reads a flat JSON object whose values are strings, numbers, booleans or null. */
    private static Map<String, Object> parse(String text) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Matcher m = PAIR.matcher(text);
        while (m.find()) {
            String raw = m.group(2);
            map.put(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3))
                    : raw.equals("null") ? null : raw.equals("true") || raw.equals("false")
                    ? (Object) Boolean.valueOf(raw) : new BigDecimal(raw));
        }
        return map;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("btnfr".indexOf(c) >= 0) {
                    c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
