// Stand-in for the office server that the app's Service.ServiceManager talks to. It answers from its own
// data file (stubs/data/office.json): the crew's jobs with their briefing sheets, items and documents, the
// lookups (crew, staff, vehicles, location statuses, surface types), the version code and the update file.
// It keeps what sync uploads in memory, answers DRS history from it, and issues sign-in tokens.
package officeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class OfficeServer {

    private static final byte[] SECRET = "office-stand-in".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> drs = new ArrayList<>(), incidents = new ArrayList<>(),
            acknowledgements = new ArrayList<>(), logs = new ArrayList<>();

    /** The version code that /api/version answers; tests may change it. */
    public volatile int VersionCode;

    private OfficeServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        VersionCode = data.get("Version").getAsInt();
    }

    /** Starts the server on 127.0.0.1:port with the given data file. */
    public static OfficeServer start(int port, Path dataFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        OfficeServer office = new OfficeServer(http, JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        http.createContext("/", office::handle);
        http.start();
        return office;
    }

    public static void main(String[] args) throws IOException {
        start(8765, Paths.get(args.length > 0 ? args[0] : "stubs/data/office.json"));
        System.out.println("Office server stand-in on http://127.0.0.1:8765/");
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> uploadedDrs() { return List.copyOf(drs); }
    public synchronized List<JsonObject> uploadedIncidents() { return List.copyOf(incidents); }
    public synchronized List<JsonObject> uploadedAcknowledgements() { return List.copyOf(acknowledgements); }
    public synchronized List<JsonObject> uploadedLogs() { return List.copyOf(logs); }

    /** Sign-in stand-in: a signed token (header.payload.signature) for a staff member of the data file. */
    public String tokenFor(int staffID) {
        JsonObject claims = new JsonObject();
        claims.addProperty("lr.claims.name", find("Staff", staffID).get("Name").getAsString());
        claims.addProperty("lr.claims.staffid", staffID);
        int crewID = 0;
        for (JsonElement crew : data.getAsJsonArray("Crews"))
            if (crew.getAsJsonObject().getAsJsonArray("StaffIDs").contains(new JsonPrimitive(staffID)))
                crewID = crew.getAsJsonObject().get("ID").getAsInt();
        claims.addProperty("lr.claims.crewid", crewID);
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + 12 * 3600);
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + sign(unsigned);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/token")) {
                reply(exchange, 200, "text/plain", tokenFor(param(exchange, "staffID")));
            } else if (!authorised(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "text/plain", "Unauthorised");
            } else if (path.equals("/api/jobs")) {
                JsonArray jobs = new JsonArray();
                for (JsonElement job : data.getAsJsonArray("Jobs"))
                    if (job.getAsJsonObject().get("CrewID").getAsInt() == param(exchange, "crewID"))
                        jobs.add(resolveDates(job));
                reply(exchange, 200, "application/json", jobs.toString());
            } else if (path.startsWith("/api/documents/")) {
                JsonElement content = data.getAsJsonObject("Documents").get(path.substring("/api/documents/".length()));
                if (content == null) reply(exchange, 404, "text/plain", "No such document");
                else reply(exchange, 200, "application/octet-stream", content.getAsString());
            } else if (path.equals("/api/lookups")) {
                reply(exchange, 200, "application/json", lookups(param(exchange, "crewID")).toString());
            } else if (path.equals("/api/sync") && exchange.getRequestMethod().equals("POST")) {
                store(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                reply(exchange, 200, "application/json", "{}");
            } else if (path.equals("/api/drs")) {
                JsonArray history = new JsonArray();
                for (JsonObject d : uploadedDrs())
                    if (d.get("CrewID").getAsInt() == param(exchange, "crewID")) history.add(d);
                reply(exchange, 200, "application/json", history.toString());
            } else if (path.equals("/api/version")) {
                reply(exchange, 200, "application/json", String.valueOf(VersionCode));
            } else if (path.equals("/api/update")) {
                reply(exchange, 200, "application/vnd.android.package-archive", data.get("Update").getAsString());
            } else {
                reply(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception ex) {
            reply(exchange, 500, "text/plain", ex.toString());
        }
    }

    /** The crew (with its vehicle), its staff and the lookup lists. */
    private JsonObject lookups(int crewID) {
        JsonObject crew = find("Crews", crewID);
        JsonArray staff = new JsonArray();
        for (JsonElement id : crew.getAsJsonArray("StaffIDs"))
            staff.add(find("Staff", id.getAsInt()));
        JsonObject result = new JsonObject();
        result.add("Crew", crew);
        result.add("Staff", staff);
        for (String list : new String[]{"Vehicles", "LocationStatuses", "SurfaceTypes"})
            result.add(list, data.get(list));
        return result;
    }

    /** Keeps an upload: DRSs and incidents by ServerID, acknowledgements by job and Today, logs appended. */
    private synchronized void store(JsonObject upload) {
        JsonElement crewID = upload.get("CrewID");
        for (JsonElement d : upload.getAsJsonArray("DRSs")) {
            d.getAsJsonObject().add("CrewID", crewID);
            upsert(drs, d.getAsJsonObject(), "ServerID");
        }
        for (JsonElement i : upload.getAsJsonArray("Incidents"))
            upsert(incidents, i.getAsJsonObject(), "ServerID");
        for (JsonElement a : upload.getAsJsonArray("Acknowledgements")) {
            a.getAsJsonObject().add("CrewID", crewID);
            upsert(acknowledgements, a.getAsJsonObject(), "CrewID", "JobID", "TodayID");
        }
        for (JsonElement l : upload.getAsJsonArray("Logs"))
            logs.add(l.getAsJsonObject());
    }

    private static void upsert(List<JsonObject> list, JsonObject item, String... keys) {
        list.removeIf(o -> {
            for (String key : keys)
                if (!String.valueOf(o.get(key)).equals(String.valueOf(item.get(key)))) return false;
            return true;
        });
        list.add(item);
    }

    /** A date in the data file is {"Day": offset from today, "Time": "HH:mm:ss"}; it is served as yyyy-MM-ddTHH:mm:ss. */
    private static JsonElement resolveDates(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) array.add(resolveDates(e));
            return array;
        }
        if (!element.isJsonObject()) return element;
        JsonObject object = element.getAsJsonObject();
        if (object.has("Day") && object.has("Time"))
            return new JsonPrimitive(LocalDate.now().plusDays(object.get("Day").getAsInt()) + "T" + object.get("Time").getAsString());
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> member : object.entrySet())
            copy.add(member.getKey(), resolveDates(member.getValue()));
        return copy;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
        throw new IllegalArgumentException("No " + list + " with ID " + id);
    }

    private boolean authorised(String header) {
        if (header == null || !header.startsWith("Bearer ")) return false;
        String token = header.substring("Bearer ".length());
        int dot = token.lastIndexOf('.');
        return dot > 0 && sign(token.substring(0, dot)).equals(token.substring(dot + 1));
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return base64(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A JWT's parts are URL-safe Base64 without padding. */
    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static int param(HttpExchange exchange, String name) {
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
            if (pair.startsWith(name + "=")) return Integer.parseInt(pair.substring(name.length() + 1));
        throw new IllegalArgumentException("Missing " + name);
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
