package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class for reading Medical Image Labs lbl files.  This format consists
 * of a single text file with each line containing four tab delimited entries:
 * <ol>
 * <li> An integer ID
 * <li> A hexadecimal color value: (0xNNNNNN, where each "N" is a two digit
 * hex value of the corresponding RGB color component)
 * <li> A visual, non-unique label for the brain structure.  The same label may
 * occur for "leaf" and "node" brain structures
 * <li> The definitive name describing the brain structure.
 * </ol>
 */
public class LblReader implements IOReader{
    /**
     * Keys are the ID strings exactly as read from column 1, and the synthetic root is added under
     * its own key after parsing.
     */
    private HashMap<String, IONode> treeNodeMap;
    private File file;

    /**
     * Constructs a new <code>LblReader</code> for the specified file
     * @param file The file to read
     * @throws IOException If the file does not follow the lbl file format
     */
    public LblReader(File file)
        throws IOException {
        this.file = file;
        BufferedReader in = new BufferedReader(new FileReader(file));
        treeNodeMap = new HashMap<String, IONode>();
        //we use a temporary root node since we don't know the root yet
        HierarchyNode tmpRootNode = new HierarchyNode(Integer.toString(-1), "Root", null);

        //for parsing out the color value
        Pattern hexPattern = Pattern.compile("(0x)?([a-fA-F0-9]+)");

        String line;
        int lineCount = 0;
        while( (line = in.readLine()) != null ) {
            lineCount++;
            String errorMsg = "Error on line "+lineCount+" of file \""+
                                file.getName()+"\": ";
            // Columns past the fourth are ignored; fewer than four makes the whole file fail.
            String[] tokens = line.split("\\t");
            if(tokens.length < 4) {
                String msg = errorMsg+" less than 4 columns";
                in.close();
                throw new IOException(msg);
            }

            String ID;
            try {
                // This assignment cannot throw NumberFormatException, so column 1 is kept as given
                // and is never checked to be an integer.
                ID = tokens[0];
            } catch(NumberFormatException ex) {
                String msg = errorMsg+" column 1 must contain an integer value";
                in.close();
                throw new IOException(msg);
            }

            Color color;
            String msg = errorMsg+" column 2 must contain an integer color value";
            try {
                //If the value is formatted 0xDDDDDD, we need to remove
                //the 0x so we can parse it as a hex string
                Matcher hexMatcher = hexPattern.matcher(tokens[1]);

                if(hexMatcher.matches()) {
                    // The value is parsed as hex; more than eight digits, or a value above
                    // 7FFFFFFF, overflows int and is reported as a bad color.
                    int colorVal = Integer.parseInt(hexMatcher.group(2), 16);
                    color = new Color(colorVal);
                } else {
                    in.close();
                    throw new IOException(msg);
                }
            } catch(NumberFormatException ex) {
                in.close();
                throw new IOException(msg);
            }
            
            String abbrev = tokens[2];
            String name = tokens[3];

            //the LBL format doesn't have the concept of node vs leaf, so all
            //entries are treated as leaf nodes (no children).  This also means
            //that there is no parent at this point, so we set it to the root
            //node (tmpRootNode)
            HierarchyNode node = new HierarchyNode(ID, name, tmpRootNode.getID());
            node.setAttribute("abbrev", abbrev);
            node.setColor(color);
            // The first occurrence of an ID wins; later lines with the same ID are skipped with
            // only a warning.
            if(treeNodeMap.containsKey( ID ) ) {
                msg = "Warning duplicate node ID ("+ID+") on line "+lineCount+".  Skipping line.";
                System.err.println(msg);
            } else {
                tmpRootNode.addChildID(ID);
                treeNodeMap.put(ID, node);
            }
        }
        in.close();

        //find a viable root ID (that doesn't clobber an existing node)
        int rootIDVal = 0;
        String rootID;
        // Tries 0, 1, 2 and so on until an unused ID is found; for example, if the file uses 0 and
        // 1, the root gets "2".
        do{
            rootID = Integer.toString(rootIDVal++);
        }while(treeNodeMap.containsKey(rootID));

        //create the real root node copying the info from tmpRootNode
        HierarchyNode rootNode = new HierarchyNode(rootID,
                                                   tmpRootNode.getAttribute("name"),
                                                   null);
        rootNode.setColor(tmpRootNode.getColor());
        //copy the children from tmpRootNode into rootNode
        for(String childID : tmpRootNode.getChildIDList()) {
            rootNode.addChildID(childID);
        }

        //set the new root node as the parent of all the children
        for(IONode node : treeNodeMap.values()) {
            ((HierarchyNode)node).setParentID(rootID);
        }
        //add the real root to the index
        treeNodeMap.put(rootID, rootNode);
    }

    /**
     * @see IOReader#getIDList
     */
    @Override
    public Collection<String> getIDList(){
        return treeNodeMap.keySet();
    }

    /**
     * @see IOReader#getAttributeTypeList
     */
    @Override
    public Collection<String> getAttributeTypeList(String id) {
        // The same two attribute names are returned for every ID, whether or not that ID exists.
        return Arrays.asList(new String[]{"name", "abbrev"});
    }

    /**
     * @see IOReader#getAttribute
     */
    @Override
    public String getAttribute(String id, String attributeType){
        HierarchyNode node = (HierarchyNode)treeNodeMap.get(id);
        if(node != null)
            return node.getAttribute(attributeType);

        return null;
    }

    /**
     * This is not supported for lbl format and will always return null
     * @see IOReader#getAttributeAnnotation
     * @return null
     */
    @Override
    public String getAttributeAnnotation(String id, String attributeType) {
        return null;
    }

    /**
     * @see IOReader#getRelationList
     * Not currently supported.
     * @return null
     */
    @Override
    public Collection<String> getRelationList(String id, String relationType) {
        return null;
    }

    /**
     * @see IOReader#getGraphNodes
     */
    @Override
    public Collection<IONode> getGraphNodes() {
        return treeNodeMap.values();
    }

    /**
     * @see IOReader#getRelationTypeList
     * Not currently supported.
     * @return null.
     */
    @Override
    public Collection<String> getRelationTypeList(String type){
        return null;
    }

    /**
     * Not currently supported.
     * @return null.
     */
    public Collection<Annotation> getFileAnnotation() {
        return null;
    }

    /**
     * @see IOReader#getFileAnnotationTypeList
     */
    @Override
    public Collection<String> getFileAnnotationTypeList() {
        return Arrays.asList(new String[]{"filename"});
    }

    /**
     * @see IOReader#getFileAnnotation
     */
    @Override
    public Collection<Annotation> getFileAnnotation(String type) {
        if(type.equals("filename")) {
            // The annotation holds the file name only, not its directory path.
            return Arrays.asList( new Annotation[]{new Annotation("filename", file.getName())});
        }

        return null;
    }

}
