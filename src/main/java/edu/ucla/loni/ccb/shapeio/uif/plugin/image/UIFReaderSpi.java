package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

/**
 * This class provides information about the UIF type of images. 
 */
abstract class UIFReaderSpi extends ShapeToolsImageReaderSPI{
    
    /**
     * Same value as UIFHeader.HEADER_BYTES; this is the constant the header reader uses.
     */
    public static final int UIF_HEADER_SIZE = 512;
    public static final int MARK_BYTES      = UIF_HEADER_SIZE+8;
    
    /**
     * What type of UIF image this is
     */
    public enum UIF_TYPES{
        FPIC,
        SPIC,
        PIC,
        RGB,
        UNKNOWN;
    }
}
