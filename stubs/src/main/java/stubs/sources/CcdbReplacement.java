// Replaces the CCDB 2D image web service (SearchAndGet2DImages_v1_2Service, document/literal SOAP)
// that the CCDB search source (019) calls: reads the operation and its arg0.. elements from the
// request and answers the microscopy products of stubs/data/ccdb-products.tsv that match them.
package stubs.sources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

class CcdbReplacement implements HttpHandler {
    private static final String NS = "http://mouseBIRN.ws.ccdb.ucsd.edu/";

    private final File table;

    CcdbReplacement(File table) {
        this.table = table;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Element operation = SourceServers.soapOperation(exchange);
            String name = operation.getLocalName();
            StringBuilder products = new StringBuilder();
            for (Map<String, String> row : SourceServers.readTable(table)) {
                boolean match;
                if ("keywordSearch".equals(name)) {
                    match = SourceServers.contains(SourceServers.argument(operation, "arg0"),
                            row.values().toArray(new String[0]));
                } else if ("searchAndGetCCDB2DImages".equals(name)) {
                    match = matches(operation, row);
                } else {
                    throw new IllegalArgumentException("unknown operation " + name);
                }
                if (match) {
                    products.append("<return>");
                    for (Map.Entry<String, String> cell : row.entrySet()) {
                        if (!cell.getKey().startsWith("_") && !cell.getValue().isEmpty()) {
                            products.append('<').append(cell.getKey()).append('>')
                                    .append(SourceServers.escape(cell.getValue()))
                                    .append("</").append(cell.getKey()).append('>');
                        }
                    }
                    products.append("</return>");
                }
            }
            SourceServers.soapReply(exchange, 200, "<ns2:" + name + "Response xmlns:ns2=\"" + NS + "\">" + products
                    + "</ns2:" + name + "Response>");
        } catch (Exception ex) {
            SourceServers.soapReply(exchange, 500, SourceServers.soapFault(ex));
        }
    }

    /**
     * The filters of searchAndGetCCDB2DImages: species, anatomical detail, gender, microscopy type,
     * protein, strain, treatment, project, experiment type (0: any) and the cellular and
     * subcellular level flags.
     */
    private static boolean matches(Element operation, Map<String, String> row) {
        String experimentType = SourceServers.argument(operation, "arg8");
        return SourceServers.contains(SourceServers.argument(operation, "arg0"), row.get("species"))
                && SourceServers.contains(SourceServers.argument(operation, "arg1"), row.get("organ"),
                        row.get("region"), row.get("structure"), row.get("cell_type"))
                && SourceServers.equals(SourceServers.argument(operation, "arg2"), row.get("_gender"))
                && SourceServers.contains(SourceServers.argument(operation, "arg3"), row.get("_microscopy_type"))
                && SourceServers.contains(SourceServers.argument(operation, "arg4"), row.get("_protein"))
                && SourceServers.contains(SourceServers.argument(operation, "arg5"), row.get("_strain"))
                && SourceServers.contains(SourceServers.argument(operation, "arg6"), row.get("_treatment"))
                && SourceServers.contains(SourceServers.argument(operation, "arg7"), row.get("project_Description"))
                && (experimentType == null || "0".equals(experimentType)
                        || experimentType.equals(row.get("_experiment_type")))
                && (!"true".equals(SourceServers.argument(operation, "arg9")) || "cellular".equals(row.get("_level")))
                && (!"true".equals(SourceServers.argument(operation, "arg10"))
                        || "subcellular".equals(row.get("_level")));
    }
}
