/*
 * Builds SPARQL query strings over the aba graph, runs them on a remote endpoint, and turns the
 * rows into link maps or Image_Source records. All instances share one static SPARQL engine,
 * endpoint URL and last-query string, so constructing an instance changes the engine every other
 * instance uses. What getResult returns depends on the instance's output format: callers that cast
 * to ResultSet must first select OUTPUT_FORMAT_RECORDSET, which getAnnotURLByGene and
 * getImageURLByGene do themselves. getImageURLByGene chains two queries: it runs a template query,
 * then one image query per template row. Atlas reference positions come from an XML resource on
 * the classpath rather than from the endpoint.
 */
package net.belvetor.mbat.plugins.search.aba;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.net.ConnectException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import net.belvetor.mbat.search.dataaccess.rdf.SPARQL;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ABASearch {

    /**
     * One image row produced by getImageURLByGene; it is a non-static inner class, so it can only
     * be created through an ABASearch instance.
     */
    public class Image_Source {

        public String templURL;
        public String imageURL;
        public String imagetype;
        public String section;
        public String pos;
        public String gene;
        public String geneName;
        /**
         * plane holds the plane code the caller passed in, and seq_id is the 1-based index of the
         * template row the image came from, so all images of one row share the same value.
         */
        public int plane;
        public int seq_id;

    }

    /**
     * name is both the SPARQL variable read from each row and the key of the result map; ref is
     * the marker searched for inside the returned URI.
     */
    public static final class mgi_source {

        public static final String name = "mgi"; //Mouse Genome Informatics
        public static final String ref = "MGI:";
        protected static final String MGI_URI = "http://www.informatics.jax." +
                "org/searches/accession_report.cgi?";

    }

    /**
     * name "entrez" matches the ?entrez query variable; the three other names are the map keys for
     * the three search links built from one refseq term.
     */
    public static final class ncbi_source {

        public static final String name = "entrez"; //NCBI MAP Entrez
        public static final String ref = "refseq/";
        public static final String nucleotideName = "ncbi_nucleotide";
        public static final String probeName = "ncbi_probe";
        public static final String geneName = "ncbi_gene";
        protected static final String NCBI_NUCLEOTIDE_URI =
                "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?" +
                "db=nucleotide&cmd=search";
        protected static final String NCBI_GENE_URI = "http://www.ncbi.nlm.nih." +
                "gov/entrez/query.fcgi?db=gene&cmd=search";
        protected static final String NCBI_PROBE_URI =
                "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?" +
                "db=probe&cmd=search";
    }

    /**
     * One pos entry of the atlas XML: the integer value attribute and the element's text.
     */
    public static class Ref_Record {

        public int position;
        public String fileName;
    }

    public static final class swissprot_source {

        public static final String name = "swissprot"; //Swiss-Prot
        public static final String ref = "swissprot/";
        protected static final String SWISS_PROT_URI =
                "http://ca.expasy.org/uniprot/";
    }

    /**
     * Used as the LIMIT of searchGeneSymByPlane; it is static, so setMaxGene changes it for every
     * instance.
     */
    private static int MAX_GENE = 150;
    /**
     * Static, so ABASearch(String) replaces the endpoint for all later instances, including ones
     * built with the default constructor.
     */
    private static String m_url = "http://sparql.neurocommons.org/sparql/";
    private static final String m_aba_uri =
            "<http://sw.neurocommons.org/2007/aba/>";
    private static final String m_aba_dbsource =
            "<http://sw.neurocommons.org/2007/aba-20070226>";

    /**
     * Static and replaced by each constructor, so the most recently constructed instance decides
     * which engine every instance queries.
     */
    private static SPARQL sparqlEngine = null;
    /**
     * The format value decides whether getResult returns a String (RDF) or a ResultSet
     * (RECORDSET).
     */
    public final static int OUTPUT_FORMAT_RDF = 1,  OUTPUT_FORMAT_RECORDSET = 2;
    public final static int OUTPUT_PLANE_SAGITTAL = 1,  OUTPUT_PLANE_CORONAL = 2,
            OUTPUT_PLANE_BOTH = 3;

    /**
     * Unit test for class ABASearch
     * 
     */
    public static void main(String[] arg) {
        try {

            ABASearch aba = new ABASearch();
            Vector resultAnnot = aba.getAnnotURLByGene("Calb1");

            for (int i = 0; i < resultAnnot.size(); i++) {
                HashMap rdfTemp = (HashMap) resultAnnot.elementAt(i);
                System.out.println((String) rdfTemp.get("mgi"));
                System.out.println((String) rdfTemp.get("ncbi_gene"));
                System.out.println((String) rdfTemp.get("ncbi_probe"));
                System.out.println((String) rdfTemp.get("ncbi_nucleotide"));
                System.out.println((String) rdfTemp.get("swissprot"));
            }

            // Plane 1 is sagittal; the empty gene name lets each row supply its own name.
            Vector resultImg = aba.getImageURLByGene(1, "Calb1", "");
            for (int i = 0; i < resultImg.size(); i++) {
                Image_Source imgSrc = (Image_Source) resultImg.elementAt(i);
                System.out.println(imgSrc.templURL + ": " + imgSrc.imagetype + "-" + imgSrc.imageURL);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void setMaxGene(int max) {
        MAX_GENE = max;
    }
    /**
     * Per-instance mode read by getResult; with the default RDF mode results come back as a
     * String, not a ResultSet.
     */
    private int m_output_format = OUTPUT_FORMAT_RDF;
    /**
     * Passed to the engine only in RDF mode.
     */
    private int m_output_type = 2;
    /**
     * Static text of the last query built by any instance, overwritten by every search method.
     */
    private static String m_sparql = "";
    private static String m_xmlFile =
            "/net/belvetor/mbat/search/resources/SRGERef.xml";

    public ABASearch() {
        // Uses whatever m_url currently holds, which an earlier ABASearch(String) may already have
        // changed.
        sparqlEngine = new SPARQL(m_url);
        sparqlEngine.setCredential("alpha", "YOUR_PASSWORD");
    }

    public ABASearch(String url) {
        // An empty URL is rejected and leaves the shared engine unchanged.
        if (!url.equals("")) {
            m_url = url;
            sparqlEngine = new SPARQL(m_url);
        } else {
            throw new IllegalArgumentException("unknown url");
        }

    }

    /**
     * Prints one line per solution, each variable as "|var:value" using a literal's lexical form,
     * a URI, or a blank node's toString; it consumes the result set.
     */
    public void DisplayResult(ResultSet results) {
        while (results.hasNext()) {
            QuerySolution soln = results.nextSolution();
            List varList = results.getResultVars();
            String var = "";
            String result = "";
            for (int i = 0; i < varList.size(); i++) {
                var = (String) varList.get(i);
                RDFNode node = soln.get(var);
                if (node.isLiteral()) {
                    result += "|" + var + ":" + ((Literal) node).getLexicalForm();
                }
                if (node.isResource()) {
                    Resource r = (Resource) node;
                    if (r.isURIResource()) {
                        result += "|" + var + ":" + r.getURI();
                    } else if (r.isAnon()) {
                        result += "|" + var + ":" + r.toString();
                    }
                }
            }
            System.out.println(result);
        }
    }

    public void FormatResult(ResultSet results, String sparql) {
        // The query text is parsed again so the formatter can get the variable list from the
        // Query; the result set is consumed by the output.
        Query query = QueryFactory.create(sparql);
        ResultSetFormatter.out(System.out, results, query);

    }

    public Vector getABAAtlasURI(int plane) {

        String planeName = "";
        // Any value other than SAGITTAL, including OUTPUT_PLANE_BOTH, selects the coronal plane.
        if (plane == ABASearch.OUTPUT_PLANE_SAGITTAL) {
            planeName = "sagittal";
        } else {
            planeName = "coronal";
        }

        // For plane 1 this gives /SRGEReferenceAtlas//plane[@name='sagittal']//pos, meaning every
        // pos element below that plane.
        String expression = "/SRGEReferenceAtlas//plane[@name='" + planeName +
                "']//pos";
        Vector atlasURIList = new Vector();

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;

            builder = factory.newDocumentBuilder();
            Class cls = ABASearch.class;
            // The path starts with a slash, so it is resolved from the classpath root; if the
            // resource is absent the resulting exception is caught and an empty list is returned.
            URL refURL = cls.getResource(m_xmlFile);
            Document doc = builder.parse(refURL.openStream());

            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xpath = xPathFactory.newXPath();
            XPathExpression expr = xpath.compile(expression);
            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;

            for (int i = 0; i < nodes.getLength(); i++) {

                Node node = nodes.item(i);
                // Only pos elements with content are used, e.g. <pos value="40">f.jpg</pos> gives
                // position 40 and fileName "f.jpg"; a value attribute that is not an integer ends
                // the loop with an exception.
                if (node.hasChildNodes()) {
                    ABASearch.Ref_Record refRec = new ABASearch.Ref_Record();
                    refRec.position = Integer.parseInt(node.getAttributes().
                            getNamedItem(
                            "value").
                            getNodeValue());
                    refRec.fileName = node.getFirstChild().getNodeValue();
                    atlasURIList.add(refRec);
                }

            }
            return atlasURIList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return atlasURIList;
    }

    public Vector getAnnotURLByGene(String gene) throws Exception {

        String sparql = "PREFIX aba: " + m_aba_uri;
        sparql += " \tSELECT DISTINCT ?name ?sym ?chrnm ?mgi ?entrez ?swissprot ";
        sparql += "\tFROM " + m_aba_dbsource + " ";
        sparql += "\tWHERE \t{ ";
        // An empty gene leaves the symbol unbound, so annotations for every gene are returned.
        if (gene.equals("")) {
            sparql += "\t?gr aba:hasSymbol ?sym; ";
        } else {
            // The symbol is escaped and compared as a typed xsd:string literal, so only exact
            // matches qualify.
            sparql += "\t?gr aba:hasSymbol '" + escapeLiteral(gene) + "'^^xsd:string; ";
        }
        sparql += "\t           aba:refersToGeneEncodingSameProteinAs ?swissprot; " +
                "\t           aba:refersToGeneEncodedBySameMRNAas ?entrez; " +
                "\t           aba:refersToSameGeneAs ?mgi; " +
                "\t           aba:onChromosomeNamed ?chrnm; " +
                "\t           aba:hasName ?name; " +
                "\t           aba:hasSymbol ?sym. " +
                " }";

        m_sparql = sparql;

        // Sets the format for this instance permanently, so later getResult calls on it also
        // return ResultSets.
        this.setOutputFormat(OUTPUT_FORMAT_RECORDSET);

        ResultSet rs = (ResultSet) this.getResult(sparql);

        String mgiName = ABASearch.mgi_source.name;
        String ncbiName = ncbi_source.name;
        String ncbiNucleotide = ncbi_source.nucleotideName;
        String ncbiGene = ncbi_source.geneName;
        String ncbiProbe = ncbi_source.probeName;
        String swissprotName = swissprot_source.name;
        Vector rdfList = new Vector();

        while (rs.hasNext()) {
            QuerySolution soln = (QuerySolution) rs.nextSolution();
            // The source names double as the query variable names ?mgi, ?entrez and ?swissprot.
            String mgiURI = this.getNodeVal(soln, mgiName);
            String ncbiURI = this.getNodeVal(soln, ncbiName);
            String swissprotURI = this.getNodeVal(soln, swissprotName);

            String mgi = "", ncbi = "", swissprot = "";
            String entrezNucleotide = "", entrezGene = "", entrezProbe = "";

            // The MGI id keeps its "MGI:" prefix: a URI ending in "MGI:123" gives MGI_URI +
            // "id=MGI:123".
            if (mgiURI.length() > 0) {
                int idx = mgiURI.indexOf(ABASearch.mgi_source.ref);
                if (!(idx == -1)) {
                    mgi = mgiURI.substring(idx);
                    mgi = ABASearch.mgi_source.MGI_URI + "id=" + mgi;
                }
            }

            if (ncbiURI.length() > 0) {
                int idx = ncbiURI.indexOf(ABASearch.ncbi_source.ref);
                if (!(idx == -1)) {
                    // The "refseq/" marker is cut off: "…/refseq/NM_1" gives the term NM_1, which
                    // is appended to the nucleotide, gene and probe search URLs.
                    ncbi = ncbiURI.substring(idx + ABASearch.ncbi_source.ref.length());
                    entrezNucleotide = ABASearch.ncbi_source.NCBI_NUCLEOTIDE_URI +
                            "&term=" + ncbi;
                    entrezGene = ABASearch.ncbi_source.NCBI_GENE_URI + "&term=" + ncbi;
                    entrezProbe = ABASearch.ncbi_source.NCBI_PROBE_URI + "&term=" + ncbi;
                }
            }


            if (swissprotURI.length() > 0) {
                int idx = swissprotURI.indexOf(ABASearch.swissprot_source.ref);
                if (!(idx == -1)) {
                    // The "swissprot/" marker is cut off, so "…/swissprot/P1" gives SWISS_PROT_URI
                    // + "P1".
                    swissprot = swissprotURI.substring(idx +
                            ABASearch.swissprot_source.ref.length());
                    swissprot = ABASearch.swissprot_source.SWISS_PROT_URI +
                            swissprot;
                }
            }

            // Every map gets the same five keys; a value stays "" when its URI is missing or lacks
            // the marker.
            HashMap rdfTemp = new HashMap();
            rdfTemp.put(mgiName, mgi);
            rdfTemp.put(ncbiGene, entrezGene);
            rdfTemp.put(ncbiProbe, entrezProbe);
            rdfTemp.put(ncbiNucleotide, entrezNucleotide);
            rdfTemp.put(swissprotName, swissprot);

            rdfList.add(rdfTemp);
        }

        return rdfList;

    }

    public Vector<Image_Source>
            getImageURLByGene(int plane, String gene, String geneName) throws
            ConnectException {
        String templateURL = "";
        String pos = "";
        String section = "";
        Image_Source imgSrc;
        Vector<Image_Source> imageList = new Vector<Image_Source>();

        // Both inner searches are cast to ResultSet, so the record-set format must be set before
        // either one runs.
        setOutputFormat(ABASearch.OUTPUT_FORMAT_RECORDSET);

        try {
            ResultSet rsTemplate =
                    (ResultSet) searchTemplateURLByGene(plane, gene, geneName);
            int count = 0;
            while (rsTemplate.hasNext()) {

                QuerySolution solnTemplate =
                        (QuerySolution) rsTemplate.nextSolution();


                // ?pyramids is the section's image-pyramid resource, which is used as the subject
                // of the per-row image query.
                templateURL = getNodeVal(solnTemplate, "pyramids");
                pos = getNodeVal(solnTemplate, "pos");
                section = getNodeVal(solnTemplate, "ss");

                // Each row fills in an empty gene or name from its own values.
                String rowGene = gene;
                if (gene.equals("")) {
                    rowGene = getNodeVal(solnTemplate, "sym");
                }

                String rowGeneName = geneName;
                if (geneName.equals("")) {
                    rowGeneName = getNodeVal(solnTemplate, "name");
                }

                ResultSet rsImage =
                        (ResultSet) searchImageByTemplateURL(templateURL);
                // The counter rises before the images are read, so the first template row's images
                // get seq_id 1.
                count++;
                while (rsImage.hasNext()) {

                    QuerySolution solnImage =
                            (QuerySolution) rsImage.nextSolution();
                    imgSrc = new Image_Source();
                    imgSrc.templURL = templateURL;
                    imgSrc.imagetype = getNodeVal(solnImage, "type");
                    imgSrc.imageURL = getNodeVal(solnImage, "url");
                    // The text after "SectionSeries" becomes the section number, e.g.
                    // "…SectionSeries77" gives "77".
                    int sectionPos =
                            section.indexOf("SectionSeries");
                    String sectionNum = section.substring(sectionPos +
                            13); //The length of string SectionSeries
                    imgSrc.section = sectionNum;
                    imgSrc.pos = pos;
                    imgSrc.seq_id = count;
                    imgSrc.gene = rowGene;
                    imgSrc.geneName = rowGeneName;
                    imgSrc.plane = plane;

                    imageList.add(imgSrc);
                }

            }
            return imageList;
        } catch (Exception ex) {
            // Any failure, including a query error, is rethrown as ConnectException carrying only
            // the message, and images collected so far are dropped.
            throw new ConnectException("Error getting ABA Data: " +
                    ex.getMessage());
        }

    }

    /**
     * Returns "" for an unbound variable, a literal's lexical form, a URI's full text, or a blank
     * node's toString, so callers never receive null.
     */
    private String getNodeVal(QuerySolution soln, String var) {
        String result = "";
        RDFNode node = soln.get(var);
        if (node != null) {
            if (node.isLiteral()) {
                result += ((Literal) node).getLexicalForm();
            }
            if (node.isResource()) {
                Resource r = (Resource) node;
                if (r.isURIResource()) {
                    result = r.getURI();
                } else if (r.isAnon()) {
                    result += r.toString();
                }
            }
        }
        return result;
    }

    /**
     * Escapes a value for use inside a single-quoted SPARQL string literal.
     */
    private static String escapeLiteral(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again, e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private Object getResult(String sparql) throws Exception {
        // An unknown format value returns null, which the casting callers would then dereference.
        if (m_output_format == OUTPUT_FORMAT_RDF) {
            String result = sparqlEngine.ExecHTTPSPARQL(sparql, m_output_type);
            return result;
        } else if (m_output_format == OUTPUT_FORMAT_RECORDSET) {
            ResultSet rs = sparqlEngine.ExecHTTPSPARQL(sparql);
            return rs;
        }
        return null;
    }

    private String getSection(int plane) {
        String orientation = "";
        // Only 1 maps to sagittal; every other value, including 3 for both planes, maps to
        // coronal.
        switch (plane) {
            case 1:
                orientation = "aba:SagittalOrientation";
                break;
            case 2:
                orientation = "aba:CoronalOrientation";
                break;
            default:
                orientation = "aba:CoronalOrientation";
        }
        return orientation;

    }

    public Object searchGeneSymByPlane(int plane) throws Exception {

        String orientation = this.getSection(plane);

        String sparql = "PREFIX aba: " + m_aba_uri;
        // Results are sorted by symbol and cut to MAX_GENE rows, and ?ss is returned together with
        // each symbol.
        sparql +=
                " SELECT DISTINCT ?sym ?ss FROM " + m_aba_dbsource + " WHERE { ";
        sparql += "\t?gr aba:hasSymbol ?sym; " +
                "       aba:hasName ?name; " +
                "       aba:refersToSameGeneAs ?aka. " +
                "   ?survey " +
                "    \taba:measuresGeneIdentifiedWith ?gr; " +
                "    \taba:hasSectionSeries ?ss. " +
                "\t?ss aba:hasSection ?s. " +
                "\t?s aba:hasSectionOrientation " + orientation + ". " +
                "} " +
                "ORDER BY ASC(?sym) " +
                "LIMIT " + MAX_GENE;
        m_sparql = sparql;

        return getResult(sparql);

    }

    public Object searchImageByTemplateURL(String templateURL) throws Exception {
        String sparql = "PREFIX aba: " + m_aba_uri;
        // templateURL is placed between angle brackets as an IRI without escaping, so it must be a
        // complete IRI.
        sparql += " SELECT DISTINCT ?url ?type FROM " + m_aba_dbsource +
                " WHERE { " +
                "\t<" + templateURL + "> aba:hasImagePyramid ?pyramid . " +
                "   \t?pyramid aba:hasURLTemplate ?url; " +
                "     rdf:type ?type. " +
                "}";
        m_sparql = sparql;
        return this.getResult(sparql);
    }

    public Object searchSectionNumByGeneRecID(int plane, String geneID) throws
            Exception {
        String orientation = getSection(plane);

        String sparql = "PREFIX aba: " + m_aba_uri;
        sparql += " SELECT DISTINCT ?s  ?pos FROM " + m_aba_dbsource +
                " WHERE { " +
                "\t?bs  " +
                "\t\taba:measuresGeneIdentifiedWith aba:" + geneID +
                ";\t\taba:hasSectionSeries ?ss. " +
                "\t?ss aba:hasSection ?s. " +
                "\t?s  " +
                "\t\taba:hasSectionOrientation " + orientation + "; " +
                "\t\taba:atPosition ?pos " +
                "} ";
        m_sparql = sparql;
        return this.getResult(sparql);
    }

    public Object searchSectionNumByPlane(int plane) throws Exception {
        String orientation = getSection(plane);
        String sparql = "PREFIX aba: " + m_aba_uri;
        sparql += " SELECT DISTINCT ?g FROM " + m_aba_dbsource + " WHERE { " +
                "\t?bs " +
                "\t\taba:measuresGeneIdentifiedWith ?g; " +
                "\t\taba:hasSectionSeries ?ss. " +
                "\t?ss aba:hasSection ?s. " +
                "\t?s aba:hasSectionOrientation " + orientation + ". " +
                "}";

        m_sparql = sparql;
        return this.getResult(sparql);
    }

    public Object searchSectionsByGene(int plane, String gene, String geneName) throws
            Exception {

        String orientation = getSection(plane);

        String sparql = "PREFIX aba: " + m_aba_uri;
        sparql += " SELECT DISTINCT ?s ?name ?aka ?pos FROM " + m_aba_dbsource +
                " WHERE { ";

        // An empty gene or gene name leaves that property unbound instead of filtering on it.
        if (gene.equals("")) {
            sparql += "\t?gr aba:hasSymbol ?sym; ";
        } else {
            sparql += "\t?gr aba:hasSymbol '" + escapeLiteral(gene) + "'^^xsd:string; ";
        }

        if (geneName.equals("")) {
            sparql += "       aba:hasName ?name; ";
        } else {
            sparql += "       aba:hasName '" + escapeLiteral(geneName) + "'^^xsd:string; ";
        }

        sparql += "       aba:refersToSameGeneAs ?aka. " +
                "   \t?survey " +
                "    \t\taba:measuresGeneIdentifiedWith ?gr; " +
                "    \taba:hasSectionSeries ?ss. " +
                "\t?ss aba:hasSection ?s. " +
                "\t?s  " +
                "\t\taba:atPosition ?pos; " +
                "\t\taba:hasSectionOrientation " + orientation + "; " +
                "\t\taba:hasImagePyramids ?pyramids " +
                "} " +
                "ORDER BY ?sym xsd:int(?pos)";

        m_sparql = sparql;
        return this.getResult(sparql);
    }

    public Object searchSectionsByGeneName(int plane, String geneName) throws
            Exception {

        String orientation = getSection(plane);
        String sparql = "PREFIX aba: " + m_aba_uri;
        sparql += " SELECT DISTINCT ?sym ?name ?aka ?pos FROM " +
                m_aba_dbsource + " WHERE { ";
        // The gene name must match exactly as a typed xsd:string; the symbol stays unbound so each
        // row reports it.
        sparql +=
                "\t?gr aba:hasSymbol ?sym; " +
                "       aba:hasName '" + escapeLiteral(geneName) + "'^^xsd:string; " +
                "       aba:refersToSameGeneAs ?aka. " +
                "   \t?survey  " +
                "   \t\taba:measuresGeneIdentifiedWith ?gr; " +
                "    \taba:hasSectionSeries ?ss. " +
                "\t?ss aba:hasSection ?s. " +
                "\t?s  " +
                "\t\taba:atPosition ?pos; " +
                "\t\taba:hasSectionOrientation " + orientation + "; " +
                "\t\taba:hasImagePyramids ?pyramids " +
                "}";

        m_sparql = sparql;
        return this.getResult(sparql);
    }

    public Object searchTemplateURLByGene(int plane, String gene,
            String geneName) throws Exception {

        String orientation = getSection(plane);

        String sparql = "PREFIX aba: " + m_aba_uri +
                " \tSELECT DISTINCT ?s ?ss ?name ?sym ?pos ?or ?pyramids " +
                " FROM " + m_aba_dbsource + " " +
                "\tWHERE\t{";
        // ?sym is always bound so every row carries a symbol; a given gene adds a second hasSymbol
        // triple that pins it.
        sparql += "\t?gr aba:hasSymbol ?sym; ";
        if (!gene.equals("")) {
            sparql += "\t    aba:hasSymbol '" + escapeLiteral(gene) + "'^^xsd:string; ";
        }
        sparql += "       aba:hasName ?name; ";
        sparql += "       aba:refersToSameGeneAs ?aka. " +
                " ?survey " +
                "\t   \t\taba:measuresGeneIdentifiedWith ?gr;" +
                "\t    \taba:hasSectionSeries ?ss." +
                "\t    ?ss aba:hasSection ?s." +
                "\t?s " +
                "\t\t\taba:atPosition ?pos;" +
                "\t\t\taba:hasSectionOrientation ?or;" +
                "\t\taba:hasSectionOrientation " + orientation + "; " +
                "\t\t\taba:hasImagePyramids ?pyramids ." +
                "";
        if (!geneName.equals("")) {
            // Unlike the other searches, the name is matched by a case-sensitive regex, so any
            // name containing the pattern qualifies.
            sparql += "       FILTER (regex(str(?name), '" + escapeLiteral(geneName) + "')). ";
        }

        sparql += "} " +
                "ORDER BY ?ss ?sym xsd:int(?pos)";
        m_sparql = sparql;

        return this.getResult(sparql);

    }

    /**
     * Takes one of the OUTPUT_FORMAT constants; getResult returns null for any other value.
     */
    public void setOutputFormat(int format) {
        m_output_format = format;
    }

    public void setOutputType(int outType) {
        m_output_type = outType;
    }
}
