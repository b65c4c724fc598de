package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ucf.Ucf;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

/**
 * Stream metadata of a UCF file: its header, as a tree of UcfMetadataFormat.
 */
public class UcfMetadata extends IIOMetadata {
    private Ucf _ucf;

    /**
     * @param ucf the UCF whose header this describes; null for an empty header
     */
    public UcfMetadata(Ucf ucf) {
        super(false, UcfMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
                UcfMetadataFormat.class.getName(), null, null);
        _ucf = (ucf == null) ? new Ucf() : ucf;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Node getAsTree(String formatName) {
        _checkName(formatName);
        return UcfMetadataConversions.toTree(_ucf);
    }

    @Override
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
        _checkName(formatName);
        _ucf = UcfMetadataConversions.toUcf(root);
    }

    @Override
    public void reset() {
        _ucf = new Ucf();
    }

    private void _checkName(String formatName) {
        if (!nativeMetadataFormatName.equals(formatName))
            throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
    }
}
