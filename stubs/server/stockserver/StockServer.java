/*
 * Stand-in for the stock back-office server behind https://stock.example/Stock/... and
 * https://stock-api.example/Stock/... (a remote server; can't be had here). A small working server
 * over its own data file (stock-data.json beside this file): it lists a user's in-stock, out-stock,
 * inventory and transfer records of a date range, gives their detail rows and voids them.
 * The app reaches it through the HTTP replacement's host setting (README: wts.hosts).
 */
package stockserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StockServer {

    /** Record type by the name in the address: Load<Type>Records, ToVoid<Type>Records. */
    private static final String[] TYPES = {"InStock", "OutStock", "Inventory", "TransferStock"};
    // the client sends the start date unpadded ("2026-3-5") and the end date padded ("2026-03-05")
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject records;
    private final HttpServer server;
    /** Requests answered, for runs that check whether the app asked at all. */
    public final AtomicInteger requests = new AtomicInteger();

    private StockServer(File dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            records = new Gson().fromJson(reader, JsonObject.class).getAsJsonObject("records");
        }
        // each record's time is its "DaysAgo" before today, so the data stays inside a recent range
        for (String type : TYPES) {
            for (JsonElement e : records.getAsJsonArray(type)) {
                JsonObject record = e.getAsJsonObject();
                record.addProperty("DocumentTime", LocalDateTime.now().withNano(0)
                        .minusDays(record.get("DaysAgo").getAsInt()).format(TIME));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Stock/", this::handle);
        server.start();
    }

    /** Starts a server on the port (0: a free one) over the data file. */
    public static StockServer start(File dataFile, int port) throws IOException {
        return new StockServer(dataFile, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String action = exchange.getRequestURI().getPath().substring("/Stock/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            if (action.startsWith("Load") && action.endsWith("Records")) {
                answer.add("Data", list(type(action, "Load"), query));
            } else if (action.startsWith("ToVoid")) {
                JsonObject record = find(type(action, "ToVoid"), query.get("RecordId"));
                boolean open = record != null && record.get("DocumentStatus").getAsInt() == 1;
                if (open) {
                    record.addProperty("DocumentStatus", 0);
                }
                answer.addProperty("Tips", open ? "作废成功" : record == null ? "单据不存在" : "单据已作废");
                answer.addProperty("IsSuccess", open);
            } else if (action.equals("LoadStockDetail") || action.equals("LoadInventoryDetails")
                    || action.equals("LoadTransferStockDetail")) {
                JsonObject record = find(null, query.get("RecordId"));
                answer.add("Data", record == null ? new JsonArray() : record.getAsJsonArray("Details"));
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("Tips", String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(String action, String prefix) {
        String type = action.substring(prefix.length(), action.length() - "Records".length());
        for (String known : TYPES) {
            if (known.equals(type)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown record type " + type);
    }

    /** The user's records of the type between StarDate and EndDate (days included), of one shop when ShopCode is given. */
    private JsonArray list(String type, Map<String, String> query) {
        LocalDate from = LocalDate.parse(query.get("StarDate"), DAY);
        LocalDate to = LocalDate.parse(query.get("EndDate"), DAY);
        String shop = query.get("ShopCode");
        JsonArray data = new JsonArray();
        for (JsonElement e : records.getAsJsonArray(type)) {
            JsonObject record = e.getAsJsonObject();
            LocalDate day = LocalDate.parse(record.get("DocumentTime").getAsString(), TIME);
            if (record.get("UserCode").getAsString().equals(query.get("LoginUserCode"))
                    && !day.isBefore(from) && !day.isAfter(to)
                    && (shop == null || shop.isEmpty() || shop.equals(record.get("ShopCode").getAsString()))) {
                JsonObject row = record.deepCopy();
                row.remove("Details");
                data.add(row);
            }
        }
        return data;
    }

    /** The record with the id, of the type or of any type (null). */
    private JsonObject find(String type, String recordId) {
        for (String t : TYPES) {
            if (type != null && !type.equals(t)) {
                continue;
            }
            for (JsonElement e : records.getAsJsonArray(t)) {
                if (e.getAsJsonObject().get("RecordId").getAsString().equals(recordId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** java stockserver.StockServer [port [data file]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/stockserver/stock-data.json");
        StockServer server = start(data, port);
        System.out.println("Stock server on http://127.0.0.1:" + server.port() + "/Stock/ (Ctrl-C stops it)");
    }
}
