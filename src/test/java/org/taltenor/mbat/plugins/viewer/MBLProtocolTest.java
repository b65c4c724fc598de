package org.taltenor.mbat.plugins.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import stubs.mbl.MBLServer;

/**
 * The MBL layer's documents read through its parsers, as the layer reads them, from the MBL
 * replacement reached at the catalog's fixed address through the JVM's HTTP proxy setting.
 */
public class MBLProtocolTest {
    private static MBLServer server;
    private static String oldHost, oldPort;
    private static final String CATALOG = "http://mbl-catalog.example/downloads/mbl/catalog.xml";

    @BeforeClass
    public static void start() throws Exception {
        server = new MBLServer(0, new File("stubs/data/mbl/sets.xml"));
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stop() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        server.close();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static SAXParser parser() throws Exception {
        return SAXParserFactory.newInstance().newSAXParser();
    }

    /** Leaves under the catalog's "Strains:" area: set id and document URL. */
    @Test
    public void catalogListsTheSetsByStrain() throws Exception {
        CatalogHandler h = new CatalogHandler();
        parser().parse(CATALOG, h);
        CatalogNode root = h.getData();
        CatalogNode strains = null;
        for (int i = 0; i < root.numChildren(); i++) {
            if (root.getChild(i).getName().equals("Strains:")) {
                strains = root.getChild(i);
            }
        }
        assertNotNull(strains);
        List<String> sets = new ArrayList<String>();
        for (int i = 0; i < strains.numChildren(); i++) {
            CatalogNode strain = strains.getChild(i);
            for (int j = 0; j < strain.numChildren(); j++) {
                sets.add(strain.getName() + " " + strain.getChild(j).getName() + " " + strain.getChild(j).getURL());
            }
        }
        assertEquals("[C57BL/6J 1051 http://mbl-catalog.example/downloads/mbl/sets/1051.xml,"
                + " C57BL/6J 1052 http://mbl-catalog.example/downloads/mbl/sets/1052.xml,"
                + " DBA/2J 2210 http://mbl-catalog.example/downloads/mbl/sets/2210.xml]", sets.toString());
    }

    /** A set's linkage: its sections in knife order, each section's image and the section a knife offset falls in. */
    @Test
    public void setDocumentGivesSectionsImagesAndKnifeRanges() throws Exception {
        MBLSetHandler h = new MBLSetHandler();
        parser().parse("http://mbl-catalog.example/downloads/mbl/sets/2210.xml", h);
        assertEquals(1, h.getData().size());
        MBLLinkageModel m = h.getData().firstElement();
        assertEquals(6, m.numImages());
        assertEquals(2, m.getAxis());
        assertEquals("Mouse demo", m.getAtlasName());
        assertEquals(8098, m.getBinAddress().getPort());
        for (int i = 1; i < m.numImages(); i++) {
            assertTrue(m.getMBLImageAt(i - 1).getOffset() < m.getMBLImageAt(i).getOffset());
        }
        // the image address as MBL.getMBLImageURI puts it together
        LinkageElement third = m.getMBLImageAt(2);
        URI image = m.getMBLServer().resolve("/" + m.getDatasetName() + "/" + m.getImageOption(0) + "/" + third.getImageName());
        BufferedImage img = ImageIO.read(image.toURL());
        assertEquals(48 * 4, img.getWidth());
        assertEquals(40 * 4, img.getHeight());
        // a knife offset just past the third section's own still falls in its range
        assertEquals(0, third.compareAgainstRange(third.getOffset() + 0.01));
        assertEquals(1, m.getMBLImageAt(1).compareAgainstRange(third.getOffset()));

        // a set of one section (the document up to its first image): the section's range is its own offset
        String doc;
        try (InputStream in = new URL("http://mbl-catalog.example/downloads/mbl/sets/2210.xml").openStream()) {
            doc = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        MBLSetHandler one = new MBLSetHandler();
        parser().parse(new InputSource(new StringReader(doc.substring(0, doc.indexOf("</mbl-image>"))
                + "</mbl-image></mbl-taltenor-linkage></document>")), one);
        assertEquals(1, one.getData().firstElement().numImages());
        LinkageElement only = one.getData().firstElement().getMBLImageAt(0);
        assertEquals(only.getOffset(), only.getLRelBound(), 0);
        assertEquals(only.getOffset(), only.getURelBound(), 0);
    }

    /** A section's contours: one polygon per label part, named after the atlas label, inside the image. */
    @Test
    public void contoursOutlineTheLabelsOfTheSection() throws Exception {
        MBLSetHandler sh = new MBLSetHandler();
        parser().parse("http://mbl-catalog.example/downloads/mbl/sets/1051.xml", sh);
        LinkageElement middle = sh.getData().firstElement().getMBLImageAt(4);
        ContourHandler h = new ContourHandler();
        parser().parse(middle.getContourURI(), h);
        Map<String, Polygon> contours = h.getSectionContours();
        assertTrue(contours.keySet().toString(), contours.containsKey("Hippocampus") && contours.containsKey("Hippocampus (2)"));
        Polygon left = contours.get("Hippocampus"), right = contours.get("Hippocampus (2)");
        assertTrue(left.getBounds().getMaxX() < right.getBounds().getMinX());
        for (Polygon p : contours.values()) {
            assertTrue(p.npoints >= 4 && p.getBounds().x >= 0 && p.getBounds().getMaxX() <= 192 && p.getBounds().getMaxY() <= 128);
        }
    }
}
