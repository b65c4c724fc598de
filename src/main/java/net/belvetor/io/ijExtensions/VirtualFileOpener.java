package net.belvetor.io.ijExtensions;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Prefs;
import ij.io.FileInfo;
import ij.io.FileOpener;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

import java.awt.image.ColorModel;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Properties;

/** Simple extension of the ImageJ FileOpener to enable more
 * imaginative ImageStack implementations.
 */
public class VirtualFileOpener extends FileOpener {

    public VirtualFileOpener(FileInfo fi) {
        super (fi);
    }


    /** Opens the image described by this FileInfo object
     * and displays it on the screen if requested. */
    public ImagePlus open(boolean show, FileInfo fi) {
        ColorModel cm = createColorModel(fi);
        return openStack(cm, show, fi);
    }


    protected RandomAccessFile createRandomAccessFile(FileInfo fi) throws FileNotFoundException {
        // Appends a separator so that directory and file name join into one path.
        if (fi.directory.length()>0 && !fi.directory.endsWith(Prefs.separator))
            fi.directory += Prefs.separator;
        File f = new File(fi.directory+fi.fileName);
        RandomAccessFile raf = null;
        if (f!=null && !f.isDirectory())
            raf = new RandomAccessFile(f,"r");
        return raf;
    }


    /**
     * Used here to return a MonolithicVirtualStack; modeled after VirtualStack.
     * @param cm   Color model
     * @param show To show the Image
     * @param fi   file info (ImageJ)
     * @return     ImagePlus with virtual stack.
     */
    ImagePlus openStack(ColorModel cm, boolean show, FileInfo fi) {
        // Any failure, including a null raf, makes this return null without any message.
        try {
            RandomAccessFile raf = createRandomAccessFile(fi);
            MonolithicVirtualStack stack = new MonolithicVirtualStack(fi, cm, raf);
            if (stack.getSize()==0)
                return null;
            // Labels are applied only if there are no more labels than slices. Otherwise all of
            // them are ignored.
            if (fi.sliceLabels!=null && fi.sliceLabels.length<=stack.getSize()) {
                for (int i=0; i<fi.sliceLabels.length; i++)
                    stack.setSliceLabel(fi.sliceLabels[i], i+1);
            }
            ImagePlus imp = new ImagePlus(fi.fileName, stack);
            if (fi.info!=null)
                imp.setProperty("Info", fi.info);
            if (show) imp.show();
            imp.setFileInfo(fi); // needed for File->Revert
            setCalibration(imp, fi);
            ImageProcessor ip = imp.getProcessor();
            // Equal min and max means the first slice shows a blank range, so a range is taken
            // from another slice.
            if (ip.getMin()==ip.getMax())   // find stack min and max if first slice is blank
                setStackDisplayRange(imp);
            return imp;
        } catch(Exception e) {
            return null;
        }
    }


    void setCalibration(ImagePlus imp, FileInfo fi) {
        if (fi.fileType==FileInfo.GRAY16_SIGNED) {
            if (IJ.debugMode) IJ.log("16-bit signed");
            double[] coeff = new double[2];
            // Maps the stored unsigned values back to signed ones, e.g. a raw 0 reads as -32768.
            coeff[0] = -32768.0;
            coeff[1] = 1.0;
            imp.getLocalCalibration().setFunction(Calibration.STRAIGHT_LINE, coeff, "gray value");
        }

        //convert the "key"-"value" tags in the file description
        //to a Properties object.
        Properties tags = decodeDescriptionString(fi);

        Calibration cal = imp.getCalibration();
        boolean calibrated = false;
        if (fi.pixelWidth>0.0 && fi.unit!=null) {
            cal.pixelWidth = fi.pixelWidth;
            cal.pixelHeight = fi.pixelHeight;
            cal.pixelDepth = fi.pixelDepth;
            cal.setUnit(fi.unit);
            calibrated = true;
        }

        if (fi.valueUnit!=null) {
            int f = fi.calibrationFunction;
            // UNCALIBRATED_OD needs no coefficients, while the curve-fit functions do.
            if ((f>=Calibration.STRAIGHT_LINE && f<=Calibration.RODBARD2
                 && fi.coefficients!=null) || f==Calibration.UNCALIBRATED_OD) {
                //look for the "zeroclip" tag in the description properties
                boolean zeroClip = tags!=null && tags.getProperty("zeroclip", "false").equals("true");
                cal.setFunction(f, fi.coefficients, fi.valueUnit, zeroClip);
                calibrated = true;
            }
        }
        if (fi.frameInterval!=0.0)
            cal.frameInterval = fi.frameInterval;

        if (tags==null)
            return;
    }


    /**
     * Stack display range - takes min and max pixel values from a
     * representative slice near the middle of the stack.
     * @param imp ImagePlus being loaded - needed to get ref to ImageStack.
     */
    void setStackDisplayRange(ImagePlus imp) {
        ImageStack stack = imp.getStack();
        int n = stack.getSize();
        //start from middle of image
        int representativeSlice = Math.max(1, n/2 - n/16);
        ImageProcessor ip = stack.getProcessor(representativeSlice);
        ip.resetMinAndMax();
        double min = ip.getMin();
        double max = ip.getMax();
        //set imagePlus too, for cases where it doesn't update the stack (isVirtual)
        imp.getProcessor().setMinAndMax(min, max);

        //set the same display range into the virtual stack fields
        if(stack instanceof MonolithicVirtualStack) {
            ((MonolithicVirtualStack)stack).setMinAndMax(min, max);
        }
    }

}
