// Replaces the BioPortal REST service (rest.bioontology.org), which the hierarchy editor asks for
// its list of ontologies (Edit > Auto Create Hierarchy). Runs on loopback; answers
// GET /bioportal/ontologies with the newest version of each ontology in a tab separated data file
// (stubs/data/bioportal-ontologies.tsv). It also answers requests sent to it as an HTTP proxy
// (absolute request URIs), so the editor reaches it with -Dhttp.proxyHost/-Dhttp.proxyPort.
package stubs.bioportal;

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
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BioPortalReplacement {

    /** The data file's columns, in order; they are also the element names of an ontology bean. */
    private static final String[] COLUMNS = {"ontologyId", "id", "format", "displayLabel",
            "abbreviation", "versionNumber", "date", "description"};
    private static final int ONTOLOGY_ID = 0;
    private static final int DATE = 6;

    private final File dataFile;

    public BioPortalReplacement(File dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Starts the server on 127.0.0.1 at the given port (0: any free port).
     */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/bioportal/ontologies", this::handleOntologies);
        server.start();
        return server;
    }

    private void handleOntologies(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = ontologyList();
        } catch (Exception ex) {
            status = 500;
            body = ex.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The ontology list: one bean per ontology, its newest version by date.
     */
    byte[] ontologyList() throws Exception {
        TreeMap<String, String[]> latest = new TreeMap<String, String[]>();
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] row = line.split("\t", -1);
            String[] known = latest.get(row[ONTOLOGY_ID]);
            if (known == null || known[DATE].compareTo(row[DATE]) < 0) {
                latest.put(row[ONTOLOGY_ID], row);
            }
        }

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element success = doc.createElement("success");
        doc.appendChild(success);
        Element list = doc.createElement("list");
        success.appendChild(list);
        for (String[] row : latest.values()) {
            Element bean = doc.createElement("ontologyBean");
            for (int i = 0; i < COLUMNS.length && i < row.length; i++) {
                Element field = doc.createElement(COLUMNS[i]);
                field.setTextContent(row[i]);
                bean.appendChild(field);
            }
            list.appendChild(bean);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * Arguments: [port (default 8089)] [data file (default stubs/data/bioportal-ontologies.tsv)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/bioportal-ontologies.tsv");
        HttpServer server = new BioPortalReplacement(data).start(port);
        System.out.println("BioPortal replacement on 127.0.0.1:" + server.getAddress().getPort()
                + ", serving " + data);
    }
}
