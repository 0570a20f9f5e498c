// Stands in for the app's HTTP API server (consume records, red packets, transfers, bank cards).
// It serves one signed-in user's data from a JSON file, for tests and the launcher on this machine.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AppServer {
    // Record types kept by each value of the list's "type" filter (0 keeps all).
    private static final Map<Integer, Set<Integer>> TYPE_GROUPS = Map.of(
            1, Set.of(4, 5), 2, Set.of(7, 8), 3, Set.of(6, 9), 4, Set.of(1), 5, Set.of(2));

    private final JSONObject data;
    private final String userId;
    private final String accessToken;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> openedCards = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>(); // ncountOrderId -> code
    private int counter;
    private volatile String lastSmsCode;

    private AppServer(JSONObject data, int port) throws IOException {
        this.data = data;
        JSONObject user = data.getJSONObject("user");
        userId = user.getString("userId");
        accessToken = user.getString("accessToken");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static AppServer start(String dataFile, int port) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        AppServer appServer = new AppServer(JSON.parseObject(text), port);
        appServer.server.start();
        return appServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // The last SMS code issued by pay/card/binding, or null before the first one.
    public String lastSmsCode() {
        return lastSmsCode;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form;
        try (InputStream in = exchange.getRequestBody()) {
            form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(form, params);
            reply = dispatch(exchange.getRequestURI().getPath().replaceAll("^/+|/+$", ""), params);
        } catch (IllegalArgumentException e) {
            // Also NumberFormatException, and a malformed %-escape.
            reply = refuse("参数错误");
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> p) {
        // The list, card opening and binding2 carry no token; a request that carries one must carry the user's.
        if (p.containsKey("access_token") && !accessToken.equals(p.get("access_token"))) {
            return refuse("请先登录");
        }
        switch (path) {
            case "user/consumeRecord/list":
                return success(recordList(p));
            case "redPacket/get":
                return found(data.getJSONObject("redPackets"), p.get("id"), "红包不存在");
            case "skTransfer/getTransferInfo":
                return found(data.getJSONObject("transfers"), p.get("id"), "转账记录不存在");
            case "pay/bank/list":
                return success(data.getJSONArray("banks"));
            case "pay/card/open":
                if (anyEmpty(p, "mobile", "userName", "certNo")) {
                    return refuse("参数不完整");
                }
                String cardId = "card" + (++counter);
                openedCards.add(cardId);
                return success(new JSONObject().fluentPut("id", cardId)
                        .fluentPut("certNo", p.get("certNo")));
            case "pay/card/binding":
                if (anyEmpty(p, "cardNo", "mobile")) {
                    return refuse("参数不完整");
                }
                String orderId = "order" + (++counter);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(orderId, code);
                lastSmsCode = code;
                System.out.println("SMS to " + p.get("mobile") + ": " + code);
                return success(new JSONObject().fluentPut("ncountOrderId", orderId));
            case "pay/card/binding2":
                if (!openedCards.contains(p.get("id"))) {
                    return refuse("请先开户");
                }
                String issued = smsCodes.get(p.get("ncountOrderId"));
                if (issued == null || !issued.equals(p.get("smsCode"))) {
                    return refuse("验证码错误");
                }
                // A code is good for one confirmation only.
                smsCodes.remove(p.get("ncountOrderId"));
                return success(null);
            default:
                return refuse("接口不存在");
        }
    }

    private JSONObject recordList(Map<String, String> p) {
        int pageIndex = Math.max(0, intParam(p, "pageIndex", 0));
        int pageSize = Math.max(1, intParam(p, "pageSize", 10));
        int type = intParam(p, "type", 0);
        // 0 keeps every type; an unknown type keeps none.
        Set<Integer> types = type == 0 ? null : TYPE_GROUPS.getOrDefault(type, Set.of());
        String start = p.get("startTime");
        long startTime = isEmpty(start) ? 0 : Long.parseLong(start.trim());
        List<JSONObject> kept = new ArrayList<>();
        for (Object item : data.getJSONArray("records")) {
            JSONObject record = (JSONObject) item;
            if ((types == null || types.contains(record.getIntValue("type")))
                    && record.getLongValue("time") >= startTime) {
                kept.add(record);
            }
        }
        kept.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("time")).reversed());
        BigDecimal receiveMoney = BigDecimal.ZERO;
        BigDecimal expendMoney = BigDecimal.ZERO;
        int receiveSum = 0;
        int expendSum = 0;
        for (JSONObject record : kept) {
            BigDecimal money = Objects.requireNonNullElse(record.getBigDecimal("money"),
                    BigDecimal.ZERO);
            if (userId.equals(record.getString("toUserId"))) {
                receiveMoney = receiveMoney.add(money);
                receiveSum++;
            } else {
                expendMoney = expendMoney.add(money);
                expendSum++;
            }
        }
        JSONObject totalVo = new JSONObject()
                .fluentPut("receiveMoney", receiveMoney.doubleValue())
                .fluentPut("receiveSum", receiveSum)
                .fluentPut("expendMoney", expendMoney.doubleValue())
                .fluentPut("expendSum", expendSum);
        int from = (int) Math.min((long) pageIndex * pageSize, kept.size());
        int to = Math.min(from + pageSize, kept.size());
        JSONArray rows = new JSONArray(new ArrayList<>(kept.subList(from, to)));
        return new JSONObject().fluentPut("data", rows).fluentPut("totalVo", totalVo);
    }

    private static JSONObject found(JSONObject items, String id, String missing) {
        return id != null && items.containsKey(id) ? success(items.get(id)) : refuse(missing);
    }

    private static JSONObject success(Object payload) {
        // No resultMsg on success: the app reads a message beside a red packet as "expired".
        return new JSONObject().fluentPut("resultCode", 1).fluentPut("data", payload);
    }

    private static JSONObject refuse(String message) {
        return new JSONObject().fluentPut("resultCode", 0).fluentPut("resultMsg", message);
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        return isEmpty(p.get(name)) ? fallback : Integer.parseInt(p.get(name).trim());
    }

    private static boolean anyEmpty(Map<String, String> p, String... names) {
        for (String name : names) {
            if (isEmpty(p.get(name))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    // Adds the pairs of a query string or an x-www-form-urlencoded body (UTF-8) to params.
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }
}
