package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ucf.UcfContourSet;

import javax.imageio.metadata.IIOInvalidTreeException;

import org.w3c.dom.Node;

/**
 * Metadata of one UCF level: its level number, as a tree of UcfContourSetMetadataFormat.
 */
public class UcfContourSetMetadata extends UcfTreeMetadata {
    private UcfContourSet _contourSet;

    public UcfContourSetMetadata() {
        // Describes a new empty set with level number 0.
        this(null);
    }

    /**
     * @param contourSet the level this describes; null for level number 0
     */
    public UcfContourSetMetadata(UcfContourSet contourSet) {
        super(UcfContourSetMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
                UcfContourSetMetadataFormat.class.getName());
        _contourSet = (contourSet == null) ? new UcfContourSet(0) : contourSet;
    }

    @Override
    protected Node _toTree() {
        return UcfMetadataConversions.toTree(_contourSet);
    }

    @Override
    protected void _fromTree(Node root) throws IIOInvalidTreeException {
        // The tree replaces the held set with a newly built one, so the set passed to the
        // constructor is no longer referenced.
        _contourSet = UcfMetadataConversions.toUcfContourSet(root);
    }

    @Override
    public void reset() {
        // Same state as the no-argument constructor: an empty set with level number 0.
        _contourSet = new UcfContourSet(0);
    }
}
