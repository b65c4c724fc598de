package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOWriter;
import edu.ucla.loni.map.graph_io.Util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A class for writing out files in the brain structure Image Label Format.
 */
public class IlfWriter implements IOWriter{

    /**
     * @see IOWriter#write
     */
    @Override
    public void write(File file, Collection<IONode> nodeList, Collection<Annotation> annotList) throws IOException {
        Document doc;
        try {
            // The schema URL given here is reused by the validator before output, so the document
            // is checked against the same schema it is built for.
            doc = Util.createDocument(getClass().getResource("/resources/ILFSchema.xsd"), null);
        }catch (SAXException ex) {
            throw new IOException(ex);
        }

        //create the root element
        Element atlasElement = doc.createElement("milf");
        doc.appendChild(atlasElement);

        // The meta section is written only when there is at least one annotation; an empty or null
        // list leaves the root with just the structure section.
        if(annotList != null && annotList.size() > 0) {
            //create the metadata section
            Element metaElement = doc.createElement("meta");
            atlasElement.appendChild(metaElement);

            Vector<String> ontFilenames = new Vector<String>();
            for(Annotation annot : annotList) {
                // Annotations named "ontology" are not written as meta children; they are
                // collected so that each becomes one filename entry in a separate ontology
                // section.
                if(annot.getName().equals("ontology")) {
                    //store ontology filenames for further processing
                    ontFilenames.add(annot.getText());
                } else {
                    Element child = doc.createElement(annot.getName());
                    child.setTextContent(annot.getText());
                    metaElement.appendChild(child);
                }
            }

            //add any ontology files specified
            if(ontFilenames.size() > 0) {
                Element ontElement = doc.createElement("ontology");
                atlasElement.appendChild(ontElement);
                for(String fullPathname : ontFilenames) {
                    //we only want the filename, not the full path
                    String filename = new File(fullPathname).getName();

                    Element filenameElement = doc.createElement("filename");
                    filenameElement.setTextContent(filename);
                    ontElement.appendChild(filenameElement);
                }
            }
        }

        //create the structure section
        Element structElement = doc.createElement("structure");
        atlasElement.appendChild(structElement);

        // The index maps every node ID to its node so that addXMLChild can resolve child IDs; a
        // duplicate ID keeps only the last node given.
        HashMap<String, IONode> nodeMap = new HashMap<String, IONode>();
        IONode rootNode = null;
        //find the root node
        for(IONode graphNode : nodeList) {
            //build the index
            nodeMap.put(graphNode.getID(), graphNode);

            //the root nodes are the ones that have no parent
            Collection<String> parentList = graphNode.getRelationList("parent");
            // A null or empty parent list marks a root; exactly one root and at most one parent
            // per node are required, so the output is a single tree.
            if(parentList == null || parentList.size() == 0) {
                //make sure only one is found
                if(rootNode != null) {
                    throw new IOException("Multiple root nodes ("+rootNode.getID()+", " +
                                          graphNode.getID() +")");
                }
                rootNode = graphNode;
            } else if(parentList.size() > 1) {
                throw new IOException("Multiple parents for node: "+graphNode.getID());
            }
        }
        if(rootNode == null)
            throw new IOException("Unable to identify root node");

        //make sure there is at least one child
        Collection<String> childIDList = rootNode.getRelationList("child");
        // The root itself is never written as a label; only its descendants appear under the
        // structure element, so a root with no children would leave it empty.
        if(childIDList == null || childIDList.size() == 0) {
            throw new IOException("No labels found.  The ILF format requires at least one non-root label.");
        }

        for(String childID : childIDList) {
            addXMLChild(structElement, doc, childID, nodeMap);
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("indent", "yes");
            DOMSource domSource = new DOMSource(doc);

            // Validation runs before transform so that an invalid document is never written to the
            // file; any failure in either step is rethrown as an IOException.
            Validator validator = Util.createValidator(getClass().getResource("/resources/ILFSchema.xsd"));
            validator.validate(domSource);
            transformer.transform(domSource, new StreamResult(file));
        }catch( Exception ex ) {
            throw new IOException( ex );
        }
    }

    /**
     * Adds a new child <code>label</code> element into this tree.
     * @param parentNode the parent node to append the new child to
     * @param doc the document we're creating the node in
     * @param childID the ID of the node to be converted to an XML <code>label</code>
     * @param nodeMap an index from node ID to node
     */
    private static void addXMLChild(Node parentNode, Document doc, String childID,
                                    HashMap<String, IONode> nodeMap) {
        Element element = doc.createElement("label");
        // The child ID must be present in nodeMap; an ID with no matching node gives a null here
        // and the following getID call fails.
        IONode childGraphNode = nodeMap.get(childID);

        //the id attribute is required
        String attrValue = childGraphNode.getID();
        element.setAttribute("id", attrValue);
        //name is also required
        element.setAttribute("name", childGraphNode.getAttribute("name"));

        attrValue = childGraphNode.getAttribute("abbrev");
        //the abreviation is optional
        if(attrValue != null)
            element.setAttribute("abbreviation", attrValue);

        //description is optional
        attrValue = childGraphNode.getAttribute("desc");
        if(attrValue != null)
            element.setAttribute("description", attrValue);

        //ontologyTermID is optional
        attrValue = childGraphNode.getAttribute("oboid");
        if(attrValue != null)
            element.setAttribute( "ontologyTermID", attrValue );

        // A node without a color gets light gray, because the color attribute must always be
        // present.
        Color color = childGraphNode.getColor();
        //the color is required
        if(color == null)
            color = Color.lightGray;
        String colorStr = Util.ColorToXML(color);

        element.setAttribute("color", colorStr);
        parentNode.appendChild(element);

        // Recursion is depth first, so each label element nests its children in relation order; a
        // cycle in the child relations would never end.
        Collection<String> childIDList = childGraphNode.getRelationList("child");
        if(childIDList != null) {
            for(String id : childIDList) {
                addXMLChild(element, doc, id, nodeMap);
            }
        }
    }
}
