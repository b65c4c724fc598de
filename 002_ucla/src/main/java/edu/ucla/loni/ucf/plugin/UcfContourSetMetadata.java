package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ucf.UcfContourSet;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

/**
 * Metadata of one UCF level: its level number, as a tree of UcfContourSetMetadataFormat.
 */
public class UcfContourSetMetadata extends IIOMetadata {
    private UcfContourSet _contourSet;

    public UcfContourSetMetadata() {
        this(null);
    }

    /**
     * @param contourSet the level this describes; null for level number 0
     */
    public UcfContourSetMetadata(UcfContourSet contourSet) {
        super(false, UcfContourSetMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
                UcfContourSetMetadataFormat.class.getName(), null, null);
        _contourSet = (contourSet == null) ? new UcfContourSet(0) : contourSet;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Node getAsTree(String formatName) {
        _checkName(formatName);
        return UcfMetadataConversions.toTree(_contourSet);
    }

    @Override
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
        _checkName(formatName);
        _contourSet = UcfMetadataConversions.toUcfContourSet(root);
    }

    @Override
    public void reset() {
        _contourSet = new UcfContourSet(0);
    }

    private void _checkName(String formatName) {
        if (!nativeMetadataFormatName.equals(formatName))
            throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
    }
}
