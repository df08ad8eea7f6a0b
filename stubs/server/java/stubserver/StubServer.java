/*
 * All state sits in this JVM, and start, reset and stop act on one shared instance, so unlike the
 * real services nothing persists, and tests in one class loader see each other's writes until
 * reset.
 */
package stubserver;

/*
 * Stands in, on this machine, for the remote services the app calls (none of which is reachable
 * here), answering on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP) under the app's own host names:
 *  - Amazon DynamoDB, JSON 1.0 API (dynamodb.us-east-1.amazonaws.com, X-Amz-Target
 *    DynamoDB_20120810.Scan / GetItem / UpdateItem), tables seeded from data/seed.json
 *    and kept in memory (DynamoTables);
 *  - Amazon Cognito Identity (cognito-identity.us-east-1.amazonaws.com, AWSCognitoIdentityService.
 *    GetId / GetCredentialsForIdentity): hands out identity ids and short-lived credentials;
 *  - the document-viewing service of CrocoDocHelper (crocodoc.com): POST /api/v2/session/create
 *    (token, uuid) -> {"session": "..."} or {"error": "..."}, GET /view/<session> -> viewer page;
 *  - the company host of ContactHelper (www.examplesoft.example): GET /schools_for_zip/<zip>.json
 *    -> {"schools": [...], "nearby_schools": [...]} or 404, POST /demo-request over HTTPS only
 *    (recorded, 200; plain HTTP gets 404);
 *  - the content download: a zip of standards_resources/*.json built at start from
 *    src/main/assets/data, with the first standard renamed so that new content can be told apart.
 * Request signatures are not checked.
 *
 * The host names reach it through -Djdk.net.hosts.file=stubs/server/hosts, and its certificate is
 * trusted through -Djavax.net.ssl.trustStore=stubs/server/keystore.p12
 * -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=stubpass
 * (see make-keystore.sh). Paths are taken relative to the project root: the system property
 * stubserver.root, or else the working directory.
 *
 * Tests in the same JVM: StubServer.start() (idempotent), reset(), stop(), getDemoRequests(),
 * setVersionStatus(...), getItems(...), putItem(...), deleteItem(...).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String BIND_ADDRESS = "127.0.0.1";
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;
    /** Password of keystore.p12 (key store and trust store). */
    public static final String KEYSTORE_PASSWORD = "stubpass";

    private static final String DYNAMO_TARGET = "DynamoDB_20120810.";
    private static final String COGNITO_TARGET = "AWSCognitoIdentityService.";
    private static final int CREDENTIALS_SECONDS = 3600;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer instance;

    private final File root;
    private HttpsServer httpsServer;
    private HttpServer httpServer;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // state, (re)filled from the seed by load()
    private final DynamoTables dynamo = new DynamoTables();
    private final Set<String> identities = new HashSet<String>();
    private final Set<String> crocoTokens = new HashSet<String>();
    private final Map<String, JsonObject> crocoDocuments = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> crocoSessions = new LinkedHashMap<String, String>();
    private final List<JsonObject> schools = new ArrayList<JsonObject>();
    private final List<Map<String, String>> demoRequests = new ArrayList<Map<String, String>>();
    private String contentPath;
    private byte[] contentZip;

    private StubServer(File root) {
        this.root = root;
    }

    // ---- static control, for main() and for tests in the same JVM ----

    /**
     * Starts the server once; later calls return the running one. The instance is held in a static
     * field, so it is one per class loader (one per Robolectric sandbox).
     */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            String rootPath = System.getProperty("stubserver.root", System.getProperty("user.dir"));
            StubServer server = new StubServer(new File(rootPath));
            server.load();
            server.listen();
            instance = server;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.httpsServer.stop(0);
            instance.httpServer.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    /** Back to the seed: tables, identities, sessions, demo requests, and the content zip rebuilt. */
    public static synchronized void reset() throws IOException {
        running().load();
    }

    /** The demo-request forms received, oldest first, each field -> value. */
    public static List<Map<String, String>> getDemoRequests() {
        StubServer server = running();
        synchronized (server) {
            return new ArrayList<Map<String, String>>(server.demoRequests);
        }
    }

    /** Sets version_status of the app_versions row with this version_id (e.g. "ccss.1.0.android"). */
    public static boolean setVersionStatus(String versionId, String status) {
        return running().dynamo.setAttribute("app_versions", versionId, "version_status", status);
    }

    /** Rows of a table as plain text attributes. Tables: apps, app_versions, app_contents, recommended_items. */
    public static List<Map<String, String>> getItems(String table) {
        return running().dynamo.items(table);
    }

    /** Adds or replaces a row given as text attributes (the key attribute included). */
    public static void putItem(String table, Map<String, String> attributes) {
        running().dynamo.putItem(table, attributes);
    }

    public static boolean deleteItem(String table, String keyValue) {
        return running().dynamo.deleteItem(table, keyValue);
    }

    private static synchronized StubServer running() {
        if (instance == null) {
            throw new IllegalStateException("StubServer is not started");
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer listening on " + BIND_ADDRESS + ":" + HTTPS_PORT + " (https) and :" + HTTP_PORT + " (http)");
    }

    // ---- setup ----

    private synchronized void load() throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(this.root, "stubs/server/data/seed.json")), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }

        this.dynamo.load(seed.getAsJsonObject("dynamodb"));
        this.identities.clear();

        JsonObject croco = seed.getAsJsonObject("crocodoc");
        this.crocoTokens.clear();
        for (JsonElement token : croco.getAsJsonArray("tokens")) {
            this.crocoTokens.add(token.getAsString());
        }
        this.crocoDocuments.clear();
        for (JsonElement document : croco.getAsJsonArray("documents")) {
            this.crocoDocuments.put(document.getAsJsonObject().get("uuid").getAsString(), document.getAsJsonObject());
        }
        this.crocoSessions.clear();

        this.schools.clear();
        for (JsonElement school : seed.getAsJsonArray("schools")) {
            this.schools.add(school.getAsJsonObject());
        }
        this.demoRequests.clear();

        JsonObject content = seed.getAsJsonObject("content");
        this.contentPath = content.get("path").getAsString();
        this.contentZip = buildContentZip(new File(this.root, "src/main/assets/data"), content.get("standard_name_suffix").getAsString());
    }

    /**
     * standards_resources/ with standards.json (from standards.mp3, the first standard's name
     * given the suffix), resources.json, objective_styles.json and related_standards.json, each
     * taken from the assets as they are now; a missing asset is left out.
     */
    private static byte[] buildContentZip(File assets, String nameSuffix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("standards_resources/"));
            zip.closeEntry();

            File standardsFile = new File(assets, "standards.mp3");
            if (standardsFile.exists()) {
                byte[] standards = Files.readAllBytes(standardsFile.toPath());
                JsonElement parsed = JsonParser.parseString(new String(standards, StandardCharsets.UTF_8));
                JsonObject first = parsed.getAsJsonArray().get(0).getAsJsonObject();
                first.addProperty("name", first.get("name").getAsString() + nameSuffix);
                addEntry(zip, "standards_resources/standards.json", GSON.toJson(parsed).getBytes(StandardCharsets.UTF_8));
            }
            String[] sameNames = {"resources.json", "objective_styles.json", "related_standards.json"};
            for (String name : sameNames) {
                File file = new File(assets, name);
                if (file.exists()) {
                    addEntry(zip, "standards_resources/" + name, Files.readAllBytes(file.toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private void listen() throws Exception {
        // Key store and key manager from the JDK's own providers; TLS from the first provider that
        // has it, as the JDK's TLS cannot run once Robolectric has put Conscrypt first.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(new File(this.root, "stubs/server/keystore.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StubServer");
            thread.setDaemon(true);
            return thread;
        });

        this.httpsServer = HttpsServer.create(new InetSocketAddress(BIND_ADDRESS, HTTPS_PORT), 0);
        this.httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        this.httpsServer.createContext("/", this::handle);
        this.httpsServer.setExecutor(this.executor);

        this.httpServer = HttpServer.create(new InetSocketAddress(BIND_ADDRESS, HTTP_PORT), 0);
        this.httpServer.createContext("/", this::handle);
        this.httpServer.setExecutor(this.executor);

        this.httpsServer.start();
        this.httpServer.start();
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            byte[] body = exchange.getRequestBody().readAllBytes();

            // Routing by X-Amz-Target ignores the Host header, so a DynamoDB or Cognito call
            // reaches its handler under any host name, where each AWS service answers only on its
            // own endpoint.
            if (target != null && target.startsWith(DYNAMO_TARGET)) {
                handleDynamo(exchange, target.substring(DYNAMO_TARGET.length()), body);
            } else if (target != null && target.startsWith(COGNITO_TARGET)) {
                handleCognito(exchange, target.substring(COGNITO_TARGET.length()), body);
            } else if (host.equals("crocodoc.com") && method.equals("POST") && path.equals("/api/v2/session/create")) {
                handleCreateSession(exchange, parseForm(body));
            } else if (host.equals("crocodoc.com") && method.equals("GET") && path.startsWith("/view/")) {
                handleView(exchange, path.substring("/view/".length()));
            } else if (host.equals("www.examplesoft.example") && method.equals("GET") && path.matches("/schools_for_zip/[^/]+\\.json")) {
                handleSchools(exchange, path.substring("/schools_for_zip/".length(), path.length() - ".json".length()));
            } else if (host.equals("www.examplesoft.example") && method.equals("POST") && path.equals("/demo-request") && exchange instanceof HttpsExchange) {
                handleDemoRequest(exchange, parseForm(body));
            } else if (host.equals("www.examplesoft.example") && method.equals("GET") && path.equals(currentContentPath())) {
                send(exchange, 200, "application/zip", currentContentZip());
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A malformed JSON body or any other runtime failure ends here as a 500 carrying the
            // exception's text, where DynamoDB and Cognito answer a malformed request with a 400
            // error.
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleDynamo(HttpExchange exchange, String operation, byte[] body) throws IOException {
        try {
            JsonObject response = this.dynamo.call(operation, parseJson(body));
            sendJson(exchange, 200, "application/x-amz-json-1.0", response);
        } catch (DynamoTables.DynamoException e) {
            sendJson(exchange, 400, "application/x-amz-json-1.0", error(e.type, e.getMessage()));
        }
    }

    private void handleCognito(HttpExchange exchange, String operation, byte[] body) throws IOException {
        JsonObject request = parseJson(body);
        JsonObject response = new JsonObject();
        if (operation.equals("GetId")) {
            // GetId ignores the request, so any IdentityPoolId or Logins, or none, gets a fresh
            // identity each time; Amazon Cognito requires IdentityPoolId and returns the same
            // identity for the same login.
            String identityId = "us-east-1:" + UUID.randomUUID();
            synchronized (this) {
                this.identities.add(identityId);
            }
            response.addProperty("IdentityId", identityId);
        } else if (operation.equals("GetCredentialsForIdentity")) {
            String identityId = request.has("IdentityId") ? request.get("IdentityId").getAsString() : null;
            boolean known;
            synchronized (this) {
                known = this.identities.contains(identityId);
            }
            if (!known) {
                sendJson(exchange, 400, "application/x-amz-json-1.1", error("ResourceNotFoundException", "Identity '" + identityId + "' not found."));
                return;
            }
            // These credentials are random text that no AWS service would accept, and Logins is
            // ignored here, though Cognito requires it for an authenticated identity.
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "ASIA" + randomText(12).toUpperCase().replaceAll("[^A-Z0-9]", "X"));
            credentials.addProperty("SecretKey", randomText(30));
            credentials.addProperty("SessionToken", randomText(96));
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + CREDENTIALS_SECONDS);
            response.addProperty("IdentityId", identityId);
            response.add("Credentials", credentials);
        } else {
            sendJson(exchange, 400, "application/x-amz-json-1.1", error("UnknownOperationException", null));
            return;
        }
        sendJson(exchange, 200, "application/x-amz-json-1.1", response);
    }

    private void handleCreateSession(HttpExchange exchange, Map<String, String> form) throws IOException {
        String token = form.get("token");
        String uuid = form.get("uuid");
        JsonObject reply = new JsonObject();
        int status;
        synchronized (this) {
            if (token == null || !this.crocoTokens.contains(token)) {
                status = 401;
                reply.addProperty("error", "invalid token");
            } else if (uuid == null || !this.crocoDocuments.containsKey(uuid)) {
                status = 400;
                reply.addProperty("error", "invalid document uuid");
            } else {
                String session = randomText(48);
                this.crocoSessions.put(session, uuid);
                status = 200;
                reply.addProperty("session", session);
            }
        }
        sendJson(exchange, status, "application/json", reply);
    }

    private void handleView(HttpExchange exchange, String session) throws IOException {
        JsonObject document;
        synchronized (this) {
            String uuid = this.crocoSessions.get(session);
            document = uuid == null ? null : this.crocoDocuments.get(uuid);
        }
        if (document == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><h1>Session not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escapeHtml(document.get("title").getAsString()))
                .append("</title></head><body><div class=\"viewer\" data-uuid=\"").append(document.get("uuid").getAsString()).append("\">");
        int number = 1;
        for (JsonElement page : document.getAsJsonArray("pages")) {
            html.append("<div class=\"page\" id=\"page-").append(number++).append("\">").append(escapeHtml(page.getAsString())).append("</div>");
        }
        html.append("</div></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matching schools share the zip; nearby ones share its first three digits. A zip that no
     * school has gets 404.
     */
    private void handleSchools(HttpExchange exchange, String zip) throws IOException {
        JsonArray matching = new JsonArray();
        JsonArray nearby = new JsonArray();
        synchronized (this) {
            for (JsonObject school : this.schools) {
                String schoolZip = school.get("zip").getAsString();
                JsonObject out = new JsonObject();
                out.add("id", school.get("id"));
                out.add("school_name", school.get("school_name"));
                if (schoolZip.equals(zip)) {
                    matching.add(out);
                } else if (zip.length() >= 3 && schoolZip.startsWith(zip.substring(0, 3))) {
                    nearby.add(out);
                }
            }
        }
        if (matching.size() == 0) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("schools", matching);
        reply.add("nearby_schools", nearby);
        sendJson(exchange, 200, "application/json", reply);
    }

    private void handleDemoRequest(HttpExchange exchange, Map<String, String> form) throws IOException {
        synchronized (this) {
            this.demoRequests.add(Collections.unmodifiableMap(form));
        }
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private synchronized String currentContentPath() {
        return this.contentPath;
    }

    private synchronized byte[] currentContentZip() {
        return this.contentZip;
    }

    private static JsonObject parseJson(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject error(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        if (message != null) {
            error.addProperty("message", message);
        }
        return error;
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        this.random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange exchange, int status, String contentType, JsonObject json) throws IOException {
        send(exchange, status, contentType, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
