package edu.ucla.loni.ccb.functions.app;

import edu.ucla.loni.ccb.applications.AppMessenger;
import edu.ucla.loni.ccb.discretedata.DataPointFactory;
import edu.ucla.loni.ccb.discretedata.DiscreteDataFactory;
import edu.ucla.loni.ccb.discretedata.SampleDescriptorFactory;
import edu.ucla.loni.ccb.discretedata.models.DataPrecision;
import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;
import edu.ucla.loni.ccb.discretedata.models.ISampleCoordinates;
import edu.ucla.loni.ccb.discretedata.models.ISampleDescriptor;
import edu.ucla.loni.ccb.discretedata.util.ImageDiscreteDataOperations;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionFactory;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import edu.ucla.loni.ccb.functions.estimation.FunctionEstimatorFactory;
import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSet;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;
import edu.ucla.loni.ccb.functions.estimation.LinearFunctionEstimatorType;
import edu.ucla.loni.ccb.functions.estimation.SplineBasisEstimator;
import edu.ucla.loni.ccb.functions.io.LandmarkIO;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.math.functions.DataInterpolatorNN;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import edu.ucla.loni.ccb.shapeio.util.ShapeToolsReader;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;

/**
 * Utility methods for applications.
 *
 *
 */
public final class FunctionAppUtil
{

    private FunctionAppUtil()
    {
        // prevent instantiation
    }

    /** Size of streaming IO buffer. */
    public static final int IO_BUFFER_SIZE = 65536;

    /** Default image output format. */
    public static final String DEFAULT_OUTPUT_FORMAT = "PNG";

    /** Dimension of 2D images. */
    public static final int PLANAR_IMAGE_DIMENSION = 2;

    /**
     * <p>
     * Apply a geometric warp function to a given image.
     * </p>
     *
     * <p>
     * The output image dimensions must be specified explicitly. The source
     * image can be of any dimensions.
     * </p>
     *
     * @param width width of result image
     * @param height height of result image
     * @param activeImage active image data
     * @param warp the warping function
     * @return the warped image
     */
    public static BufferedImage warpFromFunction(int width, int height,
            BufferedImage activeImage, IFunction warp)
    {
        // Pixels are addressed by 2D coordinates, so only warps from and to the plane are
        // accepted.
        if ((warp.getInputDimension() != PLANAR_IMAGE_DIMENSION) ||
                (warp.getOutputDimension() != PLANAR_IMAGE_DIMENSION)
        )
            throw new IllegalArgumentException("The given warp must have " +
                    "input and output dimension equal to 2");

        /* create image data with three bands */
        IDataPoint proto = DataPointFactory.create(DataPrecision.FLOAT, 3);
        // The source data takes the size of the active image, while the output grid takes width
        // and height, so both may differ.
        IDiscreteData activeImageData = DiscreteDataFactory.create(
                SampleDescriptorFactory.create2D(
                        activeImage.getWidth(), activeImage.getHeight()),
                        proto);

        /* undo band interleaved */
        ImageDiscreteDataOperations.toDiscreteData(activeImage, activeImageData);

        /* create inter arbitrary-point interpolator */
        IFunction interp = new DataInterpolatorNN(activeImageData);

        ISampleDescriptor descriptor =
            SampleDescriptorFactory.create2D(width, height);
        IDiscreteData warpedActive =
            DiscreteDataFactory.create(descriptor, proto);
        ISampleCoordinates proto2 = descriptor.getCoordPrototype();

        // Buffers are allocated once and refilled per pixel to avoid allocating inside the loop.
        float pi[] = proto2.getFloatPrototype();
        float wp[] = proto2.getFloatPrototype();
        float lp[] = proto.getFloatPrototype();

        // Output is pulled, not pushed: each output pixel is mapped through the warp into the
        // active image and sampled there, so every output pixel gets a value and no holes appear.
        for (Iterator<ISample> itr = descriptor.iterator(); itr.hasNext();)
        {
            ISample s = itr.next();
            descriptor.getCoordinates(s, proto2);
            proto2.get(pi);
            warp.evaluate(pi, wp);
            // Nearest-neighbour sampling; what happens when the warped point lies outside the
            // active image is up to the interpolator.
            interp.evaluate(wp, lp);
            // proto is reused for every pixel, so warpedActive.set must take the values rather
            // than hold on to proto.
            proto.set(lp);
            warpedActive.set(s, proto);
        }

        return ImageDiscreteDataOperations.createBufferedImage(warpedActive, false);
    }

    /**
     * <p>
     * Apply a spline warp to a given image.
     * </p>
     *
     * @param activeImage active image data
     * @param source the source landmark array
     * @param target the target landmark array
     * @param name type of basis function for interpolation
     * @return the warped image
     */
    public static BufferedImage warpImageNonLinear(BufferedImage activeImage,
            float source[][], float target[][], BasisFunctionType name)
    {
        // Output keeps the size of the active image.
        return warpImageNonLinear(activeImage.getWidth(),
                activeImage.getHeight(),
                activeImage, source,
                target, name);
    }

    /**
     * <p>
     * Apply a spline warp to a given image.
     * </p>
     *
     * <p>
     * The output image dimensions must be specified explicitly. The source
     * image can be of any dimensions.
     * </p>
     *
     * @param width width of result image
     * @param height height of result image
     * @param activeImage active image data
     * @param source the source landmark array
     * @param target the target landmark array
     * @param name type of basis function for interpolation
     * @return the warped image
     */
    public static BufferedImage warpImageNonLinear(int width, int height,
            BufferedImage activeImage,
            float source[][], float target[][], BasisFunctionType name)
    {
        final LandmarkSetPair lmSet =
            LandmarkOperations.constructFromNumDimArray(source, target);

        // The basis takes its dimension from the landmark pair so it matches the points fed to the
        // estimator.
        final IBasisFunction basis =
            BasisFunctionFactory.create(name, lmSet.getDimension());

        IFunction warp = new SplineBasisEstimator(basis).estimate(lmSet);
        return warpFromFunction(width, height, activeImage, warp);
    }

    /**
     * <p>
     * Apply a linear warp to a given image.
     * </p>
     *
     * <p>
     * The output image dimensions must be specified explicitly. The source
     * image can be of any dimensions.
     * </p>
     *
     * @param width width of result image
     * @param height height of result image
     * @param activeImage active image data
     * @param source the source landmark array
     * @param target the target landmark array
     * @param name type of linear warp to apply
     * @return the warped image
     */
    public static BufferedImage warpImageLinear(int width, int height,
            BufferedImage activeImage,
            float source[][], float target[][], LinearFunctionEstimatorType name)
    {

        final LandmarkSetPair lmSet =
            LandmarkOperations.constructFromNumDimArray(source, target);

        IFunction warp = FunctionEstimatorFactory.createLinear(name).estimate(lmSet);
        return warpFromFunction(width, height, activeImage, warp);
    }

    /**
     * <p>
     * Parse arguments and create a LandmarkSetPair. Two modes can be used
     * depending on the arguments: read an existing landmark pair or construct
     * new landmark correspondences from shapes.
     * </p>
     *
     * <p>
     * If <code>referencePath</code> and <code>targetPath</code> are both
     * paths to landmark files then an existing landmark set is read and
     * constructed. In this case the <code>buildFullMesh</code> argument has no
     * effect. If both arguments do not point to landmark files then they
     * should point to shape files. This instructs us to generate a
     * LandmarkSetPair from the shapes, and this accomplished using the vertex
     * correspondence implicit in the two shapes.
     * </p>
     *
     * @param referencePath reference landmark or shape
     * @param targetPath target landmark or shape
     * @param buildFullMesh meta parameter passed to vertex mapping method
     * @return the landmark set pair
     * @throws IOException if error occurs in reading input
     */
    public static LandmarkSetPair parseAndCreateLandmarkSetPair(
            String referencePath, String targetPath, boolean buildFullMesh)
            throws IOException
    {
        LandmarkSetPair res = null;

        long start = 0L;

        // Mode is chosen by the ".lm" suffix only: both suffixed means landmark files, neither
        // means shape files, and a mix is rejected below.
        if (referencePath.endsWith(".lm") &&
                targetPath.endsWith(".lm"))
        {
            // Construct from existing landmark set files.
            AppMessenger.getSingleton().appendMessage(
                    "Landmark arguments detected");
            AppMessenger.getSingleton().appendMessage(
                    "Reading reference landmark file: " +
                    referencePath);
            // Readers opened here are not closed in this method.
            LandmarkSet lm1 = LandmarkIO.read(
                    new BufferedReader(
                            new FileReader(referencePath), IO_BUFFER_SIZE));
            AppMessenger.getSingleton().appendMessage(
                    "Read reference landmark file: " +
                    referencePath);

            AppMessenger.getSingleton().appendMessage(
                    "Reading target landmark file: " +
                    targetPath);
            LandmarkSet lm2 = LandmarkIO.read(
                    new BufferedReader(
                            new FileReader(targetPath), IO_BUFFER_SIZE));
            AppMessenger.getSingleton().appendMessage(
                    "Read target landmark file: " +
                    targetPath);

            AppMessenger.getSingleton().appendMessage(
                    "Creating landmark set pair");
            // Timing covers only building the pair, not reading the files.
            start = System.currentTimeMillis();
            res = new LandmarkSetPair(lm1, lm2);
            long stop = System.currentTimeMillis();
            AppMessenger.getSingleton().appendMessage(
                    "Created landmark set pair in " + (stop - start) + " ms.");
        }
        else if (referencePath.endsWith(".lm") ||
                targetPath.endsWith(".lm"))
        {
            // A mixed pair has no defined meaning, so it is reported as an input error rather than
            // guessed.
            throw new IOException("The arguments were expected to be " +
                    "either both landmarks or both shapes.");
        }
        else
        {
            // Construct from shapes.
            AppMessenger.getSingleton().appendMessage(
                    "Shape arguments detected");

            AppMessenger.getSingleton().appendMessage(
                    "Reading reference shape file: " + referencePath);
            Shape refShape = ShapeToolsReader.readShape(
                    new BufferedInputStream(
                            new FileInputStream(referencePath), IO_BUFFER_SIZE));
            AppMessenger.getSingleton().appendMessage(
                    "Read reference shape file: " + referencePath);

            AppMessenger.getSingleton().appendMessage(
                    "Reading target shape file: " + targetPath);
            Shape toShape = ShapeToolsReader.readShape(
                    new BufferedInputStream(
                            new FileInputStream(targetPath), IO_BUFFER_SIZE));
            AppMessenger.getSingleton().appendMessage(
                    "Read target shape file: " + targetPath);

        AppMessenger.getSingleton().appendMessage(
                "Creating landmark set pair");
            start = System.currentTimeMillis();
        // Landmarks come from the vertex correspondence of the two shapes; buildFullMesh is passed
        // through only in this branch.
        res = LandmarkOperations.constructFromPointSets(
                refShape.getVertices(), toShape.getVertices(), buildFullMesh);
        long stop = System.currentTimeMillis();
        AppMessenger.getSingleton().appendMessage(
                "Created landmark set pair in " + (stop - start) + " ms.");
        }
        return res;
    }
    
    /**
     * Reads an image using the JAI fileload operator.
     *
     * @param img the file to read
     *
     * @return the Buffered Image data structure
     *
     * @throws IOException
     */
    public static BufferedImage readBI(File img) throws IOException
    {
        // Loading goes through the JAI fileload operator, so formats are those JAI can read.
        return JAI.create("fileload",
                img.getAbsolutePath()).getAsBufferedImage();
    }
    
    /**
     * <p>
     * Writes a Buffered Image to a file. TIFF files are written with the JAI
     * filestore operator, other files with ImageIO.
     * </p>
     *
     * <p>
     * If the filename extension has three or four characters, the output file
     * format is taken from it; otherwise the image is written as PNG.
     * </p>
     *
     * @param img the file to write to
     * @param bi the Buffered Image
     *
     * @throws IOException
     */
    public static void writeBI(File img, BufferedImage bi) throws IOException
    {
        final String filename = img.getName();
        final int lastIndex = filename.lastIndexOf(".");

        // No extension falls back to PNG.
        if (lastIndex == -1)
        {
            ImageIO.write(bi, DEFAULT_OUTPUT_FORMAT, img);
        }
        else
        {
            final String suffix = filename.substring(lastIndex + 1);
            final int len = suffix.length();

            // Suffixes not of length 3 or 4 also fall back to PNG, e.g. "a.jp" or "a.x".
            if ((len != 3) && (len != 4))
            {
                ImageIO.write(bi, DEFAULT_OUTPUT_FORMAT, img);
            }
            else
            {
                final String sfxlc = suffix.toLowerCase();

                // TIFF is written with JAI filestore, in either case, as "tif" or "tiff".
                if (sfxlc.equals("tif") || sfxlc.equals("tiff"))
                {
                    JAI.create("filestore", bi, img.getAbsolutePath(), null);
                }
                else
                {
                    // Other suffixes are passed to ImageIO as the format name in lower case; the
                    // format must be one ImageIO can write.
                    ImageIO.write(bi, suffix.toLowerCase(), img);
                }
            }
        }
    }
}
