/*
 * Builds an Image2D whose annotations come from "Label: value" text lines given at construction.
 * It also carries four optional URL and description strings that callers set afterwards through
 * plain setters. The constructor passes the id to the superclass first and only then parses, so
 * each accepted line adds one annotation to an already identified image.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Image2D;

public class CCDBImage extends Image2D {
    /**
     * A line is accepted when find locates a label of letters, underscores, whitespace or '+'
     * followed by ': ' and a value of at least two non-space characters; e.g. "Species: mouse"
     * passes, while a one-character value such as "Size: 0" adds nothing.
     */
    private static final Pattern pattern = Pattern.compile( "([A-Za-z_\\s+]+): (\\S+.*\\S+)" );
    private String reconThumbnailURL = null;
    private String reconImageURL = null;
    private String reconImageDesc = null;
    private String reconImageFullURL = null;
    
    CCDBImage( String mid, String[] data ) {
        super(mid);
        parseData(data);
    }
    
    private void parseData( String[] data ) {
        for (int i = 0; i < data.length; i++) {
            Matcher m = pattern.matcher( data[i] );
            if (m.find()) {
                // The annotation name is the text before the first ': ' and the value is the text
                // up to the next one, so "Image2D file size: 512" yields the name "Image2D file
                // size" even though find matched only from "D file" onward.
                String[] groups = data[i].split( "\\:\\s" );
                this.addAnnotation( new Annotation( groups[0], groups[1] ) );       
            } 
        }
    }
    
    public void setThumbnailURL( String url ) {
        reconThumbnailURL = url;
    }
    
    public void setFullImageURL( String url ) {
        reconImageFullURL = url;
    }
    
    public String getFullImageURL() {
        return reconImageFullURL;
    }
    
    public String getThumbnailURL() {
        return reconThumbnailURL;
    }
    
    public void setReconImageURL( String url ) {
        reconImageURL = url;
    }
    
    public String getReconImageURL() {
        return reconImageURL;
    }
    
    public void setReconImageDesc( String desc ) {
        reconImageDesc = desc;
    }
    
    public String getReconImageDesc() {
        return reconImageDesc;
    }
    
    public boolean isDisplayed() {
        return true;
    }

    public Vector<String> getSourceFiles() {
        Vector<String> sourceFiles = new Vector<String>();
        // A new one-element vector is built on every call.
        sourceFiles.add( getDefaultURLString() );
        return sourceFiles;
    }    
}
