/*
 * Exposes one parsed shape as image I/O metadata in the native format "ccb_off_shape_1.0"; the
 * standard metadata format is not supported and no extra formats are declared. getAsTree builds a
 * DOM tree from the current shape, mergeTree only checks the name of the root node, and reset
 * restores the shape passed at construction.
 */
package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeIOMetadataConversions;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * IIOMetadata for Off shape files.
 */

public class OffMetadata extends IIOMetadata {

    /**
     * Both fields point to the constructor's shape; the original is kept separately so reset can
     * return the current one to it.
     */
    private Shape _originalOffShape;
    private Shape _currentOffShape;

    public OffMetadata() {
        super(false, "ccb_off_shape_1.0", OffMetadataFormat.class.getName(), null, null);
    }

    /**
     *
     * @param shape An edu.ucla.loni.ccb.shape.Shape object.
     */
    public OffMetadata(Shape shape) {
        super(false, "ccb_off_shape_1.0",
              OffMetadataFormat.class.getName(),
              null, null);

        if (shape == null) {
            String msg = "Cannot have a null OffShape.";
            throw (new NullPointerException(msg));
        }

        _originalOffShape = shape;
        _currentOffShape = shape;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Only the native format name is accepted; any other name, including the standard one, throws
     * IllegalArgumentException.
     */
    public Node getAsTree(String formatName) {

        if (!(nativeMetadataFormatName.equals(formatName))) {
            String msg = "The format name \"" + formatName
                            + "\" is not a "
                            + "supported metadata format name.";

            throw (new IllegalArgumentException(msg));
        }

        return (ShapeIOMetadataConversions.toTree(_currentOffShape));
    }


    public void mergeTree(String formatName, Node root)
            throws IIOInvalidTreeException {

        // The null check comes before the name check because the name check calls getNodeName on
        // root.
        if ((root == null)) {
            String msg = "A null root Node is not allowed.";
            throw (new IllegalArgumentException(msg));
        }

        if (!(root.getNodeName().equals(nativeMetadataFormatName))) {
            String msg = "Root node must be named "
                         + "\"" + nativeMetadataFormatName + "\".";

            throw (new IIOInvalidTreeException(msg, root));
        }

        // The tree is only validated; it is not merged into the current shape.

    }

    public void reset() {

        _currentOffShape = _originalOffShape;
    }

    /**
     * Returns a copy of node carrying all of its attributes, where a value from the attributes map
     * replaces one only when node already has that name; new names are dropped. For example, node
     * a=1 merged with a=2, b=3 yields a=2 and no b. Either map may be null.
     */
    private Node _getMergedNode(Node node, NamedNodeMap attributes) {
        IIOMetadataNode mergedNode = new IIOMetadataNode(node.getNodeName());
        NamedNodeMap map = node.getAttributes();
        Node attr;

        if (map != null) {

            for (int i=0; i<map.getLength(); ++i) {
                attr = map.item(i);
                mergedNode.setAttribute( attr.getNodeName(),
                                         attr.getNodeValue() );
            }
        }

        if (attributes != null) {

            for (int i=0; i<attributes.getLength(); ++i) {
                Node attribute = attributes.item(i);
                String attributeName = attribute.getNodeName();
                if (mergedNode.hasAttribute(attributeName)) {
                    mergedNode.setAttribute( attributeName,
                                             attribute.getNodeValue() );
                }
            }
        }
        return mergedNode;
    }
}
