package edu.ucla.loni.ccb.shapeio.uif.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.File;
import java.io.IOException;

/**
 * RGBUIFShapeReader
 * 
 */
public class RGBUIFShapeReader
	extends ShapeReader
{
	/*
	 * Class Variables
	 */
	public final static String DEFAULT_FRACTION_FILENAME_PREFIX = "DEC";
	
	/*
	 * Instance Variables
	 */
	// Fraction Data input stuff.
	protected Object _fractionInput;
	protected DataReader _fractionDataReader;

	/**
	 * @param originatingProvider
	 */
	public RGBUIFShapeReader(ShapeReaderSpi originatingProvider)
	{
		super(originatingProvider);
		// Check list for the correct plugin type
		if (!(originatingProvider instanceof RGBUIFShapeReaderSpi)) {
			throw
				new IllegalArgumentException( 
					"Originating provider must be an RGBShapeReaderSpi.");
		}

	}

	/**
	 * Return the Shape from the input source.
	 * @throws IOException
	 * @return The requested Shape.
	 * @throws java.io.IOException
	 * @see edu.ucla.loni.ccb.shapeio.ShapeReader#getShape()
	 */
	public Shape getShape() throws IOException
	{
		// Fails fast when no input source has been set, before any decoding starts.
		if (_dataReader == null) {
			throw new IllegalStateException("Input Source not set.");
		}
		// _fractionInput may be null when no fraction file was found or none was passed;
		// DecodeImages receives it as is.
		DecodeImages decoder = new DecodeImages(_input, _fractionInput);
		if (_progress != null) {
			decoder.setNotifier(_progress);
		}
		return decoder.getShape();
	}
	
	

	/**
	 * Returns <code>false</code> since this class does not support
	 * ascii formatted Shape info.
	 * @return <code>false</code> since this type of format does not
	 * support ascii Shape input at this time.	  
	 * @see edu.ucla.loni.ccb.shapeio.ShapeReader#isAscii()
	 */
	public boolean isAscii()
	{
		return false;
	}
	/**
	 * Currently, this type of Shape reader can
	 * only read one Shape at a time.
	 * @return 1.
	 * @throws java.io.IOException
	 * @see edu.ucla.loni.ccb.shapeio.ShapeReader#getNumberOfShapes(boolean)
	 */
	public int getNumberOfShapes(boolean allowSearch) throws IOException
	{
		return 1;
	}
	
	/**
	 * Sets the input source for this reader. For a File input the
	 * fraction component of the UIF encoded contour is looked up
	 * next to it.
	 * 
	 * @param input The File for the integer component of
	 * the UIF encoded contour.
	 * 
	 * @see edu.ucla.loni.ccb.shapeio.ShapeReader#setInput(java.lang.Object)
	 */
	public void setInput(Object input)
	{
		// If the fraction component of the contour is null, then
		// a search for a file with the same name but with "DEC"
		// appended to the beginning will be used. If that file
		// can't be read, then null is used again.
		
		if( input instanceof File )
		{
			String baseName = ((File)input).getName();
			String parent   = ((File)input).getParent();

			File decimalImageFile  = null;
			File fractionImageFile = null;
			// Only a name that starts with the prefix is a fraction file. For "DECbrain.uif" the
			// index is 0 and the integer file is "brain.uif".
			int prefixIndex        = baseName.startsWith( DEFAULT_FRACTION_FILENAME_PREFIX ) ? 0 : -1;

			if( prefixIndex > -1 )
			{
				// Input file must be the fraction file
				fractionImageFile = (File) input;
				// Adding 3 skips the length of the "DEC" prefix. A bare name has a null parent,
				// and File then resolves the name on its own, relative to the working directory.
				decimalImageFile = new File( parent, baseName.substring( prefixIndex+3 ) );
			}
			else
			{
				// Input file must be the decimal file
				fractionImageFile = new File( parent, DEFAULT_FRACTION_FILENAME_PREFIX + baseName );
				decimalImageFile = (File) input;
			}

			// Throw an exception if the decimal file can't be read
			if( !decimalImageFile.canRead() )
				throw new IllegalArgumentException( "Cannot read decimal coordinate image file: " + decimalImageFile );
				
			// But it's okay if the fraction file can't be read
			if( !fractionImageFile.canRead() )
				fractionImageFile = null;

			setInput( decimalImageFile, fractionImageFile );
		}
		else if( input instanceof String )
		{
			// A path string is turned into a File so that it gets the same lookup for a fraction
			// file.
			File inputFile = new File( (String) input );
			setInput( inputFile );
		}
		else
		{
			// Streams and other sources get no fraction component here. To supply one, use the
			// two-argument setInput.
			setInput( input, null );
		}
	}
	
	/**
	 * @param input Source for integer component (and also used for
	 * 	fraction if coordinateFractionInput is null) of UIF image.
	 * @param coordinateFractionInput the fraction component source.
	 */
	public void setInput(Object input, Object coordinateFractionInput)
	{
		// First set the input for the integer component.
		super.setInput(input, true);
	
		// Now check the coordinate fraction
		if (coordinateFractionInput != null) {
		
			// Check the type of the fraction input source
			if (_originatingProvider != null) {
				// The fraction source must be an instance of one of the provider's input types:
				// File, DataReader, InputStream or ImageInputStream for RGBUIFShapeReaderSpi. With
				// no provider, its type is not checked.
				boolean isAllowableType = false;
			
				// Get the allowable input source types
				Class[] inputTypes = _originatingProvider.getInputTypes();
			
				// Perform a match with the input type
				for (int i = 0; i < inputTypes.length; i++) {
					if (inputTypes[i].isInstance(coordinateFractionInput)) {
						isAllowableType = true;
					}
				}
			
				if (!isAllowableType) {
					String msg = "The RGBUIF Shape Reader cannot decode " +
						"coordinate fraction input source type of " +
						coordinateFractionInput.getClass().getName();
					throw new IllegalArgumentException(msg);
				}
			}
		
			// Stored only after the type check passes, so a rejected source throws before these
			// fields change.
			_fractionInput = coordinateFractionInput;
			_fractionDataReader = 
				DataReaderWriterFactory.getDataReader( coordinateFractionInput );
		} else {
			_fractionInput = null;
			_fractionDataReader = null;
		}
	}	
}
