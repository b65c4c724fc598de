/*
 * Wraps a Shape as Image I/O metadata in a single native format. The Shape constructor records the
 * shape as both the original and the current shape. getAsTree converts the current shape into a
 * DOM tree, mergeTree checks an incoming root, and reset puts the current shape back to the
 * original.
 */
package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeIOMetadataConversions;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.Node;

public class VtkMetadata extends IIOMetadata
{
    
    /**
     * This is the shape given at construction, and reset copies it back into _currentVtkShape.
     */
    private Shape _originalVtkShape;
    private Shape _currentVtkShape;
    
    public VtkMetadata() 
    {

        // false means no standard javax_imageio_1.0 tree is offered, and the two nulls mean no
        // extra formats. This no-arg form leaves both shape fields null.
        super(false, VtkMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
            VtkMetadataFormat.class.getName(), null, null);
        
    }  // end constructor (no args)
    
    public VtkMetadata(Shape shape)
    {

        super(false, VtkMetadataFormat.NATIVE_METADATA_FORMAT_NAME,
            VtkMetadataFormat.class.getName(), null, null);
        
        if (shape == null)
        {
            String msg = "Cannot have a null VTK Shape.";
            
            throw new NullPointerException(msg);
        }
        
        _originalVtkShape = shape;
        _currentVtkShape = shape;
        
    }  // end constructor(Shape)
    
    /*
     * (non-Javadoc)
     * @see javax.imageio.metadata.IIOMetadata#isReadOnly()
     */
    public boolean isReadOnly()
    {

        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see javax.imageio.metadata.IIOMetadata#getAsTree(java.lang.String)
     */
    public Node getAsTree(String formatName)
    {

        // Only the native name "ccb_vtk_shape_1.0" is accepted. Any other name, including null,
        // makes equals return false and throws IllegalArgumentException.
        if (!nativeMetadataFormatName.equals(formatName))
        {
            String msg =
                new StringBuilder().append("The format name \"").append(formatName) .append(
                    "\" is not a ").append("supported metadata format name.").toString();
            throw new IllegalArgumentException(msg);
        }

        return ShapeIOMetadataConversions.toTree(_currentVtkShape);
    }

    /*
     * (non-Javadoc)
     * @see javax.imageio.metadata.IIOMetadata#mergeTree(java.lang.String,
     *      org.w3c.dom.Node)
     */
    public void mergeTree(String formatName, Node root) throws IIOInvalidTreeException
    {
        if (root == null)
        {
            String msg = "A null root Node is not allowed.";

            throw new IllegalArgumentException(msg);
        }

        // Only the root's name is checked, and an accepted tree leaves the held shape as it is.
        if (!root.getNodeName().equals(this.nativeMetadataFormatName))
        {
            String msg =
                "Root node must be named \"" + this.nativeMetadataFormatName + "\".";

            throw new IIOInvalidTreeException(msg, root);
        }

    } // end mergeTree

    /*
     * (non-Javadoc)
     * @see javax.imageio.metadata.IIOMetadata#reset()
     */
    public void reset()
    {

        _currentVtkShape = _originalVtkShape;
        
    }
    
} // end class
