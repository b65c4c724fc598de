/*
 * Converts between MincSurface data and the generic Shape model, and between MincSurface and Image
 * I/O metadata trees. Both shape builders read the surface's coordinate banks and decode each face
 * through the faces, loops and edges arrays into rows of vertex indices. They then build point,
 * edge and face sets and attach per-vertex RGBA colors, per-vertex normals and five shape-level
 * lighting floats under the name constants declared at the end. toShape hands edge building to
 * CGALFaceSet and tags the result with a file type, while toIrregularFaceSetShape adds each face
 * to an IrregularFaceSet as soon as it is decoded. The byte/float helpers map between signed Java
 * bytes and unsigned 0..255 values.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.IrregularEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.util.GeometryUtility;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.minc.MincSurface;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

public class MincShapeConversions {

    /**
     * Private constructor keeps this static helper class from being instantiated.
     */
    private MincShapeConversions() {
    }

    /**
     * Builds a Shape whose edges and faces are an IrregularEdgeSet and an IrregularFaceSet, each
     * sized to the face count, adding faces one by one as they are decoded; unlike toShape it sets
     * no file type on the result.
     */
    public static Shape toIrregularFaceSetShape(MincSurface mincSurface) throws InappropriateGeometryException {
        ShapeImpl mincShape = new ShapeImpl();
        float[][]  surfaceVertexCoordinateDataBanks = mincSurface.getVertices().getBankData();
        // Only the first three banks are used as the coordinate dimensions, and the rows are
        // assigned by reference, so the point set works on the surface's own arrays.
        float[][] vertices = new float[3][];
        for(int i = 0; i < 3; ++i) {
            vertices[i] = surfaceVertexCoordinateDataBanks[i];
        }
        // faces holds one loop index per face, loops holds each loop's starting offset into edges,
        // and edges holds vertex indices.
        int[] faceIndices = mincSurface.getFaces();
        int[] loopIndices = mincSurface.getLoops();
        int[] edgeIndices = mincSurface.getEdges();

        IrregularPointSet points = new IrregularPointSet(new CoordinateDimensionArray(vertices));
        IrregularEdgeSet edges = new IrregularEdgeSet(points, faceIndices.length);
        IrregularFaceSet faces = new IrregularFaceSet(edges, faceIndices.length);
        mincShape.setVertices(points);
        mincShape.setEdges(edges);
        mincShape.setFaces(faces);
        mincShape.setId("Minc DXFacesLoopsEdges");
        int verticesInFace = 3;
        // Each face row holds exactly three vertex indices, so a loop spanning more than three
        // edge entries throws ArrayIndexOutOfBoundsException at the inner write; faceEdgeIndices
        // supplies a matching three-slot row per face for GeometryUtility.
        int[][] faceEdgeIndices = new int[faceIndices.length][verticesInFace];
        int[][] faceVertices = new int[faceIndices.length][verticesInFace];
        for(int fcIndex = 0; fcIndex < faceIndices.length; ++fcIndex) {
            int loopIndex = faceIndices[fcIndex];
            int indexOfFirstEdge = loopIndices[loopIndex];
            int indexOfLastEdge;
            // A loop ends one entry before the next loop starts, and the last loop runs to the end
            // of edges; with loops {0,3,6} and 9 edges, loop 1 covers edges[3..5] and loop 2
            // covers edges[6..8].
            if(loopIndex < loopIndices.length - 1) {
                indexOfLastEdge = loopIndices[loopIndex + 1] - 1;
            } else { // if is the last loop
                indexOfLastEdge = edgeIndices.length - 1;
            }

            // Add all the vertices of the face
            int vertexIndex = 0;
            for (int edgeIndex = indexOfFirstEdge; edgeIndex <= indexOfLastEdge; edgeIndex++) {
                faceVertices[fcIndex][vertexIndex] = edgeIndices[edgeIndex];
                vertexIndex++;
            }

            // Called once per face inside the loop, passing that face's vertex row and its
            // edge-index row to the face set built over edges and points.
            GeometryUtility.addVertexPolygonFace(faces, faceVertices[fcIndex],
                faceEdgeIndices[fcIndex]);
        }

        AttributeSet vertexAttr = points.getAttributeSet();
        // vertexValues banks are indexed first by the element-number constants and then by vertex,
        // so each bank used needs at least points.size() entries or the loops below throw.
        float[][] vertexData = mincSurface.getVertexValues().getBankData();
        float[][] rgbaVertexColors = new float[points.size()][];
        for(int index = 0; index < points.size(); ++index) {
            // One RGBA 4-tuple per vertex, in red, green, blue, alpha order.
            float[] rgba = new float[4];
            rgba[0] = vertexData[MincSurface.RED_ELEMENT_NUMBER][index];
            rgba[1] = vertexData[MincSurface.GREEN_ELEMENT_NUMBER][index];
            rgba[2] = vertexData[MincSurface.BLUE_ELEMENT_NUMBER][index];
            rgba[3] = vertexData[MincSurface.ALPHA_ELEMENT_NUMBER][index];
            rgbaVertexColors[index] = rgba;
        }
        FloatTupleArrayAttribute rgbaColorAttribute =
            new FloatTupleArrayAttribute(VERTEX_RGBA_COLOR_ATTRIBUTE_NAME, rgbaVertexColors);
        vertexAttr.addAttribute(rgbaColorAttribute);
        // Registers the attribute name under the COLOR_ATTRIBUTE role so the colors can be looked
        // up by role as well as by name.
        points.setCommonAttributeName(ShapeComponent.COLOR_ATTRIBUTE, VERTEX_RGBA_COLOR_ATTRIBUTE_NAME);

        float[][] vertexNormals = new float[points.size()][];
        for(int index = 0; index < points.size(); ++index) {
            // One 3-tuple normal per vertex, in x, y, z order, registered below under the
            // NORMAL_ATTRIBUTE role.
            float[] normal = new float[3];
            normal[0] = vertexData[MincSurface.NORMAL_X_ELEMENT_NUMBER][index];
            normal[1] = vertexData[MincSurface.NORMAL_Y_ELEMENT_NUMBER][index];
            normal[2] = vertexData[MincSurface.NORMAL_Z_ELEMENT_NUMBER][index];
            vertexNormals[index] = normal;
        }
        FloatTupleArrayAttribute vertexNormalAttribute =
            new FloatTupleArrayAttribute(VERTEX_NORMAL_ATTRIBUTE_NAME, vertexNormals);
        vertexAttr.addAttribute(vertexNormalAttribute);
        points.setCommonAttributeName(ShapeComponent.NORMAL_ATTRIBUTE, VERTEX_NORMAL_ATTRIBUTE_NAME);

        // The five lighting values are stored on the shape itself, not on the points, each as a
        // FloatAttribute keyed by a name constant below.
        AttributeSet attr = mincShape.getAttributeSet();
        FloatAttribute specularity = new FloatAttribute(SPECULARITY_ATTRIBUTE_NAME,
            mincSurface.getSpecularity());
        attr.addAttribute(specularity);
        FloatAttribute specularityExp = new FloatAttribute(SPECULARITY_EXPONENT_ATTRIBUTE_NAME,
            mincSurface.getSpecularityExponent());
        attr.addAttribute(specularityExp);
        FloatAttribute ambience = new FloatAttribute(AMBIENCE_ATTRIBUTE_NAME,
            mincSurface.getAmbience());
        attr.addAttribute(ambience);
        FloatAttribute diffusion = new FloatAttribute(DIFFUSION_ATTRIBUTE_NAME,
            mincSurface.getDiffusion());
        attr.addAttribute(diffusion);
        FloatAttribute opacity = new FloatAttribute(OPACITY_ATTRIBUTE_NAME,
            mincSurface.getOpacity());
        attr.addAttribute(opacity);

        return mincShape;
    }

    /**
     * Decodes every face first, then hands the whole vertex-index table to CGALFaceSet, whose
     * getEdges supplies the shape's edge set; attribute handling matches toIrregularFaceSetShape,
     * and the result is tagged MINC_ASCII_OBJ.
     */
    public static Shape toShape(MincSurface mincSurface) throws InappropriateGeometryException {
        ShapeImpl mincShape = new ShapeImpl();
        float[][]  surfaceVertexCoordinateDataBanks = mincSurface.getVertices().getBankData();
        float[][] vertices = new float[3][];
        for(int i = 0; i < 3; ++i) {
            vertices[i] = surfaceVertexCoordinateDataBanks[i];
        }
        int[] faceIndices = mincSurface.getFaces();
        int[] loopIndices = mincSurface.getLoops();
        int[] edgeIndices = mincSurface.getEdges();

        // Create the faces.
        int verticesInFace = 3;
        // Faces are collected completely before any geometry object exists because CGALFaceSet
        // takes the whole table in its constructor.
        int[][] faceVertices = new int[faceIndices.length][verticesInFace];
        for(int fcIndex = 0; fcIndex < faceIndices.length; ++fcIndex) {
            int loopIndex = faceIndices[fcIndex];
            int indexOfFirstEdge = loopIndices[loopIndex];
            int indexOfLastEdge;
            if(loopIndex < loopIndices.length - 1) {
                indexOfLastEdge = loopIndices[loopIndex + 1] - 1;
            } else { // if is the last loop
                indexOfLastEdge = edgeIndices.length - 1;
            }

            // Add all the vertices of the face
            int vertexIndex = 0;
            for (int edgeIndex = indexOfFirstEdge; edgeIndex <= indexOfLastEdge; edgeIndex++) {
                faceVertices[fcIndex][vertexIndex] = edgeIndices[edgeIndex];
                vertexIndex++;
            }
        }

        // The point set is built first because CGALFaceSet is constructed over it.
        IPointSet pointSet = new IrregularPointSet(new CoordinateDimensionArray(vertices));
        IFaceSet mincFaceSet = new CGALFaceSet(pointSet, faceVertices);
        mincShape.setVertices(pointSet);
        mincShape.setEdges(mincFaceSet.getEdges());
        mincShape.setFaces(mincFaceSet);
        mincShape.setId("Minc CGAL DXFacesLoopsEdges");

        AttributeSet vertexAttr = pointSet.getAttributeSet();
        float[][] vertexData = mincSurface.getVertexValues().getBankData();
        float[][] rgbaVertexColors = new float[pointSet.size()][];
        for(int index = 0; index < pointSet.size(); ++index) {
            float[] rgba = new float[4];
            rgba[0] = vertexData[MincSurface.RED_ELEMENT_NUMBER][index];
            rgba[1] = vertexData[MincSurface.GREEN_ELEMENT_NUMBER][index];
            rgba[2] = vertexData[MincSurface.BLUE_ELEMENT_NUMBER][index];
            rgba[3] = vertexData[MincSurface.ALPHA_ELEMENT_NUMBER][index];
            rgbaVertexColors[index] = rgba;
        }
        FloatTupleArrayAttribute rgbaColorAttribute =
            new FloatTupleArrayAttribute(VERTEX_RGBA_COLOR_ATTRIBUTE_NAME, rgbaVertexColors);
        vertexAttr.addAttribute(rgbaColorAttribute);
        pointSet.setCommonAttributeName(ShapeComponent.COLOR_ATTRIBUTE, VERTEX_RGBA_COLOR_ATTRIBUTE_NAME);

        float[][] vertexNormals = new float[pointSet.size()][];
        for(int index = 0; index < pointSet.size(); ++index) {
            float[] normal = new float[3];
            normal[0] = vertexData[MincSurface.NORMAL_X_ELEMENT_NUMBER][index];
            normal[1] = vertexData[MincSurface.NORMAL_Y_ELEMENT_NUMBER][index];
            normal[2] = vertexData[MincSurface.NORMAL_Z_ELEMENT_NUMBER][index];
            vertexNormals[index] = normal;
        }
        FloatTupleArrayAttribute vertexNormalAttribute =
            new FloatTupleArrayAttribute(VERTEX_NORMAL_ATTRIBUTE_NAME, vertexNormals);
        vertexAttr.addAttribute(vertexNormalAttribute);
        pointSet.setCommonAttributeName(ShapeComponent.NORMAL_ATTRIBUTE, VERTEX_NORMAL_ATTRIBUTE_NAME);

        AttributeSet attr = mincShape.getAttributeSet();
        FloatAttribute specularity = new FloatAttribute(SPECULARITY_ATTRIBUTE_NAME,
            mincSurface.getSpecularity());
        attr.addAttribute(specularity);
        FloatAttribute specularityExp = new FloatAttribute(SPECULARITY_EXPONENT_ATTRIBUTE_NAME,
            mincSurface.getSpecularityExponent());
        attr.addAttribute(specularityExp);
        FloatAttribute ambience = new FloatAttribute(AMBIENCE_ATTRIBUTE_NAME,
            mincSurface.getAmbience());
        attr.addAttribute(ambience);
        FloatAttribute diffusion = new FloatAttribute(DIFFUSION_ATTRIBUTE_NAME,
            mincSurface.getDiffusion());
        attr.addAttribute(diffusion);
        FloatAttribute opacity = new FloatAttribute(OPACITY_ATTRIBUTE_NAME,
            mincSurface.getOpacity());
        attr.addAttribute(opacity);

        // Only this builder tags the shape with a file type; toIrregularFaceSetShape leaves it
        // unset.
        FileTypes.setType(mincShape, FileTypes.MINC_ASCII_OBJ);
        return mincShape;
    }

    /**
     * Checks that root is non-null and carries the native format name, then returns a new
     * MincSurface marked as not binary; a null root raises IllegalArgumentException, a wrong name
     * raises IIOInvalidTreeException, and any exception while creating the surface is wrapped in
     * IIOInvalidTreeException with root attached.
     */
    public static MincSurface toMincSurface(Node root) throws IIOInvalidTreeException {
        if(root == null) {
            final String msg = "A null root Node is not allowed.";
            throw new IllegalArgumentException(msg);
        }

        final String rootName = MincShapeMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
        if(!root.getNodeName().equals(rootName)) {
            final String msg =
                "Root node must be named \"" + rootName + "\".";
            throw new IIOInvalidTreeException(msg, root);
        }

        MincSurface contour = null;
        try {
            contour = new MincSurface();
            contour.setFromBinary(false);
            return contour;
        } catch(Exception e) {
            final String msg =
                "Cannot convert the DOM Node into a MincSurface ";
            throw new IIOInvalidTreeException(msg, e, root);
        }
    }

    /**
     * Returns a new IIOMetadataNode named with the native format name, the same name that
     * toMincSurface and MincShapeMetadata.mergeTree require of a root.
     */
    public static Node toTree(MincSurface contour) {
        final String rootName =
            MincShapeMetadataFormat.NATIVE_METADATA_FORMAT_NAME;
        final IIOMetadataNode rootNode = new IIOMetadataNode(rootName);

        return rootNode;
    }

    /**
     * Reads b as unsigned: negative bytes gain 256, so (byte)-1 gives 255 and (byte)-128 gives
     * 128, while 0..127 are kept as they are, giving a result in 0..255.
     */
    public static float byteToFloat(byte b) {
        float f = 0.0f;
        if(b < 0) {
            f = b + 128 + 128; // read the byte as unsigned
        } else {
            f = b;
        }

        return f;
    }

    /**
     * Inverse of byteToFloat for 0..255, throwing IllegalArgumentException outside that range;
     * values above 127 are shifted down by 256 before the cast so the byte's bits hold the
     * unsigned value, e.g. 200 becomes -56, which byteToFloat maps back to 200, and fractions are
     * truncated toward zero after any shift.
     */
    public static byte floatToByte(float f) {
        if(f > 255.0f || f < 0.0f) {
            throw new IllegalArgumentException("Invalid float: " + f);
        }

        byte b = 0;
        if(f > 127.0f) {
            b = (byte) (f - 256.0f);
        } else {
            b = (byte) f;
        }

        return b;
    }

    /**
     * Names under which both shape builders store per-vertex colors and normals in the point set's
     * AttributeSet.
     */
    public static final String VERTEX_RGBA_COLOR_ATTRIBUTE_NAME = "VertexColors";
    public static final String VERTEX_NORMAL_ATTRIBUTE_NAME = "VertexNormals";

    /**
     * Keys for the shape-level lighting FloatAttributes written by the shape builders.
     */
    public static final String AMBIENCE_ATTRIBUTE_NAME = "ambience";
    public static final String DIFFUSION_ATTRIBUTE_NAME = "diffusion";
    public static final String SPECULARITY_ATTRIBUTE_NAME = "specularity";
    public static final String SPECULARITY_EXPONENT_ATTRIBUTE_NAME = "specularityExponent";
    public static final String OPACITY_ATTRIBUTE_NAME = "opacity";
    public static final String LINE_WIDTH_ATTRIBUTE_NAME = "line_width";

    /**
     * Default lighting and color values; the color defaults give a mid-grey at full alpha.
     */
    public static final float DEFAULT_AMBIENCE = .3f;
    public static final float DEFAULT_DIFFUSION = .6f;
    public static final float DEFAULT_SPECULARITY = .6f;
    public static final int DEFAULT_SPECULARITY_EXPONENT = 60;
    public static final int DEFAULT_OPACITY = 1;
    public static final float DEFAULT_RED =.5f;
    public static final float DEFAULT_GREEN =.5f;
    public static final float DEFAULT_BLUE = .5f;
    public static final float DEFAULT_ALPHA = 1.0f;

    /**
     * Identifier strings named for ASCII, binary and ASCII-lines object files; the first two
     * differ only in letter case.
     */
    public static String ASCII_OBJECT_FILE_IDENTIFIER = "P";
    public static String BINARY_OBJECT_FILE_IDENTIFIER = "p";
    public static String ASCII_LINES_OBJECT_FILE_IDENTIFIER = "L";
}
