package edu.ucla.loni.ccb.shapeio.ucf;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntAttribute;
import edu.ucla.loni.ccb.shape.attribute.ObjectAttribute;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.math.util.MathUtility;
import edu.ucla.loni.ccb.shape.util.ShapeExamples;
import edu.ucla.loni.ccb.shape.util.ShapeUtility;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.ShapeIO;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;
import edu.ucla.loni.ccb.shapeio.ucf.plugin.DataUcfShapeReader;
import edu.ucla.loni.ccb.shapeio.ucf.plugin.DataUcfShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.ucf.plugin.DataUcfWriter;
import edu.ucla.loni.ccb.shapeio.ucf.plugin.DataUcfWriterSpi;
import edu.ucla.loni.ccb.shapeio.util.ShapeInputStream;
import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.UcfContourSet;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferFloat;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

/**
 * Static methods for reading and writing Ucf contour files and
 * for converting between a Ucf and a Shape.
 *
 * <p>A Ucf consists of a set of contours for each of a set of levels.
 * Each contour holds the x, y and z coordinate banks followed by
 * optional data banks, one value per vertex.</p>
 */

public class UcfIO extends ShapeIO {

    public final static int UCF_DIMENSIONALITY = 3;
    public static final String LEVEL_START_VERTICES = "startVertexIndices";
    public static final String LEVEL_END_VERTICES = "endVertexIndices";
    public static final String LEVEL_NUMBERS = "levelNumbers";
    public static final String X_RANGE = "xrange";
    public static final String Y_RANGE = "yrange";
    public static final String Z_RANGE = "zrange";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String COMMENTS = "comments";
    public static final String ATTRIBUTE_DESCRIPTION_XML_TAG = "data";
    public static final String ATTRIBUTE_DESCRIPTION_ID_PROPERTY = "id";
    public static final String ATTRIBUTE_DESCRIPTION_COMMENT_PROPERTY = "comment";
    public static final String ATTRIBUTE_DESCRIPTION_INDEX_PROPERTY = "index";

    public static final String ATTRIBUTE_START_TAG = "<";
    public static final String ATTRIBUTE_END_TAG = "/>";

    public static final String CREATED_BY = " Ucf created by ShapeTools(c) ";
    protected static String _dataAttributeIdPrefix = "ucfData";

    /**
     * Read a Ucf file from a given filename as contours and return
     * a Shape. Example: <code>Shape s = UcfIO.read("test.ucf");</code>
     * @return Shape
     */
    public static Shape read(String fileName) throws IOException{
        // The filename overload reads contours (surface is false).
        return(read(ShapeInputStream.getStream(fileName),false));
    }

    /**
       Read a Ucf file from a given filename and convert it to a Shape
       with ucfToShape.<br>
       Example: <code>Shape s = UcfIO.read("test.ucf", true);</code>
       @return Shape a PointSet containing all the vertices
    */
    public static Shape read(String fileName,
                             boolean surface)
        throws IOException{
        Ucf ucf = _readUcf(fileName);
        ShapeImpl shape=null;
        try{
            shape = ucfToShape(ucf, surface);
        }
        catch(InappropriateGeometryException ige){
            // Geometry errors, such as unequal vertex counts across surface levels, are reported
            // as IOException naming the file.
            throw new IOException("Unable to create ucf from file: "
                                  +fileName+"."+ige.getMessage());
        }
        return(shape);
    }

    /**
     * Read In as a group of contours (tree of shapes)
     */
    public static Shape readContourGroup(String fileName)
        throws IOException{
        Ucf ucf = _readUcf(fileName);
        return(_ucfToContourGroup(ucf));
    }
    /**
     * Read a Ucf from the given stream as a surface.
     * @return Shape
     */
    public static Shape read(ImageInputStream imageInputStream)
        throws IOException{
        // Unlike read(String), this overload reads the stream as a surface.
        return(read(imageInputStream,true));
    }

    /**
       Read a Ucf from a given input stream and return it as a Shape.
       @return Shape a PointSet containing all the vertices
    */
    public static Shape read(InputStream inputStream,
                             boolean surface)
        throws IOException{

        DataUcfShapeReader reader = null;
        ShapeReaderSpi spi = new DataUcfShapeReaderSpi();
        reader = (DataUcfShapeReader)spi.createReaderInstance();
        reader.setInput(inputStream);
        return(reader.getShape(surface));
    }

    /**
       Read a Ucf from a given image input stream and return it as a Shape.
       @return Shape a PointSet containing all the vertices fully populated from Ucf.
    */
    public static Shape read(ImageInputStream imageInputStream,
                             boolean surface)
        throws IOException{

        DataUcfShapeReader reader = null;
        ShapeReaderSpi spi = new DataUcfShapeReaderSpi();
        reader = (DataUcfShapeReader)spi.createReaderInstance();
        reader.setInput(imageInputStream);
        return(reader.getShape(surface));
    }

     /**
      * Write an ascii formatted Ucf from a given filename and shape
      */
     public static void write(Shape shape, String fileName)
         throws IOException,IllegalArgumentException,
                InappropriateGeometryException {
         write(shape, fileName, (String[])null);
     }

    /**
     * Writes shape attribute values to an ascii formatted Ucf
     * that are associated with a list of supplied data attribute
     * ids.
     * @param shape The Shape to serialize to disk.
     * @param fileName The filename of the Ucf image.
     * @param dataAttributes An array of string ids that corresponds
     * to FloatArrayAttribute objects (AttributeSets that map Strings
     * to single-precision floating point array attributes)
     * to serialize with Shape objects vertices. Can be null.
     *
     * @throws IOException if there is a problem writing the image.
     */
    public static void write(Shape shape,
                             String fileName,
                             String[] dataAttributes)
        throws IOException,
               IllegalArgumentException,
               InappropriateGeometryException
    {
        FileImageOutputStream outputStream = new FileImageOutputStream(new File(fileName));
        write(shape, outputStream, dataAttributes);
    }

    /**
      * Write an ascii formatted Ucf to a given ImageOutputStream based on shape attribute values
      * that are associated with a supplied list of data attribute ids.
      *
      * @param shape The Shape to serialize to disk.
      * @param ios The ImageOutputStream to write the serialized ucf to; it is closed afterwards.
      * @param dataAttributes An array of string ids that correspond to FloatArrayAttribute objects (AttributeSets
      * that map Strings to single-precision floating point array attributes) to serialize with Shape objects vertices.
      * @throws IllegalArgumentException if the shape fails validation.
      */
    public static void write(Shape shape,
                             ImageOutputStream ios,
                             String[] dataAttributes)
        throws IOException,
               IllegalArgumentException,
               InappropriateGeometryException
    {
        try{
            // Any failure from validate, including a runtime one, is rethrown as
            // IllegalArgumentException carrying only the message.
            validate(shape);
        }
        catch (Exception e){
            throw new IllegalArgumentException(e.getMessage());
        }

        Ucf ucf = shapeToUcf(shape, dataAttributes);
        write(ucf, ios);
        // The stream is closed only after validation and writing succeed, and callers should not
        // use it afterwards.
        ios.close();
    }


     /**
      * Write an ascii formatted Ucf from a given filename and shape
      * with the option to write out the "first" data attribute.
      * This method attempts to find the default data attribute
      * of getDefaultDataAttributeId(), if it exists then writes the
      * attribute to disk with the Ucf.
      *
      * @param shape The shape to serialize.
      * @param fileName The Ucf file to write.
      * @param writeDefaultAttribute A boolean indicating whether or not to write
      * the default data attribute (getDefaultDataAttributeId()).
      */
     public static void write(Shape shape,
                              String fileName,
                              boolean writeDefaultAttribute)
         throws IOException,IllegalArgumentException,
                InappropriateGeometryException
     {
         // With the default prefix this looks for "ucfData0". The attribute is written only if it
         // exists and writeDefaultAttribute is set; otherwise only coordinates are written.
         String dataAttributeID =  getDefaultDataAttributeId(0);
         String[] attributeIdToWrite = null;
         if (shape.getVertices().getAttributeSet().hasAttribute(dataAttributeID)){
             if (writeDefaultAttribute){
                 attributeIdToWrite = new String[1];
                 attributeIdToWrite[0]=(dataAttributeID);
              }
         }
         write(shape, fileName, attributeIdToWrite);
     }

      public static String getDefaultDataAttributeId(){
          return(getDefaultDataAttributeId(0));
      }

      /**
       * For example, n = 2 gives "ucfData2". The read paths use these ids for data banks that have
       * no described id.
       */
      public static String getDefaultDataAttributeId(int n){
          return(_dataAttributeIdPrefix + n);
      }

      /**
       * Utility method converts a Shape to a Ucf data structure.
       * If the shape has children, each child supplies the contour of one
       * level; otherwise the level start and end vertex index attributes
       * split the shape's vertices into levels.
       * @param shape The shape to translate to a UCF.
       * @param dataAttributes An array of data attributes to pull from the shape
       * and attach to the Ucf. Can be null.
       */
      public static Ucf shapeToUcf(Shape shape, String[] dataAttributes)
          throws InappropriateGeometryException,
                 IllegalArgumentException
      {
          // These checks repeat validate() because shapeToUcf can be called directly.
          AttributeSet shapeAttrs= shape.getAttributeSet();
          String levelNumberAttributeID = UcfIO.LEVEL_NUMBERS;
          if (!shapeAttrs.hasAttribute(levelNumberAttributeID)){
              throw new IllegalArgumentException("Required IAttribute "+
                                                 " "+levelNumberAttributeID+" not found in shape "+shape.getId());
          }

          String startAttributeID = UcfIO.LEVEL_START_VERTICES;
          if (!shapeAttrs.hasAttribute(startAttributeID)){
              throw new IllegalArgumentException("Required IAttribute "+
                                                 " "+startAttributeID+" not found in shape "+shape.getId());
          }

          String endAttributeID = UcfIO.LEVEL_END_VERTICES;
          if (!shapeAttrs.hasAttribute(endAttributeID)){
              throw new IllegalArgumentException("Required IAttribute "+
                                                 " "+endAttributeID+" not found in shape "+shape.getId());
          }

          // The extrema cover the shape and all its descendants, indexed [axis][min, max].
          ArrayList<Shape> family = ShapeUtility.flatten(shape);
          Shape[] shapeFamily = new Shape[family.size()];
          for(int i=0; i<family.size(); i++){
              shapeFamily[i]=family.get(i);
          }
          // Default Ucf Extrema from overall shape.
          float[][] extrema = ShapeUtility.getVertexExtrema(shapeFamily);
          // The cast truncates toward zero: x from 10.5 to 266.9 gives 256.4 and a width of 256.
          // These computed sizes are kept only when WIDTH or HEIGHT is absent.
          int width =(int)(extrema[0][1]-extrema[0][0]);
          int height =(int)(extrema[1][1]-extrema[1][0]);
          // WIDTH and HEIGHT must be IntAttributes, or the cast throws ClassCastException.
          if (shapeAttrs.hasAttribute(UcfIO.WIDTH)){
              IntAttribute iAttr =
                  (IntAttribute) shapeAttrs.getAttribute(UcfIO.WIDTH);
              width = (Integer)iAttr.get();
          }
          if (shapeAttrs.hasAttribute(UcfIO.HEIGHT)){
              IntAttribute iAttr =
                  (IntAttribute) shapeAttrs.getAttribute(UcfIO.HEIGHT);
              height = (Integer)iAttr.get();
          }

          // Range attributes must be FloatArrayAttributes with at least two values. Each one
          // overrides only its own axis of the computed extrema.
          if (shapeAttrs.hasAttribute(UcfIO.X_RANGE)){
              float[] range = (float[])
                  ((FloatArrayAttribute)
                   shapeAttrs.getAttribute(UcfIO.X_RANGE)).get();
              extrema[0][0]=range[0];
              extrema[0][1]=range[1];
          }

          if (shapeAttrs.hasAttribute(UcfIO.Y_RANGE)){
              float[] range = (float[])
                  ((FloatArrayAttribute)
                   shapeAttrs.getAttribute(UcfIO.Y_RANGE)).get();
              extrema[1][0]=range[0];
              extrema[1][1]=range[1];
          }

          if (shapeAttrs.hasAttribute(UcfIO.Z_RANGE)){
              float[] range = (float[])
                  ((FloatArrayAttribute)
                   shapeAttrs.getAttribute(UcfIO.Z_RANGE)).get();
              extrema[2][0]=range[0];
              extrema[2][1]=range[1];
          }

          Ucf ucf = new Ucf(
                          width, height, 0,
                          extrema[0][0],extrema[0][1],
                          extrema[1][0],extrema[1][1],
                          extrema[2][0],extrema[2][1]);

          // Numbers are written in the same format as ShapeAsciiWriter uses.
          ucf.setFormatter(ShapeAsciiWriter.getFormat());
          // Add comments.
          // First remove any created by text.
          StringBuffer comments = new StringBuffer();
          if (shapeAttrs.hasAttribute(UcfIO.COMMENTS)){
              ObjectAttribute commentAttr =
                  ((ObjectAttribute)
                   shapeAttrs.getAttribute(UcfIO.COMMENTS));
              comments = (StringBuffer) commentAttr.getElement();
          }
          // Earlier created-by lines are stripped before a fresh one is put first, so repeated
          // writes of the same shape keep only one.
          _removeCreatedByShapeToolsComments(comments);
          // The new first line starts with "#" and carries the current date and time.
          comments.insert(0,"#" + CREATED_BY + (new Date())
                          + System.getProperty("line.separator"));
          // Old data lines are replaced only when data attributes are written. With none, any data
          // lines already in the comments stay.
          if (dataAttributes != null && dataAttributes.length > 0){
              _removeDataAttributeComments(comments);
              comments.append(getDataAttributeComments(dataAttributes,
                                                       null));
          }
          ucf.setComments(comments);

          // The number of level numbers sets the number of levels in the Ucf.
          FloatArrayAttribute levelNumAttr =
              (FloatArrayAttribute)shape.getAttributeSet().getAttribute(levelNumberAttributeID);
          float[] levelNumbers = (float[])levelNumAttr.get();
          ucf.setLevels(levelNumbers.length);
          int numBanks = UCF_DIMENSIONALITY;
          // With children, child i supplies the single contour of level i, so there must be at
          // least as many children as level numbers. Data attributes are looked up on each child's
          // vertices.
          if (shape.hasChildren()){
              Shape[] children = shape.getChildren();
              for (int levelIndex=0; levelIndex<levelNumbers.length; levelIndex++){
                  FloatArrayAttribute[] data =
                      _getFloatArrayDataAttributes(
                                                   children[levelIndex],
                                                   dataAttributes);
                  // Banks 0 to 2 hold x, y and z, and banks 3 onward hold the data attributes in
                  // the order given in dataAttributes.
                  float[][] dataBanks = new float[
                                                  numBanks + data.length][];
                  float[][] coordinates =
                      children[levelIndex].getVertices().getPoints();
                  UcfContourSet contourSet = new UcfContourSet(levelNumbers[levelIndex]);
                  for (int bank=0; bank<UCF_DIMENSIONALITY; bank++){
                      dataBanks[bank]=coordinates[bank];
                  }
                  // Add in data banks
                  for (int bank=3; bank< dataBanks.length; bank++){
                      float[] dataAttrValues = (float[])data[bank-3].get();
                      dataBanks[bank] = dataAttrValues;
                  }

                  DataBufferFloat contour =
                      new DataBufferFloat(dataBanks,
                                          dataBanks[0].length);
                  contourSet.addElement(contour);
                  ucf.addContourSet(contourSet);
              }
          }
          else {
              // Build up the sets of contours at each level. For each
              // level, build up the appropriate array.
              IntArrayAttribute startAttr =
                  (IntArrayAttribute) shape.getAttributeSet().getAttribute(startAttributeID);
              // starts and ends need an entry for every level number. Each pair picks that level's
              // slice of the shared vertex and data arrays.
              int[] starts = (int[])startAttr.get();
              IntArrayAttribute endAttr =
                  (IntArrayAttribute) shape.getAttributeSet().getAttribute(endAttributeID);
              int[] ends = (int[])endAttr.get();
              FloatArrayAttribute[] data =
                  _getFloatArrayDataAttributes(shape, dataAttributes);

              numBanks += data.length;

              // Add in data bands.
              float[][] dataBanks = new float[numBanks][];

              float[][] coordinates = shape.getVertices().getPoints();
              for (int levelIndex = 0; levelIndex < levelNumbers.length; levelIndex++){
                  int startIndex = starts[levelIndex];
                  int endIndex = ends[levelIndex];
                  UcfContourSet contourSet = new UcfContourSet(levelNumbers[levelIndex]);
                  for (int bank=0; bank<UCF_DIMENSIONALITY; bank++){
                      // Just make a subset array.
                      dataBanks[bank] =
                          MathUtility.subset(
                                             coordinates[bank],
                                             startIndex, endIndex);
                  }
                  // Add in data banks
                  for (int bank=3; bank< numBanks; bank++){
                      float[] dataAttrValues = (float[])data[bank-3].get();
                      dataBanks[bank] =
                          MathUtility.subset(dataAttrValues,
                                             startIndex, endIndex);
                  }
                  DataBufferFloat contour =
                      new DataBufferFloat(dataBanks, dataBanks[0].length);
                  contourSet.addElement(contour);
                  ucf.addContourSet(contourSet);
              }
          }

          return(ucf);
      }

      /**
       * Utility method to convert a Ucf into a Shape structure.
       * The vertices of all levels are gathered into one point set, with
       * the level grid built by UcfUtility and the Ucf data banks attached
       * as vertex attributes.
       *
       * @param ucf The Ucf to convert to a Shape.
       * @param surface If true, the resultant shape represents surface
       * data and every level must have the same number of vertices.
       * If false, the shape represents contour data.
       *
       * @return A suitably constructed Shape corresponding to the surface
       * or contour data in the Ucf.
       */
      public static ShapeImpl ucfToShape(Ucf ucf,
                                     boolean surface)
          throws InappropriateGeometryException{

          ShapeImpl surfaceUcf = new ShapeImpl();
          int numUcfLevels = ucf.getLevels();
          float[] levelNumbers = ucf.getLevelNumbers();

          // We assign all the loops (dataBuffers) out to ordered array.
          DataBuffer[][] levelLoops = _assignLoops(ucf, numUcfLevels);
          // Get total number of points and amount of ucf extra data.

          int totalSurfacePoints = 0;
          int verticesInLevel0 = 0;
          int verticesInThisLevel = 0;
          // This first pass only counts vertices, so the arrays below can be sized at once.
          for (int levelIndex=0; levelIndex< levelLoops.length; levelIndex++){
              verticesInThisLevel = 0; // reset for each level
              for (int loopIndex=0; loopIndex< levelLoops[levelIndex].length; loopIndex++){
                  verticesInThisLevel += levelLoops[levelIndex][loopIndex].getSize();
              }
              // Level 0 never fails this check: it takes the else branch and fixes the count that
              // later surface levels must match. Contour mode takes the else branch every time, so
              // any counts are accepted.
              if (surface && levelIndex>0){
                  if (verticesInThisLevel != verticesInLevel0){
                      throw new
                          InappropriateGeometryException(
                                                         "Inconsistent number of surface vertices found at level "
                                                         +levelIndex);
                  }
              }
              else{
                 verticesInLevel0 = verticesInThisLevel;
              }
              totalSurfacePoints += verticesInThisLevel;
          }

          // Coordinates are laid out [axis][vertex], with the loops of all levels concatenated in
          // level and loop order.
          float[][] surfaceCoordinates = new float[3][totalSurfacePoints];
          // Needs at least one level, and level 0 needs at least one contour. The bank count of
          // that first contour sets the number of data dimensions for the whole shape; banks past
          // the first three are data.
          int numDataDim = levelLoops[0][0].getNumBanks()-3;
          float[][] dataValues = new float[numDataDim][totalSurfacePoints];
          int[] levelStartIndices = new int[numUcfLevels];
          int[] levelEndIndices = new int[numUcfLevels];
          int surfaceVertexIndex = 0;
          for (int levelIndex=0; levelIndex< levelLoops.length; levelIndex++){
              int levelVerticesCopied = 0;
              levelStartIndices[levelIndex]=surfaceVertexIndex;
              for (int loopIndex=0; loopIndex< levelLoops[levelIndex].length; loopIndex++){
                  int loopVertexCount = levelLoops[levelIndex][loopIndex].getSize();
                  for(int loopVertexIndex=0; loopVertexIndex<loopVertexCount; loopVertexIndex++){
                      for (int dimIndex=0; dimIndex< 3; dimIndex++){
                          // Copy x,y,z into coordinates.
                          surfaceCoordinates[dimIndex][surfaceVertexIndex]  =
                              levelLoops[levelIndex][loopIndex].getElemFloat(dimIndex,loopVertexIndex);
                      }
                      for (int dimIndex=0; dimIndex< numDataDim; dimIndex++){
                          // Copy the data banks into data values.
                          dataValues[dimIndex][surfaceVertexIndex]  =
                              levelLoops[levelIndex][loopIndex].getElemFloat(dimIndex+3,loopVertexIndex);
                      }
                      levelVerticesCopied++;
                      surfaceVertexIndex++;
                  }
              }
              // End indices are inclusive. For example, level 0 with loops of 4 and 6 vertices
              // gets start 0 and end 9, and level 1 starts at 10.
              levelEndIndices[levelIndex]= surfaceVertexIndex-1;
          }
          // Now that we have all the points in the loops, create the overall
          // NxR points. First append all the values in the loops together.
          IrregularPointSet points =
              new IrregularPointSet(new CoordinateDimensionArray(surfaceCoordinates));
          // Create the appropriate grid structure.
          if (surface){
              // In surface mode every level has already been checked to hold the same vertex
              // count. The count left over from the last level is therefore the per-level count
              // for all of them.
              UcfUtility.createUcfSurfaceGrid(surfaceUcf, numUcfLevels, levelNumbers,
                                              verticesInThisLevel,
                                              levelStartIndices, levelEndIndices,
                                              points);
          }
          else {
              UcfUtility.createUcfLevelGrid(surfaceUcf, levelNumbers,
                                            levelStartIndices, levelEndIndices,
                                            points);

          }
          AttributeSet attributes =
              points.getAttributeSet();

          for(int dimIndex=0; dimIndex<numDataDim; dimIndex++){
              float[] values = dataValues[dimIndex];
              String name =
                  getDataAttributeProperty(dimIndex,
                                           ucf.getComments(),
                                           ATTRIBUTE_DESCRIPTION_ID_PROPERTY);
              // Banks with no described id get the default one, so the second data bank becomes
              // "ucfData1".
              if (name==null){
                  name = getDefaultDataAttributeId(dimIndex);
              }

              FloatArrayAttribute dataAttribute =
                  new FloatArrayAttribute(name, values);

              // The description is null when no comment property is recorded for this index.
              dataAttribute.setDescription(getDataAttributeProperty(dimIndex,
                                                                    ucf.getComments(),
                                                                    ATTRIBUTE_DESCRIPTION_COMMENT_PROPERTY));
              attributes.addAttribute(dataAttribute);
          }

          // Set ucf level attributes
          UcfUtility.setUcfAttributes(surfaceUcf.getAttributeSet(), ucf);
          FileTypes.setType(surfaceUcf, FileTypes.LONI_UCF);
          if (surface){
              surfaceUcf.setId("Ucf DXFacesLoopsEdges");
          }
          else{
              surfaceUcf.setId("Ucf Contours");
          }
          return surfaceUcf;
      }

     /**
      * Validate Shape object - requirements:
      * Must have LEVEL_START_VERTICES, LEVEL_END_VERTICES
      * and LEVEL_NUMBERS
      */
     public static void validate(Shape shape)
         {
             StringBuffer message = new StringBuffer();
             AttributeSet shapeAttr = shape.getAttributeSet();
             String[] requiredAttributeIds =
                 new String[]{
                     LEVEL_START_VERTICES,
                     LEVEL_END_VERTICES,
                     LEVEL_NUMBERS};
            for (int i=0; i <requiredAttributeIds.length; i++){
                if (!shapeAttr.hasAttribute(requiredAttributeIds[i])){
                    message.append(" Cannot find required attribute:"+requiredAttributeIds[i]);
                }
            }
            // Missing level attributes are all reported together, before any size check runs.
            if (message.length() >0){
                throw new IllegalArgumentException(message.toString());
            }

            // Check array attributes.
            IPointSet points = shape.getVertices();
            int numPoints = points.size();
            AttributeSet pointSetAttr = points.getAttributeSet();
            // Every array attribute on the vertices must hold one value per vertex. All mismatches
            // are collected into a single exception.
            Enumeration dataArrays = pointSetAttr.getIds(IArrayAttribute.class);
            while(dataArrays.hasMoreElements()){
                String id = (String) dataArrays.nextElement();
                IArrayAttribute attr = (IArrayAttribute) pointSetAttr.getAttribute(id);
                if (attr.size() != numPoints){
                    message.append(" attribute "+id+" has wrong size ("+attr.size()+")");
                }
            }
            if (message.length() > 0){
                throw new IllegalArgumentException(message.toString());
            }
       }

     public static boolean isDataAttributeComment(String text){
         boolean isComment= false;
         String lookFor=
             ATTRIBUTE_START_TAG+ATTRIBUTE_DESCRIPTION_XML_TAG;
         // Order matters: "index=" must come after "<data", and "id=" after "index=". This is the
         // order getDataAttributeComments writes them in. Only the first occurrence of each is
         // checked.
         int startTagPosition = text.indexOf(lookFor);
         if (startTagPosition > -1){
             lookFor=ATTRIBUTE_DESCRIPTION_INDEX_PROPERTY+"=";
             int descriptionIndexPosition = text.indexOf(lookFor);
             if (descriptionIndexPosition > -1 &&
                 descriptionIndexPosition > startTagPosition){
                 lookFor=ATTRIBUTE_DESCRIPTION_ID_PROPERTY+"=";
                 int idIndexPosition = text.indexOf(lookFor);
                 if (idIndexPosition > -1 &&
                     idIndexPosition > descriptionIndexPosition){
                     isComment=true;
                 }
             }
         }

         return(isComment);
     }

  public static String getDataAttributeComments(String[] dataAttributeIDs,
      String[] dataAttributeDescriptions)throws IllegalArgumentException{
      StringBuffer comment = new StringBuffer();
      // Descriptions may be null, but if given there must be exactly one per id.
      if (dataAttributeDescriptions != null &&
          dataAttributeDescriptions.length != dataAttributeIDs.length){
          throw new IllegalArgumentException(
              "Number of attribute ids ("+
              dataAttributeIDs.length +") "+
              "  must equal number of attribute descriptions (" +
              dataAttributeDescriptions.length+")");
      }

      // One line per id. For {"a","b"} this gives # <data index="0" id="a"/> and then # <data
      // index="1" id="b"/>. The index is the array position, which matches the data bank order
      // shapeToUcf writes.
      for (int i=0; i<dataAttributeIDs.length; i++){
          if (i>0){
              // Not first - write a new line.
              comment.append(
                    System.getProperty("line.separator"));
          }
          comment.append("#");
          comment.append(" "+ATTRIBUTE_START_TAG +
                         ATTRIBUTE_DESCRIPTION_XML_TAG);
          comment.append(" "+ATTRIBUTE_DESCRIPTION_INDEX_PROPERTY+"=");
          comment.append("\""+i+"\"");
          comment.append(" "+ATTRIBUTE_DESCRIPTION_ID_PROPERTY+"=");
          comment.append("\""+dataAttributeIDs[i]+"\"");
          if (dataAttributeDescriptions != null){
              // Validate string.
              String desc =dataAttributeDescriptions[i];
              String forbiddenChars = "[#\"\t\n\r<>]+";
              Pattern forbidden =
                  Pattern.compile(forbiddenChars);
              Matcher matcher = forbidden.matcher(desc);
              // Since Ucf attribute is an ASCII format, the description
              // cannot contain comment, quote, tag or control chars
              if (!matcher.find()){
                  comment.append(" "+ATTRIBUTE_DESCRIPTION_COMMENT_PROPERTY+"=");
                  comment.append("\""+desc+"\"");
              }
          }
          comment.append(ATTRIBUTE_END_TAG);
      }

      // The block always ends with a line separator, so even an empty id array yields one.
      comment.append(
                    System.getProperty("line.separator"));

      return(comment.toString());
  }

  public static String getDataAttributeProperty(int index,
                                              StringBuffer comments,
                                              String xmlAttribute){
      String attrValue = null;
      if (comments==null) return(attrValue);
      // StringTokenizer treats each character of this string as a separate delimiter, so any line
      // break character or any '#' ends a token, and empty tokens are skipped. The line # <data
      // index="0" id="ucfData0"/> yields the token  <data index="0" id="ucfData0"/>.
      String tokens= System.getProperty("line.separator")+"#";
      StringTokenizer sToken =
          new StringTokenizer(comments.toString(),tokens);
      while (sToken.hasMoreElements()){
          String comment = (String)sToken.nextElement();
          // Tokens that do not parse as XML are skipped.
          try{
              XMLElement xml = new XMLElement();
              xml.parseString(comment);
              if (!xml.getName().equals(ATTRIBUTE_DESCRIPTION_XML_TAG)){
                  continue;
              }

              String tmp =xml.getStringAttribute(ATTRIBUTE_DESCRIPTION_INDEX_PROPERTY);
              // A data element without an index ends the whole search with null, even if a later
              // line would match.
              if (tmp == null){
                  return(null);
              }
              // A non-numeric index throws NumberFormatException, which is not caught here.
              int tagIndex = Integer.parseInt(tmp);
              if (tagIndex != index){
                  continue;
              }
              attrValue = (String) xml.getStringAttribute(xmlAttribute);
              return(attrValue);
          }
          catch (XMLParseException xpe){
          }
      }

      return(null);
  }

  public static void write(Ucf ucf, ImageOutputStream ios)
      throws IOException{
      DataUcfWriter writer = null;
      ShapeWriterSpi spi = new DataUcfWriterSpi();
      writer = (DataUcfWriter)spi.createWriterInstance();
      writer.setOutput(ios);
      writer.write(ucf);
  }
  //=========private helper functions=============

  private static FloatArrayAttribute[]
      _getFloatArrayDataAttributes(Shape shape,
                                           String[] dataAttributes)
      throws IllegalArgumentException
 {
     AttributeSet shapeAttrs = shape.getVertices().getAttributeSet();
     FloatArrayAttribute[] data = null;
     // Null means no data banks, so only x, y and z are written.
     if (dataAttributes == null){
         data = new FloatArrayAttribute[0];
     }
     else{
         // For all data attributes, just get their values
         data = new FloatArrayAttribute[dataAttributes.length];
         // Validate first
         for (int attrIndex = 0; attrIndex < dataAttributes.length; attrIndex++){
             if (!shapeAttrs.hasAttribute(dataAttributes[attrIndex])){
                 throw new IllegalArgumentException("Data IAttribute  \""+
                                                    dataAttributes[attrIndex]+"\" not found in shape "+
                                                    shape.getId());
             }
         }
         for (int attrIndex = 0; attrIndex < dataAttributes.length; attrIndex++){
             // An attribute that is not a FloatArrayAttribute is reported as
             // IllegalArgumentException rather than ClassCastException.
             try{
                 data[attrIndex]=
                     (FloatArrayAttribute)
                     shapeAttrs.getAttribute(dataAttributes[attrIndex]);
             }
             catch (ClassCastException cce){
                 throw new IllegalArgumentException("Data IAttribute  \""+
                                                    dataAttributes[attrIndex]+"\" not a FloatArrayAttribute in shape "+
                                                    shape.getId());
             }
         }
     }
     return(data);
 }

  /**
    Converts a Ucf into a group shape holding one polyline child
    per level, identified by its level number.
  */
 private static ShapeImpl
     _ucfToContourGroup(Ucf ucf){

     ShapeImpl contourGroup = new ShapeImpl();
     int ucfLevels = ucf.getLevels();
     float[] levelNumbers = ucf.getLevelNumbers();
     for (int levelIndex = 0; levelIndex<ucfLevels; levelIndex++){
         int numContours = ucf.getNumberOfContours(levelIndex);
         DataBuffer[] loops = new DataBuffer[numContours];
         int totalVertices = 0;
         for ( int loop=0; loop< numContours; loop++){
             loops[loop]= ucf.getContour(levelIndex, loop);
             totalVertices += loops[loop].getSize();
             // Every loop in a level must have the same bank count as its first loop, since all of
             // them are copied into one shared coordinate and data layout.
             if (loops[0].getNumBanks() != loops[loop].getNumBanks()){
                 throw new IllegalArgumentException(
                     "Contour loop Dimensionality mismatch at level "+
                     levelIndex+" loop "+loop);
             }
         }

         // Each level needs at least one contour. The first loop's bank count sets the data
         // dimensions for that level.
         int numDataDim = loops[0].getNumBanks()-3;
         float[][] coordinates = new float[UCF_DIMENSIONALITY][totalVertices];
         float[][] dataValues = new float[numDataDim][totalVertices];

         // Copy data from each loop into sequential vertex order.
         int vertexOffset = 0;
         for (int  loop=0; loop< numContours; loop++){
             for (int dimIndex = 0; dimIndex < 3; dimIndex++){
                 for (int vertexIndex=0; vertexIndex<loops[loop].getSize(); vertexIndex++){
                     coordinates[dimIndex][vertexOffset+vertexIndex]=
                         loops[loop].getElemFloat(dimIndex, vertexIndex);
                 }
             }
             for (int dimIndex = 0; dimIndex < numDataDim; dimIndex++){
                 for (int vertexIndex=0; vertexIndex<loops[loop].getSize(); vertexIndex++){
                     dataValues[dimIndex][vertexOffset+vertexIndex]=
                         loops[loop].getElemFloat(dimIndex+3, vertexIndex);
                 }
             }
             vertexOffset += loops[loop].getSize();
         }
         // All loops of a level are joined into one polyline, in contour order.
         Shape contour = ShapeExamples.polyline(coordinates);
         // The child id is the level number as text, so 12 becomes "12.0".
         Float idFloat = new Float(levelNumbers[levelIndex]);
         contour.setId(idFloat.toString());
         AttributeSet contourAttributes = new AttributeSet();
         for (int dimIndex = 0; dimIndex < numDataDim; dimIndex++){
             // Data attributes always get default ids here; descriptions in the comments are not
             // consulted.
             String attributeName = UcfIO.getDefaultDataAttributeId(dimIndex);
             FloatArrayAttribute dataAttribute =
                 new FloatArrayAttribute(attributeName, dataValues[dimIndex]);
             contourAttributes.addAttribute(dataAttribute);
         }
         contour.getVertices().setAttributeSet(contourAttributes);
         contourGroup.addChild(contour);
     }
     // Set shape level descriptions.
     AttributeSet attributes = contourGroup.getAttributeSet();
     UcfUtility.setUcfAttributes(attributes, levelNumbers, null, null);
     // Now set the scalar attributes on the contourGroup
     UcfUtility.setUcfAttributes(contourGroup.getAttributeSet(), ucf);
     contourGroup.setId("Imported Ucf");
     return(contourGroup);
 }

 private static DataBuffer[][] _assignLoops(Ucf ucf, int numLevels){
     // One row per level, each as long as that level's contour count, so rows may differ in
     // length.
     DataBuffer[][] levelLoops = new DataBuffer[numLevels][];
     for (int levelIndex = 0; levelIndex < numLevels; levelIndex++){
         int numContours = ucf.getNumberOfContours(levelIndex);
         levelLoops[levelIndex] = new DataBuffer[numContours];
         for ( int loop=0; loop< numContours; loop++){
             levelLoops[levelIndex][loop]= ucf.getContour(levelIndex, loop);
         }
     }
     return(levelLoops);
 }

 private static Ucf _readUcf(String fileName)
     throws IOException{

     return (_readUcf(ShapeInputStream.getStream(fileName)));
 }
 private static Ucf _readUcf(InputStream inputStream)
     throws IOException{

     DataUcfShapeReader reader = null;
     Ucf ucf = null;
     ShapeReaderSpi spi = new DataUcfShapeReaderSpi();
     reader = (DataUcfShapeReader)spi.createReaderInstance();
     reader.setInput(inputStream,false);

     ucf = reader.getUcf();
     return(ucf);
 }

 private static void _removeCreatedByShapeToolsComments(StringBuffer comments){
     StringBuffer tmp = new StringBuffer();
     String lineToken = System.getProperty("line.separator");
     StringTokenizer sTok =
         new StringTokenizer(comments.toString(), lineToken);
     while (sTok.hasMoreElements()){
         String line = sTok.nextToken();
         // Any line containing the created-by marker is dropped, wherever in the line it appears.
         if (line.indexOf(CREATED_BY) == -1){
             tmp.append(line+lineToken);
         }
     }
     comments.delete(0, comments.length());
     comments.append(tmp.toString());

 }

  private static void _removeDataAttributeComments(StringBuffer comments){
     StringBuffer tmp = new StringBuffer();
     String lineToken = System.getProperty("line.separator");
     StringTokenizer sTok =
         new StringTokenizer(comments.toString(), lineToken);
     while (sTok.hasMoreElements()){
         String line = sTok.nextToken();
         if (!isDataAttributeComment(line)){
             tmp.append(line+lineToken);
         }
     }
     comments.delete(0, comments.length());
     comments.append(tmp.toString());

 }
}
