package edu.ucla.loni.ccb.shapeio.duff;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.ByteArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.DoubleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPoint;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.PointND;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * This class is used to read Shapes from, and write Shapes to, duff files.
 * Duff files are binary files used for holding meshes.  They have the
 * following structure, where data is written to disk in order from top to
 * bottom:<br>
 * <ul>
 * <li>magic string 8 bytes: DUFFSURF</li>
 * <li>number of faces 4 bytes</li>
 * <li>number of vertices 4 bytes</li>
 * <li>number of triangle strips 4 bytes</li>
 * <li>num verts per strip 4 bytes</li>
 * <li>offset to vertex indices  4 bytes</li>
 * <li>offset to vertex position data 4 bytes</li>
 * <li>offset to normals 4 bytes</li>
 * <li>offset to colors  4 bytes</li>
 * <li>offset to uvs 4 bytes</li>
 * <li>offset to Frame data  4 bytes</li>
 * <li>offset to Material IDs  4 bytes</li>
 * <li>offset to Metadata - zero if not present -  4 bytes</li>
 * <li>precision - zero for double, nonzero for float 4 bytes</li>
 * <li>4x4 Orientation Matrix (double[16])   128 bytes</li>
 * <li>Version  (4 bytes)</li>
 * <li>numFaces * 12 bytes - Vertex indices<br></li>
 * <li>numVertices * 12 bytes - Vertex positions</li>
 * <li>Triangle Strips<br></li>
 * <li>numVertices * 12 bytes - normals</li>
 * <li>numVertices * 12 bytes - colors</li>
 * <li>numVertices * 8 bytes - uvs</li>
 * <li>metadata</li>
 * <li>patient data</li>
 * </ul>
 */
public abstract class DuffIO
{
    private static final int ORIENTATION_SIZE = 4;

    private static final int VERSION_SIZE = 4;

    private static final int VERTEX_DATA_SIZE = 12;

    private static final int UV_DATA_SIZE = 8;

    private static final int INT_SIZE = 4;

    public static final String PATIENT_DATA_ATTRIBUTE_ID = "Patient Data";

    public static final String METADATA_ATTRIBUTE_ID = "Metadata";

    public static final String PRECISION_ATTRIBUTE_ID = "Precision";

    public static final String ORIENTATION_ATTRIBUTE_ID = "Orientation";

    public static final String VERSION_ATTRIBUTE_ID = "Version";

    public static final String NORMAL_ATTRIBUTE_ID = "Normal";

    public static final String TRIANGLE_STRIP_ATTRIBUTE_ID = "Triangle Strip Data";

    public static final String UV_ATTRIBUTE_ID = "UV";

    public static final String COLOR_ATTRIBUTE_ID = "Color";

    public static final String MAGIC_STRING = "DUFFSURF";

    public static final int VERTEX_DIM = 3;

    public static final int FACE_SIZE = 3;

    public static final int UV_DIM = 2;

    public static final int COLOR_DIM = 4;

    public static final float DEFAULT_ALPHA = 1.0f;

    /**
     * Reads a file at the specified path.  A Shape which is represented by the
     * specified file is created.  The file should be in the Duff format.  See
     * {@link DuffIO} for more details.
     *
     * @param fileName File to read
     * @return a Shape object which represents the file
     * @throws IOException
     */
    public static Shape read(String fileName) throws IOException
    {
        return DuffIO.read(new FileImageInputStream(new File(fileName)));
    }

    public static void write(Shape shape, String fileName)
            throws IOException
    {
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            DuffIO.write(shape, new MemoryCacheImageOutputStream(fos));
        }
        finally {
            fos.close();
        }
    }

    /**
     * Builds a Shape from a duff stream. Each section present in the header is read in file order,
     * the header values are stored as shape attributes, and the stream is closed before returning.
     * Faces and vertices are required. Normals, colors, UVs, metadata and patient data are read
     * only when their offset is nonzero.
     */
    public static Shape read(ImageInputStream iis) throws IOException
    {
        // Prepare for reading
        CGALFaceSet faceSet = null;
        IPointSet vertexSet = null;
        IAttribute colorAttribute = null, normalAttribute = null, uvAttribute = null;
        IAttribute metadataAttribute = null, patientDataAttribute = null;
        IAttribute triangleStripAttribute = null;

        // Read Header, check for triangle strips
        // Triangle strips are not supported.
        DuffHeader header = DuffHeader.read(iis);
        if (header.numStrips != 0 || header.stripSize != 0) {
            throw new IOException(
                    "Error, triange strips are not supported.");
        }
        // Go through all component offsets.
        int[] sortedOffsets = header.getSortedOffsetArray();
        for (int i = 0; i < sortedOffsets.length; ++i) {
            if (sortedOffsets[i] == 0) {
                // The offset is zero, so that component is not in the file.
                continue;
            }
            // Offsets are visited in ascending order, so the stream only ever moves forward.
            // _skipToPosition refuses to move backwards, and an unsorted order would make later
            // sections unreachable.
            DuffIO._skipToPosition(sortedOffsets[i], iis);
            if (sortedOffsets[i] == header.dataOffset) {
                // This is the vertex index data.
                int[][] faces = DuffIO._readFaces(iis, header.numFaces);
                // A mesh without faces is rejected. The writer also refuses to write an empty face
                // set, so both directions agree on this rule.
                if (faces.length == 0) {
                    throw new RuntimeException("No faces were found.");
                }
                // Vertex positions are read straight after the face indices with no skip. The file
                // must therefore store the numVertices * 12 bytes of positions directly behind the
                // numFaces * 12 bytes of indices.
                vertexSet = DuffIO._readVertices(iis, header.numVertices);
                faceSet = new CGALFaceSet(vertexSet, faces);
                if (header.stripSize != 0 && header.numStrips != 0) {
                    // Read triangle strip data
                    triangleStripAttribute = DuffIO._readIntTupleArrayAttribute(
                            iis, header.numStrips, header.stripSize,
                            DuffIO.TRIANGLE_STRIP_ATTRIBUTE_ID);
                }
            }
            else if (sortedOffsets[i] == header.colorOffset) {
                colorAttribute = DuffIO._readColorAttribute(
                        iis, header.numVertices, DuffIO.COLOR_ATTRIBUTE_ID);
            }
            else if (sortedOffsets[i] == header.normalOffset) {
                normalAttribute = DuffIO._readFloatTupleArrayAttribute(
                        iis, header.numVertices, VERTEX_DIM,
                        DuffIO.NORMAL_ATTRIBUTE_ID);
            }
            else if (sortedOffsets[i] == header.uvOffset) {
                uvAttribute = DuffIO._readFloatTupleArrayAttribute(
                        iis, header.numVertices, DuffIO.UV_DIM,
                        DuffIO.UV_ATTRIBUTE_ID);
            }
            else if (sortedOffsets[i] == header.metaDataOffset) {
                // Metadata has no stored length. Its size is the distance to the next section, or
                // everything up to end of stream when it is the last section.
                if (i == sortedOffsets.length - 1) {
                    metadataAttribute = DuffIO._readByteArrayAttribute(
                            iis, -1, DuffIO.METADATA_ATTRIBUTE_ID);
                }
                else {
                    // For example, with metadata at offset 1000 and the next section at offset
                    // 1200, exactly 200 bytes are read.
                    metadataAttribute = DuffIO._readByteArrayAttribute(
                            iis, sortedOffsets[i + 1] - sortedOffsets[i],
                            DuffIO.METADATA_ATTRIBUTE_ID);
                }
            }
            else if (sortedOffsets[i] == header.patientDataOffset) {
                // Patient data is sized the same way as metadata, from the next offset or from the
                // end of stream.
                if (i == sortedOffsets.length - 1) {
                    patientDataAttribute = DuffIO._readByteArrayAttribute(
                            iis, -1, DuffIO.PATIENT_DATA_ATTRIBUTE_ID);
                }
                else {
                    patientDataAttribute = DuffIO._readByteArrayAttribute(
                            iis, sortedOffsets[i + 1] - sortedOffsets[i],
                            DuffIO.PATIENT_DATA_ATTRIBUTE_ID);
                }
            }
            else {
                // If execution reaches here, then sortedOffsets[i] is not
                // equal to a valid offset.
                throw new RuntimeException(
                        "Bug.  Unexpected offset reached when reading data.  "
                                + "Unexpected Offset = " +
                                sortedOffsets[i]);
            }
        }
        // This closes the stream the caller passed in, not only the one opened by read(String).
        iis.close();

        AttributeSet shapeAttributes = new AttributeSet();
        shapeAttributes.addAttribute(new ByteArrayAttribute(
                DuffIO.VERSION_ATTRIBUTE_ID, header.getVersion()));
        shapeAttributes.addAttribute(new DoubleArrayAttribute(
                DuffIO.ORIENTATION_ATTRIBUTE_ID, header.getOrientation()));
        shapeAttributes.addAttribute(
                new IntAttribute(DuffIO.PRECISION_ATTRIBUTE_ID,
                        header.precision));
        if (patientDataAttribute != null) {
            shapeAttributes.addAttribute(patientDataAttribute);
        }
        if (metadataAttribute != null) {
            shapeAttributes.addAttribute(metadataAttribute);
        }
        if (triangleStripAttribute != null) {
            shapeAttributes.addAttribute(triangleStripAttribute);
        }

        // Add the attributes to the vertex set
        AttributeSet vertexAttributes = new AttributeSet();
        // The attribute set is attached before it is filled. Attributes added afterwards are
        // therefore visible through the vertex set.
        vertexSet.setAttributeSet(vertexAttributes);
        if (colorAttribute != null) {
            vertexAttributes.addAttribute(colorAttribute);
            // Color and normal are registered under the common attribute names, so write() can
            // find them again. UV is looked up by its id instead.
            vertexSet.setCommonAttributeName(
                    ShapeComponent.COLOR_ATTRIBUTE,
                    DuffIO.COLOR_ATTRIBUTE_ID);
        }
        if (normalAttribute != null) {
            vertexAttributes.addAttribute(normalAttribute);
            vertexSet.setCommonAttributeName(
                    ShapeComponent.NORMAL_ATTRIBUTE,
                    DuffIO.NORMAL_ATTRIBUTE_ID);
        }
        if (uvAttribute != null) {
            vertexAttributes.addAttribute(uvAttribute);
        }

        // Create shape and add vertices, edges, faces, attributes
        Shape shape = new ShapeImpl();
        shape.setVertices(vertexSet);
        shape.setFaces(faceSet);
        // Edges are not stored in the file and are derived from the faces.
        shape.setEdges(faceSet.getEdges());
        shape.setAttributeSet(shapeAttributes);
        return shape;
    }

    /**
     * Writes the shape as a duff stream. All offsets are computed before the header is written,
     * because the header holds them. Each section is then written in the same order the offsets
     * were assigned, and the stream is closed afterwards.
     */
    public static void write(Shape shape, ImageOutputStream ios)
            throws IOException
    {
        AttributeSet vertexAttributes = shape.getVertices().getAttributeSet();

        /* Now check to see what attributes are available.  All attributes must
         * be used as offsets must be calculated.
         */
        IAttribute orientationAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.ORIENTATION_ATTRIBUTE_ID);
        IAttribute precisionAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.PRECISION_ATTRIBUTE_ID);
        IAttribute versionAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.VERSION_ATTRIBUTE_ID);
        IAttribute patientDataAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.PATIENT_DATA_ATTRIBUTE_ID);
        IAttribute metaDataAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.METADATA_ATTRIBUTE_ID);
        IAttribute triangleStripAttribute =
                shape.getAttributeSet().getAttribute(
                        DuffIO.TRIANGLE_STRIP_ATTRIBUTE_ID);
        IAttribute uvAttribute =
                vertexAttributes.getAttribute(DuffIO.UV_ATTRIBUTE_ID);
        IAttribute colorAttribute = null;
        IAttribute normalAttribute = null;

        /* The Duff format has specially designated color and normal attributes.
         * Therefore, these must be found.
         */
        String colorAttributeName =
                shape.getVertices().getCommonAttributeName(
                        ShapeComponent.COLOR_ATTRIBUTE);
        if (colorAttributeName != null) {
            colorAttribute = vertexAttributes.getAttribute(colorAttributeName);
        }
        String normalAttributeName =
                shape.getVertices().getCommonAttributeName(
                        ShapeComponent.NORMAL_ATTRIBUTE);
        if (normalAttributeName != null) {
            normalAttribute = vertexAttributes.getAttribute(normalAttributeName);
        }

        //Generate header
        DuffHeader header = new DuffHeader();
        header.numFaces = shape.getFaces().size();
        header.numVertices = shape.getVertices().size();
        if (triangleStripAttribute != null &&
                triangleStripAttribute instanceof IntTupleArrayAttribute) {
            IntTupleArrayAttribute cast =
                    (IntTupleArrayAttribute) triangleStripAttribute;
            header.numStrips = (int) cast.size();
            // The strip length is taken from the first strip, and the byte count above assumes
            // every strip has that length.
            header.stripSize = cast.getInt(0).length;
        }
        // Calculate offset data inside the file.
        int faceDataSize = DuffIO.FACE_SIZE * DuffIO.INT_SIZE * header.numFaces;
        int vertexDataSize =
                DuffIO.VERTEX_DATA_SIZE * header.numVertices;
        int triangleStripDataSize =
                DuffIO.INT_SIZE * header.numStrips * header.stripSize;
        // Worked example: with 10 faces (120 bytes), 8 vertices (96 bytes) and no strips, the next
        // free offset is dataOffset + 216.
        int spaceUsed = header.dataOffset + faceDataSize + vertexDataSize +
                triangleStripDataSize;
        // The order here (normals, colors, UVs, metadata, patient data) must match the write order
        // below. Each section's position is verified against the offset assigned here.
        if (normalAttribute != null) {
            header.normalOffset = spaceUsed;
            // Normals take 3 floats per vertex, the same size as positions.
            spaceUsed += vertexDataSize;
        }
        if (colorAttribute != null) {
            header.colorOffset = spaceUsed;
            // Colors are stored as 3 floats per vertex even when the attribute holds alpha, so
            // vertexDataSize is the right size.
            spaceUsed += vertexDataSize;
        }
        if (uvAttribute != null) {
            header.uvOffset = spaceUsed;
            // UVs take 2 floats, so 8 bytes per vertex. For example, 8 vertices need 64 bytes.
            spaceUsed += DuffIO.UV_DATA_SIZE * header.numVertices;
        }
        if (metaDataAttribute != null &&
                metaDataAttribute instanceof ByteArrayAttribute) {
            header.metaDataOffset = spaceUsed;
            spaceUsed += ((ByteArrayAttribute) metaDataAttribute).size();
        }
        if (patientDataAttribute != null &&
                patientDataAttribute instanceof ByteArrayAttribute) {
            // Patient data is the last section, so no size is added after it.
            header.patientDataOffset = spaceUsed;
        }
        if (precisionAttribute != null &&
                precisionAttribute instanceof IntAttribute) {
            // The attribute value is unboxed as an Integer. An IntAttribute is expected to return
            // one from get().
            header.precision = (Integer) precisionAttribute.get();
        }
        if (versionAttribute != null &&
                versionAttribute instanceof ByteArrayAttribute &&
                ((ByteArrayAttribute) versionAttribute).size() ==
                DuffIO.VERSION_SIZE) {
            ByteArrayAttribute buff = (ByteArrayAttribute) versionAttribute;
            header.setVersion(buff.getArrayCopy());
        }
        if (orientationAttribute != null &&
                orientationAttribute instanceof DoubleArrayAttribute &&
                ((DoubleArrayAttribute) orientationAttribute).size() ==
                DuffIO.ORIENTATION_SIZE) {
            DoubleArrayAttribute buff =
                    (DoubleArrayAttribute) orientationAttribute;
            header.setOrientation(buff.getArrayCopy());
        }
        // The header is written first. The following position check confirms that it ended exactly
        // at dataOffset.
        header.write(ios);

        // Try to write data
        DuffIO._checkPosition(header.dataOffset, ios);
        DuffIO._writeFacesToStream(ios, shape.getFaces());
        DuffIO._writeVerticesToStream(ios, shape.getVertices());
        // Strips are written directly after the vertices with no position check, matching the size
        // counted into spaceUsed.
        if (header.numStrips > 0) {
            DuffIO._writeIntTupleArrayAttribute(ios, triangleStripAttribute);
        }
        // An offset of zero marks a missing section. The reader skips zero offsets in the same
        // way.
        if (header.normalOffset > 0) {
            DuffIO._checkPosition(header.normalOffset, ios);
            DuffIO._writeFloatTupleArrayAttribute(ios, normalAttribute);
        }
        if (header.colorOffset > 0) {
            DuffIO._checkPosition(header.colorOffset, ios);
            DuffIO._writeColorAttribute(ios, colorAttribute);
        }
        if (header.uvOffset > 0) {
            DuffIO._checkPosition(header.uvOffset, ios);
            DuffIO._writeFloatTupleArrayAttribute(ios, uvAttribute);
        }
        if (header.metaDataOffset > 0) {
            DuffIO._checkPosition(header.metaDataOffset, ios);
            DuffIO._writeByteArrayAttribute(ios, metaDataAttribute);
        }
        if (header.patientDataOffset > 0) {
            DuffIO._checkPosition(header.patientDataOffset, ios);
            DuffIO._writeByteArrayAttribute(ios, patientDataAttribute);
        }
        // The stream passed in is closed here as well.
        ios.close();
    }

    /**
     * Skips over bytes in the provided input stream until the desired
     * position has been reached.  If the desired position is before the
     * current position, an IOException is raised.
     *
     * @param pos Desired position.
     * @param iis  image input stream for skipping
     * @throws IOException if the desired position is before the
     *                     current position
     */
    private static void _skipToPosition(
            long pos, ImageInputStream iis) throws IOException
    {
        // Precondition: pos must not lie before the current stream position, because the stream is
        // only advanced forward.
        if (pos < iis.getStreamPosition()) {
            throw new IOException("Error, desired position preceeds current " +
                    "position.  Desired = " + pos + ", current position = " +
                    iis.getStreamPosition());
        }
        long distance = (pos - iis.getStreamPosition());
        iis.skipBytes(distance);
    }

    /**
     * Checks the position of the image input stream.  If the current position
     * is not equal to the desired position, a RuntimeExceotion is thrown.
     *
     * @param pos  desired position
     * @param ios image input stream to check
     * @throws IOException
     */
    private static void _checkPosition(
            long pos, ImageInputStream ios) throws IOException
    {
        // Any mismatch means the offsets computed in write() disagree with the bytes actually
        // written.
        if (ios.getStreamPosition() != pos) {
            throw new RuntimeException("Bug, expected to be at " + pos +
                    ", but am at " + ios.getStreamPosition());
        }
    }

    /**
     * Checks that a count of elements read from the file is not negative and,
     * when the stream length is known, that the remaining data can hold them.
     *
     * @param iis          stream to be read
     * @param num          number of elements
     * @param bytesPerItem number of bytes per element
     * @throws IOException if the count cannot be satisfied by the stream
     */
    private static void _checkCount(
            ImageInputStream iis, int num, long bytesPerItem)
            throws IOException
    {
        // Negative counts from a corrupt header are rejected before any array is allocated.
        if (num < 0 || bytesPerItem < 0) {
            throw new IOException("Error, invalid element count " + num +
                    " with element size " + bytesPerItem);
        }
        long length = iis.length();
        // iis.length() returns -1 when the length is unknown. In that case, and for zero-sized
        // items, only the sign check applies.
        if (length >= 0 && bytesPerItem > 0) {
            long remaining = length - iis.getStreamPosition();
            // Dividing instead of multiplying avoids overflow of num * bytesPerItem. For example,
            // 100 remaining bytes at 12 bytes each allow at most 8 elements.
            if (remaining < 0 || num > remaining / bytesPerItem) {
                throw new IOException("Error, file is too short to hold " +
                        num + " elements of " + bytesPerItem + " bytes.");
            }
        }
    }

    /**
     * Reads numFaces from the ImageInputStream.  The image input stream should
     * be at the position of the faces within the file, which is immediately
     * after the header (see {@link DuffIO} for details regarding file
     * structure).
     *
     * @param iis      stream
     * @param numFaces number to read
     * @return an int array wherein each array entry is another int array
     *         representing a single face
     * @throws IOException
     */
    private static int[][] _readFaces(
            ImageInputStream iis, int numFaces) throws IOException
    {
        DuffIO._checkCount(iis, numFaces,
                (long) DuffIO.FACE_SIZE * DuffIO.INT_SIZE);
        // Each face is 3 ints, so numFaces faces occupy 12 * numFaces bytes.
        int[][] faces = new int[numFaces][DuffIO.FACE_SIZE];
        for (int i = 0; i < numFaces; ++i) {
            iis.readFully(faces[i], 0, DuffIO.FACE_SIZE);
        }
        return faces;
    }

    /**
     * Reads numVertices Vertices from the ImageInputStream.
     *
     * @param iis     stream
     * @param numVert number to read
     * @return an IPointSet object containing the vertices
     * @throws IOException
     */
    private static IPointSet _readVertices(
            ImageInputStream iis, int numVert) throws IOException
    {
        // Each vertex is 3 floats, so 12 bytes.
        DuffIO._checkCount(iis, numVert, DuffIO.VERTEX_DATA_SIZE);
        IPoint[] points = new IPoint[numVert];
        for (int i = 0; i < numVert; ++i) {
            float[] vert = new float[DuffIO.VERTEX_DIM];
            iis.readFully(vert, 0, DuffIO.VERTEX_DIM);
            points[i] = new PointND(vert);
        }
        return new IrregularPointSet(points);
    }

    /**
     * Reads n-dimensional floating point data from the ImageInputStream, which
     * is stored in a FloatTupleArrayAttribute.
     *
     * @param iis ImageInputStream for reading.
     * @param num number of objects to read
     * @param dim dimension of the data
     * @param id  name for the attribute
     * @return IAttribute representing the data.
     * @throws IOException
     */
    private static IAttribute _readFloatTupleArrayAttribute(
            ImageInputStream iis, int num, int dim, String id)
            throws IOException
    {
        // The size check uses INT_SIZE because a float also occupies 4 bytes.
        DuffIO._checkCount(iis, num, (long) dim * DuffIO.INT_SIZE);
        float[][] data = new float[num][dim];
        for (int i = 0; i < num; ++i) {
            iis.readFully(data[i], 0, dim);
        }
        return new FloatTupleArrayAttribute(id, data);
    }

    /**
     * Reads color attribute data and automatically adds an alpha term, which is
     * set to DEFAULT_ALPHA for all data.
     *
     * @param iis  image inpute stream to read
     * @param num  data size
     * @param id   identifier
     * @return FloatTupeArrayAttribute containing the 4-dimensional color
     * @throws IOException
     */
    private static IAttribute _readColorAttribute(
            ImageInputStream iis, int num, String id)
            throws IOException
    {
        // The file holds only 3 color floats per vertex, so 12 bytes per item are checked, not 16.
        DuffIO._checkCount(iis, num,
                (long) (DuffIO.COLOR_DIM - 1) * DuffIO.INT_SIZE);
        float[][] data = new float[num][DuffIO.COLOR_DIM];
        for (int i = 0; i < num; ++i) {
            iis.readFully(data[i], 0, DuffIO.COLOR_DIM - 1);
            // The fourth component is not in the file and is filled in memory with DEFAULT_ALPHA.
            data[i][DuffIO.COLOR_DIM - 1] = DuffIO.DEFAULT_ALPHA;
        }
        return new FloatTupleArrayAttribute(id, data);
    }

    /**
     * Reads an integers which make up an IntTupleArrayAttribute.
     *
     * @param iis ImageInputStream for reading.
     * @param num number of objects to read
     * @param dim dimension of the data
     * @param id  name for the attribute
     * @return IAttribute representing the data.
     * @throws IOException
     */
    private static IAttribute _readIntTupleArrayAttribute(
            ImageInputStream iis, int num, int dim, String id)
            throws IOException
    {
        DuffIO._checkCount(iis, num, (long) dim * DuffIO.INT_SIZE);
        int[][] data = new int[num][dim];
        for (int i = 0; i < num; ++i) {
            iis.readFully(data[i], 0, dim);
        }
        return new IntTupleArrayAttribute(id, data);
    }

    /**
     * Reads an unknown number of bytes into an ByteArrayAttribute.  Users
     * can either specifiy the number of bytes to read, or -1 to read until
     * end of stream.
     *
     * @param iis ImageInputStream for reading.
     * @param size  desired size, or -1 to read until end of stream
     * @param id  name for the attribute
     * @return IAttribute representing the data.
     * @throws IOException
     */
    private static IAttribute _readByteArrayAttribute(
            ImageInputStream iis, int size, String id) throws IOException
    {
        Vector data = new Vector();
        // Any size of zero or below, not only -1, falls through to reading until end of stream.
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                data.add(new Byte(iis.readByte()));
            }
        }
        else {
            int value;
            // read() returns 0 to 255 for data and -1 only at end of stream, so the sentinel
            // cannot collide with a real byte.
            while ((value = iis.read()) != -1) {
                data.add(new Byte((byte) value));
            }
        }
        byte[] out = new byte[data.size()];
        for (int i = 0; i < data.size(); ++i) {
            out[i] = ((Byte) data.get(i)).byteValue();
        }
        return new ByteArrayAttribute(id, out);
    }

    /**
     * Writes the vertex indices of each face in the faceSet as ints with the
     * image output stream.  Since this is for a Duff file, triangles are the
     * only supported face type; if the faces are not triangles, or there are
     * no faces, an IOException is thrown.
     *
     * @param ios image output stream to write data
     * @param faceSet      IFaceSet containing the faces to write
     * @throws IOException raised in the case of invalid face sizes
     */
    private static void _writeFacesToStream(ImageOutputStream ios,
                                            IFaceSet faceSet)
            throws IOException
    {
        if (faceSet.size() != 0) {
            // The size of face 0 is used for every face that is written.
            int faceSize = faceSet.getVertexIndices(0).length;
            int numFaces = faceSet.size();
            if (faceSize != DuffIO.FACE_SIZE) {
                throw new IOException("Error, face size does not make " +
                        "triangles.  Face size is " + faceSize +
                        ", but should be " + DuffIO.FACE_SIZE);
            }
            for (int i = 0; i < numFaces; ++i) {
                int[] verts = faceSet.getVertexIndices(i);
                ios.writeInts(verts, 0, faceSize);
            }
        }
        else {
            throw new IOException("There must be faces to write.");
        }
    }

    /**
     * Writes Vertices to disk.
     *
     * @param ios image output stream to write data
     * @param pointSet     IPointSet representing the vertices.
     * @throws IOException Vertices must be 3-dimensional.
     */
    private static void _writeVerticesToStream(
            ImageOutputStream ios, IPointSet pointSet)
            throws IOException
    {
        int dimension = pointSet.getPointDimensions();
        int numVertices = pointSet.size();
        if (dimension != DuffIO.VERTEX_DIM) {
            throw new IOException("Error, Vertices must be " +
                    DuffIO.VERTEX_DIM + ", these are " +
                    dimension + " dimensional.");
        }
        for (int i = 0; i < numVertices; ++i) {
            float[] vert = pointSet.getPoint(i);
            ios.writeFloats(vert, 0, dimension);
        }
    }

    /**
     * Writes any floating-point attribute to disk.  The attribute must have a
     * dimension of either 2 or 3, otherwise is is invalid for the duff file
     * format.
     *
     * @param ios image output stream to write data
     * @param attribute FloatTupleArrayAttribute to be written.
     * @throws IOException invalid FloatTupleArrayAttribute
     */
    private static void _writeFloatTupleArrayAttribute(
            ImageOutputStream ios, IAttribute attribute)
            throws IOException
    {
        if (!(attribute instanceof FloatTupleArrayAttribute)) {
            throw new IOException(
                    "Error, expected a FloatTupleArrayAttribute for attribute " +
                            attribute.getId());
        }
        FloatTupleArrayAttribute attributeCast =
                (FloatTupleArrayAttribute) attribute;
        // The dimension of the first tuple is used for all tuples, and the count is narrowed to
        // int.
        int dimension = attributeCast.getFloat(0).length;
        int numVertices = (int) attributeCast.size();
        // Only 3-D tuples (normals) and 2-D tuples (UVs) fit the file layout.
        if (dimension != DuffIO.VERTEX_DIM && dimension != DuffIO.UV_DIM) {
            throw new IOException("Error, attributes must be " +
                    DuffIO.VERTEX_DIM + "-D or " + DuffIO.UV_DIM + "-D, " +
                    "these are " + dimension + "-D");
        }
        for (int i = 0; i < numVertices; ++i) {
            float[] att = attributeCast.getFloat(i);
            ios.writeFloats(att, 0, dimension);
        }
    }

    /**
     * Writes color data to disk.  The actual color information is stored in
     * 3 dimensions.  An error is raised if the attribute does not have 3 or 4
     * dimensions.  In the case that 4 dimensions are present, the fourth
     * dimension is assumed to be alpha, which is not supported in the Duff
     * file format.
     *
     * @param ios image output stream for writing
     * @param attribute IAttribute representing the colors to be written
     * @throws IOException in the case of incorrect attribute dimensions
     */
    private static void _writeColorAttribute(
            ImageOutputStream ios, IAttribute attribute)
            throws IOException
    {
        if (!(attribute instanceof FloatTupleArrayAttribute)) {
            throw new IOException(
                    "Error, expected a FloatTupleArrayAttribute for attribute " +
                            attribute.getId());
        }
        FloatTupleArrayAttribute attributeCast =
                (FloatTupleArrayAttribute) attribute;
        int dimension = attributeCast.getFloat(0).length;
        int numVertices = (int) attributeCast.size();
        // Both 4-D (with alpha) and 3-D color tuples are accepted.
        if (dimension != DuffIO.COLOR_DIM && dimension != DuffIO.COLOR_DIM - 1) {
            throw new IOException("Error, color attributes must be " +
                    DuffIO.COLOR_DIM + "-D or " + DuffIO.COLOR_DIM +
                    "-D, " + "these are " + dimension + "-D");
        }
        // Only use the first three dimensions.
        for (int i = 0; i < numVertices; ++i) {
            float[] att = attributeCast.getFloat(i);
            // Only the first three components are written, so alpha is dropped. On reading it
            // comes back as DEFAULT_ALPHA.
            ios.writeFloats(att, 0, DuffIO.COLOR_DIM - 1);
        }
    }

    /**
     * Writes any n-dimensional integer attribute to disk where n is the
     * dimension of the IntTupleArrayAttribute.
     *
     * @param ios image output stream to write data
     * @param attribute IAttribute representing the data to be written
     * @throws IOException in the case of invalid attribute dimensions.
     */
    private static void _writeIntTupleArrayAttribute(
            ImageOutputStream ios, IAttribute attribute) throws IOException
    {
        if (!(attribute instanceof IntTupleArrayAttribute)) {
            throw new IOException(
                    "Error, expected a FloatTupleArrayAttribute for attribute " +
                            attribute.getId());
        }
        IntTupleArrayAttribute attributeCast =
                (IntTupleArrayAttribute) attribute;
        // Every tuple is written with the length of tuple 0.
        int dimension = attributeCast.getInt(0).length;
        int num = (int) attributeCast.size();
        for (int i = 0; i < num; ++i) {
            int[] att = attributeCast.getInt(i);
            ios.writeInts(att, 0, dimension);
        }
    }

    /**
     * Writes a ByteArrayAttribute to disk.
     *
     * @param ios image output stream to write data
     * @param attribute ByteArrayAttribute to write to disk
     * @throws IOException code raised if attribute is not a ByteArrayAttribute
     */
    private static void _writeByteArrayAttribute(
            ImageOutputStream ios, IAttribute attribute) throws IOException
    {
        if (!(attribute instanceof ByteArrayAttribute)) {
            throw new IOException(
                    "Error, expected a ByteArrayAttribute for attribute " +
                            attribute.getId());
        }
        ByteArrayAttribute attributeCast =
                (ByteArrayAttribute) attribute;
        // The whole array is written with no length prefix. Its size on reading is recovered from
        // the following offset or from end of stream.
        ios.write(attributeCast.getArrayCopy());
    }
}
