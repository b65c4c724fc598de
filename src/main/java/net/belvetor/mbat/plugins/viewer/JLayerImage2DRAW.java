/*
 * Loads an image layer from a file-backed object. The file is opened as raw image data through the
 * shared IO manager, and the result goes through the inherited ImagePlus loader into GL textures
 * for the current active axis. The newest texture is then made active, and the layer is named
 * after the file.
 */
package net.belvetor.mbat.plugins.viewer;

import ij.ImagePlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import net.belvetor.io.mbManagerIO;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

public class JLayerImage2DRAW  extends JLayerImage2D  {

	
	
	public JLayerImage2DRAW() {
		super();
	}
	
	
	public void load(GL gl, mbObject obj) 
	throws MalformedURLException, FileNotFoundException, UnknownHostException, GLException, IOException , DataFormatException, InterruptedIOException, Exception {
		
		// Only FileObject instances are accepted; any other mbObject type falls through to the
		// exception below.
		if( obj instanceof FileObject ) {
			loadFromFile(gl, (FileObject)obj);
			return;
		} 
		
		throw new mbObjectException("Unsupported mbObject type "+obj.getTypeDescription());
		
	}
	
	
	protected void loadFromFile( GL gl, FileObject obj)
	throws MalformedURLException,FileNotFoundException, UnknownHostException,IOException, DataFormatException, GLException, Exception, InterruptedIOException {
		
		String sFile = obj.getFullPathFileName();		
		// The axis is read before loading so the raw volume is sliced along the currently selected
		// axis.
		int nAxis = getActiveAxis();
		
		ImagePlus imp = mbManagerIO.getInstance().openAsRAW(sFile);
		loadFromImagePlus(gl, nAxis, imp, getRescaleImageData());
		
		// The last index is chosen because the texture just loaded is expected at the end of the
		// texture list.
		this.setActiveTextureIndex(this.getTextures().size() -1);
		// Only the bare file name, without its directory, becomes the layer name.
		setName(new File(sFile).getName());
		
		// keep a reference of the loaded object
		m_mbObject = obj;
		
	}
	
	
	

}
