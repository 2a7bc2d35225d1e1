// Stand-in for the merchant platform's HTTP API (app config, update info, language texts, new
// orders): a small local server answering from its own data, for tests and local runs.
package platform;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 商家平台接口替身
 */
public class PlatformServer {
    private final HttpServer server;
    private final Map<Integer, List<JsonObject>> orders = new HashMap<>();
    /** 应用配置（可修改） */
    public final JsonObject config = new JsonObject();
    /** 安卓更新信息（可修改） */
    public final JsonObject androidUpdate = new JsonObject();
    /** 多语言文本，按语言 */
    public final Map<String, JsonObject> langTexts = new ConcurrentHashMap<>();

    /** 在 127.0.0.1 的指定端口（0 为任意）创建平台 */
    public PlatformServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config.addProperty("cfg_webname", "商家助手平台");
        config.addProperty("cfg_shortname", "商家助手");
        config.addProperty("peisong_noticeCount", "3");
        config.addProperty("business_noticeCount", "2");
        config.addProperty("protocol", "隐私政策内容");
        config.addProperty("disagreePrivacy", 1);
        config.addProperty("peisong_map_current", "amap");
        config.addProperty("cfg_android_index", baseUrl());
        androidUpdate.addProperty("version", "1.0.0");
        androidUpdate.addProperty("note", "修复已知问题");
        androidUpdate.addProperty("url", baseUrl() + "app.apk");
        androidUpdate.addProperty("force", 0);
        langTexts.put("zh-CN", new JsonParser().parse("{\"ok\":\"确定\",\"cancel\":\"取消\"}").getAsJsonObject());
        langTexts.put("en", new JsonParser().parse("{\"ok\":\"OK\",\"cancel\":\"Cancel\"}").getAsJsonObject());

        server.createContext("/api/appConfig", ex -> send(ex, 200, "application/json", config.toString()));
        server.createContext("/api/updateInfo", ex -> {
            JsonObject body = new JsonParser().parse("{\"cfg_app_info\":{\"business\":{}}}").getAsJsonObject();
            body.getAsJsonObject("cfg_app_info").getAsJsonObject("business").add("android", androidUpdate);
            send(ex, 200, "application/json", body.toString());
        });
        server.createContext("/api/langText", ex -> {
            JsonObject texts = langTexts.get(query(ex).get("lang"));
            JsonObject body = new JsonObject();
            body.addProperty("state", texts == null ? 101 : 100);
            body.add("info", texts == null ? new JsonObject() : texts);
            send(ex, 200, "application/json", body.toString());
        });
        server.createContext("/api/order", ex -> {
            Map<String, String> q = query(ex);
            if ("checkLastOrder".equals(q.get("action"))) {
                send(ex, 200, "application/json", lastOrder(Integer.parseInt(q.getOrDefault("uid", "-1"))).toString());
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        });
        server.createContext("/", ex -> {
            if ("/".equals(ex.getRequestURI().getPath())) {
                send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>商家助手</title></head>"
                        + "<body><h1>商家助手</h1></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        });
    }

    /** 启动 */
    public void start() {
        server.start();
    }

    /** 停止 */
    public void stop() {
        server.stop(0);
    }

    /** 平台地址，以 / 结尾 */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** 为商家添加一个新订单（printDataJson 为打印数据的 JSON 数组） */
    public synchronized void addOrder(int merchantId, String url, String printDataJson) {
        JsonObject order = new JsonObject();
        order.addProperty("state", 100);
        order.addProperty("url", url);
        order.add("printData", new JsonParser().parse(printDataJson).getAsJsonArray());
        orders.computeIfAbsent(merchantId, k -> new ArrayList<>()).add(order);
    }

    private synchronized JsonObject lastOrder(int merchantId) {
        List<JsonObject> list = orders.get(merchantId);
        if (list == null || list.isEmpty()) {
            return new JsonParser().parse("{\"state\":101,\"count\":0}").getAsJsonObject();
        }
        JsonObject body = list.get(list.size() - 1).deepCopy();
        body.addProperty("count", list.size());
        return body;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 在 args[0] 端口（默认 8080）启动并等待 */
    public static void main(String[] args) throws InterruptedException {
        PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        platform.start();
        System.out.println("平台已启动: " + platform.baseUrl());
        new CountDownLatch(1).await();
    }
}
