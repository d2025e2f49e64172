package stubserver;

import org.w3c.dom.Element;

import java.util.Calendar;
import java.util.List;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;
import static stubserver.StubServer.element;

/**
 * The restaurant list of the web service: the restaurants of the data file that deliver to the
 * searched postcode area or whose polygon holds the searched position, with distance, open status
 * from their hours, and delivery costs.
 */
final class RestaurantListService {
    private final StubServer server;

    RestaurantListService(StubServer server) {
        this.server = server;
        server.function("getrestaurants", this::getrestaurants);
    }

    /** getrestaurants: postcode (or Vietnam district id or name), latitude, longitude, country internal code (empty: any), language. */
    private String getrestaurants(List<String> v) {
        String postcode = v.get(0).replace(" ", "").toUpperCase();
        double lat = Double.parseDouble(v.get(1));
        double lng = Double.parseDouble(v.get(2));
        StringBuilder out = new StringBuilder("<rs>").append(searched(postcode, v.get(0)));
        for (Element rt : children(child(server.data.getDocumentElement(), "restaurants"), "rt")) {
            if (!v.get(3).isEmpty() && !child(rt, "ic").getTextContent().equals(v.get(3))) continue;
            boolean area = false;
            for (Element pc : children(child(child(rt, "dc"), "pp"), "pc")) {
                area |= !postcode.isEmpty() && postcode.startsWith(pc.getTextContent());
            }
            int polygon = 0;
            if (child(rt, "py") != null) {
                polygon = lat == 0 && lng == 0 ? 3 : inside(child(rt, "py").getTextContent(), lat, lng) ? 1 : 2;
            }
            if (area || polygon == 1) out.append(restaurant(rt, lat, lng, polygon));
        }
        return out.append("</rs>").toString();
    }

    private String restaurant(Element rt, double lat, double lng, int polygon) {
        Element ad = child(rt, "ad");
        double distance = lat == 0 && lng == 0 ? 0 : km(lat, lng, num(ad, "la"), num(ad, "lo"));
        String hours = child(rt, "oh").getTextContent();
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        String status = "<oc>0</oc>";
        if (!hours.isEmpty()) {
            int open = minutes(hours.substring(0, 5));
            int close = minutes(hours.substring(6));
            status = now >= open && now <= close ? "<oc>1</oc>" : now < open ? "<oc>2</oc><oa>" + hours.substring(0, 5) + ":00</oa>" : status;
        }
        Element dc = child(rt, "dc");
        String cost = child(child(dc, "co"), "ct").getTextContent();
        StringBuilder out = new StringBuilder("<rt>");
        for (String name : new String[]{"id", "nm", "lo", "rv", "bd", "est", "tip", "new", "ad", "cs", "sc", "dc", "pm", "ck"}) {
            out.append(element(rt, name));
        }
        return out.append("<op>1</op><ply>").append(polygon).append("</ply><ds>").append(distance).append("</ds>")
                .append("<dm><ah>").append(child(rt, "ah").getTextContent()).append("</ah><dl>").append(status)
                .append("</dl><pu>").append(status).append("</pu></dm>")
                .append("<sr><s1>").append(num(rt, "rv") * Math.log(1 + num(rt, "bd"))).append("</s1><s2>").append(num(rt, "id"))
                .append("</s2><s3>").append(num(rt, "rv")).append("</s3><s4>").append(distance).append("</s4><s5>").append(num(rt, "bd"))
                .append("</s5><s6>").append(num(rt, "ap")).append("</s6><s7>").append(cost).append("</s7><s8>").append(num(dc, "ma"))
                .append("</s8><s9>").append(num(rt, "est")).append("</s9></sr></rt>").toString();
    }

    /** The searched location: the postcode, and for a Vietnam district id (or name, as a position gives it) its city and district. */
    private String searched(String postcode, String district) {
        for (Element city : children(child(child(server.data.getDocumentElement(), "ws"), "vn"), "im")) {
            for (Element node : children(city, "im")) {
                if (child(node, "id").getTextContent().equals(district) || child(node, "nm").getTextContent().equals(district)) {
                    String id = child(node, "id").getTextContent();
                    return "<cp><pc>" + id + "</pc><ct>" + child(city, "nm").getTextContent() + "</ct><vci>" + child(city, "id").getTextContent()
                            + "</vci><vcn>" + child(city, "nm").getTextContent() + "</vcn><vdi>" + id + "</vdi><vdn>"
                            + child(node, "nm").getTextContent() + "</vdn></cp>";
                }
            }
        }
        return "<cp><pc>" + postcode + "</pc></cp>";
    }

    /** Whether the point lies in the polygon "lat,lng lat,lng …" (ray casting). */
    static boolean inside(String polygon, double lat, double lng) {
        String[] points = polygon.trim().split("\\s+");
        boolean in = false;
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            String[] a = points[i].split(",");
            String[] b = points[j].split(",");
            double aLat = Double.parseDouble(a[0]), aLng = Double.parseDouble(a[1]);
            double bLat = Double.parseDouble(b[0]), bLng = Double.parseDouble(b[1]);
            if ((aLng > lng) != (bLng > lng) && lat < (bLat - aLat) * (lng - aLng) / (bLng - aLng) + aLat) in = !in;
        }
        return in;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(12742 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
    }

    private static double num(Element parent, String name) {
        return Double.parseDouble(child(parent, name).getTextContent());
    }
}
