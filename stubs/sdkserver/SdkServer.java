/*
 * Stand-in for the SDK's server (sign-in and billing, not rebuilt), on this machine:
 *   java sdkserver.SdkServer PORT [DATA_FILE]   (DATA_FILE defaults to stubs/sdkserver/data.json)
 * Its replies come from the data file, where ${server} stands for this server's own address:
 *   /upgrade          the "upgrade" object
 *   /api/init         status 1 with "init", or 2 with "update" when the file offers an app update;
 *                     3 for an app id and key that "apps" does not pair
 *   /api/reg          1; -1 for a name that is not 4-16 letters, digits or _; -2 for a taken name;
 *                     0 for a password under 6 characters
 *   /api/login        1 with the account; 2 for an unknown name; 0 for a wrong password
 *   /api/payment      1 with a charge for pay_channel 1 (an order string) or 2 (a JSON object);
 *                     3 for a bad sign, 4 for an unknown user or token, 5 for a bad amount or channel
 *   /files/NAME       the file NAME from the data file's folder
 * Registered users are kept in memory.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SdkServer {
    private final HttpServer server;
    private final File dataFile;
    private final Map<String, JSONObject> users = new HashMap<>();
    private int nextUid = 1000;

    public SdkServer(int port, File dataFile) throws Exception {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]),
                new File(args.length > 1 ? args[1] : "stubs/sdkserver/data.json"));
        System.out.println("SDK server stand-in at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.startsWith("/files/")) {
                body = Files.readAllBytes(new File(dataFile.getParentFile(), path.substring(7)).toPath());
            } else {
                Map<String, String> params = params(exchange);
                JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
                        StandardCharsets.UTF_8).replace("${server}", url()));
                JSONObject reply = answer(path, params, data);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> params, JSONObject data) throws Exception {
        String name = params.getOrDefault("username", "");
        String password = params.getOrDefault("password", "");
        JSONObject user = users.get(name);
        switch (path) {
            case "/upgrade":
                return data.getJSONObject("upgrade");
            case "/api/init":
                if (!params.getOrDefault("app_key", "").equals(data.getJSONObject("apps").optString(params.get("app_id")))) {
                    return status(3);
                }
                return data.has("update") ? status(2).put("data", data.getJSONObject("update"))
                        : status(1).put("data", data.getJSONObject("init"));
            case "/api/reg":
                if (!name.matches("[A-Za-z0-9_]{4,16}")) {
                    return status(-1);
                } else if (user != null) {
                    return status(-2);
                } else if (password.length() < 6) {
                    return status(0);
                }
                users.put(name, new JSONObject().put("username", name).put("password", password)
                        .put("uid", nextUid++).put("phone", "").put("nickname", name));
                return status(1);
            case "/api/login":
                if (user == null) {
                    return status(2);
                } else if (!user.getString("password").equals(password)) {
                    return status(0);
                }
                user.put("token", UUID.randomUUID().toString());
                JSONObject account = new JSONObject(user.toString());
                account.remove("password");
                return status(1).put("data", account);
            case "/api/payment":
                return payment(params, data);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private JSONObject payment(Map<String, String> params, JSONObject data) throws Exception {
        Map<String, String> signed = new TreeMap<>();
        for (String key : new String[]{"app_id", "uid", "token", "time"}) {
            signed.put(key, params.getOrDefault(key, ""));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        String appKey = data.getJSONObject("apps").optString(signed.get("app_id"), null);
        if (appKey == null || !md5(text + appKey).equals(params.get("sign"))) {
            return status(3);
        }
        JSONObject user = null;
        for (JSONObject candidate : users.values()) {
            if (String.valueOf(candidate.getInt("uid")).equals(signed.get("uid"))) {
                user = candidate;
            }
        }
        if (user == null || !signed.get("token").equals(user.optString("token"))) {
            return status(4);
        }
        String tradeNo = params.getOrDefault("trade_no", "");
        double amount = Double.parseDouble(params.getOrDefault("amount", "0"));
        String charge;
        if (amount <= 0) {
            return status(5);
        } else if ("1".equals(params.get("pay_channel"))) {
            charge = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + params.getOrDefault("subject", "")
                    + "\"&total_fee=\"" + amount + "\"";
        } else if ("2".equals(params.get("pay_channel"))) {
            charge = new JSONObject().put("token_id", UUID.randomUUID().toString())
                    .put("agent_id", signed.get("app_id")).put("no", tradeNo).toString();
        } else {
            return status(5);
        }
        return status(1).put("data", new JSONObject().put("charge", charge));
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> params = new HashMap<>();
        for (String text : new String[]{query, body.toString(StandardCharsets.UTF_8.name())}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
