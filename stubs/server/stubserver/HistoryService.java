package stubserver;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;
import static stubserver.StubServer.element;
import static stubserver.StubServer.error;

/**
 * Order history and details from the orders of the data file (history/or: ml owner e-mail, ci guest
 * client id, ic country, dt time ordered), ten a page; and the emergency message (emergency/em) that a test switches
 * on in the country configuration.
 */
public final class HistoryService {
    private final StubServer server;

    HistoryService(StubServer server) {
        this.server = server;
        server.function("getorderhistory", this::history);
        server.function("getorderdetails", v -> {
            for (Element order : orders(v)) {
                if (child(order, "id").getTextContent().equals(v.get(3))) {
                    StringBuilder od = new StringBuilder("<od>").append(element(order, "on")).append(element(order, "ft")).append(element(order, "ad"));
                    for (Element product : children(order, "pr")) {
                        od.append("<pr>").append(element(product, "nm")).append(element(product, "id")).append("</pr>");
                    }
                    return od.append("</od>").toString();
                }
            }
            return error("8", "Unknown order " + v.get(3));
        });
    }

    /** getorderhistory: user name and credentials, or guest e-mail and client id; country, page, site code, guest 1/0. */
    private String history(List<String> v) {
        List<Element> orders = orders(v);
        if (orders == null) {
            return error("5102", "Wrong password");
        }
        StringBuilder out = new StringBuilder("<oh>");
        int page = Integer.parseInt(v.get(3));
        for (Element order : orders.subList(Math.min(orders.size(), (page - 1) * 10), Math.min(orders.size(), page * 10))) {
            out.append("<or>").append(element(order, "id")).append(element(order, "on")).append(element(order, "ft"))
                    .append(element(order, "dt")).append(element(order, "rd")).append("</or>");
        }
        return out.append("</oh>").toString();
    }

    /** The orders of the user or guest in the country, or null when the user's credentials are wrong. */
    private List<Element> orders(List<String> v) {
        boolean guest = "1".equals(v.get(v.size() - 1));
        if (!guest) {
            Element user = server.user("un", v.get(0));
            if (user == null || !(v.get(1).equals(child(user, "pw").getTextContent())
                    || child(user, "tk") != null && v.get(1).equals(child(user, "tk").getTextContent()))) {
                return null;
            }
        }
        List<Element> orders = new ArrayList<>();
        for (Element order : children(child(server.data.getDocumentElement(), "history"), "or")) {
            if (child(order, "ml").getTextContent().equalsIgnoreCase(v.get(0)) && child(order, "ic").getTextContent().equals(v.get(2))
                    && (!guest || child(order, "ci").getTextContent().equals(v.get(1)))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** Puts the data file's emergency message (exit or not) into the country configuration. */
    public static void emergency(StubServer server, boolean exit) {
        Element em = (Element) child(child(server.data.getDocumentElement(), "emergency"), "em").cloneNode(true);
        child(em, "ex").setTextContent(String.valueOf(exit));
        child(server.data.getDocumentElement(), "cf").appendChild(em);
    }
}
