/*
 * Stand-in for the map web services the app calls, which can't be reached here: Mapbox's geocoding
 * and directions APIs, Google's reverse geocoding and the elevation service. It answers from the
 * places in places.json beside this file: place names that contain the query, the nearest place to
 * a position, heights weighted by the inverse distance to the places, and routes drawn as straight
 * lines between the given points (with an alternative bent off the middle), cycled at 4.5 m/s. A
 * place marked "reachable": false can't be routed to.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each handler takes the request path already split into segments and a query map from query, and
 * builds the JSON body in memory from the places read once in the constructor, so the same request
 * always gets the same answer except for the directions uuid.
 */
final class MapServices {
    static final Path PLACES = Paths.get("stubs/host/standin/places.json");
    private static final double SPEED = 4.5;
    private static final double NO_ROUTE_METERS = 500;

    private final List<JsonObject> places = new ArrayList<>();

    MapServices(Path placeFile) throws IOException {
        for (JsonElement row : JsonParser.parseString(Files.readString(placeFile)).getAsJsonArray()) {
            places.add(row.getAsJsonObject());
        }
    }

    /** GET geocoding/v5/mapbox.places/{query}.json?bbox&proximity&limit */
    JsonObject geocode(String[] path, Map<String, String> query) {
        String text = path[3].replaceAll("\\.json$", "").toLowerCase();
        double[] box = numbers(query.get("bbox"));
        double[] near = numbers(query.get("proximity"));
        JsonArray features = new JsonArray();
        places.stream()
                .filter(p -> name(p).toLowerCase().contains(text))
                .filter(p -> box == null || (lon(p) >= box[0] && lat(p) >= box[1] && lon(p) <= box[2] && lat(p) <= box[3]))
                .sorted(Comparator.comparingDouble(p -> near == null ? 0 : distance(lat(p), lon(p), near[1], near[0])))
                .limit(query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 5)
                .forEach(p -> {
                    JsonObject feature = new JsonObject();
                    feature.addProperty("id", "place." + places.indexOf(p));
                    feature.addProperty("type", "Feature");
                    feature.addProperty("place_name", name(p));
                    feature.add("center", pair(lon(p), lat(p)));
                    JsonObject geometry = new JsonObject();
                    geometry.addProperty("type", "Point");
                    geometry.add("coordinates", pair(lon(p), lat(p)));
                    feature.add("geometry", geometry);
                    feature.add("properties", new JsonObject());
                    features.add(feature);
                });
        JsonObject response = new JsonObject();
        response.addProperty("type", "FeatureCollection");
        JsonArray queryWords = new JsonArray();
        queryWords.add(text);
        response.add("query", queryWords);
        response.add("features", features);
        response.addProperty("attribution", "stand-in");
        return response;
    }

    /** GET directions/v5/mapbox/{profile}/{lon,lat;lon,lat}?alternatives */
    JsonObject directions(String[] path, Map<String, String> query) {
        // Only the first and last coordinates are used, so any waypoints between them are skipped,
        // unlike Mapbox, which routes through each one.
        String[] ends = path[4].split(";");
        double[] from = numbers(ends[0]);
        double[] to = numbers(ends[ends.length - 1]);
        JsonObject response = new JsonObject();
        response.addProperty("uuid", UUID.randomUUID().toString());
        JsonArray routes = new JsonArray();
        JsonObject nearestToEnd = nearest(to[1], to[0]);
        // Mapbox decides NoRoute from its road network, but here it comes only when the place
        // nearest the end is marked reachable false and lies within 500 m, so an end 600 m from
        // such a place still gets a route.
        boolean reachable = !nearestToEnd.has("reachable") || nearestToEnd.get("reachable").getAsBoolean()
                || distance(to[1], to[0], lat(nearestToEnd), lon(nearestToEnd)) > NO_ROUTE_METERS;
        if (reachable) {
            routes.add(route(List.of(from, to)));
            if ("true".equals(query.get("alternatives"))) {
                // Bent off the middle by a tenth of the length, to the right of the way.
                double[] middle = {(from[0] + to[0]) / 2 + (to[1] - from[1]) / 10, (from[1] + to[1]) / 2 - (to[0] - from[0]) / 10};
                routes.add(route(List.of(from, middle, to)));
            }
        }
        response.addProperty("code", reachable ? "Ok" : "NoRoute");
        response.add("routes", routes);
        return response;
    }

    /** GET maps/api/geocode/json?latlng=lat,lng */
    JsonObject reverseGeocode(Map<String, String> query) {
        double[] at = numbers(query.get("latlng"));
        JsonObject place = nearest(at[0], at[1]);
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", name(place));
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat(place));
        location.addProperty("lng", lon(place));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject response = new JsonObject();
        // Google can return several results or ZERO_RESULTS, but this always answers OK with
        // exactly one result, the nearest place.
        response.addProperty("status", "OK");
        response.add("results", results);
        return response;
    }

    /** GET userapi/v1/heights?polyline (precision 5): one height per point, in metres. */
    JsonArray heights(Map<String, String> query) {
        JsonArray heights = new JsonArray();
        for (double[] point : decode(query.get("polyline"), 1e5)) {
            double weights = 0;
            double sum = 0;
            for (JsonObject place : places) {
                double weight = 1 / Math.pow(Math.max(1, distance(point[0], point[1], lat(place), lon(place))), 2);
                weights += weight;
                sum += weight * place.get("height").getAsDouble();
            }
            heights.add(Math.round(sum / weights * 10) / 10.0);
        }
        return heights;
    }

    /** One leg with a step per straight part, then the arrival; each step has its banner. */
    private JsonObject route(List<double[]> points) {
        JsonArray steps = new JsonArray();
        double distance = 0;
        for (int i = 0; i < points.size(); i++) {
            boolean arrival = i == points.size() - 1;
            double[] a = points.get(i);
            double[] b = arrival ? a : points.get(i + 1);
            double length = distance(a[1], a[0], b[1], b[0]);
            distance += length;
            String type = i == 0 ? "depart" : arrival ? "arrive" : "turn";
            String modifier = i == 0 || arrival ? "straight" : turn(points.get(i - 1), a, b);
            String nextName = name(nearest(b[1], b[0]));
            JsonObject maneuver = new JsonObject();
            maneuver.add("location", pair(a[0], a[1]));
            maneuver.addProperty("type", type);
            maneuver.addProperty("modifier", modifier);
            // Mapbox writes a sentence such as a turn onto a named road, but here the instruction
            // is only type and modifier joined, for example "turn left".
            maneuver.addProperty("instruction", type + " " + modifier);
            JsonObject primary = new JsonObject();
            primary.addProperty("text", nextName);
            primary.addProperty("type", arrival ? "arrive" : i + 1 == points.size() - 1 ? "arrive" : "turn");
            primary.addProperty("modifier", i + 1 < points.size() - 1 ? turn(a, b, points.get(i + 2)) : "straight");
            primary.addProperty("driving_side", "right");
            JsonObject banner = new JsonObject();
            banner.addProperty("distanceAlongGeometry", length);
            banner.add("primary", primary);
            JsonArray banners = new JsonArray();
            banners.add(banner);
            JsonObject step = new JsonObject();
            step.addProperty("distance", length);
            step.addProperty("duration", length / SPEED);
            step.addProperty("weight", length / SPEED);
            // The geometries parameter is ignored, and every step and route line is encoded at
            // precision 6.
            step.addProperty("geometry", encode(List.of(a, b), 1e6));
            step.addProperty("name", nextName);
            step.addProperty("mode", "cycling");
            step.addProperty("driving_side", "right");
            step.add("maneuver", maneuver);
            step.add("bannerInstructions", banners);
            step.add("voiceInstructions", new JsonArray());
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.addProperty("distance", distance);
        leg.addProperty("duration", distance / SPEED);
        leg.addProperty("summary", name(nearest(points.get(points.size() / 2)[1], points.get(points.size() / 2)[0])));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.addProperty("distance", distance);
        route.addProperty("duration", distance / SPEED);
        route.addProperty("weight", distance / SPEED);
        route.addProperty("weight_name", "cyclability");
        route.addProperty("geometry", encode(points, 1e6));
        route.add("legs", legs);
        return route;
    }

    /** Left or right by the sign of the turn from a-b to b-c (lon, lat points). */
    private static String turn(double[] a, double[] b, double[] c) {
        double cross = (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]);
        return cross > 0 ? "left" : cross < 0 ? "right" : "straight";
    }

    private JsonObject nearest(double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> distance(lat, lon, lat(p), lon(p)))).get();
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Comma-separated numbers, or null. */
    private static double[] numbers(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        double[] numbers = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Double.parseDouble(parts[i]);
        }
        return numbers;
    }

    /** Google's polyline code of (lon, lat) points at the given precision. */
    private static String encode(List<double[]> points, double precision) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] point : points) {
            long lat = Math.round(point[1] * precision);
            long lon = Math.round(point[0] * precision);
            for (long delta : new long[]{lat - lastLat, lon - lastLon}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    /** (lat, lon) points of a polyline at the given precision. */
    private static List<double[]> decode(String polyline, double precision) {
        List<double[]> points = new ArrayList<>();
        long[] last = {0, 0};
        int index = 0;
        while (index < polyline.length()) {
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0;
                int b;
                do {
                    b = polyline.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                last[k] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            points.add(new double[]{last[0] / precision, last[1] / precision});
        }
        return points;
    }

    private static JsonArray pair(double first, double second) {
        JsonArray pair = new JsonArray();
        pair.add(first);
        pair.add(second);
        return pair;
    }

    private static String name(JsonObject place) {
        return place.get("name").getAsString();
    }

    private static double lat(JsonObject place) {
        return place.get("lat").getAsDouble();
    }

    private static double lon(JsonObject place) {
        return place.get("lon").getAsDouble();
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
