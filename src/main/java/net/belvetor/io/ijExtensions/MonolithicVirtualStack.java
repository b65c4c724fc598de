/*
 * Serves the slices of an image stored in one raw file to ImageJ without loading them all: each
 * request seeks to the slice's byte offset in a RandomAccessFile, reads it into a reusable buffer,
 * optionally reverses its rows and lets ImageJ's ImageReader turn the bytes into a typed pixel
 * array. getProcessor wraps that array in the ImageProcessor subclass matching its type and
 * applies any display range stored through setMinAndMax. The most recently read slice is cached,
 * and the add, delete and setPixels methods do nothing, so the stack is read-only.
 */
package net.belvetor.io.ijExtensions;

import ij.ImageStack;
import ij.io.FileInfo;
import ij.io.ImageReader;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/** Modeled after VirtualStack, this class creates virtual stacks
 * stored in a single file.
 */
public class MonolithicVirtualStack extends ImageStack {
    protected int width;
    protected int height;
    protected int nImages;
    protected int bytesPerPixel;
    /**
     * Fixed at construction; e.g. 512 x 512 16-bit pixels give 512*512*2 = 524288 bytes, which is
     * both the buffer size and the stride between slices in the file.
     */
    protected int bytesPerSlice;
    protected FileInfo fi;
    protected ColorModel cm;
    protected RandomAccessFile raf;
    protected ImageReader ir;
    protected byte[] sliceBuffer;
    /**
     * min starts at Double.MAX_VALUE to mark that no display range has been set; getProcessor
     * applies min and max only once it has changed.
     */
    protected double min = Double.MAX_VALUE, max;
    protected MonolithicVirtualStack sagView, corView;  //siblings
    protected boolean flipVertical = false;
    private Date MVSgetPixelsTimestamp = null;
    private boolean getPixelsTiming = false;

    //cache last slice to avoid rereading the same slice
    protected int lastSliceNum = -1;
    /**
     * Holds the same array that is returned to callers, so changes a caller makes to it are seen
     * by the next request for that slice.
     */
    protected Object lastSlice = null;


    public MonolithicVirtualStack(FileInfo fi, ColorModel cm, RandomAccessFile raf) {
        super(fi.width, fi.height, fi.nImages);
        this.fi = fi;
        this.raf = raf;
        this.cm = cm;
        setColorModel(cm);
        width = fi.width;
        height = fi.height;
        nImages = fi.nImages;
        bytesPerPixel = fi.getBytesPerPixel();
        bytesPerSlice = width*height*bytesPerPixel;
        sliceBuffer = new byte[bytesPerSlice];
        sagView = null;
        corView = null;
        // One ImageReader built from fi decodes every slice, so fi's pixel type governs all of
        // them.
        ir = new ImageReader(fi);
    }


    /** Get the sagittal view of  this stack.   */
    public MonolithicVirtualStack getSagittal() {
        return sagView;
    }

    /** Get the coronal view of this stack.    */
    public MonolithicVirtualStack getCoronal() {
        return corView;
    }

    /** Set the sagittal view of this stack.   */
    public void setSagittal(MonolithicVirtualStack sag) {
        sagView = sag;
    }


    /** Set the coronal view of this stack.   */
    public void setCoronal(MonolithicVirtualStack cor) {
        corView = cor;
    }


    public void setFlipVertical(boolean fv) {
        flipVertical = fv;
    }


    /** Returns true if this is a virtual stack.    */
    public boolean isVirtual() {
        return true;
    }

    /** Does nothing. */
    public void addSlice(String sliceLabel, ImageProcessor ip, int n) {}

    /** Does nothing. */
    public void addSlice(String sliceLabel, ImageProcessor ip) {}

    /** Does nothing. */
    public void addSlice(String sliceLabel, Object pixels) {}

    /** Does nothing. */
    public void deleteLastSlice() {}

    /** Does nothing. */
    public void deleteSlice(int n) {}

    /** Does nothing. */
    public void setPixels(Object pixels, int n) {}

    /** Returns the number of slices in this virtual stack. */
    public int getSize() {
        return nImages;
    }

    public Object getPixels(int n) {
        // A repeat request skips the file read and the flip, so changing flipVertical does not
        // affect a slice that is already cached.
        if(n == lastSliceNum) {
            return lastSlice;
        }
        try {
            Date starttime = new Date();
            if(getPixelsTiming && MVSgetPixelsTimestamp != null) {
                long sincelast =  starttime.getTime() - MVSgetPixelsTimestamp.getTime();
                System.err.println("MVS.getPixels(" + n + "): " + sincelast + " ms since last invocation");
            }
            // Slices lie back to back from byte 0, slice n (1-based) starting at
            // (n-1)*bytesPerSlice; the cast to long before multiplying keeps large offsets from
            // overflowing int, e.g. slice 5000 of 524288-byte slices starts at 2620915712.
            raf.seek((long)(n-1)*bytesPerSlice);
            raf.readFully(sliceBuffer);
            // Rows are swapped pairwise from both ends toward the middle: with height 4, rows 0
            // and 3 and then 1 and 2 trade places, and with an odd height the middle row stays
            // put.
            if(flipVertical) {//reverse row order
                int bytesPerRow = width * bytesPerPixel;
                int lastRowStart = bytesPerSlice - bytesPerRow;
                int firstRowStart = 0;
                while(firstRowStart < lastRowStart) {
                    //swap rows in sliceBuffer
                    for(int i = 0; i < bytesPerRow; i++) {
                        byte temp = sliceBuffer[firstRowStart + i];
                        sliceBuffer[firstRowStart + i] = sliceBuffer[lastRowStart + i];
                        sliceBuffer[lastRowStart + i] = temp;
                    }
                    firstRowStart += bytesPerRow;
                    lastRowStart -= bytesPerRow;
                }
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(sliceBuffer);
            Object pixels = ir.readPixels(inputStream);
            lastSlice = pixels;
            lastSliceNum = n;
            if(getPixelsTiming) {
                MVSgetPixelsTimestamp = new Date();
                System.err.println("    read slice in " + (MVSgetPixelsTimestamp.getTime() - starttime.getTime()) + " ms");
            }
            return pixels;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns an ImageProcessor for the specified slice,
     where 1<=n<=nslices.
     */
    public ImageProcessor getProcessor(int n) {
        if (n<1 || n>nImages)
            throw new IllegalArgumentException("Argument out of range: "+n);
        if (nImages==0)
            return null;
        ImageProcessor ip = null;
        Object pixels = getPixels(n);
        // The processor class follows the array type ImageReader produced; int[] gets a
        // ColorProcessor, which is built without the color model.
        if (pixels instanceof byte[])
            ip = new ByteProcessor(width, height, null, cm);
        else if (pixels instanceof short[])
            ip = new ShortProcessor(width, height, null, cm);
        else if (pixels instanceof int[])
            ip = new ColorProcessor(width, height, null);
        else if (pixels instanceof float[])
            ip = new FloatProcessor(width, height, null, cm);
        else
            throw new IllegalArgumentException("Unknown stack type");
        ip.setPixels(pixels);

        // RGB processors never get the stored display range.
        if (min!=Double.MAX_VALUE && ip!=null && !(ip instanceof ColorProcessor))
            ip.setMinAndMax(min, max);
        return ip;
    }

    /** Always returns null. */
    public Object[] getImageArray() {
        return null;
    }

    /** Sets the display range. */
    public void setMinAndMax(double min, double max) {
        this.min=min;
        this.max=max;
    }

    /** Attempts to close the RandomAccessFile. */
    public void finalize() {
        // Any failure while closing is swallowed.
        if (raf!=null)
            try { raf.close(); } catch (IOException e) {}
    }

}
