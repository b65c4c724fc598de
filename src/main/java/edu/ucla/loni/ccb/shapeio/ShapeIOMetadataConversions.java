package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.util.Print;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class containing several utility functions
 * used to convert between the DOM Metadata format and
 * ccb_shapeio_1.0 classes.
 */
public class ShapeIOMetadataConversions {
	
	/**
	 * Creates an ShapeIOMetadataConversions object.
	 */
	private ShapeIOMetadataConversions() {
	}
	
	/**
	 * Returns the Shape represented by the DOM Node.
	 * 
	 * @param root The root (ccb_shapeio_1.0) node of the 
	 * DOM Metadata.
	 * 
	 * @return shape The Shape represented by the DOM Node,
	 * root.
	 * 
	 * @throws IIOInvalidTreeException If the DOM document tree
	 * cannot be converted into a Shape.
	 */
	public static Shape toShape(Node root)
												throws IIOInvalidTreeException {
		
		Shape shape = null;
		
		// This check and the root name check sit outside the try block below, so their exceptions
		// reach the caller unwrapped.
		if (root == null) {
			String msg =
				"A null root Node is not allowed.";
			throw new IllegalArgumentException(msg);
		}
		
		String rootName = ShapeIOMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
		_verifyName(root, rootName);
		
		try {
			// Only the first child is examined, so any node placed before SHAPE, a text node
			// included, fails the name check.
			Node shapeNode = root.getFirstChild();
			_verifyName(shapeNode, ShapeIOMetadataFormat.SHAPE_NODE_NAME);
			
			shape = new ShapeImpl();
			
			// Children are keyed by name. Only POINT_SET is read; any other child is ignored.
			HashMap children = _nodeChildren(shapeNode);
			
			Node pointSetNode = (Node) children.get(ShapeIOMetadataFormat.POINT_SET_NODE_NAME);
			if (pointSetNode == null) {
				String msg = "Cannot convert the DOM Node into a Shape." +
					"  DOM tree has null IPointSet node.";
				throw new IIOInvalidTreeException(msg, root);
			} else {
				IPointSet pointSet = toPointSet(pointSetNode);
				Print.printPointSet(pointSet);
				shape.setVertices(pointSet);
			}
		} catch (Exception e) {
			// Every failure in the block is rewrapped here with the original as its cause. This
			// includes the missing POINT_SET case and the IllegalArgumentException from a missing
			// SHAPE child.
			String msg = "Cannot convert the DOM Node into a Shape. ";
			throw new IIOInvalidTreeException(msg, e, root);
		}
		
		return shape;
	}
	
	/**
	 * Returns the root (ccb_shapeio_1.0) node of the DOM
	 * Metadata that represents the Shape.
	 * 
	 * @param shape The Shape to be converted to DOM
	 * Metadata.
	 * 
	 * @return The root (ccb_shapeio_1.0) node of the DOM
	 * Metadata.
	 */
	public static Node toTree(Shape shape) {
		
		// ccb_shapeio_1.0 node
		String rootName = ShapeIOMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
		// The root is built even for a null shape, giving a ccb_shapeio_1.0 node with no children.
		IIOMetadataNode rootNode = new IIOMetadataNode(rootName);
		
		// shape node
		if (shape != null) {
			// A tree without this SHAPE child is rejected by toShape, so null shapes do not round
			// trip.
			String shapeName = ShapeIOMetadataFormat.SHAPE_NODE_NAME;
			IIOMetadataNode shapeNode = new IIOMetadataNode(shapeName);
			rootNode.appendChild(shapeNode);
				
			// pointset node
			_addToTree(shape.getVertices(), shapeNode);
		}
		
		return rootNode;
	}
	
	/**
	 * Returns the IPointSet represented by the PointSet
	 * DOM Node.
	 * 
	 * @param pointSetNode The PointSet node of the DOM 
	 * Metadata.
	 * 
	 * @return pointSet The PointSet represented by the 
	 * DOM node, root.
	 * 
	 * @throws IIOInvalidTreeException If the DOM document 
	 * tree cannot be converted into a PointSet.
	 */
	public static IPointSet toPointSet(Node pointSetNode) 
		throws IIOInvalidTreeException {
		
		_verifyName(pointSetNode, ShapeIOMetadataFormat.POINT_SET_NODE_NAME);
		
		HashMap children = _nodeChildren(pointSetNode);
		// If several children are named ARRAY, the map keeps only the last one.
		Node coordinateArrayNode = (Node) 
			children.get(ShapeIOMetadataFormat.DATA_ARRAY_NAME);
		
		if (coordinateArrayNode == null) {
			String msg = "PointSet node has null coordinates array node";
			throw new IIOInvalidTreeException(msg, pointSetNode);
		}
		
		// Each child ARRAY becomes one row. Two points of three coordinates give a 2 x 3 array,
		// and rows may differ in length.
		float coords[][] = _toFloat2DArray(coordinateArrayNode);
		IPointSet pointSet = 
			new IrregularPointSet(new CoordinateDimensionArray(coords));
		
		return pointSet;
	}
	
	/**
	 * Adds the IPointSet to the DOM
	 * tree.
	 * 
	 * @param pointSet The IPointSet to be written to the DOM
	 * tree.
	 * 
	 * @param rootNode The node of the DOM tree to which to 
	 * add the Shape information.
	 */
	public static void _addToTree(IPointSet pointSet, Node rootNode) {
		
		// pointset node
		String verticesName = ShapeIOMetadataFormat.POINT_SET_NODE_NAME;
		IIOMetadataNode pointSetNode = new IIOMetadataNode(verticesName);
		// A null point set still writes an empty POINT_SET node, which toPointSet rejects because
		// it has no coordinates array.
		if (pointSet != null) {
			// coordinates array node
			String name = ShapeIOMetadataFormat.DATA_ARRAY_NAME;
			IIOMetadataNode coordinatesNode = new IIOMetadataNode(name);
			_addToTree(pointSet.getPoints(), coordinatesNode);
			pointSetNode.appendChild(coordinatesNode);
		}
		rootNode.appendChild(pointSetNode);
	}
	
	/**
	 * Adds two-dimensional array values to the DOM tree.
	 * 
	 * @param array The array to be written to the DOM tree.
	 * 
	 * @param root The PointSet node to which to add the array
	 * data.
	 */
	private static void _addToTree(float [][] array, Node root) {
		
		// Rows are appended in index order, and _toFloat2DArray reads them back in the same order.
		for (int i=0 ; i<array.length ; i++) {
			_addToTree(array[i], root);
		}
	}
	
	/**
	 * Adds one-dimensional array values to the DOM tree.
	 * 
	 * @param array The array to be written to the DOM tree
	 * 
	 * @param root The PointSet node to which to add the array
	 * data.
	 */
	private static void _addToTree(float [] array, Node root) {

		String arrayNodeName = ShapeIOMetadataFormat.DATA_ARRAY_NAME;
		IIOMetadataNode aNode = new IIOMetadataNode(arrayNodeName);
		root.appendChild(aNode);
		
		for (int i=0 ; i<array.length ; i++) {
			_addToTree(array[i], aNode);
		}
	}
	
	/**
	 * Adds a single float value to the DOM tree.
	 * 
	 * @param value The float value to be added to the 
	 * DOM tree.
	 * 
	 * @param root The node of the DOM tree to which to add
	 * the array information.
	 */
	private static void _addToTree(float value, Node root) {

		String elementName = ShapeIOMetadataFormat.DATA_ELEMENT_NAME;
		IIOMetadataNode eNode = new IIOMetadataNode(elementName);
		root.appendChild(eNode);
		// The string from Float.toString parses back to the same float with Float.valueOf.
		eNode.setAttribute("value", Float.toString(value));
	}

	/**
	 * Verifies that the DOM node has the provided name.  An
	 * exception is thrown if the node is null or its name
	 * differs.
	 * 
	 * @param root The node of the DOM tree to be verified.
	 * @param name The expected node name.
	 */
	private static void _verifyName(Node root, String name)
													throws IIOInvalidTreeException {

		if (root == null) {
			String msg =
				"A null root Node is not allowed.";
			throw new IllegalArgumentException(msg);
		}
		// The match is exact and case-sensitive.
		if (root.getNodeName().equals(name) == false) {
			String msg =
				"Root node must be named \"" + name + "\".";
			throw new IIOInvalidTreeException(msg, root);
		}
	}
	
	/**
	 * Returns a HashMap of the root DOM tree node children.  The
	 * children are organized by node name.
	 *  
	 * @param root The root node of the DOM tree whose children
	 * are returned.
	 * 
	 * @return A HashMap of the root DOM tree node children.
	 * The children are organized by node name.
	 */
	private static HashMap _nodeChildren(Node root) {
		HashMap children = new HashMap();
		
		NodeList variableNodes = root.getChildNodes();
		for (int i=0 ; i<variableNodes.getLength() ; i++) {
			Node node = variableNodes.item(i);
			// When two children share a name, the later one replaces the earlier one.
			children.put(node.getNodeName(), node); 
		}
		return children;
	}
	
	/**
	 * Returns the two-dimensional array represented by the node.
	 * 
	 * @param root The root node of the DOM
	 * tree.
	 * 
	 * @return A two-dimensional array.
	 */
	private static float [][] _toFloat2DArray(Node root)
		throws IIOInvalidTreeException {
		
		String arrayName = ShapeIOMetadataFormat.DATA_ARRAY_NAME;
		_verifyName(root, arrayName);
		
		NodeList childrenNodes = root.getChildNodes();
		
		// Every child node counts as a row, so every child must be an ARRAY element. A whitespace
		// text node fails the name check.
		int dim0 = childrenNodes.getLength();
		float [][] values = new float[dim0][];
		for (int i=0 ; i<dim0 ; i++) {
			values[i] = 
				_toFloatArray(childrenNodes.item(i));
		}
		return values;
	}
	
	/**
	 * Return a one-dimensional array correspnding to the
	 * Node.
	 * 
	 * @param root The node of a DOM tree containing the 
	 * array information.
	 * 
	 * @return A single-dimensional array.
	 * @throws IIOInvalidTreeException 
	 */
	private static float [] _toFloatArray(Node root)
		throws IIOInvalidTreeException {
		
		String arrayName = ShapeIOMetadataFormat.DATA_ARRAY_NAME;
		_verifyName(root, arrayName);
		
		NodeList childrenNodes = root.getChildNodes();
		
		Float fTmp;
		
		int dim0 = childrenNodes.getLength();
		float [] values = new float[dim0];
		// Each child must be an ELEMENT whose "value" attribute parses as a float.
		for (int i=0 ; i<dim0 ; i++) {
			fTmp = (Float)
				_toDataValue(childrenNodes.item(i), float.class);
			values[i] = fTmp.floatValue();
		}
		return values;
	}
	
	/**
	 * Returns a value represented by the node.
	 * 
	 * @param root The DOM node.
	 * @param type The Class type of the value returned.
	 * 
	 * @return A value represented by the node.
	 * @throws IIOInvalidTreeException 
	 */
	private static Object _toDataValue(Node root, Class type) throws IIOInvalidTreeException {
		
		Node valueNode;
		String value;
		Object _value;
		
		try {
			String elementName = ShapeIOMetadataFormat.DATA_ELEMENT_NAME;
			if (root.getNodeName().equals(elementName)) {
				// getNamedItem returns null when the attribute is missing. The resulting exception
				// is wrapped by the catch below.
				valueNode = root.getAttributes().getNamedItem("value");
				value = valueNode.getNodeValue();
				_value = _toValue(value, type);
				return _value;
			} else {
				String arrayName = ShapeIOMetadataFormat.DATA_ARRAY_NAME;
				if (root.getNodeName().equals(arrayName)) {
					ArrayList childrenValues = new ArrayList();
					NodeList childrenNodes = root.getChildNodes();
					for (int i=0 ; i<childrenNodes.getLength() ; i++) {
						childrenValues.add(_toDataValue(childrenNodes.item(i), type));
					}
					
					int size = childrenValues.size();
					Object array;
					if (size == 0)
						array = Array.newInstance(type, 1); 
					else
						if (childrenValues.get(0) instanceof Number) {
							// Numeric values go into an array of the requested primitive type.
							// Array.set unwraps each boxed value.
							array = Array.newInstance(type, size); 	
						}
						else {
							// Nested ARRAY values are themselves arrays, so the component type
							// comes from the first child. For example, float[] children give a
							// float[][].
							Class arrayType = childrenValues.get(0).getClass();
							array = Array.newInstance(arrayType, size);
						}
					for(int i=0 ; i<size ; i++)
						Array.set(array, i, childrenValues.get(i));
					
					return array;
				} else {
					String msg =
						"Unable to convert the Node \"" + root.getNodeName() +
						"\".";
					throw new IllegalArgumentException(msg);
				}
			}
		} catch (Exception e) {
			String msg = "Cannot convert the DOM Node to a Data value.";
			throw new IIOInvalidTreeException(msg, e, root);
		}
	}
	
	/**
	 * Converts a string value to a data value of the specified type.
	 * 
	 * @param stringValue The string representation to be converted
	 * to a typed value.
	 * @param type The Class type of object returned.
	 * @return An object of the specified type.
	 */
	private static Object _toValue(String stringValue, Class type) {
		char charValue;
		Object value;
		
		// Types are compared by identity. Numbers need the primitive class objects, so Float.class
		// does not match float.class.
		if (type == String.class)
			value = stringValue;
		else if (type == char.class) {
			// A char is stored as its numeric code, so "65" yields the char whose code is 65.
			charValue = (char) Integer.parseInt(stringValue);
			value = new Character(charValue);
		}
		else if (type == byte.class)
			value = Byte.valueOf(stringValue);
		else if (type == short.class)
			value = Short.valueOf(stringValue);
		else if (type == int.class)
			value = Integer.valueOf(stringValue);
		else if (type == double.class)
			value = Double.valueOf(stringValue);
		else if (type == float.class)
			value = Float.valueOf(stringValue);
		else {
			String msg =
				"Unable to parse a string of type \"" + type.getName() + "\".";
			value = new NumberFormatException(msg);
		}
		
		return value;
	}
}
