package stubserver;

import org.w3c.dom.Element;

import java.util.List;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;
import static stubserver.StubServer.error;

/**
 * The side menu's functions: old guest orders, loyalty points, the newsletter, the legal pages; and the link of the
 * verification e-mail (GET /verify?email=…). Reads and keeps its data under sidebar in data.xml.
 */
final class SidebarService {
    private final StubServer server;
    private final Element sidebar;

    SidebarService(StubServer server) {
        this.server = server;
        sidebar = child(server.data.getDocumentElement(), "sidebar");
        server.function("importoldorders", this::importoldorders);
        server.function("getloyaltypoints", this::getloyaltypoints);
        server.function("personalinformation", this::personalinformation);
        server.function("geturls", this::geturls);
        server.path("/verify", exchange -> {
            String email = exchange.getRequestURI().getQuery().replaceFirst("^email=", "");
            Element user;
            synchronized (server) {
                user = server.user("un", email);
                if (user != null) child(user, "vf").setTextContent("1");
            }
            StubServer.reply(exchange, user == null ? 404 : 200, "");
        });
    }

    /** The logged-in user of userName and token, or null. */
    private Element account(String userName, String token) {
        Element user = server.user("un", userName);
        return user != null && child(user, "tk") != null && child(user, "tk").getTextContent().equals(token) ? user : null;
    }

    /** importoldorders: userName, credentials, country, clientId, siteCode. Moves the guest orders to the account. */
    private String importoldorders(List<String> v) {
        if (server.user("un", v.get(0)) == null) return error("5101", "Unknown e-mail address");
        Element user = account(v.get(0), v.get(1));
        if (user == null) return error("5103", "Session expired");
        child(user, "oo").setTextContent("0");
        return "<ok><su>1</su></ok>";
    }

    /** getloyaltypoints: email, token, internal country code, language. */
    private String getloyaltypoints(List<String> v) {
        Element user = account(v.get(0), v.get(1));
        Element points = null;
        for (Element p : children(child(sidebar, "loyalty"), "pt")) {
            if (user != null && child(p, "ml").getTextContent().equalsIgnoreCase(v.get(0))) points = p;
        }
        return "<lp><av>" + (points != null) + "</av>" + (points == null ? "" : "<pt>" + child(points, "n").getTextContent() + "</pt>")
                + "<url>" + server.url() + "/shop/" + v.get(3) + "</url><oe>false</oe></lp>";
    }

    /** personalinformation: email, logged in 1/0, subscribe 1/0 or empty to read, country, siteCode, language. */
    private String personalinformation(List<String> v) {
        Element list = child(sidebar, "newsletter");
        Element found = null;
        for (Element ml : children(list, "ml")) {
            if (ml.getTextContent().equalsIgnoreCase(v.get(0))) found = ml;
        }
        if ("1".equals(v.get(2)) && found == null) {
            found = (Element) list.appendChild(server.data.createElement("ml"));
            found.setTextContent(v.get(0));
        } else if ("0".equals(v.get(2)) && found != null) {
            list.removeChild(found);
            found = null;
        }
        Element user = "1".equals(v.get(1)) ? server.user("ml", v.get(0)) : null;
        return "<pi><su>" + (found != null) + "</su>" + (user == null ? "" : "<ci>" + child(user, "id").getTextContent() + "</ci>") + "</pi>";
    }

    /** geturls: country code, language: the country's legal pages in that language. */
    private String geturls(List<String> v) {
        for (Element pages : children(child(sidebar, "legal"), "lu")) {
            if (pages.getAttribute("ic").equalsIgnoreCase(v.get(0))) {
                StringBuilder out = new StringBuilder("<lu>");
                for (String name : new String[]{"colofon", "disclaimer", "privacy"}) {
                    out.append('<').append(name).append('>').append(child(pages, name).getTextContent().replace("{lang}", v.get(1)))
                            .append("</").append(name).append('>');
                }
                return out.append("</lu>").toString();
            }
        }
        return error("1", "Unknown country " + v.get(0));
    }
}
