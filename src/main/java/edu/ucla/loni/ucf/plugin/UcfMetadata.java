package edu.ucla.loni.ucf.plugin;

import edu.ucla.loni.ucf.Ucf;

import javax.imageio.metadata.IIOInvalidTreeException;

import org.w3c.dom.Node;

/**
 * Stream metadata of a UCF file: its header, as a tree of UcfMetadataFormat.
 */
public class UcfMetadata extends UcfTreeMetadata {
    private Ucf _ucf;

    /**
     * @param ucf the UCF whose header this describes; null for an empty header
     */
    public UcfMetadata(Ucf ucf) {
        super(UcfMetadataFormat.NATIVE_METADATA_FORMAT_NAME, UcfMetadataFormat.class.getName());
        // An empty Ucf has all header values 0 and no comments or contour sets.
        _ucf = (ucf == null) ? new Ucf() : ucf;
    }

    @Override
    protected Node _toTree() {
        return UcfMetadataConversions.toTree(_ucf);
    }

    @Override
    protected void _fromTree(Node root) throws IIOInvalidTreeException {
        // The tree replaces the held Ucf, so the object passed to the constructor is no longer
        // referenced.
        _ucf = UcfMetadataConversions.toUcf(root);
    }

    @Override
    public void reset() {
        // Back to an empty header, as when constructed with null.
        _ucf = new Ucf();
    }
}
