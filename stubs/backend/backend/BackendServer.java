/*
 * Stand-in for the iOPS app's REST backend: NOT the real server, a small working replacement
 * written from the app's own calls (util/Engine, database/DatabaseFunction) for tests and
 * local runs. It keeps the records of a seed file in memory, applies the app's POSTs to them,
 * serves them back (incrementally, by modification time) and renders checklist PDFs.
 *
 * Settings come from the app's res/values/strings.xml: the port and path prefix of BASE_URL,
 * the path of PDF_DOWNLOAD, every endpoint string, the OAuth account and client id/secret.
 *
 *   java backend.BackendServer <seed.json> <path to src/main/res/values/strings.xml>
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackendServer implements HttpHandler {

    /** Endpoint string names served by GET, and by POST (besides PDF_DOWNLOAD). */
    private static final String[] GETS = {"PROPERTY", "MOBILEMODULE", "PERMISSIONSET", "CHECKLIST",
            "CHECKLISTITEM", "UNIT", "EQUIPMENT", "LOCATION", "LEVEL", "LEASES", "LEASEUNIT", "TRANSLATIONS",
            "REMARKS", "DAILYREMARKS", "REQTASKREMARKS", "CONTACT", "DAILYCONTACT", "ACCOUNT", "MOBILEKEYVALUE",
            "DAILYCHECKLIST", "DAILYCHECKLISTITEM", "DAILYASSIGNEDSHIFT", "REQUEST", "TASK", "REQTEAM",
            "TOILET+LOCATION", "SYSTEMALERT", "REQSEARCH"};
    private static final String[] POSTS = {"OAUTH_URL", "LOGIN_URL", "CHECKLISTITEM", "CHECKLIST",
            "CHECKLISTIMAGE", "REMARKS", "SYSTEMALERT", "TOILET+resolve", "DAILYCHECKLIST", "DAILYCHECKLISTITEM",
            "REQUEST", "UPDATEREQUESTER", "UPDATEPIC", "TASK", "UPDATETASK", "UPDATETASKPIC"};
    private static final String[] SETTINGS = {"BASE_URL", "PDF_DOWNLOAD", "OAUTH_USERNAME", "OAUTH_PASSWORD",
            "client_id", "client_secret"};
    /** Plain GET feeds: endpoint name to table. */
    private static final Map<String, String> FEEDS = new HashMap<String, String>();

    static {
        String[] pairs = {"PROPERTY", "property", "MOBILEMODULE", "mobile_module", "PERMISSIONSET", "permission_set",
                "CHECKLIST", "checklist", "CHECKLISTITEM", "checklist_item", "UNIT", "unit", "EQUIPMENT", "equipment",
                "LOCATION", "location", "LEVEL", "level", "LEASES", "leases", "LEASEUNIT", "lease_unit",
                "TRANSLATIONS", "translation", "DAILYCONTACT", "contact", "ACCOUNT", "account",
                "MOBILEKEYVALUE", "mobile_keyvalue", "DAILYCHECKLIST", "daily_checklist",
                "DAILYCHECKLISTITEM", "daily_checklist_item", "DAILYASSIGNEDSHIFT", "assigned_shift", "TASK", "task"};
        for (int i = 0; i < pairs.length; i += 2) {
            FEEDS.put(pairs[i], pairs[i + 1]);
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final Map<String, String> strings;
    private final String hostPort, apiPrefix, pdfPath;
    private final File dataDir, mediaDir, pdfDir;
    private final Set<String> accessTokens = new HashSet<String>(), refreshTokens = new HashSet<String>();
    /** Device (FCM) id bound to each contact id at login. */
    private final Map<String, String> devices = new HashMap<String, String>();
    private HttpServer server;
    private ExecutorService pool;

    private BackendServer(Store store, Map<String, String> strings) throws IOException {
        this.store = store;
        this.strings = strings;
        URI base = URI.create(strings.get("BASE_URL"));
        int port = base.getPort() < 0 ? 80 : base.getPort();
        hostPort = base.getHost() + ":" + port;
        apiPrefix = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
        pdfPath = clean(URI.create(strings.get("PDF_DOWNLOAD")).getRawPath());
        dataDir = Files.createTempDirectory("iops-backend").toFile();
        mediaDir = new File(dataDir, "media");
        pdfDir = new File(dataDir, "pdf");
        if (!mediaDir.mkdir() || !pdfDir.mkdir()) {
            throw new IOException("cannot create " + dataDir);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
    }

    /** Starts a server on the port of the app's BASE_URL with the records of the seed file. */
    public static BackendServer start(File seed, File stringsXml) throws IOException {
        BackendServer s = new BackendServer(new Store(seed), readStrings(stringsXml));
        s.server.start();
        return s;
    }

    /** Stops the server and deletes its media and PDF files. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            delete(dataDir);
        }
    }

    /** The app's BASE_URL, which this server answers. */
    public String baseUrl() {
        return strings.get("BASE_URL");
    }

    /** A copy of the stored record of table whose key equals value (as a string), or null. */
    public synchronized JsonObject record(String table, String key, String value) {
        JsonObject r = store.find(table, key, value);
        return r == null ? null : r.deepCopy();
    }

    /** The device (push) id that the contact's last login bound, or null. */
    public synchronized String deviceOf(String contactId) {
        return devices.get(contactId);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java backend.BackendServer <seed.json> <res/values/strings.xml>");
            System.exit(2);
        }
        final BackendServer s = start(new File(args[0]), new File(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        System.out.println("backend stand-in listening on http://" + s.hostPort + "/");
        Thread.currentThread().join();
    }

    /** Reads every string resource; fails if a setting or an endpoint string is missing. */
    private static Map<String, String> readStrings(File xml) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        try {
            NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getElementsByTagName("string");
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                String v = e.getTextContent().trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                m.put(e.getAttribute("name"), v.replace("\\'", "'").replace("\\\"", "\""));
            }
        } catch (Exception e) {
            throw new IOException("cannot read " + xml + ": " + e, e);
        }
        List<String> need = new ArrayList<String>(Arrays.asList(SETTINGS));
        for (String n : GETS) {
            need.addAll(Arrays.asList(n.split("\\+")));
        }
        for (String n : POSTS) {
            need.add(n.split("\\+")[0]);
        }
        List<String> missing = new ArrayList<String>();
        for (String n : need) {
            if (!m.containsKey(n) && !missing.contains(n)) {
                missing.add(n);
            }
        }
        if (!missing.isEmpty()) {
            throw new IOException(xml + " lacks the strings " + missing);
        }
        return m;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = clean(ex.getRequestURI().getRawPath());
            String method = ex.getRequestMethod();
            if (method.equals("GET") && (path.startsWith("/pdf/") || path.startsWith("/media/"))) {
                serveFile(ex, path);
                return;
            }
            JsonObject body = method.equals("POST") ? body(ex) : new JsonObject();
            List<String> segs = new ArrayList<String>();
            if (path.startsWith(apiPrefix)) {
                for (String s : path.substring(apiPrefix.length()).split("/")) {
                    segs.add(decode(s));
                }
            }
            String oauth = strings.get("OAUTH_URL");
            if (method.equals("POST") && join(segs).equals(oauth)) {
                reply(ex, 200, oauth(body));
                return;
            }
            if (!authorised(ex)) {
                JsonObject o = new JsonObject();
                o.addProperty("error", "Unauthenticated.");
                reply(ex, 401, o);
                return;
            }
            JsonObject answer;
            synchronized (this) {
                if (method.equals("POST") && path.equals(pdfPath)) {
                    answer = pdf(body);
                } else if (method.equals("POST") && path.startsWith(apiPrefix)) {
                    answer = post(join(segs), body);
                } else if (method.equals("GET") && path.startsWith(apiPrefix)) {
                    answer = get(segs);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                System.err.println("backend stand-in: unknown route " + method + " " + path);
                answer = error("unknown route");
            }
            reply(ex, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 200, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private boolean authorised(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String t = null;
        if (h != null) {
            t = h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h.trim();
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (Map.Entry<String, String> e : form(q).entrySet()) {
                if (e.getKey().equals("access_token")) {
                    t = e.getValue();
                }
            }
        }
        synchronized (this) {
            return t != null && accessTokens.contains(t);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) {
            return JsonParser.parseString(s).getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : form(s).entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<String, String>();
        for (String p : s.split("&")) {
            if (!p.isEmpty()) {
                int i = p.indexOf('=');
                try {
                    m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a malformed pair is skipped
                }
            }
        }
        return m;
    }

    /** A saved PDF or image; 404 when there is no such file. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = decode(path.substring(path.indexOf('/', 1) + 1));
        File f = new File(path.startsWith("/pdf/") ? pdfDir : mediaDir, name);
        if (name.contains("/") || name.startsWith(".") || !f.isFile()) {
            reply(ex, 404, error("no such file"));
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
        ex.sendResponseHeaders(200, b.length);
        OutputStream o = ex.getResponseBody();
        o.write(b);
        o.close();
    }

    private static void reply(HttpExchange ex, int code, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    // ---------------------------------------------------------------- OAuth and login

    private JsonObject oauth(JsonObject b) {
        String grant = Store.str(b, "grant_type");
        JsonObject o = new JsonObject();
        boolean client = strings.get("client_id").equals(Store.str(b, "client_id"))
                && strings.get("client_secret").equals(Store.str(b, "client_secret"));
        synchronized (this) {
            if (!client) {
                o.addProperty("error", "invalid_client");
            } else if ("password".equals(grant)) {
                if (!strings.get("OAUTH_USERNAME").equals(Store.str(b, "username"))
                        || !strings.get("OAUTH_PASSWORD").equals(Store.str(b, "password"))) {
                    o.addProperty("error", "invalid_grant");
                }
            } else if ("refresh_token".equals(grant)) {
                if (!refreshTokens.contains(Store.str(b, "refresh_token"))) {
                    o.addProperty("error", "invalid_grant");
                }
            } else {
                o.addProperty("error", "unsupported_grant_type");
            }
            if (o.has("error")) {
                return o;
            }
            // old tokens stay valid: several refreshes may race with the same refresh token
            String access = token(), refresh = token();
            accessTokens.add(access);
            refreshTokens.add(refresh);
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", 31536000);
            o.addProperty("access_token", access);
            o.addProperty("refresh_token", refresh);
            return o;
        }
    }

    private JsonObject login(JsonObject b) {
        JsonObject c = contactByUsername(Store.str(b, "username"));
        String password = Store.str(b, "password");
        JsonObject o = new JsonObject();
        if (c == null || password == null || !password.equals(Store.str(c, "password"))) {
            o.addProperty("error", "Incorrect username or password");
            return o;
        }
        JsonObject old = contactByUsername(Store.str(b, "username_delete"));
        if (old != null) {
            devices.remove(Store.str(old, "id"));
        }
        if (!Store.empty(Store.str(b, "device_id"))) {
            devices.put(Store.str(c, "id"), Store.str(b, "device_id"));
        }
        o.add("data", Store.out("contact", c));
        return o;
    }

    private JsonObject contactByUsername(String username) {
        for (JsonObject c : store.all("contact")) {
            if (!Store.empty(username) && username.equalsIgnoreCase(Store.str(c, "username"))) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- GET

    /** Answers a GET below BASE_URL, or null for an unknown route. */
    private JsonObject get(List<String> segs) {
        List<String> names = new ArrayList<String>(Arrays.asList(GETS));
        // the longest endpoint first, so that "toilet/location" wins over "location"
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return endpoint(b).split("/").length - endpoint(a).split("/").length;
            }
        });
        for (String name : names) {
            List<String> ep = Arrays.asList(endpoint(name).split("/"));
            if (segs.size() >= ep.size() && segs.subList(0, ep.size()).equals(ep)) {
                return get(name, segs.subList(ep.size(), segs.size()));
            }
        }
        return null;
    }

    private JsonObject get(String name, List<String> rest) {
        JsonObject o = new JsonObject();
        boolean noUid = name.equals("ACCOUNT") || name.equals("MOBILEKEYVALUE");
        Long since = rest.size() > (noUid ? 0 : 1) ? since(rest.get(rest.size() - 1)) : null;
        if (name.equals("PROPERTY") || name.equals("PERMISSIONSET")) {
            String table = FEEDS.get(name);
            o.add("data", Store.out(table, held(table, store.since(table, since), rest.isEmpty() ? null : rest.get(0))));
        } else if (FEEDS.containsKey(name)) {
            o.add("data", Store.out(FEEDS.get(name), store.since(FEEDS.get(name), since)));
        } else if (name.equals("CONTACT")) {
            o.add("data", Store.out("contact", store.all("contact")));
        } else if (name.equals("REMARKS") || name.equals("DAILYREMARKS")) {
            o.add("data", remarks(since, name.equals("REMARKS") ? "checklist_item_id" : "daily_checklist_item_id"));
        } else if (name.equals("REQTASKREMARKS")) {
            o.add("request", remarks(since, "request_id"));
            o.add("task", remarks(since, "task_id"));
        } else if (name.equals("REQUEST")) {
            JsonArray open = new JsonArray(), completed = new JsonArray(), closed = new JsonArray();
            for (JsonObject r : store.since("request", since)) {
                String status = String.valueOf(Store.str(r, "status"));
                (status.equalsIgnoreCase("Completed") ? completed : status.equalsIgnoreCase("Closed") ? closed : open)
                        .add(Store.out("request", r));
            }
            o.add("request", open);
            o.add("completed_request", completed);
            o.add("closed_request", closed);
        } else if (name.equals("REQTEAM")) {
            o.add("team", Store.out("team", store.since("team", since)));
            o.add("team_member", Store.out("team_member", store.since("team_member", since)));
        } else if (name.equals("TOILET+LOCATION")) {
            toilet(o);
        } else if (name.equals("SYSTEMALERT")) {
            o.add("data", Store.out("system_alert", store.all("system_alert")));
        } else {
            search(o, join(rest));
        }
        return o;
    }

    /**
     * The property or permission_set records that contact uid may see: a permission set naming a
     * contact_id (a seed key the app is not sent) is that contact's alone, one without is
     * everyone's; a property goes to whoever holds a permission set of it.
     */
    private List<JsonObject> held(String table, List<JsonObject> records, String uid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            for (JsonObject ps : store.all("permission_set")) {
                String holder = Store.str(ps, "contact_id");
                if ((holder == null || holder.equals(uid)) && (table.equals("property")
                        ? String.valueOf(Store.str(r, "id")).equals(Store.str(ps, "property_id")) : ps == r)) {
                    list.add(r);
                    break;
                }
            }
        }
        return list;
    }

    /** The "since" path segment as epoch ms, or null (everything) for "all", "" or unparsable. */
    private static Long since(String s) {
        LocalDateTime t = Store.parse(s);
        return t == null ? null : Store.millis(t);
    }

    private JsonArray remarks(Long since, String link) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : store.since("remark", since)) {
            if (!Store.empty(Store.str(r, link))) {
                list.add(r);
            }
        }
        return Store.out("remark", list);
    }

    /** Toilet locations, all feedback options, and feedback that is open or was reported or resolved today. */
    private void toilet(JsonObject o) {
        List<JsonObject> toilets = new ArrayList<JsonObject>(), feedback = new ArrayList<JsonObject>();
        for (JsonObject l : store.all("location")) {
            if ("Toilet".equals(Store.str(l, "location_type"))) {
                toilets.add(l);
            }
        }
        String today = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
        for (JsonObject f : store.all("feedback")) {
            if (open(f) || String.valueOf(Store.str(f, "reported_datetime")).startsWith(today)
                    || String.valueOf(Store.str(f, "resolved_datetime")).startsWith(today)) {
                feedback.add(f);
            }
        }
        o.add("location", Store.out("location", toilets));
        o.add("options", Store.out("feedback_option", store.all("feedback_option")));
        o.add("feedback", Store.out("feedback", feedback));
    }

    private static boolean open(JsonObject f) {
        return Store.empty(Store.str(f, "resolved_by_id")) && !"Closed".equalsIgnoreCase(Store.str(f, "status"));
    }

    /** Archive search over every request by id, description or status; values the app's Gson mapping can take. */
    private void search(JsonObject o, String query) {
        String q = query.toLowerCase();
        JsonArray data = new JsonArray();
        for (JsonObject r : store.all("request")) {
            String hay = (Store.str(r, "request_id") + " " + Store.str(r, "description") + " "
                    + Store.str(r, "status")).toLowerCase();
            if (hay.contains(q)) {
                JsonObject a = Store.out("request", r);
                for (String k : Store.KEYS.get("request")) {
                    if (a.get(k).isJsonNull() && !Store.TIMES.get("request").contains(k)) {
                        a.addProperty(k, "");
                    }
                }
                List<JsonObject> tasks = new ArrayList<JsonObject>();
                for (JsonObject t : store.all("task")) {
                    if (String.valueOf(Store.str(r, "request_id")).equals(Store.str(t, "request_id"))) {
                        tasks.add(t);
                    }
                }
                a.add("task", Store.out("task", tasks));
                data.add(a);
            }
        }
        o.addProperty("status", "success");
        o.add("data", data);
    }

    // ---------------------------------------------------------------- POST

    /** Answers a POST to BASE_URL + path, or null for an unknown route. */
    private JsonObject post(String path, JsonObject b) throws IOException {
        String name = null;
        for (String n : POSTS) {
            if (endpoint(n).equals(path)) {
                name = n;
            }
        }
        if (name == null) {
            return null;
        }
        if (name.equals("LOGIN_URL")) {
            return login(b);
        } else if (name.equals("CHECKLISTITEM") || name.equals("CHECKLIST") || name.equals("CHECKLISTIMAGE")) {
            String table = name.equals("CHECKLISTITEM") ? "checklist_item" : "checklist";
            JsonArray out = new JsonArray();
            JsonArray in = b.has("data") && b.get("data").isJsonArray() ? b.getAsJsonArray("data") : new JsonArray();
            for (JsonElement e : in) {
                JsonObject o = e.getAsJsonObject();
                JsonObject rec = store.find(table, "id", Store.str(o, "id"));
                if (rec != null) {
                    if (name.equals("CHECKLISTIMAGE")) {
                        saveImages(rec, o);
                    } else {
                        Store.apply(table, rec, o, "id");
                    }
                    if (name.equals("CHECKLISTITEM") && o.has("status")) {
                        String status = Store.str(rec, "status");
                        Store.set(table, rec, "actual_date", "Completed".equalsIgnoreCase(status)
                                || "Issued".equalsIgnoreCase(status) ? Store.str(rec, "action_date") : null);
                    }
                    Store.touch(rec);
                    out.add(Store.out(table, rec));
                }
            }
            if (out.size() == 0) {
                return error("no such " + table);
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            return o;
        } else if (name.equals("REMARKS")) {
            return remark(b);
        } else if (name.equals("SYSTEMALERT")) {
            JsonObject a = store.find("system_alert", "id", Store.str(b, "alert_id"));
            if (a == null) {
                return error("no such alert");
            }
            Store.apply("system_alert", a, b, "id");
            Store.touch(a);
            JsonObject o = success();
            o.add("data", Store.out("system_alert", a));
            return o;
        } else if (name.equals("TOILET+resolve")) {
            int n = 0;
            for (JsonObject f : store.all("feedback")) {
                if (open(f) && String.valueOf(Store.str(b, "location_id")).equals(Store.str(f, "location_id"))
                        && String.valueOf(Store.str(b, "feedback_option_id")).equals(Store.str(f, "feedback_option_id"))) {
                    Store.set("feedback", f, "status", "Closed");
                    Store.set("feedback", f, "resolved_by_id", Store.str(b, "resolved_by_id"));
                    String when = Store.norm(Store.str(b, "resolved_datetime"));
                    Store.set("feedback", f, "resolved_datetime", when == null ? Store.now() : when);
                    Store.touch(f);
                    n++;
                }
            }
            JsonObject o = success();
            o.addProperty("resolved", n);
            return o;
        } else if (name.equals("DAILYCHECKLIST") || name.equals("DAILYCHECKLISTITEM")) {
            // the body's "id" carries the record's aws_id
            String table = name.equals("DAILYCHECKLIST") ? "daily_checklist" : "daily_checklist_item";
            JsonObject rec = store.find(table, "aws_id", Store.str(b, "id"));
            if (rec == null) {
                return error("no such " + table);
            }
            Store.apply(table, rec, b, "id", "aws_id");
            JsonObject o = new JsonObject();
            if (table.equals("daily_checklist")) {
                Store.touch(rec);
                JsonObject d = Store.out(table, rec);
                // this reply's start/end are stored unconverted by the app, so send them as epoch ms
                for (String k : new String[]{"start_date", "end_date"}) {
                    LocalDateTime t = Store.parse(Store.str(rec, k));
                    d.add(k, t == null ? d.get(k) : new JsonPrimitive(Store.millis(t)));
                }
                o.add("data", d);
            } else {
                if (b.has("pic_id")) {
                    Store.set(table, rec, "person_in_charge_id", b.get("pic_id"));
                }
                String status = Store.str(rec, "status");
                Store.set(table, rec, "actual_datetime", "Completed".equalsIgnoreCase(status)
                        || "Issued".equalsIgnoreCase(status) ? Store.str(rec, "last_update_datetime") : null);
                Store.touch(rec);
                o.add("data", Store.out(table, rec));
            }
            return o;
        } else if (name.equals("REQUEST") || name.equals("TASK")) {
            return create(name.equals("REQUEST") ? "request" : "task", b);
        } else {
            boolean request = name.equals("UPDATEREQUESTER") || name.equals("UPDATEPIC");
            String table = request ? "request" : "task", key = request ? "request_id" : "task_id";
            JsonObject rec = store.find(table, key, Store.str(b, key));
            if (rec == null) {
                return error("no such " + table);
            }
            Store.apply(table, rec, b, "id", "aws_id", key);
            if (Store.str(rec, "last_update_datetime") == null || !b.has("last_update_datetime")) {
                Store.set(table, rec, "last_update_datetime", Store.now());
            }
            if (request && ("Completed".equalsIgnoreCase(Store.str(rec, "status"))
                    || "Closed".equalsIgnoreCase(Store.str(rec, "status")))
                    && Store.str(rec, "datetime_closed") == null) {
                Store.set(table, rec, "datetime_closed", Store.now());
            }
            Store.touch(rec);
            JsonObject o = new JsonObject();
            o.add("data", Store.out(table, rec));
            return o;
        }
    }

    /** New request or task: id = aws_id = request_id / task_id, status New. */
    private JsonObject create(String table, JsonObject b) {
        String key = table + "_id", id = store.nextId(table, key), by = Store.str(b, "contact_id");
        JsonObject rec = new JsonObject();
        Store.apply(table, rec, b, "id", "aws_id", key, "status");
        Store.set(table, rec, "id", id);
        Store.set(table, rec, "aws_id", id);
        Store.set(table, rec, key, id);
        Store.set(table, rec, "status", "New");
        Store.set(table, rec, "last_update_datetime", Store.now());
        Store.set(table, rec, "last_updated_by", by);
        if (table.equals("request")) {
            Store.set(table, rec, "mobile_display", "true");
            if (Store.str(rec, "requested_by") == null) {
                Store.set(table, rec, "requested_by", by);
            }
            if (Store.str(rec, "type") == null) {
                Store.set(table, rec, "type", "Ad-hoc");
            }
            if (Store.str(rec, "datetime_opened") == null) {
                Store.set(table, rec, "datetime_opened", Store.now());
            }
            if (Store.str(rec, "team") == null) {
                // the property's active team of the request's department
                for (JsonObject t : store.all("team")) {
                    if ("Active".equalsIgnoreCase(Store.str(t, "status"))
                            && String.valueOf(Store.str(rec, "property")).equals(Store.str(t, "property"))
                            && String.valueOf(Store.str(rec, "dept_in_charge")).equalsIgnoreCase(Store.str(t, "department"))) {
                        Store.set(table, rec, "team", Store.str(t, "id"));
                    }
                }
            }
        } else {
            if (Store.str(rec, "created_by") == null) {
                Store.set(table, rec, "created_by", by);
            }
            if (Store.str(rec, "due_date") == null) {
                // the app reads due_date as a number: a task always has one
                Store.set(table, rec, "due_date", LocalDateTime.now().plusDays(7).format(Store.OUT));
            }
        }
        store.add(table, rec);
        JsonObject o = new JsonObject();
        o.add("data", Store.out(table, rec));
        return o;
    }

    /** Upserts a remark by aws_id; keeps a sent image as a file and as the record's base64. */
    private JsonObject remark(JsonObject b) throws IOException {
        String aws = Store.str(b, "aws_id");
        if (Store.empty(aws)) {
            return error("aws_id missing");
        }
        JsonObject rec = store.find("remark", "aws_id", aws);
        if (rec == null) {
            rec = new JsonObject();
            Store.set("remark", rec, "aws_id", aws);
            Store.set("remark", rec, "created_at", Store.now());
            store.add("remark", rec);
        }
        for (String k : new String[]{"checklist_item_id", "daily_checklist_item_id", "request_id", "task_id", "pic_id",
                "remarks", "action_date", "type", "object_id", "object_type"}) {
            if (b.has(k)) {
                Store.set("remark", rec, k, b.get(k));
            }
        }
        String image = Store.str(b, "image_img");
        if (!Store.empty(image)) {
            save(image, new File(mediaDir, safe(aws) + ".jpg"));
            Store.set("remark", rec, "image_img", image);
        }
        Store.set("remark", rec, "updated_at", Store.now());
        Store.touch(rec);
        JsonObject o = success();
        o.add("data", Store.out("remark", rec));
        if (!Store.empty(image)) {
            // what the app stores and shows: anything not starting with the media host is base64
            o.addProperty("image_img", image);
        }
        return o;
    }

    /** Sign-off images: each one sent is saved under media and its checklist field set to the file's URL. */
    private void saveImages(JsonObject rec, JsonObject o) throws IOException {
        for (String k : new String[]{"authorised_person_signature_img", "authorised_person_2_signature_image",
                "person_in_charge_2_signature_image_url", "pic_signature_img", "company_stamp_img"}) {
            String image = Store.str(o, k);
            if (!Store.empty(image)) {
                String name = safe(Store.str(rec, "id") + "-" + k) + ".jpg";
                save(image, new File(mediaDir, name));
                Store.set("checklist", rec, k, "http://" + hostPort + "/media/" + name);
            }
        }
        if (o.has("last_updated_datetime")) {
            Store.set("checklist", rec, "last_updated_datetime", o.get("last_updated_datetime"));
        }
    }

    /** Renders the checklist PDF, serves it under /pdf/ and records it on the checklist. */
    private JsonObject pdf(JsonObject b) throws IOException {
        JsonObject c = store.find("checklist", "id", Store.str(b, "checklist_id"));
        if (c == null) {
            return error("no such checklist");
        }
        JsonObject unit = store.find("unit", "id", Store.str(c, "unit_id"));
        JsonObject leaseUnit = store.find("lease_unit", "id", Store.str(c, "lease_unit_id"));
        if (unit == null && leaseUnit != null) {
            unit = store.find("unit", "id", Store.str(leaseUnit, "unit_id"));
        }
        JsonObject property = store.find("property", "id", Store.str(unit, "property_id"));
        JsonObject lease = store.find("leases", "id", Store.str(leaseUnit, "lease_id"));
        JsonObject pic = store.find("contact", "id", Store.str(b, "pic_id"));
        String type = String.valueOf(Store.str(b, "type")), module = String.valueOf(Store.str(b, "module_name"));
        String shortCode = Store.str(b, "property_name"), unitNumber = Store.str(b, "unit_number");
        if (shortCode == null) {
            shortCode = String.valueOf(Store.str(property, "short_code"));
        }
        if (unitNumber == null) {
            unitNumber = String.valueOf(Store.str(unit, "unit_number"));
        }
        // the name the app gives its own copy: the handover screen uses -OH- unless the module
        // name contains "Takeover", the takeover screen -OT- unless it contains "Handover"
        boolean handover = type.equalsIgnoreCase("handover") ? !module.contains("Takeover") : module.contains("Handover");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        String file = (shortCode + (handover ? "-OH-" : "-OT-") + unitNumber + "-"
                + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "-"
                + now.format(DateTimeFormatter.ofPattern("kkmmss"))).replace("#", "_").replace("/", "_") + ".pdf";

        List<String> lines = new ArrayList<String>();
        lines.add("Property: " + Store.str(property, "name") + " (" + shortCode + ")");
        lines.add("Unit: " + unitNumber + (lease == null ? "" : "    Tenant: " + Store.str(lease, "tenant")));
        lines.add("Module: " + module);
        lines.add("Status: " + Store.str(c, "status") + "    Completed: " + Store.str(c, "percentage_completed"));
        lines.add("Target date: " + Store.str(c, "target_date") + "    Signed off: " + Store.str(c, "signed_off_date"));
        lines.add("Person in charge: " + Store.str(c, "pic_name") + "    Authorised person: "
                + Store.str(c, "authorised_person_name"));
        lines.add("Generated: " + now.format(Store.OUT) + " by " + Store.str(pic, "name"));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject i : store.all("checklist_item")) {
            if (Store.str(c, "id").equals(Store.str(i, "checklist_id"))) {
                items.add(i);
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Double.compare(number(Store.str(x, "sn")), number(Store.str(y, "sn")));
            }
        });
        List<String[]> rows = new ArrayList<String[]>();
        for (JsonObject i : items) {
            rows.add(new String[]{text(i, "sn"), text(i, "description"), text(i, "status"), text(i, "condition"),
                    text(i, "number"), text(i, "remark")});
        }
        Pdf.write(new File(pdfDir, file), (handover ? "Handover" : "Takeover") + " checklist", lines,
                new String[]{"No.", "Item", "Status", "Condition", "Qty", "Remark"},
                new float[]{30, 190, 60, 90, 35, 110}, rows);

        String url = hostPort + "/pdf/" + file;
        Store.set("checklist", c, "pdf_url", url);
        Store.set("checklist", c, "last_updated_datetime", now.format(Store.OUT));
        Store.touch(c);
        JsonObject o = success();
        o.addProperty("pdf_url", url);
        o.addProperty("last_updated_datetime", now.format(Store.OUT));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** An endpoint's path: its string, or two strings joined by "/" ("TOILET+LOCATION"); "+resolve" is literal. */
    private String endpoint(String name) {
        String[] p = name.split("\\+");
        return p.length == 1 ? strings.get(name)
                : strings.get(p[0]) + "/" + (strings.containsKey(p[1]) ? strings.get(p[1]) : p[1]);
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    private static String text(JsonObject o, String key) {
        String s = Store.str(o, key);
        return s == null ? "" : s;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    private static void save(String base64, File f) throws IOException {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            b = base64.getBytes(StandardCharsets.UTF_8);
        }
        OutputStream o = new FileOutputStream(f);
        try {
            o.write(b);
        } finally {
            o.close();
        }
    }

    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Collapses "//" and drops a trailing "/". */
    private static String clean(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    /** Percent-decoding that keeps "+" (the app escapes only spaces). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String join(List<String> segs) {
        StringBuilder b = new StringBuilder();
        for (String s : segs) {
            b.append(b.length() == 0 ? "" : "/").append(s);
        }
        return b.toString();
    }

    private static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            o.write(buf, 0, n);
        }
        return o.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
