package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.UcfContourSet;

import java.awt.image.DataBuffer;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class provides utilities for converting Ucf objects and contour
 * sets into DOM trees and for converting DOM trees back into Ucf and
 * UcfContourSet objects.  It also provides a utility for converting a
 * contour set into a metadata object.
 */
public class UcfMetadataConversions {

  /**
   * Constructor
   *
   */
  private UcfMetadataConversions () {
    }

  /**
   * Create a Ucf object from the DOM Node.
   *
   * @param root a Node whose children represent Ucf metadata.
   *
   * @return a Ucf.
   *
   * @throws IIOInvalidTreeException if the tree cannot be parsed.
   *
   * @throws IllegalArgumentException if root is null.
   *
   */
  public static Ucf toUcf(Node root) throws IIOInvalidTreeException {

    if (root == null)
      {
      String msg = "A null root Node is not allowed.";
      throw new IllegalArgumentException(msg);
      }//endif
    String rootName = UcfMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
    if (!root.getNodeName().equals(rootName))
      {
      String msg = "Root node must be named \"" + rootName + "\".";
      throw new IIOInvalidTreeException(msg, root);
      }//endif
    // Only the first child is read as the header, and any later children are ignored. With no
    // children headerNode is null, and the resulting exception is caught below and reported as an
    // invalid tree.
    Node headerNode = root.getFirstChild();
    Ucf u = null;
    // Every failure here is rethrown as IIOInvalidTreeException with the cause attached. This
    // includes a missing attribute, where getNamedItem gives null, and a value that will not
    // parse.
    try
        {
        NamedNodeMap atts = headerNode.getAttributes();  
        // These names must match the ones _toTree writes, so that a tree from toTree(Ucf) converts
        // back to an equal header.
        String id = UcfMetadataFormat.WIDTH;
        int width = Integer.parseInt(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.HEIGHT;
        int height = Integer.parseInt(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.LEVELS;
        int levels = Integer.parseInt(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.XMIN;
        float xmin = Float.parseFloat(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.XMAX;
        float xmax = Float.parseFloat(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.YMIN;
        float ymin = Float.parseFloat(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.YMAX;
        float ymax = Float.parseFloat(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.ZMIN;
        float zmin = Float.parseFloat(atts.getNamedItem(id).getNodeValue());
        id = UcfMetadataFormat.ZMAX;
        float zmax = Float.parseFloat(atts.getNamedItem(id).getNodeValue());        
        u = new Ucf(width, height, levels, xmin, xmax, ymin, ymax, zmin, zmax);
        }
    catch (Exception e)
        {
        String msg = "Cannot convert the DOM Node into a Ucf.";
        throw new IIOInvalidTreeException(msg, e, root);
        }//endtry
    return(u);
    }


  /**
   * Create a UcfContourSet object from the DOM Node.
   *
   * @param root a Node whose children represent UcfContourSet metadata.
   *
   * @return a UcfContourSet.
   *
   * @throws IIOInvalidTreeException if the tree cannot be parsed.
   *
   * @throws IllegalArgumentException if root is null.
   *
   */
  public static UcfContourSet toUcfContourSet(Node root) 
      throws IIOInvalidTreeException 
      {

    if (root == null)
      {
      String msg = "A null root Node is not allowed.";
      throw new IllegalArgumentException(msg);
      }//endif
    // This literal must stay equal to the root name in toTree(UcfContourSet), in toMetadata and in
    // UcfReaderSpi.
    String rootName = "org_medtoolbox_ucf_contour_set_1.0";
    if (!root.getNodeName().equals(rootName))
      {
      String msg = "Root node must be named \"" + rootName + "\".";
      throw new IIOInvalidTreeException(msg, root);
      }//endif

    // The header's own name is not checked; toTree writes it as "contour_set".
    Node headerNode = root.getFirstChild();
    UcfContourSet contourSet = null;
    try
        {
        NamedNodeMap atts = headerNode.getAttributes(); 
        String id = "level_number";
        float levelNumber = Float.parseFloat(atts.getNamedItem(id).
            getNodeValue());
        contourSet = new UcfContourSet(levelNumber);
        }
    catch (Exception e)
        {
        String msg = "Cannot convert the DOM Node into a UcfContourSet ";
        throw new IIOInvalidTreeException(msg, e, root);
        }//endtry
    return(contourSet);
    }
 
  
  /**
   * Create a DOM tree from the provided Ucf object.
   * 
   * @param ucf a Ucf to use as the basis for this tree.
   *
   * @return a Node.
   *
   */
  public static Node toTree(Ucf ucf) {
    
    // The tree has a root named by the native format, holding one "ucf" element whose attributes
    // carry all header values.
    String rootName = UcfMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
    IIOMetadataNode rootNode = new IIOMetadataNode(rootName);

    String name = UcfMetadataFormat.UCF_HEADER_NAME;
    // The levels attribute comes from the number of contour sets the Ucf holds.
    Node node = _toTree
        (
        name,
        ucf.getWidth(),
        ucf.getHeight(),
        ucf.getNumberOfContourSets(),
        ucf.getXmin(),
        ucf.getXmax(),
        ucf.getYmin(),
        ucf.getYmax(),
        ucf.getZmin(),
        ucf.getZmax()
        );
    rootNode.appendChild(node);
    return(rootNode);
    }

  
  /**
   * Create a DOM tree from the provided ContourSet object.
   * 
   * @param contourSet a ContourSet to use as the basis for this tree.
   *
   * @return a Node.
   *
   */
  public static Node toTree(UcfContourSet contourSet) {
    
    String rootName = "org_medtoolbox_ucf_contour_set_1.0";
    IIOMetadataNode rootNode = new IIOMetadataNode(rootName);
    
    IIOMetadataNode contourSetNode = new IIOMetadataNode
        ("contour_set");
    String elementName = "level_number";
    float levelNumber = contourSet.getLevelNumber();
    // Float.toString writes 3f as "3.0", which Float.parseFloat in toUcfContourSet reads back.
    Object elementValue = new Float(levelNumber);
    contourSetNode.setAttribute(elementName, elementValue.toString());
    rootNode.appendChild(contourSetNode);
    return(rootNode);
    }

  /**
   * Create a DOM tree from the provided Contour.
   *
   * @param contour a Contour for which to create a tree.
   *
   * @return a Node.
   *
   */
  public static Node toTree(DataBuffer contour) {
    // The root has no children or attributes, so no contour data is placed in the tree.
    String rootName = "org_medtoolbox_ucf_contour_1.0";
    IIOMetadataNode rootNode = new IIOMetadataNode(rootName);    
    return(rootNode);    
    }

  
  /**
   * Pack metadata values into a DOM tree.
   *
   * @param treeName name of tree root element to create.
   *
   * @return Node.
   *
   */
  private static Node _toTree(String treeName, int width, int height, 
      int levels, float xmin, float xmax, float ymin, float ymax, float zmin, 
      float zmax)
      {    
    // Values are stored as attribute strings from toString. For example, width 256 becomes "256"
    // and xmin -1.5f becomes "-1.5". toUcf parses them back under the same names.
    IIOMetadataNode rootNode = new IIOMetadataNode(treeName);
    String elementName = UcfMetadataFormat.WIDTH;
    Object elementValue = new Integer(width);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.HEIGHT;
    elementValue = new Integer(height);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.LEVELS;
    elementValue = new Integer(levels);
    rootNode.setAttribute(elementName, elementValue.toString());    
    elementName = UcfMetadataFormat.XMIN;
    elementValue = new Float(xmin);
    rootNode.setAttribute(elementName, elementValue.toString());     
    elementName = UcfMetadataFormat.XMAX;
    elementValue = new Float(xmax);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.YMIN;
    elementValue = new Float(ymin);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.YMAX;
    elementValue = new Float(ymax);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.ZMIN;
    elementValue = new Float(zmin);
    rootNode.setAttribute(elementName, elementValue.toString());
    elementName = UcfMetadataFormat.ZMAX;
    elementValue = new Float(zmax);
    rootNode.setAttribute(elementName, elementValue.toString());
 
    return(rootNode); 
    }
  
  /**
   * Create an IIOMetadata object from the provided contour set.
   *
   * @param contourSet UcfContourSet.
   * 
   * @return IIOMetadata.
   *
   */
  public static IIOMetadata toMetadata(UcfContourSet contourSet) 
      throws IIOInvalidTreeException {
    
    // The tree is built with the contour set root name and merged under that same name. Any
    // IIOInvalidTreeException from mergeTree reaches the caller.
    IIOMetadata contourSetMetadata  = new UcfContourSetMetadata();
    IIOMetadataNode contourSetTree = 
      (IIOMetadataNode)toTree(contourSet);
    String name = "org_medtoolbox_ucf_contour_set_1.0";
    contourSetMetadata.mergeTree(name, contourSetTree);
    return(contourSetMetadata);
    }  
  
  
  }//endclass
