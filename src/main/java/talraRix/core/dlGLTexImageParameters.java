package talraRix.core;

/******************************
* CLASS dlGLTexImageParameters
*
*******************************/
public class dlGLTexImageParameters
	{
	

	//** Internal format of the data 
	public int nInternalFormat; 
	//** Format of the data (RGB, RGBA, BGRA, GRAY, etc) 
	public int nPixelFormat; 
	//** Type of the data (unsigned byte, float, etc) 
	public int nPixelType; 
	//** Border has to 1 pixel or 0 
	public int nBorder;
	//** Mip Map support 
	public boolean bMipMap;
	//** Flag that signals that the input data is compressed. 
	public boolean bDataIsCompressed;
	//** Flag that signals that the input data has to be flipped on load.
	public boolean bMustFlipVertically;  
	//** Flag that signals that the input data is in luminance format. 
	public boolean bIsLuminanceFormat;


	//********************************
	//* CONSTRUCTOR / DESTRUCTOR
	//********************************
	public dlGLTexImageParameters( int nInternalFormat, int nPixelFormat, int nPixelType )
		{
		this.nInternalFormat = nInternalFormat;
		this.nPixelFormat = nPixelFormat;
		this.nPixelType = nPixelType;
		// Everything except the three formats starts off: no border, no mipmaps, not compressed,
		// no flip, not luminance.
		this.nBorder = 0;
		this.bMipMap = false;
		this.bDataIsCompressed = false;
		this.bMustFlipVertically = false;
		this.bIsLuminanceFormat = false;
		
		}
		
		
		
		
	}
