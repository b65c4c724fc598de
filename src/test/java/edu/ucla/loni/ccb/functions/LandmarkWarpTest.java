/*
 * Builds known transforms, maps a fixed set of landmarks through them, and checks that each linear
 * estimator returns a transform of the same class that agrees with the original at a point outside
 * the landmarks. Each spline basis must send every reference landmark onto its target. Linear and
 * thin-plate warps are written with FunctionIO and must read back equal. The example programs and
 * About are run in child JVMs inside a temporary folder, and a grey image is warped through a zero
 * translation.
 */
package edu.ucla.loni.ccb.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.ucla.loni.ccb.functions.app.FunctionAppUtil;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.estimation.FunctionEstimatorFactory;
import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;
import edu.ucla.loni.ccb.functions.estimation.LinearFunctionEstimatorType;
import edu.ucla.loni.ccb.functions.examples.LandmarkWarpUsageExamples;
import edu.ucla.loni.ccb.functions.examples.SimpleSplineWarpExample2D;
import edu.ucla.loni.ccb.functions.io.FunctionIO;
import edu.ucla.loni.ccb.shape.math.functions.AffineTransform;
import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import edu.ucla.loni.ccb.shape.math.functions.LinearTransform;
import edu.ucla.loni.ccb.shape.math.functions.Rotation3D;
import edu.ucla.loni.ccb.shape.math.functions.Scale;
import edu.ucla.loni.ccb.shape.math.functions.SimilarityTransform;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The warp library: each estimator recovers its own kind of transform from landmarks, warps go
 * to .lmw files and back, and the example programs run.
 */
public class LandmarkWarpTest {
	/** Reference landmarks, one row a point. */
	private static final float[][] REFERENCE = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 },
		{ 1, 1, 1 }, { 2, -1, 0.5f } };
	/**
	 * NOVEL is not one of the landmarks, so agreement there tests the recovered transform itself
	 * and not only its fit to the data.
	 */
	private static final float[] NOVEL = { 0.3f, -0.7f, 1.9f };

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * Maps each row of points through f into a new array sized by f's output dimension. The input
	 * rows are read, never written.
	 */
	private static float[][] _apply(IFunction f, float[][] points) {
		float[][] mapped = new float[points.length][f.getOutputDimension()];
		for (int i = 0; i < points.length; i++)
			f.evaluate(points[i], mapped[i]);
		return mapped;
	}

	/** A transform of each kind the linear estimators offer, by estimator. */
	private static Map<LinearFunctionEstimatorType, IFunction> _linearTransforms() {
		// A rotation of 0.5 radians about the z axis. The same rotation and translation objects
		// are shared by every entry below.
		double c = Math.cos(0.5), s = Math.sin(0.5);
		Rotation3D rotation = new Rotation3D(new double[][] { { c, -s, 0 }, { s, c, 0 }, { 0, 0, 1 } });
		Translation translation = new Translation(new double[] { 1, 2, 3 });
		Map<LinearFunctionEstimatorType, IFunction> transforms = new LinkedHashMap<>();
		// The LinkedHashMap keeps insertion order, so the estimators are tried, and their failures
		// reported, in a fixed order.
		transforms.put(LinearFunctionEstimatorType.BEST_FIT_AFFINE, new AffineTransform(
			new LinearTransform(new double[][] { { 1, 0.2, 0 }, { 0.1, 2, 0 }, { 0, 0.5, 1 } }), translation));
		// Procrustes and dual quaternion both get the same rigid transform and must both return a
		// EuclideanTransform.
		transforms.put(LinearFunctionEstimatorType.PROCRUSTES, new EuclideanTransform(rotation, translation));
		transforms.put(LinearFunctionEstimatorType.DUAL_QUATERNION, new EuclideanTransform(rotation, translation));
		// The generalized Procrustes entry puts a Scale in front of the rigid part and is expected
		// back as a SimilarityTransform.
		transforms.put(LinearFunctionEstimatorType.GENERALIZED_PROCRUSTES,
			new SimilarityTransform(new Scale(1.5, 3), rotation, translation));
		return transforms;
	}

	@Test
	public void linearEstimatorsRecoverTheirTransforms() {
		for (Map.Entry<LinearFunctionEstimatorType, IFunction> e : _linearTransforms().entrySet()) {
			// The target landmarks are the reference landmarks mapped through the known transform,
			// so an estimator that is exact for this kind of transform must recover it.
			LandmarkSetPair pair = LandmarkOperations.constructFromNumDimArray(REFERENCE,
				_apply(e.getValue(), REFERENCE));
			IFunction estimated = FunctionEstimatorFactory.createLinear(e.getKey()).estimate(pair);
			// The estimator's name is the message, so a failure shows which estimator returned the
			// wrong class or the wrong value.
			assertEquals(e.getKey().toString(), e.getValue().getClass(), estimated.getClass());
			assertArrayEquals(e.getKey().toString(), _apply(e.getValue(), new float[][] { NOVEL })[0],
				_apply(estimated, new float[][] { NOVEL })[0], 1e-4f);
		}
	}

	@Test
	public void splineEstimatorsInterpolateLandmarks() {
		// The four corners and (2,7) keep their places and only (5,5) moves, to (3,6). Every basis
		// type must still send each reference point onto its target within 1e-3.
		float[][] reference = { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { 5, 5 }, { 2, 7 } };
		float[][] target = { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { 3, 6 }, { 2, 7 } };
		for (BasisFunctionType type : BasisFunctionType.values()) {
			IFunction warp = FunctionEstimatorFactory.createNonLinear(type, 2)
				.estimate(LandmarkOperations.constructFromNumDimArray(reference, target));
			float[][] mapped = _apply(warp, reference);
			for (int i = 0; i < reference.length; i++)
				assertArrayEquals(type + " landmark " + i, target[i], mapped[i], 1e-3f);
		}
	}

	@Test
	public void warpsSavedToLmwLoadBackEqual() throws IOException {
		Map<String, IFunction> warps = new LinkedHashMap<>();
		for (Map.Entry<LinearFunctionEstimatorType, IFunction> e : _linearTransforms().entrySet())
			warps.put(e.getKey().toString(), e.getValue());
		// Adds a nonlinear warp: a thin-plate spline estimated from landmarks shifted by 1 in z,
		// so the file format is exercised with a spline as well as with linear transforms.
		warps.put("thin plate", FunctionEstimatorFactory.createNonLinear(BasisFunctionType.THIN_PLATE, 3)
			.estimate(LandmarkOperations.constructFromNumDimArray(REFERENCE,
				_apply(new Translation(new double[] { 0, 0, 1 }), REFERENCE))));
		for (Map.Entry<String, IFunction> e : warps.entrySet()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FunctionIO.write(out, e.getValue());
			// The file is read as US-ASCII text. It must open with "# " followed by the header,
			// and the same text is then parsed back.
			String text = out.toString(StandardCharsets.US_ASCII.name());
			assertTrue(text, text.startsWith("# " + FunctionIO.HEADER));
			IFunction back = FunctionIO.read(new BufferedReader(new StringReader(text)));
			// The comparison uses the equals of each function class, so it holds only if every
			// written field is read back.
			assertEquals(e.getKey(), e.getValue(), back);
		}
	}

	@Test
	public void exampleProgramsRun() throws Exception {
		// The programs run with this folder as their working directory, so the relative data/lm
		// and output folders they use are created here first.
		File dir = _folder.getRoot();
		new File(dir, "data/lm").mkdirs();
		new File(dir, "output").mkdirs();
		// Two landmark files of five 2D points each. The four corner points match, and the fifth
		// moves from (20,20) to (16,22).
		Files.write(new File(dir, "data/lm/a.lm").toPath(), "2 2\n37 2\n37 37\n2 37\n20 20\n".getBytes());
		Files.write(new File(dir, "data/lm/b.lm").toPath(), "2 2\n37 2\n37 37\n2 37\n16 22\n".getBytes());
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				image.setRGB(x, y, (6 * x) << 16 | (6 * y) << 8);
		ImageIO.write(image, "tiff", new File(dir, "data/lm/b.tif"));

		_run(LandmarkWarpUsageExamples.class, dir);
		// The warped image is read from output/warped_b.tif. Its pixel at (2,2), a landmark shared
		// by both files, must keep the colour it had in b.tif.
		BufferedImage warped = ImageIO.read(new File(dir, "output/warped_b.tif"));
		assertEquals(40, warped.getWidth());
		assertEquals(image.getRGB(2, 2), warped.getRGB(2, 2));

		_run(SimpleSplineWarpExample2D.class, dir);
		// The spline example must leave exactly five .dfs files in output.
		assertEquals(5, new File(dir, "output").list((d, name) -> name.endsWith(".dfs")).length);

		assertTrue(_run(About.class, dir).startsWith("LandmarkWarp Library version " + About.version()));
	}

	@Test
	public void greyImageWarpsToGreyImage() {
		BufferedImage grey = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY);
		// Only pixel (1,2) is set, to grey 200. The zero translation maps each pixel onto itself,
		// so that pixel read as RGB must have 200 (0xC8) in every channel.
		grey.getRaster().setSample(1, 2, 0, 200);
		BufferedImage warped = FunctionAppUtil.warpFromFunction(4, 4, grey, new Translation(new double[] { 0, 0 }));
		assertEquals(0xC8C8C8, warped.getRGB(1, 2) & 0xFFFFFF);
	}

	/** Runs the class's main in its own JVM in the folder, and returns what it printed. */
	private static String _run(Class<?> main, File dir) throws Exception {
		// Uses the tests' class path when the surefire property is set, and otherwise this JVM's
		// own class path.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The child runs headless so it can create and write images without a display. It uses the
		// same java binary as this JVM.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true", "-cp", classPath, main.getName())
			.directory(dir).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A nonzero exit fails the test, with everything the child printed as the message.
		assertEquals(output, 0, process.waitFor());
		return output;
	}
}
