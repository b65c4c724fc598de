// Replaces the GENSAT Axis JWS service (GensatFullSource.jws, rpc/encoded SOAP) that the GENSAT
// search source (021) calls: reads the thirteen getImage2D parameters from the request and answers,
// as the getImage2DReturn string, the genes of stubs/data/gensat-genes.xml that match them, each
// with only its matching expressions and image series.
package stubs.sources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class GensatReplacement implements HttpHandler {
    /** Request parameter, element it is matched against, and whether it must equal it (else contain it). */
    private static final String[][] GENE_FILTERS = {
        {"searchByGeneSymbol", "genesymbol", "="}, {"searchByGeneName", "genename", "~"}};
    private static final String[][] EXPRESSION_FILTERS = {
        {"searchByAnatomicalDetail", "structurename", "~"}, {"searchByAge", "age", "="},
        {"searchByExpressionLevel", "level", "="}, {"searchByExpressionPattern", "pattern", "~"},
        {"searchByCellType", "celltype", "~"}, {"searchBySubType", "subtype", "~"}};
    private static final String[][] SERIES_FILTERS = {
        {"searchBySpecies", "species", "~"}, {"searchByGender", "sex", "="}, {"searchByAge", "age", "="},
        {"searchByOrientation", "plane", "="}, {"searchByStrain", "strain", "~"},
        {"searchByTechnique", "technique", "~"}};

    private final File data;

    GensatReplacement(File data) {
        this.data = data;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Element operation = SourceServers.soapOperation(exchange);
            if (!"getImage2D".equals(operation.getLocalName())) {
                throw new IllegalArgumentException("unknown operation " + operation.getLocalName());
            }
            Document genes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
            Element root = genes.getDocumentElement();
            for (Element gene : children(root, "gene")) {
                if (!keep(operation, gene, GENE_FILTERS) | !filter(operation, gene, "gene-expression", EXPRESSION_FILTERS)
                        | !filter(operation, gene, "image-series", SERIES_FILTERS)) {
                    root.removeChild(gene);
                }
            }
            SourceServers.soapReply(exchange, 200,
                    "<ns1:getImage2DResponse xmlns:ns1=\"http://DefaultNamespace\""
                    + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                    + "<getImage2DReturn xsi:type=\"xsd:string\">" + SourceServers.escape(SourceServers.serialize(root))
                    + "</getImage2DReturn></ns1:getImage2DResponse>");
        } catch (Exception ex) {
            SourceServers.soapReply(exchange, 500, SourceServers.soapFault(ex));
        }
    }

    /**
     * Removes the gene's expressions or series (elements of this name two levels down) that do not
     * match; false when a filter was asked for and none is left.
     */
    private static boolean filter(Element operation, Element gene, String name, String[][] filters) {
        boolean asked = false;
        for (String[] filter : filters) {
            asked |= SourceServers.argument(operation, filter[0]) != null;
        }
        int left = 0;
        for (Element container : children(gene, "image-series")) {
            List<Element> items = new ArrayList<Element>(children(container, name));
            for (Element expressions : children(container, "gene-expressions")) {
                items.addAll(children(expressions, name));
            }
            for (Element item : items) {
                if (keep(operation, item, filters)) {
                    left++;
                } else {
                    item.getParentNode().removeChild(item);
                }
            }
        }
        return !asked || left > 0;
    }

    private static boolean keep(Element operation, Element element, String[][] filters) {
        for (String[] filter : filters) {
            String requested = SourceServers.argument(operation, filter[0]);
            String value = text(element, filter[1]);
            if (!(filter[2].equals("=") ? SourceServers.equals(requested, value)
                    : SourceServers.contains(requested, value))) {
                return false;
            }
        }
        return true;
    }

    private static String text(Element element, String name) {
        List<Element> found = children(element, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        for (Element child = SourceServers.firstElement(parent); child != null; child = SourceServers.nextElement(child)) {
            if (name.equals(child.getNodeName())) {
                found.add(child);
            }
        }
        return found;
    }
}
