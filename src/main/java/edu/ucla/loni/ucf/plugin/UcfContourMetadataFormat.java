package edu.ucla.loni.ucf.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

/**
 * Metadata format of a UCF contour: an empty root, as UCF stores nothing about a contour beyond
 * its points.
 */
public class UcfContourMetadataFormat extends IIOMetadataFormatImpl {
    public static final String NATIVE_METADATA_FORMAT_NAME = "org_medtoolbox_ucf_contour_1.0";

    /**
     * One shared instance, created when the class loads. The constructor is private, so
     * getInstance is the only access.
     */
    private static UcfContourMetadataFormat _format = new UcfContourMetadataFormat();

    private UcfContourMetadataFormat() {
        // The root may have no children.
        super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_EMPTY);
    }

    public static UcfContourMetadataFormat getInstance() {
        return _format;
    }

    @Override
    public boolean canNodeAppear(String elementName, ImageTypeSpecifier imageType) {
        // No element is restricted to particular image types.
        return true;
    }
}
