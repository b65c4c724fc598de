package edu.ucla.loni.map.graph_io.ontology.obo;

import edu.ucla.loni.map.graph_io.IONode;

import java.awt.Color;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation of a single OBO stanza.
 */
public class OBOTermStanza implements IONode{
    
    //constants that represent types of stanzas
    /**
     * Constant that represents a <code>Term</code> stanza type
     */
    public static final String TYPE_TERM = "Term";
    
    private String idStr;
    /**
     * The text between the square brackets of the stanza header, used as is.
     */
    private String stanzaType; //such as "Term", "Typedef", etc...

    //containes a Vector of OBOTags for different relationship types.
    //
    //A vector is used since a relationship type may occur multiple times
    private HashMap<String, Vector<OBOTag> > relationMap; 
    /**
     * One entry per tag name, so a repeated tag keeps only its last value.
     */
    private HashMap<String, OBOTag> tagMap; //a mapping from tag name to tag data

    public static final String TAG_NAME   = "name";
    public static final String TAG_ID     = "id";
    public static final String TAG_IS_A   = "is_a";

    private class OBOTag {
        String tagName, tagData, comment;

        OBOTag( String tagName, String tagData, String comment ){
            this.tagName = tagName;
            this.tagData = tagData;
            this.comment = comment;
        }
        
        OBOTag( String ID, String name ) {
            this( ID, name, null );
        }

        int getIntData() throws NumberFormatException {
            // Parses the text after the first colon, so "GO:0005" gives 5; with no colon the whole
            // string is parsed.
            int colonPos = tagData.indexOf( ':' );
            return Integer.parseInt( tagData.substring( colonPos + 1 ) );
        }
    }

    /**
     * Creates a new <code>OBOTermStanza</code> of the specified type
     * @param stanzaType The type of stanza
     */
    public OBOTermStanza( String stanzaType ) {
        this.stanzaType = stanzaType;
        relationMap = new HashMap<String, Vector<OBOTag> >();
        tagMap      = new HashMap<String, OBOTag>();
        idStr       = null;
    }

    /**
     * @see IONode#getID
     */
    @Override
    public String getID() {
        return idStr;
    }

    /**
     * @return the stanza type of this stanza
     */
    public String getType() {
        return stanzaType;
    }

    /**
     * Adds a tag to this stanza.
     * @param tagName the name of the tag
     * @param data The tag data
     * @param comment Any optional commented information associated with the
     * tag.  The string '<code>!</code>' should not be included with the
     * comment.
     * @param lineNumber the line number where the attribute occurs (for error
     * messaging).
     */
    public void addTag( String tagName, String data, String comment,
                        int lineNumber ) {
        // The ID tag name is matched ignoring case, but it is still stored under its original
        // spelling in tagMap.
        if( tagName.equalsIgnoreCase(TAG_ID) ) {
            if( idStr != null )
                System.err.println( "OBO Warning: multiple id tags in stanza at line: " +
                                    lineNumber );
            // A second id tag overrides the first after the warning.
            idStr = data;
        }
        tagMap.put( tagName, new OBOTag( tagName, data, comment) );
    }

    /**
     * Adds a relation tag to this stanza.  Relations (such as is_a) define
     * relationship mappings from this stanza to another.
     * @param typeName the relationship name
     * @param targetIDStr the ID of the relationship target
     * @param comment any comment data associated with the relation tag.  The
     * string '<code>!</code>' should not be included with the comment.
     */
    public void addRelation( String typeName, String targetIDStr,
                             String comment) {
        OBOTag relation = new OBOTag( typeName, targetIDStr, comment );
        Vector<OBOTag> relationList;
        if( relationMap.containsKey( typeName ) ) {
            relationList = relationMap.get( typeName );
        } else {
            relationList = new Vector<OBOTag>();
            relationMap.put( typeName, relationList );
        }
        relationList.add( relation );
    }

    /**
     * @see IONode#getRelationList
     */
    @Override
    public Collection<String> getRelationList( String typeName ) {
        // Returns a new list of target IDs in insertion order, or null when the type was never
        // added.
        Vector<OBOTag> tagList = relationMap.get( typeName );
        if( tagList != null ) {
            Vector<String> idList = new Vector<String>();
            for( OBOTag tag : tagList )
                idList.add( tag.tagData );
            return idList;
        }

        return null;
    }

    /**
     * @see IONode#getRelationTypeList
     */
    @Override
    public Collection<String> getRelationTypeList(){
        // The key set is live, so later addRelation calls show up in it.
        return relationMap.keySet();
    }

    /**
     * @see IONode#getAttributeTypeList
     */
    @Override
    public Collection<String> getAttributeTypeList(){
        return tagMap.keySet();
    }

    /**
     * @see IONode#getAttribute
     */
    @Override
    public String getAttribute( String attributeType ){
        OBOTag attribute = tagMap.get( attributeType );
        if( attribute != null )
            return attribute.tagData;

        return null;
    }

    /**
     * @see IONode#getColor
     * The <code>OBOReader</code> does not support specifying color, so this
     * will always return null.
     * @return null
     */
    @Override
    public Color getColor() {
        return null;
    }

    /**
     * Returns an instance of any comment associated with the specified tag
     * @param attributeType The type of attribute
     * @return an instance of any comment associated with the specified tag.
     */
    public String getAttributeComment( String attributeType ) {
        OBOTag attribute = tagMap.get( attributeType );
        if( attribute != null )
            return attribute.comment;

        return null;
    }

    void printInfo() {
        Formatter formatter = new Formatter(System.out);
        formatter.format( "Stanza Info (id: %15s  type: %10s  name: %s)\n",
                          idStr, stanzaType, getAttribute( TAG_NAME ) );

        Vector<OBOTag> tagList;
        for( String relationType : relationMap.keySet() ) {
            tagList = relationMap.get( relationType );
            formatter.format( "            relation: %15s  entry count: %d\n",
                              relationType, tagList.size() );
        }
    }
}
