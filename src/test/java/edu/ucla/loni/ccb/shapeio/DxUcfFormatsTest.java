/*
 * Writes a triangulated square with per-vertex data to OpenDX and reads it back. UCF text with two
 * single-contour levels is copied through the contourio reader and writer in their required call
 * order. The same UCF is read as a surface through ShapeToolsReader, then written and read as
 * contours through UcfIO. Edge cases cover a level holding a contour with no points and data lines
 * that carry a fourth value.
 */
package edu.ucla.loni.ccb.shapeio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shapeio.dx.DxIO;
import edu.ucla.loni.ccb.shapeio.ucf.UcfIO;
import edu.ucla.loni.ccb.shapeio.util.ShapeToolsReader;
import edu.ucla.loni.contourio.ContourIO;
import edu.ucla.loni.contourio.ContourReader;
import edu.ucla.loni.ucf.plugin.UcfWriter;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OpenDX and UCF files: a surface with data through DxIO, UCF contours through the contourio
 * reader and writer, UCF shapes through UcfIO and the shape plug-ins.
 */
public class DxUcfFormatsTest {
	/**
	 * Two levels, each a four-point rectangle, at z 1 and z 2. A comment line sits between the
	 * width and height fields, and x = 1500.5 checks that fractional coordinates survive.
	 */
	private static final String UCF = "<width=>\n2048\n# two squares\n<height=>\n256\n<xrange=>\n0 2047\n"
		+ "<yrange=>\n0 255\n<zrange=>\n1 2\n<levels>\n2\n"
		+ "<level number=>\n1\n<point_num=>\n4\n<contour_data=>\n10 10 1\n1500.5 10 1\n1500.5 20 1\n10 20 1\n"
		+ "<end of level>\n"
		+ "<level number=>\n2\n<point_num=>\n4\n<contour_data=>\n10 10 2\n1500.5 10 2\n1500.5 20 2\n10 20 2\n"
		+ "<end of level>\n<end>\n";

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Resolves a file name inside the temporary folder.
	 */
	private String _path(String name) {
		return new File(_folder.getRoot(), name).getPath();
	}

	/**
	 * Rewrites in.ucf with the UCF text on every call and returns its path.
	 */
	private String _ucfFile() throws IOException {
		Files.write(new File(_path("in.ucf")).toPath(), UCF.getBytes(StandardCharsets.US_ASCII));
		return _path("in.ucf");
	}

	@Test
	public void dxSurfaceWithData() throws IOException {
		Shape shape = new ShapeImpl();
		// Rows are the x, y and z coordinates of four vertices of a unit square, with the last
		// vertex lifted to z = 0.5.
		IrregularPointSet points = new IrregularPointSet(new float[][] { { 0, 1, 1, 0 }, { 0, 0, 1, 1 },
			{ 0, 0, 0, 0.5f } });
		// A float value for each vertex, plus a string attribute that the read must return
		// unchanged.
		points.getAttributeSet().addAttribute(new FloatArrayAttribute("data", new float[] { 1, 2, 3, 4.25f }));
		points.getAttributeSet().addAttribute(new StringAttribute("data:dep", "positions"));
		// Two triangles split along the diagonal from vertex 0 to vertex 2. The shape's edges are
		// taken from this face set.
		CGALFaceSet faces = new CGALFaceSet(points, new int[][] { { 0, 1, 2 }, { 0, 2, 3 } });
		shape.setVertices(points);
		shape.setEdges(faces.getEdges());
		shape.setFaces(faces);
		shape.setId("square");

		DxIO.write(shape, _path("square.dx"));
		String text = new String(Files.readAllBytes(new File(_path("square.dx")).toPath()),
			StandardCharsets.US_ASCII);
		// The output must open with the positions array header: 4 items of 3 floats.
		assertTrue(text, text.startsWith("object 1 class array type float rank 1 shape 3 items 4 data follows\n"));
		// The output must also contain the field record that carries the shape id.
		assertTrue(text, text.contains("object \"square\" class field\ncomponent \"positions\" value 1\n"));

		// The read must restore the id, every coordinate, both faces and both vertex attributes.
		Shape back = DxIO.read(_path("square.dx"));
		assertEquals("square", back.getId());
		for (int d = 0; d < 3; d++)
			assertArrayEquals(points.getPoints()[d], back.getVertices().getPoints()[d], 0f);
		assertEquals(2, back.getFaces().size());
		assertArrayEquals(new int[] { 0, 2, 3 }, back.getFaces().getVertexIndices(1));
		assertArrayEquals(new float[] { 1, 2, 3, 4.25f },
			(float[]) back.getVertices().getAttributeSet().getAttribute("data").get(), 0f);
		assertEquals("positions", back.getVertices().getAttributeSet().getAttribute("data:dep").get());
	}

	@Test
	public void ucfContoursReadWrite() throws IOException {
		// Takes the first contour reader offered for the file, then gives it its own stream on
		// in.ucf.
		ContourReader reader = (ContourReader) ContourIO.getContourReaders(
			new FileImageInputStream(new File(_ucfFile()))).next();
		reader.setInput(new FileImageInputStream(new File(_path("in.ucf"))));
		assertEquals(2, reader.getNumberOfContourSets(false));

		UcfWriter writer = (UcfWriter) ContourIO.getContourWritersByFormatName("ucf").next();
		FileImageOutputStream out = new FileImageOutputStream(new File(_path("out.ucf")));
		writer.setOutput(out);
		// The writer is driven in order: sequence metadata, then prepare, write and end for each
		// set, then end of sequence. The stream is closed before the file is read back.
		writer.prepareWriteContourSetSequence(reader.getStreamMetadata());
		for (int set = 0; set < 2; set++) {
			writer.prepareWriteContourSet(reader.getContourSetMetadata(set));
			writer.writeToContourSet(reader.getContour(set, 0));
			writer.endWriteContourSet();
		}
		writer.endWriteContourSetSequence();
		out.close();

		reader.setInput(new FileImageInputStream(new File(_path("out.ucf"))));
		assertEquals(2, reader.getNumberOfContourSets(false));
		assertEquals(1, reader.getNumberOfContours(false, 1));
		DataBuffer contour = reader.getContour(1, 0);
		assertEquals(4, contour.getSize());
		// Each coordinate is its own bank of the buffer. Bank 0, element 1 is the second point's
		// x, 1500.5. Bank 2, element 3 is the fourth point's z, which is 2 on level 2.
		assertEquals(1500.5f, contour.getElemFloat(0, 1), 0f);
		assertEquals(2f, contour.getElemFloat(2, 3), 0f);

		// a contour of no points
		Files.write(new File(_path("empty.ucf")).toPath(), UCF.replace("<end of level>\n<level",
			"<point_num=>\n0\n<contour_data=>\n<end of level>\n<level").getBytes(StandardCharsets.US_ASCII));
		reader.setInput(new FileImageInputStream(new File(_path("empty.ucf"))), false);
		// Level 0 now holds the original four-point contour and the empty one, while level 1 is
		// unchanged.
		assertEquals(2, reader.getNumberOfContours(false, 0));
		assertEquals(0, reader.getContour(0, 1).getSize());
		assertEquals(4, reader.getContour(1, 0).getSize());
	}

	@Test
	public void ucfShapesReadWrite() throws IOException, Exception {
		// The file is read as a surface: 8 vertices, four from each level, and 8 faces.
		Shape surface = ShapeToolsReader.readShape(_ucfFile());
		assertEquals(FileTypes.LONI_UCF, FileTypes.getType(surface));
		assertEquals(8, surface.getVertices().size());
		assertEquals(8, surface.getFaces().size());
		assertArrayEquals(new int[] { 4, 2 }, surface.getGeometry().getCounts());
		// The width from the header is kept as an attribute of the shape.
		assertEquals(2048, surface.getAttributeSet().getAttribute(UcfIO.WIDTH).get());

		// Writing and reading through UcfIO gives contours instead of a surface. The x
		// coordinates, the level numbers 1 and 2, and the comment line must all come back, and the
		// second contour holds vertices 4 to 7.
		UcfIO.write(surface, _path("out.ucf"));
		Shape contours = UcfIO.read(_path("out.ucf"));
		assertArrayEquals(surface.getVertices().getPoints()[0], contours.getVertices().getPoints()[0], 0f);
		assertArrayEquals(new float[] { 1, 2 },
			(float[]) contours.getAttributeSet().getAttribute(UcfIO.LEVEL_NUMBERS).get(), 0f);
		IContourEdgeSet edges = (IContourEdgeSet) contours.getEdges();
		assertEquals(2, edges.numContours());
		assertArrayEquals(new int[] { 4, 5, 6, 7 }, edges.getContourVertexIndices(1));
		assertTrue(contours.getAttributeSet().getAttribute(UcfIO.COMMENTS).get().toString()
			.contains("# two squares"));

		// data lines after the first hold a fourth value: the points before keep their coordinates
		Files.write(new File(_path("wide.ucf")).toPath(), UCF.replaceAll("(?m)^(\\S+ \\S+ [12])$", "$1 7")
			.replaceFirst("10 10 1 7", "10 10 1").getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(surface.getVertices().getPoints()[0],
			UcfIO.read(_path("wide.ucf")).getVertices().getPoints()[0], 0f);
	}
}
