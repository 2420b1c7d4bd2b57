/*
 * Stand-in for the app's REST server, which cannot be had here. A small HTTP server on a free
 * loopback port with an in-memory store, started in-process by the tests and the start command.
 * It serves only the endpoints the app's network classes call (com.lanravio.**.network.**), under
 * <base>/auth/v1, <base>/api/v1 and <base>/api/v2, with the request and response fields those
 * classes write and read. Its starting data is the one seed file beside it (seed.json).
 *
 * In the seed, strings are expanded at load time: "{base}" becomes baseUrl(), "today", "today+N"
 * and "today-N" become yyyy-MM-dd dates, "now", "now+N" and "now-N" (minutes) become timestamps.
 *
 * Paths chosen here because the calling class is missing from the app (each next to its siblings):
 *   GET  v1 groups[?teacherGroups=true]     GetGroups.getGroups(teacherGroups): {groups:[{id,name,dailyReportEnabled}]}
 *   GET  v1 teachers, GET v1 teachers/{id}  GetTeachers / GetTeacher.getTeacherByLink (session links.teacher)
 *   PATCH v1 teachers/{id} {groups:[ids]}   PatchTeacher.setGroups: returns the teacher
 *   POST v1 pending-files                   PostPendingFiles.post: {id, uploadUrl}; PutFile PUTs the bytes to uploadUrl,
 *                                           and <base>/files/{id} serves them back (no token needed, like a signed URL),
 *                                           also under the extension a message attachment's URL keeps from its file name
 *   GET  v2 conversations/emergency         GetEmergency.getEmergency (sibling of DELETE v2 conversations/emergency/{id}):
 *                                           {emergencies:[{id,text,created}]}
 *   GET  v1 children/{id}/journal           JournalBusiness child journal (sibling of children/{id}/notes):
 *                                           {child, journalPosts[], signins[], naps[], pictures[], learningPosts[]}
 * Responses whose parser is missing too: POST v1 pack-pictures returns a JSON array of pictures;
 * GET v1 daily-report/full returns {child,date} plus every daily-report list under its POST key,
 * dailyReportNotes and learningPosts; GET v2 conversations/messages/search returns {messages:[SearchMessage]}.
 */
package com.lanravio.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each handler and each synchronized helper runs under this object's lock, so db is read and
 * changed by one thread at a time although requests arrive on a thread pool. files and fileTypes
 * are concurrent maps because file() reads them without the lock.
 */
public class StandInServer {

    public static final String SEED_PROPERTY = "standin.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /**
     * The millisecond and offset parts are literal text, so every stamp ends in .000+0000 and is
     * right only for times already in UTC, which is what now() and expand pass.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000+0000'");
    /**
     * Used with matches(), so only a whole string such as today+3 or now-30 is expanded, never one
     * that merely contains the word. The sign stays in group 2, and Integer.parseInt accepts both
     * +3 and -30.
     */
    private static final Pattern RELATIVE = Pattern.compile("(today|now)([+-]\\d+)?");
    /**
     * Default page size of linkPage and the fixed page size of the message list.
     */
    private static final int PAGE = 20;

    private final HttpServer http;
    private final String seedPath;
    /**
     * The whole store: one JSON object whose keys are collection names and whose values are
     * arrays. reset replaces it, and list() adds any collection on first use.
     */
    private JsonObject db;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    /**
     * serializeNulls keeps fields set to null, such as the end of an open sign-in, in responses
     * instead of dropping them. disableHtmlEscaping writes characters such as = and & in URLs as
     * they are rather than as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Daemon threads, so the server's threads do not keep the process alive when stop() is never
     * called.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    /** Starts on a free loopback port with the seed named by -Dstandin.seed, else stubs/server/seed.json. */
    public static StandInServer start() {
        return start(System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
    }

    /**
     * Wraps the checked IOException from binding or reading the seed as an unchecked one.
     */
    public static StandInServer start(String seedPath) {
        try {
            return new StandInServer(seedPath);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public StandInServer(String seedPath) throws IOException {
        // Port 0 lets the system pick a free port. The server must exist before reset() runs,
        // because expand reads the bound port through baseUrl() to fill {base}.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.seedPath = seedPath;
        reset();
        // Routes are registered before start(), so no request can arrive while the table is still
        // empty.
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Throws away what was stored and starts again from the seed file. */
    public synchronized void reset() throws IOException {
        // The file is read whole as UTF-8; expand rewrites the parsed tree in place and returns
        // it.
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        db = expand(JsonParser.parseString(seed)).getAsJsonObject();
        files.clear();
        fileTypes.clear();
        // Seeded files are entries of the files collection with id, base64 and contentType. Their
        // bytes go into the file maps, and the collection is then removed, so it never shows up
        // through collection() or the endpoints.
        for (JsonElement f : list("files")) {
            JsonObject file = f.getAsJsonObject();
            files.put(s(file, "id"), Base64.getDecoder().decode(s(file, "base64")));
            fileTypes.put(s(file, "id"), s(file, "contentType"));
        }
        db.remove("files");
    }

    public String baseUrl() {
        // Built from the port actually bound, so URLs stay valid whatever port the system chose.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        // stop(0) does not wait for open exchanges, and shutdownNow interrupts any handler still
        // running.
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what tests read and prepare ----

    /** The stored collection (live, not a copy), e.g. "children", "signins", "notes", "conversations". */
    public synchronized JsonArray collection(String name) {
        return list(name);
    }

    /** The stored object with this id in a collection, or null. */
    public synchronized JsonObject find(String collection, long id) {
        // l() reads a missing id as 0, so find(collection, 0) returns the first item without an
        // id.
        return first(collection, o -> l(o, "id") == id);
    }

    /** Adds an item to a collection, giving it the next id when it has none; returns it. */
    public synchronized JsonObject add(String collection, JsonObject item) {
        // nextId gives one more than the highest id present, e.g. 8 when the ids are 1, 2 and 7.
        // An item that brings its own id keeps it even if another item already has it.
        if (!item.has("id")) {
            item.addProperty("id", nextId(collection));
        }
        list(collection).add(item);
        return item;
    }

    public synchronized JsonObject addEmergency(String text) {
        return add("emergencies", obj("text", text, "created", now()));
    }

    /** A conversation started by a carer (guardian) of a child, addressed to the child's group teachers. */
    public synchronized JsonObject addConversation(String subject, String text, long carerId, long childId) {
        // Participants are the teachers whose groups array holds the child's group. When the child
        // is not stored, none are added and only the carer becomes a member.
        JsonArray participants = new JsonArray();
        JsonObject child = find("children", childId);
        for (JsonElement t : list("teachers")) {
            if (child != null && contains(t.getAsJsonObject().getAsJsonArray("groups"), l(child, "group"))) {
                participants.add(obj("participantId", l(t.getAsJsonObject(), "id"), "type", "EDUCATOR"));
            }
        }
        JsonObject body = obj("subject", subject, "type", "FAMILY", "message", text, "closed", false,
                "attachments", new JsonArray(), "participants", participants,
                "creator", obj("participantId", carerId, "type", "GUARDIAN", "childId", childId));
        // createConversation adds the carer as guardian of the child and posts the text as message
        // 1 in the carer's name.
        return createConversation(body);
    }

    /** The stored bytes of an uploaded (or seeded) file, or null. */
    public byte[] file(String id) {
        // Not synchronized; it reads the concurrent map directly.
        return files.get(id);
    }

    public String fileUrl(String id) {
        return baseUrl() + "/files/" + id;
    }

    /** The file's URL with the extension of its name, as file URLs carry one ("trip.mp4" gives <base>/files/{id}.mp4). */
    public String fileUrl(String id, String name) {
        // The extension starts at the last dot, so a.b.jpg gives .jpg, and a name without a dot
        // gives the bare URL. The GET files route accepts either form.
        return fileUrl(id) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
    }

    // ---- routing ----

    private interface Handler {
        /**
         * A handler returns a JSON value for a 200, null for a 204 with no body, or a Reply when
         * it needs another status or headers.
         */
        Object handle(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        /**
         * Open routes skip the session lookup; on() always registers routes that need one.
         */
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.open = open;
            this.handler = handler;
        }
    }

    /** One request: path groups, query, JSON body (or raw bytes), and the caller's session. */
    private static final class Call {
        /**
         * m is the matcher of the chosen route, whose groups id() and g() read. raw always holds
         * the request body, while body is set only when that body parsed as JSON.
         */
        Matcher m;
        Map<String, String> q = new LinkedHashMap<>();
        String path;
        byte[] raw;
        JsonElement body;
        JsonObject session;
        String contentType;

        long id(int group) {
            // A group too large for a long throws NumberFormatException, which handle turns into a
            // 500.
            return Long.parseLong(m.group(group));
        }

        String g(int group) {
            return m.group(group);
        }

        JsonObject json() {
            // A missing or non-object body gives a new empty object, so s() and l() on it read as
            // empty text and 0. When the body is an object, the same instance is returned on every
            // call, so edits made to it are seen by later calls.
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** A response with its status and headers. */
    private static final class Reply {
        final int status;
        final Object body;
        /**
         * Insertion order is kept; handle adds or overwrites Content-Type before sending.
         */
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /**
     * Any exception from routing or from a handler becomes a 500 whose JSON error holds the
     * exception's text.
     */
    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = new Reply(500, obj("error", String.valueOf(e)));
        }
        byte[] out;
        String type = "application/json;charset=utf-8";
        // Raw bytes keep the Content-Type the handler set, defaulting to application/octet-stream.
        // JSON and empty replies use the JSON type. Any other body must be a JsonElement.
        if (reply.body instanceof byte[]) {
            out = (byte[]) reply.body;
            type = reply.headers.getOrDefault("Content-Type", "application/octet-stream");
        } else if (reply.body == null) {
            out = new byte[0];
        } else {
            out = gson.toJson((JsonElement) reply.body).getBytes(StandardCharsets.UTF_8);
        }
        reply.headers.put("Content-Type", type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        // With HttpServer a length of -1 means no body, while 0 would mean a chunked body of any
        // length, so 204 and empty replies must pass -1.
        boolean empty = reply.status == 204 || out.length == 0;
        ex.sendResponseHeaders(reply.status, empty ? -1 : out.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        // The raw path keeps its percent-escapes, and route patterns are matched against it as it
        // is.
        String path = ex.getRequestURI().getRawPath();
        Call c = new Call();
        c.path = path;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            // Pairs are URL-decoded, so + becomes a space. A pair without =, such as flag, is
            // stored with an empty value, and a repeated key keeps its last value.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    c.q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    c.q.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        c.raw = readAll(ex.getRequestBody());
        c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        // Only bodies with no Content-Type, or one naming json, are parsed. Bytes that fail to
        // parse leave body null, so json() gives an empty object while uploads keep only raw.
        if (c.raw.length > 0 && (c.contentType == null || c.contentType.contains("json"))) {
            try {
                c.body = JsonParser.parseString(new String(c.raw, StandardCharsets.UTF_8));
            } catch (RuntimeException notJson) {
                c.body = null;
            }
        }
        // Set when any route's path matches, so a path known under another method gives 405 rather
        // than 404.
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            // The loop goes on after a method mismatch, so another route with the same path can
            // still take the request; the first route matching both wins.
            if (!r.method.equals(method)) {
                continue;
            }
            c.m = m;
            // The session check and the handler run under the same lock as the test helpers, so
            // one request's reads and writes of db never interleave with another's.
            synchronized (this) {
                if (!r.open) {
                    c.session = sessionOf(ex);
                    if (c.session == null) {
                        return new Reply(401, obj("error", "Unauthorized"));
                    }
                }
                Object result = r.handler.handle(c);
                if (result instanceof Reply) {
                    return (Reply) result;
                }
                return result == null ? new Reply(204, null) : new Reply(200, result);
            }
        }
        return new Reply(pathKnown ? 405 : 404, obj("error", "Not found: " + method + " " + path));
    }

    /** The session whose token the request carries, in any header, with or without a scheme word. */
    private JsonObject sessionOf(HttpExchange ex) {
        // Every value of every header is tried, and its last whitespace-separated word is compared
        // with each session token. So Bearer abc, Token abc and a bare abc all find the session
        // whose token is abc.
        for (List<String> values : ex.getRequestHeaders().values()) {
            for (String value : values) {
                String[] parts = value.trim().split("\\s+");
                String token = parts[parts.length - 1];
                JsonObject session = first("sessions", o -> token.equals(s(o, "token")));
                if (session != null) {
                    return session;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read() on a non-empty buffer returns -1 at the end and otherwise at least one byte, so
        // the loop ends only at the end of the body.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The type of uploaded bytes: JPEG and PNG by their first bytes, else what the upload said. */
    private static String contentType(byte[] bytes, String declared) {
        // A sniffed type wins over the declared one, so a PNG uploaded as application/octet-stream
        // is served as image/png. Both checks need at least four bytes.
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "image/png";
        }
        return declared == null ? "application/octet-stream" : declared;
    }

    private static Reply status(int status, Object body) {
        return new Reply(status, body);
    }

    private static Reply notFound() {
        return new Reply(404, obj("error", "Not found"));
    }

    // ---- endpoints ----

    private void routes() {
        // Route prefixes; only the file routes below are mounted outside them.
        String a = "/auth/v1/", v1 = "/api/v1/", v2 = "/api/v2/";

        // files: upload URL handed out by pending-files, and downloads
        routes.add(new Route("PUT", "/files/([\\w-]+)", true, c -> {
            // Open route, but the id must be one handed out by POST pending-files. Uploading again
            // replaces the bytes and their type. The pending record gets the size and an uploaded
            // flag, and the reply is a 204.
            JsonObject pending = first("pendingFiles", o -> c.g(1).equals(s(o, "id")));
            if (pending == null) {
                return notFound();
            }
            files.put(c.g(1), c.raw);
            fileTypes.put(c.g(1), contentType(c.raw, c.contentType));
            pending.addProperty("size", c.raw.length);
            pending.addProperty("uploaded", true);
            return null;
        }));
        // The optional extension is matched but ignored, so the file URL with or without an
        // extension serves the same bytes.
        routes.add(new Route("GET", "/files/([\\w-]+)(?:\\.\\w+)?", true, c -> {
            byte[] bytes = files.get(c.g(1));
            if (bytes == null) {
                return notFound();
            }
            Reply r = new Reply(200, bytes);
            r.headers.put("Content-Type", fileTypes.get(c.g(1)));
            return r;
        }));
        // Needs a session. The id is a random UUID, which the file routes' id pattern accepts, and
        // uploadUrl is absolute on this server.
        on("POST", v1 + "pending-files", c -> {
            String id = UUID.randomUUID().toString();
            JsonObject pending = obj("id", id, "uploadUrl", fileUrl(id), "created", now());
            list("pendingFiles").add(pending);
            return status(201, pending);
        });

        // session
        routes.add(new Route("POST", a + "sessions", true, c -> {
            JsonObject in = c.json();
            // Email is compared without regard to case and the password exactly. Each login adds
            // another session and leaves the earlier ones valid.
            JsonObject user = first("users", o -> s(o, "email").equalsIgnoreCase(s(in, "email")) && s(o, "password").equals(s(in, "password")));
            if (user == null) {
                return status(401, obj("error", "Invalid username or password"));
            }
            // The session keeps the user id, the realm the client sent and the user's
            // kindergarten; the reply gives only the token.
            JsonObject session = obj("token", UUID.randomUUID().toString(), "user", l(user, "id"), "realm", s(in, "realm"), "kindergarten", l(user, "kindergarten"), "created", now());
            list("sessions").add(session);
            return status(201, obj("token", s(session, "token")));
        }));
        on("GET", a + "sessions/current", c -> {
            JsonObject user = user(c);
            JsonObject links = obj();
            // The kindergarten link is left out when the user has none, read as 0.
            if (l(c.session, "kindergarten") != 0) {
                links.addProperty("kindergarten", baseUrl() + v1 + "kindergartens/" + l(c.session, "kindergarten"));
            }
            String type = s(user, "type");
            // The link's key is the user type in lower case. TEACHER points at teachers/{person},
            // and every other type at carers/{person}.
            links.addProperty(type.toLowerCase(Locale.ROOT), baseUrl() + v1 + ("TEACHER".equals(type) ? "teachers/" : "carers/") + l(user, "person"));
            return obj("email", s(user, "email"), "name", s(user, "name"), "type", type, "links", links);
        });
        on("PATCH", a + "sessions/current", c -> {
            for (Map.Entry<String, JsonElement> e : c.json().entrySet()) {
                // A key starting with invalidate and set to true drops every other session of the
                // same user, keeping the calling one. All other keys, including an invalidate key
                // set to false, are copied onto the session.
                if (e.getKey().startsWith("invalidate") && e.getValue().isJsonPrimitive() && e.getValue().getAsBoolean()) {
                    removeIf("sessions", o -> l(o, "user") == l(c.session, "user") && o != c.session);
                } else {
                    c.session.add(e.getKey(), e.getValue());
                }
            }
            return null;
        });
        on("DELETE", a + "sessions/current", c -> {
            list("sessions").remove(c.session);
            return null;
        });

        // kindergartens, menus of the app, settings, resources, badges
        on("GET", v1 + "kindergartens", c -> wrap("kindergartens", list("kindergartens")));
        on("GET", v1 + "kindergartens/(\\d+)", c -> orNotFound(find("kindergartens", c.id(1))));
        on("GET", v1 + "kindergartens/(\\d+)/app-menu", c -> orNotFound(first("appMenuStates", o -> l(o, "kindergarten") == c.id(1))));
        on("GET", v1 + "kindergartens/(\\d+)/daily-report-settings", c -> orNotFound(first("dailyReportSettings", o -> l(o, "kindergarten") == c.id(1))));
        on("GET", v1 + "resources", c -> offsetPage(c, list("resources")));
        on("GET", v1 + "child-resources/(\\d+)", c -> offsetPage(c, where("childResources", "child", c.id(1))));
        // The teacher or carer segment is matched but not read: badge always counts for the
        // session's person as a teacher member.
        on("GET", v1 + "unread-counter/(teacher|carer)/", c -> badge(c));

        // groups and teachers
        on("GET", v1 + "groups", c -> {
            // Without teacherGroups=true, every group is listed. With it, only groups whose id is
            // in the calling teacher's groups are listed; this needs the session's user to be a
            // stored teacher, else the lookup fails with a 500.
            if (!"true".equals(c.q.get("teacherGroups"))) {
                return wrap("groups", list("groups"));
            }
            JsonArray mine = teacher(c).getAsJsonArray("groups");
            return wrap("groups", filter("groups", o -> contains(mine, l(o, "id"))));
        });
        on("GET", v1 + "teachers", c -> wrap("teachers", list("teachers")));
        on("GET", v1 + "teachers/(\\d+)", c -> orNotFound(find("teachers", c.id(1))));
        on("PATCH", v1 + "teachers/(\\d+)", c -> {
            JsonObject teacher = find("teachers", c.id(1));
            if (teacher == null) {
                return notFound();
            }
            // A shallow merge: each posted key except id replaces the stored value, so
            // {groups:[1,2]} replaces the whole groups array. The reply is the stored object.
            merge(teacher, c.json(), "id");
            return teacher;
        });

        // children, statuses, profiles, carers, notifications, notes
        on("GET", v1 + "children", c -> wrap("children", list("children")));
        on("GET", v1 + "children/statuses", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : list("children")) {
                // One status per stored child, in store order.
                out.add(childStatus(l(e.getAsJsonObject(), "id")));
            }
            return wrap("childStatuses", out);
        });
        on("GET", v1 + "children/profiles", c -> wrap("profiles", list("childProfiles")));
        on("GET", v1 + "children/(\\d+)/profile", c -> orNotFound(first("childProfiles", o -> l(o, "child") == c.id(1))));
        on("GET", v1 + "children/(\\d+)/carers", c -> wrap("childCarers", where("childCarers", "child", c.id(1))));
        on("POST", v1 + "profile-pictures", c -> {
            // The URL is built from pendingFileId without checking that the file was uploaded, and
            // both thumbnails reuse that same URL.
            String url = fileUrl(s(c.json(), "pendingFileId"));
            JsonObject picture = obj("format", s(c.json(), "format"), "url", url, "thumbnails", thumbnails(url));
            add("profilePictures", picture);
            return status(201, picture);
        });
        on("GET", v1 + "children/(\\d+)/notifications", c -> {
            JsonArray all = where("notifications", "child", c.id(1));
            // filter returns the stored objects in a new array. Sorting reorders only that array,
            // but the links added below are written onto the stored notifications.
            sortDesc(all, "index");
            for (JsonElement e : all) {
                JsonObject n = e.getAsJsonObject();
                n.add("links", obj("self", baseUrl() + v1 + "children/" + l(n, "child") + "/notifications/" + l(n, "index")));
            }
            return linkPage(c, all, "notifications");
        });
        on("PATCH", v1 + "children/(\\d+)/notifications/(\\d+)", c -> {
            JsonObject n = first("notifications", o -> l(o, "child") == c.id(1) && l(o, "index") == c.id(2));
            if (n == null) {
                return notFound();
            }
            // Only MARK_READ changes the notification. Any other action just returns it with a
            // fresh self link built from the request path.
            if ("MARK_READ".equals(s(c.json(), "action"))) {
                n.addProperty("read", true);
            }
            n.add("links", obj("self", baseUrl() + c.path));
            return n;
        });
        on("POST", v1 + "children/temporary-groups", c -> {
            long child = l(c.json(), "child");
            // A child keeps at most one temporary group, since the old one is removed first. Its
            // id may then be handed out again: with ids 1, 2 and this child's 3, the new entry
            // gets 3.
            removeIf("temporaryGroups", o -> l(o, "child") == child);
            JsonObject tg = add("temporaryGroups", obj("child", child, "group", l(c.json(), "group"), "created", now()));
            // temporaryGroup returns a copy with a self link, so the link is not stored.
            return status(201, temporaryGroup(tg));
        });
        on("PATCH", v1 + "children/temporary-groups/(\\d+)", c -> {
            JsonObject tg = find("temporaryGroups", c.id(1));
            if (tg == null) {
                return notFound();
            }
            tg.addProperty("group", l(c.json(), "group"));
            return temporaryGroup(tg);
        });
        // Removal replies 204, or 404 when no item had that id.
        on("DELETE", v1 + "children/temporary-groups/(\\d+)", c -> removeIf("temporaryGroups", o -> l(o, "id") == c.id(1)) ? null : notFound());
        on("GET", v1 + "children/(\\d+)/notes", c -> wrap("notes", where("notes", "child", c.id(1))));
        on("POST", v1 + "notes", c -> {
            JsonObject in = c.json();
            // The author is the calling user's person, and created and modified both start at now.
            JsonObject note = add("notes", obj("child", l(in, "child"), "title", s(in, "title"), "text", s(in, "text"),
                    "authorTeacher", l(user(c), "person"), "created", now(), "modified", now()));
            return status(201, note);
        });
        // update keeps id, child, authorTeacher and created. Other posted keys replace the stored
        // ones, and modified is reset.
        on("PUT", v1 + "notes/(\\d+)", c -> update("notes", c, "id", "child", "authorTeacher", "created"));
        on("DELETE", v1 + "notes/(\\d+)", c -> removeIf("notes", o -> l(o, "id") == c.id(1)) ? null : notFound());

        // attendance: sign-ins, naps, places
        on("POST", v1 + "signins", c -> {
            for (JsonElement e : c.json().getAsJsonArray("signins")) {
                JsonObject in = e.getAsJsonObject();
                // The child's open sign-ins are ended first, so a child signed in again has one
                // open sign-in, at the new place. The reply is the whole signins collection, not
                // only the new entries.
                endActive("signins", l(in, "child"));
                add("signins", obj("child", l(in, "child"), "place", l(in, "place"), "start", now(), "end", null));
            }
            return status(201, wrap("signins", list("signins")));
        });
        on("PATCH", v1 + "signins", c -> {
            for (JsonElement e : c.json().getAsJsonArray("patchSignins")) {
                // Only END_ACTIVE is acted on; other actions are ignored, and the reply is always
                // 204.
                if ("END_ACTIVE".equals(s(e.getAsJsonObject(), "action"))) {
                    endActive("signins", l(e.getAsJsonObject(), "child"));
                }
            }
            return null;
        });
        on("POST", v1 + "naps", c -> {
            for (JsonElement e : c.json().getAsJsonArray("naps")) {
                long child = l(e.getAsJsonObject(), "child");
                // As with sign-ins, open naps are ended before a new one starts, and the reply
                // lists every nap.
                endActive("naps", child);
                add("naps", obj("child", child, "start", now(), "end", null));
            }
            return status(201, wrap("naps", list("naps")));
        });
        on("PATCH", v1 + "naps", c -> {
            for (JsonElement e : c.json().getAsJsonArray("patchNaps")) {
                if ("END_ACTIVE".equals(s(e.getAsJsonObject(), "action"))) {
                    endActive("naps", l(e.getAsJsonObject(), "child"));
                }
            }
            return null;
        });
        on("GET", v1 + "places", c -> wrap("places", list("places")));
        on("POST", v1 + "places", c -> {
            // The client's id is dropped so that add gives the next one, and date is set to today
            // in the system zone.
            JsonObject place = c.json().deepCopy();
            place.remove("id");
            place.addProperty("date", today(0));
            return status(201, add("places", place));
        });

        // daily report
        dailyList("activities", "activities-for-group", "dailyReportActivities");
        dailyList("bathroom-log-entries", "bathroom-log-entries", "dailyReportBathroomLogEntries");
        dailyList("get-meals", "create-meals", "dailyReportMeals");
        dailyList("medications", "medications", "dailyReportMedications");
        dailyList("moods", "moods", "dailyReportMoods");
        dailyList("naps", "naps", "dailyReportNaps");
        // Looks the activity up by the last segment alone, as its id; the child and date segments
        // are not compared.
        on("GET", v1 + "daily-report/activities/(\\d+)/([\\d-]+)/(\\d+)", c -> orNotFound(first("dailyReportActivities", o -> l(o, "id") == c.id(3))));
        on("PUT", v1 + "daily-report/activities/(\\d+)/([\\d-]+)/(\\d+)", c -> {
            JsonObject in = c.json();
            // An upsert keyed by child, date and category, the last segment here. A missing entry
            // is created, then text, modified and categoryName are refreshed.
            JsonObject item = first("dailyReportActivities", o -> l(o, "child") == c.id(1) && c.g(2).equals(s(o, "date")) && l(o, "category") == c.id(3));
            if (item == null) {
                item = add("dailyReportActivities", obj("child", c.id(1), "date", c.g(2), "category", c.id(3), "created", now()));
            }
            // A missing text stores a JSON null, as JsonObject.add does for a null value.
            item.add("text", in.get("text"));
            item.addProperty("modified", now());
            item.addProperty("categoryName", categoryName(c.id(3)));
            return item;
        });
        on("GET", v1 + "daily-report/activity-categories", c -> wrap("dailyReportActivityCategories", list("activityCategories")));
        on("GET", v1 + "daily-report/drinks", c -> wrap("dailyReportDrinks", list("drinks")));
        // A missing note gives null, which is sent as 204 rather than 404.
        on("GET", v1 + "daily-report/notes/v2/(\\d+)/([\\d-]+)", c -> dailyNote(c.id(1), c.g(2)));
        on("POST", v1 + "daily-report/notes", c -> {
            JsonObject in = c.json();
            // An existing note for the child and date is overwritten, so posting twice never makes
            // a second note; the reply is 201 either way.
            JsonObject note = dailyNote(l(in, "child"), s(in, "date"));
            if (note == null) {
                note = add("dailyReportNotes", obj("child", l(in, "child"), "date", s(in, "date"), "created", now()));
            }
            note.add("text", in.get("text"));
            note.addProperty("modified", now());
            return status(201, note);
        });
        on("PUT", v1 + "daily-report/notes/(\\d+)/([\\d-]+)", c -> {
            JsonObject note = dailyNote(c.id(1), c.g(2));
            if (note == null) {
                return notFound();
            }
            note.add("text", c.json().get("text"));
            note.addProperty("modified", now());
            return note;
        });
        on("GET", v1 + "daily-report/full", c -> {
            // childId defaults to 0 and date to today in the system zone.
            long child = Long.parseLong(c.q.getOrDefault("childId", "0"));
            String date = c.q.getOrDefault("date", today(0));
            JsonObject out = obj("child", child, "date", date);
            for (String key : new String[]{"dailyReportActivities", "dailyReportBathroomLogEntries", "dailyReportMeals",
                    "dailyReportMedications", "dailyReportMoods", "dailyReportNaps"}) {
                out.add(key, filter(key, o -> l(o, "child") == child && date.equals(s(o, "date"))));
            }
            out.add("dailyReportNotes", filter("dailyReportNotes", o -> l(o, "child") == child && date.equals(s(o, "date"))));
            JsonArray learning = new JsonArray(); // in the shape of a read learning post (learnings, notes)
            // A learning post counts for the day when its created stamp, written in UTC, begins
            // with the requested date.
            for (JsonElement e : filter("learningPosts", o -> contains(o.getAsJsonArray("children"), child) && s(o, "created").startsWith(date))) {
                learning.add(learningPostOut(e.getAsJsonObject()));
            }
            out.add("learningPosts", learning);
            return out;
        });

        // pictures
        on("GET", v1 + "pictures/?", c -> pictures(c, o -> true));
        // Each picture list is chosen by a predicate and returned through pictures(), newest first
        // and paged. This one takes the pictures where the child is tagged.
        on("GET", v1 + "children/(\\d+)/pictures", c -> pictures(c, o -> tagged(o, c.id(1))));
        on("GET", v1 + "pictures/group/(\\d+)", c -> pictures(c, o -> {
            // A picture belongs to the group when any tagged child is now in that group; tags of
            // children no longer stored are skipped.
            for (JsonElement tag : o.getAsJsonArray("children")) {
                JsonObject child = find("children", l(tag.getAsJsonObject(), "child"));
                if (child != null && l(child, "group") == c.id(1)) {
                    return true;
                }
            }
            return false;
        }));
        on("GET", v1 + "pictures/teacher/(\\d+)", c -> pictures(c, o -> l(o, "teacher") == c.id(1)));
        on("POST", v1 + "pictures", c -> status(201, picture(createPicture(c, c.json()))));
        on("POST", v1 + "pack-pictures", c -> {
            JsonArray out = new JsonArray();
            // The body must be a JSON array. c.body is used directly, so an object or a missing
            // body fails with a 500.
            for (JsonElement e : c.body.getAsJsonArray()) {
                out.add(picture(createPicture(c, e.getAsJsonObject())));
            }
            return status(201, out);
        });
        on("PATCH", v1 + "pictures/(\\w+)", c -> {
            JsonObject p = first("pictures", o -> c.g(1).equals(s(o, "hash")));
            if (p == null) {
                return notFound();
            }
            JsonObject in = c.json();
            long child = l(in, "child");
            JsonArray tags = p.getAsJsonArray("children");
            // Any tag of the child is removed first, so ADD_CHILD for an already tagged child
            // replaces its box rather than adding a second. Any other action just untags the
            // child.
            removeWhere(tags, t -> l(t, "child") == child);
            if ("ADD_CHILD".equals(s(in, "action"))) {
                tags.add(tag(p, in));
            }
            p.addProperty("modified", now());
            return picture(p);
        });
        // The hash sits before a literal .jpg in the path.
        on("DELETE", v1 + "pictures/(\\w+)\\.jpg", c -> removeIf("pictures", o -> c.g(1).equals(s(o, "hash"))) ? null : notFound());

        // journal posts, learning posts, curriculums
        on("POST", v1 + "(journal-posts|post-review/journal)", c -> {
            JsonObject in = c.json();
            JsonArray pictures = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("pictures")) {
                // Each picture is looked up by hash to copy its URL, and an unknown hash keeps an
                // empty URL. The pictures array must be present.
                JsonObject p = first("pictures", o -> s(o, "hash").equals(s(e.getAsJsonObject(), "hash")));
                pictures.add(obj("hash", s(e.getAsJsonObject(), "hash"), "format", s(e.getAsJsonObject(), "format"), "url", p == null ? "" : s(p, "url")));
            }
            JsonObject post = add("journalPosts", obj("children", in.get("children"), "text", s(in, "text"), "pictures", pictures,
                    "time", now(), "created", now(), "teacher", l(user(c), "person"), "review", c.g(1).startsWith("post-review")));
            return status(201, post);
        });
        on("DELETE", v1 + "journal-posts/(\\d+)", c -> removeIf("journalPosts", o -> l(o, "id") == c.id(1)) ? null : notFound());
        on("GET", v1 + "children/(\\d+)/journal", c -> {
            // Learning posts are returned in their read shape. Journal posts, sign-ins and naps
            // come as stored, and pictures as copies with self links.
            long child = c.id(1);
            JsonArray learning = new JsonArray(); // in the shape of a read learning post (learnings, notes)
            for (JsonElement e : filter("learningPosts", o -> contains(o.getAsJsonArray("children"), child))) {
                learning.add(learningPostOut(e.getAsJsonObject()));
            }
            return obj("child", child,
                    "journalPosts", filter("journalPosts", o -> contains(o.getAsJsonArray("children"), child)),
                    "signins", where("signins", "child", child),
                    "naps", where("naps", "child", child),
                    "pictures", picturesOf(o -> tagged(o, child)),
                    "learningPosts", learning);
        });
        on("POST", v1 + "(curriculums/app/publish-post|post-review/learning|curriculums/app/educator/publish-post)", c -> {
            // The post is a copy of the body with its id dropped. created is kept when sent,
            // children defaults to an empty array, and teacher and kind come from the session and
            // the matched path.
            JsonObject post = c.json().deepCopy();
            post.remove("id");
            if (!post.has("created") || post.get("created").isJsonNull()) {
                post.addProperty("created", now());
            }
            if (!post.has("children")) {
                post.add("children", new JsonArray());
            }
            post.addProperty("teacher", l(user(c), "person"));
            post.addProperty("kind", c.g(1));
            return status(201, add("learningPosts", post));
        });
        // learningPostOut(null) gives null, so an unknown id is a 404.
        on("GET", v1 + "curriculums/app/learning-post/(\\d+)", c -> orNotFound(learningPostOut(find("learningPosts", c.id(1)))));
        on("PUT", v1 + "curriculums/app/learning-post/(\\d+)", c -> {
            // The post comes back in its read shape (PutLearningPost): it is stored as posted, the
            // notes as text and each objective by its id and its grade's id.
            JsonObject in = c.json();
            JsonArray posted = new JsonArray();
            for (JsonElement e : in.getAsJsonArray("learnings")) {
                JsonArray objectives = new JsonArray();
                for (JsonElement o : e.getAsJsonObject().getAsJsonArray("objectives")) {
                    List<JsonObject> path = new ArrayList<>();
                    String gradeId = null;
                    // The grade is looked up by title in the assessment of the objective's root
                    // curriculum. The last matching title wins, and no match leaves gradeId null.
                    // The id is stored as text, which is how learningPostOut compares it.
                    if (findPath(list("curriculums"), l(o.getAsJsonObject(), "id"), path) && path.get(0).has("assessment")) {
                        for (JsonElement g : path.get(0).getAsJsonObject("assessment").getAsJsonArray("grades")) {
                            if (s(g.getAsJsonObject(), "title").equals(s(o.getAsJsonObject(), "gradeName"))) {
                                gradeId = String.valueOf(l(g.getAsJsonObject(), "id"));
                            }
                        }
                    }
                    objectives.add(obj("id", l(o.getAsJsonObject(), "id"), "gradeId", gradeId));
                }
                posted.add(obj("header", s(e.getAsJsonObject(), "header"), "objectives", objectives));
            }
            in.remove("learnings");
            in.add("learningPosts", posted);
            // notes is renamed to text; when notes is absent, text becomes JSON null.
            in.add("text", in.remove("notes"));
            // update calls c.json() again, which returns this same body object, so it stores the
            // rewritten form built above.
            return update("learningPosts", c, "id", "children", "teacher", "kind");
        });
        on("DELETE", v1 + "curriculums/app/learning-post/(\\d+)", c -> removeIf("learningPosts", o -> l(o, "id") == c.id(1)) ? null : notFound());
        // -1 is passed where no child applies. Unless a post lists -1 among its children, both
        // selection lists come back empty.
        on("GET", v1 + "curriculums/app/list/educator", c -> curriculums(-1));
        on("GET", v1 + "curriculums/app/list/", c -> curriculums(-1)); // several children picked: no id
        on("GET", v1 + "curriculums/app/(?:list|learning-history)/(\\d+)", c -> curriculums(c.id(1)));

        // menus, calendar
        on("GET", v1 + "menus", c -> {
            // Dates are compared as yyyy-MM-dd strings, so the defaults 0000 and 9999 let every
            // four-digit year through.
            String start = c.q.getOrDefault("start", "0000"), end = c.q.getOrDefault("end", "9999");
            return wrap("menus", filter("menus", o -> s(o, "date").compareTo(start) >= 0 && s(o, "date").compareTo(end) <= 0));
        });
        on("GET", v1 + "menus/([\\d-]+)", c -> {
            JsonObject menu = first("menus", o -> c.g(1).equals(s(o, "date")));
            // A day without a menu gets an empty one with a 200, not a 404.
            return menu != null ? menu : obj("date", c.g(1), "meals", new JsonArray());
        });
        on("GET", v1 + "calendar", c -> calendar(c));

        // conversations (v2) and conversation parties (v1)
        on("GET", v2 + "conversations", c -> conversations(c, o -> true));
        on("GET", v2 + "conversations/search", c -> {
            String type = c.q.getOrDefault("type", ""), query = c.q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            // type CHILD_NAME searches only child names, SUBJECT only subjects, and anything else
            // both. An empty query matches every conversation, because every string contains it.
            return conversations(c, o -> (!"CHILD_NAME".equals(type) && s(o, "subject").toLowerCase(Locale.ROOT).contains(query))
                    || (!"SUBJECT".equals(type) && childNames(o).contains(query)));
        });
        on("GET", v2 + "conversations/participants", c -> participants(c.q.get("childId")));
        on("GET", v2 + "conversations/emergency", c -> wrap("emergencies", list("emergencies")));
        on("DELETE", v2 + "conversations/emergency/(\\d+)", c -> removeIf("emergencies", o -> l(o, "id") == c.id(1)) ? null : notFound());
        on("GET", v2 + "conversations/messages/search", c -> {
            String query = c.q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : list("messages")) {
                JsonObject msg = e.getAsJsonObject();
                JsonObject conv = conversation(l(msg, "conversationId"));
                // Deleted messages, and messages whose conversation is gone, are skipped.
                if (conv != null && !msg.get("deleted").getAsBoolean() && s(msg, "text").toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(obj("conversationId", l(conv, "conversationId"), "conversationSubject", s(conv, "subject"),
                            "conversationType", s(conv, "conversationType"), "conversationMembers", conv.get("members"),
                            "created", s(msg, "created"), "messageIndex", l(msg, "messageIndex"), "text", s(msg, "text")));
                }
            }
            // created stamps share one fixed format, so sorting them as strings orders them by
            // time.
            sortDesc(found, "created");
            return linkPage(c, found, "messages");
        });
        on("GET", v2 + "conversations/(\\d+)", c -> orNotFound(conversationOut(c, conversation(c.id(1)))));
        on("POST", v2 + "conversations", c -> {
            JsonObject in = c.json();
            // Without a creator in the body, the calling user's person becomes the EDUCATOR
            // creator.
            in.add("creator", in.has("creator") ? in.get("creator") : obj("participantId", l(user(c), "person"), "type", "EDUCATOR"));
            return status(201, conversationOut(c, createConversation(in)));
        });
        on("PATCH", v2 + "conversations/(\\d+)", c -> {
            JsonObject conv = conversation(c.id(1));
            if (conv == null) {
                return notFound();
            }
            JsonObject in = c.json();
            if (in.has("stopped")) {
                // the app closes and reopens a conversation through "stopped" and reads it back as "closed"
                conv.add("closed", in.get("stopped"));
            }
            JsonObject me = member(conv, l(user(c), "person"));
            // member() finds teacher members only, so a caller who is not one reads 0 before and
            // after. With lastMessageIndex 7 and the caller at 4, read true gives messagesRead 3
            // and index 7. Read false gives index 0 and messagesRead 0, because a drop is clipped
            // to 0.
            long before = me == null ? 0 : l(me, "lastReadMessageIndex");
            if (in.has("read") && me != null) {
                me.addProperty("lastReadMessageIndex", in.get("read").getAsBoolean() ? l(conv, "lastMessageIndex") : 0);
            }
            long after = me == null ? 0 : l(me, "lastReadMessageIndex");
            return obj("messagesRead", Math.max(0, after - before), "lastReadMessageIndex", after);
        });
        on("DELETE", v2 + "conversations", c -> {
            // idSet is a comma-separated list such as 3, 5. Each id's conversation and all its
            // messages are removed, and unknown ids are ignored with a 204.
            for (String id : c.q.getOrDefault("idSet", "").split(",")) {
                if (!id.isEmpty()) {
                    long conversationId = Long.parseLong(id.trim());
                    removeIf("conversations", o -> l(o, "conversationId") == conversationId);
                    removeIf("messages", o -> l(o, "conversationId") == conversationId);
                }
            }
            return null;
        });
        on("PATCH", v2 + "conversations/(\\d+)/participants", c -> {
            JsonObject conv = conversation(c.id(1));
            if (conv == null) {
                return notFound();
            }
            // Any action other than ADD removes; adding an existing member changes nothing.
            boolean add = "ADD".equals(s(c.json(), "action"));
            for (JsonElement e : c.json().getAsJsonArray("participants")) {
                JsonObject p = e.getAsJsonObject();
                if (add) {
                    addMember(conv, p, 0);
                } else {
                    removeMember(conv, p);
                }
            }
            return obj("conversationId", c.id(1));
        });
        on("GET", v2 + "conversations/(\\d+)/messages", c -> {
            if (conversation(c.id(1)) == null) {
                return notFound();
            }
            // Cursor paging: lastMessageIndex is an exclusive upper bound, and each page holds the
            // 20 newest messages below it. With 45 messages the pages run 45 to 26, 25 to 6 and 5
            // to 1. The first two carry a next link with the last index shown, and other query
            // parameters are dropped from that link.
            long below = c.q.containsKey("lastMessageIndex") ? Long.parseLong(c.q.get("lastMessageIndex")) : Long.MAX_VALUE;
            JsonArray all = filter("messages", o -> l(o, "conversationId") == c.id(1) && l(o, "messageIndex") < below);
            sortDesc(all, "messageIndex");
            JsonArray page = slice(all, 0, PAGE);
            JsonObject out = wrap("messages", page);
            Reply r = new Reply(200, out);
            if (all.size() > PAGE) {
                String next = baseUrl() + c.path + "?lastMessageIndex=" + l(page.get(page.size() - 1).getAsJsonObject(), "messageIndex");
                out.addProperty("linkNext", next);
                r.headers.put("Link", "<" + next + ">; rel=\"next\"");
            }
            return r;
        });
        on("POST", v2 + "conversations/(\\d+)/messages", c -> {
            JsonObject conv = conversation(c.id(1));
            if (conv == null) {
                return notFound();
            }
            JsonObject in = c.json();
            // Without an author, the calling user's person writes as EDUCATOR; attachments may be
            // absent.
            JsonObject author = in.has("author") ? in.getAsJsonObject("author") : obj("participantId", l(user(c), "person"), "type", "EDUCATOR");
            return status(201, addMessage(conv, s(in, "text"), in.getAsJsonArray("attachments"), author));
        });
        on("PUT", v2 + "conversations/(\\d+)/messages/(\\d+)", c -> {
            JsonObject msg = first("messages", o -> l(o, "conversationId") == c.id(1) && l(o, "messageIndex") == c.id(2));
            if (msg == null) {
                return notFound();
            }
            msg.add("text", c.json().get("text"));
            // Text is replaced in place and edited is stamped; the message keeps its index.
            msg.addProperty("edited", now());
            return msg;
        });
        on("DELETE", v2 + "conversations/(\\d+)/messages", c -> {
            for (String index : c.q.getOrDefault("indexSet", "").split(",")) {
                // A deleted message stays with its flag set, empty text and no attachments, so its
                // index is never reused. Indexes not found are ignored, and a non-numeric one
                // fails with a 500.
                JsonObject msg = index.isEmpty() ? null : first("messages", o -> l(o, "conversationId") == c.id(1) && l(o, "messageIndex") == Long.parseLong(index.trim()));
                if (msg != null) {
                    msg.addProperty("deleted", true);
                    msg.addProperty("text", "");
                    msg.add("attachments", new JsonArray());
                }
            }
            return null;
        });
        on("GET", v2 + "conversations/(\\d+)/messages/search", c -> {
            String query = c.q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            JsonArray indexes = new JsonArray();
            // Only the matching indexes are returned, in store order and unpaged; deleted messages
            // are skipped.
            for (JsonElement e : filter("messages", o -> l(o, "conversationId") == c.id(1) && !o.get("deleted").getAsBoolean()
                    && s(o, "text").toLowerCase(Locale.ROOT).contains(query))) {
                indexes.add(l(e.getAsJsonObject(), "messageIndex"));
            }
            return wrap("indexes", indexes);
        });
        on("GET", v2 + "conversations/(\\d+)/attachments", c -> {
            JsonArray all = new JsonArray();
            // The attachments of every message in store order, with deleted messages adding none,
            // then paged.
            for (JsonElement e : filter("messages", o -> l(o, "conversationId") == c.id(1))) {
                all.addAll(e.getAsJsonObject().getAsJsonArray("attachments"));
            }
            return linkPage(c, all, "attachments");
        });
        on("GET", v1 + "conversation-parties", c -> {
            JsonArray out = new JsonArray();
            // index runs across both lists: with two teachers, they get 0 and 1 and the first
            // carer gets 2. A carer linked to several children is listed once.
            int index = 0;
            for (JsonElement e : list("teachers")) {
                JsonObject t = e.getAsJsonObject();
                out.add(obj("index", index++, "partyId", l(t, "id"), "type", "TEACHER", "name", s(t, "name"), "profilePicture", t.get("profilePicture")));
            }
            for (JsonElement e : list("childCarers")) {
                JsonObject cc = e.getAsJsonObject();
                if (!containsParty(out, l(cc, "carer"), "CARER")) {
                    out.add(obj("index", index++, "partyId", l(cc, "carer"), "type", "CARER", "name", s(cc, "carerName"), "profilePicture", cc.get("carerProfilePicture")));
                }
            }
            return wrap("conversationParties", out);
        });
    }

    // ---- endpoint helpers ----

    /** GET .../{child}/{date} and POST of a list kept under one key; each posted item gets an id and timestamps. */
    private void dailyList(String getPath, String postPath, String key) {
        // Each call registers a GET of one child's items for a date and a POST, both under key.
        // The two path names differ for activities and meals.
        on("GET", "/api/v1/daily-report/" + getPath + "/(\\d+)/([\\d-]+)", c ->
                wrap(key, filter(key, o -> l(o, "child") == c.id(1) && c.g(2).equals(s(o, "date")))));
        on("POST", "/api/v1/daily-report/" + postPath, c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.json().getAsJsonArray(key)) {
                // Each posted item is stored as a copy without its id, so add gives it the next
                // one. created is kept when sent, and modified is now.
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.remove("id");
                if (!item.has("created") || item.get("created").isJsonNull()) {
                    item.addProperty("created", now());
                }
                item.addProperty("modified", now());
                // Display names are filled from other collections: categoryName from
                // activityCategories, mealName from that date's menu and drinkName from drinks.
                // Each is empty text when nothing matches.
                if (item.has("category")) {
                    item.addProperty("categoryName", categoryName(l(item, "category")));
                }
                if (item.has("mealIndex")) {
                    item.addProperty("mealName", mealName(s(item, "date"), l(item, "mealIndex")));
                }
                if (item.has("drink")) {
                    item.addProperty("drinkName", s(find("drinks", l(item, "drink")), "name"));
                }
                out.add(add(key, item));
            }
            // The reply holds only the items just stored, unlike sign-ins and naps.
            return status(201, wrap(key, out));
        });
    }

    private JsonObject dailyNote(long child, String date) {
        return first("dailyReportNotes", o -> l(o, "child") == child && date.equals(s(o, "date")));
    }

    private String categoryName(long category) {
        JsonObject cat = find("activityCategories", category);
        return cat == null ? "" : s(cat, "name");
    }

    /** The text of the meal with this index on that day's menu. */
    private String mealName(String date, long index) {
        // Empty text when the date has no menu, or the menu has no meal with that index.
        JsonObject menu = first("menus", o -> date.equals(s(o, "date")));
        for (JsonElement meal : menu == null ? new JsonArray() : menu.getAsJsonArray("meals")) {
            if (l(meal.getAsJsonObject(), "index") == index) {
                return s(meal.getAsJsonObject(), "text");
            }
        }
        return "";
    }

    private JsonObject childStatus(long child) {
        // An open sign-in or nap is one whose end is JSON null. Sign-ins and naps therefore need
        // an end key, and notifications a read key, or these lookups throw.
        JsonObject signin = first("signins", o -> l(o, "child") == child && o.get("end").isJsonNull());
        JsonObject nap = first("naps", o -> l(o, "child") == child && o.get("end").isJsonNull());
        String today = today(0);
        // A presence applies when today falls between its start and end dates, compared as
        // strings.
        JsonObject presence = first("presences", o -> l(o, "child") == child && s(o, "start").compareTo(today) <= 0 && s(o, "end").compareTo(today) >= 0);
        JsonObject tg = first("temporaryGroups", o -> l(o, "child") == child);
        int unread = filter("notifications", o -> l(o, "child") == child && !o.get("read").getAsBoolean()).size();
        return obj("child", child, "unreadNotifications", unread,
                "signin", signin == null ? null : obj("place", l(signin, "place"), "start", s(signin, "start")),
                "presence", presence, "temporaryGroup", tg == null ? null : temporaryGroup(tg),
                "nap", nap == null ? null : obj("start", s(nap, "start")));
    }

    private JsonObject temporaryGroup(JsonObject tg) {
        JsonObject out = tg.deepCopy();
        // A copy, so the link goes into the reply and not into the store.
        out.add("links", obj("self", baseUrl() + "/api/v1/children/temporary-groups/" + l(tg, "id")));
        return out;
    }

    private void endActive(String collection, long child) {
        // Ends every open entry of the child, not only the latest.
        for (JsonElement e : where(collection, "child", child)) {
            if (e.getAsJsonObject().get("end").isJsonNull()) {
                e.getAsJsonObject().addProperty("end", now());
            }
        }
    }

    private JsonObject badge(Call c) {
        int unreadMessages = 0;
        long me = l(user(c), "person");
        for (JsonElement e : list("conversations")) {
            JsonObject m = member(e.getAsJsonObject(), me);
            if (m != null) {
                // Unread messages are summed over the conversations where the caller's person is a
                // teacher member. Each adds lastMessageIndex minus that member's read index.
                unreadMessages += l(e.getAsJsonObject(), "lastMessageIndex") - l(m, "lastReadMessageIndex");
            }
        }
        // An event is unread while it has no readBy array or that array lacks the session's user
        // id; the user id is compared here, not the person id.
        int unreadEvents = filter("events", o -> !o.has("readBy") || !contains(o.getAsJsonArray("readBy"), l(c.session, "user"))).size();
        return obj("unreadEvents", unreadEvents, "unreadMessages", unreadMessages);
    }

    private Reply pictures(Call c, Predicate<JsonObject> which) {
        return linkPage(c, picturesOf(which), "pictures");
    }

    private JsonArray picturesOf(Predicate<JsonObject> which) {
        JsonArray all = new JsonArray();
        for (JsonElement e : filter("pictures", which)) {
            all.add(picture(e.getAsJsonObject()));
        }
        // Each picture is copied with a self link before sorting, so the stored ones are
        // unchanged.
        sortDesc(all, "created");
        return all;
    }

    private JsonObject picture(JsonObject p) {
        JsonObject out = p.deepCopy();
        out.add("links", obj("self", baseUrl() + "/api/v1/pictures/" + s(p, "hash")));
        return out;
    }

    private boolean tagged(JsonObject picture, long child) {
        for (JsonElement tag : picture.getAsJsonArray("children")) {
            if (l(tag.getAsJsonObject(), "child") == child) {
                return true;
            }
        }
        return false;
    }

    private JsonObject createPicture(Call c, JsonObject in) {
        String fileId = s(in, "pendingFileId");
        String hash = UUID.randomUUID().toString().replace("-", "");
        // The id is assigned before the picture is stored, because tag() reads it for each child
        // tag. The hash is a UUID without dashes, which the \w+ patterns of the PATCH and DELETE
        // routes accept. url and previewURL both point at the pending file, and width and height
        // start at 0.
        JsonObject p = obj("id", nextId("pictures"), "hash", hash, "format", in.has("format") ? s(in, "format") : "JPEG",
                "url", fileUrl(fileId), "previewURL", fileUrl(fileId), "caption", s(in, "caption"),
                "width", 0, "height", 0, "teacher", l(user(c), "person"), "created", now(), "modified", now());
        JsonArray tags = new JsonArray();
        p.add("children", tags);
        if (in.has("children")) {
            for (JsonElement e : in.getAsJsonArray("children")) {
                tags.add(tag(p, e.getAsJsonObject()));
            }
        }
        list("pictures").add(p);
        return p;
    }

    private JsonObject tag(JsonObject picture, JsonObject in) {
        long child = l(in, "child");
        JsonArray carers = new JsonArray();
        // carersIds is a snapshot of the child's carers at tagging time; missing coordinates read
        // as 0.
        for (JsonElement cc : where("childCarers", "child", child)) {
            carers.add(l(cc.getAsJsonObject(), "carer"));
        }
        return obj("child", child, "picture", l(picture, "id"), "carersIds", carers,
                "x", l(in, "x"), "y", l(in, "y"), "width", l(in, "width"), "height", l(in, "height"));
    }

    /** A stored learning post as read back: its posted headers and objective ids become learnings with the path's and objectives' titles and posted grades. */
    private JsonObject learningPostOut(JsonObject post) {
        if (post == null) {
            return null;
        }
        // Works on a copy. Each stored learningPosts entry becomes a learning whose objectives are
        // looked up in the curriculum tree, and ids not found are dropped. color is that of the
        // root of the last objective found, or empty.
        JsonObject out = post.deepCopy();
        JsonArray learnings = new JsonArray();
        JsonArray posted = post.has("learningPosts") ? post.getAsJsonArray("learningPosts") : new JsonArray();
        for (JsonElement e : posted) {
            JsonArray objectives = new JsonArray();
            String color = "";
            JsonArray ids = e.getAsJsonObject().getAsJsonArray("objectives");
            for (JsonElement o : ids == null ? new JsonArray() : ids) {
                List<JsonObject> path = new ArrayList<>();
                if (findPath(list("curriculums"), l(o.getAsJsonObject(), "id"), path)) {
                    JsonObject objective = path.get(path.size() - 1), grade = null;
                    JsonObject assessment = path.get(0).getAsJsonObject("assessment");
                    for (JsonElement g : assessment == null ? new JsonArray() : assessment.getAsJsonArray("grades")) {
                        // Grades are matched by comparing the grade id, as text, with the stored
                        // gradeId; no match gives a null name and colour.
                        if (String.valueOf(l(g.getAsJsonObject(), "id")).equals(s(o.getAsJsonObject(), "gradeId"))) {
                            grade = g.getAsJsonObject();
                        }
                    }
                    color = s(path.get(0), "color");
                    objectives.add(obj("id", l(objective, "id"), "text", s(objective, "title"),
                            "gradeName", grade == null ? null : s(grade, "title"), "gradeColor", grade == null ? null : s(grade, "color")));
                }
            }
            learnings.add(obj("header", headerOut(s(e.getAsJsonObject(), "header")), "color", color, "objectives", objectives));
        }
        out.add("learnings", learnings);
        // notes is filled from the stored text only when the post has none of its own.
        if (!out.has("notes")) {
            out.addProperty("notes", s(post, "text"));
        }
        return out;
    }

    /**
     * A posted header of curriculum ids ("1000>100>10>1", or "1>" for a post with no path) reads as
     * their titles, root first; any other header as stored.
     */
    private String headerOut(String header) {
        // A header that does not fit the id pattern, including an empty one, is returned
        // unchanged.
        if (!header.matches("\\d+(>\\d+)*>?")) {
            return header;
        }
        List<List<JsonObject>> paths = new ArrayList<>();
        // split drops the trailing empty piece, so 1> yields only 1; ids not in the tree are left
        // out.
        for (String id : header.split(">")) {
            List<JsonObject> path = new ArrayList<>();
            if (findPath(list("curriculums"), Long.parseLong(id), path)) {
                paths.add(path);
            }
        }
        // Shorter paths lie nearer the root, so sorting by length puts titles root first, whatever
        // order the ids were written in.
        paths.sort(Comparator.comparingInt(List::size));
        List<String> titles = new ArrayList<>();
        for (List<JsonObject> path : paths) {
            titles.add(s(path.get(path.size() - 1), "title"));
        }
        return String.join(" > ", titles);
    }

    /**
     * Depth-first search: a node is pushed, searched, and popped when neither it nor any node
     * under its nextList has the id. On true, the list runs from the root curriculum to the match,
     * and the first match in tree order wins.
     */
    private static boolean findPath(JsonArray nodes, long id, List<JsonObject> path) {
        for (JsonElement e : nodes == null ? new JsonArray() : nodes) {
            JsonObject node = e.getAsJsonObject();
            path.add(node);
            if (l(node, "id") == id || findPath(node.getAsJsonArray("nextList"), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    /** The curriculum tree; a child's selections come from the learning posts that name the child. */
    private JsonObject curriculums(long child) {
        JsonArray daily = new JsonArray(), history = new JsonArray();
        String today = today(0);
        for (JsonElement e : list("learningPosts")) {
            JsonObject post = e.getAsJsonObject();
            // Posts that do not name the child, or have no stored learningPosts, add nothing.
            if (!contains(post.getAsJsonArray("children"), child) || !post.has("learningPosts")) {
                continue;
            }
            for (JsonElement lp : post.getAsJsonArray("learningPosts")) {
                JsonArray objectives = lp.getAsJsonObject().getAsJsonArray("objectives");
                for (JsonElement o : objectives == null ? new JsonArray() : objectives) {
                    long id = l(o.getAsJsonObject(), "id");
                    if (!contains(history, id)) {
                        history.add(id);
                    }
                    // History takes every objective of the child's posts once. Today's list takes
                    // those from posts whose UTC created stamp starts with today's date in the
                    // system zone.
                    if (s(post, "created").startsWith(today) && !contains(daily, id)) {
                        daily.add(id);
                    }
                }
            }
        }
        return obj("curriculums", list("curriculums"), "dailySelectedItems", daily, "historySelectedItems", history);
    }

    private Reply calendar(Call c) {
        LocalDate date = c.q.containsKey("date") ? LocalDate.parse(c.q.get("date")) : LocalDate.now();
        // The week runs Monday to Sunday around the date: a Wednesday, day value 3, goes back 2
        // days to its Monday, and end is 6 days later.
        LocalDate start = date.minusDays(date.getDayOfWeek().getValue() - 1L), end = start.plusDays(6);
        String from = start.toString(), to = end.toString();
        Predicate<JsonObject> inWeek = o -> s(o, "date").compareTo(from) >= 0 && s(o, "date").compareTo(to) <= 0;
        // Presences and events are taken when their span overlaps the week. Events compare only
        // the first 10 characters of start and end, the date part, so each needs at least 10.
        JsonObject out = obj("start", from, "end", to,
                "presences", filter("presences", o -> s(o, "start").compareTo(to) <= 0 && s(o, "end").compareTo(from) >= 0),
                "events", filter("events", o -> s(o, "start").substring(0, 10).compareTo(to) <= 0 && s(o, "end").substring(0, 10).compareTo(from) >= 0),
                "menus", filter("menus", inWeek));
        Reply r = new Reply(200, out);
        // The week before or after is linked only while events lie beyond this one.
        String base = baseUrl() + "/api/v1/calendar?date=";
        List<String> links = new ArrayList<>();
        // The previous and next links move by one week, even when the nearest event outside this
        // week lies further away.
        if (!filter("events", o -> s(o, "end").substring(0, 10).compareTo(from) < 0).isEmpty()) {
            links.add("<" + base + start.minusDays(7) + ">; rel=\"previous\"");
        }
        if (!filter("events", o -> s(o, "start").substring(0, 10).compareTo(to) > 0).isEmpty()) {
            links.add("<" + base + start.plusDays(7) + ">; rel=\"next\"");
        }
        if (!links.isEmpty()) {
            r.headers.put("Link", String.join(", ", links));
        }
        return r;
    }

    private JsonObject conversation(long id) {
        return first("conversations", o -> l(o, "conversationId") == id);
    }

    private Reply conversations(Call c, Predicate<JsonObject> which) {
        JsonArray all = new JsonArray();
        // All stored conversations the predicate accepts, whether or not the caller is a member.
        for (JsonElement e : filter("conversations", which)) {
            all.add(conversationOut(c, e.getAsJsonObject()));
        }
        // Newest activity first, then paged.
        sortDesc(all, "lastMessageCreated");
        return linkPage(c, all, "conversations");
    }

    /** A conversation as the caller sees it: unread count from the caller's read index. */
    private JsonObject conversationOut(Call c, JsonObject conv) {
        if (conv == null) {
            return null;
        }
        JsonObject out = conv.deepCopy();
        JsonObject me = member(conv, l(user(c), "person"));
        // The unread count is worked out for each caller from their own read index; the stored
        // field is not changed.
        out.addProperty("unreadMessages", me == null ? 0 : l(conv, "lastMessageIndex") - l(me, "lastReadMessageIndex"));
        return out;
    }

    private String childNames(JsonObject conv) {
        StringBuilder names = new StringBuilder();
        for (JsonElement e : conv.getAsJsonObject("members").getAsJsonArray("children")) {
            JsonObject child = find("children", l(e.getAsJsonObject(), "childId"));
            if (child != null) {
                // The name and nickname of each stored child, in lower case and space separated;
                // search matches substrings of this text.
                names.append(s(child, "name").toLowerCase(Locale.ROOT)).append(' ').append(s(child, "nickname").toLowerCase(Locale.ROOT)).append(' ');
            }
        }
        return names.toString();
    }

    private JsonObject member(JsonObject conv, long teacherId) {
        // Only the teachers list is searched, matching participantId.
        for (JsonElement e : conv.getAsJsonObject("members").getAsJsonArray("teachers")) {
            if (l(e.getAsJsonObject(), "participantId") == teacherId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject createConversation(JsonObject in) {
        long id = 1;
        for (JsonElement e : list("conversations")) {
            // The new id is one more than the highest, at least 1, so deleting the highest
            // conversation lets its id return.
            id = Math.max(id, l(e.getAsJsonObject(), "conversationId") + 1);
        }
        // closed comes from the body and type defaults to NONE. The index starts at 0, so the
        // first message posted below becomes 1.
        JsonObject conv = obj("conversationId", id, "subject", s(in, "subject"), "closed", in.has("closed") && in.get("closed").getAsBoolean(),
                "lastMessageCreated", now(), "unreadMessages", 0, "lastMessageIndex", 0,
                "members", obj("teachers", new JsonArray(), "children", new JsonArray()),
                "creator", in.get("creator"), "conversationType", in.has("type") ? s(in, "type") : "NONE",
                "toggleSetOff", false, "deserted", false);
        list("conversations").add(conv);
        // The creator is added before the participants, whose array must be present. The opening
        // message is posted in the creator's name, so an EDUCATOR creator has already read it.
        addMember(conv, in.getAsJsonObject("creator"), 0);
        for (JsonElement e : in.getAsJsonArray("participants")) {
            addMember(conv, e.getAsJsonObject(), 0);
        }
        addMessage(conv, s(in, "message"), in.getAsJsonArray("attachments"), in.getAsJsonObject("creator"));
        return conv;
    }

    private void addMember(JsonObject conv, JsonObject p, long lastRead) {
        JsonObject members = conv.getAsJsonObject("members");
        long participant = l(p, "participantId");
        if ("EDUCATOR".equals(s(p, "type"))) {
            // Educators are kept once each in the teachers list; every call here passes a lastRead
            // of 0.
            if (member(conv, participant) == null) {
                members.getAsJsonArray("teachers").add(obj("participantId", participant, "type", "EDUCATOR", "lastReadMessageIndex", lastRead, "conversationHidden", false));
            }
            return;
        }
        // Any other type is a guardian filed under its childId. The child's entry is made on first
        // use, and a guardian already there is not added twice.
        long child = l(p, "childId");
        JsonObject entry = null;
        for (JsonElement e : members.getAsJsonArray("children")) {
            if (l(e.getAsJsonObject(), "childId") == child) {
                entry = e.getAsJsonObject();
            }
        }
        if (entry == null) {
            entry = obj("childId", child, "guardians", new JsonArray());
            members.getAsJsonArray("children").add(entry);
        }
        JsonArray guardians = entry.getAsJsonArray("guardians");
        for (JsonElement g : guardians) {
            if (l(g.getAsJsonObject(), "participantId") == participant) {
                return;
            }
        }
        guardians.add(obj("childId", child, "participantId", participant, "type", "GUARDIAN", "lastReadMessageIndex", lastRead, "conversationHidden", false));
    }

    private void removeMember(JsonObject conv, JsonObject p) {
        JsonObject members = conv.getAsJsonObject("members");
        long participant = l(p, "participantId");
        if ("EDUCATOR".equals(s(p, "type"))) {
            removeWhere(members.getAsJsonArray("teachers"), t -> l(t, "participantId") == participant);
            return;
        }
        for (JsonElement e : members.getAsJsonArray("children")) {
            removeWhere(e.getAsJsonObject().getAsJsonArray("guardians"), g -> l(g, "participantId") == participant);
        }
        // A non-educator is removed from every child, and children left without guardians are
        // dropped.
        removeWhere(members.getAsJsonArray("children"), e -> e.getAsJsonArray("guardians").size() == 0);
    }

    private JsonObject addMessage(JsonObject conv, String text, JsonArray attachments, JsonObject author) {
        // The index is one past the conversation's last, deleted messages included.
        long index = l(conv, "lastMessageIndex") + 1;
        JsonArray stored = new JsonArray();
        for (JsonElement e : attachments == null ? new JsonArray() : attachments) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            // Each attachment copy gets a file URL from its pendingFileId, with the extension of
            // its filename.
            a.addProperty("url", fileUrl(s(a, "pendingFileId"), s(a, "filename")));
            stored.add(a);
        }
        JsonObject who = obj("participantId", l(author, "participantId"), "type", s(author, "type"));
        JsonObject msg = obj("conversationId", l(conv, "conversationId"), "messageIndex", index, "text", text == null ? "" : text,
                "created", now(), "edited", null, "deleted", false, "systemMessage", false, "attachments", stored,
                "author", who, "messageAuthor", obj("author", who, "name", authorName(author)));
        list("messages").add(msg);
        conv.addProperty("lastMessageIndex", index);
        conv.addProperty("lastMessageCreated", s(msg, "created"));
        JsonObject writer = member(conv, l(author, "participantId"));
        // Only an EDUCATOR author's read index moves to the new message, so their own message does
        // not count as unread; guardians' indexes are not touched.
        if (writer != null && "EDUCATOR".equals(s(author, "type"))) {
            writer.addProperty("lastReadMessageIndex", index);
        }
        return msg;
    }

    private String authorName(JsonObject author) {
        if ("EDUCATOR".equals(s(author, "type"))) {
            JsonObject t = find("teachers", l(author, "participantId"));
            return t == null ? "" : s(t, "name");
        }
        // Any type other than EDUCATOR is looked up as a carer in childCarers, and an unknown
        // author gets an empty name.
        JsonObject cc = first("childCarers", o -> l(o, "carer") == l(author, "participantId"));
        return cc == null ? "" : s(cc, "carerName");
    }

    /** Who can take part in conversations: the children (with their carers as guardians) and the teachers. */
    private JsonObject participants(String childId) {
        JsonArray children = new JsonArray(), teachers = new JsonArray();
        for (JsonElement e : list("children")) {
            JsonObject child = e.getAsJsonObject();
            // With childId, only that child is listed; a non-numeric value throws, giving a 500.
            if (childId != null && l(child, "id") != Long.parseLong(childId)) {
                continue;
            }
            JsonArray guardians = new JsonArray();
            for (JsonElement g : where("childCarers", "child", l(child, "id"))) {
                JsonObject cc = g.getAsJsonObject();
                guardians.add(obj("participantId", l(cc, "carer"), "guardianType", s(cc, "type"), "name", s(cc, "carerName"),
                        "childId", l(child, "id"), "type", "GUARDIAN", "profilePicture", cc.get("carerProfilePicture")));
            }
            JsonObject group = find("groups", l(child, "group"));
            children.add(obj("childId", l(child, "id"), "name", s(child, "name"), "groupId", l(child, "group"),
                    "groupName", group == null ? "" : s(group, "name"), "profilePicture", child.get("profilePicture"), "guardians", guardians));
        }
        for (JsonElement e : list("teachers")) {
            JsonObject t = e.getAsJsonObject();
            teachers.add(obj("participantId", l(t, "id"), "name", s(t, "name"), "type", "EDUCATOR", "profilePicture", t.get("profilePicture")));
        }
        return obj("children", children, "teachers", teachers);
    }

    private static boolean containsParty(JsonArray parties, long id, String type) {
        for (JsonElement e : parties) {
            if (l(e.getAsJsonObject(), "partyId") == id && type.equals(s(e.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject user(Call c) {
        // The session's user id looked up in users; null when that user is not stored.
        return find("users", l(c.session, "user"));
    }

    private JsonObject teacher(Call c) {
        // The teacher record whose id is the user's person.
        return find("teachers", l(user(c), "person"));
    }

    private Object update(String collection, Call c, String... fixed) {
        // Path group 1 is the id. The fixed keys keep their stored values, and modified is set to
        // now.
        JsonObject item = find(collection, c.id(1));
        if (item == null) {
            return notFound();
        }
        merge(item, c.json(), fixed);
        item.addProperty("modified", now());
        return item;
    }

    private static void merge(JsonObject into, JsonObject from, String... fixed) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            // Shallow: a posted object or array replaces the stored one whole, and a posted null
            // is stored as JSON null.
            if (!java.util.Arrays.asList(fixed).contains(e.getKey())) {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    // ---- paging ----

    /** max/offset paging with a lastPage flag (resources). */
    private JsonObject offsetPage(Call c, JsonArray all) {
        int max = Integer.parseInt(c.q.getOrDefault("max", "30"));
        int offset = Integer.parseInt(c.q.getOrDefault("offset", "0"));
        // max defaults to 30. With 45 items, offset 30 gives the last 15, and lastPage is true
        // because 30 + 30 >= 45.
        return obj("resources", slice(all, offset, max), "lastPage", offset + max >= all.size());
    }

    /** max/offset paging with absolute next/previous URLs on this server, in the Link header and as linkNext. */
    private Reply linkPage(Call c, JsonArray all, String key) {
        int max = Integer.parseInt(c.q.getOrDefault("max", String.valueOf(PAGE)));
        int offset = Integer.parseInt(c.q.getOrDefault("offset", "0"));
        JsonObject out = wrap(key, slice(all, offset, max));
        Reply r = new Reply(200, out);
        List<String> links = new ArrayList<>();
        // With 45 items and max 20, offset 0 links next to 20. Offset 20 links next to 40 and
        // previous to 0. Offset 40 returns 5 items and links only previous, to 20. A previous
        // offset never drops below 0, so offset 10 links to 0.
        if (offset + max < all.size()) {
            String next = pageUrl(c, max, offset + max);
            out.addProperty("linkNext", next);
            links.add("<" + next + ">; rel=\"next\"");
        }
        if (offset > 0) {
            links.add("<" + pageUrl(c, max, Math.max(0, offset - max)) + ">; rel=\"previous\"");
        }
        if (!links.isEmpty()) {
            r.headers.put("Link", String.join(", ", links));
        }
        return r;
    }

    private String pageUrl(Call c, int max, int offset) {
        StringBuilder url = new StringBuilder(baseUrl()).append(c.path).append('?');
        // The query is rebuilt from its decoded form. The caller's other parameters keep their
        // order, and max and offset are overwritten.
        Map<String, String> q = new LinkedHashMap<>(c.q);
        q.put("max", String.valueOf(max));
        q.put("offset", String.valueOf(offset));
        for (Map.Entry<String, String> e : q.entrySet()) {
            try {
                url.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        // Drops the trailing &; max and offset guarantee at least one pair.
        return url.substring(0, url.length() - 1);
    }

    private static JsonArray slice(JsonArray all, int from, int count) {
        JsonArray out = new JsonArray();
        // A negative start is clamped to 0 but the end still uses it: from -5 with count 20 gives
        // items 0 to 14. A count of 0 or less gives an empty array.
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + count); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---- store ----

    private JsonArray list(String name) {
        // Reading an unknown collection adds an empty array to the store, so it then shows up
        // through collection().
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private JsonObject first(String collection, Predicate<JsonObject> test) {
        // Returns the stored object itself, so changes made by callers change the store.
        for (JsonElement e : list(collection)) {
            if (test.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray filter(String collection, Predicate<JsonObject> test) {
        // The result holds the stored objects, not copies: reordering it leaves the store alone,
        // but editing its items edits the store.
        JsonArray out = new JsonArray();
        for (JsonElement e : list(collection)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonArray where(String collection, String key, long value) {
        // Items without the key match value 0.
        return filter(collection, o -> l(o, key) == value);
    }

    private boolean removeIf(String collection, Predicate<JsonObject> test) {
        return removeWhere(list(collection), test);
    }

    private long nextId(String collection) {
        // Gives 1 for an empty collection.
        long max = 0;
        for (JsonElement e : list(collection)) {
            max = Math.max(max, l(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    private static boolean removeWhere(JsonArray array, Predicate<JsonObject> test) {
        boolean removed = false;
        // Walks backwards so that removing an item does not shift the ones still to visit; every
        // match is removed.
        for (int i = array.size() - 1; i >= 0; i--) {
            if (test.test(array.get(i).getAsJsonObject())) {
                array.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static void sortDesc(JsonArray array, String key) {
        List<JsonElement> items = new ArrayList<>();
        array.forEach(items::add);
        items.sort(Comparator.comparing((JsonElement e) -> {
            JsonElement v = e.getAsJsonObject().get(key);
            // Numbers compare as 20-digit zero-padded text, so 9 sorts below 10. Missing or null
            // keys compare as empty text and so end up last, and strings compare as text.
            return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                    ? String.format(Locale.ROOT, "%020d", v.getAsLong()) : v.getAsString();
        }).reversed());
        // List.sort is stable, so items with equal keys keep their order; the sorted items are
        // written back into the same array.
        for (int i = 0; i < items.size(); i++) {
            array.set(i, items.get(i));
        }
    }

    private static boolean contains(JsonArray array, long value) {
        if (array == null) {
            return false;
        }
        for (JsonElement e : array) {
            // Non-primitive elements are skipped, and numeric strings match by their value.
            if (e.isJsonPrimitive() && e.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    private static Object orNotFound(JsonObject o) {
        return o == null ? notFound() : o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        return obj(key, value);
    }

    private static JsonArray thumbnails(String url) {
        JsonArray out = new JsonArray();
        for (int width : new int[]{64, 256}) {
            out.add(obj("width", width, "url", url));
        }
        return out;
    }

    private static long l(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        // Missing keys, JSON null and a null object all read as 0. Gson parses numeric strings, so
        // "12" reads as 12.
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    private static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        // Missing keys, JSON null and a null object read as empty text; numbers come back as their
        // text.
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value. Number and Boolean become primitives, JSON values are
        // used as they are, null becomes JSON null, and anything else becomes its String.valueOf
        // text. Keys keep their order.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v));
            o.add((String) keyValues[i], e);
        }
        return o;
    }

    private static String now() {
        // UTC, so near midnight it may fall on another day than today(), which uses the system
        // zone.
        return ZonedDateTime.now(ZoneOffset.UTC).format(STAMP);
    }

    private static String today(int plusDays) {
        // System default zone.
        return LocalDate.now().plusDays(plusDays).toString();
    }

    /** Replaces {base}, today[+-N] and now[+-N minutes] in the seed's strings. */
    private JsonElement expand(JsonElement e) {
        if (e.isJsonObject()) {
            // Object members and array items are rewritten in place, and replaced strings are
            // returned. now-30 becomes the UTC stamp thirty minutes back, today+1 becomes
            // tomorrow's date, and a string holding {base} has every occurrence replaced.
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(expand(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, expand(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String value = e.getAsString();
            Matcher m = RELATIVE.matcher(value);
            if (m.matches()) {
                int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                return new JsonPrimitive("today".equals(m.group(1)) ? today(n)
                        : ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(n).format(STAMP));
            }
            return value.contains("{base}") ? new JsonPrimitive(value.replace("{base}", baseUrl())) : e;
        }
        return e;
    }
}
