/*
 * Describes the tree of UcfContourSetMetadata as one shared instance. The root must hold exactly
 * one contour_set element, which has no children and a float level_number attribute.
 */
package edu.ucla.loni.ucf.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

/**
 * Metadata format of a UCF level: a "contour_set" element whose attribute "level_number" holds
 * the level number.
 */
public class UcfContourSetMetadataFormat extends IIOMetadataFormatImpl {
    public static final String NATIVE_METADATA_FORMAT_NAME = "org_medtoolbox_ucf_contour_set_1.0";

    private static UcfContourSetMetadataFormat _format = new UcfContourSetMetadataFormat();

    private UcfContourSetMetadataFormat() {
        // CHILD_POLICY_ALL makes each child added below required once, in order, so contour_set
        // must appear exactly once.
        super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_ALL);
        addElement("contour_set", NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_EMPTY);
        // Required (true) with no default (null), so every contour_set must carry its own
        // level_number.
        addAttribute("contour_set", "level_number", DATATYPE_FLOAT, true, null);
    }

    public static UcfContourSetMetadataFormat getInstance() {
        return _format;
    }

    @Override
    public boolean canNodeAppear(String elementName, ImageTypeSpecifier imageType) {
        return true;
    }
}
