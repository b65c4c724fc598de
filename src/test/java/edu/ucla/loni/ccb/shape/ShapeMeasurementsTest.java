/*
 * Checks geometry measurements and attribute handling on a unit octahedron parsed from OFF text,
 * plus the version text printed by the library's About entry points. Each test parses the shared
 * OCTAHEDRON text through _read, and most then pass it through ShapeToMincPolygon.translate(),
 * after which the vertices carry normals and, when a face colour is set, per-vertex colours. The
 * curvature, Euler characteristic, centroid and normal checks all rest on the shape's symmetry:
 * its six vertices lie on the unit sphere around the origin.
 */
package edu.ucla.loni.ccb.shape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.geometry.AppendableIrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.measurements.GeometryMeasurements;
import edu.ucla.loni.ccb.shape.geometry.measurements.MeanCurvature;
import edu.ucla.loni.ccb.shape.geometry.measurements.PointSetMeasurements;
import edu.ucla.loni.ccb.shapeio.off.OffIO;
import edu.ucla.loni.ccb.shapetranslations.ShapeToMincPolygon;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/**
 * Attributes and measurements on a unit octahedron read from OFF.
 */
public class ShapeMeasurementsTest {
	/**
	 * Six vertices at plus or minus 1 on each axis and eight triangles, each joining one x vertex,
	 * one y vertex and one z vertex; the header gives 6 vertices, 8 faces and 12 edges, so V - E +
	 * F = 6 - 12 + 8 = 2.
	 */
	private static final String OCTAHEDRON = "OFF\n6 8 12\n1 0 0\n-1 0 0\n0 1 0\n0 -1 0\n0 0 1\n0 0 -1\n"
		+ "3 0 2 4\n3 2 1 4\n3 1 3 4\n3 3 0 4\n3 2 0 5\n3 1 2 5\n3 3 1 5\n3 0 3 5\n";

	private static Shape _read(String off) throws Exception {
		// The text is encoded as US-ASCII, so the reader sees one byte for each character.
		return OffIO.read(new ByteArrayInputStream(off.getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	public void normalsAndCurvature() throws Exception {
		Shape shape = new ShapeToMincPolygon(_read(OCTAHEDRON)).translate();
		float[][] points = shape.getVertices().getPoints();
		String normalsId = shape.getVertices().getCommonAttributeName(ShapeComponent.NORMAL_ATTRIBUTE);
		FloatTupleArrayAttribute normals =
			(FloatTupleArrayAttribute) shape.getVertices().getAttributeSet().getAttribute(normalsId);
		// For a point on the unit sphere around the origin the normal equals the position, so each
		// normal is compared with that vertex's column of the coordinate arrays, which are indexed
		// by dimension first.
		for (int v = 0; v < 6; v++)
			assertArrayEquals(new float[] { points[0][v], points[1][v], points[2][v] },
				normals.getFloat(v), 1e-6f);

		// The cotangent formula gives the curvature of the unit sphere at each vertex.
		float[] barycentric = new MeanCurvature(shape.getFaces()).calculate();
		// The second call chooses MeanCurvature.VORONOI_AREA instead of the default; on this
		// symmetric mesh the test expects both area choices to give the same value.
		float[] voronoi = new MeanCurvature(shape.getFaces(), MeanCurvature.VORONOI_AREA).calculate();
		for (int v = 0; v < 6; v++) {
			assertEquals(1.0f, barycentric[v], 1e-5f);
			assertEquals(1.0f, voronoi[v], 1e-5f);
		}
		try {
			// Vertex indices run from 0 to 5, so index 6 is out of range and must raise
			// IllegalArgumentException.
			new MeanCurvature(shape.getFaces()).calculate(6);
			fail("curvature at a vertex the shape does not have");
		} catch (IllegalArgumentException expected) {
		}
		// A single triangle is an open surface; the test expects Float.MAX_VALUE at its vertex 0
		// rather than a finite curvature.
		float[] open = new MeanCurvature(_read("OFF\n3 1 3\n0 0 0\n1 0 0\n0 1 0\n3 0 1 2\n").getFaces())
			.calculate();
		assertEquals(Float.MAX_VALUE, open[0], 0f);

		// 6 - 12 + 8 = 2, the value for a closed surface of genus 0.
		assertEquals(2, GeometryMeasurements.getEulerCharacteristic(shape));
		// The vertices come in opposite pairs, so their mean is the origin.
		assertArrayEquals(new float[] { 0, 0, 0 },
			GeometryMeasurements.computeCentroid(shape).getCoordinates(), 1e-6f);

		// an empty point set adds nothing to the extrema of the others
		float[][] extrema = PointSetMeasurements.extrema(new IPointSet[] { new AppendableIrregularPointSet(3),
			new IrregularPointSet(new float[][] { { -2, -1 }, { -3, -4 }, { 0, 1 } }) });
		// Each row of extrema is one dimension's minimum and maximum: the x values -2 and -1 give
		// {-2, -1}, and the y values -3 and -4 give {-4, -3}.
		assertArrayEquals(new float[] { -2, -1 }, extrema[0], 0f);
		assertArrayEquals(new float[] { -4, -3 }, extrema[1], 0f);
	}

	@Test
	public void attributesTravelWithTheShape() throws Exception {
		// a single colour is given to each of the 6 vertices, not to each of the 8 faces
		ShapeToMincPolygon coloured = new ShapeToMincPolygon(_read(OCTAHEDRON));
		coloured.setFaceColor(new float[] { 1, 0, 0, 1 });
		// A single RGBA colour spread over the faces still yields one colour row for each of the 6
		// vertices.
		assertEquals(6, ((float[][]) coloured.translate().getVertices().getAttributeSet()
			.getAttribute("VertexColors").get()).length);

		Shape shape = new ShapeToMincPolygon(_read(OCTAHEDRON)).translate();
		ByteArrayOutputStream off = new ByteArrayOutputStream();
		OffIO.write(shape, off);
		String text = off.toString("US-ASCII");
		// With normals present the writer emits the NOFF header, and each vertex line holds the
		// position and then the normal, each value followed by a space: vertex 0 at (1, 0, 0) has
		// normal (1, 0, 0).
		assertTrue(text, text.startsWith("NOFF\n6 8 12\n1 0 0 1 0 0 \n"));
		Shape back = _read(text);
		FloatTupleArrayAttribute normals =
			(FloatTupleArrayAttribute) back.getVertices().getAttributeSet().getAttribute("VertexNormals");
		// Reading the written text back stores the normals under VertexNormals; vertex 5 at (0, 0,
		// -1) must return its normal with zero tolerance.
		assertArrayEquals(new float[] { 0, 0, -1 }, normals.getFloat(5), 0f);

		// An array attribute must hold one value for each element of the component it is bound to.
		shape.getVertices().setAttributeSet(shape.getVertices().getAttributeSet());
		// Six values for six vertices is accepted.
		shape.getVertices().getAttributeSet().addAttribute(new FloatArrayAttribute("thickness", new float[6]));
		try {
			// Five values for six vertices must raise IllegalArgumentException.
			shape.getVertices().getAttributeSet().addAttribute(new FloatArrayAttribute("depth", new float[5]));
			fail("an attribute of 5 values was bound to 6 vertices");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aboutMains() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The autoflushing stream sends each printed line into the buffer, so both main methods'
		// output can be compared as one string.
		System.setOut(new PrintStream(printed, true));
		try {
			About.main(new String[0]);
			edu.ucla.loni.ccb.shape.data.About.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main still gives later tests the real console.
			System.setOut(out);
		}
		// Platform line separators are turned into \n first, so the expected text holds on any
		// system.
		assertEquals("ShapeTools library version " + About.version() + " (uses DXJava library version: "
			+ edu.ucla.loni.ccb.dx.About.version() + ")\nShapeTools DataReaderWriter library version 1.0.0d1\n",
			printed.toString().replace(System.lineSeparator(), "\n"));
		assertEquals("1.3.3d0", About.version());
	}
}
