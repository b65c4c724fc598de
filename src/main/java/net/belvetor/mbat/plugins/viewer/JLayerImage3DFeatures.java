/*
 * Extends the 2D image features with a transfer-function preset, kept in a plain field with a
 * getter and setter and null until set.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlGLTransferFunction;
import talraRix.core.dlLayerImage2DFeatures;

@SuppressWarnings( //$NON-NLS-1$
{ "serial" })
public class JLayerImage3DFeatures extends dlLayerImage2DFeatures {

	public dlGLTransferFunction.PRESET getTransferFunction() {
		return transferFunction;
	}

	public void setTransferFunction(final dlGLTransferFunction.PRESET transferFunction_) {
		transferFunction = transferFunction_;
	}

	private dlGLTransferFunction.PRESET transferFunction;
}
