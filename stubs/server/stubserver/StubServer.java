package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the app's servers (the CDN, the XML web service and Google's place and geocode API):
 * one HTTPS server on localhost that answers from its data file, stubs/server/data.xml, and keeps
 * what it is sent while it runs. {@link #pointAppAtIt()} sets the app's settings to its address.
 */
public final class StubServer {
    private static final String PASSWORD = "changeit";

    private final HttpsServer server;
    final Document data;
    /** The configuration's Last-Modified: when the data file was read, to the second. */
    private final long configModified = System.currentTimeMillis() / 1000 * 1000;
    /** The web service's functions (var1), each given the values var2… */
    private final Map<String, Function> functions = new HashMap<>();
    /** The e-mails the web service has sent, as "function address". */
    final List<String> mails = new ArrayList<>();

    interface Function {
        String call(List<String> values);
    }

    private StubServer(File dataFile, File keyStore) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ws/6.0.1/getcountriesdata/", this::countries);
        server.createContext("/android/android.php", exchange -> service(exchange, "<PHONE_PASSWORD>"));
        server.createContext("/androidtablet/at.php", exchange -> service(exchange, "<TABLET_PASSWORD>"));
        functions.put("userauth", this::userauth);
        functions.put("createaccount", this::createaccount);
        functions.put("resetpassword", this::resetpassword);
        functions.put("resendverificationemail", this::resendverificationemail);
        functions.put("getdatafromgeolocation", this::getdatafromgeolocation);
        functions.put("getdeliveryareasselect", this::getdeliveryareasselect);
        new MenuService(this);
        new CheckoutService(this);
        new SidebarService(this);
        new HistoryService(this);
        new RestaurantListService(this);
        new GoogleService(this);
    }

    /** Adds a web-service function (var1) of another part of the server. */
    void function(String name, Function function) {
        functions.put(name, function);
    }

    /** The web-service function of that name, or null. */
    Function function(String name) {
        return functions.get(name);
    }

    /** Adds a path of another part of the server. */
    void path(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Starts a server on a free port of localhost, with the data file and certificate of this checkout. */
    public static StubServer start() throws Exception {
        StubServer stub = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data.xml")),
                new File(System.getProperty("stubserver.keystore", "target/stub-server.jks")));
        stub.server.start();
        return stub;
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /** Points each of the app's base URLs at this server. */
    public StubServer pointAppAtIt() {
        System.setProperty("telvinor.cdn.url", url());
        System.setProperty("telvinor.ws.url", url());
        System.setProperty("telvinor.google.url", url() + "/maps/api/");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** GET /ws/6.0.1/getcountriesdata/{lang}: the configuration, or 304 when the app's copy is current. */
    private void countries(HttpExchange exchange) throws IOException {
        String since = exchange.getRequestHeaders().getFirst("if-modified-since");
        if (since != null && !since.isEmpty() && parseDate(since) >= configModified) {
            reply(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", httpDate(configModified));
        reply(exchange, 200, xml(child(data.getDocumentElement(), "cf")));
    }

    /** The e-mails sent so far. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /**
     * POST of the web service: var0 the signature (md5 of var1… and the password), var1 the function,
     * var2… its values. The reply is the function's element, or nok with an error.
     */
    private void service(HttpExchange exchange, String password) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        List<String> values = new ArrayList<>();
        StringBuilder signed = new StringBuilder();
        for (int i = 2; form.containsKey("var" + i); i++) {
            values.add(form.get("var" + i));
        }
        for (int i = 1; form.containsKey("var" + i); i++) {
            signed.append(form.get("var" + i));
        }
        Function function = functions.get(form.get("var1"));
        String body;
        if (!md5(signed + password).equalsIgnoreCase(form.get("var0"))) {
            body = error("9001", "Wrong signature");
        } else if (function == null) {
            body = error("9002", "Unknown function " + form.get("var1"));
        } else {
            synchronized (this) {
                body = function.call(values);
            }
        }
        reply(exchange, 200, body);
    }

    /** userauth: userName, credentials, country, clientId, siteCode, social 1/0, socialType, socialToken. */
    private String userauth(List<String> v) {
        if ("1".equals(v.get(5))) {
            Element user = user("fb", v.get(7));
            if (user == null && (user = user("fu", v.get(7))) != null) {
                if (!v.get(1).equals(child(user, "pw").getTextContent())) {
                    return error("5102", "Password needed to link the Facebook account");
                }
                user.appendChild(data.createElement("fb")).setTextContent(v.get(7));
                return "<ua>" + login(user) + "<sl>1</sl><sr>6</sr></ua>";
            }
            return user == null ? "<ua><sl>1</sl><sr>4</sr></ua>" : "<ua>" + login(user) + "<sl>1</sl><sr>5</sr></ua>";
        }
        Element user = user("un", v.get(0));
        if (user == null) {
            return error("5101", "Unknown e-mail address");
        }
        String password = child(user, "pw").getTextContent();
        String token = child(user, "tk") == null ? null : child(user, "tk").getTextContent();
        String credentials = v.get(1);
        if (!credentials.equals(password) && !credentials.equals(md5(password)) && !credentials.equals(token)) {
            return error("5102", "Wrong password");
        }
        if (!"1".equals(child(user, "vf").getTextContent())) {
            return error("5", "E-mail address not verified");
        }
        if (child(user, "ex") != null) {
            return error("5103", "Session expired");
        }
        return "<ua>" + login(user) + "<sl>0</sl><sr>0</sr></ua>";
    }

    /** Gives the user a new token (its credentials from now on) and writes it out. */
    private String login(Element user) {
        Element token = child(user, "tk");
        if (token == null) {
            token = (Element) user.appendChild(data.createElement("tk"));
        }
        token.setTextContent(UUID.randomUUID().toString());
        return userXml(user);
    }

    /** createaccount: email, password, name, country, siteCode, languageCode. A new account is unverified. */
    private String createaccount(List<String> v) {
        String email = v.get(0).trim();
        if (v.get(2).trim().isEmpty()) {
            return error("10022", "Name missing");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("10024", "Invalid e-mail address");
        }
        if (!v.get(1).matches("(?=.*[A-Za-z])(?=.*[0-9]).{8,}")) {
            return error("10023", "Password needs 8 characters with a letter and a digit");
        }
        if (user("un", email) != null) {
            return error("10021", "E-mail address already used");
        }
        Element users = child(child(data.getDocumentElement(), "ws"), "users");
        Element user = (Element) users.appendChild(data.createElement("us"));
        String[][] fields = {{"id", "" + (users.getElementsByTagName("us").getLength())}, {"un", email}, {"ml", email},
                {"pw", v.get(1)}, {"nm", v.get(2).trim()}, {"fn", v.get(2).trim().split(" ", 2)[0]},
                {"ln", v.get(2).trim().contains(" ") ? v.get(2).trim().split(" ", 2)[1] : ""}, {"vf", "0"}, {"oo", "0"}};
        for (String[] field : fields) {
            user.appendChild(data.createElement(field[0])).setTextContent(field[1]);
        }
        mails.add("createaccount " + email);
        return "<ca>" + userXml(user) + "<av>0</av></ca>";
    }

    /** resetpassword: email, country, language, siteCode. */
    private String resetpassword(List<String> v) {
        if (!v.get(0).contains("@")) {
            return error("4", "Invalid e-mail address");
        }
        Element user = user("un", v.get(0));
        if (user == null) {
            return error("3", "Unknown e-mail address");
        }
        if (!"1".equals(child(user, "vf").getTextContent())) {
            return error("5", "E-mail address not verified");
        }
        mails.add("resetpassword " + v.get(0));
        return "<ok><su>1</su></ok>";
    }

    /** resendverificationemail: email, country, siteCode, languageCode. Sent only to an unverified account. */
    private String resendverificationemail(List<String> v) {
        Element user = user("un", v.get(0));
        if (user == null || "1".equals(child(user, "vf").getTextContent())) {
            return "<ok><su>0</su></ok>";
        }
        mails.add("resendverificationemail " + v.get(0));
        return "<ok><su>1</su></ok>";
    }

    /** getdatafromgeolocation: latitude, longitude, country internal code. The nearest place of that country. */
    private String getdatafromgeolocation(List<String> v) {
        String iso = null;
        for (Element country : children(child(child(data.getDocumentElement(), "cf"), "cs"), "cd")) {
            if (child(country, "ic").getTextContent().equals(v.get(2))) {
                iso = child(country, "cy").getTextContent();
            }
        }
        double lat = Double.parseDouble(v.get(0));
        double lng = Double.parseDouble(v.get(1));
        Element nearest = null;
        double best = Double.MAX_VALUE;
        for (Element place : children(child(child(data.getDocumentElement(), "ws"), "places"), "gl")) {
            double dLat = Double.parseDouble(child(place, "la").getTextContent()) - lat;
            double dLng = (Double.parseDouble(child(place, "lo").getTextContent()) - lng) * Math.cos(Math.toRadians(lat));
            if (child(place, "cy").getTextContent().equals(iso) && dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        if (nearest == null) {
            return error("6", "No postcode found for this location");
        }
        return "<gl>" + element(nearest, "st") + element(nearest, "pc") + element(nearest, "ci") + element(nearest, "cy") + "</gl>";
    }

    /** getdeliveryareasselect: country, language, parent node id (empty: the cities), "5". */
    private String getdeliveryareasselect(List<String> v) {
        Element tree = child(child(data.getDocumentElement(), "ws"), "vn");
        String type = "5";
        if (!v.get(2).isEmpty() && !v.get(2).equals("0")) {
            Element city = null;
            for (Element node : children(tree, "im")) {
                if (v.get(2).equals(child(node, "id").getTextContent()) || v.get(2).equals(child(node, "nm").getTextContent())) {
                    city = node;
                }
            }
            if (city == null) {
                return error("7", "Unknown area " + v.get(2));
            }
            tree = city;
            type = "22";
        }
        StringBuilder out = new StringBuilder("<dd><tp>" + type + "</tp><ls>");
        for (Element node : children(tree, "im")) {
            out.append("<im>").append(element(node, "id")).append(element(node, "nm"))
                    .append("<en>").append(type.equals("22") ? 1 : 0).append("</en></im>");
        }
        return out.append("</ls></dd>").toString();
    }

    /** The user whose element name has this text (user names ignore case), or null. */
    Element user(String name, String value) {
        for (Element user : children(child(child(data.getDocumentElement(), "ws"), "users"), "us")) {
            Element field = child(user, name);
            if (field != null && field.getTextContent().equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    /** A user as the app reads it: id, un, ml, nm, fn, ln, tk, oo (never the password). */
    private static String userXml(Element user) {
        StringBuilder out = new StringBuilder("<us>");
        for (String name : new String[]{"id", "un", "ml", "nm", "fn", "ln", "tk", "oo"}) {
            out.append(element(user, name));
        }
        return out.append("</us>").toString();
    }

    static String element(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? "" : xml(child);
    }

    static String error(String code, String text) {
        return "<nok version=\"5.16\" generator=\"stubserver\"><error><errorid>" + code + "</errorid><errortext>" + text.replace("&", "&amp;").replace("<", "&lt;")
                + "</errortext></error></nok>";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) list.add((Element) n);
        }
        return list;
    }

    static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    static String xml(Node node) {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body, "text/xml; charset=utf-8");
    }

    static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SimpleDateFormat httpFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String httpDate(long time) {
        return httpFormat().format(new Date(time));
    }

    private static long parseDate(String date) {
        try {
            return httpFormat().parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
