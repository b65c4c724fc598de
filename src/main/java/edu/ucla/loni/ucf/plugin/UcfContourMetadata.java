package edu.ucla.loni.ucf.plugin;

import java.awt.image.DataBuffer;

import org.w3c.dom.Node;

/**
 * Metadata of one UCF contour. UCF stores nothing about a contour beyond its points, so the tree
 * is an empty root of UcfContourMetadataFormat.
 */
public class UcfContourMetadata extends UcfTreeMetadata {
    private DataBuffer _contour;

    public UcfContourMetadata(DataBuffer contour) {
        super(UcfContourMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
                UcfContourMetadataFormat.class.getName());
        _contour = contour;
    }

    @Override
    public boolean isReadOnly() {
        // The tree carries no values that could be written back, so this is read only and
        // _fromTree rejects any attempt.
        return true;
    }

    @Override
    protected Node _toTree() {
        return UcfMetadataConversions.toTree(_contour);
    }

    @Override
    protected void _fromTree(Node root) {
        throw new IllegalStateException("UCF contour metadata is read only");
    }

    @Override
    public void reset() {
    }
}
