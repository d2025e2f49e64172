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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
    private final Document data;
    /** The configuration's Last-Modified: when the data file was read, to the second. */
    private final long configModified = System.currentTimeMillis() / 1000 * 1000;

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

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    private static String xml(Node node) {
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

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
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
