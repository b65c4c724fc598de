package edu.ucla.loni.ccb.discretedata.util;

import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Iterator;

/**
 * Images as data over their pixel grid (SampleDescriptorFactory.create2D): one value a band.
 */
public class ImageDiscreteDataOperations {

    /**
     * Stores the bands of each pixel of the image at the sample of the same position. The data
     * has a 2-D grid no larger than the image; a value the image has no band for takes its last
     * band (a grey pixel fills every band).
     */
    public static void toDiscreteData(BufferedImage image, IDiscreteData data) {
        // The width is the first grid size, and index i maps to pixel (i % width, i / width).
        int width = data.getSampleDescriptor().getSizes()[0];
        IDataPoint point = data.getDataPrototype();
        float[] pixel = point.getFloatPrototype();
        WritableRaster raster = image.getRaster();
        float[] bands = new float[raster.getNumBands()];
        for (Iterator<ISample> i = data.getSampleDescriptor().iterator(); i.hasNext();) {
            ISample sample = i.next();
            raster.getPixel(sample.getIndex() % width, sample.getIndex() / width, bands);
            for (int b = 0; b < pixel.length; b++)
                pixel[b] = bands[Math.min(b, bands.length - 1)];
            point.set(pixel);
            data.set(sample, point);
        }
    }

    /**
     * @param data values over a 2-D grid, 1 (grey), 3 (RGB) or 4 (RGBA) a sample
     * @param rescale true to map the range of the values onto 0-255, false to clamp them to it
     * @return an image with one pixel a sample
     */
    public static BufferedImage createBufferedImage(IDiscreteData data, boolean rescale) {
        int[] sizes = data.getSampleDescriptor().getSizes();
        IDataPoint point = data.getDataPrototype();
        float[] pixel = point.getFloatPrototype();
        // Any length other than 1 or 3 is written as ARGB.
        int type = (pixel.length == 1) ? BufferedImage.TYPE_BYTE_GRAY
                : (pixel.length == 3) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(sizes[0], sizes[1], type);
        // Without rescale, min 0 and scale 1 leave the values as they are until the clamp.
        float min = 0;
        float scale = 1;
        if (rescale) {
            // -Float.MAX_VALUE is the lowest finite float. Float.MIN_VALUE is the smallest
            // positive one, so it cannot start a maximum.
            float max = -Float.MAX_VALUE;
            min = Float.MAX_VALUE;
            for (Iterator<ISample> i = data.getSampleDescriptor().iterator(); i.hasNext();) {
                data.get(i.next(), point);
                point.get(pixel);
                for (int b = 0; b < pixel.length; b++) {
                    min = Math.min(min, pixel[b]);
                    max = Math.max(max, pixel[b]);
                }
            }
            // Constant data gets scale 1, which avoids a division by zero. Values from 10 to 60
            // give scale 5.1, so 35 maps to round(127.5) = 128.
            scale = (max > min) ? 255 / (max - min) : 1;
        }
        WritableRaster raster = image.getRaster();
        for (Iterator<ISample> i = data.getSampleDescriptor().iterator(); i.hasNext();) {
            ISample sample = i.next();
            data.get(sample, point);
            point.get(pixel);
            for (int b = 0; b < pixel.length; b++)
                pixel[b] = Math.max(0, Math.min(255, Math.round((pixel[b] - min) * scale)));
            raster.setPixel(sample.getIndex() % sizes[0], sample.getIndex() / sizes[0], pixel);
        }
        return image;
    }
}
