/*
 * Fetches the list of OBO file descriptions from a fixed BioPortal web address by passing that
 * address to a BPReader and returning the list it builds.
 */
package net.belvetor.hierarchyEditor.bioportal;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import net.belvetor.hierarchyEditor.io.BPReader;
import net.belvetor.hierarchyEditor.ontology.OBOFileInfo;

import org.xml.sax.SAXException;

public class BpUtil {
    public static final String BP_ID = "BioPortal ID";

    static public Collection<OBOFileInfo> getBPFileInfoList (String email)
                   throws URISyntaxException, IOException, SAXException,
                          ParserConfigurationException {
        URL url = new URL("http://rest.bioontology.org/bioportal/ontologies?email");
        BPReader bpReader = new BPReader (url);
        // Nothing is caught here, so any network or XML parsing failure reaches the caller as one
        // of the declared checked exceptions.
        return bpReader.getOBOFileInfoList();
    }

    // Not implemented; always returns null
    static public File getOBOFile (String filename) {
        return null;
    }
}
