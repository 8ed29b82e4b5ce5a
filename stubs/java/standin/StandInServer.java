/*
 * Stand-in for the servers the app calls, none of which can be had here: the member server
 * (mcardApiUrl, /mcard/api/), the cafe's ordering server (rjApiUrl, /rjcafe/api/) with the
 * store counter's side (/rjcafe/counter/Pickup), and amwaysdk's update hub, push center and app
 * log (/api/*.ashx). One HTTP server on 127.0.0.1 port 80, and the same on https at port 443 with
 * the key that resources.sh makes for applog.example; stubs/hosts points the names the app uses at
 * it. Its state lives in memory, loaded from stubs/server-data.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String[] KINDS = {"HotContents", "ColdContents", "CookieContents"};
    private static StandInServer running;

    /** The data file as loaded: accounts, stores, categories, apps; requests change it. */
    public final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, JsonObject> products = new HashMap<>();
    private final Map<String, String> kinds = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> tks = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final String image;
    private int orderCount;

    StandInServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/server-data.json"))).getAsJsonObject();
        image = "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/product.png")));
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("Account").getAsString(), account.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> category : data.getAsJsonObject("categories").entrySet()) {
            for (String kind : KINDS) {
                for (JsonElement product : category.getValue().getAsJsonObject().getAsJsonArray(kind)) {
                    String sku = product.getAsJsonObject().get("SKU").getAsString();
                    products.put(sku, product.getAsJsonObject());
                    kinds.put(sku, kind);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ensureRunning();
        System.out.println("stand-in servers on http://127.0.0.1:80/ and https://127.0.0.1:443/ (Ctrl-C stops)");
    }

    /** The server of this process, started when nothing answers on port 80 yet. */
    public static synchronized StandInServer ensureRunning() throws IOException {
        if (running == null) {
            running = new StandInServer();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 500);
            } catch (IOException nothingAnswers) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
                server.createContext("/", running::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
                secure.createContext("/", running::handle);
                secure.setExecutor(Executors.newCachedThreadPool());
                secure.start();
            }
        }
        return running;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("target/standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The parameters of each request this server took at that path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        form += "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.contains("=")) {
                params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        JsonObject answer;
        synchronized (this) {
            received.computeIfAbsent(path, p -> new ArrayList<>()).add(params);
            answer = answer(path, params);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.has("NotFound") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        String account = tokens.get(p.get("Token"));
        if (p.containsKey("Token") && account == null && (path.startsWith("/mcard/") || path.startsWith("/rjcafe/api/"))) {
            return error("Relogin");
        }
        switch (path) {
            case "/mcard/api/GetUserInfo":
                return userInfo(p);
            case "/mcard/api/IDverify":
                JsonObject verified = new JsonObject();
                verified.addProperty("Result", (p.get("Account") + "/" + p.get("DeviceID")).equals(tks.get(p.get("tk"))));
                return verified;
            case "/mcard/api/GetQRCode":
                JsonObject member = accounts.get(account);
                JsonObject qrCode = new JsonObject();
                qrCode.addProperty("QRCode", account + "," + member.get("Name").getAsString() + "," + last4(member)
                        + "," + now("yyyyMMddHHmmss"));
                return qrCode;
            case "/rjcafe/api/ProductInfo":
                return productInfo(p.get("CategoryName"));
            case "/rjcafe/api/RJcafePoint":
                JsonObject points = new JsonObject();
                points.addProperty("RJcafePoint", accounts.get(account).get("Points").getAsInt());
                return points;
            case "/rjcafe/api/OrderWaitingMinutes":
                int waiting = 0;
                for (JsonObject order : orders) {
                    if (!order.get("Picked").getAsBoolean() && order.get("StoreNO").getAsString().equals(p.get("StoreNO"))) {
                        waiting += order.get("UsedPoint").getAsInt();
                    }
                }
                JsonObject minutes = new JsonObject();
                minutes.addProperty("WaitingMinutes", waiting == 0 ? 0
                        : (waiting + Integer.parseInt(p.get("Qty"))) * data.get("minutesPerItem").getAsInt());
                return minutes;
            case "/rjcafe/api/PlaceOrder":
                return placeOrder(account, p);
            case "/rjcafe/api/GetOrderList":
                JsonObject list = new JsonObject();
                list.add("UnPickupItems", new JsonArray());
                list.add("PickupItems", new JsonArray());
                for (JsonObject order : orders) {
                    if (order.get("Account").getAsString().equals(account) && order.get("CreateDate").getAsString().startsWith(now("yyyy/MM/dd"))) {
                        list.getAsJsonArray(order.get("Picked").getAsBoolean() ? "PickupItems" : "UnPickupItems").add(order);
                    }
                }
                return list;
            case "/rjcafe/counter/Pickup":
                for (JsonObject order : orders) {
                    if (order.get("OrderNumber").getAsString().equals(p.get("OrderNumber"))) {
                        order.addProperty("Picked", true);
                        return result();
                    }
                }
                return error("查無此單號");
            case "/api/GetVersion.ashx":
                JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(p.get("AppCode"));
                return app != null ? app : error("查無此App");
            case "/api/GetServerDateTime.ashx":
                JsonObject time = new JsonObject();
                time.addProperty("ServerDateTime", now("yyyy/MM/dd HH:mm:ss"));
                return time;
            case "/mcard/api/TrackingLog":
            case "/rjcafe/api/SetRegistrationID":
            case "/api/AppInfoRegistration.ashx":
            case "/api/SetAppInstallation.ashx":
            case "/api/SetRegistrationID.ashx":
            case "/api/SetPushMessageRead.ashx":
            case "/api/AppExceptionLog.ashx":
                return result();
            default:
                JsonObject notFound = error("查無此服務");
                notFound.addProperty("NotFound", path);
                return notFound;
        }
    }

    private JsonObject userInfo(Map<String, String> p) {
        JsonObject member = accounts.get(p.get("Account"));
        if (member == null || !member.get("PWD").getAsString().equals(p.get("PWD"))) {
            return error("帳號或密碼錯誤");
        }
        String device = p.getOrDefault("DeviceID", "");
        if (p.containsKey("Id")) {
            if (!last4(member).equalsIgnoreCase(p.get("Id"))) {
                return error("身分證號後四碼錯誤");
            }
            devices.computeIfAbsent(p.get("Account"), a -> new HashSet<>()).add(device);
        }
        boolean confirmed = devices.getOrDefault(p.get("Account"), new HashSet<>()).contains(device);
        JsonObject answer = new JsonObject();
        String token = confirmed ? UUID.randomUUID().toString() : "";
        String tk = confirmed ? UUID.randomUUID().toString() : "";
        if (confirmed) {
            tokens.put(token, p.get("Account"));
            tks.put(tk, p.get("Account") + "/" + device);
        }
        answer.addProperty("Name", confirmed ? member.get("Name").getAsString() : "");
        answer.addProperty("Token", token);
        answer.addProperty("tk", tk);
        answer.addProperty("Id", confirmed ? last4(member) : "");
        for (String key : new String[]{"BravimexRole", "IsUnder35", "mPin2", "mPin", "mPinTXT"}) {
            if (member.has(key)) {
                answer.add(key, member.get(key));
            }
        }
        return answer;
    }

    private JsonObject productInfo(String categoryName) {
        JsonObject category = data.getAsJsonObject("categories").getAsJsonObject(categoryName);
        if (category == null) {
            return error("查無此分類");
        }
        JsonObject answer = category.deepCopy();
        for (String kind : KINDS) {
            for (JsonElement product : answer.getAsJsonArray(kind)) {
                product.getAsJsonObject().addProperty("ProductImg", image);
            }
        }
        return answer;
    }

    private JsonObject placeOrder(String account, Map<String, String> p) {
        boolean storeKnown = false;
        for (JsonElement store : data.getAsJsonArray("stores")) {
            storeKnown |= store.getAsJsonObject().get("uno").getAsString().equals(p.get("StoreNO"));
        }
        if (!storeKnown) {
            return error("訂餐失敗，查無取餐地點");
        }
        JsonObject order = new JsonObject();
        for (String kind : KINDS) {
            order.add(kind, new JsonArray());
        }
        int units = 0;
        for (String item : p.getOrDefault("Items", "").split(";")) {
            String[] skuQty = item.split(",");
            JsonObject product = products.get(skuQty[0]);
            if (product == null || skuQty.length != 2) {
                return error("訂餐失敗，查無餐點");
            }
            JsonObject content = new JsonObject();
            content.add("ProductName", product.get("ProductName"));
            content.addProperty("Qty", Integer.parseInt(skuQty[1]));
            order.getAsJsonArray(kinds.get(skuQty[0])).add(content);
            units += Integer.parseInt(skuQty[1]);
        }
        JsonObject member = accounts.get(account);
        if (units > member.get("Points").getAsInt()) {
            return error("訂餐失敗，剩餘單位不足");
        }
        member.addProperty("Points", member.get("Points").getAsInt() - units);
        order.addProperty("Account", account);
        order.addProperty("StoreNO", Integer.parseInt(p.get("StoreNO")));
        order.addProperty("OrderNumber", "RJ" + now("yyyyMMdd") + String.format("%03d", ++orderCount));
        order.addProperty("CreateDate", now("yyyy/MM/dd HH:mm"));
        order.addProperty("UsedPoint", units);
        order.addProperty("Picked", false);
        orders.add(order);
        JsonObject answer = new JsonObject();
        answer.add("OrderNumber", order.get("OrderNumber"));
        return answer;
    }

    private static String last4(JsonObject member) {
        String id = member.get("ID").getAsString();
        return id.substring(id.length() - 4);
    }

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    private static JsonObject result() {
        JsonObject result = new JsonObject();
        result.addProperty("Result", true);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("ErrorMsg", message);
        return error;
    }
}
