/*
 * Writes XML text to temporary files and loads it through a file URL with XMLHelper. It checks
 * XPath node searches, text lookups from a document or from a node, the empty results when nothing
 * matches, and null for a malformed expression. It also checks that an empty file loads as a
 * document with no root, which can be filled, saved and loaded back.
 */
package net.belvetor.common.xml;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLHelperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two genes, only the first of which has an image series, so the second gene tests lookups of
     * missing fields.
     */
    private static final String GENES =
        "<genes>"
        + "<gene><genesymbol>Calb1</genesymbol><image-series><imageseriesid>71</imageseriesid></image-series></gene>"
        + "<gene><genesymbol>Pvalb</genesymbol></gene>"
        + "</genes>";

    /**
     * Creates the named file in the temporary folder with the text in UTF-8.
     */
    private File write(String name, String text) throws Exception
    {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** How the data sources read a reply: nodes by XPath, then each node's fields by relative paths. */
    @Test
    public void searchesADocument() throws Exception
    {
        Document doc = XMLHelper.loadFromURL(write("genes.xml", GENES).toURI().toURL());

        // "genes//gene" finds gene elements at any depth under genes, which here is both of them.
        NodeList genes = XMLHelper.search(doc, "genes//gene");
        assertEquals(2, genes.getLength());
        // The path is taken relative to the node passed in, here the first gene.
        assertEquals("Calb1", XMLHelper.searchElement(genes.item(0), "genesymbol"));
        // From the document, the full path gives the text of the only imageseriesid, which is 71.
        assertEquals("71", XMLHelper.searchElement(doc, "genes/gene/image-series/imageseriesid"));

        // nothing found: an empty list and an empty text, which callers test for
        assertEquals(0, XMLHelper.search(doc, "genes/gene[genesymbol='Gad1']").getLength());
        // The second gene has no image-series, so the lookup gives an empty string, not null.
        assertEquals("", XMLHelper.searchElement(genes.item(1), "image-series/imageseriesid"));
        // a broken expression
        assertNull(XMLHelper.search(doc, "genes//gene["));
    }

    /** SearchWSPreference creates its settings file empty, fills the document and saves it. */
    @Test
    public void emptyFileGivesADocumentThatSavesAndLoadsBack() throws Exception
    {
        File file = write("searchWSconfig.txt", "");
        Document doc = XMLHelper.loadFromURL(file.toURI().toURL());
        // An empty file gives a document with no root element instead of a parse error.
        assertNull(doc.getDocumentElement());

        Element preference = doc.createElement("preference");
        Element background = doc.createElement("background");
        background.setAttribute("color", "-1");
        preference.appendChild(background);
        doc.appendChild(preference);
        XMLHelper.save(doc, file);

        Document back = XMLHelper.loadFromURL(file.toURI().toURL());
        // The attribute is reached by ending the path with @color.
        assertEquals("-1", XMLHelper.searchElement(back, "preference/background/@color"));
    }
}
