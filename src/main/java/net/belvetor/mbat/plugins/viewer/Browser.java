/*
 * Gives the viewer a JLayer that holds no state and reacts to nothing. Loading, serialization and
 * deserialization leave nothing behind. Queries, factories and format conversion yield null, and
 * input, popup and post-GL hooks report false.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlLayerFeatures;

import zenlaLix.JLayer;
import zenlaLix.JLayerGUI;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;
import javax.swing.JPopupMenu;

import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

/*
 * Minimal viewer plugin: every JLayer interface method is implemented
 * as an empty stub that does nothing and returns null or false.
 */
public class Browser implements JLayer 
{

    /**
     * The body throws none of the declared exceptions, and neither gl nor mbobject is kept.
     */
    @Override
    public void load(GL gl, mbObject mbobject)
            throws MalformedURLException, FileNotFoundException,
            UnknownHostException, IOException, DataFormatException,
            mbObjectException, GLException, Exception {
    }

	/**
	 * Returns null rather than an empty Vector, so a caller iterating the result must check for
	 * null first.
	 */
	@Override
	public Vector<Annotation> getAnnotations() {
		return null;
	}


	/**
	 * obj is ignored; the class has no fields to restore into.
	 */
	@Override
	public void deserialize(Object obj) {
		
	}

	@Override
	public dlLayerFeatures createLayerFeaturesObject() {
		return null;
	}

	@Override
	public JLayerGUI createLayerGUIFactory() {
		return null;
	}

	@Override
	public JLayer.Transformation getLastTransformation() {
		return null;
	}

	/**
	 * Stays null even after load, since load stores nothing.
	 */
	@Override
	public mbObject getLayerObject() {
		return null;
	}

	@Override
	public Vector<Annotation> getMetaData() {
		return null;
	}

	/**
	 * False for every user mode, event and window position.
	 */
	@Override
	public boolean getMouseMode(JLayer.UserMode userMode, MouseEvent e, int winx,
			int winy) {
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent e) {
		return false;
	}

	@Override
	public boolean loadPostGL() {
		return false;
	}

	@Override
	public boolean mouseClicked(MouseEvent e,
			JLayer.MOUSEMODE nMouseMode, int winx, int winy) {
		return false;
	}

	/**
	 * The drag deltas and viewport values are all ignored; the result is false whatever they hold.
	 */
	@Override
	public boolean mouseDragged(MouseEvent e,
			JLayer.MOUSEMODE nMouseMode, int dx, int dy, int winx, int winy,
			int viewportx, int viewporty) {
		return false;
	}

	@Override
	public boolean mouseMoved(MouseEvent e, int winx, int winy) {
		return false;
	}

	@Override
	public boolean mousePressed(MouseEvent e,
			JLayer.MOUSEMODE nMouseMode, int winx, int winy) {
		return false;
	}

	@Override
	public boolean mouseWheelMoved(MouseWheelEvent e) {
		return false;
	}

	/**
	 * layerFeatures is not read or written.
	 */
	@Override
	public void serialize(dlLayerFeatures layerFeatures) {
		
	}


	/**
	 * Null for every DATAFORMAT value, including any that a caller might expect to be supported.
	 */
	@Override
	public Object convertToDataFormat(DATAFORMAT format) {
		return null;
	}


	/**
	 * The popup menu is not modified, and the result is false.
	 */
	@Override
	public boolean popupTriggered(JPopupMenu popup) {
		return false;
	}

}
