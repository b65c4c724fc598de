package edu.ucla.loni.ucf.plugin;

import java.awt.image.DataBuffer;

import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

/**
 * Metadata of one UCF contour. UCF stores nothing about a contour beyond its points, so the tree
 * is an empty root of UcfContourMetadataFormat.
 */
public class UcfContourMetadata extends IIOMetadata {
    private DataBuffer _contour;

    public UcfContourMetadata(DataBuffer contour) {
        super(false, UcfContourMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
                UcfContourMetadataFormat.class.getName(), null, null);
        _contour = contour;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public Node getAsTree(String formatName) {
        if (!nativeMetadataFormatName.equals(formatName))
            throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
        return UcfMetadataConversions.toTree(_contour);
    }

    @Override
    public void mergeTree(String formatName, Node root) {
        throw new IllegalStateException("UCF contour metadata is read only");
    }

    @Override
    public void reset() {
    }
}
