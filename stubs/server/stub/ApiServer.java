// Stand-in for the app's own API server, which cannot be had here: a JDK HttpServer on a free loopback
// port, run in-process by the tests and the start. Its users, zip codes and lists are in seed.json beside it.
// POST /api takes JSON or multipart and answers {"status":"Success",...} or {"status":"Fail","msg":...};
// GET /zip/<zip> is the zip lookup; GET /files/<name> serves uploaded files back.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    static final String[] DETAILS = {"id", "firstName", "emailId", "address", "gender", "firebaseId", "image",
            "height", "bodyType", "intrest", "prefrances", "aboutYou", "deviceToken", "lookingFor", "zonal", "dob", "video"};
    static final String[] EDITABLE = {"firstName", "gender", "height", "bodyType", "intrest", "zodiac_sign",
            "prefrances", "zonal", "aboutYou", "lookingFor", "zip", "address", "video", "dob"};
    static final String[] SAVED = {"id", "firstName", "emailId", "gender", "password2", "address", "image"};
    static final int PAGE = 10;

    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Set<String> pokes = new HashSet<>();
    final JSONObject seed;
    final File uploads;
    final HttpServer server;

    public ApiServer() throws Exception {
        seed = new JSONObject(new String(ApiServer.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            for (String key : DETAILS) {
                if (!user.has(key)) user.put(key, "");
            }
            user.put("dob", seconds(user.getString("dob")));
            users.put(user.getString("id"), user);
        }
        uploads = Files.createTempDirectory("uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::api);
        server.createContext("/zip/", this::zip);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    void api(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject req = type.startsWith("multipart/")
                    ? multipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"))
                    : new JSONObject(new String(body, StandardCharsets.UTF_8));
            out = answer(req);
        } catch (Exception e) {
            out = fail("Bad request: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    synchronized JSONObject answer(JSONObject req) throws Exception {
        JSONObject me = users.get(req.optString("user_id"));
        switch (req.optString("action")) {
            case "zodiac":
                return ok().put("data", seed.getJSONArray("zodiac"));
            case "bodytype": {
                JSONArray types = seed.getJSONObject("bodytype").optJSONArray(req.optString("userType"));
                return types == null ? fail("Unknown user type") : ok().put("data", types);
            }
            case "userdetails": {
                JSONObject user = users.get(req.optString("profile_id"));
                return user == null ? fail("User not found") : ok().put("data", new JSONObject(user, DETAILS));
            }
            case "editprofile": {
                if (me == null) return fail("User not found");
                for (String key : EDITABLE) {
                    if (req.has(key)) me.put(key, req.getString(key));
                }
                if (req.has("profile")) me.put("image", req.getString("profile"));
                return ok().put("data", new JSONObject(me, SAVED));
            }
            case "userList": {
                if (me == null) return fail("User not found");
                double lat = Double.parseDouble(req.getString("lats"));
                double lon = Double.parseDouble(req.getString("longs"));
                List<JSONObject> others = others(me, "");
                others.sort(Comparator.comparingDouble(u -> miles(lat, lon, u)));
                int from = (req.optInt("page", 1) - 1) * PAGE;
                return ok().put("userList", rows(me, others.subList(Math.min(from, others.size()),
                        Math.min(from + PAGE, others.size())), lat, lon));
            }
            case "friend": {
                if (me == null) return fail("User not found");
                return ok().put("userList", rows(me, others(me, req.optString("searchkey")),
                        me.getDouble("lat"), me.getDouble("long")));
            }
            case "poke": {
                JSONObject user = users.get(req.optString("profile_id"));
                if (me == null || user == null) return fail("User not found");
                if (!pokes.add(me.getString("id") + ">" + user.getString("id"))) {
                    return fail("You have already poked " + user.getString("firstName"));
                }
                return ok();
            }
            default:
                return fail("Unknown action");
        }
    }

    List<JSONObject> others(JSONObject me, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject user : users.values()) {
            if (user != me && user.optString("firstName").toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                found.add(user);
            }
        }
        return found;
    }

    JSONArray rows(JSONObject me, List<JSONObject> list, double lat, double lon) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject user : list) {
            boolean match = me.getString("intrest").equalsIgnoreCase(user.getString("gender"))
                    && user.getString("intrest").equalsIgnoreCase(me.getString("gender"));
            LocalDate born = LocalDate.ofEpochDay(Math.floorDiv(Long.parseLong(user.getString("dob")), 86400));
            rows.put(new JSONObject(user, new String[]{"id", "image", "firstName", "aboutYou", "address"})
                    .put("age", String.valueOf(Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears()))
                    .put("distance", String.format(Locale.US, "%.1f", miles(lat, lon, user)))
                    .put("match", match ? "yes" : "no"));
        }
        return rows;
    }

    static double miles(double lat, double lon, JSONObject user) {
        double lat2 = user.optDouble("lat"), lon2 = user.optDouble("long");
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon) / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    // the seed's dob (MM/dd/yyyy) as unix seconds at noon UTC, so every time zone sees the same date;
    // the app sends dob back as unix seconds too
    static String seconds(String dob) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return String.valueOf(format.parse(dob).getTime() / 1000 + 12 * 3600);
    }

    // text parts become fields; file parts are kept in uploads/ and become the URL they are served at
    JSONObject multipart(byte[] body, String boundary) throws Exception {
        JSONObject req = new JSONObject();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String filename = attribute(head, "filename");
            if (filename == null) {
                req.put(attribute(head, "name"), value);
            } else {
                File file = new File(uploads, System.nanoTime() + "-" + filename.replaceAll("[^\\w.]", "_"));
                Files.write(file.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                req.put(attribute(head, "name"), url("/files/" + file.getName()));
            }
        }
        return req;
    }

    static String attribute(String head, String key) {
        Matcher m = Pattern.compile("; " + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    void zip(HttpExchange ex) throws IOException {
        JSONObject place = seed.optJSONObject("zips").optJSONObject(ex.getRequestURI().getPath().substring(5));
        String out = place == null ? "{\"error\":\"Zip Code not found\"}" : place.toString();
        send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    void file(HttpExchange ex) throws IOException {
        File file = new File(uploads, new File(ex.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "Success");
    }

    static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("status", "Fail").put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
