package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.IShapeComponent;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;

import java.util.Vector;

/**
 * Two styles live here. The instance methods collect messages and return a boolean. The static
 * methods throw on the first difference they find.
 */
public class ShapeComparator {
   /**
    * An absolute tolerance applied to each coordinate difference.
    */
   private float _precision = 0.000001f;
   private StringBuffer _messages = new StringBuffer();
   private String _nl = System.getProperty("line.separator");
   
   public ShapeComparator() {
      // uses the default precision
   }
   /**
    * @param precision precision used for float comparisons
    */
   public ShapeComparator(float precision) {
      _precision = precision;
   }
   
   /**
    * erases all the internal equality string messages.
    */
   public void resetMessages() {
      _messages.delete(0,_messages.length());
   }
   
   /**
    * 
    * @return the equality messages collected since the last reset.
    */
   public String getMessages() {
      return _messages.toString();
   }
   
   /**
    * 
    * @return the precision used for float comparisons
    */
   public float getPrecision() {
      return _precision;
   }
   
   /**
    * Compares the pointsets of two shapes
    * @param shape1
    * @param shape2
    * @return true if the pointsets are equal (within precision).
    * 
    */
   public boolean areVerticesEqual(Shape shape1, Shape shape2) {
       IPointSet p1 = shape1.getVertices();
       IPointSet p2 = shape2.getVertices();
     
       // Null shapes or null point sets throw NullPointerException. Unlike the static checks,
       // there is no null pairing here.
       return equal(p1, p2);
   }
   
   
   /**
    * Compares the two pointsets.
    * @param p1
    * @param p2
    * @return true if the pointsets are equal (within precision).
    * 
    */
   public boolean equal(IPointSet p1, IPointSet p2) {
      boolean areEqual = true;
      // Size and dimension mismatches are only recorded. The coordinate loop then runs only when
      // both match, which keeps the indexing in range.
      if (p1.size() != p2.size()) {
         _messages.append("sizes differ." + _nl);
         areEqual = false;
      }
      if (p1.getPointDimensions() != p2.getPointDimensions()) {
         _messages.append("dimensions differ." + _nl);
         areEqual = false;
      }
      float[][] coords1 = p1.getPoints();
      float[][] coords2 = p2.getPoints();

      if (areEqual) {
         for (int pointNumber = 0; pointNumber < p1.size(); pointNumber++) {
            for (int dim = 0; dim < p1.getPointDimensions(); dim++) {
               // Every differing coordinate is appended, so the messages list all differences, not
               // just the first.
               double diff = coords1[dim][pointNumber] - coords2[dim][pointNumber];
               if (Math.abs(diff) > _precision) {
                  _messages.append("Points at [" + pointNumber + "][" + dim + "] differ by " + diff + _nl);
                  areEqual = false;

               }
            }
         }
      }
     return areEqual;
   }
   
   /**
    * Checks the equality of two shapes by testing their components.
    * 
    * An exception is thrown for the first class of differences to be found
    * between the Shapes.  The exception message will contain the details
    * of the specific differences found.
    * 
    * @param shapeA Shape to be compared.
    * @param shapeB Shape to be compared.
    * @exception If the Shapes differ in any of the following ways, an exception will be thrown:
    * <ol>
    * <li> If only one shape is null.
    * <li> If the point sets differ.
    * <li> If the faces sets differ.
    * </ol>
    * 
    */
   public static void areEqual(Shape shapeA, Shape shapeB) throws Exception
   {
      // Only vertices and faces are compared. Edges, geometry, IDs, children and shape-level
      // attributes are not.
      if (areNull(shapeA, shapeB))
      {
         return;//both are null, then they are equal.
      }
      
      try
      {
         checkPointSets(shapeA.getVertices(), shapeB.getVertices());
      }
      catch(Exception e)
      {
         // The cause's message is kept but the original exception is replaced by a plain
         // Exception.
         throw new Exception("Point sets are not the same.  " + e.getMessage());
      }
      
      try
      {
         _checkFaceSets(shapeA.getFaces(), shapeB.getFaces());
      }
      catch(Exception e)
      {
         throw new Exception("Face sets are not the same.  " + e.getMessage());
      }
   }

   
   /**
    * Checks of two AttributeSets are the same then compares each Attribute.
    * 
    * An exception is thrown for the first class of differences to be found
    * between the AttributeSets.  The exception message will contain the details
    * of the specific differences found.
    * 
    * @param setA AttributeSet to be compared.
    * @param setB AttributeSet to be compared.
    * @exception If the AttributeSets differ in any of the following ways, an exception will be thrown:
    * <ol>
    * <li> If only one AttributeSet is null.
    * <li> If the number of Attributes differ in the set.
    * <li> For each Attribute in set <em>A</em>, if set <em>B</em> does not have an Attribute with the same ID.
    * <li> For each Attribute in set <em>A</em>, if an exception is thrown during a checkAttributes.
    * </ol>
    * 
    */
   private static void _checkAttributeSets(AttributeSet setA, AttributeSet setB) throws Exception
   {
      if (areNull(setA, setB))
      {
         return; //both are null, then they are equal.
      }
      
      if (setA.size() != setB.size())
      {
         throw new Exception("Attribute sets are not the same size.");
      }
      
      String id;
      // Only A's IDs are walked. Equal sizes plus every ID found in B means the two sets hold the
      // same IDs.
      Vector attributeIDs = setA.getIdsAsVector(IAttribute.class);
      
      for (int n = 0; n < attributeIDs.size(); n++)
      {
         id = (String)attributeIDs.get(n);
         
         if (setB.hasAttribute(id))
         {
            // Attribute values are never compared, only their ID and class.
            _checkAttributes(setA.getAttribute(id), setB.getAttribute(id));
         }
         else
         {
            throw new Exception("Attribute sets don't have matching ID's.");
         }
      }
   }
   
   
   /**
    * Checks of two Attributes are the same.
    * 
    * An exception is thrown for the first class of differences to be found
    * between the Attributes.  The exception message will contain the details
    * of the specific differences found.
    * 
    * @param attributeA Attribute to be compared.
    * @param attributeB Attribute to be compared.
    * @exception If the Attributes differ in any of the following ways, an exception will be thrown:
    * <ol>
    * <li> If only one Attribute is null.
    * <li> If their respective ID's are not the same.
    * <li> If their respective Class Types are not the same.
    * </ol>
    * 
    */
   private static void _checkAttributes(IAttribute attributeA, IAttribute attributeB) throws Exception
   {
      if (areNull(attributeA, attributeB))
      {
         return; //both are null, then they are equal.
      }
      
      // attributeA.getId() must be non-null.
      if (!attributeA.getId().equals(attributeB.getId()))
      {
         throw new Exception("Attribute ID's are not the same. Attribute A: " + attributeA.getId() + ", Attribute B: " + attributeB.getId());
      }
      
      if (!attributeA.getClass().equals(attributeB.getClass()))
      {
         throw new Exception("Attribute types are not the same. Attribute A: " + attributeA.getClass() + ", Attribute B: " + attributeB.getClass());
      }
   }
   
   
   /**
    * Checks of two FaceSets are the same.
    * 
    * An exception is thrown for the first class of differences to be found
    * between the FaceSets.  The exception message will contain the details
    * of the specific differences found.
    * 
    * @param setA FaceSet to be compared.
    * @param setB FaceSet to be compared.
    * @exception If the FaceSets differ in any of the following ways, an exception will be thrown:
    * <ol>
    * <li> If only one FaceSet is null.
    * <li> If the number of Faces differ in the sets.
    * <li> For each Face in each set, if there are differing amounts of vertices per Face between sets.
    * <li> For each Face in each set, if the vertex indices are not the same.
    * <li> If an exception is thrown during a checkAttributeSets.
    * </ol>
    * 
    */
   private static void _checkFaceSets(IFaceSet setA, IFaceSet setB) throws Exception
   {
      if (areNull(setA, setB))
      {
         return; //both are null, then they are equal.
      }
      
      checkSize(setA, setB);
      
      for (int n = 0; n < setA.size(); n++)
      {
         // Vertex order matters, so a face whose vertices are rotated counts as different.
         if (!areIntArraysEqual(setA.getVertexIndices(n), setB.getVertexIndices(n)))
         {
            throw new Exception("Face sets do not have equal data.  Face " + n + ", does not match.");
         }
      }
      
      _checkAttributeSets(setA.getAttributeSet(), setB.getAttributeSet());
   }
   
   
   /**
    * Checks of two PointSets are the same.
    * 
    * An exception is thrown for the first class of differences to be found
    * between the PointSets.  The exception message will contain the details
    * of the specific differences found.
    * 
    * @param setA PointSet to be compared.
    * @param setB PointSet to be compared.
    * @exception If the PointSets differ in any of the following ways, an exception will be thrown:
    * <ol>
    * <li> If only one PointSet is null.
    * <li> If the number of Points differ in the sets.
    * <li> If the PointSet float arrays are not the same.
    * <li> If an exception is thrown during a checkAttributeSets.
    * </ol>
    * 
    */
   public static void checkPointSets(IPointSet setA, IPointSet setB) throws Exception
   {
      if (areNull(setA, setB))
      {
         return; //both are null, then they are equal.
      }
      
      checkSize(setA, setB);
         
      // This uses exact float equality. No precision tolerance applies on this path.
      if (!areFloatArraysEqual(setA.getPoints(), setB.getPoints()))
      {
         throw new Exception("Point set data is not equal.");
      }
      
      _checkAttributeSets(setA.getAttributeSet(), setB.getAttributeSet());
   }
   
   
   /**
    * <p>Determines if two Objects are both null or not null.
    * @param objA  Object to be compared to null (or not).
    * @param objB  Object to be compared to null (or not).
    * @return Returns true if both parameters are null,
    * or throws an Exception if only one parameter is null and the other is not null.
    * Returns false if only neither parameter is null.
    */
   public static boolean areNull(Object objA, Object objB) throws Exception
   {
      // Exactly one null is treated as a difference and throws.
      if ((objA == null && objB != null) || (objB == null && objA != null))
      {
         throw new Exception("Objects must be both null or neither null.");
      }
      else if (objA == null && objB == null)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
   
   
   /**
    * <p>Checks of two IShapeComponent's are the same size.
    * @exception Throws an exception if the components are not the same size.
    */
   public static void checkSize(IShapeComponent compA, IShapeComponent compB) throws Exception
   {
      if (compA.size() != compB.size())
      {
         throw new Exception("Components are not of equal size.");
      }
         
   }
   
   
   /**
    * <p>Determines if two float arrays have the same dimensions and each corresponding float is the same value.
    * @param arrayA Float array to be compared.
    * @param arrayB Float array to be compared.
    * @return Returns true if the dimensions are the same and every value is also the same between arrays.
    * Returns false if the dimensions are differing or at least one of the values differ. 
    */
   public static boolean areFloatArraysEqual(float[][] arrayA, float[][] arrayB)
   {
      // Only row 0's length is checked, so the arrays are assumed rectangular. An empty outer
      // array throws at arrayA[0].
      if (arrayA.length != arrayB.length || arrayA[0].length != arrayB[0].length)
      {
         return false;
      }
      for (int i = 0; i < arrayA.length; i++)
      {
         for (int j = 0; j < arrayA[0].length; j++)
         {
            if (arrayA[i][j] != arrayB[i][j])
            {
               return false;
            }
         }
      }
      return true;   
   }
   
   
   /**
    * <p>Determines if two integer arrays have the same dimensions and each corresponding int is the same value.
    * @param arrayA Integer array to be compared.
    * @param arrayB Integer array to the compared.
    * @return Returns true if the dimensions are the same and every value is also the same between arrays.
    * Returns false if the dimensions are differing or at least one of the values differ. 
    */
   public static boolean areIntArraysEqual(int[] arrayA, int[] arrayB)
   {
      if (arrayA.length != arrayB.length)
      {
         return false;
      }
      for (int i = 0; i < arrayA.length; i++)
      {
         if (arrayA[i] != arrayB[i])
         {
            return false;
         }
      }
      return true;   
   }
}
