package stubs.umd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.WebRowSet;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for the UMD metadata server, the SOAP service (Axis JWS, rpc/encoded) that the
 * search asks for its parameter groups, parameters and term translations at
 * <url>/axis/MetadataSource.jws. It answers getSearchOptionGroups, getSearchOptions,
 * getKeyTerms and getAnatomicalTerms with a WebRowSet XML document, selected by the request's
 * arguments from the rows of a metadata file (stubs/data/umd_metadata.xml). It listens on
 * loopback only.
 *
 * java -cp "target/classes:target/lib/*" stubs.umd.UMDServer [port [metadata file]]
 */
public class UMDServer {
    public static final String PATH = "/axis/MetadataSource.jws";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Columns of each kind of row: name, or name:int. */
    private static final String[] GROUP_COLUMNS = { "id:int", "name", "desc", "seq_order:int" };
    private static final String[] OPTION_COLUMNS = { "name", "desc", "value", "seq_order:int", "search_option_group_id:int",
            "search_option_id:int", "level:int", "el_type" };
    private static final String[] KEYTERM_COLUMNS = { "term_id:int", "term_key", "search_option_id:int", "term", "ontology",
            "ontology_refid", "data_source_id:int" };
    private static final String[] ANATOMY_COLUMNS = { "antomical_term_id:int", "mda_key", "term", "term_ontology",
            "term_ontology_refid", "data_source_id:int" };

    private final HttpServer server;
    private final Document data;

    private UMDServer(int port, File dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts serving the metadata file on the port (0: any free port). */
    public static UMDServer start(int port, File dataFile) throws Exception {
        return new UMDServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the search configuration names: scheme://host:port. */
    public String getURL() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/data/umd_metadata.xml");
        UMDServer umd = start(port, dataFile);
        System.out.println("UMD replacement serving " + dataFile + " at " + umd.getURL() + PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element body = (Element) request.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
            Element operation = firstElement(body.getFirstChild());
            List<String> arguments = new ArrayList<String>();
            for (Element arg = firstElement(operation.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
                // an encoded argument may stand in a multiRef element that it points at with href="#id"
                Element value = arg;
                for (Element ref = firstElement(body.getFirstChild()); ref != null; ref = firstElement(ref.getNextSibling())) {
                    if (arg.getAttribute("href").equals("#" + ref.getAttribute("id"))) {
                        value = ref;
                    }
                }
                arguments.add("true".equals(value.getAttributeNS(XSI, "nil")) ? null : value.getTextContent());
            }
            String name = operation.getLocalName();
            answer = envelope(operation.getNamespaceURI(), name + "Response", name + "Return", answer(name, arguments));
        } catch (Exception ex) {
            status = 500;
            answer = fault(String.valueOf(ex));
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The rows the operation selects for these arguments, as WebRowSet XML. */
    private String answer(String operation, List<String> args) throws Exception {
        switch (operation) {
            case "getSearchOptionGroups":
                return rowSet(operation, GROUP_COLUMNS, select("group", null, null, null));
            case "getSearchOptions": {
                int groupID = Integer.parseInt(args.get(0));
                return rowSet(operation, OPTION_COLUMNS,
                        select("option", groupID == 0 ? null : "search_option_group_id", String.valueOf(groupID), null));
            }
            case "getKeyTerms": {
                // (data source id, term, option id): a term written for SQL has its quotes doubled
                List<Element> rows = select("keyterm", "term_key", args.get(1).replace("''", "'"), args.get(0));
                int optionID = parseInt(args.get(2), -1);
                if (optionID != -1) {
                    rows.removeIf(row -> parseInt(row.getAttribute("search_option_id"), -1) != optionID);
                }
                return rowSet(operation, KEYTERM_COLUMNS, rows);
            }
            case "getAnatomicalTerms": {
                // (data source id, term, source ontology, abbreviation): empty filters match all
                List<Element> rows = select("anatomicalterm", "term", args.get(1).replace("''", "'"), args.get(0));
                rows.removeIf(row -> !matches(row, "term_ontology", args.get(2)) || !matches(row, "mda_key", args.get(3)));
                return rowSet(operation, ANATOMY_COLUMNS, rows);
            }
            default:
                throw new IllegalArgumentException("No operation " + operation);
        }
    }

    /**
     * Rows of the kind whose attribute equals the value (ignoring case; all rows when the
     * attribute is null) and, when a data source id other than -1 is asked for, of that source
     * or of all sources (-1).
     */
    private List<Element> select(String kind, String attribute, String value, String dataSourceID) {
        List<Element> rows = new ArrayList<Element>();
        for (Element row = firstElement(data.getDocumentElement().getFirstChild()); row != null; row = firstElement(row.getNextSibling())) {
            if (!row.getTagName().equals(kind) || (attribute != null && !row.getAttribute(attribute).equalsIgnoreCase(value))) {
                continue;
            }
            int source = parseInt(dataSourceID, -1);
            int rowSource = parseInt(row.getAttribute("data_source_id"), -1);
            if (source == -1 || rowSource == -1 || source == rowSource) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean matches(Element row, String attribute, String value) {
        return value == null || value.isEmpty() || row.getAttribute(attribute).equalsIgnoreCase(value);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String rowSet(String command, String[] columns, List<Element> rows) throws Exception {
        RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
        meta.setColumnCount(columns.length);
        for (int i = 0; i < columns.length; i++) {
            meta.setColumnName(i + 1, columns[i].split(":")[0]);
            meta.setColumnLabel(i + 1, columns[i].split(":")[0]);
            meta.setColumnType(i + 1, columns[i].endsWith(":int") ? Types.INTEGER : Types.VARCHAR);
        }
        WebRowSet built = RowSetProvider.newFactory().createWebRowSet();
        built.setMetaData(meta);
        for (Element row : rows) {
            built.moveToInsertRow();
            for (int i = 0; i < columns.length; i++) {
                String value = row.hasAttribute(columns[i].split(":")[0]) ? row.getAttribute(columns[i].split(":")[0]) : null;
                if (value == null) {
                    built.updateNull(i + 1);
                } else if (columns[i].endsWith(":int")) {
                    built.updateInt(i + 1, Integer.parseInt(value));
                } else {
                    built.updateString(i + 1, value);
                }
            }
            built.insertRow();
            built.moveToCurrentRow();
            built.last(); // the next row goes after this one
        }
        built.beforeFirst();
        // copied, so the rows are written as plain rows rather than as pending inserts
        WebRowSet result = RowSetProvider.newFactory().createWebRowSet();
        result.populate(built);
        result.setCommand(command);
        StringWriter writer = new StringWriter();
        result.writeXml(writer);
        return writer.toString();
    }

    private static byte[] envelope(String namespace, String responseName, String returnName, String value) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element envelope = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
        envelope.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.setAttribute("xmlns:xsi", XSI);
        doc.appendChild(envelope);
        Element body = doc.createElementNS(SOAP_ENV, "soapenv:Body");
        envelope.appendChild(body);
        Element response = doc.createElementNS(namespace, "ns1:" + responseName);
        response.setAttributeNS(SOAP_ENV, "soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        body.appendChild(response);
        Element ret = doc.createElement(returnName);
        ret.setAttributeNS(XSI, "xsi:type", "xsd:string");
        ret.setTextContent(value);
        response.appendChild(ret);
        return serialize(doc);
    }

    private static byte[] fault(String message) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element envelope = doc.createElementNS(SOAP_ENV, "soapenv:Envelope");
            doc.appendChild(envelope);
            Element body = doc.createElementNS(SOAP_ENV, "soapenv:Body");
            envelope.appendChild(body);
            Element fault = doc.createElementNS(SOAP_ENV, "soapenv:Fault");
            body.appendChild(fault);
            Element code = doc.createElement("faultcode");
            code.setTextContent("soapenv:Server");
            fault.appendChild(code);
            Element string = doc.createElement("faultstring");
            string.setTextContent(message);
            fault.appendChild(string);
            return serialize(doc);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static byte[] serialize(Document doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }
}
