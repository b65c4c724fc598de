/*
 * Adds any missing DX-style string attributes to a Shape, in place. On the vertices it adds a
 * "positions:dep" entry and one "<id>:dep" entry per array attribute. On the faces it adds
 * "connections:dep", "connections:ref" and "connections:element type". The shape is then renamed
 * "default" and returned. Additions are logged to a static buffer that getMessages exposes and
 * that is printed when verbose is set.
 */
package edu.ucla.loni.ccb.shapetranslations;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;

import java.util.Vector;

public class ShapeToOff
{
  private static boolean _verbose = false;
  /**
   * This buffer is static and recreated on every translate call. It holds only the most recent
   * call's log for all callers and is null before the first call.
   */
  private static StringBuffer _messages;

  public static void setVerbose(boolean verbose)
  {
    _verbose = verbose;
  }

  public static String getMessages()
  {
    return _messages.toString();
  }

  public static Shape translate(Shape shape)
  {
    
    _messages = new StringBuffer();
    String expectedAttributeID, elementType, attrId, nl;

    nl = System.getProperty("line.separator");

    IPointSet points = shape.getVertices();

    // When the vertex set is null, the point-set attributes are skipped entirely.
    if (points != null)
    {
      AttributeSet pointAttrSet = shape.getVertices().getAttributeSet();

      expectedAttributeID = "positions:dep";

      if (!pointAttrSet.hasAttribute(expectedAttributeID))
      {
        StringAttribute attr = new StringAttribute(expectedAttributeID,
            "positions");

        pointAttrSet.addAttribute(attr);
        _messages.append("Added PointSet Attribute: " + attr + nl);
      }

      Vector arrayAttr = pointAttrSet
          .getIdsAsVector(IArrayAttribute.class);

      // Each array attribute id gains a "<id>:dep" string set to "positions". For example,
      // "curvature" becomes "curvature:dep". An id of "positions" is skipped because that entry
      // was already added above.
      for (int index = 0; index < arrayAttr.size(); index++)
      {
        attrId = (String)arrayAttr.get(index);
        expectedAttributeID = attrId + ":" + "dep";

        if (!pointAttrSet.hasAttribute(expectedAttributeID))
        {

          StringAttribute attr = new StringAttribute(expectedAttributeID,
              "positions");

          pointAttrSet.addAttribute(attr);
          _messages.append("Added PointSet Attribute: " + attr + nl);

        }

      }

    }

    IFaceSet faces = shape.getFaces();

    if (faces != null)
    {

      AttributeSet facesAttrSet = shape.getFaces().getAttributeSet();

      expectedAttributeID = "connections:dep";

      if (!facesAttrSet.hasAttribute(expectedAttributeID))
      {

        StringAttribute attr = new StringAttribute(expectedAttributeID,
            "connections");

        facesAttrSet.addAttribute(attr);
        _messages.append("Added FaceSet Attribute: " + attr + nl);

      }

      expectedAttributeID = "connections:ref";

      if (!facesAttrSet.hasAttribute(expectedAttributeID))
      {

        StringAttribute attr = new StringAttribute(expectedAttributeID,
            "positions");

        facesAttrSet.addAttribute(attr);
        _messages.append("Added FaceSet Attribute: " + attr + nl);

      }

      expectedAttributeID = "connections:element type";

      if (!facesAttrSet.hasAttribute(expectedAttributeID))
      {

        // The first face alone decides the element type for every face. 3 indices set "triangles"
        // and 4 set "quads". Any other count, such as 5, throws IllegalArgumentException after the
        // point attributes and earlier face attributes have already been added.
        int[] verticesOfFirstPolygon = faces.getEdgeIndices(0);
        int numVerticesPerPolygon = verticesOfFirstPolygon.length;

        elementType = "triangles";

        if (numVerticesPerPolygon == 3)
        {
          elementType = "triangles";
        }
        else if (numVerticesPerPolygon == 4)
        {
          elementType = "quads";
        }
        else
        {
          throw new IllegalArgumentException("FaceSet has "
              + numVerticesPerPolygon + " vertices per polygon. "
              + "It cannot be represented by a DX \"Connections\" array");
        }

        StringAttribute attr = new StringAttribute(expectedAttributeID,
            elementType);

        facesAttrSet.addAttribute(attr);
        _messages.append("Added FaceSet Attribute: " + attr + nl);

      }

    }

    // MODIFY ID
    shape.setId("default");

    // PRINT MESSAGES
    if (_verbose == true)
    {
      System.out.println(_messages.toString());
    }

    // Returns the same Shape instance that was passed in, now modified.
    return shape;
  }

}
