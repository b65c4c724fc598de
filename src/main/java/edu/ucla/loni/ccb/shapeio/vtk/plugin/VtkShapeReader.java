package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.vtk.parser.VtkAsciiUnstructuredGridShapeParser;
import edu.ucla.loni.ccb.shapeio.vtk.parser.VtkShapeParser;

import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

/**
 * This class is a concrete subclass of ShapeReader.
 * 
 */
public class VtkShapeReader extends ShapeReader
{
    // Fields
	protected Shape      _VtkShape = null;
    /**
     * Message used when shape metadata is requested before an input is set.
     */
    protected    static    String ERROR_NO_INPUT = 
            "Error: VtkSurfaceReader input source not set";
	protected VtkShapeParser _parser = null;
	
    /**
     * Constructor: Calls superclass constructor.
     */
    public VtkShapeReader(ShapeReaderSpi originatingProvider)
    {
        // The superclass is initialised before the provider type is checked, so a wrong provider
        // fails after construction starts.
        super(originatingProvider);
        
        // CHECK ORIGINATING PROVIDER
        if ( !(originatingProvider instanceof VtkAsciiUnstructuredGridShapeReaderSpi) )
        {
            String msg = "Originating provider must be a VtkAsciiUnstructuredGridShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        
        // CREATE PARSER
        _parser = new VtkAsciiUnstructuredGridShapeParser();
        
    } // end constructor
    
    /**
     * Overriding ShapeReader.setInput to include setting of the parser
     */
	public void setInput(Object input, boolean seekForwardOnly)
	{
	    // Clearing the cached shape forces the next access to parse the new input.
	    super.setInput(input, seekForwardOnly, false);
        _VtkShape = null;
        if (_parser != null)
        {
            _parser.setInput(input);
        }
	}
	
	   /**
	     * This method returns the Shape read by the parser from the current
	     * input. The shape is parsed on the first call only.
	     * 
	     * @return A Shape object read from the current input stream 
	     * 
	     * @throws IOException 
	     */
	    public Shape getShape() throws IOException
	    {
	        // IF NOT ALREADY READ, INITIATE READ
	        if (_VtkShape == null)
	        {
	        // Parses at most once per input; a null result from the parser causes a re-parse on
	        // the next call.
	        _parseShapeInputStream();
	        }
	        
	        return _VtkShape;
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see javax.imageio.ImageReader#getStreamMetadata()
	     */
	    public IIOMetadata getStreamMetadata() throws IOException
	    {

	        VtkMetadata vtkMetadata = null;
	        
	        if (_VtkShape == null)
	        {
	        // Unlike getShapeMetadata, no input check is made before parsing.
	        _parseInputStream();
	        }
	        
	        vtkMetadata = new VtkMetadata(_VtkShape);
	        
	        return vtkMetadata;
	        
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see edu.ucla.loni.ccb.shapeio.ShapeReader#getNumberOfShapes(boolean)
	     */
	    public int getNumberOfShapes(boolean allowSearch) throws IOException
	    {

	        // SEE IF INPUT SOURCE IS SET
	        if (getInput() == null)
	        {
	            throw new IllegalStateException("VTK Shape Input source unset");
	        }
	        
	        // IF THERE'S SHAPE DATA & IT HAS NOT BEEN READ, READ IT NOW
	        if (_VtkShape == null)
	        {
	        _parseInputStream();
	        }
	        
	        // A VTK file always holds exactly one shape here.
	        return 1;
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see edu.ucla.loni.ccb.shapeio.ShapeReader#getShapeMetadata()
	     */
	    public IIOMetadata getShapeMetadata() throws IOException
	    {
	        // INITIALIZE
	        IIOMetadata shapeMetadata = null;
	        
	        // SEE IF INPUT SOURCE IS SET
	        if (getInput() == null)
	        {
	            throw new IllegalStateException(ERROR_NO_INPUT);
	        }
	           
	        if (_VtkShape == null)
	        {
	        _parseInputStream();
	        }
	        
	        shapeMetadata = new VtkMetadata(_VtkShape);
	        
	        return shapeMetadata;
	    }
	    
        /**
         * Reads the shape with the parser and caches it; fails if no parser was created.
         */
        public void _parseShapeInputStream() throws IOException
        {
            // CHECK TO ENSURE PARSER EXISTS
            if (_parser == null)
            {
                throw new IOException("No Shape Parser found. ");
            }
            _VtkShape = _parser.read();
        }
        
	    /**
	     * This method reads a Shape from the current input with the parser and
	     * stores it in the reader.
	     * 
	     * @throws IOException if no parser exists or reading fails
	     */
	    public void _parseInputStream() throws IOException
	    {
	        // CHECK TO ENSURE PARSER EXISTS    
	        if (_parser == null)
	        {
	            throw new IOException("No Parser found. ");
	        }
	        
	        Shape vtkShape = _parser.read();
	        _VtkShape = vtkShape;
	    }
	    
	   
}
