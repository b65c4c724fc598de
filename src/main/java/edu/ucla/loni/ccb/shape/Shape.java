package edu.ucla.loni.ccb.shape;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.ISolidSet;

/**
 * Each Shape consists of a vertex set, an edge set, a face set,
 * a solid set and attributes for visualization, and may contain child shapes.
 */
public interface Shape
{
  /**
   * Shared by every implementation; changing it changes behaviour throughout the library.
   */
  public static final int FLOAT_PRECISION = 5;
  /**
   * As a float this is just below the gap between 1.0f and the next float (about 1.19e-7). It can
   * only separate values of magnitude about 1 or smaller.
   */
  public static final float EPSILON = 0.0000001f;


  /**
   * Is the current surface Geometry valid.  An invalid surface usually has
   * self-intersecting faces.
   * @return boolean Valid if true, invalid otherwise.
   */
  public boolean isValid();
  


  /**
   * Get the Id of this Shape (quasi-unique name).
   * @return String
   */
  public String getId();


  /**
   * Set the Id of this shape (quasi-unique name).
   * Name must not contain white spaces.
   * @param id  String
   */
  public void setId(String id);


  /**
   * Get the Vertex set for this shape
   * @return IPointSet
   */
  public IPointSet getVertices();


  /**
   * Set the Vertex Set for this shape.
   * @param vertices IPointSet
   */
  public void setVertices(IPointSet vertices);


  /**
   * Get the Edge Set for this shape.
   * @return IEdgeSet
   */
  public IEdgeSet getEdges();


  /**
   * Set the Edge Set for this shape
   * @param edges IEdgeSet
   */
  public void setEdges(IEdgeSet edges);


  /**
   * Get the FaceSet for this shape.
   * @return IFaceSet
   */
  public IFaceSet getFaces();


  /**
   * Set the Face Set for this shape.
   * @param faces IFaceSet
   */
  public void setFaces(IFaceSet faces);

  

  /**
   * Get the solid set for this shape.
   * @return ISolidSet
   */
  public ISolidSet getSolids();


  /**
   * Set the solid set for this shape.
   * @param solids ISolidSet
   */
  public void setSolids(ISolidSet solids);


  /**
   * Get the triangle surface.  If no surface exists, it will be based on
   * the shape's vertices.
   * @return Geometry
   */
  public Geometry getGeometry();


  /**
   * Set the triangle surface.
   * @param geometry Geometry
   */
  public void setGeometry(Geometry geometry);


  /**
   * Get the set of attributes (color,exceptions,normals) for this shape.
   * @return AttributeSet
   */
  public AttributeSet getAttributeSet();


  /**
   * Set the attributes for this shape.
   * @param attributes AttributeSet
   */
  public void setAttributeSet(AttributeSet attributes);


  /**
   * Does this shape contain any children?
   * @return boolean True if shape contains children.
   */
  public boolean hasChildren();


  /**
   * Add a new child to this shape.  Each child shape id must be unique.
   * @param shape Shape
   * @throws IllegalArgumentException
   */
  public void addChild(Shape shape) throws IllegalArgumentException;


  /**
   * Get the specified child for this shape.
   * @param id Object child shape id.
   * @return Shape
   * @throws IllegalArgumentException
   */
  public Shape getChild(Object id) throws IllegalArgumentException;


  /**
   * Get all the shape children.
   * @return Shape[]
   */
  public Shape[] getChildren();


  /**
   * Delete the specified child from the shape.
   * @param id Object child shape id.
   * @throws IllegalArgumentException
   */
  public void deleteChild(Object id) throws IllegalArgumentException;
}
