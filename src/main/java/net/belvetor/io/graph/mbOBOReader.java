/*
 * Parses an OBO text file once, at construction, into stanzas, then answers queries about them and
 * builds graph nodes from them. readOBOText walks the file line by line and gathers tag, is_a and
 * relationship lines into the current stanza. addStanza files each finished stanza into termMap or
 * nonTermMap by its type. The id-based accessors look only in termMap, while tagTypes and
 * relationTypes gather names from every stanza. createGraphNodes turns Term stanzas into
 * mbGraphNode objects, optionally coloured through a Typedef named color and linked along
 * relations, and the first result is cached in nodeList.
 */
package net.belvetor.io.graph;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.mbGraphNode;

public class mbOBOReader implements mbGraphReader {
    private static final String OBO_TYPEDEF = "Typedef";
    private HashMap<String, OBOStanza> termMap = new HashMap<String,OBOStanza>(); //map of all stanzas of type "Term"
    private HashMap<String, OBOStanza> nonTermMap = new HashMap<String,OBOStanza>();//auxiliary stanzas
    private HashSet<String> tagTypes = new HashSet<String>();     //list of all "key" tags found in the file
    private HashSet<String> relationTypes = new HashSet<String>();//list of all "relationship" tags found in the file
    /**
     * Cache of the nodes built by createGraphNodes, shared by getGraphNodes and
     * getUnlinkedGraphNodes, so whichever of them runs first decides whether the cached nodes
     * carry links.
     */
    private Collection<mbGraphNode> nodeList = null;
    /**
     * readOBOText uses matches(), so the whole first line must be the header, e.g.
     * "format-version: 1.2" with nothing after the version; any other first line makes readOBOText
     * throw.
     */
    private static final Pattern HDR_PATTERN = Pattern.compile("format-version:\\s*?([0-9.]+)");
    private static final Pattern STANZA_PATTERN = Pattern.compile("^\\s*?\\[(.*?)\\]"); //match on stanza, strip off brackets
    /**
     * Splits a generic tag at its first colon, e.g. "name: cell growth ! note" gives name "name",
     * data "cell growth" and comment "note"; without a ! the comment group is null, and a ! inside
     * the value also starts the comment.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("^(.*?):\\s*(.+?)\\s*(?:!\\s*(.*))?");
    /**
     * Example: "relationship: part_of GO:0005 ! nucleus" gives type "part_of", target "GO:0005"
     * and comment "nucleus"; this is tried before TAG_PATTERN, which would otherwise take the
     * whole line as a tag named relationship.
     */
    private static final Pattern RELATION_PATTERN = Pattern.compile("^relationship:\\s*?(\\S+?)\\s+([^!\\s]+)[!\\s]*(.*)\\s*");
    /**
     * Example: "is_a: GO:0001 ! parent" gives target "GO:0001" and comment "parent"; with no
     * comment, group 2 is the empty string rather than null.
     */
    private static final Pattern IS_A_PATTERN = Pattern.compile("^is_a:\\s*?(\\S+)[!\\s]*(.*)\\s*");

    /**
     * All parsing happens here, so a bad header surfaces as an IOException from the constructor.
     */
    public mbOBOReader(File file) throws IOException {
        readOBOText(file);
    }

    /**
     * Returns null both when the ID is not a Term and when that term lacks the tag, so callers
     * cannot tell the two cases apart.
     */
    public String getAttribute(String id, String attributeType) {
        OBOStanza stanza = termMap.get(id);
        if(stanza != null) {
            OBOTag tag = stanza.getTag(attributeType);
            if(tag != null)
                return tag.getStrData();
        }
        return null;
    }


    /**
     * Same two-step lookup as getAttribute, but returns the tag's comment instead of its data;
     * null again covers both a missing term and a missing tag.
     */
    public String getAttributeComment(String id, String attributeType) {
        OBOStanza stanza = termMap.get(id);
        if(stanza != null) {
            OBOTag tag = stanza.getTag(attributeType);
            if(tag != null)
                return tag.getComment();
        }
        return null;
    }


    /**
     * The id argument is ignored: the result is the live set of every tag name seen in any stanza
     * of the file, Term or not.
     */
    public Collection<String> getAttributeTypeList(String id) {
        return tagTypes;
    }


    /**
     * A view of termMap's values, not a copy.
     */
    public Collection<OBOStanza> getTermStanzaList() {
        return termMap.values();
    }


    public Collection<OBOStanza> getNonTermStanzaList() {
        return nonTermMap.values();
    }


    /**
     * Nodes are linked only if this is the first of the two node getters called; later calls
     * return the same cached collection.
     */
    public Collection<mbGraphNode> getGraphNodes() {
        if(nodeList == null) {
            nodeList = createGraphNodes(true);
        }
        return nodeList;
    }


    /**
     * Gives unlinked nodes only if called before getGraphNodes; otherwise the already linked cache
     * comes back.
     */
    public Collection<mbGraphNode> getUnlinkedGraphNodes() {
        if(nodeList == null) {
            nodeList = createGraphNodes(false);
        }
        return nodeList;
    }


    /**
     * Key set view of termMap, so IDs of non-Term stanzas are absent.
     */
    public Collection<String> getIDList() {
        return (Collection<String>) termMap.keySet();
    }


    /**
     * An unknown ID yields an empty Vector rather than null; otherwise each relation tag's data,
     * the target ID, is copied into a new Vector in the order the stanza returns them.
     */
    public Collection<String> getRelationList(String id, String relationType) {
        OBOStanza stanza = termMap.get(id);
        Vector<String> stringList;
        if(stanza != null) {
            stringList = new Vector<String>();
            Collection<OBOTag> relationList = stanza.getRelationList(relationType);
            for(OBOTag tag: relationList) {
                stringList.add(tag.getStrData());
            }
            return stringList;
        } else
            return new Vector<String>();
    }



    public Collection<String> getRelationTypeList(String id) {
        OBOStanza stanza = termMap.get(id);
        return stanza.getRelationTypes();
    }


    /**
     * Single pass: each non-blank line is tried against the patterns in a fixed order (stanza
     * header, relationship, is_a, generic tag), and a stanza is filed by addStanza only when the
     * next header or the end of input closes it.
     */
    private void readOBOText(File file) throws IOException {
        OBOStanza stanza = null;
        Matcher matcher;
        InputStream inStream = new FileInputStream(file);
        LineNumberReader lr = new LineNumberReader(new InputStreamReader(inStream));
        String line;
        Annotation annotation;
        Vector<Annotation> annotationList = new Vector<Annotation>();
        // if first line contains an OBO header then process the entire file.
        line = lr.readLine();
        // Line number of the open stanza's header, kept for addStanza's warnings.
        int stanzaLine = 0;
        matcher = HDR_PATTERN.matcher(line);
        // A first line that is not exactly the header rejects the whole file, and no further line
        // is read.
        if(matcher.matches()) {
            while((line = lr.readLine()) != null) {
                // Blank lines change no state; the stanza stays open until a new header appears.
                if(line.length() == 0) continue;  //terminates a stanza, or an "independent" tag
                // The header must stand alone on its line, e.g. "[Term]" gives type "Term"; text
                // after the closing bracket keeps the line from being read as a header.
                if((matcher = STANZA_PATTERN.matcher(line)).matches()) {
                    if(stanza != null) {
                        // The previous stanza is complete only now, so it is filed before the new
                        // one replaces it.
                        addStanza(stanza, stanzaLine);
                    }
                    stanza = new OBOStanza(matcher.group(1));
                    // After readLine, getLineNumber() is the 1-based number of the header line
                    // just read.
                    stanzaLine = lr.getLineNumber();
                } else if((matcher  = RELATION_PATTERN.matcher(line)).matches()) {
                    String typeName = matcher.group(1);
                    String idStr = matcher.group(2);
                    String comment = null;
                    if(matcher.groupCount() > 2) comment = matcher.group(3);
                    if(stanza != null) {
                        stanza.addRelation(typeName, idStr, comment);
                        relationTypes.add(typeName);
                    } else {
                        System.err.println("OBOReader Warning: No stanza for relationship tag "
                                           + " at line " + lr.getLineNumber() + ".  Skipping");
                    }
                } else if((matcher  = IS_A_PATTERN.matcher(line)).matches()) {
                    String idStr = matcher.group(1);
                    String comment = null;
                    if(matcher.groupCount() > 1) comment = matcher.group(2);
                    if(stanza != null) {
                        // is_a is stored as an ordinary relation under the fixed type name is_a,
                        // so graph linking treats it like any relationship.
                        stanza.addRelation("is_a", idStr, comment);
                        relationTypes.add("is_a");
                    } else {
                        System.err.println("OBOReader Warning: No stanza for relationship tag "
                                           + " at line " + lr.getLineNumber() + ".  Skipping");
                    }
                } else if((matcher = TAG_PATTERN.matcher(line)).matches()) {
                    String name = matcher.group(1);
                    String data = matcher.group(2);
                    String comment = null;
                    if(matcher.groupCount() > 2) comment = matcher.group(3);
                    // Tags that appear before the first stanza are header tags; they become
                    // Annotation entries instead of stanza tags.
                    if(stanza != null) {
                        stanza.addTag(name, data, comment, lr.getLineNumber());
                        tagTypes.add(name);
                    } else {
                        annotation = new Annotation(name, data);
                        annotationList.add(annotation);
                    }
                } else
                    System.err.println("OBOReader Warning: Unrecognized format at line " + lr.getLineNumber()
                                       + ".  Skipping");
            }
            // The last stanza has no following header to close it, so it must be filed here or it
            // would be lost.
            if(stanza != null) {
                addStanza(stanza, stanzaLine);
            }
        } else
            throw new IOException(writeLineException(line,lr.getLineNumber()));

    }



    /**
     * Stanzas lacking an ID or name are dropped with a warning, and a later stanza with the same
     * ID replaces the earlier one in its map; only the exact, case-sensitive type "Term" goes to
     * termMap, so "Typedef" or "term" stanzas land in nonTermMap.
     */
    private void addStanza(OBOStanza stanza, int stanzaLine) {
        if(stanza.getID() == null) {
            System.err.println("OBOReader Warning: Stanza at line " + stanzaLine + " contains no ID.  Skipping.");
        } else if(stanza.getName() == null) {
            System.err.println("OBOReader Warning: Stanza at line " + stanzaLine + " contains no name.  Skipping.");
        } else if(stanza.getType().equals("Term")) {
            termMap.put(stanza.getID(), stanza);
        } else {
            nonTermMap.put(stanza.getID(), stanza);
        }
    }


    private static String writeLineException(String line, int lineNumber) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Unrecognized OBO format at input line ").append(lineNumber).append(":  ");
        buffer.append(line);
        return buffer.toString();
    }


    private Collection<mbGraphNode> createGraphNodes(boolean linkNodes) {
        String colorTagType = null;
        Collection<OBOStanza> nonTermStanzaList = nonTermMap.values();
        //first look at all non-term stanzas to find the type def for color nodes
        for(OBOStanza stanza: nonTermStanzaList) {
            if(stanza.getType().equals(OBO_TYPEDEF)) {
                // Within one Typedef the name is checked before the ID; across several matching
                // Typedefs the last one iterated wins, in HashMap order.
                if(stanza.getName().equalsIgnoreCase("color")) {
                    colorTagType = stanza.getName(); //color tag type found. use it to get node color.
                } else if(stanza.getID().equalsIgnoreCase("color")) {
                    colorTagType = stanza.getID(); //color tag type found. use it to get node color.
                }
            }
        }

        // Nodes are keyed by term ID so relation targets can be resolved in the linking pass.
        HashMap<String,mbGraphNode> nodeMap = new HashMap<String,mbGraphNode>();
        Collection<OBOStanza> termStanzaList = termMap.values();
        //create nodes and set colors
        for(OBOStanza stanza: termStanzaList) {
            mbGraphNode node = new mbGraphNode(stanza.getID(), stanza.getName());
            if(colorTagType != null) { //set color if a color tag type was found
                Color color = parseColor(stanza, colorTagType);
                if(color != null) {
                    node.setColor(color);
                }
            }
            nodeMap.put(node.getId(), node);
        }
        if(linkNodes) {//connect the nodes
            for(OBOStanza stanza: termMap.values()) {
                mbGraphNode sourceNode = nodeMap.get(stanza.getID());
                Collection<String> relationList = stanza.getRelationTypes();
                for(String type: relationList) {
                    for (OBOTag tag: stanza.getRelationList(type)) {
                        String targetID = tag.getStrData();
                        mbGraphNode targetNode = nodeMap.get(targetID);
                        // Targets that are not Term stanzas, such as Typedef IDs or IDs from other
                        // files, are skipped, so every link joins two nodes in the result and is
                        // recorded on both ends.
                        if(targetNode != null) { //only link to nodes in the term list
                            sourceNode.addOutgoingNode(type, targetID);
                            targetNode.addIncomingNode(type, sourceNode.getId());
                        }
                    }
                }
            }
        }
        return nodeMap.values();
    }


    /**
     * The tag's integer is read as packed RGB, bits 16-23 red, 8-15 green and 0-7 blue, with
     * higher bits ignored and alpha opaque; e.g. 16711680 (0xFF0000) gives pure red. A term
     * without the tag yields null, and the caller then skips setColor.
     */
    private Color parseColor(OBOStanza stanza, String colorTagType) {
        String errorMsg = null;
        Color color = null;
        OBOTag tag = stanza.getTag(colorTagType);
        if(tag != null) {
            int colorVal = tag.getIntData();
            try {
                color = new Color(colorVal);
            } catch(Exception ex) {
                errorMsg = "Error parsing color tag stanza " + stanza.getID() + " color tag \"" + tag.getIntData()
                        + "\": " + ex.getMessage();
                System.err.println(errorMsg);
            }
        }
        return color;
    }


}
