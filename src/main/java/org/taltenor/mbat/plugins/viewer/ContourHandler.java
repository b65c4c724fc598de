/*
 * Builds one polygon per "contour" element: startElement opens it, endElement adds a point for
 * each "x,y" vertex, and the closing contour stores it in a sorted map under its name attribute.
 * Text is buffered in elemData, cleared at every start tag.
 */
package org.taltenor.mbat.plugins.viewer;

import java.awt.Polygon;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML parser that reads named contours, each made of "x,y" vertices,
 * into polygons keyed by contour name.
 */
public class ContourHandler extends DefaultHandler {
  protected Polygon theContour;
  protected TreeMap <String, Polygon> sectionContours;
  protected String elemData;
  protected String contourName;
  
  public ContourHandler() {
    theContour = null;
    sectionContours = new TreeMap <String, Polygon> ();
    elemData = null;
    contourName = null;
  }

  /**
   * SAX may split one text run across several calls, so the pieces are joined here.
   */
  public void characters(char[] ch, int start, int length) {
    elemData = elemData + new String(ch,start,length);
  }
  
  public void startElement(String uri, String localName,
                           String qName, Attributes attributes) {
    if(qName.equals("contour")) {
      theContour = new Polygon();
      contourName = attributes.getValue("name");
    }
    elemData = "";
  }
  
  
  public void endElement(String uri, String localName, String qName) {
    double x, y;
    int split;
    
    elemData = elemData.trim();
    if(qName.equals("vertex")) {
      // The vertex text must contain a comma.
      split = elemData.indexOf(',');
      x = Double.valueOf(elemData.substring(0,split)).doubleValue();
      y = Double.valueOf(elemData.substring(split+1)).doubleValue();
      // Adding 0.5 before truncating rounds to the nearest integer for positive values, e.g. 3.5
      // gives 4 and 2.4 gives 2.
      theContour.addPoint((int)(x+0.5),(int)(y+0.5));
    } else if(qName.equals("contour")) {
      // Unnamed contours are dropped, and a repeated name replaces the earlier polygon.
      if(contourName != null)
        sectionContours.put(contourName,theContour);
    }
  }

  public void error(SAXParseException e) {
    System.err.println("CatalogHandler.error ("+e.getMessage()+")");
  }

  public void fatalError(SAXParseException e) {
    System.err.println("CatalogHandler.fatalError "+
                       "("+e.getMessage()+")");
  }

  public TreeMap <String,Polygon> getSectionContours() {
    return sectionContours;
  }
}
