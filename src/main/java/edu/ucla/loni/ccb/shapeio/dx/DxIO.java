package edu.ucla.loni.ccb.shapeio.dx;

import edu.ucla.loni.ccb.dx.DXArray;
import edu.ucla.loni.ccb.dx.DXField;
import edu.ucla.loni.ccb.dx.DXFile;
import edu.ucla.loni.ccb.dx.DXFileReader;
import edu.ucla.loni.ccb.dx.DXFileWriter;
import edu.ucla.loni.ccb.dx.DXObject;
import edu.ucla.loni.ccb.dx.UnsupportedDXElementException;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.DoubleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.DoubleAttribute;
import edu.ucla.loni.ccb.shape.attribute.DoubleTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.ObjectArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.ObjectAttribute;
import edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.math.MatrixMath;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeIO;
import edu.ucla.loni.ccb.shapeio.util.ShapeInputStream;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.stream.ImageInputStream;

/**
 * DxIO
 *
 * Class that is reponsible for reading and writing shapes (.dx) files.
 *
 *
 */
public class DxIO extends ShapeIO
{
   public static final String AttributeIdDelimiter = ":";

   /**
    * Reads a OpenDX file and constructs the Shape
    */
   public static Shape read( String i_fileName ) throws IOException
   {
      return read( ShapeInputStream.getDIStream( i_fileName ) );
   } //end read

   public static Shape read( ImageInputStream i_imageInputStream ) throws IOException
   {
      DXFileReader  dxReader = new DXFileReader( i_imageInputStream );

      return toShape( dxReader.readDX() );
   } //end read


   public static Shape read( DataInputStream i_dataInputStream ) throws IOException
   {
      DXFileReader  dxReader = new DXFileReader( i_dataInputStream );

      return toShape( dxReader.readDX() );
   } //end read

   /**
    * Converts a Shape to a DX field
    */
   public static DXField toField( Shape i_shape )
   {
      int  objectNumber = 1;

      DXField  field = new DXField();

      field.setId( i_shape.getId() );

      //Add the positions component.
      IPointSet  points = i_shape.getVertices();

      // DX stores positions as one row per point, so the point set's coordinates are transposed
      // first; the reader transposes them back in toShape.
      float[][]  dxCoords = MatrixMath.transpose( points.getPoints() );
      Vector  processed = new Vector();
      DXObject o;

      o = _toDXArray( Integer.toString( objectNumber ), dxCoords );

      o.setAttribute( "dep", "positions" );
      // Marks the "positions:dep" string attribute as already written, so that the later pass over
      // the point set's attributes does not emit it again as a separate component.
      processed.add( "positions" + ":" + "dep" );

      field.addComponent( "positions", o );
      objectNumber++;

      //Add the point set's attributes
      AttributeSet  attr = points.getAttributeSet();
      // Object ids must be unique within the field, so each helper returns how many objects it
      // created and the running counter moves past them.
      objectNumber += _addShapeAttributes( field, attr, objectNumber, processed );

      //Add the edge set's data.
      processed = new Vector();
      IEdgeSet  edges = i_shape.getEdges();
      attr = edges.getAttributeSet();
      objectNumber += _addShapeAttributes( field, attr, objectNumber, processed );

      //Add the face set's data to the field
      processed = new Vector();
      IFaceSet  faces = i_shape.getFaces();
      int  numFaces = faces.size();

      if ( numFaces > 0 )
      {
         //First create a two dimensional array that will contain the face
         //composition in terms of indexes into the point set.
         int[][]  faceConnections = new int[ numFaces ][];
         // The first face sets the vertex count every face must match, since one DX connections
         // array has one fixed shape; a mesh of triangles and quads together is rejected.
         int  numVerticesPerPolygon = faces.getVertexIndices( 0 ).length;

         if ( numVerticesPerPolygon != 3 && numVerticesPerPolygon != 4 )
         {
            throw new IllegalArgumentException( "All face polygons must be either quads or triangles." );
         }

         for ( int faceIndex = 0; faceIndex < numFaces; faceIndex++ )
         {
            faceConnections[ faceIndex ] = faces.getVertexIndices( faceIndex );

            if ( numVerticesPerPolygon != faceConnections[ faceIndex ].length )
            {
               throw new IllegalArgumentException( "All face polygons must have same number of vertices.  At face # " + faceIndex + " expected " + numVerticesPerPolygon + " found " + faceConnections[ faceIndex ].length );
            }
         }

         DXObject  connections = _toDXArray( Integer.toString( objectNumber ), faceConnections );

         // String attributes such as "connections:element type" become DX attributes on the
         // connections object rather than components of their own. They are added to processed
         // here so the following _addShapeAttributes call skips them.
         _addDXObjectAttributes( "connections", connections, faces.getAttributeSet(), processed );
         field.addComponent( "connections", connections );
         objectNumber++;
         // This runs after the connections object has taken the next id, which is why objectNumber
         // was incremented just before.
         objectNumber += _addShapeAttributes( field, faces.getAttributeSet(), objectNumber, processed );
      } //end if

      processed = new Vector();
      attr = i_shape.getAttributeSet();
      objectNumber += _addShapeAttributes( field, attr, objectNumber, processed );

      return field;
   } //end toField

   /**
    * Hook for checking whether a Shape can be written to a DX file; currently
    * performs no checks.
    */
   public static void validate( Shape i_shape )
   {
   }

   /**
    * Adds the attributes that are assocated with \"i_attrSet\" to the DX \"i_field\".
    *
    * @param   i_field              the DX field
    * @param	i_attrSet             the attributes associated with the field
    * @param	i_objectNumber        the starting number for the object ids
    *	@param   io_processed			  In/OUT list of names of the attributes that were
    *                               already processed.  attribute names are appended to
    *                               this list.
    * @return  the number of DX objects created
    */
   private static int  _addShapeAttributes(
      DXField  i_field, AttributeSet i_attrSet, int i_objectNumber,
      Vector   io_processed
   )
   {
      // Array attributes are written before the scalar and string ones. Each array component first
      // takes its "name:attr" string attributes, and the second loop then skips those strings
      // because they are already in io_processed.
      int  numObjectsCreated = 0;

      //Add array attribute
      Vector  attrNames = i_attrSet.getIdsAsVector( IArrayAttribute.class );

      for ( int  i = 0; i < attrNames.size(); i++ )
      {
         String  name = (String) attrNames.get( i );
         String  newObjectId = Integer.toString( i_objectNumber + numObjectsCreated );
         IArrayAttribute arrayAttr = (IArrayAttribute) i_attrSet.getAttribute( name );
         DXObject  o = _toDXArray( newObjectId, arrayAttr );

         numObjectsCreated++;
         io_processed.add( name );
         _addDXObjectAttributes( name, o, i_attrSet, io_processed );
         i_field.addComponent( name, o );
      } //end for

      //Add all of remaining non array attributes.
      attrNames = i_attrSet.getIdsAsVector();

      for ( int  i = 0; i < attrNames.size(); i++ )
      {
         String  name = (String) attrNames.get( i );

         // Skips names already written as arrays or attached as DX attributes, so each attribute
         // ends up in the field exactly once.
         if (  !io_processed.contains( name )  )
         {
            IAttribute  attribute = i_attrSet.getAttribute( name );
            String  newObjectId = Integer.toString( i_objectNumber + numObjectsCreated );
            DXArray  o = _toDXArray( newObjectId, attribute );

            i_field.addComponent( name, o );
            io_processed.add( name );
            numObjectsCreated++;
         } //end if
      } //end for

      return numObjectsCreated;
   } //end _addShapeAttributes


   /**
    * Sets the string attributes named \"i_name:attr\" in \"i_set\" as DX
    * attributes \"attr\" on the object.  For example a string attribute
    * named 'faces:hello' with value 'world' sets attribute 'hello' to
    * 'world' on the faces object.
    * These same attribute names will also be added to \"io_processed\"
    *
    * @param  i_name        name of the DX field for which we are retrieving the attributes
    * @param  i_componentObject     DX object representing the field
    * @param  i_set       attribute set associated with the field.
    * @param  io_processed            IN/OUT list of names of the processed fields.
    *                     These names are of the form -- field:attr. e.g.
    *                     faces:hello.
    */
   private static void _addDXObjectAttributes(
      String i_name, DXObject i_componentObject,
      AttributeSet i_set, Vector io_processed
   )
   {
      // Only attributes whose id begins with "name:" belong to this component. For example,
      // "connections:element type" is set as DX attribute "element type".
      String  prefix = i_name + ":";
      Vector  componentAttributes = i_set.getIdsAsVector( StringAttribute.class );

      for ( int  j = 0; j < componentAttributes.size(); j++ )
      {
         String  stringAttrName = (String) componentAttributes.get( j );

         if (  stringAttrName.startsWith( prefix )  )
         {
            // The prefix sits at index 0 because startsWith has just been checked. So with prefix
            // "faces:" (6 chars), "faces:hello" yields "hello".
            int  startAt = stringAttrName.indexOf( prefix ) + prefix.length();
            String  attrId = stringAttrName.substring( startAt, stringAttrName.length() );
            StringAttribute  sAttr;

            sAttr = (StringAttribute) i_set.getAttribute( stringAttrName );
            i_componentObject.setAttribute( attrId, (String) sAttr.get() );
            io_processed.add( stringAttrName );
         } //end if
      } //end for
   } //end _addDXObjectAttributes

   /**
    * Converts an attribute to a DX Array.
    *
    * @param  newObjectId     Id for the array object that is being created.
    * @param  attr            attribute to convert.
    */
   private static DXArray  _toDXArray( String newObjectId, IAttribute attr )
   {
      DXArray  o = null;

      // Subclasses are tested before more general types, and any unknown attribute type falls back
      // to its toString and is stored as an int-encoded string.
      if ( attr instanceof FloatTupleArrayAttribute  )
      {
         float[][]  data = (float[][]) ( (FloatTupleArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof FloatArrayAttribute )
      {
         float[]  data = (float[]) ( (FloatArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof FloatAttribute )
      {
         float  data = (Float) ( (FloatAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if (  attr instanceof DoubleTupleArrayAttribute  )
      {
         double[][]  data = (double[][]) ( (DoubleTupleArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof DoubleArrayAttribute )
      {
         double[]  data = (double[]) ( (DoubleArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof DoubleAttribute )
      {
         double  data = (Double) ( (DoubleAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof IntTupleArrayAttribute )
      {
         int[][]  data = (int[][]) ( (IntTupleArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof IntArrayAttribute )
      {
         int[]  data = (int[]) ( (IntArrayAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof IntAttribute )
      {
         int  data = (Integer) ( (IntAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else if ( attr instanceof StringAttribute )
      {
         String  data = (String) ( (StringAttribute) attr ).get();
         o = _toDXArray( newObjectId, data );
      } else
      {
         String  data = attr.toString();
         o = _toDXArray( newObjectId, data );
      } //end else

      return  o;
   } //end _toDXArray

   /**
    * Converts a two dimensional double array to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, double[][] i_doubleArray )
   {
      DXArray  o;
      int  type;
      int  rank;
      int  shape;
      int  items;

      type = DXFile.getDXType( "double" );
      rank = 1;
      // The tuple length is taken from row 0, so every row must have that length and the array
      // must hold at least one row; an empty array throws ArrayIndexOutOfBoundsException.
      shape = i_doubleArray[ 0 ].length;
      items = i_doubleArray.length;
      o  = new DXArray( type, rank, shape, items, i_doubleArray );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts an array of double scalar values to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, double[] i_doubleArray )
   {
      return _toDXArray( i_id, i_doubleArray, 1 );
   } //end _toDXArray

   /**
    * Converts an array of double values to a DX array of rank 0 or 1.
    */
   private static DXArray  _toDXArray( String i_id, double[] i_doubleArray, int i_rank )
   {
      assert  ( i_rank < 2 && i_rank > -1 );

      DXArray  o;
      int  type;
      // Shape equals rank here: rank 0 gives shape 0 for a scalar, and rank 1 gives shape 1 for a
      // list of one-component items.
      int  shape = i_rank;
      int  items;

      type = DXFile.getDXType( "double" );
      items = i_doubleArray.length;
      o = new DXArray( type, i_rank, shape, items, i_doubleArray );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts a double value to a DX array of rank 0.
    */
   private static DXArray  _toDXArray( String i_id, double i_value )
   {
      double[]  scalars = new double[ 1 ];

      scalars[ 0 ] = i_value;

      return _toDXArray( i_id, scalars, 0 );
   } //end _toDXArray


   /**
    * Converts a two dimensional float array to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, float[][] i_floatArray )
   {
      DXArray  o;
      int  type;
      int  rank;
      int  shape;
      int  items;

      type = DXFile.getDXType( "float" );
      rank = 1;
      // The same rule as the double version applies: the row length of row 0 is the tuple size,
      // and an empty array cannot be converted.
      shape = i_floatArray[ 0 ].length;
      items = i_floatArray.length;
      o = new DXArray( type, rank, shape, items, i_floatArray );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts an array of floating point scalar values to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, float[] i_floatArray )
   {
      return _toDXArray( i_id, i_floatArray, 1 );
   } //end _toDXArray

   /**
    * Converts an array of float values to a DX array of rank 0 or 1.
    */
   private static DXArray  _toDXArray( String i_id, float[] i_floatArray, int i_rank )
   {
      assert  ( i_rank < 2 && i_rank > -1 );

      DXArray  o;
      int  type;
      int  shape = i_rank;
      int  items;

      type = DXFile.getDXType( "float" );
      items = i_floatArray.length;
      o  = new DXArray( type, i_rank, shape, items, i_floatArray );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts a float value to a DX array of rank 0.
    */
   private static DXArray  _toDXArray( String i_id, float i_value )
   {
      float[]  scalars = new float[ 1 ];

      scalars[ 0 ] = i_value;

      return _toDXArray( i_id, scalars, 0 );
   } //end _toDXArray


   /**
    * Converts a two dimensional int array to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, int[][] i_intArray )
   {
      DXArray  o;
      int  type;
      int  rank;
      int  shape;
      int  items;

      type = DXFile.getDXType( "int" );
      rank = 1;
      // Row 0 fixes the tuple size. For faces this is 3 or 4, the vertices per polygon.
      shape = i_intArray[ 0 ].length;
      items = i_intArray.length;
      o = new DXArray( type, rank, shape, items, i_intArray );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts an array of integer scalar values to a DX array of rank 1.
    */
   private static DXArray  _toDXArray( String i_id, int[] i_intArray )
   {
      return _toDXArray( i_id, i_intArray, 1 );
   } //end _toDXArray


   /**
    * Converts an array of int values to a DX array of rank 0 or 1.
    */
   private static DXArray  _toDXArray( String i_id, int[] i_intArray, int i_rank )
   {
      assert  ( i_rank < 2 && i_rank > -1 );

      DXArray  o;
      int  type;
      int  shape;
      int  items;

      shape = i_rank;
      type = DXFile.getDXType( "int" );
      items = i_intArray.length;
      o  = new DXArray( type, i_rank, shape, items, i_intArray );
      o.setId ( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts a String to a DX array of int.
    */
   private static DXArray  _toDXArray( String i_id, String i_stringValue )
   {
      DXArray  o;
      int  type;
      int  rank;
      int  shape;

      // A string is stored as a single int tuple holding one value per char. For example, "ab"
      // becomes items=1, shape=2, data {{97,98}}.
      type = DXFile.getDXType( "int" );
      rank = 1;
      shape = i_stringValue.length();

      char [] characters = i_stringValue.toCharArray();
      int     items = 1;
      int[][] asciiEncoding = new int[ items ][ i_stringValue.length() ];

      for ( int i = 0; i < i_stringValue.length(); i++ )
      {
         asciiEncoding[ 0 ][ i ] = (int)characters[ i ];
      }

      o  = new DXArray( type, rank, shape, items, asciiEncoding );
      o.setId( i_id );

      return o;
   } //end _toDXArray

   /**
    * Converts an int value to a DX array of rank 0.
    */
   private static DXArray  _toDXArray( String i_id, int i_value )
   {
      int[]  scalars = new int[ 1 ];

      scalars[ 0 ] = i_value;

      return _toDXArray( i_id, scalars, 0 );
   } //end _toDXArray

   /**
    * Converts a DX Field into a Shape object.
    */
   public static Shape toShape( DXField i_field )
   {
      Shape           shape = new ShapeImpl();
      IPointSet       points = null;
      IFaceSet        faces  = null;

      // load the position data
      DXArray  positions = (DXArray) i_field.getComponent( "positions" );

      if ( positions != null )
      {
         // Rows in the file are points, so transposing gives the dimension-major layout that
         // CoordinateDimensionArray is built from. This is the reverse of toField.
         float[][]  coordinates = MatrixMath.transpose( (float[][])positions.getData() );
         points = new IrregularPointSet( new CoordinateDimensionArray( coordinates ) );

         // The point set is built before the rank check, so a bad rank throws only after the
         // transpose has been done.
         if ( positions.getRank() != 1 )
         {
            throw new IllegalArgumentException( "Positions are not rank 1" );
         }

         shape.setVertices( points );

         String[]  attrNames = positions.getAttributes();

         for (  int i = 0; i < attrNames.length; i++  )
         {
            _addDXStringAttribute( i_field, "positions", attrNames[ i ], points.getAttributeSet() );
         }
      }

      // load connectivity data (eh, faces)
      DXArray connections = (DXArray) i_field.getComponent( "connections" );

      // If connections is defined as faces ..
      if ( connections != null )
      {
         // The faces share the point set read above. If there were no positions component, points
         // is null here.
         try
         {
            // ... get the data and create an array of faces.
            faces = dxConnectionsToFaceSet( points, connections );

            shape.setEdges( faces.getEdges() );
            shape.setFaces( faces );
         }
         catch ( UnsupportedDXElementException udxee )
         {
            // Rethrown as an unchecked exception, so callers of toShape deal with one exception
            // type for malformed input.
            throw new IllegalArgumentException( udxee.getMessage() );
         }

         String[]  attrNames = connections.getAttributes();

         for (  int i = 0; i < attrNames.length; i++  )
         {
            _addDXStringAttribute( i_field, "connections", attrNames[ i ], faces.getAttributeSet() );
         }
      } //end if

      //Add attributes attached to components other than position or connections.
      String[] allComponents = i_field.getComponents();

      for (  int i = 0; i < allComponents.length; i++  )
      {
         String  componentName = allComponents[ i ];

         // Positions and connections were handled above; every other component becomes an
         // attribute. Its target set is chosen by its "dep" value and defaults to the shape's own
         // set.
         if ( !componentName.equals( "positions"   ) && !componentName.equals( "connections" ) )
         {
            AttributeSet  attrSet;
            DXArray       component = (DXArray) i_field.getComponent( componentName );

            attrSet = shape.getAttributeSet();

            String  dependsUpon = component.getAttributeValue( "dep" );

            if ( dependsUpon != null )
            {
               if ( dependsUpon.equals( "positions" ) )
               {
                  if ( points == null )
                  {
                     throw new IllegalArgumentException( "Malformed DX field refers to non-existent positions component" );
                  }

                  attrSet = points.getAttributeSet();
               }
               else if ( dependsUpon.equals( "connections" ) )
               {
                  if ( faces == null )
                  {
                     throw new IllegalArgumentException( "Malformed DX field refers to non-existent connections component" );
                  }

                  attrSet = faces.getAttributeSet();
               }
            }
            else if ( componentName.equals( "data" ) )
            {
               attrSet = points.getAttributeSet();
               StringAttribute data = new StringAttribute( componentName + ":" + "dep", "positions" );
               attrSet.addAttribute( data );
            }

            IAttribute  attr = toShapeAttribute( componentName, component );
            attrSet.addAttribute( attr );

            String[]  componentAttrNames = component.getAttributes();

            for (  int j = 0; j < componentAttrNames.length; j++  )
            {
               // A bad reference on a single DX attribute is reported and skipped here, so that
               // one bad attribute does not abort reading the whole shape.
               try
               {
                  _addDXStringAttribute( i_field, componentName, componentAttrNames[ j ], attrSet );
               }
               catch ( Exception e )
               {
                  System.out.println( "exception " + e.getMessage() );
               }
            }
         } //end if
      } //end for

      FileTypes.setType( shape, FileTypes.OPENDX_NATIVE );

      shape.setId( i_field.getId() );

      return  shape;
   } //end toShape

   /**
    * Returns true if the component is one of the \"i_field\" components.
    *
    * @param i_field        field in question
    * @param i_name         name of the component to look for
    */
   public static boolean  hasComponent( DXField i_field, String i_name )
   {
      DXArray  component = (DXArray) i_field.getComponent( i_name );

      return component != null;
   } //end hasComponent

   /**
    * Adds an attribute to the attribute set \"i_set\".
    *
    * @param i_field        DX field which contains both \"i_component\" and \"i_attr\".
    * @param i_component    name of the component that holds the attribute
    * @param i_attr         attribute being added
    * @param i_set          attribute set to which the attribute is being added.
    */
   private static void  _addDXStringAttribute(
      DXField     i_field,
      String      i_component,
      String      i_attr,
      AttributeSet  i_set
   )
   {
      DXObject  oComponent;

      oComponent = i_field.getComponent( i_component );

      if ( oComponent == null )
      {
         return;
      } //end if

      String  attrValue = oComponent.getAttributeValue( i_attr );

      if ( attrValue == null )
      {
         return;
      } //end if

      // These attributes name another component, so the named component must exist in the field or
      // the field is rejected as malformed.
      if (  i_attr.equals( "ref" ) || i_attr.equals( "dep" ) || i_attr.equals( "der" ) )
      {
         DXObject  o;

         o = i_field.getComponent( attrValue );

         if ( o == null )
         {
            throw new IllegalArgumentException(
               "Attribute \"" + i_attr + "\"" +
               "of Component " + "\"" + i_component + "\"" +
               " makes reference to a non-existent component named " +
               "\"" + attrValue + "\"" + "."
            );
         }
      }

      // The key "component:attr" is the same form that _addDXObjectAttributes splits on when
      // writing, so attributes survive a read followed by a write.
      StringAttribute  sAttr = new StringAttribute(  i_component + ":" + i_attr, attrValue  );
      i_set.addAttribute( sAttr );
   } //end _addDXStringAttribute

   /**
    * Writes a Shape to a DX file
    */
   public static void write( Shape i_shape, String i_fileName ) throws IOException
   {
      try
      {
         DxIO.validate( i_shape );
      } catch ( Exception e )
      {
         throw new IllegalArgumentException( e.getMessage() );
      }

      BufferedOutputStream  bos = new BufferedOutputStream(
         new FileOutputStream(  i_fileName  )
      );

      DxIO.write( i_shape, bos );

      // The stream is closed only when the write succeeds; if an exception is thrown, it is left
      // open.
      bos.close();
   } //end write

   public static void write( Shape i_shape, Object output ) throws IOException
   {
      DXField  field = toField( i_shape );

      DXFileWriter  dxWriter = new DXFileWriter( output );

      dxWriter.write( field );
   }


   /**
    * Converts a DX object to a shape attribute
    */
   public static IAttribute  toShapeAttribute( String i_fieldName, DXArray i_field )
   {
      IAttribute  attr = null;
      int         rank = i_field.getRank();

      switch ( rank )
      {
         case 0:
            // Rank 0 with more than one item is a list of scalars, so it becomes an array
            // attribute rather than a single value.
            if (  i_field.getItems() == 1  )
            {
               attr = toScalarAttribute( i_fieldName, i_field );
            } else
            {
               attr = toVectorAttribute( i_fieldName, i_field );
            } //end else

            break;

         case 1:
            attr = toVectorAttribute( i_fieldName, i_field );
            break;

         default:
            throw new IllegalArgumentException(
               "Unable to create shape Scalar Attribute due to" +
               " Unsuported DX data rank: " + "\"" + rank + "\""
            );
      } //end switch

      return  attr;
   } //end toShapeAttribute


   /**
    * Converts a DX object to a scalar shape attribute
    */
   public static IAttribute  toScalarAttribute( String i_fieldName, DXArray i_field )
   {
      int  type = i_field.getType();
      IAttribute  attr = null;

      // These numeric type codes are compared with the values returned by DXArray.getType. The
      // same codes are used in toVectorAttribute and dxConnectionsToFaceSet.
      if ( type == 512 )
      {
         String  s = (String) i_field.getData();

         attr = new ObjectAttribute( i_fieldName, s );
      } else if ( type == 128 )
      {
         float[]  values = (float[]) i_field.getData();
         attr = new FloatAttribute( i_fieldName, values[ 0 ] );
      } else if ( type == 256 )
      {
         double[]  values = (double[]) i_field.getData();
         double  v = values[ 0 ];
         attr = new DoubleAttribute( i_fieldName, v );
      } else if ( type == 32 )
      {
         int[]  values = (int[]) i_field.getData();
         attr = new IntAttribute( i_fieldName, values[ 0 ] );
      } else if ( type == 16 )
      {
         int[]  values = (int[]) i_field.getData();
         attr = new IntAttribute( i_fieldName, values[ 0 ] );
      } else
      {
         throw new IllegalArgumentException(
            "Unable to create shape Scalar Attribute due " +
            " to Unsuported DX data type: " + type
         );
      } //end else

      return  attr;
   } //end toScalarAttribute


   /**
    * Converts a DX object to a vector shape attribute
    */
   public static IAttribute  toVectorAttribute( String i_fieldName, DXArray i_field )
   {
      int  type = i_field.getType();
      int  shape = i_field.getShape();
      IAttribute  attr = null;

      if ( type == 512 )
      {
         // For this type code, shape 1 means one value per item, giving a flat Object[]; any other
         // shape is read as tuples.
         if ( shape == 1 )
         {
            attr = new ObjectArrayAttribute( i_fieldName, (Object[]) i_field.getData() );
         } else
         {
            attr = new ObjectTupleArrayAttribute( i_fieldName, (Object[][]) i_field.getData() );
         } //end else
      } else if ( type == 128 )
      {
         // The array dimension comes from the runtime class of the data rather than from rank or
         // shape. If the data is neither class, attr stays null.
         if (   i_field.getData() instanceof float[][]  )
         {
            attr = new FloatTupleArrayAttribute( i_fieldName, (float[][]) i_field.getData() );
         } else if (  i_field.getData() instanceof float[]  )
         {
            attr = new FloatArrayAttribute( i_fieldName, (float[]) i_field.getData() );
         } //end else

      } else if ( type == 256 )
      {
         if (   i_field.getData() instanceof double[][]  )
         {
            attr = new DoubleTupleArrayAttribute( i_fieldName, (double[][]) i_field.getData() );
         } else if (   i_field.getData() instanceof double[]  )
         {
            attr = new DoubleArrayAttribute( i_fieldName, (double[]) i_field.getData() );
         } //end else

      } else if ( type == 32 )
      {
         if (   i_field.getData() instanceof int[][]  )
         {
            attr = new IntTupleArrayAttribute( i_fieldName, (int[][]) i_field.getData() );
         } else if (   i_field.getData() instanceof int[]  )
         {
            attr = new IntArrayAttribute( i_fieldName, (int[]) i_field.getData() );
         } //end else
      } else if ( type == 16 )
      {
         if (  i_field.getData() instanceof int[][]  )
         {
            attr = new IntTupleArrayAttribute( i_fieldName, (int[][]) i_field.getData() );
         } else if (   i_field.getData() instanceof int[]  )
         {
            attr = new IntArrayAttribute( i_fieldName, (int[]) i_field.getData() );
         } //end else
      } else
      {
         throw new IllegalArgumentException(
            "Unable to create shape Vector Attribute due to Unsupported DX data type: " + type
         );
      } //end else

      return  attr;
   } //end toVectorAttribute


   /**
    * Converts a DX connections array to a face set which uses the point set
    * that is passed in.
    */
   public static IFaceSet dxConnectionsToFaceSet(
      IPointSet  i_points,
      DXArray    i_connections
   ) throws UnsupportedDXElementException
   {
      int  type = i_connections.getType();

      // Test types..
      if (  type != 32
				&& type != 16
			)
      {
         throw new UnsupportedDXElementException(
            "Connections must be of type int. Actual type = " + DXFile.getDXType( type )
         );
      }

      // Test shape..
      int  shape = i_connections.getShape();

      if ( shape != 3  && shape != 4 )
      {
         throw new UnsupportedDXElementException(
            "The \"connections\" component must define faces" +
            " with 3 or 4 vertices. The actual vertex count is = " + shape
         );
      }

      // Test element types..
      String  elementType = i_connections.getAttributeValue( "element type" );

      // A missing "element type" is accepted. The shape check above has already limited faces to 3
      // or 4 vertices.
      if (  elementType != null
				&& !elementType.equals( "triangles" )
				&& !elementType.equals( "quads" )
			)
      {
         throw new UnsupportedDXElementException(
            "Only triangular or quad faces. are supported." +
            "element type= " + elementType + " is not."
         );
      }

      // create the faces
      int[][]  faceVertices = (int[][]) null;

      try
      {
         // Only two-dimensional int data is accepted; a flat int[] is reported through
         // UnsupportedDXElementException.
         faceVertices = (int[][]) i_connections.getData();
      }
      catch ( ClassCastException cce )
      {
         throw new UnsupportedDXElementException(
            "Unable to convert connections indices to int [][]"
         );
      }

      IFaceSet  faces = null;

      faces = new CGALFaceSet( i_points, faceVertices );

      return  faces;
   } //end dxConnectionsToFaceSet
}
