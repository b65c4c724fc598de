package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import java.util.StringTokenizer;

/**
 * This information is stored according to the specifications of the uif format.
 * It provides access to information about the *.uif format.
 *<p/>
 * The header is a sequence of lines, each tag followed by its value:
 * &lt;depth=&gt; bits per pixel,
 * &lt;width=&gt; width,
 * &lt;height=&gt; height,
 * &lt;type=&gt; {PIC | SPIC | FPIC | RGB | UNKNOWN},
 * &lt;machine=&gt; machine type,
 * &lt;end&gt;, followed by two form feeds.
 * The header occupies a fixed number of bytes (HEADER_BYTES) before the image data.
 */
public class UIFHeader {

    /**
     * Fixed size of the header in bytes.
     */
    public static final int HEADER_BYTES = 512;

    /**
     * Tags are compared case-insensitively against whole lines. Each tag must sit alone on its
     * line, with its value on the next line.
     */
    public static String DEPTH      = "<depth=>";
    public static String WIDTH      = "<width=>";
    public static String HEIGHT     = "<height=>";
    public static String TYPE       = "<type=>";
    public static String MACHINE    = "<machine=>";
    public static String END        = "<end>";
    public static String MIPS       = "MIPS";
    /**
     * Writing and parsing both split on the platform line separator, so a header's line breaks
     * must match the platform's.
     */
    public static String NL         = System.getProperty("line.separator");
    /**
     * FORMFEED is static and every constructor sets it. It is null until the first header is
     * built, then holds two form feed characters.
     */
    public static String FORMFEED;

    /* Instance Variables */
    private int _width;
    private int _height;
    private int _bitsPerPixel;
    private UIFReaderSpi.UIF_TYPES _type;


    /**
     * Construct a UIF header from the raw header bytes.
     * The instance variables are set to zero by default.
     * @param headerBytes The bytes of the header to parse.
     */
    public UIFHeader(byte[] headerBytes)
    {
        _width = 0;
        _height = 0;
        _bitsPerPixel = 0;
        // Set before parsing so that toUifHeaderString can append it.
        _setFormFeed();
        _processHeader( headerBytes );
    }

    /**
     * @param height The height of the image the UIF file describes
     * @param width The width of the image the UIF file describes
     * @param bitsPerPixel The number of bits each pixel has.
     * @param type The type of UIF image.
     */
    public UIFHeader(int width, int height, int bitsPerPixel, UIFReaderSpi.UIF_TYPES type){
        _width = 0;
        _height = 0;
        _bitsPerPixel = 0;
        _setFormFeed();
        _width = width;
        _height = height;
        _bitsPerPixel = bitsPerPixel;
        _type = type;
    }


    /**
     * @return Returns the _height.
     */
    public int getHeight() {
        return _height;
    }
    /**
     * @param height The _height to set.
     */
    public void setHeight(int height) {
        _height = height;
    }
    /**
     * @return Returns the _width.
     */
    public int getWidth() {
        return _width;
    }
    /**
     * @param width The _width to set.
     */
    public void setWidth(int width) {
        _width = width;
    }
    /**
     * Shapetools uses depth in place of BPP
     * @return Returns the _bitsPerPixel.
     */
    public int getDepth() {
        return getBitsPerPixel();
    }
    /**
     * Shapetools uses depth in place of BPP
     * @param depth The _bitsPerPixel to set.
     */
    public void setDepth(int depth) {
        _bitsPerPixel = depth;
    }

    /**
     * @return Returns the _bitsPerPixel.
     */
    public int getBitsPerPixel() {
        return _bitsPerPixel;
    }

    /**
     * @return the image type
     */
    public UIFReaderSpi.UIF_TYPES getType(){
        return _type;
    }

    /**
     * @param type The image type.
     */
    public void setType(UIFReaderSpi.UIF_TYPES type){
        this._type = type;
    }

    public int getSizeOfHeader(){
        return HEADER_BYTES;
    }
    /**
     * Writes lines in the order depth, width, height, type, machine, end, followed by the form
     * feeds. The text is not padded to HEADER_BYTES. _type must be non-null, or toString throws
     * NullPointerException.
     */
    public String toUifHeaderString(){
        StringBuffer headerBuffer = new StringBuffer();
        headerBuffer.append(DEPTH+NL);
        headerBuffer.append(_bitsPerPixel+NL);
        headerBuffer.append(WIDTH+NL);
        headerBuffer.append(_width+NL);
        headerBuffer.append(HEIGHT+NL);
        headerBuffer.append(_height+NL);
        headerBuffer.append(TYPE+NL);
        headerBuffer.append(_type.toString()+NL);
        headerBuffer.append(MACHINE+NL);
        headerBuffer.append(MIPS+NL);
        headerBuffer.append(END+NL);
        headerBuffer.append(FORMFEED);
        return headerBuffer.toString();
    }

    /**
     * Provide a String representation of this object
     * @return String description of this object
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        s.append( "Height:" + _height );
        s.append( " Width:" + _width );
        s.append( " BitsPerPixel:" + _bitsPerPixel );
        s.append( " ImageType:" + _type );

        return s.toString();
    }

    /**
     * Processes a header from a byte array in order fill out variables within this
     * UIFHeader object.
     */
    private void _processHeader(byte[] headerBytes){
        //Convert this into a string
        String header = new String(headerBytes);
        // StringTokenizer treats each character of the separator as a delimiter and drops empty
        // tokens. With "\r\n", both characters split lines and blank lines are skipped.
        StringTokenizer line = new StringTokenizer(header,System.getProperty("line.separator"));
        while(line.hasMoreTokens()){
            // Lines that match no tag, such as the machine value, the end marker and any padding,
            // are passed over.
            String nextLine = (String)line.nextElement();
            //ignore anything until you hit one of these elements
            if( nextLine.equalsIgnoreCase(DEPTH)){
                // The value is the next token. A non-numeric value throws NumberFormatException,
                // and a tag on the last line throws NoSuchElementException.
                _bitsPerPixel = Integer.parseInt((String)line.nextElement());
            } else if (nextLine.equalsIgnoreCase(HEIGHT)) {
                _height = Integer.parseInt((String)line.nextElement());
            } else if (nextLine.equalsIgnoreCase(WIDTH)) {
                _width = Integer.parseInt((String)line.nextElement());
            } else if (nextLine.equalsIgnoreCase(MACHINE)) {
                // skip
            } else if (nextLine.equalsIgnoreCase(TYPE)) {
                // valueOf is case-sensitive and needs an exact constant name such as "RGB". Any
                // other value throws IllegalArgumentException.
                _type = UIFReaderSpi.UIF_TYPES.valueOf((String)line.nextElement());
            }
        }
    }

    /**
     * Set the form feed character defined. This will separate the header information
     * from the beginning of the image depending on the fixed size of the uif header.
     */
    private void _setFormFeed(){
        char[] formFeed = {'\f','\f'};
        FORMFEED = new String(formFeed);
    }
}
