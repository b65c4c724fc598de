/*
 * Builds per-axis textures for a 3D atlas layer and serves orthogonal slices from a monolithic
 * virtual stack when the image has one, otherwise deferring to the superclass. The shared lvc
 * helper detects the stack and reads its slices.
 */
package net.belvetor.mbat.plugins.viewer;

import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlLayerImage2D;

import ij.ImagePlus;

import java.awt.Point;

import net.belvetor.io.ijExtensions.MonolithicVirtualStack;

public class LargeVolumeAtlas extends JLayerImage3DAtlas
{

	protected LargeVolumeCommon lvc;
	
	public LargeVolumeAtlas()
	{
		super();
		// Set here so lvc is non-null before either override runs.
		lvc = new LargeVolumeCommon();
	}
	
	/**
	 * Sets up one texture per available axis of a monolithic virtual stack,
	 * falling back to the superclass when the image has none.
	 * @param image
	 * @param ip
	 * @param format
	 */
	protected void initVirtualTextures( dlLayerImage2D image, ImagePlus ip, GLPixelFormat format )
	{
		dlGLTexture3DParameters params = new dlGLTexture3DParameters();
		// 9728 = GL_NEAREST
		params.eMagFilter = 9728;
		params.eMinFilter = 9728;
		
		MonolithicVirtualStack mvs = lvc.getMVS( ip );
		if ( mvs == null )
		{
			super.initVirtualTextures(image, ip, format);
			return;
		}

	
		// coronal axis
		if ( mvs.getCoronal() != null )
		{
			// Coronal texture is width by stack size and is stepped through image height, starting
			// mid-way, e.g. height 512 gives index 256.
			TextureData texture = getTextureDataFromPixelFormat( format, ip.getWidth(), ip.getStackSize(), null, null);
			image.addTexture( 0, texture, params );
			image.setVirtualSliceCount( 0, ip.getHeight() );
			image.setTextureIndex( 0, ip.getHeight()/2 );
		}
		
		// sagittal axis
		if ( mvs.getSagittal() != null )
		{
			// Sagittal swaps in height as texture width and steps along image width.
			TextureData texture = getTextureDataFromPixelFormat( format, ip.getHeight(), ip.getStackSize(), null, null);
			image.addTexture( 1, texture, params );
			image.setVirtualSliceCount( 1, ip.getWidth() );
			image.setTextureIndex( 1, ip.getWidth()/2 );
		}
		
		// axial axis
		TextureData texture = getTextureDataFromPixelFormat( format, ip.getWidth(), ip.getHeight(), null, null);
		image.addTexture( 2, texture, params );
		image.setVirtualSliceCount( 2, ip.getStackSize() );
		image.setTextureIndex( 2, ip.getStackSize()/2 );
	}	

	protected Object getOrthogonalSlice( Object pUserPixels, Point ptWidthHeight, ImagePlus ip, int nAxis, int nSlice)
	{
		// With a stack, pUserPixels is ignored; otherwise the active texture's pixels replace it.
		if ( lvc.hasMVS( ip ) == true )
			return lvc.getOrthoSliceFromMVS(ptWidthHeight, lvc.getMVS( ip ), nAxis, nSlice);
		else
			return super.getOrthogonalSlice( getUserPixels(getVirtualActiveTextureIndex()), ptWidthHeight, ip, nAxis, nSlice);
	}
	

}
