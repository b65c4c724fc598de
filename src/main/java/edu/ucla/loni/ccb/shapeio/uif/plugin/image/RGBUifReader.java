package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an RGB UIF image through a DataReader and keeps the decoded image until setInput is called
 * again.
 */
public class RGBUifReader implements ShapeToolsImageReader{

    private DataReader _dataReader;
    private UIFHeader _header;
    private BufferedImage _image = null;
    private DataBufferByte _volumeData;
    //Read information
    private int _width;
    private int _height;
    private int _bytesPerPixel;
    private boolean _wasImageRead = false;

    /**
     * @return a BufferedImage.
     */
    public BufferedImage read() throws IllegalStateException, IOException {
        if (_dataReader == null) {
            throw new IllegalStateException("Input source must be set.");
        }
        // Decoding runs once per input. Later calls and the getters return the cached image.
        if(_wasImageRead){
            return _image;
        }
        // _width, _height and _bytesPerPixel are filled from the header inside this call and are
        // not valid before it.
        byte[] byteVolume = _getByteImage();
        int numOfPixel = _width*_height;
        // Interleaved bytes are split into one bank per channel. For two pixels, r0 g0 b0 r1 g1 b1
        // become {r0,r1}, {g0,g1}, {b0,b1}.
        byte[][] dataArray = new byte[_bytesPerPixel][numOfPixel];
        int pointer = 0;
        for(int index=0; index<numOfPixel; index++){
            dataArray[0][index] = byteVolume[pointer++];
            dataArray[1][index] = byteVolume[pointer++];
            dataArray[2][index] = byteVolume[pointer++];
        }

        _volumeData = new DataBufferByte(dataArray, numOfPixel);
        int[] rgb = _obtainPixelValue(_volumeData);
        //Create a BufferredImage
        _image = new BufferedImage(_width, _height, BufferedImage.TYPE_3BYTE_BGR);
        for(int h=0; h<_height; h++){
            for(int w=0; w<_width; w++){
                _image.setRGB(w,h,rgb[h*_width+w]);
            }
        }
        // Set only after the image is fully built, so a decode that throws is not cached.
        _wasImageRead = true;
        return _image;
    }

    /**
     * Returns the width of each buffered image in pixels.
     * @return the width of each buffered image in pixels.
     * @throws IllegalStateException
     * @throws IOException
     */
    public int getWidth() throws IllegalStateException, IOException {
        // The dimensions come from the header, so asking for them triggers a full decode.
        if(!_wasImageRead)
            read();
        return _width;
    }

    /**
     * Returns the height of each buffered image in pixels.
     * @return The height of each buffered image in pixels.
     * @throws IllegalStateException
     * @throws IOException
     */
    public int getHeight() throws IllegalStateException, IOException {
        if(!_wasImageRead)
            read();
        return _height;
    }

    /**
     * @return the number of bytes per pixel.
     * @throws IllegalStateException
     * @throws IOException
     */
    public int getBytesPerPixel() throws IllegalStateException, IOException {
        if(!_wasImageRead)
            read();
        return _bytesPerPixel;
    }

    /**
     * Returns DataBuffer containing the image data.
     * @return DataBuffer containing the image data.
     * @throws IllegalStateException
     * @throws IOException
     */
    public DataBuffer getDataBuffer() throws IllegalStateException, IOException {
        if(!_wasImageRead)
            read();
        return _volumeData;
    }

    /**
     * Sets an input source for this ShapeToolsImageReader.
     * @param source The source which this ShapeToolsImageReader reads data.
     */
    public void setInput(Object source) {
        // Clears the cache so the next read decodes the new source.
        _wasImageRead = false;
        try{
            _dataReader = DataReaderWriterFactory.getDataReader(source);
        } catch (IllegalArgumentException ex){
            throw new IllegalArgumentException(
                "Cannot create a DataReader for  the source object class (\""
                + source.getClass().getName() + "\"");
        }
    }

    private byte[] _getByteImage() throws IOException {
        // The header is read from the DataReader's current position, and the pixel bytes are read
        // directly after it.
        _header = UIFHeaderReader.readUIFHeader( _dataReader );
        //Get byte values
        _height = _header.getHeight();
        _width = _header.getWidth();
        // Depth is in bits: a depth of 24 gives 3 bytes per pixel. Anything under 3 is rejected
        // below, since three channel bytes are taken per pixel.
        _bytesPerPixel = _header.getDepth()/8;
        if (_width <= 0 || _height <= 0) {
            throw new IOException("Invalid UIF image dimensions: " + _width + "x" + _height);
        }
        if (_bytesPerPixel < 3) {
            throw new IOException("Invalid UIF RGB depth: " + _header.getDepth());
        }
        // Computed as a long so the product cannot overflow before the check. For example, 3 x
        // 40000 x 40000 = 4,800,000,000 exceeds Integer.MAX_VALUE and is rejected.
        long requiredSize = (long)_bytesPerPixel * (long)_width * (long)_height;
        if (requiredSize > Integer.MAX_VALUE) {
            throw new IOException("UIF image too large: " + _width + "x" + _height
                + " at " + _header.getDepth() + " bits per pixel");
        }
        int dataSize = (int)requiredSize;
        byte[] byteVolume = new byte[dataSize];
        //Read image
        _dataReader.read(byteVolume);
        return byteVolume;
    }

    /**
     * Obtain the pixel value for each set of R,G,B bytes.
     * @param dataBuffer The data buffer containing the RGB pixel
     * 	information.
     * @return An array of the RGB pixel formatted <code>int</code>s.
     */
    private int[] _obtainPixelValue(DataBuffer dataBuffer)
    	throws IOException
    {
    	// Bank 0 holds red, bank 1 green and bank 2 blue, as filled by read.
    	byte[][] byteVolume = ((DataBufferByte)dataBuffer).getBankData();
        // Get streams for each of the bytes   
        DataInputStream redStream = new DataInputStream(new ByteArrayInputStream(byteVolume[0]));
        DataInputStream greenStream = new DataInputStream(new ByteArrayInputStream(byteVolume[1]));
        DataInputStream blueStream = new DataInputStream(new ByteArrayInputStream(byteVolume[2]));
        int dataSize = byteVolume[0].length;
        int[] rgb = new int[dataSize];
        // Loop until the end of the slice
        int index = 0;
        // A do-while loop needs at least one pixel; the dimensions were already checked to be
        // positive.
        do {
            int red = redStream.readUnsignedByte();
            int green = greenStream.readUnsignedByte();
            int blue = blueStream.readUnsignedByte();
            Color color = new Color(red, green, blue);
            // getRGB packs alpha 255 with the channels, so (255,0,0) becomes 0xFFFF0000.
            rgb[index++] = color.getRGB();               
        } while (index != dataSize);
        redStream.close();
        greenStream.close();
        blueStream.close();
        return rgb;
    }
}
