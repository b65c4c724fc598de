package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

/**
 * ShapeReader class. 
 */
public abstract class ShapeReader extends ShapeReaderWriter {

	/** The provider associated with this
	 *  reader. */
	protected ShapeReaderSpi _originatingProvider;
	
	/** The input source. */
	protected Object _input;
	
	/** The data reader. */
	protected DataReader _dataReader;
	
	/** A flag indicating if the reader seeks only forward through
	 *  the stream. */
	protected boolean _seekForwardOnly;
	
	/** A flag indicating if the input source metadata is 
	 *  ignored. */
	protected boolean _ignoreMetadata;
	
	/**
	 * Creates a ShapeReader as associated with the
	 * ShapeReaderSpi.
	 * 
	 * @param originatingProvider The provider associated with this
	 * service provider interface.
	 */
    protected ShapeReader(ShapeReaderSpi originatingProvider) {
        super();
        this._originatingProvider = originatingProvider;
    }
    
    /**
     * Returns a reference to the provider associated with this reader.
     * 
     * @return A reference to the provider associated with this reader.
     */
    public ShapeReaderSpi getOriginatingProvider() {
    	
        return _originatingProvider;
    }
    
	/**
	 * Sets the input source.  If a provider is associated,
	 * the input must be an instance of one of its input types.
	 * 
	 * @param input The source to be used for reading.
	 * @param seekForwardOnly If false, metadata may be read
	 * frequently from any part of the stream.
	 * @param ignoreMetadata If true, metadata of the input
	 * source is ignored.
	 */
	public void setInput(
		Object input,
		boolean seekForwardOnly,
		boolean ignoreMetadata
	) {
		
		// A null input clears the source but leaves the previous data reader and flags in place.
		if (input != null) {
            // Input types are enforced only when a provider is set; without one, any input is
            // accepted.
            if (_originatingProvider != null) {
                boolean isAllowableType = false;
                Class[] inputTypes = _originatingProvider.getInputTypes();
                for (int i = 0; i < inputTypes.length; i++) {
                    // isInstance also accepts subclasses and implementations of a declared input
                    // type.
                    if (inputTypes[i].isInstance(input)) {
                        isAllowableType = true;
                    }
                }
                if (!isAllowableType) {
                	String msg =
                		"The Shape Reader cannot decode input source type of " + 
                		input.getClass().getName();
                    throw new IllegalArgumentException(msg);
                }
            }
            // The data reader is chosen only after the type check passes, so a rejected input
            // leaves the previous state unchanged.
            this._dataReader = DataReaderWriterFactory.getDataReader(input);
            this._seekForwardOnly = seekForwardOnly;
            this._ignoreMetadata = ignoreMetadata;
        }
        this._input = input;
	}
	
	/**
	 * Sets the input source.
	 * 
	 * @param input The source to be used
	 * for reading.
	 * @param seekForwardOnly If false, metadata may be read
	 * frequently from any part of the stream.
	 */
	public void setInput(Object input, boolean seekForwardOnly) {
		// Metadata is not ignored by default.
		setInput(input, seekForwardOnly, false);
	}
	
	/**
	 * Sets the input source.
	 * 
	 * @param input The source to be used
	 * for reading.
	 */
	public void setInput(Object input) {
		setInput(input, false, false);
	}
	
	/**
	 * Returns the input source set with setInput(...).
	 * 
	 * @return The input source set with setInput(...).
	 */
	public Object getInput() {
		return _input;
	}
	
	/**
	 * Returns the data reader.
	 * 
	 * @return The data reader.
	 */
	public DataReader getDataReader() {
		
		return _dataReader;
	}
	
	/**
	 * Returns true if only forward seeking is allowed with
	 * the stream.
	 * 
	 * @return True if only forward seeking is allowed with
	 * the stream.
	 */
	public boolean isSeekForwardOnly() {
		
		return _seekForwardOnly;
	}
	
	/**
	 * Returns the number of readable shapes.
	 * 
	 * @param allowSearch Whether the input may be searched
	 * to determine the number.
	 * @return The number of readable shapes.
	 */
	public abstract int getNumberOfShapes(boolean allowSearch)
		throws IOException;
	
	/**
	 * Returns the next shape.
	 * 
	 * @return The next shape.
	 */
	public abstract Shape getShape() throws IOException;
	
	/**
	 * Reads the next shape and returns its vertices, clearing
	 * the shape's solids, faces and edges.
	 * 
	 * @return The IPointSet contained by the next shape.
	 */
	public IPointSet getShapeVertices () throws IOException {
		// This consumes the next shape, so a second call returns the vertices of the shape after
		// it.
		Shape shape = getShape();
		IPointSet vertices = shape.getVertices();
		// Only the vertices are returned, so the shape's solids, faces and edges are cleared
		// before the shape is dropped.
		shape.setSolids(null);
		shape.setFaces(null);
		shape.setEdges(null);
		shape = null;
		return vertices;
	}
}
