// Stand-in for the app's data server, which can't be had here: a small HTTP server on this machine that
// answers what the app asks for, computed from the data set in stubs/data.
package datastub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GET serves the files of stubs/data (tutorials_&lt;lang&gt;.json and the images they name). POST to
 * /data.php takes a JSON body and answers by its "action": getSubcategories, search or
 * getVideosAndQuestions.
 */
public class StubDataServer {
    /** The port that AppConstants.DATA_URL names. */
    public static final int PORT = 8089;

    private static StubDataServer running;

    private final HttpServer server;
    private final Path dataDir;
    private final JsonObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubDataServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.data = JsonParser.parseString(
                new String(Files.readAllBytes(this.dataDir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on PORT with the data in stubs/data, once for this process. */
    public static synchronized StubDataServer ensureStarted() throws IOException {
        if (running == null) {
            running = new StubDataServer(Paths.get("stubs", "data"), PORT);
        }
        return running;
    }

    /** Every request so far, as "METHOD /path" followed by the body of a POST. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("Data server stand-in on http://localhost:" + PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && "/data.php".equals(path)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add("POST " + path + " " + body);
                JsonObject answer = answer(JsonParser.parseString(body).getAsJsonObject());
                if (answer == null) {
                    send(exchange, 400, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            requests.add(exchange.getRequestMethod() + " " + path);
            Path file = dataDir.resolve(path.substring(1)).normalize();
            if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(dataDir) && Files.isRegularFile(file)
                    && !file.getFileName().toString().equals("data.json")) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/json", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(JsonObject request) {
        String language = text(request, "language", "en");
        JsonObject answer = new JsonObject();
        switch (text(request, "action", "")) {
            case "getSubcategories":
                answer.add("syllabus", subcategories(text(request, "syllabus", ""),
                        ids(text(request, "ignored_subcategories", "")), language));
                return answer;
            case "search":
                answer.add("questions", search(text(request, "query", ""), text(request, "tree_id", "0"), language));
                return answer;
            case "getVideosAndQuestions":
                answer.add("questions", videosAndQuestions(ids(text(request, "syllabus", "")),
                        ids(text(request, "software", "")), language));
                return answer;
            default:
                return null;
        }
    }

    /** The subcategories of one syllabus in tree order, less the ignored ones. */
    private JsonArray subcategories(String syllabus, Set<Integer> ignored, String language) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : syllabus(syllabus)) {
            JsonObject subcategory = element.getAsJsonObject();
            if (ignored.contains(subcategory.get("id").getAsInt())) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", subcategory.get("id").getAsInt());
            row.addProperty("descr", translated(subcategory.getAsJsonObject("descr"), language));
            row.addProperty("level", subcategory.get("level").getAsInt());
            rows.add(row);
        }
        return rows;
    }

    /** Questions with a video whose text holds the query, within one syllabus tree ("0" for all). */
    private JsonArray search(String query, String treeId, String language) {
        Set<Integer> tree = new HashSet<>();
        for (JsonElement subcategory : syllabus(treeId)) {
            tree.add(subcategory.getAsJsonObject().get("id").getAsInt());
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            String text = translated(question.getAsJsonObject("text"), language);
            if (!question.get("video").isJsonPrimitive() || !question.getAsJsonPrimitive("video").isString()
                    || !text.toLowerCase().contains(query.trim().toLowerCase())
                    || (!"0".equals(treeId) && !tree.contains(question.get("subcategory").getAsInt()))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("qid", question.get("qid").getAsInt());
            row.addProperty("text", text);
            row.addProperty("video", question.get("video").getAsString());
            found.add(row);
        }
        return found;
    }

    /**
     * Questions of the given subcategories for the given software (none or 0 meaning any). The
     * video is an object with the YouTube id, or false where the question has none.
     */
    private JsonArray videosAndQuestions(Set<Integer> subcategories, Set<Integer> software, String language) {
        software.remove(0);
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("questions")) {
            JsonObject question = element.getAsJsonObject();
            if (!subcategories.contains(question.get("subcategory").getAsInt())) {
                continue;
            }
            boolean forSoftware = software.isEmpty();
            for (JsonElement version : question.getAsJsonArray("software")) {
                forSoftware |= software.contains(version.getAsInt());
            }
            if (!forSoftware) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("qid", question.get("qid").getAsInt());
            row.addProperty("text", translated(question.getAsJsonObject("text"), language));
            if (question.getAsJsonPrimitive("video").isString()) {
                JsonObject video = new JsonObject();
                video.addProperty("youtubeid", question.get("video").getAsString());
                row.add("video", video);
            } else {
                row.addProperty("video", false);
            }
            found.add(row);
        }
        return found;
    }

    private JsonArray syllabus(String id) {
        JsonArray syllabus = data.getAsJsonObject("syllabi").getAsJsonArray(id);
        return syllabus != null ? syllabus : new JsonArray();
    }

    private static String translated(JsonObject texts, String language) {
        return (texts.has(language) ? texts.get(language) : texts.get("en")).getAsString();
    }

    private static String text(JsonObject request, String name, String missing) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : missing;
    }

    private static Set<Integer> ids(String commaSeparated) {
        Set<Integer> ids = new HashSet<>();
        for (String id : commaSeparated.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
