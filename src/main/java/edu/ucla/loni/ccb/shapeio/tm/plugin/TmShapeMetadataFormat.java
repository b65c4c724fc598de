package edu.ucla.loni.ccb.shapeio.tm.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

public class TmShapeMetadataFormat 
    extends IIOMetadataFormatImpl {

    public static final String NATIVE_METADATA_FORMAT_NAME 
    = "ccb_tm_shape_1.0";
    
	/**
	 * Constructs an IIOMetadataFormatImpl describing metadata with the 
	 * native format name and the CHILD_POLICY_ALL child policy.
	 */
	public TmShapeMetadataFormat() {
	
		super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_ALL);

	}
	
	@Override
	public boolean canNodeAppear(String elementName,
				                 ImageTypeSpecifier imageType) {
		// Every element is allowed regardless of the image type.
		return true;
	}
}
