/*
 * Defines the native metadata format ccb_minc_shape_1.0, with its root registered under
 * CHILD_POLICY_ALL and canNodeAppear returning true for every element and image type.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

public class MincShapeMetadataFormat extends IIOMetadataFormatImpl {

    public MincShapeMetadataFormat() {
        super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_ALL);
    }

    @Override
    public boolean canNodeAppear(String elementName, ImageTypeSpecifier imageType) {
        return true;
    }

    public static final String NATIVE_METADATA_FORMAT_NAME = "ccb_minc_shape_1.0";
}
