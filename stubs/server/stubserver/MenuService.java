package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The menu part of the stand-in server: a restaurant with its menu (getrestaurantdata), its checkout
 * data (getrestaurantdatacheckout) and its reviews by page (CDN), from the restaurants under "menus"
 * in the data file. Today's discounts (ks) are those of all discounts (ak) without a weekday or with today's.
 */
final class MenuService {
    private static final int REVIEWS_PER_PAGE = 3;
    private final StubServer server;

    MenuService(StubServer server) {
        this.server = server;
        server.function("getrestaurantdata", v -> restaurant(v, true));
        server.function("getrestaurantdatacheckout", v -> restaurant(v, false));
        server.path("/ws/6.0/restaurantreviews/", this::reviews);
    }

    private Element find(String id) {
        for (Element rd : StubServer.children(StubServer.child(server.data.getDocumentElement(), "menus"), "rd")) {
            if (StubServer.child(rd, "ri").getTextContent().equals(id)) {
                return rd;
            }
        }
        return null;
    }

    /** restaurantId, postcode, "1", latitude, longitude, clientId, accurate: the restaurant, with its menu when asked. */
    private String restaurant(List<String> v, boolean withMenu) {
        Element rd = find(v.get(0));
        if (rd == null) {
            return StubServer.error("8", "Unknown restaurant " + v.get(0));
        }
        String weekday = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        StringBuilder out = new StringBuilder("<rd>");
        for (String name : new String[]{"ri", "nm", "bn", "ck", "oo", "ad", "dm", "dc", "pm"}) {
            out.append(StubServer.element(rd, name));
        }
        out.append("<ct>").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append("</ct><wd>").append(weekday).append("</wd>");
        Element mc = StubServer.child(rd, "mc");
        if (withMenu && mc != null) {
            Element cs = StubServer.child(mc, "cs");
            out.append("<mc><cs>");
            for (Element ct : StubServer.children(cs, "ct")) {
                out.append(StubServer.xml(ct));
            }
            StringBuilder today = new StringBuilder();
            Element ak = StubServer.child(cs, "ak");
            if (ak != null) {
                for (Element kk : StubServer.children(ak, "kk")) {
                    Element wd = StubServer.child(kk, "wd");
                    if (wd == null || wd.getTextContent().equals(weekday)) {
                        today.append(StubServer.xml(kk));
                    }
                }
                out.append(StubServer.xml(ak));
            }
            out.append("<ks>").append(today).append("</ks></cs>").append(StubServer.element(mc, "pb")).append("</mc>").append(StubServer.element(rd, "pd"));
        }
        return out.append("</rd>").toString();
    }

    /** /ws/6.0/restaurantreviews/{id}/{page}: a page of the restaurant's reviews (rr/rv), empty after the last. */
    private void reviews(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Element rd = find(parts[parts.length - 2]);
        int page = Integer.parseInt(parts[parts.length - 1]);
        StringBuilder out = new StringBuilder("<rr>");
        List<Element> reviews = rd == null || StubServer.child(rd, "rr") == null ? new java.util.ArrayList<>() : StubServer.children(StubServer.child(rd, "rr"), "rv");
        for (int i = page * REVIEWS_PER_PAGE; i < Math.min(reviews.size(), (page + 1) * REVIEWS_PER_PAGE); i++) {
            out.append(StubServer.xml(reviews.get(i)));
        }
        StubServer.reply(exchange, rd == null ? 404 : 200, out.append("</rr>").toString());
    }
}
