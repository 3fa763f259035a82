/*
 * Requests are served one at a time: handle and each public method lock the class, so a test can
 * read OTPs, requests and suggestions between calls. Every JSON answer, failures included, comes
 * with HTTP 200 and a flag and message; only a GET for a path that no user or committee entry
 * names as its image gets 404. stop must follow start, since it uses the server start created, and
 * a later start reseeds the state without restarting the server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the association's backend, which can't be had here. It answers every call of
 * shared/API.md on 127.0.0.1:1345 (stubs/hosts points the backend's host names there) from state
 * kept in memory and seeded from stubs/data.json. It sends no SMS: each OTP that it issues is
 * printed on its console.
 */
public class Backend {

    private static final String[] PROFILE = {"name", "cell", "cell2", "education", "email", "image",
            "is_member", "is_authenticated"};
    private static final String[] MEMBER = {"name", "cell", "cell2", "email", "education", "image"};
    private static HttpServer server;
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, JSONArray> lists = new HashMap<>();
    private static final Map<String, Set<String>> attending = new HashMap<>();
    private static final Map<String, String> otps = new HashMap<>();
    private static final Set<String> requests = new HashSet<>();
    private static final List<JSONObject> suggestions = new ArrayList<>();

    /**
     * Seeds the state anew from stubs/data.json and serves it, starting the server once.
     */
    public static synchronized void start() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")),
                StandardCharsets.UTF_8));
        users.clear();
        JSONArray seeded = data.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++)
            users.put(seeded.getJSONObject(i).getString("cell"), seeded.getJSONObject(i));
        for (String list : new String[]{"events", "articles", "committee"})
            lists.put(list, data.getJSONArray(list));
        attending.clear();
        otps.clear();
        requests.clear();
        suggestions.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 1345), 0);
            server.createContext("/", Backend::handle);
            server.start();
        }
    }

    /**
     * Stops serving, so that the app meets a server that can't be reached.
     */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * Empties one of the lists events, articles or committee.
     */
    public static synchronized void clear(String list) {
        lists.put(list, new JSONArray());
    }

    public static synchronized String otpFor(String cell) {
        return otps.get(cell);
    }

    public static synchronized boolean isRequested(String cell) {
        return requests.contains(cell);
    }

    public static synchronized List<JSONObject> suggestions() {
        return new ArrayList<>(suggestions);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String answer;
        try {
            if (path.equals("/lookup-authenticated-user/list/1")) {
                answer = reply(true, "Authenticated users").put("data", authenticatedUsers()).toString();
            } else if (exchange.getRequestMethod().equals("GET")) {
                boolean image = isImage(path);
                send(exchange, image ? 200 : 404, "image/png",
                        image ? Files.readAllBytes(Paths.get("stubs/picture.png")) : new byte[0]);
                return;
            } else if (path.equals("/suggestion/add")) {
                answer = suggestion(exchange.getRequestHeaders().getFirst("Content-Type"),
                        new String(body, StandardCharsets.ISO_8859_1)).toString();
            } else {
                answer = post(path, new JSONObject(new String(body, StandardCharsets.UTF_8))).toString();
            }
        } catch (JSONException e) {
            answer = "{\"flag\":false,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject post(String path, JSONObject request) throws JSONException {
        String cell = request.optString("cell", request.optString("username"));
        JSONObject user = users.get(cell);
        JSONArray events = lists.get("events");
        switch (path) {
            case "/auth/login":
                if (user == null)
                    return reply(false, "No user is registered with this number.");
                if (!user.getString("password").equals(request.getString("password")))
                    return reply(false, "That password didn't match with the email you provided.");
                return reply(true, "Logged in.").put("data", new JSONObject(user, PROFILE));
            case "/auth/register":
                if (user != null)
                    return reply(false, "This number is already registered.");
                user = new JSONObject(request, new String[]{"cell", "password", "name", "cell2", "education", "email"})
                        .put("image", JSONObject.NULL).put("is_member", false).put("is_authenticated", false);
                users.put(cell, user);
                return reply(true, "Registered.").put("data", new JSONObject(user, PROFILE));
            case "/auth/update-profile":
                if (user == null)
                    return reply(false, "No user is registered with this number.");
                for (String key : new String[]{"name", "cell2", "education", "email"})
                    user.put(key, request.getString(key));
                return reply(true, "Profile updated.").put("data", new JSONObject(user, PROFILE));
            case "/events-by-users":
                JSONArray list = new JSONArray();
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = new JSONObject(events.getJSONObject(i).toString());
                    list.put(event.put("is_attain", attendingOf(cell).contains(event.getString("id"))));
                }
                return list.length() == 0 ? reply(false, "No events found.") : reply(true, "Events").put("data", list);
            case "/attain-events-sync":
                JSONArray answers = request.getJSONArray("events");
                for (int i = 0; i < answers.length(); i++) {
                    String id = answers.getJSONObject(i).getString("eventId");
                    if (answers.getJSONObject(i).getBoolean("willAttend"))
                        attendingOf(cell).add(id);
                    else
                        attendingOf(cell).remove(id);
                }
                return reply(true, "Attendance saved.");
            case "/articles-list":
            case "/committee-list":
                String name = path.substring(1, path.indexOf('-'));
                JSONArray items = lists.get(name);
                return items.length() == 0 ? reply(false, "No " + name + " found.") : reply(true, name).put("data", items);
            case "/lookup-user/authentication-request":
                if (user == null)
                    return reply(false, "No user is registered with this number.");
                if (!user.getBoolean("is_member")) {
                    requests.add(cell);
                    return reply(true, "Your request is sent to the association.");
                }
                String otp = String.format("%06d", new SecureRandom().nextInt(1000000));
                otps.put(cell, otp);
                System.out.println("Stand-in SMS to " + cell + ": Your OTP is " + otp);
                return reply(true, "OTP sent.");
            case "/lookup-user/verify-otp":
                if (user == null || !request.getString("otp").equals(otps.get(cell)))
                    return reply(false, "The OTP is not valid.");
                otps.remove(cell);
                user.put("is_authenticated", true);
                return reply(true, "Authenticated.").put("data", new JSONObject(user, PROFILE));
            default:
                return reply(false, "No such call: " + path);
        }
    }

    private static Set<String> attendingOf(String cell) {
        if (!attending.containsKey(cell))
            attending.put(cell, new HashSet<String>());
        return attending.get(cell);
    }

    private static JSONArray authenticatedUsers() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject user : users.values()) {
            if (user.getBoolean("is_authenticated"))
                list.put(new JSONObject(user, MEMBER));
        }
        return list;
    }

    /**
     * A picture path that the data names, with or without its leading slash.
     */
    private static boolean isImage(String path) throws JSONException {
        String wanted = path.replaceAll("^/+", "");
        List<JSONObject> owners = new ArrayList<>(users.values());
        for (int i = 0; i < lists.get("committee").length(); i++)
            owners.add(lists.get("committee").getJSONObject(i));
        for (JSONObject owner : owners) {
            if (wanted.equals(owner.optString("image").replaceAll("^/+", "")))
                return true;
        }
        return false;
    }

    /**
     * A multipart form of title, desc, association and file (a file, or the text "null").
     */
    private static JSONObject suggestion(String contentType, String body) throws JSONException {
        String boundary = "--" + contentType.replaceAll(".*boundary=([^;]+).*", "$1");
        JSONObject form = new JSONObject();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                form.put(m.group(1), part.substring(head + 4, part.length() - 2));
                if (m.group(3) != null)
                    form.put("file_name", m.group(3));
            }
        }
        if (form.optString("title").trim().isEmpty() || form.optString("desc").trim().isEmpty())
            return reply(false, "Title and description must not be blank.");
        suggestions.add(form);
        return reply(true, "Suggestion saved.");
    }

    private static JSONObject reply(boolean flag, String message) throws JSONException {
        return new JSONObject().put("flag", flag).put("message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
