package net.belvetor.mbat.plugins.viewer;

import talraRix.awt.dluiButton;
import talraRix.util.dluVector3f;

import zenlaLix.JLayer;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.media.opengl.GL;

public class JHUDThumbnail extends dluiButton {
	private int m_nAxis; 
	private String m_sText;
	private Point m_ptOriginOffset = new Point(0, 0);
	private Point m_ptCrossHair = new Point(0, 0);
	private static final Color m_colorX = Color.MAGENTA;
	private static final Color m_colorY = Color.GREEN;
	private static final Color m_colorZ = Color.CYAN;
	private static final Color m_colorMarker = new Color(0xc6daff);
	private dluVector3f m_vActivePlaneNormalized;
	
	public JHUDThumbnail(int nAxis, int x, int y, int w, int h, float fAspectRatio, dluVector3f vActivePlaneNormalized, String sText) {
		setOrigin(x, y);
		setDimensions(w, h);
		setAxis(nAxis); 
		setText(sText);
		setOriginOffset(w, h, fAspectRatio);
		// The vector is kept by reference. setActivePlaneNormalized writes into it, so the
		// caller's object sees every change.
		m_vActivePlaneNormalized = vActivePlaneNormalized;
	}
	
	public static Color getColorX() { return m_colorX; }
	
	public static Color getColorY() { return m_colorY; }
	
	public static Color getColorZ() { return m_colorZ; }
		
	// axis codes: 1 = X, 2 = Y, 3 = Z; negative codes denote the flipped axis
	public static Color getColorAxis(int nAxis) { 
		switch(nAxis) {
			case 1:
				return m_colorX;
			case 2:
				return m_colorY;
			case 3:
				return m_colorZ;
			default:
				return m_colorX;
		}
	}
	
	public void setOriginOffset(int x, int y) { 
		m_ptOriginOffset.x = x;
		m_ptOriginOffset.y = y;
	}
	
	/**
	 * The letterbox offset is half the unused span. With w = h = 200 and an aspect ratio of 2.0,
	 * nOriginY = 0.5 * (200 - 100) = 50. With an aspect ratio of 0.5, nOriginX = 50 instead. Only
	 * one of the two offsets is ever non-zero.
	 */
	public void setOriginOffset(int w, int h, float fAspectRatio) { 
		int nOriginX = 0;
		int nOriginY = 0;
		// TODO: Allow 1.0F to be dependent on image dimensions
		// TODO: Allow image data to be in the other orientations besides Horizontal View
		if(fAspectRatio > 1.0F) {
			// image is wider than it is tall
			nOriginY = (int)(0.5F * (w - (w/fAspectRatio)));
		}
		else {
			// image is taller than it is wide
			nOriginX = (int)(0.5F * (h - (h*fAspectRatio)));
		}
		setOriginOffset(nOriginX, nOriginY);
	}

	public Point getOriginOffset() { return m_ptOriginOffset; }
	
	public void setAxis(int nAxis) { m_nAxis = nAxis; }
	
	public int getAxis() { return m_nAxis; }
	
	public void setText(String sText) { m_sText = sText; }
	
	public String getText() { return m_sText; }
	
	/**
	 * This mutates the shared vector in place instead of replacing it.
	 */
	public void setActivePlaneNormalized(float x, float y, float z) { 
		m_vActivePlaneNormalized.x = x;
		m_vActivePlaneNormalized.y = y;
		m_vActivePlaneNormalized.z = z;
	}
	
	public dluVector3f getActivePlaneNormalized() {	return m_vActivePlaneNormalized; }
	
	
	public boolean mousePressed(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy, int nAxisHorizontal, int nAxisVertical) {
		if(isInside(winx, winy)) { 
			// convert window coordinates to 2D texture-based coordinates
			m_ptCrossHair.x = winx - getOrigin().x;
			m_ptCrossHair.y = winy - getOrigin().y;
			// normalize this texture-based position according to the image dimensions
			float fRelX = (float)(m_ptCrossHair.x - getOriginOffset().x)/(float)(getDimensions().x - (2.0F*getOriginOffset().x));
			float fRelY = (float)(m_ptCrossHair.y - getOriginOffset().y)/(float)(getDimensions().y - (2.0F*getOriginOffset().y));
			// update the normalized intersection point (that is within the bounds of the image)
			setActivePlaneNormalized(fRelX, fRelY, nAxisHorizontal, nAxisVertical);
			return true;
		}
		return false;
	}
	
	public boolean mouseDragged(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int dx, int dy, int winx, int winy, int nAxisHorizontal, int nAxisVertical) {
		// Dragging moves the crosshair only in CUSTOM mode. Other modes are reported as not
		// handled.
		if(nMouseMode != JLayer.MOUSEMODE.CUSTOM) 
			return false;
		return mousePressed(e, nMouseMode, winx, winy, nAxisHorizontal, nAxisVertical);
	}
	
	public boolean mouseClicked(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy) {
		
		// A double click inside the thumbnail is consumed without changing any state.
		if(e.getClickCount() >= 2) { 
			if(isInside(winx, winy)) { 
				return true;
			}
		}
		return false;
	}
	
	public void drawCrossHairs(GL gl, int nAxisHorizontal, int nAxisVertical) {
		Color colorY = null;
		Color colorX = null;
		// The horizontal axis sets the x position of the vertical line, so its colour goes into
		// colorY. Likewise the vertical axis fills colorX.
		if(nAxisHorizontal == 1 || nAxisHorizontal == -1) {
			colorY = m_colorX; 
			m_ptCrossHair.x = Math.round((getActivePlaneNormalized().x * (getDimensions().x - (2.0F*getOriginOffset().x))) + getOriginOffset().x);
		}
		else if(nAxisHorizontal == 2 || nAxisHorizontal == -2) {
			colorY = m_colorY;
			m_ptCrossHair.x = Math.round((getActivePlaneNormalized().y * (getDimensions().x - (2.0F*getOriginOffset().x))) + getOriginOffset().x);
		}
		else if(nAxisHorizontal == 3 || nAxisHorizontal == -3) {
			colorY = m_colorZ; 
			m_ptCrossHair.x = Math.round((getActivePlaneNormalized().z * (getDimensions().x - (2.0F*getOriginOffset().x))) + getOriginOffset().x);
		}
		if(nAxisVertical == 1 || nAxisVertical == -1) {
			colorX = m_colorX;
			m_ptCrossHair.y = Math.round((getActivePlaneNormalized().x * (getDimensions().y - (2.0F*getOriginOffset().y))) + getOriginOffset().y);
		}
		else if(nAxisVertical == 2 || nAxisVertical == -2) {
			colorX = m_colorY; 
			m_ptCrossHair.y = Math.round((getActivePlaneNormalized().y * (getDimensions().y - (2.0F*getOriginOffset().y))) + getOriginOffset().y);
		}
		else if(nAxisVertical == 3 || nAxisVertical == -3) {
			colorX = m_colorZ; 
			m_ptCrossHair.y = Math.round((getActivePlaneNormalized().z * (getDimensions().y - (2.0F*getOriginOffset().y))) + getOriginOffset().y);
		}
		// If either axis code is outside 1..3 and -1..-3, nothing is drawn, but m_ptCrossHair may
		// already have been partly overwritten.
		if(colorX == null || colorY == null ) {
			// TODO: Throw exception here
			return; 
		}
		
		// if an axis is anti-parallel then flip the position to the other side of the image
		if(nAxisHorizontal < 0) {
			m_ptCrossHair.x = getDimensions().x - m_ptCrossHair.x;
		}
		if(nAxisVertical < 0) {
			m_ptCrossHair.y = getDimensions().y - m_ptCrossHair.y;
		}
		
		// Draw crosshair lines
		gl.glBegin(GL.GL_LINES); 
				// Both lines share alpha 150 of 255.
				gl.glColor4ub((byte)colorY.getRed(), (byte)colorY.getGreen(), (byte)colorY.getBlue(), (byte)150);
				gl.glVertex2i(m_ptCrossHair.x, 0);  // y column line
				gl.glVertex2i(m_ptCrossHair.x, getDimensions().y);
				gl.glColor4ub((byte)colorX.getRed(), (byte)colorX.getGreen(), (byte)colorX.getBlue(), (byte)150);
				gl.glVertex2i(0, m_ptCrossHair.y); // x row line
				gl.glVertex2i(getDimensions().x, m_ptCrossHair.y);
			gl.glEnd();
		
		// Draw markers on the four sides of the image 
		int half_w = 6;
		int half_h = 2;
		drawMarker(gl, 0, 0, m_ptCrossHair.y, half_w, half_h, m_colorMarker);
		// The marker starts 12 pixels (2 * half_w) from the right edge so its right side ends at
		// the edge.
		drawMarker(gl, 0, getDimensions().x - (2*half_w), m_ptCrossHair.y, half_w, half_h, m_colorMarker);
		// Half sizes are swapped for vertical markers. The default branch draws from y - 2 *
		// half_h up to y, so passing 12 puts this marker on 0..12. The next marker covers height -
		// 12 up to the height.
		drawMarker(gl, 1, m_ptCrossHair.x, (2*half_w), half_h, half_w, m_colorMarker);
		drawMarker(gl, 1, m_ptCrossHair.x, getDimensions().y, half_h, half_w, m_colorMarker);
	}
	
	/**
	 * Each case emits two triangles that form one rectangle. Case 0 is 2 * half_w wide and centred
	 * on y. The default case is 2 * half_w wide, centred on x, and spans downward from y by 2 *
	 * half_h.
	 */
	protected void drawMarker(GL gl, int nOrientation, int x, int y, int half_w, int half_h, Color color) {
		gl.glBegin(GL.GL_TRIANGLES);
		gl.glColor3ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue());
		switch(nOrientation) {
			// TODO: Allow lower left hand corner of markers to vary depending on the user-selected orientation
			case 0:
				gl.glVertex2i(x, y - half_h);
				gl.glVertex2i(x + (2*half_w), y - half_h);
				gl.glVertex2i(x, y + half_h);
				gl.glVertex2i(x + (2*half_w), y - half_h);
				gl.glVertex2i(x + (2*half_w), y + half_h);
				gl.glVertex2i(x, y + half_h);
			break;
			default:	// any other orientation is drawn vertically
				gl.glVertex2i(x - half_w, y - (2*half_h));
				gl.glVertex2i(x + half_w, y);
				gl.glVertex2i(x - half_w, y);
				gl.glVertex2i(x + half_w, y - (2*half_h));
				gl.glVertex2i(x + half_w, y);
				gl.glVertex2i(x - half_w, y - (2*half_h));
	        break;
		}
		gl.glEnd();
	}
	
	// Currently assumes that internal polygon is always tied to the horizontal view
	// TODO: make it so that any axial point can be corresponded to a 3D polygon (will require user-defined polygons
	// for the thumbnails)
	protected void setActivePlaneNormalized(float fRelX, float fRelY, int nAxisHorizontal, int nAxisVertical) {
		// Axis codes outside 1..3 and -1..-3 leave every component of the vector unchanged.
		if(nAxisHorizontal == 1 || nAxisHorizontal == -1) {
			m_vActivePlaneNormalized.x = (nAxisHorizontal > 0) ? fRelX: (1.0F - fRelX);
		}
		else if(nAxisHorizontal == 2 || nAxisHorizontal == -2) {
			m_vActivePlaneNormalized.y = (nAxisHorizontal > 0) ? fRelX: (1.0F - fRelX);
		}
		else if(nAxisHorizontal == 3 || nAxisHorizontal == -3) {
			m_vActivePlaneNormalized.z = (nAxisHorizontal > 0) ? fRelX: (1.0F - fRelX);
		}
		if(nAxisVertical == 1 || nAxisVertical == -1) {
			m_vActivePlaneNormalized.x = (nAxisVertical > 0) ? fRelY: (1.0F - fRelY);
		}
		else if(nAxisVertical == 2 || nAxisVertical == -2) {
			m_vActivePlaneNormalized.y = (nAxisVertical > 0) ? fRelY : (1.0F - fRelY);
		}
		else if(nAxisVertical == 3 || nAxisVertical == -3) { 
			m_vActivePlaneNormalized.z = (nAxisVertical > 0) ? fRelY: (1.0F - fRelY);
		}
	}
	
	public String getOrthogonalPlaneString(int nAxisHorizontal, int nAxisVertical) {
		String sLabel = new String();
		sLabel = appendAxisName(sLabel, nAxisHorizontal);
		sLabel = appendAxisName(sLabel, nAxisVertical);
		return sLabel;
	}
	
	/**
	 * Unknown codes append nothing, so getOrthogonalPlaneString can return a one-letter or empty
	 * label.
	 */
	protected String appendAxisName(String sLabel, int nAxis) {
		switch(nAxis) {
			case 1: 
				sLabel += "X";
				break;
			case -1: 
				sLabel += "-X";
				break;
			case 2:
				sLabel += "Y";
				break;
			case -2: 
				sLabel += "-Y";
				break;
			case 3:
				sLabel += "Z";
				break;
			case -3: 
				sLabel += "-Z";
				break;
			default: // do nothing
				break;
		}
		return sLabel;
	}
}
