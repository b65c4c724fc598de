/*
 * Builds a probe from one XML data row. addDataRows walks the row's child elements and turns the
 * file, owner and other elements into annotations. It hands the columns element to
 * getStructureInfo, which turns each column into a BMStructureGeneExpression holding its regions,
 * annotations and one expression value. The gene symbol and name fields must be set before
 * getStructureInfo runs, since each GeneExpression reads them. Non-implied region names build up
 * in the structures field, which feeds the probe's Tissue annotation and is not cleared by either
 * method.
 */
package net.belvetor.mbat.plugins.search.bm;

import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Probe;
import net.belvetor.mbat.core.datatypes.Structure;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BMProbe extends Probe
{
    private Vector<Structure> structureExpression;
    /**
     * Comma-separated list of non-implied region names gathered by getStructureInfo; it starts
     * empty and only grows.
     */
    private String structures = "";
    public BMProbe()
    {
    }

    /**
     * An empty ID falls back to the name and an empty name falls back to the ID, so ("", "abc")
     * sets both to "abc". Neither argument may be null, because equalsIgnoreCase is called on
     * each.
     */
    public BMProbe(String probeID, String probeName)
    {
        if (probeID.equalsIgnoreCase(""))
            setProbeID(probeName);
        else
            setProbeID(probeID);
        if (probeName.equalsIgnoreCase(""))
            setProbeName(probeID);
        else
            setProbeName(probeName);
    }

    public Vector<Structure> getStructureExpression()
    {
        return structureExpression;
    }

    public void setStructureExpression(Vector<Structure> structureExpression)
    {
        this.structureExpression = structureExpression;
    }



    /**
     * Replaces structureExpression with a fresh empty vector, so a row without a columns element
     * leaves no structures. The probe annotations are added only after the loop, once
     * getStructureInfo has filled structures.
     */
    public void addDataRows(String geneSymbol, String geneName, NodeList dataNodes)
    {
        structureExpression = new Vector<Structure>();
        String fileID = "";
        String fileTitle = "";
        int cols = 0;
        String userID = "";
        String userName = "";
        Vector<Annotation> annotGlobalList = new Vector<Annotation>();

        for (int n=0; n < dataNodes.getLength(); n++)
        {
            String nodeName = dataNodes.item(n).getNodeName();
            if (nodeName.equalsIgnoreCase("num_columns"))
            {
                 // Non-numeric text here throws NumberFormatException; if the element is absent
                 // the count stays 0.
                 cols = Integer.parseInt(XMLHelper.searchElement(dataNodes.item(n), nodeName));

            }
            else if (nodeName.equalsIgnoreCase("data_file_id"))
            {
                fileID = XMLHelper.searchElement(dataNodes.item(n), nodeName);
            }
            else if (nodeName.equalsIgnoreCase("data_file_title"))
            {
                fileTitle = XMLHelper.searchElement(dataNodes.item(n), nodeName);
            }

            else if (nodeName.equalsIgnoreCase("user_id"))
            {
                userID = XMLHelper.searchElement(dataNodes.item(n), nodeName);
                if (dataNodes.item(n).hasAttributes())
                {
                    // Assumes that any attribute on user_id includes user_name; with no attributes
                    // the owner stays an empty string.
                    userName = dataNodes.item(n).getAttributes().getNamedItem("user_name").getNodeValue();
                }
            }
            else
            {
                if (nodeName.equalsIgnoreCase("global"))
                {
                    NodeList globalNodes = dataNodes.item(n).getChildNodes();
                    for (int t=0; t < globalNodes.getLength(); t++)
                    {
                        Node globalNode = globalNodes.item(t);
                        String globalNodeName = globalNode.getNodeName();
                        // DOM reports the whitespace between elements as #text nodes, and these
                        // carry no annotation.
                        if (globalNodeName.equalsIgnoreCase("#text"))
                        {
                            continue;
                        }
                        String val = XMLHelper.searchElement(globalNode, globalNodeName);
                        Annotation annotGlobal = new Annotation(BirnConstants.getUMDAnnotTerm(globalNodeName), val);
                        annotGlobalList.add(annotGlobal);
                    }


                }
                else if (nodeName.equalsIgnoreCase("columns"))
                {
                    // These fields must be set before getStructureInfo is called, because it
                    // copies them into each column's GeneExpression.
                    this.geneSymbol = geneSymbol;
                    this.geneName = geneName;
                    // Only the global and other annotations that came before the columns element
                    // in document order are in annotGlobalList when it is passed here.
                    structureExpression = getStructureInfo(dataNodes.item(n).getChildNodes(), annotGlobalList);
                }
                else
                {
                    if (nodeName.equalsIgnoreCase("#text"))
                    {
                        continue;
                    }
                    // Any other element becomes an annotation whose key is translated by
                    // getUMDAnnotTerm; for example, gender becomes Sex.
                    String val = XMLHelper.searchElement(dataNodes.item(n), nodeName);
                    Annotation annot = new Annotation(BirnConstants.getUMDAnnotTerm(nodeName), val);
                    annotGlobalList.add(annot);
                }
            }
        }

        // For fileID 12 and title Cortex study this gives "12_Cortex study"; with neither element
        // present it is just an underscore.
        String dataSetName = fileID + "_" + fileTitle;
        this.addAnnotation(new Annotation("Project Name", dataSetName));
        this.addAnnotation(new Annotation("Total Record Count", Integer.toString(cols)));
        this.addAnnotation(new Annotation("Experiment Owner", userName));
        this.addAnnotation(new Annotation("Tissue", structures));

        this.addAnnotation(annotGlobalList);

    }
    /**
     * Turns each child of a columns element into one BMStructureGeneExpression. Children that have
     * no child nodes, such as whitespace text, are skipped and produce nothing.
     */
    private Vector<Structure> getStructureInfo(NodeList nodeList, Vector<Annotation> globalAnnots)
    {
        Vector<Structure> structureList = new Vector<Structure>();
        for (int j = 0; j < nodeList.getLength(); j++)
        {
            Vector<Annotation> annotList = new Vector<Annotation>();
            BMStructureGeneExpression mainStructure = new BMStructureGeneExpression();
            NodeList structureNodes = null;
            double colVal = 0;
            if (nodeList.item(j).hasChildNodes())
            {
                structureNodes = nodeList.item(j).getChildNodes();
                for (int n = 0; n < structureNodes.getLength(); n++)
                {
                    String nodeName = structureNodes.item(n).getNodeName();
                    Structure structure = null;
                    if (nodeName.equalsIgnoreCase(BirnConstants.ANNOT_DESC_BRAIN_REGION) ||
                        nodeName.equalsIgnoreCase(BirnConstants.ANNOT_DESC_OTHER_REGION))
                    {
                        String implied = "";
                        String region = "";
                        // The region name is taken from the first child's value, so the region
                        // element must hold text.
                        region = structureNodes.item(n).getFirstChild().getNodeValue();
                        if (structureNodes.item(n).hasAttributes())
                            implied = structureNodes.item(n).getAttributes().getNamedItem("implied").getNodeValue();

                        // An implied region becomes a child Structure, while a non-implied one
                        // names the column itself; if a column has several non-implied regions,
                        // the last one's name wins.
                        if (implied.equalsIgnoreCase("true"))
                        {
                            structure = new Structure(region);
                            structure.setImplied(true);
                            mainStructure.addImpliedChild(structure);
                        }
                        else
                        {
                            structure = null;
                            mainStructure.setOrigName(region);
                            mainStructure.setImplied(false);

                            // A comma is added only after the first entry, so cortex followed by
                            // striatum yields "cortex,striatum"; repeated names are kept.
                            if (structures.equalsIgnoreCase(""))
                                structures += region;
                            else
                                structures += "," + region;
                        }
                        // Both implied and non-implied regions are recorded as an Area annotation.
                        Annotation annot = new Annotation(BirnConstants.getUMDAnnotTerm(nodeName), region);
                        annotList.add(annot);
                    }
                    else if (nodeName.equalsIgnoreCase("data_value"))
                    {
                        String val = XMLHelper.searchElement(
                            structureNodes.item(n), "data_value");
                        if (val != null)
                        {
                            // Reads the geneSymbol and geneName fields set by addDataRows; a later
                            // data_value in the same column replaces the earlier GeneExpression.
                            colVal = Double.parseDouble(val);
                            GeneExpression geneExpression = new GeneExpression();
                            geneExpression.setGeneSymbol(geneSymbol);
                            geneExpression.setGeneName(geneName);
                            geneExpression.setAvgDensity(colVal);
                            mainStructure.setGeneExpresion(geneExpression);
                        }
                    }
                    else
                    {
                        if (nodeName.equalsIgnoreCase("#text"))
                        {
                            continue;
                        }
                        String val = XMLHelper.searchElement(structureNodes.item(n), nodeName);
                        Annotation annot = new Annotation(BirnConstants.getUMDAnnotTerm(nodeName), val);
                        annotList.add(annot);
                    }
                }

                // Global annotations go first and the column's own annotations are appended after
                // them; when the column has no annotations yet, its own list is set directly.
                if (globalAnnots.size() > 0)
                {
                    mainStructure.setAnnotations(globalAnnots);
                }
                if (annotList.size() > 0)
                {
                    if (mainStructure.getAnnotations().size() == 0)
                        mainStructure.setAnnotations(annotList);
                    else
                        mainStructure.addAnnotation(annotList);
                }

                structureList.add(mainStructure);
            }
        }
        return structureList;
    }
}
