/*
 * Extracts axis-aligned 2D slices from an ImageJ image stack into a caller-owned pixel buffer, and
 * computes linear scale and bias values used to remap intensities. calcPixelTransferScaleBias
 * stores its results as ImagePlus properties. getOrthogonalSliceNative reads the float scale and
 * bias properties when they are present, so for 32-bit float stacks that method must run first;
 * otherwise float values are truncated into shorts unscaled. allocatePixelArray sizes a buffer for
 * the largest of the three planes, using the element type the slice methods cast to.
 * getOrthogonalSliceNativeScaleBias wraps slice extraction with a further caller-given linear
 * remap.
 */
package net.belvetor.io.util;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileInfo;
import ij.measure.Calibration;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.StackStatistics;

public class ImagePlusHelper {
	/**
	 * Axis 2 takes one whole stack slice, axis 0 takes row i_nSlice across every slice, and axis 1
	 * takes column i_nSlice across every slice. Absolute values 1, 2 and 3 of i_i and i_j name the
	 * x, y and stack directions: i_i runs along an output row and i_j across rows, and the signs
	 * pick mirrored layouts. The result is written into u_pPixels, which is also returned. The
	 * method returns null only when the image or its stack is null, and it throws for an unhandled
	 * depth, an out-of-range slice or an orientation the axis does not accept.
	 */
	public static Object getOrthogonalSliceNative(Object u_pPixels, ImagePlus p_pImagePlus, int i_axis, int i_i, int i_j, int i_nSlice) throws IllegalArgumentException {

		if (p_pImagePlus == null)
			return null;

		ImageStack i_pImageStack = p_pImagePlus.getImageStack();

		if (i_pImageStack == null)
			return null;

		Object i_pTextureBuffer = null;

		if (u_pPixels == null) {
			throw new NullPointerException("JLayerImage3D::getOrthogonalSliceNative(): pUserPixels is NULL (unhandled bytes per pixel= " + p_pImagePlus.getBytesPerPixel() + "?)");
		} else {
			// Only depths 1, 2 and 4 are handled; any other depth leaves the buffer null and is
			// rejected below. The casts throw ClassCastException if the buffer's element type does
			// not match, and float images need a short[] buffer, as allocatePixelArray creates.
			switch (p_pImagePlus.getBytesPerPixel()) {
				case 1:
					i_pTextureBuffer = (byte[]) u_pPixels;
					break;
				case 2:
					i_pTextureBuffer = (short[]) u_pPixels;
					break;
				case 4:
					if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
						i_pTextureBuffer = (short[]) u_pPixels;
					} else {
						i_pTextureBuffer = (int[]) u_pPixels;
					}
					break;
			}
		}

		if (i_pTextureBuffer == null)
			throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNative(): unhandled bytes per pixel= " + p_pImagePlus.getBytesPerPixel());

		int i_absI = Math.abs(i_i);
		int i_absJ = Math.abs(i_j);

		float i_fPixelScale = 1.0f;
		float i_fPixelBias = 0.0f;

		// These properties are written by calcPixelTransferScaleBias for float stacks. Without
		// them the identity values 1 and 0 apply.
		if (p_pImagePlus.getProperty("float_type_pixel_scale") != null) {
			i_fPixelScale = ((Float) p_pImagePlus.getProperty("float_type_pixel_scale")).floatValue();
			i_fPixelBias = ((Float) p_pImagePlus.getProperty("float_type_pixel_bias")).floatValue();
		}

		// auto calc'd 3D planes are 1 offset
		if (i_axis == 2) {
			// Callers pass a 0-based index for every axis, but ImageStack numbers its slices from
			// 1, so index 0 becomes slice 1. Coronal and sagittal indices stay 0-based, since they
			// address a row or column.
			i_nSlice++;

		}

		// AXIAL
		if (i_axis == 2 && i_nSlice > 0 && i_nSlice <= i_pImageStack.getSize()) {
			// This stays null for the (1, -2) layout, which is the stack slice as stored. Each
			// later read of the pixels repeats that test and takes the stack's own array instead.
			ImageProcessor i_pImageProcessor = null;

			// transform the stack slice into the requested in-plane orientation
			if (i_i == 1 && i_j == 2) {
				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				i_pImageProcessor.flipVertical();
			} else if (i_i == -1 && i_j == 2) {
				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				i_pImageProcessor.flipVertical();
				i_pImageProcessor.flipHorizontal();
			} else if (i_i == 1 && i_j == -2)
				;
			else if (i_i == -1 && i_j == -2) {
				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				i_pImageProcessor.flipHorizontal();
			} else if (i_i == 2 && i_j == 1) {

				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				// rotateLeft and rotateRight return a new processor, which is why the result is
				// reassigned, while the flips work in place. After a rotation the output row is
				// the stack height long.
				i_pImageProcessor = i_pImageProcessor.rotateLeft();
			} else if (i_i == 2 && i_j == -1) {

				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				i_pImageProcessor = i_pImageProcessor.rotateLeft();
				i_pImageProcessor.flipVertical();
			} else if (i_i == -2 && i_j == 1) {

				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();
				i_pImageProcessor = i_pImageProcessor.rotateRight();
				i_pImageProcessor.flipVertical();
			} else if (i_i == -2 && i_j == -1) {

				i_pImageProcessor = i_pImageStack.getProcessor(i_nSlice).duplicate();

				i_pImageProcessor = i_pImageProcessor.rotateRight();

			} else
				throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNative():  bad plane configuration for TRANSVERSE axis; expecting AXIS_SAGITTAL or AXIS_CORONAL; got i= " + i_i + " j= " + i_j);

			// handle short, possibly unsigned images
			switch (p_pImagePlus.getBytesPerPixel()) {
				case 1:
					byte[] imageStackPixels = null;
					if (i_i == 1 && i_j == -2)
						// directly access the stack as we can find this pixel buffer directly (it hasn't been transformed)
						imageStackPixels = (byte[]) i_pImageStack.getPixels(i_nSlice);
					else
						imageStackPixels = (byte[]) i_pImageProcessor.getPixels();

					// Copies a full width*height plane, so the buffer must hold at least that many
					// elements.
					System.arraycopy(imageStackPixels, 0, i_pTextureBuffer, 0, imageStackPixels.length);
					break;
				case 2:
					short[] short_imageStackPixels = null;
					if (i_i == 1 && i_j == -2)
						short_imageStackPixels = (short[]) i_pImageStack.getPixels(i_nSlice);
					else
						short_imageStackPixels = (short[]) i_pImageProcessor.getPixels();
					System.arraycopy(short_imageStackPixels, 0, i_pTextureBuffer, 0, short_imageStackPixels.length);
					break;
				case 4:
					if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
						float[] float_imageStackPixels = null;
						if (i_i == 1 && i_j == -2)
							float_imageStackPixels = (float[]) i_pImageStack.getPixels(i_nSlice);
						else
							float_imageStackPixels = (float[]) i_pImageProcessor.getPixels();

						// cast to short[]
						i_pTextureBuffer = (short[]) u_pPixels;

						// Java narrows float to short through int and keeps the low 16 bits, so
						// 65535.0 is stored as the bit pattern 0xFFFF and reads back as unsigned
						// 65535. For example, with scale 3276.75 and bias 32767.5, a value of 0.0
						// gives 32767.5 and is stored as 32767.
						for (int xy = 0; xy < float_imageStackPixels.length; xy++) {
							((short[]) i_pTextureBuffer)[xy] = (short) (i_fPixelBias + (i_fPixelScale * float_imageStackPixels[xy]));
						}
					} else {
						int[] int_imageStackPixels = null;
						if (i_i == 1 && i_j == -2)
							int_imageStackPixels = (int[]) i_pImageStack.getPixels(i_nSlice);
						else
							int_imageStackPixels = (int[]) i_pImageProcessor.getPixels();
						System.arraycopy(int_imageStackPixels, 0, i_pTextureBuffer, 0, int_imageStackPixels.length);
					}
					break;
			}
		} // CORONAL
		else if (i_axis == 0 && i_nSlice >= 0 && i_nSlice < i_pImageStack.getHeight()) {
			// The coronal plane spans x and the stack direction, so only the pairs with absolute
			// values 1 and 3 are accepted, in either order.
			if ((i_absI == 1 && i_absJ == 3) || (i_absI == 3 && i_absJ == 1)) {
				// construct a coronal slice pixel by pixel
				int imgWidth = i_pImageStack.getWidth();
				int stackSize = i_pImageStack.getSize();
				int i = 0;
				Object stackSlice = null;
				int widthSize_m = imgWidth - 1;
				int size_m = i_pImageStack.getSize() - 1;

				// iterate over the image stack
				for (int z = 0; z < i_pImageStack.getSize(); z++) {
					// z = 0 reads slice getSize() and the last z reads slice 1, so the slices are
					// walked from last to first.
					stackSlice = i_pImageStack.getPixels(stackSize - z);

					// When |i_i| is 1 an output row is imgWidth long; when |i_i| is 3 it is
					// stackSize long. For example, with width 4 and 3 slices, the pair (1, 3) puts
					// x = 2, z = 1 at 2 + 4*1 = 6, and the pair (3, 1) puts it at (2 - 1) + 3*(3 -
					// 2) = 4.
					for (int x = 0; x < i_pImageStack.getWidth(); x++) {
						// map the pixel to its position in the requested orientation
						if (i_i == 1 && i_j == 3)
							i = x + (imgWidth * z);
						else if (i_i == 1 && i_j == -3)
							i = x + (imgWidth * (size_m - z));
						else if (i_i == -1 && i_j == 3)
							i = (widthSize_m - x) + (imgWidth * z);
						else if (i_i == -1 && i_j == -3)
							i = (widthSize_m - x) + (imgWidth * (size_m - z));
						else if (i_i == 3 && i_j == 1)
							i = (size_m - z) + (stackSize * (widthSize_m - x));
						else if (i_i == -3 && i_j == 1)
							i = (z) + (stackSize * (widthSize_m - x));
						else if (i_i == 3 && i_j == -1)
							i = (size_m - z) + (stackSize * (x));
						else if (i_i == -3 && i_j == -1)
							i = (z) + (stackSize * (x));

						switch (p_pImagePlus.getBytesPerPixel()) {
							// Reads pixel x of row i_nSlice in the current slice.
							case 1:
								((byte[]) i_pTextureBuffer)[i] = ((byte[]) stackSlice)[x + (i_pImageStack.getWidth() * i_nSlice)];
								break;
							case 2:
								((short[]) i_pTextureBuffer)[i] = ((short[]) stackSlice)[x + (i_pImageStack.getWidth() * i_nSlice)];
								break;
							case 4:
								// Float pixels get the same scale and bias conversion to 16-bit as
								// in the axial case.
								if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
									// convert the pixel to an unsigned short
									float fpixel = ((float[]) stackSlice)[x + (i_pImageStack.getWidth() * i_nSlice)];
									((short[]) i_pTextureBuffer)[i] = (short) ((i_fPixelBias + (i_fPixelScale * fpixel)));
								} else
									((int[]) i_pTextureBuffer)[i] = ((int[]) stackSlice)[x + (i_pImageStack.getWidth() * i_nSlice)];
						}
					}
				}
			} else
				throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNative():  bad plane configuration for CORONAL axis; expecting AXIS_SAGITTAL or AXIS_TRANVSERSE; got i= " + i_i + " j= " + i_j);
		}
		// SAGITTAL
		else if (i_axis == 1 && i_nSlice >= 0 && i_nSlice < i_pImageStack.getWidth()) {
			// The sagittal plane spans y and the stack direction, so only the pairs with absolute
			// values 2 and 3 are accepted.
			if ((i_absI == 2 && i_absJ == 3) || (i_absI == 3 && i_absJ == 2)) {
				// construct a sagittal slice pixel by pixel
				Object stackSlice = null;
				int i = 0;
				// Here the in-plane run is along y, so this variable holds the stack height, and
				// the index formulas mirror the coronal ones with y in place of x.
				int imgWidth = i_pImageStack.getHeight();
				int stackSize = i_pImageStack.getSize();
				int widthSize_m = imgWidth - 1;
				int size_m = i_pImageStack.getSize() - 1;

				// iterate over the image stack
				for (int z = 0; z < i_pImageStack.getSize(); z++) {
					stackSlice = i_pImageStack.getPixels(stackSize - z);

					for (int y = 0; y < i_pImageStack.getHeight(); y++) {
						if (i_i == 2 && i_j == 3)
							i = y + (imgWidth * z);
						else if (i_i == 2 && i_j == -3)
							i = y + (imgWidth * (size_m - z));
						else if (i_i == -2 && i_j == 3)
							i = (widthSize_m - y) + (imgWidth * z);
						else if (i_i == -2 && i_j == -3)
							i = (widthSize_m - y) + (imgWidth * (size_m - z));
						else if (i_i == 3 && i_j == 2)
							i = (size_m - z) + (stackSize * (widthSize_m - y));
						else if (i_i == -3 && i_j == 2)
							i = (z) + (stackSize * (widthSize_m - y));
						else if (i_i == 3 && i_j == -2)
							i = (size_m - z) + (stackSize * (y));
						else if (i_i == -3 && i_j == -2)
							i = (z) + (stackSize * (y));

						switch (p_pImagePlus.getBytesPerPixel()) {
							// Reads pixel i_nSlice of row y, which is column i_nSlice of the
							// current slice.
							case 1:
								((byte[]) i_pTextureBuffer)[i] = ((byte[]) stackSlice)[i_nSlice + (i_pImageStack.getWidth() * y)];
								break;
							case 2:
								((short[]) i_pTextureBuffer)[i] = ((short[]) stackSlice)[i_nSlice + (i_pImageStack.getWidth() * y)];
								break;
							case 4:
								if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
									// convert the pixel to an unsigned short
									float fpixel = ((float[]) stackSlice)[i_nSlice + (i_pImageStack.getWidth() * y)];
									((short[]) i_pTextureBuffer)[i] = (short) ((i_fPixelBias + (i_fPixelScale * fpixel)));
								} else
									((int[]) i_pTextureBuffer)[i] = ((int[]) stackSlice)[i_nSlice + (i_pImageStack.getWidth() * y)];
						}
					}
				}
			} else
				throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNative():  bad plane configuration for SAGITTAL axis; expecting AXIS_CORONAL or AXIS_TRANVSERSE; got i= " + i_i + " j= " + i_j);
		} else
			throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNative():  bad plane configuration for axis= " + i_axis + " nSlice= " + i_nSlice + " imageStack= " + i_pImageStack.getWidth() + "x" + i_pImageStack.getHeight() + "x" + i_pImageStack.getSize());

		// This is the same array object the caller passed in.
		return i_pTextureBuffer;
	}

	/**
	 * @param u_pPixels User-supplied buffer
	 */
	public static Object getOrthogonalSliceNativeScaleBias(Object u_pPixels, ImagePlus p_pImagePlus, int i_axis, int i_i, int i_j, int i_nSlice, float i_fPixelScale, float i_fPixelBias) {
		// The slice is first extracted as usual. Then the first length2D elements are remapped in
		// place as bias + scale * value, with each stored value read as unsigned.
		if (p_pImagePlus == null)
			return null;

		ImageStack i_pImageStack = p_pImagePlus.getImageStack();

		if (i_pImageStack == null)
			return null;

		Object i_pTextureBuffer = null;

		if (u_pPixels == null) {
			throw new NullPointerException("JLayerImage3D::getOrthogonalSliceNative(): pUserPixels is NULL (unhandled bytes per pixel= " + p_pImagePlus.getBytesPerPixel() + "?)");
		}

		// now that we've verified the user-supplied buffer, go ahead and call the actual getOrthogonalSliceNative() routine
		i_pTextureBuffer = getOrthogonalSliceNative(u_pPixels, p_pImagePlus, i_axis, i_i, i_j, i_nSlice);

		// The base call has already thrown for a bad axis, slice or orientation, so a null here
		// means the image or its stack was null.
		if (i_pTextureBuffer == null)
			return null;

		int length2D = 0;
		// XY axial plane
		if (i_axis == 2) {
			// This increments a local copy and applies the same 1-based shift the base call makes
			// to its own copy.
			i_nSlice++;

			if (i_nSlice > 0 && i_nSlice <= i_pImageStack.getSize())
				length2D = i_pImageStack.getWidth() * i_pImageStack.getHeight();
		} // ZY = sagittal plane
		else if (i_axis == 1 && i_nSlice >= 0 && i_nSlice < i_pImageStack.getWidth()) {
			// The plane sizes are getSize*height for sagittal, getSize*width for coronal and
			// width*height for axial. Elements beyond this count in a larger buffer are left
			// unchanged.
			length2D = i_pImageStack.getSize() * i_pImageStack.getHeight();
		} // XZ = coronal plane
		else if (i_axis == 0 && i_nSlice >= 0 && i_nSlice < i_pImageStack.getHeight()) {
			length2D = i_pImageStack.getSize() * i_pImageStack.getWidth();
		} else
			throw new IllegalArgumentException("JLayerImage3D::getOrthogonalSliceNativeScaleBias():  bad plane configuration for axis= " + i_axis + " nSlice= " + i_nSlice + " imageStack= " + i_pImageStack.getWidth() + "x" + i_pImageStack.getHeight() + "x" + i_pImageStack.getSize());

		// if not in the bounds, getOrthogonalSliceNative() will catch the error
		if (length2D == 0)
			return null;

		// now scale and bias this buffer
		int i;

		switch (p_pImagePlus.getBytesPerPixel()) {
			case 1:
				// unsigned
				for (i = 0; i < length2D; i++) {
					// The mask reads the byte as unsigned. For example, a stored -56 becomes 200,
					// and with scale 0.5 and bias 10 it gives 110. Results above 127 are kept as
					// their low 8 bits.
					int intval = (int) ((byte[]) i_pTextureBuffer)[i] & 0x000000FF;
					((byte[]) i_pTextureBuffer)[i] = (byte) (i_fPixelBias + (i_fPixelScale * (intval)));
				}
				break;
			case 2:
				// unsigned
				for (i = 0; i < length2D; i++) {
					int intval = (int) ((short[]) i_pTextureBuffer)[i] & 0x0000FFFF;
					((short[]) i_pTextureBuffer)[i] = (short) (i_fPixelBias + (i_fPixelScale * (intval)));
				}
				break;
			case 4:
				// For float images the buffer already holds 16-bit values produced by the float
				// scale and bias, so this is a second remap applied on top of it.
				if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
					for (i = 0; i < length2D; i++) {
						int intval = (int) ((short[]) i_pTextureBuffer)[i] & 0x0000FFFF;
						((short[]) i_pTextureBuffer)[i] = (short) (i_fPixelBias + (i_fPixelScale * (intval)));
					}
				} else {
					for (i = 0; i < length2D; i++) {
						int intval = ((int[]) i_pTextureBuffer)[i] & 0x0000FFFF;
						((int[]) i_pTextureBuffer)[i] = (int) (i_fPixelBias + (i_fPixelScale * (intval)));
					}
				}
				break;
		}

		return i_pTextureBuffer;
	}

	/**
	 * method:  calcPixelTransferScaleBias()
	 * <P>this calculates the pixel transfer scale and bias once on a volume-wide basis and stores
	 * them as properties of the ImagePlus
	 */
	public static void calcPixelTransferScaleBias(ImagePlus p_pImagePlus)
	{
		// Float data has no fixed range, so every voxel of every slice is scanned for the minimum
		// and maximum.
		if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT) {
			// we have to parse the source pixels for float data to find the dynamic range
			float fmin = Float.POSITIVE_INFINITY;
			float fmax = Float.NEGATIVE_INFINITY;
			float fpixel;
			ImageStack i_pImageStack = p_pImagePlus.getImageStack();

			Object stackSlice = null;

			// ImageStack slice numbers run from 1 to getSize().
			for (int z = 1; z <= i_pImageStack.getSize(); z++) {
				stackSlice = i_pImageStack.getPixels(z);

				for (int y = 0; y < i_pImageStack.getHeight(); y++) {
					for (int x = 0; x < i_pImageStack.getWidth(); x++) {
						fpixel = ((float[]) stackSlice)[x + (i_pImageStack.getWidth() * y)];

						if (fpixel > fmax)
							fmax = fpixel;
						if (fpixel < fmin)
							fmin = fpixel;
					}
				}
			}

			// a stack of one value is mapped from zero, as it has no range of its own
			if (fmax == fmin) {
				fmin = Math.min(fmin, 0);
				fmax = Math.max(fmax, 0);
			}

			float fpixel_range = (fmax - fmin);

			// scale the dynamic range (fmax - fmin) onto the unsigned 16-bit range
			int short_bpp = 65535;
			// These values map fmin to 0 and fmax to 65535. For example, with fmin -10 and fmax 10
			// the scale is 3276.75 and the bias is 32767.5.
			p_pImagePlus.setProperty("float_type_pixel_scale", new Float(short_bpp / fpixel_range));
			p_pImagePlus.setProperty("float_type_pixel_bias", new Float(-fmin * short_bpp / fpixel_range));

			if (System.getProperty("DEBUG_MBAT") != null)
				System.err.println("JLayerImage3D::loadFromImagePlus(): type= GRAY32_FLOAT min= " + fmin + " max= " + fmax);

			// Float data is already brought to 16-bit by the float properties, so the integer
			// transfer is set to identity.
			p_pImagePlus.setProperty("integer_type_pixel_scale_normalized", new Float(1.0f));
			p_pImagePlus.setProperty("integer_type_pixel_bias_normalized", new Float(0.0f));
		} else if (p_pImagePlus.getType() == ImagePlus.GRAY8 || p_pImagePlus.getType() == ImagePlus.GRAY16 || p_pImagePlus.getType() == ImagePlus.GRAY32) {
			// Integer images start from the current processor's display range, given by getMin and
			// getMax, rather than a scan of the pixels.
			double min_calibrated = 0.0;
			double max = 0.0;
			double min_actual = 0.0;

			max = p_pImagePlus.getProcessor().getMax();
			min_actual = p_pImagePlus.getProcessor().getMin();

			Calibration cal = p_pImagePlus.getCalibration();

			if (cal.calibrated()) {
				// The calibration function converts raw values to calibrated ones. min_actual
				// stays raw, and the biases below use the raw value.
				min_calibrated = cal.getCValue((int) min_actual);
				max = cal.getCValue((int) max);
			} // byte images showing the full 0-255 range: take min/max from the whole stack
			else if (p_pImagePlus.getProcessor() instanceof ByteProcessor && min_calibrated == 0.0 && max == 255.0) {
				// min_calibrated is still 0.0 at this point, so the test reduces to max == 255.
				// StackStatistics then supplies the true minimum and maximum over all slices.
				StackStatistics stackStatistics = new StackStatistics(p_pImagePlus, (int) max, 0.0, 0.0);
				max = stackStatistics.max;
				min_calibrated = stackStatistics.min;
				// in this case actual matches calibrated
				min_actual = min_calibrated;
			} else if (min_actual < max)
				min_calibrated = min_actual;

			double range = max - min_calibrated;

			// target range is the full unsigned range of the pixel depth
			float scale = (float) (((1 << p_pImagePlus.getBytesPerPixel() * 8) - 1) / range);

			// 1 << bytesPerPixel*8 shifts by the product, so 8-bit gives 255 and 16-bit gives
			// 65535. For example, an 8-bit range of 20 to 220 gives range 200 and scale 255/200 =
			// 1.275.
			p_pImagePlus.setProperty("integer_type_pixel_scale_normalized", new Float(scale));

			// This bias is a fraction of the range; in the example above it is -20/200 = -0.1.
			float bias = (float) (-min_actual / range);
			p_pImagePlus.setProperty("integer_type_pixel_bias_normalized", new Float(bias));

			if (System.getProperty("DEBUG_MBAT") != null)
				System.err.println("JLayerImage2D:calcPixelTransferScaleBias(): fScale= " + ((Float) p_pImagePlus.getProperty("integer_type_pixel_scale_normalized")).floatValue() + " fBias= " + ((Float) p_pImagePlus.getProperty("integer_type_pixel_bias_normalized")).floatValue() + " min= " + min_calibrated + " max= " + max + " min_actual= " + min_actual);

			// the unnormalized bias is only set when the data does not span the full range from zero
			if (min_actual != 0.0 && max != ((1 << p_pImagePlus.getBytesPerPixel() * 8) - 1)) {
				// This bias is in scaled pixel units; in the example it is -20 * 1.275 = -25.5.
				// When the test fails, any earlier value of this property is left as it was.
				float bias_unnormalized = (float) (-min_actual * scale);
				p_pImagePlus.setProperty("integer_type_pixel_bias_unnormalized", new Float(bias_unnormalized));
				if (System.getProperty("DEBUG_MBAT") != null)
					System.err.println("JLayerImage2D:calcPixelTransferScaleBias(): unnormalized bias= " + ((Float) p_pImagePlus.getProperty("integer_type_pixel_bias_unnormalized")).floatValue());
			}
		} else {
			// some color image, so just set scale to 1 and bias to 0
			p_pImagePlus.setProperty("integer_type_pixel_scale_normalized", new Float(1.0f));
			// Color images get an identity transfer, and no float or unnormalized properties are
			// written.
			p_pImagePlus.setProperty("integer_type_pixel_bias_normalized", new Float(0.0f));
		}

	}

	/**
	 * The returned array has the element type getOrthogonalSliceNative casts to: byte, short,
	 * short for float data, or int. For example, a 256x256 image with 40 slices has planes of
	 * 65536, 10240 and 10240 elements, so 65536 are allocated. The method returns null for any
	 * other depth.
	 */
	public static Object allocatePixelArray(ImagePlus p_pImagePlus) {
		ImageStack i_pImageStack = p_pImagePlus.getImageStack();
		if (i_pImageStack == null)
			return null;

		// large enough to hold the biggest of the three orthogonal planes
		int max_size = Math.max(p_pImagePlus.getWidth() * p_pImagePlus.getHeight(), p_pImagePlus.getWidth() * p_pImagePlus.getStackSize());
		max_size = Math.max(p_pImagePlus.getHeight() * p_pImagePlus.getStackSize(), max_size);

		switch (p_pImagePlus.getBytesPerPixel()) {
			case 1:
				return new byte[max_size];
			case 2:
				return new short[max_size];
			case 4:
				if (p_pImagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
					return new short[max_size];
				else
					return new int[max_size];
		}

		return null;
	}

	/**
	 * This is the largest plane's element count times the image's bytes per pixel. For example, a
	 * 16-bit 256x256 image with 40 slices gives 2 * 65536 = 131072.
	 */
	public static int calcPixelArrayByteSize(ImagePlus p_pImagePlus) {
		ImageStack i_pImageStack = p_pImagePlus.getImageStack();

		if (i_pImageStack == null)
			return 0;

		// large enough to hold the biggest of the three orthogonal planes
		int i_size = Math.max(p_pImagePlus.getWidth() * p_pImagePlus.getHeight(), p_pImagePlus.getWidth() * p_pImagePlus.getStackSize());

		i_size = Math.max(p_pImagePlus.getHeight() * p_pImagePlus.getStackSize(), i_size);

		int i_pixel_depth = p_pImagePlus.getBytesPerPixel();

		return i_pixel_depth * i_size;
	}
}
