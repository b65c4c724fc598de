// Replaces the AIDB search servlets (AIDBServlets/GetAIDB_data for keywords, getAIDBQueryTerm for
// query terms) that edu.ucsd.aidb.ws.mouseBIRN.search.AIDBSearchUtil posts to: reads the serialized
// keyword String or Vector of query-term beans (ExperimentalInfo, Molecule, Subject, AnatomicalArea)
// and answers a serialized Vector of the AIDBScanProducts of stubs/data/aidb-scan-products.tsv that
// match it.
package stubs.sources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import edu.ucsd.aidb.ws.mouseBIRN.data.AIDBScanProduct;
import edu.ucsd.aidb.ws.mouseBIRN.data.AnatomicalArea;
import edu.ucsd.aidb.ws.mouseBIRN.data.ExperimentalInfo;
import edu.ucsd.aidb.ws.mouseBIRN.data.Molecule;
import edu.ucsd.aidb.ws.mouseBIRN.data.Subject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;

class AidbReplacement implements HttpHandler {
    private final File table;

    AidbReplacement(File table) {
        this.table = table;
    }

    public void handle(HttpExchange exchange) throws IOException {
        Vector<AIDBScanProduct> products = new Vector<AIDBScanProduct>();
        try {
            ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody());
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.lang.*;java.util.Vector;edu.ucsd.aidb.ws.mouseBIRN.data.*;!*"));
            Object query = in.readObject();
            for (Map<String, String> row : SourceServers.readTable(table)) {
                if (query instanceof String ? SourceServers.contains((String) query, row.values().toArray(new String[0]))
                        : matches((Vector<?>) query, row)) {
                    products.add(product(row));
                }
            }
        } catch (Exception ex) {
            SourceServers.reply(exchange, 400, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(products);
        }
        SourceServers.reply(exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /**
     * Every query term must match: a term's unset (null) fields ask for nothing.
     */
    private static boolean matches(Vector<?> terms, Map<String, String> row) {
        boolean match = true;
        for (Object term : terms) {
            if (term instanceof ExperimentalInfo) {
                ExperimentalInfo info = (ExperimentalInfo) term;
                match &= SourceServers.contains(info.getAny(), row.values().toArray(new String[0]))
                        && SourceServers.contains(info.getProjectKeywords(), row.get("Project_Description"),
                                row.get("experiment_purpose"));
            } else if (term instanceof Molecule) {
                Molecule molecule = (Molecule) term;
                match &= SourceServers.equals(molecule.getGeneSymbol(), row.get("_gene_symbol"))
                        && SourceServers.contains(molecule.getGeneName(), row.get("_gene_name"))
                        && SourceServers.contains(molecule.getProtein(), row.get("_protein"))
                        && SourceServers.contains(molecule.getGeneKeyword(), row.get("_gene_function"));
            } else if (term instanceof Subject) {
                Subject subject = (Subject) term;
                match &= SourceServers.contains(subject.getSpecies(), row.get("species"))
                        && SourceServers.contains(subject.getStrains(), row.get("_strains"))
                        && SourceServers.contains(subject.getDevelopementStage(), row.get("_stage"))
                        && SourceServers.equals(subject.getGender(), row.get("_gender"));
            } else if (term instanceof AnatomicalArea) {
                match &= SourceServers.contains(((AnatomicalArea) term).getAnatomicalArea(), row.get("system"),
                        row.get("organ"), row.get("region"), row.get("structure"));
            } else {
                throw new IllegalArgumentException("unknown query term " + term);
            }
        }
        return match;
    }

    /**
     * A scan product with each column that does not start with _ set through its setter.
     */
    private static AIDBScanProduct product(Map<String, String> row) throws Exception {
        AIDBScanProduct product = new AIDBScanProduct();
        for (Method setter : AIDBScanProduct.class.getMethods()) {
            if (!setter.getName().startsWith("set") || setter.getParameterCount() != 1) {
                continue;
            }
            String column = setter.getName().substring(3);
            for (Map.Entry<String, String> cell : row.entrySet()) {
                if (cell.getKey().equalsIgnoreCase(column) && !cell.getValue().isEmpty()) {
                    Class<?> type = setter.getParameterTypes()[0];
                    setter.invoke(product, type == int.class ? Integer.valueOf(cell.getValue())
                            : type == double.class ? Double.valueOf(cell.getValue()) : cell.getValue());
                }
            }
        }
        return product;
    }
}
