// Stand-in for the app's web server (outside code that no registry serves): a small working
// replacement of its .php pages and list links, on 127.0.0.1 only. State lives in memory while it
// runs; it starts from seed.json beside this file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Pages (requests are form posts or GETs; every answer is computed from the request and the state):
 * ads_account.php (config and links), category_list.php, radio_by_category.php?cid=N and
 * recent_radio.php (the lists), images/NAME.png (a plain PNG), stream/N.mp3 (a few silent MP3
 * frames), privacy_policy.php, registration.php, login.php, ads_limit.php, operation.php,
 * earning_count.php, recharge_request.php, recharge_history.php, notification.php and
 * application_list.php. The skey values the app sends are not checked.
 */
public class StandInServer {

    static final String[] TASK_TYPES = {"view", "install", "click"};

    static class User {
        String id, name, mobile, password, refCode, referredBy;
    }

    static class Task {
        String userId, type, adsId, name, date;
    }

    static class Payout {
        String userId, method, contact, date, status;
        long amount;
    }

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject seed;
    private final List<User> users = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Payout> payouts = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        seed = readSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts the server on 127.0.0.1 and the given port; 0 picks a free one.
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.baseUrl());
    }

    /**
     * "http://127.0.0.1:PORT/"
     */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The full stream address of every seeded station, as the lists hand them out in radio_url.
     */
    public List<String> streamUrls() {
        List<String> urls = new ArrayList<>();
        JSONArray stations = seed.optJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            urls.add(baseUrl + stations.optJSONObject(i).optString("stream"));
        }
        return urls;
    }

    private static JSONObject readSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("standin/seed.json is not on the classpath");
        }
        try {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException("standin/seed.json: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    // ---- dispatch ----

    private synchronized void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            readParams(exchange.getRequestURI().getRawQuery(), params);
            readParams(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            String page = exchange.getRequestURI().getPath().substring(1);

            if (page.startsWith("images/") && isSeededImage(page.substring("images/".length()))) {
                send(exchange, 200, "image/png", png(page.hashCode()));
            } else if (isSeededStream(page)) {
                send(exchange, 200, "audio/mpeg", silentMp3());
            } else if (page.equals("privacy_policy.php")) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Privacy policy</h1>"
                        + "<p>This stand-in server keeps what the app sends in memory only, while it runs.</p>"
                        + "</body></html>").getBytes("UTF-8"));
            } else {
                JSONObject answer = answer(page, params);
                if (answer == null) {
                    send(exchange, 404, "application/json", fail("Message", "Unknown page " + page).toString().getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", ("" + e).getBytes("UTF-8"));
        }
    }

    private JSONObject answer(String page, Map<String, String> p) throws JSONException {
        if (page.equals("ads_account.php")) {
            return adsAccount();
        } else if (page.equals("category_list.php")) {
            return categoryList();
        } else if (page.equals("radio_by_category.php")) {
            return stationList(p.get("cid"));
        } else if (page.equals("recent_radio.php")) {
            return stationList(null);
        } else if (page.equals("registration.php")) {
            return registration(p);
        } else if (page.equals("login.php")) {
            return login(p);
        } else if (page.equals("ads_limit.php")) {
            return adsLimit(p);
        } else if (page.equals("operation.php")) {
            return operation(p);
        } else if (page.equals("earning_count.php")) {
            return earningCount(p);
        } else if (page.equals("recharge_request.php")) {
            return rechargeRequest(p);
        } else if (page.equals("recharge_history.php")) {
            return rechargeHistory(p);
        } else if (page.equals("notification.php")) {
            return notifications(p);
        } else if (page.equals("application_list.php")) {
            return applicationList();
        }
        return null;
    }

    // ---- config and lists ----

    private JSONObject adsAccount() throws JSONException {
        JSONObject config = seed.getJSONObject("config");
        JSONObject answer = new JSONObject();
        answer.put("Success", "True");
        answer.put("inactive_all", config.getString("inactive_all"));
        answer.put("top", config.getString("top"));
        answer.put("bottom", config.getString("bottom"));
        answer.put("link", config.getString("link"));
        answer.put("link1", baseUrl + "radio_by_category.php?cid=");
        answer.put("link2", baseUrl + "images/");
        answer.put("link3", baseUrl + "category_list.php");
        answer.put("link4", baseUrl + "recent_radio.php");
        answer.put("link5", baseUrl + "recent_radio.php");
        answer.put("privacy_policy_link", baseUrl + "privacy_policy.php");
        answer.put("change_type", config.getString("change_type"));
        answer.put("megic_number", config.getString("megic_number"));
        answer.put("Version", config.getString("Version"));
        answer.put("view_cnt", config.getString("view_cnt"));
        answer.put("view_click", config.getString("view_click"));
        answer.put("Date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        answer.put("Data", seed.getJSONArray("ads"));
        return answer;
    }

    private JSONObject categoryList() throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("cid", category.getInt("cid"));
            row.put("category_name", category.getString("category_name"));
            row.put("category_image", category.getString("category_image"));
            rows.put(row);
        }
        return new JSONObject().put("Json", rows);
    }

    /**
     * The stations of one category (cid given), or all stations newest first (cid null). An
     * unknown or malformed cid gives an empty list.
     */
    private JSONObject stationList(String cid) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray stations = seed.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject station = stations.getJSONObject(cid == null ? stations.length() - 1 - i : i);
            if (cid != null && !String.valueOf(station.getInt("cid")).equals(cid.trim())) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("id", station.getString("id"));
            row.put("radio_name", station.getString("radio_name"));
            row.put("category_name", categoryName(station.getInt("cid")));
            row.put("radio_image", station.getString("radio_image"));
            row.put("radio_url", baseUrl + station.getString("stream"));
            rows.put(row);
        }
        return new JSONObject().put("Json", rows);
    }

    private String categoryName(int cid) throws JSONException {
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("cid") == cid) {
                return categories.getJSONObject(i).getString("category_name");
            }
        }
        return "";
    }

    private JSONObject applicationList() throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray apps = seed.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("name", app.getString("name"));
            row.put("link", "https://play.google.com/store/apps/details?id=" + app.getString("package_name"));
            row.put("package_name", app.getString("package_name"));
            row.put("logo", baseUrl + "images/" + app.getString("logo"));
            rows.put(row);
        }
        return new JSONObject().put("Success", "True").put("data", rows);
    }

    // ---- accounts ----

    private JSONObject registration(Map<String, String> p) throws JSONException {
        String mobile = value(p, "txtnumber");
        String password = value(p, "txtpass");
        String refFrom = value(p, "ref_number_from").trim();
        if (mobile.isEmpty() || password.isEmpty()) {
            return fail("Message", "Mobile number and password are required");
        }
        if (userByMobile(mobile) != null) {
            return fail("Message", "This mobile number is already registered");
        }
        User referrer = null;
        if (!refFrom.isEmpty()) {
            for (User user : users) {
                if (user.refCode.equalsIgnoreCase(refFrom)) {
                    referrer = user;
                }
            }
            if (referrer == null) {
                return fail("Message", "Referral code " + refFrom + " not found");
            }
        }
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.name = value(p, "txtname");
        user.mobile = mobile;
        user.password = password;
        user.refCode = "RS" + (1000 + users.size() + 1);
        user.referredBy = referrer == null ? null : referrer.id;
        users.add(user);
        return new JSONObject().put("Success", "True").put("Message", "Registration successful, please login");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        User user = userByMobile(value(p, "usercontact"));
        if (user == null || !user.password.equals(value(p, "userpassword"))) {
            return fail("Message", "Invalid mobile number or password");
        }
        return new JSONObject().put("Success", "True").put("Message", "Login successful")
                .put("UserId", user.id).put("Name", user.name).put("ref_code", user.refCode);
    }

    // ---- tasks and earnings ----

    private JSONObject adsLimit(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "user_id"));
        if (user == null) {
            return fail("Message", "Unknown user");
        }
        JSONObject limits = seed.getJSONObject("limits");
        JSONObject answer = new JSONObject().put("Success", "True");
        for (String type : TASK_TYPES) {
            answer.put(type + "_limit", String.valueOf(limits.getInt(type + "_limit")));
            answer.put(type + "_second", String.valueOf(limits.getInt(type + "_second")));
            answer.put("success_" + type, String.valueOf(taskCount(user.id, type)));
        }
        return answer;
    }

    /**
     * setting_id 0 is a view, 1 an install, 2 a click. Refused past the user's limit for that
     * type; otherwise recorded and credited, answering the new count in total_cnt.
     */
    private JSONObject operation(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "userid"));
        if (user == null) {
            return fail("Message", "Unknown user");
        }
        int setting;
        try {
            setting = Integer.parseInt(value(p, "setting_id").trim());
        } catch (NumberFormatException e) {
            setting = -1;
        }
        if (setting < 0 || setting >= TASK_TYPES.length) {
            return fail("Message", "Unknown task type " + value(p, "setting_id"));
        }
        String type = TASK_TYPES[setting];
        if (taskCount(user.id, type) >= seed.getJSONObject("limits").getInt(type + "_limit")) {
            return fail("Message", "The " + type + " task limit is reached");
        }
        Task task = new Task();
        task.userId = user.id;
        task.type = type;
        task.adsId = value(p, "ads_id");
        task.name = value(p, "name");
        task.date = now();
        tasks.add(task);
        return new JSONObject().put("Success", "True")
                .put("Message", type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1) + " task recorded")
                .put("total_cnt", String.valueOf(taskCount(user.id, type)));
    }

    private JSONObject earningCount(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "userid"));
        if (user == null) {
            return fail("Msg", "Unknown user");
        }
        JSONObject data = new JSONObject();
        data.put("current_balance", money(balance(user.id)));
        data.put("view_earn", money(earned(user.id, "view")));
        data.put("click_earn", money(earned(user.id, "click")));
        data.put("install_earn", money(earned(user.id, "install")));
        data.put("referal_earn", money(earned(user.id, "referral")));
        return new JSONObject().put("Success", "True").put("Data", data);
    }

    private JSONObject rechargeRequest(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "userid"));
        if (user == null) {
            return fail("Msg", "Unknown user");
        }
        long amount;
        try {
            BigDecimal asked = new BigDecimal(value(p, "amount").trim());
            if (asked.signum() <= 0 || asked.scale() > 2) {
                return fail("Msg", "Enter a valid amount");
            }
            amount = asked.movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return fail("Msg", "Enter a valid amount");
        }
        long balance = balance(user.id);
        if (amount > balance) {
            return fail("Msg", "Amount is more than your balance of " + money(balance));
        }
        Payout payout = new Payout();
        payout.userId = user.id;
        payout.method = value(p, "method");
        payout.contact = value(p, "contact");
        payout.amount = amount;
        payout.date = now();
        payout.status = "Pending";
        payouts.add(payout);
        return new JSONObject().put("Success", "True").put("Msg", "Recharge request of " + money(amount) + " received");
    }

    private JSONObject rechargeHistory(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "userid"));
        if (user == null) {
            return fail("Message", "Unknown user");
        }
        JSONObject methods = seed.getJSONObject("methods");
        JSONArray rows = new JSONArray();
        for (int i = payouts.size() - 1; i >= 0; i--) {
            Payout payout = payouts.get(i);
            if (!payout.userId.equals(user.id)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("method", methods.optString(payout.method, payout.method));
            row.put("date", payout.date);
            row.put("name", user.name);
            row.put("contact", payout.contact);
            row.put("status", payout.status);
            row.put("amount", money(payout.amount));
            rows.put(row);
        }
        return new JSONObject().put("Success", "True").put("Data", rows);
    }

    private JSONObject notifications(Map<String, String> p) throws JSONException {
        if (userById(value(p, "userid")) == null) {
            return fail("Message", "Unknown user");
        }
        JSONArray rows = new JSONArray();
        JSONArray notifications = seed.getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.getJSONObject(i);
            rows.put(new JSONObject().put("datetime", notification.getString("datetime"))
                    .put("notification", notification.getString("notification")));
        }
        return new JSONObject().put("Success", "True").put("notification", rows);
    }

    private int taskCount(String userId, String type) {
        int count = 0;
        for (Task task : tasks) {
            if (task.userId.equals(userId) && task.type.equals(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * In paise. "referral" is the bonus for each user who registered with this user's code.
     */
    private long earned(String userId, String type) throws JSONException {
        long rate = new BigDecimal(seed.getJSONObject("rates").getString(type)).movePointRight(2).longValueExact();
        if (type.equals("referral")) {
            int referred = 0;
            for (User user : users) {
                if (userId.equals(user.referredBy)) {
                    referred++;
                }
            }
            return rate * referred;
        }
        return rate * taskCount(userId, type);
    }

    private long balance(String userId) throws JSONException {
        long balance = earned(userId, "view") + earned(userId, "install") + earned(userId, "click") + earned(userId, "referral");
        for (Payout payout : payouts) {
            if (payout.userId.equals(userId)) {
                balance -= payout.amount;
            }
        }
        return balance;
    }

    private User userByMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    // ---- files ----

    private boolean isSeededImage(String name) throws JSONException {
        String[][] lists = {{"categories", "category_image"}, {"stations", "radio_image"}, {"apps", "logo"}};
        for (String[] list : lists) {
            JSONArray rows = seed.getJSONArray(list[0]);
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString(list[1]).equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSeededStream(String path) throws JSONException {
        JSONArray stations = seed.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("stream").equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A 64x64 PNG of one colour taken from the seed.
     */
    static byte[] png(int seedValue) throws IOException {
        int size = 64;
        int rgb = 0x404040 | (seedValue & 0xbfbfbf);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) {
            deflater.write(0);
            for (int x = 0; x < size; x++) {
                deflater.write(rgb >> 16);
                deflater.write(rgb >> 8);
                deflater.write(rgb);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        writeChunk(out, "IHDR", header.toByteArray());
        writeChunk(out, "IDAT", pixels.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Four silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
     */
    static byte[] silentMp3() {
        byte[] frames = new byte[4 * 417];
        for (int i = 0; i < 4; i++) {
            frames[i * 417] = (byte) 0xff;
            frames[i * 417 + 1] = (byte) 0xfb;
            frames[i * 417 + 2] = (byte) 0x90;
            frames[i * 417 + 3] = (byte) 0x64;
        }
        return frames;
    }

    // ---- helpers ----

    private static JSONObject fail(String messageKey, String message) throws JSONException {
        return new JSONObject().put("Success", "False").put(messageKey, message);
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static String money(long paise) {
        return (paise < 0 ? "-" : "") + Math.abs(paise) / 100 + "." + String.format(Locale.US, "%02d", Math.abs(paise) % 100);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Reads "a=1&b=2". The app does not encode its values, so one that does not decode is kept
     * as sent.
     */
    private static void readParams(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // kept as sent
            }
            params.put(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
