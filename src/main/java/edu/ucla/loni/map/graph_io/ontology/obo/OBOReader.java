/*
 * Parses an OBO flat file into OBOTermStanza objects. The constructor records the file name as an
 * annotation and then runs readOBOText. That method requires a format-version header, opens a new
 * stanza at each bracketed header, and sends relationship and is_a lines to the current stanza as
 * relations. Other tag lines become stanza tags, or file annotations when they come before any
 * stanza. Each finished stanza goes through addStanza into termMap or nonTermMap, and the IOReader
 * getters answer only from termMap.
 */
package edu.ucla.loni.map.graph_io.ontology.obo;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class reads in OBO-flat-file formatted files
 */
public class OBOReader implements IOReader
{
    /**
     * Keyed by the id tag; a later Term stanza with the same id replaces the earlier one.
     */
    private HashMap<String, IONode> termMap        = new HashMap<String, IONode>();
    private HashMap<String, IONode> nonTermMap        = new HashMap<String, IONode>();
    /**
     * Collects every tag name seen in any stanza, so getAttributeTypeList returns the same set
     * whatever id is asked for.
     */
    private HashSet<String> tagTypes      = new HashSet<String>();
    /**
     * Filled with the relation type names seen in stanzas, including "is_a".
     */
    private HashSet<String> relationTypes = new HashSet<String>();
    /**
     * Holds "filename" plus every tag found before the first stanza, with several values per tag
     * name kept in order.
     */
    private HashMap<String, Collection<Annotation> > annotationMap =
                    new HashMap<String, Collection<Annotation> >();

    /**
     * Used with matches(), so the whole first line must be this tag, for example "format-version:
     * 1.2".
     */
    private static final Pattern HDR_PATTERN = Pattern.compile(
                    "format-version:\\s*?([0-9.]+)");
    /**
     * "[Term]" matches with group 1 "Term"; any text after the closing bracket makes matches()
     * fail.
     */
    private static final Pattern STANZA_PATTERN = Pattern.compile(
                    "^\\s*?\\[(.*?)\\]");
    /**
     * "name: cortex ! brain part" gives group 1 "name", group 2 "cortex" and group 3 "brain part";
     * the lazy group 1 stops at the first colon, and group 3 is null when there is no "!".
     */
    private static final Pattern TAG_PATTERN = Pattern.compile(
                                    "^(.*?):\\s*(.+?)\\s*(?:!\\s*(.*))?");
    /**
     * "relationship: part_of X:1 ! lobe" gives type "part_of", target "X:1" and comment "lobe";
     * the comment group is empty, not null, when absent.
     */
    private static final Pattern RELATION_PATTERN = Pattern.compile(
                    "^relationship:\\s*?(\\S+?)\\s+([^!\\s]+)[!\\s]*(.*)\\s*");
    /**
     * "is_a: X:2 ! region" gives target "X:2" and comment "region".
     */
    private static final Pattern IS_A_PATTERN = Pattern.compile(
                    "^is_a:\\s*?(\\S+)[!\\s]*(.*)\\s*");
    
    /**
     * Creates a new <code>OBOReader</code> for the specified file
     * @param file the OBO flat file to read.
     * @throws IOException If an error occurs reading the file
     */
    public OBOReader( File file ) throws IOException {
        // Recorded before parsing, so the "filename" annotation type exists even when the file has
        // no header tags.
        Collection<Annotation> fileNameList = Arrays.asList(
                new Annotation[]{new Annotation("filename", file.getName())});
        annotationMap.put( "filename", fileNameList );
        readOBOText( file );
    }
    
    /**
     * @see IOReader#getAttribute
     */
    @Override
    public String getAttribute( String id, String attributeType ) {
        // Only Term stanzas are searched, so an id that belongs to a non-Term stanza gives null
        // here.
        IONode stanza = (IONode)termMap.get( id );
        
        if( stanza != null )
            return stanza.getAttribute( attributeType );
        
        return null;
    }

    /** 
     * @see IOReader#getAttributeAnnotation
     */
    @Override
    public String getAttributeAnnotation( String id, String attributeType ) {
        IONode stanza = (IONode)termMap.get( id );
        if( stanza != null )
            return ((OBOTermStanza)stanza).getAttributeComment( attributeType );
        
        return null;
    }

    /** 
     * @see IOReader#getAttributeTypeList
     */
    @Override
    public Collection<String> getAttributeTypeList( String id ) {
        return tagTypes;
    }

    /**
     * @return all non-<code>Term</code> stanzas.
     */
    public Collection<IONode> getNonTermStanzaList() {
        return nonTermMap.values();
    }
    
    /** 
     * @see IOReader#getGraphNodes
     */
    @Override
    public Collection<IONode> getGraphNodes() {
        return termMap.values();
    }

    /** 
     * @see IOReader#getIDList
     */
    @Override
    public Collection<String> getIDList() {
        return termMap.keySet();
    }

    /** 
     * @see IOReader#getRelationList
     */
    @Override
    public Collection<String> getRelationList( String id, String relationType ) {
        // Copies the IDs into a new vector, so an unknown id or a missing relation type yields an
        // empty list rather than null.
        Vector<String> relationList = new Vector<String>();

        IONode stanza = (IONode)termMap.get( id );
        if( stanza != null ) {
            Collection<String> stanzaRelations = stanza.getRelationList( relationType );
            if( stanzaRelations != null ) {
                for( String relationNodeID : stanzaRelations )
                    relationList.add( relationNodeID );
            }
        }

        return relationList;
    }

    /** 
     * @see IOReader#getRelationTypeList
     */
    @Override
    public Collection<String> getRelationTypeList( String id ) {
        // The id must be a Term id; for any other id termMap.get returns null and this call
        // throws.
        return (termMap.get( id )).getRelationTypeList();
    }

    /** 
     * @see IOReader#getFileAnnotationTypeList
     */
    @Override
    public Collection<String> getFileAnnotationTypeList() {
        return  annotationMap.keySet();
    }

    /** 
     * @see IOReader#getFileAnnotation
     */
    @Override
    public Collection<Annotation> getFileAnnotation( String type ) {
        return annotationMap.get( type );
    }

    /**
     * Reads the file one line at a time, holding the stanza in progress in a local variable until
     * the next stanza header or the end of input completes it.
     */
    private void readOBOText( File file ) throws IOException {

        InputStream input = new FileInputStream( file );
        LineNumberReader reader = new LineNumberReader( new InputStreamReader(input) );

        String line;
        OBOTermStanza stanza = null;
        
        //first line contains information about the version
        line = reader.readLine();
        // Line number of the current stanza header, kept for the warnings printed by addStanza.
        int stanzaLine = 0;
        Matcher headerMatcher = HDR_PATTERN.matcher( line );
        if( !headerMatcher.matches() ) {
            reader.close();
            throw new IOException(writeLineException(line, reader.getLineNumber()));
        }

        // The checks run in a fixed order: relationship and is_a come before the general tag
        // pattern, which would also match those lines and file them as plain tags.
        while((line = reader.readLine() ) != null ) {
            if( line.length() == 0 )
                continue;
            Matcher matcher = STANZA_PATTERN.matcher( line );
            if( matcher.matches() ) {
                // A new header means the previous stanza has no more lines, so it is stored before
                // being replaced.
                if( stanza != null )
                    addStanza( stanza, stanzaLine );
                stanza = new OBOTermStanza( matcher.group( 1 ) );
                stanzaLine = reader.getLineNumber();
            } else if( (matcher = RELATION_PATTERN.matcher( line )).matches() ) {
                String typeName = matcher.group( 1 );
                String idStr    = matcher.group( 2 );
                // groupCount is fixed by the pattern at 3, so the comment group is always read.
                String comment = null;
                //if there is a "!" then there is an optional comment
                if(matcher.groupCount() > 2 ) {
                    //if a comment is not present, it returns empty string ("")
                    comment = matcher.group( 3 );
                }
                if( stanza != null ) {
                    stanza.addRelation( typeName, idStr, comment);
                    relationTypes.add( typeName );
                }
                else
                    System.err.println( "OBOReader Warning: " +
                        "No stanza for relationship tag in file \""+
                        file.getName()+"\" line "+ reader.getLineNumber()+
                        ".  Skipping" );
            } else if( (matcher = IS_A_PATTERN.matcher( line )).matches() ) {
                //is_a tag is a strange corner case that is both a tag, and
                //a relationship.
                String idStr      = matcher.group(1);
                String comment = null;
                // The pattern has 2 groups, so this branch always runs, and group 2 is empty when
                // there is no comment.
                if(matcher.groupCount() > 1) {
                    comment = matcher.group(2);
                }
                if( stanza != null ) {
                    stanza.addRelation( "is_a", idStr, comment );
                    relationTypes.add( "is_a" );
                } else
                    System.err.println( "OBOReader Warning: " +
                            "No stanza for \"is a\" tag in file \""+
                            file.getName()+"\" line "+ reader.getLineNumber()+
                            ".  Skipping" );
            } else if( (matcher = TAG_PATTERN.matcher( line )).matches() ) {
                String name = matcher.group( 1 );
                String data = matcher.group( 2 );
                String comment = null;
                //see if there is an optional comment
                if(matcher.groupCount() > 2 ) {
                    // Group 3 is optional, so this is null when the line has no "!".
                    comment = matcher.group( 3 );
                }

                if( stanza != null ) {
                    stanza.addTag( name, data, comment, reader.getLineNumber() );
                    tagTypes.add( name );
                }
                else {
                     // A tag before the first stanza belongs to the file header, so it becomes a
                     // file annotation keyed by the tag name.
                     Collection<Annotation> annotList = annotationMap.get( name );
                     if( annotList == null ) {
                        annotList = new Vector<Annotation>();
                        annotationMap.put( name, annotList );
                     }
                     annotList.add( new Annotation( name, data ) );
                }
            } else {
                // Lines that match no pattern are reported and skipped rather than ending the
                // read.
                System.err.println( "OBOReader Warning: " +
                        "Unrecognized format in file \""+
                        file.getName()+"\" line "+ reader.getLineNumber()+
                        ".  Skipping" );
            }
        }
        reader.close();
        // The last stanza has no following header, so it is stored after the loop.
        if( stanza != null )
            addStanza( stanza, stanzaLine );
    }

    /*
     * helper method that adds the specified stanza to the Term or nonTerm map.
     * If no ID or name is found, the stanza is not added.
     */
    private void addStanza( OBOTermStanza stanza, int stanzaLine ){
        // A stanza missing an id or a name is only reported, so it appears in neither map. The
        // name is read through getAttribute because addTag stores it as an ordinary tag.
        if( stanza.getID() == null )
            System.err.println( "OBOReader Warning: " +
                                "Stanza at line "+ stanzaLine +
                                " contains no ID.  Skipping." );
        else if( stanza.getAttribute( "name" ) == null )
            System.err.println( "OBOReader Warning: " +
                    "Stanza at line "+ stanzaLine +
                    " contains no name.  Skipping." );
        else if( stanza.getType().equals( OBOTermStanza.TYPE_TERM ) )
            termMap.put( stanza.getID(), stanza );
        else
            nonTermMap.put( stanza.getID(), stanza );
    }

    private static String writeLineException( String line, int lineNumber ) {
        return "Unrecognized OBO format at input line "+
                            lineNumber+":  "+line;
    }
}
