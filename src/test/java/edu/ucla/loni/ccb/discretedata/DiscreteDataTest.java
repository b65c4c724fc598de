/*
 * Copies the pixels of a small RGB image into float discrete data with three values per sample,
 * checks that converting back gives the same pixels, and checks that nearest-neighbour lookup on
 * that data picks the nearest sample and gives zeros off the grid. It also samples a translation
 * on a regular grid and checks the vertices and faces of the resulting deformation grid.
 */
package edu.ucla.loni.ccb.discretedata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.ucla.loni.ccb.discretedata.models.DataPrecision;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.impl.SampleDescriptorImpl;
import edu.ucla.loni.ccb.discretedata.util.ImageDiscreteDataOperations;
import edu.ucla.loni.ccb.discretedata.util.ShapeDiscreteDataOperations;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.math.functions.DataInterpolatorNN;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * Discrete data over an image's pixels and over a sampled function, and their operations.
 */
public class DiscreteDataTest {

	@Test
	public void imageDataAndNearestNeighbour() {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				image.setRGB(x, y, (40 * x) << 16 | (100 * y) << 8 | (x + 3 * y));
		IDiscreteData data = DiscreteDataFactory.create(SampleDescriptorFactory.create2D(3, 2),
			DataPointFactory.create(DataPrecision.FLOAT, 3));
		ImageDiscreteDataOperations.toDiscreteData(image, data);

		BufferedImage back = ImageDiscreteDataOperations.createBufferedImage(data, false);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				assertEquals(image.getRGB(x, y), back.getRGB(x, y));

		DataInterpolatorNN nearest = new DataInterpolatorNN(data);
		float[] rgb = new float[3];
		// The point (1.2, 0.8) is nearest to sample (1,1), which holds the channels 40, 100 and 4
		// set in the fill above.
		nearest.evaluate(new float[] { 1.2f, 0.8f }, rgb);
		assertArrayEquals(new float[] { 40, 100, 4 }, rgb, 0f);
		// x = -3 lies outside the three-column grid, so all three outputs come back as zero.
		nearest.evaluate(new float[] { -3, 0 }, rgb);
		assertArrayEquals(new float[] { 0, 0, 0 }, rgb, 0f);
	}

	@Test
	public void sampledWarpAsDeformationGrid() {
		IDiscreteData data = DiscreteDataFactory.sample(new Translation(new float[] { 5, 0 }),
			new SampleDescriptorImpl(new double[] { 0, 10 }, new double[] { 1, 2 }, new int[] { 3, 2 }));
		Shape grid = ShapeDiscreteDataOperations.createDeformationGrid(data);

		float[][] points = grid.getVertices().getPoints();
		assertArrayEquals(new float[] { 5, 6, 7, 5, 6, 7 }, points[0], 0f);
		assertArrayEquals(new float[] { 10, 10, 10, 12, 12, 12 }, points[1], 0f);
		// The 3 by 2 grid has two cells and four faces in all. Face 2 joins vertex 1 at (6,10),
		// vertex 2 at (7,10) and vertex 5 at (7,12).
		assertEquals(4, grid.getFaces().size());
		assertArrayEquals(new int[] { 1, 2, 5 }, grid.getFaces().getVertexIndices(2));
	}
}
