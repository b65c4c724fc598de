/*
 * Image I/O metadata that wraps a MincSurface and exposes it only in the native ccb_minc_shape_1.0
 * format. It keeps the surface given at construction and a current reference, and reset points the
 * current one back to the original. getAsTree checks the format name and delegates tree building
 * to MincShapeConversions.toTree, while mergeTree checks the root but changes no state.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.minc.MincSurface;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MincShapeMetadata extends IIOMetadata {

    /**
     * The no-arg form leaves both surface references null; the super arguments declare no standard
     * format support and no extra formats.
     */
    public MincShapeMetadata() {
        super(false, MincShapeMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
            MincShapeMetadataFormat.class.getName(), null, null);
    }

    public MincShapeMetadata(MincSurface mincSurface) {
        super(false, MincShapeMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
            MincShapeMetadataFormat.class.getName(), null, null);
        // Rejects null with NullPointerException before either field is set.
        if(mincSurface == null) {
            String msg = "Cannot have a null MincSurface.";
            throw new NullPointerException(msg);
        }
        _originalMincSurface = mincSurface;
        _currentMincSurface = mincSurface;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Node getAsTree(String formatName) {
        // Only the native format name is accepted, since the constructors declare no standard
        // format.
        if(!nativeMetadataFormatName.equals(formatName)) {
            final String msg = "The format name \"" + formatName + "\" is not a "
                + "supported metadata format name.";
            throw new IllegalArgumentException(msg);
        }

        return MincShapeConversions.toTree(_currentMincSurface);
    }

    @Override
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException {
        // Checks for a null root first and then the root's name; an accepted tree leaves the
        // current surface as it was.
        if(root == null) {
            final String msg = "A null root Node is not allowed.";
            throw new IllegalArgumentException(msg);
        }

        if(!root.getNodeName().equals(nativeMetadataFormatName)) {
            final String msg =
                "Root node must be named \"" + nativeMetadataFormatName + "\".";
            throw new IIOInvalidTreeException(msg, root);
        }
    }

    @Override
    public void reset() {
        // Restores the surface given at construction, which is null for an instance made with the
        // no-arg constructor.
        _currentMincSurface = _originalMincSurface;
    }

    private Node _getMergedNode(Node node, NamedNodeMap attributes) {
        IIOMetadataNode mergedNode = new IIOMetadataNode(node.getNodeName());

        NamedNodeMap map = node.getAttributes();
        if(map != null) { // The node has attributes.
            for(int i = 0; i < map.getLength(); ++i) {
                Node attr = map.item(i);
                mergedNode.setAttribute(attr.getNodeName(), attr.getNodeValue());
            }
        }

        if(attributes != null) {
            // Merge the attributes.
            for(int i = 0; i < attributes.getLength(); ++i) {
                Node attribute = attributes.item(i);

                // If the attribute list doesn't have the attribute, use the old value
                // instead of the new one when merging; otherwise, the attribute is valid
                // and should be merged.
                String attributeName = attribute.getNodeName();
                if(mergedNode.hasAttribute(attributeName)) {
                    mergedNode.setAttribute(attributeName, attribute.getNodeValue());
                }
            }
        }

        return mergedNode;
    }

    /**
     * Surface supplied at construction, kept so reset can restore it.
     */
    private MincSurface _originalMincSurface;
    /**
     * Surface passed to toTree by getAsTree; it starts equal to the original.
     */
    private MincSurface _currentMincSurface;
}
