package edu.ucla.loni.ccb.shapeio.duff;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Fixed header of a DUFF surface file: magic, four-byte version, eleven little-endian ints, then
 * four orientation doubles.
 */
class DuffHeader {
	/**
	 * 8 magic bytes + 4 version bytes + 11 ints of 4 bytes + 4 doubles of 8 bytes = 88, so data
	 * starts right after the header.
	 */
	private static final int DEFAULT_DATA_OFFSET = 88;
	private static final int DEFAULT_PRECISION = 248;
	private static final double[] DEFAULT_ORIENTATION = 
		{1.0, 0.0, 0.0, 0.0};
	private static final String DEFAULT_VERSION = "1001";
	private static final int NUM_OFFSETS = 6;
	
	private byte [] _version; //The version string

	//default precision is 248 for this format
	int precision = DEFAULT_PRECISION;
	
	// the offsets to the various data segments
	int dataOffset;
	int metaDataOffset;
	int patientDataOffset;
	int colorOffset;
	int normalOffset;
	int uvOffset;
	
	// counts
	int numFaces;
	int numVertices;
	int numStrips;
	int stripSize;

	private double[] _orientation = DEFAULT_ORIENTATION.clone();
	

	/**
	 * Read the header from the stream.
	 */
	public static DuffHeader read(ImageInputStream iis) 
		throws IOException{
		// Discards buffered positions before the current one; the header cannot be re-read after
		// this.
		iis.flush();
		// All header numbers are little-endian; the stream keeps this order for later reads.
		iis.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		DuffHeader header = new DuffHeader();
		
		double[] orientation = new double[DEFAULT_ORIENTATION.length];

		byte[] magic = new byte["DUFFSURF".length()];
		byte[] version = new byte[DuffHeader.DEFAULT_VERSION.length()];
		
		iis.readFully(magic);
		String readString = new String(magic);
		// Reversed magic is accepted as well, to allow files whose magic bytes are in opposite
		// order.
		String readReverse = new StringBuffer(readString).reverse().toString();
		if (!readString.equals("DUFFSURF") && 
			!readReverse.equals("DUFFSURF")){
			// the magic string must match, either forward or reversed
			throw new IOException("Error, did not find correct" +
				" magic string.  Found " + new String(magic) + ", but" +
				" expected " + "DUFFSURF");		
		}
		iis.readFully(version);
		header.setVersion(version);
		// Read order must match _getIntArray exactly, since write uses that array.
		header.dataOffset = iis.readInt();
		header.metaDataOffset = iis.readInt();
		header.patientDataOffset = iis.readInt();
		header.numFaces = iis.readInt();
		header.numVertices = iis.readInt();
		header.numStrips = iis.readInt();
		header.stripSize = iis.readInt();
		header.normalOffset = iis.readInt();
		header.uvOffset = iis.readInt();
		header.colorOffset = iis.readInt();
		header.precision = iis.readInt();
		// Orientation is read into a fresh array and copied, so the shared default is never
		// changed.
		iis.readFully(orientation, 0, DEFAULT_ORIENTATION.length);
		header.setOrientation(orientation);
		return header;
	}
	
	
	DuffHeader() {
		this.dataOffset = DEFAULT_DATA_OFFSET;
		this.precision = DEFAULT_PRECISION;
		setVersion(DEFAULT_VERSION);
	}
	
	
	/**
	 * Write out the header to the given stream.
	 */
	void write(ImageOutputStream ios) throws IOException {
		ios.flush();
		ios.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < "DUFFSURF".length(); i++) {
			ios.writeByte("DUFFSURF".charAt(i));
		}
		ios.write(_version);

		// Header ints are written in stream order, unlike getSortedOffsetArray.
		int[] intData = _getIntArray();
		ios.writeInts(intData, 0, intData.length);

		ios.writeDoubles(getOrientation(), 0, DEFAULT_ORIENTATION.length);
	}

	
	/**
	 * @return An integer array with the offsets in it, sorted ascending.
	 */
	int [] getSortedOffsetArray(){
		int [] out = new int[NUM_OFFSETS];
		out[0] = this.dataOffset;	      
		out[1] = this.patientDataOffset;	  
		out[2] = this.metaDataOffset;
		out[3] = this.colorOffset;
		out[4] = this.normalOffset;
		out[5] = this.uvOffset;
		// After sorting, each offset's segment can be taken to end at the next larger offset.
		Arrays.sort(out);
		return out;	
	}
	
	/**
	 * Set the 4-length array describing the orientation of the surface
	 */
	void setOrientation(double[] orientation){
		// Only four values are accepted; they are copied in, so the caller's array is not kept.
		if (orientation.length != _orientation.length)
			throw new IllegalArgumentException("Error, orientation" +
				" must be " + _orientation.length + " long.");
		for (int i = 0; i < orientation.length; i++){
			_orientation[i] = orientation[i];
		}
	}

	/**
	 * @return A 4-length array describing the orientation of the surface
	 */
	double[] getOrientation(){
		// Returns the internal array itself, so changes made by the caller reach the header.
		return _orientation;
	}

	/**
	 * @param version  The version should be a byte array with length
	 * of DEFAULT_VERSION
	 */
	void setVersion(byte[] version){
		if (version.length != DEFAULT_VERSION.length())
			throw new IllegalArgumentException("Error, version" +
				" must be " + DEFAULT_VERSION.length() + " long.");
		// The array is stored without copying.
		_version = version;
	}

	/**
	 * @param version  The version should be a string
	 * of DEFAULT_VERSION length, and it will be mapped into a byte array
	 */
	void setVersion(String version){
		if (version.length() != DEFAULT_VERSION.length())
			throw new IllegalArgumentException("Error, version" +
				" must be " + DEFAULT_VERSION.length() + " long.");
		
		_version = new byte[version.length()];
		for (int i = 0; i < version.length(); i++){
			// Each character must be one decimal digit stored as its numeric value, so "1001"
			// becomes bytes 1,0,0,1 rather than ASCII codes; other characters throw
			// NumberFormatException.
			_version[i] = (byte)Integer.parseInt(version.substring(i, i+1));
		}
	}


	/**
	 * return a byte array representing
	 * the version of this file format
	 * @return {@link #_version}
	 */
	byte[] getVersion(){
		return _version;
	}
	
	/**
	 * @return An integer array with the integer header fields in stream order.
	 */
	private int [] _getIntArray(){
		return new int[] { this.dataOffset,
		      this.metaDataOffset,	  
		      this.patientDataOffset,
		      this.numFaces,
		      this.numVertices,
		      this.numStrips,
		      this.stripSize,
		      this.normalOffset,
		      this.uvOffset,
		      this.colorOffset,
		      this.precision
		};
	}
}
