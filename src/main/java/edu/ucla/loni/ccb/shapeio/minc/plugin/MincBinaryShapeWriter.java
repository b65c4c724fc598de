package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.data.DataWriter;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * A class to write out a Minc binary surface from a Shape.
 * Multiple surfaces are not supported, only a single Shape may 
 * be stored.
 */
public class MincBinaryShapeWriter extends ShapeWriter
{    
    /**
     * A DataWriter to write information to output
     */
    DataWriter _writer;
    
    /**
     * The stream this writer writes to
     */
    ImageOutputStream _stream;

    /**
     * This constructor packs an instance of MincBinaryShapeWriter based
     * on the originatingProvider.
     *
     * @param originatingProvider The ShapeWriterSpi to be used
     */
    public MincBinaryShapeWriter(ShapeWriterSpi originatingProvider)
    {
        super(originatingProvider);
    }
        
    @Override
    public void write(Shape shape) throws IOException
    {
        // Output must be an ImageOutputStream; any other type fails this cast with
        // ClassCastException.
        _stream = (ImageOutputStream) getOutput();
        _dataWriter = DataReaderWriterFactory.getDataWriter(getOutput());       
        _write(shape);
    }

    /**
     * Writes this Shape out as a Minc binary surface.  Multiple surfaces are not
     * supported
     *
     * @param shape This is the shape to write
     * @throws IOException
     *           If can not write to stream
     */
    private void _write(Shape shape)
            throws IOException
    {
        // Runs after the cast above, so a null output reaches _write as a null stream.
        _checkOutput();
        // Field order is fixed by the format: header, vertices, normals, face count, colors, then
        // faces; reordering produces an unreadable file.
        _writeHeader(shape);
        _writeVertices(shape);
        _writeVertexNormals(shape);
        
        // write the number of faces in the surface - this routine only
        // writes out a single surface.
        int numFaces = shape.getFaces().size();
        _stream.writeInt(numFaces);
        
        // a flag indicating whether or not vertex colors follow.
        // if the shape has vertex colors, then write them next.  If not,
        // write a default gray color
        _writeVertexColors(shape);
        
        // write the cumulative end index of each polygon, then the
        // polygon vertex indexes.
        _writeFaces(shape);
       
        // The output stream is closed after one shape, so each writer output holds exactly one
        // surface.
        _closeOutput();
    }
    
    private void _writeHeader(Shape shape) throws IOException
    {        
        byte[] b = MincShapeConversions.BINARY_OBJECT_FILE_IDENTIFIER.getBytes();
        _stream.write(b);

        // get the attribute set and try to read and write optical
        // properties of the surface
        AttributeSet attrs = shape.getAttributeSet();
        
        // Missing optical attributes fall back to defaults, for example opacity 1.0 and specular
        // exponent 60.
        Float val = _getFloatAttribute(attrs,
                "ambience", 0.3f);
        _stream.writeFloat(val.floatValue());

        val = _getFloatAttribute(attrs,
                "diffusion", 0.6f);
        _stream.writeFloat(val.floatValue());

        val = _getFloatAttribute(attrs,
                "specularity", 0.6f);
        _stream.writeFloat(val.floatValue());

        val = _getFloatAttribute(attrs,
                "specularityExponent", 60.0f);
        _stream.writeFloat(val.floatValue());

        val = _getFloatAttribute(attrs,
                "opacity", 1.0f);
        _stream.writeFloat(val.floatValue());
    }

    private void _writeVertices(Shape shape) throws IOException
    {
        // get the coordinates
        float[][] coords = shape.getVertices().getPoints();
        // Points are stored component-major, with coords[0] holding every x value, so the vertex
        // count is the length of the x row.
        int numVertices = coords[0].length;

        _stream.writeInt(numVertices);

        for (int i = 0; i < numVertices; i++)
        {
            _stream.writeFloat(coords[0][i]);
            _stream.writeFloat(coords[1][i]);
            _stream.writeFloat(coords[2][i]);
        }
    }

    private void _writeVertexNormals(Shape shape) throws IOException
    {
        AttributeSet attrs = shape.getVertices().getAttributeSet();
        if (!attrs.hasAttribute("VertexNormals"))
        {
            throw new IllegalArgumentException("Shape must have vertex normals " +
                    "stored  in an IPointSet Attribute  named " +
                    "VertexNormals");
        }

        FloatTupleArrayAttribute normalsAttr = (FloatTupleArrayAttribute)
                attrs.getAttribute("VertexNormals");
        float[][] coords = (float[][]) normalsAttr.get();
        // Normals are stored vertex-major, unlike the points, so the count is the outer array
        // length and each row holds x, y and z.
        int numVertices = coords.length;

        // write out the coordinates
        for (int i = 0; i < numVertices; i++)
        {         
            _stream.writeFloat(coords[i][0]);
            _stream.writeFloat(coords[i][1]);
            _stream.writeFloat(coords[i][2]);
        }
    }       

    private void _writeVertexColors(Shape shape) throws IOException
    {
        // now try to get the vertex colors; if we don't find them we will
        // write out gray (R,G,B,A).
        AttributeSet attrs = shape.getVertices().getAttributeSet();

        // Flag 0 means one shared four-byte RGBA color follows.
        if (!attrs.hasAttribute("VertexColors"))
        {
            // no vertex colors, so flag this by writing a zero.            
            _stream.writeInt(0);
            // write out a default color            
            _writeMincBinaryObjRGBA(_stream, new float[] {0.5f, 0.5f, 0.5f, 1.0f});
        }
        else
        {
            // Flag 2 means one four-byte RGBA color follows for each vertex.
            _stream.writeInt(2);        
            // get the vertex colors and loop over them, writing each one out.
            FloatTupleArrayAttribute colorsAttr =
                    (FloatTupleArrayAttribute)
                attrs.getAttribute("VertexColors");
            float[][] rgba = (float[][]) colorsAttr.get();

            // convert to a byte representation and write out.
            int numVertices = rgba.length;
            for (int i = 0; i < numVertices; i++)
            {
                _writeMincBinaryObjRGBA(_stream,rgba[i]);
            }
        }
    }
    
    private void _writeFaces(Shape shape) throws IOException
    {
        IFaceSet faces = shape.getFaces();
        int numFaces = faces.size();
        
        // End indexes are cumulative; faces with 3, 3 and 4 vertices write 3, 6 and 10.
        int nextIndex = 0;
        int countsThisLine = 0;
        int[] faceIndices = null;
        // iterate through the faces and write the running total
        // of vertexIndices.
        for (int face = 0; face < numFaces; face++)
        {    
            faceIndices = faces.getVertexIndices(face);
            nextIndex += faceIndices.length;
            _stream.writeInt(nextIndex);            
            countsThisLine++;            
        }
        // iterate through the faces and write each array of 
        // polygon vertexIndices.
        for (int face = 0; face < numFaces; face++)
        {
            // The flat index list must follow every end index, so faces are traversed twice.
            faceIndices = faces.getVertexIndices(face);
            for (int vtx = 0; vtx < faceIndices.length; vtx++)
            {
                _stream.writeInt(faceIndices[vtx]);
            }           
        }
       
    }

    /**
     * Checks to make sure that the output has been set.
     * 
     * @throws IllegalStateException
     *           If no output source has been set
     */
    private void _checkOutput() throws IllegalStateException
    {
        // Only checks that output was set; it does not check the output type.
        if (_output == null)
        {
            throw new IllegalStateException(
                    "Minc Binary Shape Writer output has not been set");
        }        
    }
    
    /**
     * Writes a color as four bytes in reverse order (ABGR), as the parser reads them.
     * 
     * @param os the stream to write to
     * @param rgba color components in the range 0 to 1
     * @throws IOException
     */
    private void _writeMincBinaryObjRGBA(ImageOutputStream os, float[] rgba)
                throws IOException
    {
        byte bytes[] = new byte[4];
        // Components are scaled from the range 0 to 1 to 0 to 255 before byte conversion; for
        // example 0.5 becomes 127.5.
        bytes[3] = MincShapeConversions.floatToByte(rgba[0] * 255f);
        bytes[2] = MincShapeConversions.floatToByte(rgba[1] * 255f);
        bytes[1] = MincShapeConversions.floatToByte(rgba[2] * 255f);
        bytes[0] = MincShapeConversions.floatToByte(rgba[3] * 255f);
        os.write(bytes);
    }
    
    private void _closeOutput()
            throws IOException
    {
        Object oStream = getOutput();
        ((ImageOutputStream) oStream).close();
    }

 

}
