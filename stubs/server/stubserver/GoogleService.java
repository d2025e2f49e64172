/*
 * Unlike Google's service, this stub needs no API key, ignores parameters such as language, and
 * answers only from the places in its data file.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;

/**
 * Google's place and geocode API (GET /maps/api/…/json) in its JSON shape, from the places of the data file (ws/places/gl):
 * place autocomplete (the places of the country whose address holds the input), place details (by reference, the place's id),
 * geocode (the places whose street or city the address holds) and reverse geocode (the nearest place within 5 km).
 */
final class GoogleService {
    private final StubServer server;

    GoogleService(StubServer server) {
        this.server = server;
        server.path("/maps/api/", this::answer);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath().substring("/maps/api/".length());
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> found = new ArrayList<>();
        synchronized (server) {
            for (Element place : children(child(child(server.data.getDocumentElement(), "ws"), "places"), "gl")) {
                String address = text(place, "st") + ", " + text(place, "pc") + " " + text(place, "ci");
                if (path.equals("place/autocomplete/json")) {
                    int at = address.toLowerCase(Locale.ROOT).indexOf(query.get("input").toLowerCase(Locale.ROOT));
                    if (at >= 0 && query.get("components").equals("country:" + text(place, "cy"))) {
                        found.add(Map.of("description", address + ", " + text(place, "cy"), "reference", text(place, "id"), "place_id", text(place, "id"),
                                "matched_substrings", List.of(Map.of("offset", at, "length", query.get("input").length()))));
                    }
                } else if (path.equals("place/details/json") && text(place, "id").equals(query.get("reference"))) {
                    out.put("result", result(place));
                } else if (path.equals("geocode/json") && query.containsKey("address")) {
                    String text = query.get("address").toLowerCase(Locale.ROOT);
                    if (text.contains(text(place, "st").toLowerCase(Locale.ROOT)) || text.contains(text(place, "ci").toLowerCase(Locale.ROOT))) {
                        found.add(result(place));
                    }
                } else if (path.equals("geocode/json") && query.containsKey("latlng")) {
                    String[] position = query.get("latlng").split(",");
                    double lat = Double.parseDouble(position[0]);
                    double lng = Double.parseDouble(position[1]);
                    double dLat = Double.parseDouble(text(place, "la")) - lat;
                    double dLng = (Double.parseDouble(text(place, "lo")) - lng) * Math.cos(Math.toRadians(lat));
                    // Google answers reverse geocoding for farther points too; here a place counts
                    // only within about 5 km (111 km per degree, a flat approximation), and
                    // matches keep data-file order.
                    if (Math.hypot(dLat, dLng) * 111 < 5) found.add(result(place));
                }
            }
        }
        if (path.equals("place/autocomplete/json")) {
            out.put("predictions", found);
        } else if (path.startsWith("geocode/")) {
            out.put("results", found);
        }
        out.put("status", found.isEmpty() && !out.containsKey("result") ? "ZERO_RESULTS" : "OK");
        StubServer.reply(exchange, 200, new Gson().toJson(out), "application/json; charset=utf-8");
    }

    /** A place as a geocode result or place details: its address components, formatted address and position. */
    private static Map<String, Object> result(Element place) {
        List<Object> components = new ArrayList<>();
        String street = text(place, "st");
        String number = street.matches(".* \\d+\\w*") ? street.substring(street.lastIndexOf(' ') + 1) : null;
        if (number != null) components.add(component(number, "street_number"));
        components.add(component(number == null ? street : street.substring(0, street.lastIndexOf(' ')), "route"));
        components.add(component(text(place, "ci"), "locality"));
        // The city also fills administrative_area_level_1, which in Google's answers holds the
        // state or province, and every result below is typed street_address whatever it is.
        components.add(component(text(place, "ci"), "administrative_area_level_1"));
        if (child(place, "di") != null) components.add(component(text(place, "di"), "administrative_area_level_2"));
        components.add(component(text(place, "cy"), "country"));
        components.add(component(text(place, "pc"), "postal_code"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("address_components", components);
        result.put("formatted_address", street + ", " + text(place, "pc") + " " + text(place, "ci") + ", " + text(place, "cy"));
        result.put("geometry", Map.of("location", Map.of("lat", Double.parseDouble(text(place, "la")), "lng", Double.parseDouble(text(place, "lo")))));
        result.put("place_id", text(place, "id"));
        result.put("reference", text(place, "id"));
        result.put("types", List.of("street_address"));
        return result;
    }

    private static Map<String, Object> component(String name, String type) {
        return Map.of("long_name", name, "short_name", name, "types", List.of(type));
    }

    private static String text(Element place, String name) {
        return child(place, name).getTextContent();
    }
}
