/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * keeps users and sessions in memory and answers the calls the app makes, in the JSON shapes of
 * its domain classes. The vehicles it knows (chip id, image colour, cloud state of charge) come
 * from vehicles.json beside this file. The firmware catalogue (firmware.json, in update order) tells
 * which of a bike's modules are behind; each module's update file is a small zip made here: a
 * manifest, the image and an init packet naming the module and version. It keeps the trips the
 * app saves and serves them with their self, favourite and delete links, and tells the rider's
 * phone of each saved trip's link, as its push message would. Start it with the command in the README.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers the app's HTTP calls on the loopback address, keeping users, sessions and trips in
 * memory; the constructor reads the vehicles and the firmware catalogue from JSON files. Every
 * request goes through one synchronized handler, which splits the path and dispatches on its first
 * segment and the method, and turns any exception into a 500 carrying the exception's text. Calls
 * under users/<id> need an X-Session-Id from login whose user id matches the path. Saving a trip
 * passes the trip's self link to the messages consumer after the 201 answer is sent.
 */
public class BackendServer {
    public static final Path VEHICLES = Paths.get("stubs/host/standin/vehicles.json");
    public static final Path FIRMWARE = Paths.get("stubs/host/standin/firmware.json");
    /** The port of the app's api_root_url setting. */
    public static final int PORT = 8089;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String base;
    private final Map<String, JsonObject> vehicles = new HashMap<>();
    // Stored users, credentials included; a user's id is its index + 1.
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final MapServices mapServices;
    private final JsonArray firmware;
    // Each user's trips by id; a user's trips are numbered from 1 in the order they were saved.
    private final Map<String, Map<String, JsonObject>> trips = new HashMap<>();
    /** The push messages to the rider's phone: a saved trip's link. */
    public java.util.function.Consumer<String> messages = link -> { };

    public BackendServer(int port, Path vehicleFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port + "/";
        for (JsonElement row : JsonParser.parseString(Files.readString(vehicleFile)).getAsJsonArray()) {
            vehicles.put(row.getAsJsonObject().get("chipId").getAsString(), row.getAsJsonObject());
        }
        mapServices = new MapServices(MapServices.PLACES);
        firmware = JsonParser.parseString(Files.readString(FIRMWARE)).getAsJsonArray();
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        BackendServer backend = new BackendServer(port, VEHICLES);
        backend.start();
        System.out.println("Backend stand-in listening on " + backend.base);
    }

    /** A backend for a test class: it runs before the app of each test starts, as for a phone. */
    public static org.junit.rules.ExternalResource running() {
        return new org.junit.rules.ExternalResource() {
            private BackendServer server;

            @Override
            protected void before() throws Throwable {
                server = new BackendServer(PORT, VEHICLES);
                server.start();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            if (path[0].isEmpty() && method.equals("GET")) {
                JsonObject apiContext = new JsonObject();
                apiContext.add("links", links("login", "login", "register", "register", "vehicleconfig", "vehicleconfig",
                        "password_recovery", "password_recovery", "vehicleupdate", "vehicleupdate"));
                sendJson(exchange, 200, apiContext);
            } else if (path[0].equals("register") && method.equals("POST")) {
                register(exchange, readBody(exchange));
            } else if (path[0].equals("password_recovery") && method.equals("POST")) {
                passwordRecovery(exchange, readBody(exchange));
            } else if (path[0].equals("login") && method.equals("POST")) {
                login(exchange, readBody(exchange));
            } else if (path[0].equals("vehicleconfig") && path.length > 1 && method.equals("GET")) {
                vehicleConfig(exchange, path);
            } else if (path[0].equals("geocoding") && path.length == 4) {
                sendJson(exchange, 200, mapServices.geocode(path, MapServices.query(exchange.getRequestURI().getRawQuery())));
            } else if (path[0].equals("directions") && path.length == 5) {
                sendJson(exchange, 200, mapServices.directions(path, MapServices.query(exchange.getRequestURI().getRawQuery())));
            } else if (path[0].equals("maps") && method.equals("GET")) {
                sendJson(exchange, 200, mapServices.reverseGeocode(MapServices.query(exchange.getRequestURI().getRawQuery())));
            } else if (path[0].equals("userapi") && method.equals("GET")) {
                send(exchange, 200, "application/json; charset=utf-8", bytes(gson.toJson(mapServices.heights(MapServices.query(exchange.getRequestURI().getRawQuery())))));
            } else if (path[0].equals("vehicleupdate") && method.equals("GET")) {
                vehicleUpdate(exchange, query(exchange));
            } else if (path[0].equals("firmware") && path.length > 1 && method.equals("GET")) {
                String[] moduleAndVersion = path[1].replace(".zip", "").split("-");
                send(exchange, 200, "application/zip", firmwareZip(moduleAndVersion[0], moduleAndVersion[1]));
            } else if (path[0].equals("users") && path.length > 1) {
                JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("X-Session-Id"));
                if (user == null) {
                    send(exchange, 401, "text/plain", bytes("No valid session"));
                } else if (!path[1].equals(String.valueOf(user.get("id").getAsLong()))) {
                    send(exchange, 404, "text/plain", bytes("No such user"));
                } else {
                    userResource(exchange, method, path, user);
                }
            } else {
                send(exchange, 404, "text/plain", bytes("Not found"));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", bytes(e.toString()));
        }
    }

    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        String email = string(body, "email");
        for (JsonObject user : users) {
            if (email != null && email.equals(string(user, "email"))) {
                send(exchange, 409, "text/plain", bytes("This e-mail is already registered"));
                return;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1);
        update(user, body);
        users.add(user);
        sendJson(exchange, 201, publicUser(user));
    }

    /** A reset link would be mailed to a known e-mail address; here the request is only answered. */
    private void passwordRecovery(HttpExchange exchange, JsonObject body) throws IOException {
        String email = string(body, "email");
        for (JsonObject user : users) {
            if (email != null && email.equals(string(user, "email"))) {
                sendJson(exchange, 200, new JsonObject());
                return;
            }
        }
        send(exchange, 404, "text/plain", bytes("No account with this e-mail"));
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        String username = string(body, "username");
        String password = string(body, "password");
        for (JsonObject user : users) {
            boolean matches = username != null && password != null
                    ? username.equals(string(user, "email")) && password.equals(string(user, "password"))
                    : sameToken(body, user, "facebookToken") || sameToken(body, user, "stravaCode");
            if (matches) {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, user);
                JsonObject session = new JsonObject();
                session.addProperty("sessionId", sessionId);
                session.add("links", links("user", userPath(user)));
                sendJson(exchange, 200, session);
                return;
            }
        }
        send(exchange, 400, "text/plain", bytes("Wrong credentials"));
    }

    private void vehicleConfig(HttpExchange exchange, String[] path) throws IOException {
        JsonObject vehicle = vehicles.get(path[1]);
        if (vehicle == null) {
            send(exchange, 404, "text/plain", bytes("Unknown chip id"));
        } else if (path.length > 2 && path[2].equals("image")) {
            send(exchange, 200, "image/png", placeholderImage(Integer.parseInt(vehicle.get("color").getAsString().substring(1), 16)));
        } else {
            JsonObject config = new JsonObject();
            config.add("links", links("image", "vehicleconfig/" + path[1] + "/image"));
            sendJson(exchange, 200, config);
        }
    }

    /** The modules whose version (stm, ble, nrfbl in the query) is behind the catalogue, in its order. */
    private void vehicleUpdate(HttpExchange exchange, Map<String, String> versions) throws IOException {
        JsonArray order = new JsonArray();
        String[] linksToFiles = new String[firmware.size() * 2];
        JsonObject update = new JsonObject();
        for (int i = 0; i < firmware.size(); i++) {
            JsonObject module = firmware.get(i).getAsJsonObject();
            String link = string(module, "link");
            String file = "firmware/" + string(module, "module") + "-" + string(module, "version") + ".zip";
            linksToFiles[2 * i] = link;
            linksToFiles[2 * i + 1] = file;
            String version = versions.get(link);
            if (version != null && Long.parseLong(version) < module.get("version").getAsLong()) {
                order.add(string(module, "module"));
            }
            update.addProperty(link + "Checksum", checksum(firmwareImage(string(module, "module"), string(module, "version"))));
        }
        update.add("updateOrder", order);
        update.addProperty("stmVersion", versions.get("stm") == null ? null : Integer.valueOf(versions.get("stm")));
        update.addProperty("bleVersion", versions.get("ble") == null ? null : Integer.valueOf(versions.get("ble")));
        update.add("links", links(linksToFiles));
        sendJson(exchange, 200, update);
    }

    /** A module's firmware image: its name and version, repeated to a few kilobytes. */
    public static byte[] firmwareImage(String module, String version) {
        return (module + " firmware " + version + "\n").repeat(200).getBytes(StandardCharsets.US_ASCII);
    }

    /** The checksum the bike checks an image against: its CRC-32 as 8 hex digits. */
    public static String checksum(byte[] image) {
        CRC32 crc = new CRC32();
        crc.update(image);
        return String.format("%08X", crc.getValue());
    }

    /** An update file as the Nordic library takes it: manifest, image and init packet. */
    private static byte[] firmwareZip(String module, String version) throws IOException {
        String name = module.toLowerCase() + "-" + version;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(bytes("{\"manifest\":{\"" + (module.equals("NRFBL") ? "bootloader" : "application")
                    + "\":{\"bin_file\":\"" + name + ".bin\",\"dat_file\":\"" + name + ".dat\"}}}"));
            zip.putNextEntry(new ZipEntry(name + ".bin"));
            zip.write(firmwareImage(module, version));
            zip.putNextEntry(new ZipEntry(name + ".dat"));
            zip.write(bytes(module + " " + version));
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            values.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
        }
        return values;
    }

    private void userResource(HttpExchange exchange, String method, String[] path, JsonObject user) throws IOException {
        if (path.length == 2 && method.equals("PUT")) {
            update(user, readBody(exchange));
            sendJson(exchange, 200, publicUser(user));
        } else if (path.length == 2 && method.equals("GET")) {
            sendJson(exchange, 200, publicUser(user));
        } else if (path[2].equals("connect_strava") && method.equals("POST") && !user.has("stravaCode")) {
            update(user, readBody(exchange));
            sendJson(exchange, 200, publicUser(user));
        } else if (path[2].equals("unlink_strava") && method.equals("POST") && user.has("stravaCode")) {
            user.remove("stravaCode");
            sendJson(exchange, 200, publicUser(user));
        } else if (path[2].equals("vehicle") && method.equals("GET") && vehicleOf(user) != null) {
            JsonObject cloudData = cloudData(vehicleOf(user));
            if (path.length > 3 && path[3].equals("data")) {
                sendJson(exchange, 200, cloudData);
            } else {
                JsonObject userVehicle = new JsonObject();
                userVehicle.addProperty("chipId", vehicleOf(user));
                userVehicle.add("data", cloudData);
                userVehicle.add("links", links("data", userPath(user) + "/vehicle/data", "image", "vehicleconfig/" + vehicleOf(user) + "/image"));
                sendJson(exchange, 200, userVehicle);
            }
        } else if (path[2].equals("trips")) {
            tripResource(exchange, method, path, user);
        } else {
            send(exchange, 404, "text/plain", bytes("Not found"));
        }
    }

    /**
     * POST on a user's trips stores a trip; a trip is read with GET, deleted with DELETE, and
     * marked or unmarked as a favourite with PUT or DELETE on its favourite link.
     */
    private void tripResource(HttpExchange exchange, String method, String[] path, JsonObject user) throws IOException {
        Map<String, JsonObject> userTrips = trips.computeIfAbsent(userPath(user), key -> new java.util.LinkedHashMap<>());
        if (path.length == 3 && method.equals("POST")) {
            JsonObject trip = readBody(exchange);
            int id = (user.has("tripCount") ? user.get("tripCount").getAsInt() : 0) + 1;
            user.addProperty("tripCount", id);
            trip.addProperty("id", id);
            trip.addProperty("favourite", false);
            userTrips.put(String.valueOf(id), trip);
            JsonObject view = tripView(user, trip);
            sendJson(exchange, 201, view);
            messages.accept(view.getAsJsonObject("links").getAsJsonObject("self").get("href").getAsString());
            return;
        }
        JsonObject trip = path.length > 3 ? userTrips.get(path[3]) : null;
        if (trip == null) {
            send(exchange, 404, "text/plain", bytes("No such trip"));
        } else if (path.length == 4 && method.equals("GET")) {
            sendJson(exchange, 200, tripView(user, trip));
        } else if (path.length == 4 && method.equals("DELETE")) {
            userTrips.remove(path[3]);
            sendJson(exchange, 200, new JsonObject());
        } else if (path.length == 5 && path[4].equals("favourite") && (method.equals("PUT") || method.equals("DELETE"))) {
            trip.addProperty("favourite", method.equals("PUT"));
            sendJson(exchange, 200, tripView(user, trip));
        } else {
            send(exchange, 404, "text/plain", bytes("Not found"));
        }
    }

    private JsonObject tripView(JsonObject user, JsonObject trip) {
        JsonObject view = trip.deepCopy();
        String tripPath = userPath(user) + "/trips/" + trip.get("id").getAsLong();
        JsonObject links = links("self", tripPath, "favourite", tripPath + "/favourite", "delete", tripPath);
        links.getAsJsonObject("self").add("methods", gson.toJsonTree(new String[] {"GET"}));
        links.getAsJsonObject("favourite").add("methods", gson.toJsonTree(new String[] {"PUT", "DELETE"}));
        links.getAsJsonObject("delete").add("methods", gson.toJsonTree(new String[] {"DELETE"}));
        view.add("links", links);
        return view;
    }

    /** Takes the fields a register or PUT body sets; credentials and vehicle only when given. */
    private void update(JsonObject user, JsonObject body) {
        for (String field : new String[] {"name", "email", "birthday", "gender", "password", "facebookToken", "stravaCode"}) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                user.add(field, body.get(field));
            }
        }
        if (body.has("vehicle") && body.get("vehicle").isJsonObject()) {
            user.addProperty("chipId", string(body.getAsJsonObject("vehicle"), "chipId"));
        }
    }

    /** The user as the app reads it: no credentials, a self link and, once paired, a vehicle link. */
    private JsonObject publicUser(JsonObject user) {
        JsonObject view = new JsonObject();
        for (String field : new String[] {"id", "name", "email", "birthday", "gender"}) {
            if (user.has(field)) {
                view.add(field, user.get(field));
            }
        }
        JsonObject links = vehicleOf(user) == null ? links("self", userPath(user), "trips", userPath(user) + "/trips")
                : links("self", userPath(user), "vehicle", userPath(user) + "/vehicle", "trips", userPath(user) + "/trips");
        // A user links Strava when not linked yet, and can unlink it unless Strava is the only way in.
        if (!user.has("stravaCode")) {
            links.add("connect_strava", links("connect_strava", userPath(user) + "/connect_strava").get("connect_strava"));
        } else if (user.has("password") || user.has("facebookToken")) {
            links.add("unlink_strava", links("unlink_strava", userPath(user) + "/unlink_strava").get("unlink_strava"));
        }
        links.getAsJsonObject("self").add("methods", gson.toJsonTree(new String[] {"GET", "PUT"}));
        if (vehicleOf(user) != null) {
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("chipId", vehicleOf(user));
            view.add("vehicle", vehicle);
        }
        view.add("links", links);
        return view;
    }

    private JsonObject cloudData(String chipId) {
        JsonObject stateOfCharge = new JsonObject();
        JsonObject vehicle = vehicles.get(chipId);
        stateOfCharge.add("value", vehicle == null ? null : vehicle.get("stateOfCharge"));
        JsonObject data = new JsonObject();
        data.add("stateOfCharge", stateOfCharge);
        // The position the vehicle last reported, as the data file gives it.
        if (vehicle != null && vehicle.has("position")) {
            data.add("position", vehicle.get("position"));
        }
        return data;
    }

    private String vehicleOf(JsonObject user) {
        return string(user, "chipId");
    }

    private String userPath(JsonObject user) {
        return "users/" + user.get("id").getAsLong();
    }

    private boolean sameToken(JsonObject body, JsonObject user, String field) {
        return string(body, field) != null && string(body, field).equals(string(user, field));
    }

    /** Links by relation from pairs of relation and path below the server's root. */
    private JsonObject links(String... relAndPath) {
        JsonObject links = new JsonObject();
        for (int i = 0; i < relAndPath.length; i += 2) {
            JsonObject link = new JsonObject();
            link.addProperty("href", base + relAndPath[i + 1]);
            link.addProperty("rel", relAndPath[i]);
            link.add("methods", new JsonArray());
            links.add(relAndPath[i], link);
        }
        return links;
    }

    private static String string(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static byte[] placeholderImage(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", bytes(gson.toJson(body)));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
