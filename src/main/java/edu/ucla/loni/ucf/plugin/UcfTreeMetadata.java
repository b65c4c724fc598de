package edu.ucla.loni.ucf.plugin;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

/**
 * UCF metadata held as one object and given as a tree of its native format only.
 */
abstract class UcfTreeMetadata extends IIOMetadata {

    UcfTreeMetadata(String formatName, String formatClassName) {
        // Passing false and null for the standard and extra formats leaves the native format as
        // the only name that getAsTree and mergeTree accept.
        super(false, formatName, formatClassName, null, null);
    }

    /** @return the tree of the object held. */
    protected abstract Node _toTree();

    /** Holds the object the tree describes. */
    protected abstract void _fromTree(Node root) throws IIOInvalidTreeException;

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Node getAsTree(String formatName) {
        _checkName(formatName);
        return _toTree();
    }

    @Override
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
        _checkName(formatName);
        _fromTree(root);
    }

    /**
     * The name must equal the native format name exactly; null or any other name throws
     * IllegalArgumentException.
     */
    private void _checkName(String formatName) {
        if (!nativeMetadataFormatName.equals(formatName))
            throw new IllegalArgumentException("Unsupported metadata format: " + formatName);
    }
}
