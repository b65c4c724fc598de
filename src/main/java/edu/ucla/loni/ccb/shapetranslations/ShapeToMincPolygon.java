package edu.ucla.loni.ccb.shapetranslations;

import edu.ucla.loni.ccb.applications.AppMessenger;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.geometry.measurements.VertexNormals;
import edu.ucla.loni.ccb.shape.math.CalculationException;
import edu.ucla.loni.ccb.shape.math.MathException;
import edu.ucla.loni.ccb.shape.math.VectorMath;
import edu.ucla.loni.ccb.shape.math.functions.NormalizedRange;

/**
 * Prepares a shape for MINC polygon output by recomputing vertex normals and adding vertex colors,
 * working on the given shape in place.
 */
public class ShapeToMincPolygon {
    
    public final String NORMAL_ATTRIBUTE_ID = "VertexNormals";
    public final String COLOR_ATTRIBUTE_ID = "VertexColors";
    public final int RGBA_SIZE = 4;
    public final float DEFAULT_ALPHA = 1.0f;
    public final float[] WHITE =
    {
        1.0f, 1.0f, 1.0f, 1.0f
    };
    public final String VERSION = "1.0";
    private AppMessenger _messenger = AppMessenger.getSingleton();
    private StringBuffer _messages = new StringBuffer();
    
   
    private Shape _shape;
    private Object _faceColorData = null;
    
    
    
    /**
     * Creates an instance of this class.
     * 
     * @param shape the shape to be translated
     */
    public ShapeToMincPolygon(Shape shape)
    {
        _shape = shape;
    }
    
    public void setVerbose(boolean verbose)
    {
        _messenger.setVerbose(verbose);
    }
    
    public String getMessages()
    {
      return _messages.toString();
    }
    
    /**
     * Sets the instance's face color, to be used during <code>translate()</code>.
     * 
     * 
     * @param rgba an array of at least 4 color elements (red, green, blue and alpha,
     * in that order).
     */
    public void setFaceColor(float[] rgba)
    {
        // The array reference is stored, not copied, so later changes by the caller show up in
        // translate().
        if (rgba == null) {
            throw new IllegalArgumentException("rgba color may not be null.");
        }
        
        if (rgba.length < RGBA_SIZE) {
            throw new IllegalArgumentException("Not enough color elements provided");
        }
       
        _faceColorData = rgba;
    }
    
    /**
     * Sets the instance's face colors, to be used during <code>translate()</code>.
     * 
     * @param rgbaColors array of colors used to colorize the shape. One element must
     * be supplied for every face in the shape, each with at least 4 floats.
     */
    public void setFaceColors(float[][] rgbaColors)
    {
        if (rgbaColors == null) {
            throw new IllegalArgumentException("rgbaColors may not be null.");
        }
        
        int numColors =  rgbaColors.length;
        // Needs a shape that has faces; extra colors beyond the face count are allowed.
        int numFaces = _shape.getFaces().size();
        
        if (numColors < numFaces) {
            throw new IllegalArgumentException("Not enough face colors provided. "
                +numColors + " were supplied, "+numFaces+ " are needed.");
        }
        
        // Every supplied color is checked, including those beyond the face count.
        for (int i=0; i<numColors; i++)
        {
            if (rgbaColors[i].length < RGBA_SIZE)
            {
                throw new IllegalArgumentException("Not enough colors provided in color #. "+i+". ");                
            }
        }
        
        _faceColorData = rgbaColors;
    }
    
    public Shape translate() {       
        
        try
        {
            // RECALCULATE THE NORMALS OF THE SHAPE
            _normalize(_shape);
         } catch (CalculationException ce)
        {
            System.err.println("Unable to normalize the faces of the shape."+
                " Reason:"+ce.getLocalizedMessage());
        } catch (MathException me)
        {
            System.err.println("Unable to normalize the faces of the shape."+
                " Reason:"+me.getLocalizedMessage());
        }

        _colorize(_shape);
        _shape.setId("Minc Polygon Obj");
        return _shape;
        
    }

    // *********** COLOR METHODS ************//

    
    
    /**
     * Creates a color attribute holding numColors copies of the passed in color.
     * 
     * @param numColors the intended number of color tuples. There should be one
     * color for every position tuple.
     * @param rgba the color
     * 
     * @return the IAttribute to be inserted into a vector
     */
    private IAttribute _createColorAttribute(String id, int numColors, float[] rgba)
    {

        // BUILD A RGBA CLONE
        float[] rgbaClone = new float[4];
        // Copies only the first 4 elements.
        System.arraycopy(rgba, 0, rgbaClone, 0, RGBA_SIZE);

        float[][] colorData = new float[numColors][];
        for (int i = 0; i < numColors; i++)
        {
            // Every tuple gets its own copy so later edits to one color do not affect the others.
            colorData[i] = rgbaClone.clone();
        }

        return new FloatTupleArrayAttribute(id, colorData);

    }
    
    /**
     * Maps values onto the normalized range; when all values are equal every result is 0.5,
     * avoiding a zero-width range.
     */
    private float[] _normalize(float[] dataValues)
    {
        int num = dataValues.length;
        
        float max = VectorMath.max(dataValues);
        float min = VectorMath.min(dataValues);

        float delta = max - min;
        float[] normalizedDataValues = new float[num];
        
        if (delta != 0)
        {
            NormalizedRange normalizer = new NormalizedRange(min, max);
            for (int i = 0; i < num; i++)
            {
                normalizedDataValues[i] = normalizer.evaluate(dataValues[i]);
            }
        }
        else
        {
            for (int i = 0; i < num; i++)
            {
                normalizedDataValues[i] = 0.5f;
            }
            
        }
        
        return normalizedDataValues;
        
    }

    /**
     * Builds a grey-level color per value with alpha 1.0, e.g. values {2, 4, 6} give grey levels
     * from the normalized range for min 2 and max 6; equal values give white.
     */
    private FloatTupleArrayAttribute _createColorAttribute(String id, float[] dataValues)
    {

        int num = dataValues.length;
        
        float max = VectorMath.max(dataValues);
        float min = VectorMath.min(dataValues);

        float[][] colorData = new float[num][RGBA_SIZE];
        float delta = max - min;
        float[] normalizedDataValues;
        
        if (delta != 0)
        {
            NormalizedRange normalizer = new NormalizedRange(min, max);
           normalizedDataValues = new float[num];
            for (int i = 0; i < num; i++)
            {
                normalizedDataValues[i] = normalizer.evaluate(dataValues[i]);
            }

            for (int i = 0; i < num; i++)
            {
                for (int j = 0; j < RGBA_SIZE-1; j++)
                {
                    colorData[i][j] = normalizedDataValues[i];
                }
                colorData[i][RGBA_SIZE-1] = 1.0f;
            }
        }
        else
        {
            for (int i = 0; i < num; i++)
            {
                colorData[i] = WHITE.clone();
            }
        }
        return new FloatTupleArrayAttribute(id, colorData);

    }

    private void _normalize(Shape shape) throws CalculationException, MathException
    {
        _messenger.appendMessage("Reorienting faces");
        
        _messenger.appendMessage("Recalculating normals");
        
        // Any existing normal attribute is removed before recalculation so the old normals are not
        // kept next to the new ones.
        String normalAtt = shape.getVertices().getCommonAttributeName(ShapeComponent.NORMAL_ATTRIBUTE);
        if (normalAtt!=null)
        {
            shape.getVertices().getAttributeSet().removeAttribute(normalAtt);
        }
        float[][] normals =  new VertexNormals(shape).normals();
        
        FloatTupleArrayAttribute normalAttribute = 
            new FloatTupleArrayAttribute(NORMAL_ATTRIBUTE_ID, normals);  
        
        shape.getVertices().getAttributeSet().addAttribute(normalAttribute);
        // Records the new attribute as the common normal attribute so later lookups find it.
        shape.getVertices().setCommonAttributeName(ShapeComponent.NORMAL_ATTRIBUTE, NORMAL_ATTRIBUTE_ID);
        _messenger.appendMessage("Finished recalculating normals");
    }
    
    private void _colorize (Shape shape)
    {
        IAttribute colorAttribute;
        
        Object colorData = _faceColorData; 
        
        AttributeSet vertexAttributeSet = shape.getVertices().getAttributeSet();
        
        // NO COLOR ATTRIBUTE - CREATE ONE FROM THE SUPPLIED COLOR DATA
        if (!vertexAttributeSet.hasAttribute(COLOR_ATTRIBUTE_ID)
                && colorData != null)
        {
          // DETERMINE IF WE'RE DEALING WITH A SINGLE COLOR OR A
          // VARIABLE COLOR ARRAY
          if (colorData instanceof float[])
          {
            // COLOR ATTRIBUTE WILL BE IN RGBA FORMAT
            float[] rgba = (float[])colorData;

            // MAKE SURE IT THERE ARE AT LEAST 4 COLOR ELEMENTS
            if (rgba.length < 4)
            {
              throw new IllegalArgumentException(
                  "Single color RGBA values must " + "have at least 4 elements");
            }

            // One color per vertex, as the attribute is added to the vertices.
            colorAttribute = _createColorAttribute(COLOR_ATTRIBUTE_ID,
                shape.getVertices().size(), rgba);
            vertexAttributeSet.addAttribute(colorAttribute, true);
          }
          else if (colorData instanceof float[][])
          {
            // ASSUME ARRAY TO BE COLOR ATTRIBUTE, IN RGBA FORMAT
            colorAttribute = new FloatTupleArrayAttribute(COLOR_ATTRIBUTE_ID,
                (float[][])colorData);
            vertexAttributeSet.addAttribute(colorAttribute, true);

          }

        }      
    }
    
}
