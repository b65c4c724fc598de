/*
 * Round-trips a tetrahedron through each shape format: the geometry is read from OFF or VTK text
 * written into a temporary folder, written out through ShapeToolsWriter or a format's IO class,
 * and read back either directly or through the plug-in registry. _readThroughPlugins asserts which
 * reader the registry offers first for a file, so each round trip also checks format detection;
 * _assertTetrahedron then compares coordinates, face index order and the count of undirected edges
 * with POINTS and FACES. Other tests cover header attributes kept across a write, MINC vertex
 * colours, line contours, byte order in DataReader and the refusal of files in a foreign format.
 */
package edu.ucla.loni.ccb.shapeio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.ByteArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.DoubleArrayAttribute;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.geometry.IContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shapeio.ccbbm.plugin.BmShapeReader;
import edu.ucla.loni.ccb.shapeio.duff.DuffIO;
import edu.ucla.loni.ccb.shapeio.duff.plugin.DuffShapeReader;
import edu.ucla.loni.ccb.shapeio.duff.plugin.DuffShapeWriter;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincAsciiLineShapeReader;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincAsciiPolygonShapeReader;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincBinaryPolygonShapeReader;
import edu.ucla.loni.ccb.shapeio.off.OffIO;
import edu.ucla.loni.ccb.shapeio.off.plugin.OffAsciiShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeIORegistry;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.tm.TmIO;
import edu.ucla.loni.ccb.shapeio.tm.plugin.TmAsciiShapeReader;
import edu.ucla.loni.ccb.shapeio.util.ShapeToolsWriter;
import edu.ucla.loni.ccb.shapeio.vtk.VtkIO;
import edu.ucla.loni.ccb.shapeio.vtk.plugin.VtkAsciiUnstructuredGridShapeReader;
import edu.ucla.loni.ccb.shapetranslations.ShapeToMincPolygon;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads and writes a tetrahedron in each format the plug-ins offer and reads back the same points
 * and faces.
 */
public class ShapeFormatsTest {
	/**
	 * Coordinates are stored by dimension: POINTS[0] holds the x of all four vertices, so vertex 1
	 * is (1, 0, 0) and vertex 3 is (0, 0, 1).
	 */
	private static final float[][] POINTS = { { 0, 1, 0, 0 }, { 0, 0, 1, 0 }, { 0, 0, 0, 1 } };
	/**
	 * Each face lists its vertex indices in the order the file gives them; together the four faces
	 * use 6 distinct edges.
	 */
	private static final int[][] FACES = { { 0, 2, 1 }, { 0, 1, 3 }, { 0, 3, 2 }, { 1, 2, 3 } };
	/**
	 * The header gives 4 vertices, 4 faces and 6 edges; the line starting with # checks that
	 * comment lines are skipped.
	 */
	private static final String OFF = "OFF\n# a tetrahedron\n4 4 6\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n"
		+ "3 0 2 1\n3 0 1 3\n3 0 3 2\n3 1 2 3\n";
	/**
	 * CELLS 4 16 counts 4 cells of 1 length value plus 3 indices each, and cell type 5 is the VTK
	 * triangle.
	 */
	private static final String VTK = "# vtk DataFile Version 3.0\ntetrahedron\nASCII\n"
		+ "DATASET UNSTRUCTURED_GRID\nPOINTS 4 float\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n\n"
		+ "CELLS 4 16\n3 0 2 1\n3 0 1 3\n3 0 3 2\n3 1 2 3\n\nCELL_TYPES 4\n5\n5\n5\n5\n";

	/**
	 * A fresh folder for each test, so files of the same name in different tests do not collide.
	 */
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Writes the text as US-ASCII bytes and returns the file, used for inputs.
	 */
	private File _file(String name, String text) throws IOException {
		File file = new File(_folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	/**
	 * Only builds the path without creating a file; used for outputs the writers create.
	 */
	private String _path(String name) {
		return new File(_folder.getRoot(), name).getPath();
	}

	/** Reads a file through the first registered reader that accepts it. */
	private Shape _readThroughPlugins(String path, Class expectedReader) throws IOException {
		ImageInputStream iis = new FileImageInputStream(new File(path));
		// The registry probes the open stream to list the readers that accept it.
		Iterator readers = ShapePluginIO.getShapeReaders(iis);
		assertTrue("no reader accepts " + path, readers.hasNext());
		ShapeReader reader = (ShapeReader) readers.next();
		// The exact reader class is asserted, so a file caught by a reader of another format fails
		// here.
		assertEquals(expectedReader, reader.getClass());
		// The same stream the registry probed is handed to the reader, so the probe must leave it
		// at its start, as otherFormatRefused checks.
		reader.setInput(iis, false);
		return reader.getShape();
	}

	private static void _assertTetrahedron(Shape shape) {
		float[][] points = shape.getVertices().getPoints();
		// One row for each of the three dimensions.
		assertEquals(3, points.length);
		for (int dim = 0; dim < 3; dim++)
			assertArrayEquals(POINTS[dim], points[dim], 1e-6f);
		IFaceSet faces = shape.getFaces();
		assertEquals(FACES.length, faces.size());
		for (int f = 0; f < FACES.length; f++)
			assertArrayEquals(FACES[f], faces.getVertexIndices(f));
		// A tetrahedron has 6 edges, each shared by two faces and counted once.
		assertEquals(6, shape.getEdges().countUndirectedEdges());
	}

	@Test
	public void offReadWrite() throws IOException {
		Shape shape = OffIO.read(_file("in.off", OFF).getPath());
		_assertTetrahedron(shape);
		// The file type is derived from the shape that OffIO produced.
		assertEquals(FileTypes.GEOMVIEW_OFF, FileTypes.getType(shape));

		ShapeToolsWriter.write(shape, "off", _path("out.off"));
		// The written file must be taken by the OFF text reader, not by any other registered
		// reader.
		_assertTetrahedron(_readThroughPlugins(_path("out.off"), OffAsciiShapeReader.class));

		// four-dimensional vertices
		Shape four = OffIO.read(_file("in4.off", "4OFF\n4 4 6\n0 0 0 2\n1 0 0 2\n0 1 0 2\n0 0 1 2\n"
			+ OFF.substring(OFF.indexOf("3 0 2 1"))).getPath());
		// The 4OFF header gives each vertex a fourth coordinate, here 2; the face lines are reused
		// from OFF by cutting it at the first face. The write and read back must keep four
		// dimension rows.
		ShapeToolsWriter.write(four, "off", _path("out4.off"));
		float[][] points = OffIO.read(_path("out4.off")).getVertices().getPoints();
		assertEquals(4, points.length);
		// The fourth coordinate of all four vertices survives as 2 with zero tolerance.
		assertArrayEquals(new float[] { 2, 2, 2, 2 }, points[3], 0f);
	}

	@Test
	public void vtkReadWrite() throws IOException {
		// VTK input is picked by the unstructured grid reader.
		Shape shape = _readThroughPlugins(_file("in.vtk", VTK).getPath(),
			VtkAsciiUnstructuredGridShapeReader.class);
		_assertTetrahedron(shape);

		VtkIO.write(shape, _path("out.vtk"));
		Shape back = VtkIO.read(_path("out.vtk"));
		_assertTetrahedron(back);
		// The second line of the VTK file, the title, is kept as the shape's Header attribute and
		// written back.
		assertEquals("tetrahedron", back.getAttributeSet().getAttribute("Header").get());
	}

	@Test
	public void tmReadWrite() throws IOException {
		// The TM writer takes only ImageOutputStreams: ShapeToolsWriter falls back to one.
		ShapeToolsWriter.write(OffIO.read(_file("in.off", OFF).getPath()), FileTypes.LONI_TRI,
			_path("out.tm"));
		// The TM text starts with the counts of vertices and faces and then the first vertex, each
		// value followed by a space.
		assertTrue(new String(Files.readAllBytes(new File(_path("out.tm")).toPath()),
			StandardCharsets.US_ASCII).startsWith("4 4 \n0 0 0 \n"));
		_assertTetrahedron(TmIO.read(_path("out.tm")));
		// The same file is read both by TmIO and through the registry, which must pick the TM
		// reader.
		_assertTetrahedron(_readThroughPlugins(_path("out.tm"), TmAsciiShapeReader.class));
	}

	@Test
	public void duffReadWrite() throws IOException {
		Shape shape = OffIO.read(_file("in.off", OFF).getPath());
		// Scans for plug-ins before asking for writers by format name.
		ShapePluginIO.scanForPlugins();
		Iterator writers = ShapePluginIO.getShapeWritersByFormatName("duff");
		// Exactly one writer is registered under the name duff.
		assertTrue(writers.next() instanceof DuffShapeWriter);
		assertFalse(writers.hasNext());

		// the header's version and orientation, as read() gives them, are written back
		shape.getAttributeSet().addAttribute(new ByteArrayAttribute(DuffIO.VERSION_ATTRIBUTE_ID,
			new byte[] { 1, 0, 0, 2 }));
		// Four orientation values, stored under the attribute id that DuffIO reads back.
		shape.getAttributeSet().addAttribute(new DoubleArrayAttribute(DuffIO.ORIENTATION_ATTRIBUTE_ID,
			new double[] { 0, 1, 0, 0 }));
		ShapeToolsWriter.write(shape, "duff", _path("out.dfs"));
		Shape back = _readThroughPlugins(_path("out.dfs"), DuffShapeReader.class);
		_assertTetrahedron(back);
		// The version bytes and orientation values are compared exactly after the file is read
		// back.
		assertArrayEquals(new byte[] { 1, 0, 0, 2 },
			(byte[]) back.getAttributeSet().getAttribute(DuffIO.VERSION_ATTRIBUTE_ID).get());
		assertArrayEquals(new double[] { 0, 1, 0, 0 },
			(double[]) back.getAttributeSet().getAttribute(DuffIO.ORIENTATION_ATTRIBUTE_ID).get(), 0);
	}

	@Test
	public void bmReadWrite() throws IOException {
		Shape shape = OffIO.read(_file("in.off", OFF).getPath());
		// CCBBM output is chosen by file type rather than by format name.
		ShapeToolsWriter.write(shape, FileTypes.CCBBM, _path("out.bm"));
		String text = new String(Files.readAllBytes(new File(_path("out.bm")).toPath()),
			StandardCharsets.US_ASCII);
		// The header line is followed directly by a comment line starting with #.
		assertTrue(text, text.startsWith("CCBBM 1.0\n#"));
		// The line for vertex 3 at (0, 0, 1) is followed directly by a line ending in the first
		// face's indices 0 2 1.
		assertTrue(text, text.contains("\nVertex 3 0 0 1\n3 0 0 2 1\n"));

		Shape back = _readThroughPlugins(_path("out.bm"), BmShapeReader.class);
		_assertTetrahedron(back);
		assertEquals(FileTypes.CCBBM, FileTypes.getType(back));
	}

	@Test
	public void mincPolygonReadWrite() throws IOException {
		// The translation adds vertex normals, which the MINC polygon output carries.
		Shape shape = new ShapeToMincPolygon(OffIO.read(_file("in.off", OFF).getPath())).translate();

		ShapeToolsWriter.write(shape, FileTypes.MINC_ASCII_OBJ, _path("ascii.obj"));
		Shape ascii = _readThroughPlugins(_path("ascii.obj"), MincAsciiPolygonShapeReader.class);
		_assertTetrahedron(ascii);
		// The normals survive the write and read back of the text form.
		assertTrue(ascii.getVertices().getAttributeSet().hasAttribute("VertexNormals"));

		// The binary form of the same shape must be detected by the binary polygon reader.
		ShapeToolsWriter.write(shape, FileTypes.MINC_BINARY_OBJ, _path("binary.obj"));
		_assertTetrahedron(_readThroughPlugins(_path("binary.obj"), MincBinaryPolygonShapeReader.class));
	}

	@Test
	public void mincBinaryColoursReadBackAsWritten() throws IOException {
		ShapeToMincPolygon translation = new ShapeToMincPolygon(OffIO.read(_file("in.off", OFF).getPath()));
		// RGBA components, with alpha 1.
		translation.setFaceColor(new float[] { 0.1f, 0.2f, 0.9f, 1 });
		Shape shape = translation.translate();
		ShapeToolsWriter.write(shape, FileTypes.MINC_BINARY_OBJ, _path("colours.obj"));
		// A tolerance of 1/255 lets each component differ by one step of an 8-bit scale.
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.9f, 1 },
			_vertexColour(_readThroughPlugins(_path("colours.obj"), MincBinaryPolygonShapeReader.class)), 1 / 255f);

		// no vertex colours: the shared default grey
		shape.getVertices().getAttributeSet().removeAttribute("VertexColors");
		// The same shape is written again, so only the missing colour attribute differs from the
		// first file.
		ShapeToolsWriter.write(shape, FileTypes.MINC_BINARY_OBJ, _path("grey.obj"));
		assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f, 1 },
			_vertexColour(_readThroughPlugins(_path("grey.obj"), MincBinaryPolygonShapeReader.class)), 1 / 255f);
	}

	private static float[] _vertexColour(Shape shape) {
		// Takes the RGBA row of vertex 3; each vertex has one row of four components.
		return ((float[][]) shape.getVertices().getAttributeSet().getAttribute("VertexColors").get())[3];
	}

	@Test
	public void mincLinesReadWrite() throws IOException {
		// Four corners of a unit square and two polylines that share vertex 2: the index list 0 1
		// 2 2 3 is split at end positions 3 and 5 into {0, 1, 2} and {2, 3}.
		File in = _file("in.obj", "L 1 4\n0 0 0\n1 0 0\n1 1 0\n0 1 0\n\n2\n0 1 1 1 1\n3 5\n0 1 2 2 3\n");
		Shape lines = _readThroughPlugins(in.getPath(), MincAsciiLineShapeReader.class);

		ShapeToolsWriter.write(lines, FileTypes.MINC_LINES_OBJ, _path("out.obj"));
		Shape back = _readThroughPlugins(_path("out.obj"), MincAsciiLineShapeReader.class);
		// The x row of the four points: (0, 0), (1, 0), (1, 1), (0, 1).
		assertArrayEquals(new float[] { 0, 1, 1, 0 }, back.getVertices().getPoints()[0], 0f);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, back.getVertices().getPoints()[1], 0f);
		// A line shape's edges come back as a contour edge set, one contour for each polyline.
		IContourEdgeSet contours = (IContourEdgeSet) back.getEdges();
		assertEquals(2, contours.numContours());
		assertArrayEquals(new int[] { 0, 1, 2 }, contours.getContourVertexIndices(0));
		assertArrayEquals(new int[] { 2, 3 }, contours.getContourVertexIndices(1));
	}

	@Test
	public void dataReaderReadsTheByteOrderSet() throws IOException {
		// 20 bytes: an int and a float of 4 bytes each, two shorts of 2 bytes and a double of 8.
		ByteBuffer values = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
		values.putInt(1).putFloat(2.5f).putShort((short) -3).putShort((short) 65000).putDouble(0.25);
		File file = new File(_folder.getRoot(), "values.bin");
		Files.write(file.toPath(), values.array());
		DataReader reader = DataReaderWriterFactory.getDataReader(file);
		// Set before the first read, since the values were written little-endian and would
		// otherwise be misread.
		reader.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, reader.readInt());
		assertEquals(2.5f, reader.readFloat(), 0f);
		assertEquals(-3, reader.readShort());
		// 65000 was written as the short -536 (65000 - 65536); reading it unsigned gives 65000
		// back.
		assertEquals(65000, reader.readUnsignedShort());
		assertEquals(0.25, reader.readDouble(), 0);
		reader.close();
	}

	@Test
	public void otherFormatRefused() throws IOException {
		File off = _file("in.off", OFF);
		// Every registered reader provider is asked about the OFF file; only the one that creates
		// the OFF text reader may accept it.
		Iterator spis = ShapeIORegistry.getInstance().getServiceProviders(ShapeReaderSpi.class, true);
		while (spis.hasNext()) {
			ShapeReaderSpi spi = (ShapeReaderSpi) spis.next();
			// A new stream for each provider, so each probe starts at byte 0.
			ImageInputStream iis = new FileImageInputStream(off);
			assertEquals(spi.getClass().getName(), spi.createReaderInstance() instanceof OffAsciiShapeReader,
				spi.canDecodeInput(iis));
			// A provider's probe must return the stream to its start, since the same stream is
			// then given to the reader.
			assertEquals("the probe resets the stream", 0, iis.getStreamPosition());
		}
		// Plain text that matches no format leaves the registry with no reader.
		assertFalse(ShapePluginIO.getShapeReaders(
			new FileImageInputStream(_file("note.txt", "just some text\n"))).hasNext());
		try {
			// The TM reader must throw IOException on an OFF file rather than return a shape.
			TmIO.read(off.getPath());
			fail("an OFF file read as TM");
		} catch (IOException expected) {
		}
		try {
			// The OFF reader must throw IOException on a VTK file.
			OffIO.read(_file("in.vtk", VTK).getPath());
			fail("a VTK file read as OFF");
		} catch (IOException expected) {
		}
	}
}
