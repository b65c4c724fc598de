/*
 * Declares what every displayable layer must supply. That covers loading from an mbObject with a
 * GL context, a factory for its settings GUI, and the metadata and annotation vectors that the
 * Info tab lists. It also covers keyboard, mouse and popup handlers, serialization to and from
 * feature objects, and conversion to another data format. The interface has no behaviour of its
 * own. Its nested Transformation and UserMode classes are plain mutable holders passed between a
 * layer and its callers.
 */
package zenlaLix;

import talraRix.core.dlLayerFeatures;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;
import javax.swing.JPopupMenu;

import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

public interface JLayer
{
	public static enum DATAFORMAT
	{
		IMAGEPLUS
	};
	
	public static enum MOUSEMODE
	{
		MOVE,
		CROSS,
		SCALE,
		SCALE_UNIFORM,
		ROTATE,
		CUSTOM
	};

	/**
	 * Translation and rotation start at zero, relative scale at (0,0) and absolute scale at (1,1),
	 * and clear() restores exactly these values. The getters return the internal Point2D objects,
	 * so changing a returned point changes the transformation.
	 */
	public static class Transformation
	{
		private Point2D.Float	m_ptTranslation		= new Point2D.Float(0,0);
		private	float			m_fRotationAngleDegrees	= 0;
		private Point2D.Float	m_ptScale		= new Point2D.Float(0,0);
		private Point2D.Float	m_ptScaleAbs	= new Point2D.Float(1,1);
		
		public void clear()
		{
			m_ptTranslation.y = m_ptTranslation.x = 0; 
			m_fRotationAngleDegrees = 0;
			m_ptScale.y = m_ptScale.x = 0; 
			m_ptScaleAbs.y = m_ptScaleAbs.x = 1; 
		}

		public Point2D.Float getTranslation()
		{
			return m_ptTranslation;
		}

		public void setTranslation(float x, float y)
		{
			m_ptTranslation.x = x; 
			m_ptTranslation.y = y; 
		}

		public float getRotationDegrees()
		{
			return m_fRotationAngleDegrees;
		}

		public void setRotationDegrees(float fRotationAngleDegrees)
		{
			m_fRotationAngleDegrees = fRotationAngleDegrees;
		}

		public Point2D.Float getScale()
		{
			return m_ptScale;
		}

		public void setScale(float x, float y)
		{
			m_ptScale.x = x; 
			m_ptScale.y = y; 
		}

		public Point2D.Float getScaleAbs()
		{
			return m_ptScaleAbs;
		}

		public void setScaleAbs(float x, float y)
		{
			m_ptScaleAbs.x = x; 
			m_ptScaleAbs.y = y; 
		}
	}
	
	/**
	 * Holds a parent and a sub mouse mode. The constructor stores whatever it is given, null
	 * included.
	 */
	public static class UserMode
	{
		private	MOUSEMODE		m_mousemodeParent;
		private	MOUSEMODE		m_mousemodeSub;
		
		public UserMode(MOUSEMODE mousemodeParent, MOUSEMODE mousemodeSub)
		{
			setMouseModeParent(mousemodeParent);
			setMouseModeSub(mousemodeSub);
		}
		
		public void setMouseModeParent(MOUSEMODE mousemodeParent)
		{
			m_mousemodeParent = mousemodeParent;
		}

		public void setMouseModeSub(MOUSEMODE mousemodeSub)
		{
			m_mousemodeSub = mousemodeSub;
		}

		public MOUSEMODE getMouseModeParent()
		{
			return m_mousemodeParent;
		}

		public MOUSEMODE getMouseModeSub()
		{
			return m_mousemodeSub;
		}
	}

	/**
	 * Besides the listed checked exceptions, load also declares plain Exception, so callers must
	 * handle Exception.
	 */
	public void load(GL gl, mbObject object) throws MalformedURLException, FileNotFoundException, UnknownHostException, IOException, DataFormatException, mbObjectException, GLException, Exception;
	public boolean loadPostGL();
	public JLayerGUI createLayerGUIFactory();
	
	public Vector<net.belvetor.mbat.core.datatypes.Annotation> getMetaData();
	public Vector<net.belvetor.mbat.core.datatypes.Annotation> getAnnotations();

	public boolean keyPressed(KeyEvent e);
	public boolean mouseDragged(MouseEvent e, MOUSEMODE mousemode, int nButton, int nButtonStart, int nChangeX, int nChangeY, int nX, int nY);
	public boolean mousePressed(MouseEvent e, MOUSEMODE mousemode, int nX, int nY);
	public boolean mouseClicked(MouseEvent e, MOUSEMODE mousemode, int nX, int nY);
	public boolean mouseWheelMoved(MouseWheelEvent e);
	public boolean mouseMoved(MouseEvent e, int canvasX, int canvasY);
	public boolean popupTriggered(JPopupMenu popupMenu);
	public Transformation getLastTransformation();
	public boolean getMouseMode(UserMode userMode, MouseEvent event, int nX, int nY);
	
	public void serialize(dlLayerFeatures pLayerFeatures);
	public void deserialize(Object o);
	public dlLayerFeatures createLayerFeaturesObject();
	
	public mbObject getLayerObject();
	public Object convertToDataFormat(DATAFORMAT converttoformat);
	
}
