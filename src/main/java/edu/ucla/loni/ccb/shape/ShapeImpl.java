/*
 * Holds a shape's point, edge, face and solid sets, a triangle geometry, an attribute set and a
 * map of child shapes keyed by id. Getters for vertices, edges, faces and geometry create defaults
 * on first use: edges are built over the vertex set, faces over the edge set, and geometry over
 * the vertices, so a first getFaces call may also create vertices and edges. Solids are never
 * created here and stay null until set. The setters only replace a reference; setVertices does not
 * reset edges, faces or geometry that were already built.
 */
package edu.ucla.loni.ccb.shape;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.geometry.ArrayEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.ISolidSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Default Shape implementation that creates its geometric primitives on demand.
 */
public class ShapeImpl
  implements Shape
{

  ///The (quasi-unique) id
  protected String _id;

  /// The standard set of geometric primitives
  protected IPointSet _vertices;
  protected IEdgeSet _edges;
  protected IFaceSet _faces;
  protected ISolidSet _solids;

  // A triangle surface built from the vertices
  protected Geometry _geometry;

  // The child shapes
  protected HashMap _children = new HashMap();

  // The supported attributes include surface colors and normals:
  protected AttributeSet _attributes = new AttributeSet();


  public boolean isValid()
  {
    // No validation is performed; every shape is reported as valid.
    return true;
  }


  public String getId()
  {
    return _id;
  }


  public void setId(String id)
  {
    _id = id;
  }


  public IPointSet getVertices()
  {
    if( _vertices == null)
      _vertices = new IrregularPointSet();

    return _vertices;
  }


  public void setVertices(IPointSet vertices)
  {
    _vertices = vertices;
  }


  public IEdgeSet getEdges()
  {
    if( _edges == null)
    {
      // Creates the same default vertex set getVertices would, so the edge set is never built over
      // null.
      if( _vertices == null)
        _vertices = new IrregularPointSet();

      _edges = new ArrayEdgeSet(_vertices);
    }

    return _edges;
  }


  public void setEdges(IEdgeSet edges)
  {
    _edges = edges;
  }


  public IFaceSet getFaces()
  {
    if( _faces == null)
    {
      // Goes through getEdges so a missing edge set, and a missing vertex set before it, are
      // created first.
      IEdgeSet edges = getEdges();
      _faces = new IrregularFaceSet( edges);
    }

    return _faces;
  }


  public void setFaces(IFaceSet faces)
  {
    _faces = faces;
  }


  public ISolidSet getSolids()
  {
    return _solids;
  }


  public void setSolids(ISolidSet solids)
  {
    _solids = solids;
  }


  public Geometry getGeometry()
  {
    if( _geometry == null) {
      // Called only for its side effect of creating the vertex and edge sets; its result is not
      // used.
      getEdges();
      IPointSet vertices = getVertices();

      _geometry = new Geometry(vertices);
    }

    return _geometry;
  }


  public void setGeometry(Geometry geometry)
  {
    _geometry = geometry;
  }


  public AttributeSet getAttributeSet()
  {
    return _attributes;
  }


  public void setAttributeSet(AttributeSet attributes)
  {
    _attributes = attributes;
  }


  public boolean hasChildren()
  {
    return _children.size() > 0;
  }


  public void addChild(Shape shape)
    throws IllegalArgumentException
  {
    // The key is the child's getId(); a null id is accepted once as a HashMap key, and a second
    // child with a null id is rejected as a duplicate.
    if( _children.containsKey( shape.getId()))
      throw new IllegalArgumentException( "Duplicate Child Shape ID:"+ shape.getId());

    _children.put( shape.getId(), shape);
  }


  public Shape getChild(Object id)
    throws IllegalArgumentException
  {
    // An unknown id returns null rather than throwing.
    return (Shape)_children.get( id);
  }


  public Shape[] getChildren()
  {
    // Returns null, not an empty array, when there are no children. The order follows HashMap
    // iteration.
    Shape[] children = null;
    if( _children.size() > 0) {

      children = new Shape[ _children.size()];
      // Copying the map's values into a list gives indexed access for filling the array.
      ArrayList childrenArrayList = new ArrayList( _children.values());

      for( int i=0; i<childrenArrayList.size(); i++)
        children[i] = (Shape)childrenArrayList.get(i);
    }

    return children;
  }


  public void deleteChild(Object id)
    throws IllegalArgumentException
  {
    // Removing an id that is not present leaves the map unchanged and does not throw.
    _children.remove( id);
  }

}
