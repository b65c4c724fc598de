/*
 * Checks small numeric routines against values worked out by hand: cubic and linear spline
 * interpolation, the two false discovery rate thresholds, a bivariate polynomial and its partials,
 * a 2 by 2 determinant, and geodesic means of identical unit vectors. It also round-trips a
 * parameter block through its text form, and builds a binary AIR file whose printed matrix is
 * compared with the output of main and with toString.
 */
package edu.ucla.loni.ccb.shape.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.ucla.bmap.air.AIRLinearTransformation;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.parameterization.ParameterBlockIO;
import edu.ucla.loni.ccb.shape.math.functions.BivariatePolynomial;
import edu.ucla.loni.ccb.shape.math.statistics.FalseDiscoveryRate;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Splines, false discovery rate, bivariate polynomials, determinants, geodesic means, parameter
 * block files and AIR transformation files.
 */
public class NumericsTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void splinesInterpolate() throws Exception {
		float[] x = { 0, 1, 2 };
		float[][] y = { { 0, 1, 0 }, { 3, 5, 7 } };
		// The natural cubic spline (order 2) through (0,0) (1,1) (2,0) is 1.5x - 0.5x^3 on [0,1].
		float[][] cubic = SplineInterpolation.InterpolateBySplines(x, y, new float[] { 0, 0.5f, 1, 1.5f }, 2);
		// At 0.5 the spline gives 1.5 times 0.5 minus 0.5 times 0.125, which is 0.6875. The data
		// are mirror-symmetric about x = 1, so 1.5 gives the same value. The second row, 3, 5, 7,
		// is a straight line, so the spline is 3 + 2x.
		assertArrayEquals(new float[] { 0, 0.6875f, 1, 0.6875f }, cubic[0], 1e-5f);
		assertArrayEquals(new float[] { 3, 4, 5, 6 }, cubic[1], 1e-5f);
		// Order 1 interpolates linearly, so halfway between (0,0) and (1,1) the result is 0.5.
		float[][] linear = ThreadedSplineInterpolation.InterpolateBySplines(x, y, new float[] { 0.5f }, 1);
		assertEquals(0.5f, linear[0][0], 1e-5f);
	}

	@Test
	public void falseDiscoveryRate() {
		float[] p = { 0.042f, 0.001f, 0.06f, 0.008f, 0.039f, 0.205f, 0.041f, 0.074f };
		FalseDiscoveryRate fdr = new FalseDiscoveryRate();
		// Sorted, the p values are 0.001, 0.008, 0.039 and so on, and the i-th is compared with i
		// times 0.05 / 8. 0.001 ≤ 0.00625 and 0.008 ≤ 0.0125, but 0.039 > 0.01875 and no later
		// value passes, so the threshold is 0.008. With the harmonic sum 2.718, the step shrinks
		// to about 0.0023 and only 0.001 passes.
		assertEquals(0.008f, fdr.findThreshold(p, 0.05f, false), 0f);
		// Benjamini & Yekutieli divide q by 1 + 1/2 + ... + 1/8.
		assertEquals(0.001f, fdr.findThreshold(p, 0.05f, true), 0f);
		// Returns the indices, in input order, of the p values at or below 0.008: index 1 (0.001)
		// and index 3 (0.008).
		assertArrayEquals(new int[] { 1, 3 }, fdr.findSignificantMeasurements(p, 0.05f, false));
	}

	@Test
	public void bivariatePolynomialAndPartials() {
		// p(u,v) = 1 + 2u + 3v + 4uv
		BivariatePolynomial p = new BivariatePolynomial(2, 2, new double[] { 1, 2, 3, 4 });
		assertEquals(1, p.getOutputDimension());
		float[] out = new float[1];
		p.evaluate(new float[] { 2, 3 }, out);
		assertEquals(1 + 4 + 9 + 24, out[0], 0f);
		// The derivative with respect to u is 2 + 4v, which is 14 at v = 3. The derivative with
		// respect to v is 3 + 4u, which is 11 at u = 2.
		p.getPartial(BivariatePolynomial.U_INDEX).evaluate(new float[] { 2, 3 }, out);
		assertEquals(2 + 12, out[0], 0f);
		p.getPartial(BivariatePolynomial.V_INDEX).evaluate(new float[] { 2, 3 }, out);
		assertEquals(3 + 8, out[0], 0f);
	}

	@Test
	public void determinantAndGeodesicMean() throws Exception {
		// The determinant is 1 times 4 minus 2 times 3, which is -2.
		assertEquals(-2f, MatrixDeterminant.getDeterminant(new float[][] { { 1, 2 }, { 3, 4 } }), 0f);

		// identical vectors on the z axis: a zero tangent mean at the pole
		assertArrayEquals(new double[] { 0, 0, 1 },
			new VectorMeanDouble().geodesicMean(new double[][] { { 0, 0, 1 }, { 0, 0, 1 } }), 1e-9);
		// The float version must give the same pole as the double version.
		assertArrayEquals(new float[] { 0, 0, 1 },
			new VectorMeanFloat().geodesicMean(new float[][] { { 0, 0, 1 }, { 0, 0, 1 } }), 1e-6f);
	}

	@Test
	public void parameterBlockReadWrite() throws Exception {
		// a parameter of no values, then one of two
		ParameterBlock block = new ParameterBlock(new Parameter("Empty", "1", new float[0]));
		// Block equality covers both parameters, so the one with no values must survive the round
		// trip too.
		block.add(new Parameter("Scale", "1", new float[] { 2, 0.5f }));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ParameterBlockIO.write(block, out);
		// The block is written as US-ASCII text and parsed back from that text.
		assertEquals(block, ParameterBlockIO.read(new BufferedReader(new StringReader(out.toString("US-ASCII")))));
	}

	@Test
	public void airFileMatrix() throws Exception {
		// Column-major scale 2 and translation (10, 20, 30); the second image's x voxels are 2 mm.
		ByteBuffer air = ByteBuffer.allocate(720).order(ByteOrder.LITTLE_ENDIAN);
		// The 16 matrix doubles fill the first 128 bytes column by column: diagonal 2, with the
		// translation in the last column.
		double[] columns = { 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 2, 0, 10, 20, 30, 1 };
		for (int i = 0; i < 16; i++)
			air.putDouble(8 * i, columns[i]);
		air.putInt(256, 16);
		air.putDouble(272, 1).putDouble(280, 1).putDouble(288, 1);
		air.putDouble(440, 2).putDouble(448, 1).putDouble(456, 1);
		File file = _folder.newFile("t.air");
		Files.write(file.toPath(), air.array());

		// System.out is swapped so that what main prints can be captured. It is restored in
		// finally so a failure cannot leave later tests printing into the buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AIRLinearTransformation.main(new String[] { file.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// The printed rows hold 0.5 and offsets -5, -10 and -15, the inverse of scale 2 with
		// translation (10, 20, 30). The first row has 0.25 where the second image's x voxel size
		// is 2.
		assertEquals("0.25 0.0 0.0 -5.0\n0.0 0.5 0.0 -10.0\n0.0 0.0 0.5 -15.0\n0.0 0.0 0.0 1.0\n",
			printed.toString().replace(System.lineSeparator(), "\n"));
		// An instance built from the same file must give the same text from toString as main
		// printed.
		assertEquals(printed.toString().replace(System.lineSeparator(), "\n"),
			new AIRLinearTransformation(file.getPath()).toString());
	}
}
