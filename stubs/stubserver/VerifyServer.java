// Stand-in for the SDK's verification service, on this machine (the SDK's setting mt.service.url
// points at it). auth/token gives a token for the one merchant it knows (customer number, key and
// merchant id); each service answers an orderNo for a valid token and a complete request, else it
// refuses with a code and message. It checks, it does not recognise anything in the images.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class VerifyServer {
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("ocr/idcard", new String[]{"reqNo", "imgLocalPath"});
        REQUIRED.put("ocr/bankcard", new String[]{"reqNo", "img"});
        REQUIRED.put("verify/phone", new String[]{"reqNo", "phone", "token"});
        REQUIRED.put("face/samePerson", new String[]{"reqNo", "userId", "name", "idCardNo", "collectType", "bestImage0"});
    }

    private final HttpServer server;
    private final String cusNo, cusKey, merchantId;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final AtomicInteger orders = new AtomicInteger();

    private VerifyServer(int port, String cusNo, String cusKey, String merchantId) throws IOException {
        this.cusNo = cusNo;
        this.cusKey = cusKey;
        this.merchantId = merchantId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static VerifyServer start(int port, String cusNo, String cusKey, String merchantId) throws IOException {
        VerifyServer verifyServer = new VerifyServer(port, cusNo, cusKey, merchantId);
        verifyServer.server.start();
        return verifyServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply = path.equals("auth/token") ? auth(body) : service(path, body);
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject auth(JSONObject body) {
        if (!cusNo.equals(body.getString("cusNo")) || !cusKey.equals(body.getString("cusKey"))
                || !merchantId.equals(body.getString("merchantId"))) {
            return reply("1002", "商户信息错误", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("action", "{\"liveAction\":\"BLINK\"}");
        return reply("0000", "成功", data);
    }

    private JSONObject service(String path, JSONObject body) {
        String[] required = REQUIRED.get(path);
        if (required == null) {
            return reply("1404", "服务不存在", null);
        }
        if (!tokens.contains(body.getString("accessToken"))) {
            return reply("1003", "token无效", null);
        }
        for (String key : required) {
            if (empty(body, key)) {
                return reply("1004", key + "为空", null);
            }
        }
        if (path.equals("ocr/idcard") && empty(body, "frontImg") && empty(body, "backImg")) {
            return reply("1004", "证件图像为空", null);
        }
        if (path.equals("verify/phone") && !body.getString("token").equals("sim-" + body.getString("phone"))) {
            return reply("1005", "手机号与本机号码不一致", null);
        }
        JSONObject data = new JSONObject();
        data.put("orderNo", "MT" + body.getString("reqNo") + "-" + orders.incrementAndGet());
        return reply("0000", "成功", data);
    }

    private static boolean empty(JSONObject body, String key) {
        return body.getString(key) == null || body.getString(key).isEmpty();
    }

    private static JSONObject reply(String code, String msg, JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }
}
