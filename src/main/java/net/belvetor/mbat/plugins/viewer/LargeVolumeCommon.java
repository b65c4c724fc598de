/*
 * Detects whether an image is backed by a MonolithicVirtualStack and reads one orthogonal slice
 * from it, returning the slice dimensions through the caller's Point.
 */
package net.belvetor.mbat.plugins.viewer;

import ij.ImagePlus;
import ij.ImageStack;

import java.awt.Point;

import net.belvetor.io.ijExtensions.MonolithicVirtualStack;

public class LargeVolumeCommon {

	public MonolithicVirtualStack getMVS(ImagePlus ip_orig) {
		ImageStack stack = ip_orig.getImageStack();
		if (stack instanceof MonolithicVirtualStack) {
			return (MonolithicVirtualStack) stack;
		}
		return null;
	}

	public boolean hasMVS(ImagePlus ip_orig) {
		if (getMVS(ip_orig) != null) {
			return true;
		} else {
			return false;
		}
	}

	public Object getOrthoSliceFromMVS(Point ptWidthHeight,
			MonolithicVirtualStack mvs, int nAxis, int nSlice) {
		if (mvs == null) {
			return null;
		}

		// Axes 0 and 1 switch to the coronal or sagittal stack and raise the index by one, e.g.
		// coronal slice 5 reads plane 6; axial reads at nSlice unchanged.
		int nNextSlice = 0;
		switch (nAxis) {
		case 0: // coronal
			nSlice++;
			nNextSlice = nSlice;
			mvs = mvs.getCoronal();
			
			break;
		case 1: // sagittal
			nSlice++;
			nNextSlice = nSlice;
			mvs = mvs.getSagittal();
			break;
		case 2: // axial
			nNextSlice = nSlice;
			break;
		}
		// A missing view yields null and leaves ptWidthHeight untouched.
		if (mvs == null) {
			return null;
		}
		ptWidthHeight.x = mvs.getWidth();
		ptWidthHeight.y = mvs.getHeight();
		return mvs.getPixels(nNextSlice);
	}
}
