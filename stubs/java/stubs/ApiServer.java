// Stand-in for the app's API server: the merchant and wallet API behind R.string.main_api, on loopback.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in for the app's API server ({@code POST /mobile_api/v1.php} and {@code POST /report}),
 * started in-process by tests and the start example. Answers are computed from the request and from
 * in-memory state seeded from {@code stubs/seed.json} (read from the working directory). The action
 * and the other params come from the query and from a JSON body, sent as an object or as a JSON
 * string holding one. Merchant actions answer type "success" or "error", wallet actions "info" or
 * "error". Lists are newest first; {@code offset} counts pages of {@code limit}, as the orders screen
 * pages.
 */
public final class ApiServer {

    public static final int PORT = 18080;

    /**
     * Params that merchant actions sign besides the action, sorted as ZaltaToStorage.signSortedParams
     * does: sign = md5(device_id + sorted values + token). Any other merchant action signs the action
     * alone (signRequestWithToken).
     */
    private static final Map<String, List<String>> MERCHANT_SIGNED = Map.of(
            "current_location", List.of("coordinates"),
            "bills_history", List.of("date_from", "date_to", "status", "offset", "limit"),
            "orders_history", List.of("date_from", "date_to", "status", "offset", "limit"),
            "cashout_history", List.of("date_from", "date_to", "status", "offset", "limit"),
            "new_bill", List.of("amount", "desc", "email"),
            "review_answer", List.of("close", "id", "text"),
            "save_wallets", List.of("wallets"),
            "save_shop_settings", List.of("settings"),
            "save_settings", List.of("settings"),
            "cashout", List.of("amount", "currency"));

    /**
     * Params that wallet actions sign in this order, as ZaltaToStorage.signWalletParams does: sign =
     * md5(wallet_id + values + api_key). Any other wallet action signs md5(wallet_id + api_key).
     */
    private static final Map<String, List<String>> WALLET_SIGNED = Map.of(
            "wallet_online_payment", List.of("amount", "account"),
            "wallet_add_review", List.of("order_id", "rating", "review"),
            "wallet_add_dialog", List.of("order_id", "rating", "arb", "review"),
            "wallet_cashout", List.of("currency", "amount", "purse"));

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE_DATE = Pattern.compile("(-?\\d+) (\\d\\d:\\d\\d:\\d\\d)");
    private static final Pattern CHUNK = Pattern.compile("[0-9]+|[^0-9]+");

    /** Holds the port: interrupting it stops the server. */
    private static Thread owner;
    private static JsonObject state;
    private static final Map<String, JsonObject> received = new HashMap<>();
    /** Raw bodies that tests set to answer an action with instead of the state's answer. */
    private static final Map<String, String> bodies = new HashMap<>();

    private ApiServer() {
    }

    /**
     * Listens on 127.0.0.1:18080 with the seed state; a second call does nothing. Its threads are
     * daemons. Each Robolectric sandbox loads this class anew: the copy started last takes the port
     * over from the owner thread of the one before.
     */
    public static synchronized void start() {
        if (owner != null && owner.isAlive()) return;
        if (state == null) reset();
        try {
            for (Thread other : Thread.getAllStackTraces().keySet()) {
                if (other.getName().equals(ApiServer.class.getName())) {
                    other.interrupt();
                    other.join();
                }
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/mobile_api/v1.php", ApiServer::handle);
            server.createContext("/report", ApiServer::handle);
            owner = new Thread(() -> {
                server.start();
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    server.stop(0);
                }
            }, ApiServer.class.getName());
            owner.setDaemon(true);
            owner.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the state back to the seed and forgets the requests received. */
    public static synchronized void reset() {
        try {
            state = JsonParser.parseString(Files.readString(Path.of("stubs", "seed.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resolveDates(state);
        received.clear();
        bodies.clear();
    }

    /** Answers this action with this raw body (an error reply, bad JSON) until the next reset. */
    public static synchronized void answer(String action, String body) {
        bodies.put(action, body);
    }

    /** Stops listening, as an unreachable host does; the next start listens again. */
    public static void stop() throws InterruptedException {
        Thread server;
        synchronized (ApiServer.class) {
            server = owner;
        }
        // Without the lock: the server's stop waits for the exchanges that answer under it.
        if (server == null) return;
        // With nothing listening on the loopback port, a connection is refused at once, whereas a
        // truly unreachable host usually lets the connect attempt time out.
        server.interrupt();
        server.join();
    }

    /** The live state (merchants, wallets, codes sent by register_user, crash reports, ...). */
    public static synchronized JsonObject state() {
        return state;
    }

    /** Params of the last request with this action ("report" for crash reports), or null. */
    public static synchronized JsonObject lastParams(String action) {
        return received.get(action);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.addProperty(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonPrimitive()) json = JsonParser.parseString(json.getAsString());
            json.getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        }
        String action = exchange.getRequestURI().getPath().equals("/report") ? "report" : text(params, "action");
        JsonObject answer;
        String raw;
        synchronized (ApiServer.class) {
            received.put(action, params);
            raw = bodies.get(action);
            try {
                answer = answer(action, params);
            } catch (Refusal r) {
                answer = reply("error", r.getMessage(), null);
            }
        }
        // A wallet action's "success" is called "info".
        if (action != null && action.startsWith("wallet_") && text(answer, "type").equals("success")) {
            answer.addProperty("type", "info");
        }
        byte[] out = (raw != null ? raw : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject answer(String action, JsonObject p) {
        if (action == null) throw new Refusal("Unknown action");
        switch (action) {
            case "report":
                state.getAsJsonArray("reports").add(p);
                return ok("Report received", null);
            case "faq": {
                JsonObject data = new JsonObject();
                data.add("items", state.get("faq"));
                return ok("FAQ", data);
            }
            case "news": {
                List<JsonObject> news = select(state.getAsJsonArray("news"), text(p, "date_from"), text(p, "date_to"), o -> true);
                JsonObject data = new JsonObject();
                data.add("news", page(news, p));
                data.addProperty("total", String.valueOf(news.size()));
                return ok("News", data);
            }
            case "register_user":
                return registerUser(p);
            case "confirm_code":
                return confirmCode(p);
            case "register": {
                JsonObject m = find("merchants", "user_id", p.has("merchant_id") ? text(p, "merchant_id") : text(p, "user_id"), "Merchant not found");
                if (!text(m, "mobile_key").equals(text(p, "mobile_key"))) throw new Refusal("Wrong mobile key");
                JsonObject data = new JsonObject();
                data.addProperty("token", text(m, "token"));
                return ok("Registered", data);
            }
            case "wallet_register": {
                JsonObject w = find("wallets", "id", walletId(text(p, "user_id")), "Wallet not found");
                if (!text(w, "mobile_key").equals(text(p, "mobile_key"))) throw new Refusal("Wrong mobile key");
                return ok("Wallet", walletKey(w));
            }
            default:
                return action.startsWith("wallet_") ? walletAction(action, p) : merchantAction(action, p);
        }
    }

    private static JsonObject registerUser(JsonObject p) {
        String email = text(p, "email");
        if (email == null || !email.contains("@")) throw new Refusal("Wrong e-mail");
        if (text(p, "password") == null || text(p, "password").length() < 5) throw new Refusal("Password is too short");
        for (JsonElement m : state.getAsJsonArray("merchants")) {
            if (email.equalsIgnoreCase(text(m.getAsJsonObject(), "email"))) throw new Refusal("E-mail is already registered");
        }
        state.getAsJsonObject("codes").addProperty(email, String.format("%06d", Math.floorMod(email.hashCode(), 1000000)));
        state.getAsJsonObject("signups").addProperty(email, text(p, "password"));
        return ok("Code sent to " + email, null);
    }

    private static JsonObject confirmCode(JsonObject p) {
        String email = text(p, "email");
        JsonElement code = email == null ? null : state.getAsJsonObject("codes").get(email);
        if (code == null || !code.getAsString().equals(text(p, "code"))) throw new Refusal("Wrong code");
        state.getAsJsonObject("codes").remove(email);
        JsonObject m = state.getAsJsonObject("new_merchant").deepCopy();
        String id = nextId();
        m.addProperty("user_id", id);
        m.addProperty("mobile_key", md5(email + id));
        m.addProperty("token", md5(id + text(p, "device_id") + LocalDateTime.now()));
        m.addProperty("email", email);
        m.add("password", state.getAsJsonObject("signups").remove(email));
        m.getAsJsonObject("settings").addProperty("site_name", email);
        state.getAsJsonArray("merchants").add(m);
        JsonObject data = new JsonObject();
        data.addProperty("merchant_id", id);
        data.addProperty("mobile_key", text(m, "mobile_key"));
        data.addProperty("token", text(m, "token"));
        return ok("Registered", data);
    }

    private static JsonObject merchantAction(String action, JsonObject p) {
        JsonObject m = find("merchants", "user_id", text(p, "user_id"), "Merchant not found");
        List<String> values = new ArrayList<>();
        values.add(action);
        MERCHANT_SIGNED.getOrDefault(action, List.of()).forEach(k -> values.add(String.valueOf(text(p, k))));
        values.sort(ApiServer::natural);
        // An absent device_id is signed as "null", as the app's string concatenation spells it.
        if (!md5(text(p, "device_id") + String.join("", values) + text(m, "token")).equals(text(p, "sign"))) {
            throw new Refusal("Wrong sign");
        }
        JsonObject data = new JsonObject();
        switch (action) {
            case "balance":
                data.add("balance", m.get("balance"));
                return ok("Balance", data);
            case "shops": {
                JsonArray shops = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("merchants")) {
                    JsonObject other = e.getAsJsonObject();
                    if (!text(other, "email").equals(text(m, "email"))) continue;
                    JsonObject shop = new JsonObject();
                    shop.add("id", other.get("user_id"));
                    shop.add("site_url", other.getAsJsonObject("settings").get("site_url"));
                    shop.add("activated", other.get("activated"));
                    shop.add("amount", other.get("balance"));
                    shop.add("currency_view", other.get("currency"));
                    shops.add(shop);
                }
                data.add("shops", shops);
                return ok("Shops", data);
            }
            case "current_location":
                m.add("location", p.get("coordinates"));
                return ok("Location saved", null);
            case "settings":
                data.add("settings", m.get("settings"));
                return ok("Settings", data);
            case "wallets":
                data.add("wallets", m.get("wallets"));
                return ok("Wallets", data);
            case "save_shop_settings":
            case "save_settings": {
                JsonObject settings = m.getAsJsonObject("settings");
                String siteUrl = text(settings, "site_url");
                parseObject(text(p, "settings")).entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
                // A new site URL has to be activated again (request_activating).
                if (!text(settings, "site_url").equals(siteUrl)) m.addProperty("activated", 0);
                return ok("Settings saved", null);
            }
            case "save_wallets": {
                JsonObject purses = m.getAsJsonObject("wallets");
                // The screen sends its keys (ooopay_purse, settings_cardint_purse, ...); the wallets
                // answer names them ooopay, cardint, ...
                parseObject(text(p, "wallets")).entrySet().forEach(e -> {
                    if (!e.getValue().getAsString().isEmpty()) {
                        purses.add(e.getKey().replaceFirst("^settings_", "").replaceFirst("_purse$", ""), e.getValue());
                    }
                });
                return ok("Wallets saved", null);
            }
            case "request_activating":
                m.addProperty("activated", 1);
                return ok("Activation requested", null);
            case "bills_history": {
                List<JsonObject> bills = select(m.getAsJsonArray("bills"), text(p, "date_from"), text(p, "date_to"), status(p));
                data.add("bills", page(bills, p));
                data.addProperty("total", String.valueOf(bills.size()));
                return ok("Bills", data);
            }
            case "new_bill": {
                BigDecimal amount = amount(p, "amount");
                if (amount.signum() <= 0) throw new Refusal("Wrong amount");
                if (text(p, "email") == null || !text(p, "email").contains("@")) throw new Refusal("Wrong e-mail");
                JsonObject bill = new JsonObject();
                bill.addProperty("id", nextId());
                bill.addProperty("date", now());
                bill.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                bill.add("desc", p.get("desc"));
                bill.add("email", p.get("email"));
                bill.addProperty("status", "new");
                m.getAsJsonArray("bills").add(bill);
                data.addProperty("bill_id", bill.get("id").getAsLong());
                return ok("Bill created", data);
            }
            case "orders_history": {
                List<JsonObject> orders = select(m.getAsJsonArray("orders"), text(p, "date_from"), text(p, "date_to"), status(p));
                data.add("orders", page(orders, p));
                data.addProperty("total", String.valueOf(orders.size()));
                data.addProperty("time", now());
                return ok("Orders", data);
            }
            case "get_reviews": {
                // Unlike the other lists, oldest first: the reviews screen turns it round.
                List<JsonElement> reviews = new ArrayList<>();
                m.getAsJsonArray("reviews").forEach(reviews::add);
                reviews.sort(Comparator.comparing((JsonElement r) -> text(r.getAsJsonObject().getAsJsonObject("parent"), "date")));
                JsonArray list = new JsonArray();
                reviews.forEach(list::add);
                data.add("reviews", list);
                return ok("Reviews", data);
            }
            case "review_answer":
                return reviewAnswer(m, p);
            case "cashout_currencies": {
                BigDecimal frozen = BigDecimal.ZERO;
                for (JsonElement c : m.getAsJsonArray("cashouts")) {
                    if (text(c.getAsJsonObject(), "status").equals("new")) frozen = frozen.add(amount(c.getAsJsonObject(), "amount"));
                }
                JsonArray currencies = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("cashout_currencies")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("purse_exist", purse(m, c).isEmpty() ? 0 : 1);
                    currencies.add(c);
                }
                data.addProperty("frozen_amount", frozen.setScale(2, RoundingMode.HALF_UP).toPlainString());
                data.add("currencies", currencies);
                return ok("Currencies", data);
            }
            case "cashout":
                return cashout(m, p);
            case "cashout_history": {
                List<JsonObject> cashouts = select(m.getAsJsonArray("cashouts"), text(p, "date_from"), text(p, "date_to"), status(p));
                data.add("orders", page(cashouts, p));
                data.addProperty("total", String.valueOf(cashouts.size()));
                return ok("Cashouts", data);
            }
            case "get_stat":
                return stat(m);
            case "request_api_key_wallet_from_merchant": {
                JsonObject w;
                if (m.has("wallet")) {
                    w = find("wallets", "id", text(m, "wallet"), "Wallet not found");
                } else {
                    w = state.getAsJsonObject("new_wallet").deepCopy();
                    w.addProperty("id", "F" + nextId());
                    w.addProperty("api_key", md5(text(w, "id") + text(m, "token")));
                    w.add("email", m.get("email"));
                    state.getAsJsonArray("wallets").add(w);
                    m.add("wallet", w.get("id"));
                }
                return ok("Wallet", walletKey(w));
            }
            default:
                throw new Refusal("Unknown action");
        }
    }

    private static JsonObject reviewAnswer(JsonObject m, JsonObject p) {
        for (JsonElement e : m.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            JsonObject parent = review.getAsJsonObject("parent");
            if (!text(parent, "id").equals(text(p, "id"))) continue;
            if ("1".equals(text(parent, "closed"))) throw new Refusal("Review is closed");
            JsonObject dialog = new JsonObject();
            dialog.addProperty("id", nextId());
            dialog.add("review_id", parent.get("id"));
            dialog.add("shop_id", m.get("user_id"));
            dialog.addProperty("admin_id", "");
            dialog.addProperty("user_id", "");
            dialog.addProperty("from_admin", "0");
            dialog.addProperty("change_rating", "0");
            dialog.addProperty("date", now());
            dialog.add("text", p.get("text"));
            review.getAsJsonArray("dialogs").add(dialog);
            parent.addProperty("answered", "1");
            if ("1".equals(text(p, "close"))) parent.addProperty("closed", "1");
            return ok("Answer sent", null);
        }
        throw new Refusal("Review not found");
    }

    private static JsonObject cashout(JsonObject m, JsonObject p) {
        JsonObject currency = find("cashout_currencies", "cashout_name", text(p, "currency"), "Currency not found");
        BigDecimal amount = amount(p, "amount");
        BigDecimal min = currency.get("min_amount").getAsBigDecimal();
        BigDecimal max = currency.get("max_amount").getAsBigDecimal();
        if (amount.compareTo(min) < 0 || amount.compareTo(max) > 0) {
            throw new Refusal("Amount must be from " + min.toPlainString() + " to " + max.toPlainString());
        }
        if (purse(m, currency).isEmpty()) throw new Refusal("Purse is not set");
        if (amount(m, "balance").compareTo(amount) < 0) throw new Refusal("Not enough money");
        m.addProperty("balance", subtract(text(m, "balance"), amount));
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId());
        entry.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        entry.addProperty("date", now());
        entry.addProperty("purse", purse(m, currency));
        entry.addProperty("status", "new");
        m.getAsJsonArray("cashouts").add(entry);
        JsonObject data = new JsonObject();
        data.addProperty("payment_id", entry.get("id").getAsLong());
        return ok("Withdrawal created", data);
    }

    /** Counts the orders of today and of this month, and sums the completed ones as profit. */
    private static JsonObject stat(JsonObject m) {
        String today = LocalDate.now().toString();
        String month = today.substring(0, 7);
        int todayOrders = 0;
        int monthOrders = 0;
        BigDecimal todayProfit = BigDecimal.ZERO;
        BigDecimal monthProfit = BigDecimal.ZERO;
        for (JsonElement e : m.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            BigDecimal profit = text(o, "status").equals("completed") ? amount(o, "amount") : BigDecimal.ZERO;
            if (text(o, "date").startsWith(month)) {
                monthOrders++;
                monthProfit = monthProfit.add(profit);
            }
            if (text(o, "date").startsWith(today)) {
                todayOrders++;
                todayProfit = todayProfit.add(profit);
            }
        }
        JsonObject data = new JsonObject();
        data.add("balance", m.get("balance"));
        data.addProperty("today_orders", String.valueOf(todayOrders));
        data.addProperty("month_orders", String.valueOf(monthOrders));
        data.addProperty("today_profit", todayProfit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        data.addProperty("month_profit", monthProfit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        data.add("currency", m.get("currency"));
        return ok("Statistics", data);
    }

    private static JsonObject walletAction(String action, JsonObject p) {
        // wallet_provider_form sends the wallet id under user_id; the sign holds the id as sent.
        String sent = p.has("wallet_id") ? text(p, "wallet_id") : text(p, "user_id");
        JsonObject w = find("wallets", "id", walletId(sent), "Wallet not found");
        StringBuilder signed = new StringBuilder(String.valueOf(sent));
        WALLET_SIGNED.getOrDefault(action, List.of()).forEach(k -> signed.append(text(p, k)));
        if (!md5(signed + text(w, "api_key")).equals(text(p, "sign"))) throw new Refusal("Wrong sign");
        switch (action) {
            case "wallet_get_balance":
                return ok("Wallet balance", w.get("balance"));
            case "wallet_cashout_history":
                return ok("Cashout history", list(select(w.getAsJsonArray("cashouts"), text(p, "from"), text(p, "to"), o -> true)));
            case "wallet_buy_orders_history":
                return ok("Purchases", list(select(w.getAsJsonArray("purchases"), text(p, "from"), text(p, "to"), o -> true)));
            case "wallet_providers": {
                JsonArray providers = new JsonArray();
                for (JsonElement e : state.getAsJsonArray("providers")) {
                    JsonObject provider = e.getAsJsonObject().deepCopy();
                    provider.remove("form");
                    providers.add(provider);
                }
                return ok("Providers", providers);
            }
            case "wallet_provider_form": {
                JsonObject form = find("providers", "id", text(p, "id"), "Provider not found").getAsJsonObject("form").deepCopy();
                form.add("id", p.get("id"));
                return ok("Provider form", form);
            }
            case "wallet_online_payment":
                return payment(w, p);
            case "wallet_add_review": {
                JsonObject purchase = find(w.getAsJsonArray("purchases"), "order_id", text(p, "order_id"), "Purchase not found");
                if (!"0".equals(text(purchase, "review_id"))) throw new Refusal("Purchase already has a review");
                JsonObject review = new JsonObject();
                review.addProperty("id", nextId());
                review.add("order_id", purchase.get("order_id"));
                review.add("rating", p.get("rating"));
                review.add("text", p.get("review"));
                review.addProperty("date", now());
                review.add("shop_name", purchase.get("shop"));
                review.add("shop_url", purchase.get("shop_url"));
                review.addProperty("arb", "0");
                review.addProperty("closed", "0");
                review.add("dialogs", new JsonArray());
                w.getAsJsonArray("reviews").add(review);
                purchase.add("review_id", review.get("id"));
                return ok("Review added", null);
            }
            case "wallet_reviews":
                return ok("Reviews", list(select(w.getAsJsonArray("reviews"), null, null, o -> true)));
            case "wallet_add_dialog": {
                JsonObject review = find(w.getAsJsonArray("reviews"), "order_id", text(p, "order_id"), "Review not found");
                if ("1".equals(text(review, "closed"))) throw new Refusal("Review is closed");
                JsonObject dialog = new JsonObject();
                dialog.addProperty("id", nextId());
                dialog.add("review_id", review.get("id"));
                dialog.add("user_id", w.get("id"));
                dialog.addProperty("shop_id", "");
                dialog.addProperty("admin_id", "");
                dialog.addProperty("from_admin", "0");
                dialog.add("change_rating", p.get("rating"));
                dialog.addProperty("date", now());
                dialog.add("text", p.get("review"));
                review.getAsJsonArray("dialogs").add(dialog);
                // The first switch withdraws the negative rating, the second calls in arbitration.
                if ("1".equals(text(p, "rating"))) review.addProperty("rating", "2");
                if ("1".equals(text(p, "arb"))) review.addProperty("arb", "1");
                return ok("Reply sent", null);
            }
            case "wallet_cashout_currencies":
                return ok("Cashout currencies", state.get("wallet_cashout_currencies"));
            case "wallet_cashout":
                return walletCashout(w, p);
            default:
                throw new Refusal("Unknown action");
        }
    }

    /** Pays a provider from the RUR balance: amount plus the provider's commission in percent. */
    private static JsonObject payment(JsonObject w, JsonObject p) {
        JsonObject provider = find("providers", "id", text(p, "service_id"), "Provider not found");
        JsonObject form = provider.getAsJsonObject("form");
        for (JsonElement e : form.getAsJsonArray("fields")) {
            JsonObject field = e.getAsJsonObject();
            String value = text(p, text(field, "name"));
            if (text(field, "validator") != null && (value == null || !value.matches(text(field, "validator")))) {
                throw new Refusal("Wrong " + text(field, "title"));
            }
        }
        BigDecimal amount = amount(p, "amount");
        if (amount.compareTo(form.get("min").getAsBigDecimal()) < 0 || amount.compareTo(form.get("max").getAsBigDecimal()) > 0) {
            throw new Refusal("Amount must be from " + form.get("min") + " to " + form.get("max"));
        }
        BigDecimal total = amount.add(amount.multiply(amount(provider, "commission")).divide(BigDecimal.valueOf(100)));
        charge(w, "RUR", total);
        JsonObject record = p.deepCopy();
        record.addProperty("payment_id", nextId());
        record.addProperty("date", now());
        w.getAsJsonArray("payments").add(record);
        JsonObject data = new JsonObject();
        data.addProperty("payment_id", record.get("payment_id").getAsLong());
        return ok("Payment accepted", data);
    }

    /** Withdraws amount plus commission (com, in percent) plus min_fee from the currency's "from" balance. */
    private static JsonObject walletCashout(JsonObject w, JsonObject p) {
        JsonObject currency = find("wallet_cashout_currencies", "id", text(p, "currency"), "Currency not found");
        BigDecimal amount = amount(p, "amount");
        if (amount.compareTo(amount(currency, "min")) < 0 || amount.compareTo(amount(currency, "max")) > 0) {
            throw new Refusal("Amount must be from " + text(currency, "min") + " to " + text(currency, "max"));
        }
        if (text(p, "purse") == null || text(p, "purse").isEmpty()) throw new Refusal("Account is empty");
        BigDecimal total = amount.add(amount.multiply(amount(currency, "com")).divide(BigDecimal.valueOf(100))).add(amount(currency, "min_fee"));
        charge(w, text(currency, "from"), total);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId());
        entry.addProperty("amount", amount.setScale(Math.max(2, amount.scale()), RoundingMode.HALF_UP).toPlainString());
        entry.addProperty("date", now());
        entry.addProperty("desc", text(currency, "name") + " " + text(p, "purse"));
        entry.addProperty("status", "Новая");
        w.getAsJsonArray("cashouts").add(entry);
        JsonObject data = new JsonObject();
        data.addProperty("payment_id", entry.get("id").getAsLong());
        return ok("Withdrawal created", data);
    }

    private static void charge(JsonObject w, String currency, BigDecimal total) {
        JsonObject balance = w.getAsJsonObject("balance");
        if (amount(balance, currency).compareTo(total) < 0) throw new Refusal("Not enough money");
        balance.addProperty(currency, subtract(text(balance, currency), total));
    }

    /** A wallet id with its leading F, which the app adds when it stores one. */
    private static String walletId(String id) {
        return id == null || id.startsWith("F") ? id : "F" + id;
    }

    private static JsonObject walletKey(JsonObject w) {
        JsonObject data = new JsonObject();
        data.add("id", w.get("id"));
        data.add("api_key", w.get("api_key"));
        return data;
    }

    /** The merchant's purse for a cash-out currency, "" when not set. */
    private static String purse(JsonObject m, JsonObject currency) {
        JsonElement purse = m.getAsJsonObject("wallets").get(text(currency, "cashout_name"));
        return purse == null ? "" : purse.getAsString();
    }

    private static Predicate<JsonObject> status(JsonObject p) {
        String status = text(p, "status");
        return o -> status == null || status.equals("all") || status.equals(text(o, "status"));
    }

    /**
     * Items whose day lies in [from, to] (yyyy-MM-dd, either may be absent), newest first; of two
     * with the same date the one added later comes first.
     */
    private static List<JsonObject> select(JsonArray items, String from, String to, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String day = text(o, "date").substring(0, 10);
            if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0) && keep.test(o)) {
                out.add(0, o);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> text(o, "date")).reversed());
        return out;
    }

    private static JsonArray page(List<JsonObject> items, JsonObject p) {
        int limit = p.has("limit") ? Integer.parseInt(text(p, "limit")) : items.size();
        int from = p.has("offset") ? Integer.parseInt(text(p, "offset")) * limit : 0;
        return list(items.subList(Math.min(from, items.size()), Math.min(from + limit, items.size())));
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static JsonObject find(String list, String key, String value, String missing) {
        return find(state.getAsJsonArray(list), key, value, missing);
    }

    private static JsonObject find(JsonArray list, String key, String value, String missing) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().has(key) && text(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        throw new Refusal(missing);
    }

    private static JsonObject ok(String desc, JsonElement data) {
        return reply("success", desc, data);
    }

    private static JsonObject reply(String type, String desc, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("desc", desc);
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        if (data != null) answer.add("data", data);
        return answer;
    }

    private static BigDecimal amount(JsonObject o, String key) {
        try {
            return new BigDecimal(text(o, key).trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refusal("Wrong amount");
        }
    }

    /** balance - amount, keeping the balance's number of decimals. */
    private static String subtract(String balance, BigDecimal amount) {
        BigDecimal b = new BigDecimal(balance);
        return b.subtract(amount).setScale(b.scale(), RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject parseObject(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal("Wrong data");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nextId() {
        long id = state.get("next_id").getAsLong() + 1;
        state.addProperty("next_id", id);
        return String.valueOf(id);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /**
     * Turns seed dates such as "-2 14:30:00" (days from today) into "yyyy-MM-dd HH:mm:ss". A time
     * of today that is still to come becomes today 00:00:00, so that what is added later is newer.
     */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(ApiServer::resolveDates);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            Matcher m = entry.getValue().isJsonPrimitive() ? RELATIVE_DATE.matcher(entry.getValue().getAsString()) : null;
            if (entry.getKey().equals("date") && m != null && m.matches()) {
                String date = LocalDate.now().plusDays(Long.parseLong(m.group(1))) + " " + m.group(2);
                entry.setValue(new JsonPrimitive(date.compareTo(now()) > 0 ? LocalDate.now() + " 00:00:00" : date));
            } else {
                resolveDates(entry.getValue());
            }
        }
    }

    /** The app's utils.NaturalOrderComparator: digit runs by length then digits, other runs as text. */
    private static int natural(String a, String b) {
        Matcher x = CHUNK.matcher(a);
        Matcher y = CHUNK.matcher(b);
        while (x.find() && y.find()) {
            String s = x.group();
            String t = y.group();
            boolean digits = s.charAt(0) <= '9' && s.charAt(0) >= '0' && t.charAt(0) <= '9' && t.charAt(0) >= '0';
            int r = digits && s.length() != t.length() ? s.length() - t.length() : s.compareTo(t);
            if (r != 0) return r;
        }
        return a.length() - b.length();
    }

    /** Hex MD5 of the string's bytes in the default charset, as the app's utils.Md5Utils takes them. */
    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A request the server refuses; its message becomes the answer's desc. */
    private static final class Refusal extends RuntimeException {
        Refusal(String desc) {
            super(desc);
        }
    }
}
