/*
 * Gives the 3D layer viewer orthogonal views of an image whose stack is a MonolithicVirtualStack.
 * Texture setup adds one texture per available view, and slice requests then read from the
 * matching stack through LargeVolumeCommon. Images with any other stack use the inherited
 * behaviour.
 */
package net.belvetor.mbat.plugins.viewer;

import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlLayerImage2D;

import ij.ImagePlus;

import java.awt.Point;

import javax.media.opengl.GL;

import net.belvetor.io.ijExtensions.MonolithicVirtualStack;

public class LargeVolume extends JLayerImage3D
{
	protected LargeVolumeCommon lvc = new LargeVolumeCommon();

	@Override
	protected void initVirtualTextures(dlLayerImage2D layer,
			ImagePlus ip_orig, GLPixelFormat glPixelFormat) {
		dlGLTexture3DParameters tex3DParams = new dlGLTexture3DParameters();
		// Nearest filtering both ways, so texels show without interpolation.
		tex3DParams.eMagFilter = GL.GL_NEAREST;
		tex3DParams.eMinFilter = GL.GL_NEAREST;

		MonolithicVirtualStack mvs = lvc.getMVS(ip_orig);
		  // Without such a stack, the inherited setup builds the whole layer.
		  if (mvs == null) {
			super.initVirtualTextures(layer, ip_orig, glPixelFormat);
			return;
		}

		final int nCoronal = 0;
		final int nSaggital = 1;
		final int nAxial = 2;

		// Coronal uses image width by stack size, with one virtual slice per row; e.g. 512x256
		// pixels and 100 planes gives 256 slices starting at 128.
		if (mvs.getCoronal() != null) {
			TextureData td = this.getTextureDataFromPixelFormat(
					glPixelFormat, ip_orig.getWidth(), ip_orig.getStackSize(),
					null, null);
			layer.addTexture(nCoronal, td, tex3DParams);
			layer.setVirtualSliceCount(nCoronal, ip_orig.getHeight());
			layer.setTextureIndex(nCoronal, ip_orig.getHeight() / 2);
		}

		// Sagittal mirrors this with height by stack size and one slice per column.
		if (mvs.getSagittal() != null) {
			TextureData td = this.getTextureDataFromPixelFormat(
					glPixelFormat, ip_orig.getHeight(), ip_orig.getStackSize(),
					null, null);
			layer.addTexture(nSaggital, td, tex3DParams);
			layer.setVirtualSliceCount(nSaggital, ip_orig.getWidth());
			layer.setTextureIndex(nSaggital, ip_orig.getWidth() / 2);
		}

		// Axial is always added here, with one slice per plane, starting mid-stack (100 planes
		// start at 50).
		TextureData td = this.getTextureDataFromPixelFormat(
				glPixelFormat, ip_orig.getWidth(), ip_orig.getHeight(), null,
				null);
		layer.addTexture(nAxial, td, tex3DParams);
		layer.setVirtualSliceCount(nAxial, ip_orig.getStackSize());
		layer.setTextureIndex(nAxial, ip_orig.getStackSize() / 2);
	}

	@Override
	protected Object getOrthogonalSlice(Object _foo, Point ptWidthHeight,
			ImagePlus ip_orig, int nAxis, int nSlice) {

		// _foo is ignored; the fallback gets the active virtual texture's user pixels instead.
		if (lvc.hasMVS(ip_orig)) {
			MonolithicVirtualStack mvs = lvc.getMVS(ip_orig);

			Object o = lvc.getOrthoSliceFromMVS(ptWidthHeight,
					mvs, nAxis, nSlice);
			return o;
		} else {
			return super.getOrthogonalSlice(
					getUserPixels(getVirtualActiveTextureIndex()),
					ptWidthHeight, ip_orig, nAxis, nSlice);
		}
	}
}
