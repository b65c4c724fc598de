// Starts the loopback replacements for the servers of the CCDB, GENSAT and AIDB search sources
// (stubs.sources.CcdbReplacement, GensatReplacement, AidbReplacement) on one port, each at the path
// its client posts to, and holds what they share: the data tables, the SOAP envelope and the
// matching of a request's values. Requests sent to it as an HTTP proxy (absolute request URIs) are
// answered too.
package stubs.sources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SourceServers {

    /**
     * Starts the three replacements on 127.0.0.1 at the given port (0: any free port), answering
     * from the data files in dataDir.
     */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/CCDB2DWS/SearchAndGet2DImages_v1_2Service",
                new CcdbReplacement(new File(dataDir, "ccdb-products.tsv")));
        server.createContext("/axis/GensatFullSource.jws", new GensatReplacement(new File(dataDir, "gensat-genes.xml")));
        AidbReplacement aidb = new AidbReplacement(new File(dataDir, "aidb-scan-products.tsv"));
        server.createContext("/AIDBServlets/GetAIDB_data", aidb);
        server.createContext("/AIDBServlets/getAIDBQueryTerm", aidb);
        server.start();
        return server;
    }

    /**
     * Rows of a tab separated file: lines starting with # are skipped, the first other line names
     * the columns.
     */
    static List<Map<String, String>> readTable(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] columns = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * True when nothing is asked for, or when one of the requested alternatives (separated by |)
     * has all its words in the given values, ignoring case.
     */
    static boolean contains(String requested, String... values) {
        if (requested == null || requested.trim().isEmpty()) {
            return true;
        }
        String text = String.join(" ", values).toLowerCase(Locale.ROOT);
        for (String alternative : requested.toLowerCase(Locale.ROOT).split("\\|")) {
            boolean all = !alternative.trim().isEmpty();
            for (String word : alternative.trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when nothing is asked for, or when the value equals one of the requested alternatives
     * (separated by |), ignoring case.
     */
    static boolean equals(String requested, String value) {
        if (requested == null || requested.trim().isEmpty()) {
            return true;
        }
        for (String alternative : requested.split("\\|")) {
            if (alternative.trim().equalsIgnoreCase(value == null ? "" : value.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The operation element of a SOAP request: the first element inside the envelope's Body.
     */
    static Element soapOperation(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
        Element body = firstElement(request.getDocumentElement());
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextElement(body);
        }
        return body == null ? null : firstElement(body);
    }

    /**
     * Text of the child element with this local name, or null when it is absent or marked nil.
     */
    static String argument(Element operation, String name) {
        for (Element child = firstElement(operation); child != null; child = nextElement(child)) {
            if (name.equals(child.getLocalName())) {
                return "true".equals(child.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                        ? null : child.getTextContent();
            }
        }
        return null;
    }

    static Element firstElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    static Element nextElement(Node previous) {
        Node node = previous.getNextSibling();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /**
     * Sends a SOAP 1.1 envelope around the given body content; a fault when status is 500.
     */
    static void soapReply(HttpExchange exchange, int status, String bodyContent) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body>" + bodyContent + "</soapenv:Body></soapenv:Envelope>";
        reply(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    static String soapFault(Exception ex) {
        return "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(ex))
                + "</faultstring></soapenv:Fault>";
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String serialize(Node node) throws Exception {
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString("UTF-8");
    }

    /**
     * Arguments: [port (default 8081)] [data folder (default stubs/data)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = start(port, data);
        System.out.println("CCDB, GENSAT and AIDB replacements on 127.0.0.1:" + server.getAddress().getPort()
                + ", serving " + data);
    }
}
