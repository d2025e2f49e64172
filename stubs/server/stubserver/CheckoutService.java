package stubserver;

import org.w3c.dom.Element;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;
import static stubserver.StubServer.element;
import static stubserver.StubServer.error;
import static stubserver.StubServer.xml;

/**
 * Checkout of the web service, from the data file's checkout element: the restaurants' checkout data
 * with today's time windows, server time, users' saved addresses, vouchers, iDEAL banks, saved payments, the orders placed
 * (kept while it runs, their total computed from the size prices) and the online payments' state,
 * which the payment page (/pay) sets before it sends the user back to the app's scheme.
 */
public final class CheckoutService {
    private static final Map<String, Integer> STATUS = Map.of("expired", 3, "cancelled", 5, "pending", 6, "failed", 9);
    private final StubServer server;
    private final Element checkout;
    /** Orders by order id: values sent, total, and for online payments the payment state. */
    final Map<String, Map<String, String>> orders = new HashMap<>();
    private final List<String> saved = new ArrayList<>();

    CheckoutService(StubServer server) {
        this.server = server;
        checkout = child(child(server.data.getDocumentElement(), "ws"), "checkout");
        for (Element method : children(child(checkout, "saved"), "pm")) saved.add(method.getTextContent());
        StubServer.Function menus = server.function("getrestaurantdatacheckout");
        server.function("getrestaurantdatacheckout", v -> restaurant(v.get(0)) == null && menus != null ? menus.call(v) : restaurant(v));
        server.function("getcurrenttime", v -> {
            Element rd = restaurant(v.get(1));
            return rd == null ? error("2", "Unknown restaurant") : "<tm><ct>" + now() + "</ct><oc>"
                    + open(child(child(rd, "dm"), v.get(2).equals("1") ? "pu" : "dl")) + "</oc></tm>";
        });
        server.function("getidealmobielbanks", v -> "<bk>" + xmlOf(children(child(checkout, "banks"), "ba")) + "</bk>");
        server.function("recurringpayments", v -> {
            if (v.get(0).equals("delete")) saved.remove(v.get(1));
            return "<rc>" + (saved.isEmpty() ? "" : "<pm>" + String.join("</pm><pm>", saved) + "</pm>") + "</rc>";
        });
        server.function("getaddresslist", v -> {
            Element user = server.user("ml", v.get(0));
            if (user == null || !v.get(1).equals(child(user, "pw").getTextContent())
                    && (child(user, "tk") == null || !v.get(1).equals(child(user, "tk").getTextContent()))) return error("5102", "Wrong password");
            List<Element> mine = new ArrayList<>();
            for (Element ua : children(child(checkout, "addresses"), "ua")) if (child(ua, "ml").getTextContent().equalsIgnoreCase(v.get(0))) mine.add(ua);
            return "<al>" + element(user, "fn") + element(user, "ln") + xmlOf(mine) + "</al>";
        });
        server.function("checkvoucher", this::voucher);
        server.function("placeorder", this::order);
        server.function("reserveorder", this::order);
        for (String method : new String[]{"creditcard", "ideal", "paypal", "sofort", "mrcash", "momo", "androidpay", "payu"}) {
            server.function(method + "mobiel", this::status);
        }
        server.path("/pay", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) query.put(pair.split("=")[0], pair.split("=")[1]);
            synchronized (server) {
                orders.get(query.get("ec")).put("state", query.get("result"));
            }
            exchange.getResponseHeaders().set("Location", "telvinor://pay?ec=" + query.get("ec") + "&reference=0");
            StubServer.reply(exchange, 302, null);
        });
    }

    /** Now, or today at the time a test set (clock). */
    private String now() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        return child(checkout, "clock") == null ? now : now.substring(0, 11) + child(checkout, "clock").getTextContent();
    }

    /** Sets the clock (HH:mm:ss of today) and each restaurant's windows ("HH:mm-HH:mm") for both modes. */
    public static void today(StubServer server, String time, String... windows) {
        Element checkout = child(child(server.data.getDocumentElement(), "ws"), "checkout");
        if (child(checkout, "clock") == null) checkout.appendChild(server.data.createElement("clock"));
        child(checkout, "clock").setTextContent(time);
        for (Element rd : children(checkout, "rd")) for (String name : new String[]{"dl", "pu"}) {
            Element mode = child(child(rd, "dm"), name);
            for (Element ti : children(mode, "ti")) mode.removeChild(ti);
            for (String window : windows) {
                Element ti = (Element) mode.appendChild(server.data.createElement("ti"));
                ti.appendChild(server.data.createElement("st")).setTextContent(window.split("-")[0]);
                ti.appendChild(server.data.createElement("et")).setTextContent(window.split("-")[1]);
            }
        }
    }

    /** Open status at the clock: 1 within a window, 2 before a later one, else 0 (closed). */
    private String open(Element mode) {
        String now = now().substring(11, 16), open = "0";
        for (Element ti : children(mode, "ti")) {
            if (now.compareTo(child(ti, "et").getTextContent()) >= 0) continue;
            if (now.compareTo(child(ti, "st").getTextContent()) >= 0) return "1";
            open = "2";
        }
        return open;
    }

    private static String xmlOf(List<Element> elements) {
        StringBuilder out = new StringBuilder();
        for (Element element : elements) out.append(xml(element));
        return out.toString();
    }

    private Element restaurant(String id) {
        for (Element rd : children(checkout, "rd")) {
            if (child(rd, "ri").getTextContent().equals(id)) return rd;
        }
        return null;
    }

    /** getrestaurantdatacheckout: restaurant id, postcode, "1", lat, lon, client id, accurate. Time windows (HH:mm) are today's. */
    private String restaurant(List<String> v) {
        Element rd = restaurant(v.get(0));
        if (rd == null) return error("2", "Unknown restaurant");
        for (String mode : new String[]{"dl", "pu"}) child(child(child(rd, "dm"), mode), "oc").setTextContent(open(child(child(rd, "dm"), mode)));
        String today = now().substring(0, 11);
        String out = xml(rd).replaceAll("<(st|et)>(\\d\\d:\\d\\d)</", "<$1>" + today + "$2:00</");
        return out.replace("</rd>", "<ct>" + now() + "</ct><wd>" + new SimpleDateFormat("u").format(new Date()) + "</wd></rd>");
    }

    /** checkvoucher: code, site code, restaurant id, email, customer id, product ids. */
    private String voucher(List<String> v) {
        String today = now().substring(0, 10);
        for (Element vc : children(child(checkout, "vouchers"), "vc")) {
            if (!child(vc, "cd").getTextContent().equalsIgnoreCase(v.get(0).trim())) continue;
            String text = child(vc, "ex") == null ? "" : child(vc, "ex").getTextContent();
            if (!text.isEmpty() && text.compareTo(today) < 0) return error("1302", text);
            text = child(vc, "sd") == null ? "" : child(vc, "sd").getTextContent();
            if (text.compareTo(today) > 0) return error("1317", text);
            if (child(vc, "cn") != null && child(vc, "cn").getTextContent().equals("0")) return error("1303", "Used up");
            if (child(vc, "cc") != null && new BigDecimal(child(vc, "cc").getTextContent()).signum() <= 0) return error("1304", "No credit left");
            if (child(vc, "ri") != null && !child(vc, "ri").getTextContent().equals(v.get(2))) {
                return error("1311", child(vc, "rn").getTextContent());
            }
            if (child(vc, "pi") != null && !List.of(v.get(5).split(",")).contains(child(vc, "pi").getTextContent())) {
                return error("1310", child(vc, "pn").getTextContent());
            }
            return "<vc>" + element(vc, "cd") + element(vc, "tp") + element(vc, "ic") + element(vc, "cc") + element(vc, "dp")
                    + element(vc, "da") + element(vc, "ma") + element(vc, "pi") + "</vc>";
        }
        return error("1301", "Unknown voucher");
    }

    /** placeorder / reserveorder: the order's values (var2…); 14 restaurant id, 15 "size,choice;…", 20 payment method; mails the order's e-mail (8). */
    private String order(List<String> v) {
        Element rd = restaurant(v.get(13));
        if (rd == null) return error("2", "Unknown restaurant");
        BigDecimal total = BigDecimal.ZERO;
        for (String line : v.get(14).split(";")) {
            if (line.isEmpty()) continue;
            Element size = null;
            for (Element sz : children(child(checkout, "sizes"), "sz")) {
                if (child(sz, "id").getTextContent().equals(line.split(",")[0])) size = sz;
            }
            if (size == null) return error("3", "Unknown product " + line);
            total = total.add(new BigDecimal(child(size, "pr").getTextContent()));
        }
        String id = String.valueOf(1000 + orders.size());
        Map<String, String> order = new HashMap<>();
        String[] names = {"name", "company", "street", "", "postcode", "city", "phone", "email", "time", "part", "remarks"};
        for (int i = 0; i < names.length; i++) order.put(names[i], v.get(i + 1));
        order.put("restaurant", v.get(13));
        order.put("method", v.get(19));
        order.put("total", total.toString());
        orders.put(id, order);
        server.mails.add("order " + v.get(8));
        int method = Integer.parseInt(v.get(19));
        if (List.of(3, 6, 15, 16, 18, 30, 31, 33).contains(method)) {
            order.put("state", "open");
            return "<po><pu>" + server.url() + "/pay?ec=" + id + "</pu><ep>0</ep><rp>0</rp><ft>https://track.example/" + id + "</ft></po>";
        }
        return "<po><oi>" + id + "</oi><on>T" + id + "</on><cid>C" + id + "</cid><ci>client-" + id + "</ci><ft>https://track.example/" + id + "</ft></po>";
    }

    /** <method>mobiel: unique payment id (…). An open payment is pending; error id = method * 100 + status. */
    private String status(List<String> v) {
        Map<String, String> order = orders.get(v.get(0));
        if (order == null) return error("0", "Unknown payment");
        String state = order.get("state");
        if (state.equals("paid")) {
            return "<ps><oi>" + v.get(0) + "</oi><on>T" + v.get(0) + "</on><cid>C" + v.get(0) + "</cid><ci>client-" + v.get(0) + "</ci>"
                    + xml(restaurant(order.get("restaurant"))) + "</ps>";
        }
        return error(String.valueOf(Integer.parseInt(order.get("method")) * 100 + STATUS.getOrDefault(state, 6)), state);
    }
}
