/*
 * Answers from the places in the server stub's data file, reread on each call, not from a
 * geocoding service as Android's Geocoder does.
 */
package stubserver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import static stubserver.StubServer.child;
import static stubserver.StubServer.children;

/**
 * Stand-in for the platform's Geocoder (a Robolectric shadow): answers from the places of the
 * stand-in server's data file, the nearest within 5 km of a position, or those whose city a name holds.
 */
@Implements(Geocoder.class)
public class StubGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
        return find(null, latitude, longitude, maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws Exception {
        // A null name becomes a search near 0,0 here, whereas Android's Geocoder throws
        // IllegalArgumentException instead.
        return find(name, 0, 0, maxResults);
    }

    private List<Address> find(String name, double latitude, double longitude, int maxResults) throws Exception {
        List<Address> found = new ArrayList<>();
        Element places = child(child(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(System.getProperty("stubserver.data", "stubs/server/data.xml"))).getDocumentElement(), "ws"), "places");
        for (Element place : children(places, "gl")) {
            double lat = Double.parseDouble(child(place, "la").getTextContent());
            double lng = Double.parseDouble(child(place, "lo").getTextContent());
            boolean match = name == null ? Math.hypot(lat - latitude, (lng - longitude) * Math.cos(Math.toRadians(lat))) * 111 < 5
                    : name.contains(child(place, "ci").getTextContent());
            if (match && found.size() < maxResults) {
                Address address = new Address(Locale.ROOT);
                address.setCountryCode(child(place, "cy").getTextContent());
                address.setPostalCode(child(place, "pc").getTextContent());
                address.setLocality(child(place, "ci").getTextContent());
                address.setAdminArea(child(place, "ci").getTextContent());
                address.setSubAdminArea(child(place, "di") != null ? child(place, "di").getTextContent() : null);
                address.setThoroughfare(child(place, "st").getTextContent());
                address.setLatitude(lat);
                address.setLongitude(lng);
                found.add(address);
            }
        }
        return found;
    }
}
