/*
 * Adds input handling to a GL viewport. Each handler first checks that the active layer is a
 * JLayer, then forwards the event and returns whether a repaint is needed. Presses, drags, wheel
 * moves and keys go to every selected layer; clicks, moves, mouse-mode queries and the last
 * transformation go to the active layer only. activate decides from a mouse position whether this
 * viewport becomes active, with Shift toggling instead of replacing. A list of JLayerGUI objects
 * can be looked up by layer.
 */
package zenlaLix;

import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

public class JViewport extends dlGLViewport
{
	/**
	 * Kept in insertion order and duplicates are allowed; getLayerGUI(dlLayer) returns the first
	 * match.
	 */
	private Vector<JLayerGUI>	m_vLayerGUI = new Vector<JLayerGUI>();

	public JViewport()
	{
	}

	/**
	 * For example, with origin (100,50) and size (200,150), a click at (150,60) becomes local
	 * (50,10), which is inside. Without Shift, an inside click activates this viewport and an
	 * outside click deactivates it. With Shift, an inside click toggles the state and an outside
	 * click leaves it unchanged, so several viewports can stay active at once.
	 */
	public boolean activate(MouseEvent e, int x, int y)
	{
		// update active viewport
		// convert pixel to local viewport coordinates
		int xx = x - getOrigin().x;
		int yy = y - getOrigin().y;

		boolean bModifierPressed = ((e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK);
		boolean bInViewport = false;

		if (xx >= 0 && xx < getDimensions().x && yy >= 0 && yy < getDimensions().y)
		{
			// mouse is in this viewport, activate it
			if (bModifierPressed)
				this.setIsActive(!getIsActive());
			else
				this.setIsActive(true);
			bInViewport = true;
		}
		else
		{
			// mouse is not in this window, deactivate it
			if (!bModifierPressed)
				this.setIsActive(false);
			bInViewport = false;
		}
		return bInViewport;
	}

	public boolean keyPressed(KeyEvent e)
	{
		boolean bRepaint = false;

		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			// Only the active layer's type is checked, so every selected layer must also be a
			// JLayer for these casts to succeed.
			for (dlLayer layer2 : getSelectedLayers())
			{
				JLayer jLayer = (JLayer)layer2;
				// The layer call is written before the || so it runs for every layer; with the
				// operands swapped, short-circuiting would skip the remaining layers once bRepaint
				// became true.
				bRepaint = jLayer.keyPressed(e) || bRepaint;
			}
			return bRepaint;
		}
		else
		{
			return false;
		}
	}

	public boolean mousePressed(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy)
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			boolean bRepaint = false;
			for (dlLayer layer2 : getSelectedLayers())
			{
				JLayer jLayer = (JLayer)layer2;
				// The non-short-circuit | makes every selected layer receive the press even after
				// one has asked for a repaint.
				bRepaint = jLayer.mousePressed(e, nMouseMode, winx, winy) | bRepaint;
			}

			// update the crosshair
			if (nMouseMode == JLayer.MOUSEMODE.CROSS)
			{
				// Y is flipped so the crosshair is measured from the bottom edge. For example,
				// winx 50 and winy 30 in a 200x100 viewport give (0.25, 0.7).
				this.setCrossHairNormalized(
					(float)winx     / this.getDimensions().x,
					1.0f - (float)winy / this.getDimensions().y
				);
				bRepaint = true;
			}
			return bRepaint;
		}
		else
		{
			return false;
		}
	}

	public boolean mouseClicked(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy)
	{
		boolean bRepaint = false;
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			JLayer jLayer = (JLayer)layer;
			// Unlike presses and drags, a click goes only to the active layer, not to every
			// selected layer.
			bRepaint = jLayer.mouseClicked(e, nMouseMode, winx, winy);
			return bRepaint;
		}
		else
		{
			return false;
		}
	}

	public boolean mouseDragged(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int dx, int dy, int winx, int winy)
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			boolean bRepaint = false;
			for (dlLayer layer2 : getSelectedLayers())
			{
				JLayer jLayer = (JLayer)layer2;
				// Each layer also receives this viewport's width and height along with the drag
				// deltas.
				bRepaint  = jLayer.mouseDragged(e, nMouseMode, dx, dy, winx, winy, this.getDimensions().x, this.getDimensions().y) | bRepaint;
			}
			return bRepaint;
		}
		else
		{
			return false;
		}
	}

	public boolean mouseWheelMoved(MouseWheelEvent e)
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			boolean bRepaint = false;
			for (dlLayer layer2 : getSelectedLayers())
			{
				JLayer jLayer = (JLayer)layer2;
				bRepaint = jLayer.mouseWheelMoved(e) | bRepaint;
			}
			return bRepaint;
		}
		else
		{
			return false;
		}
	}

	public boolean mouseMoved(MouseEvent e, int winx, int winy)
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			// only forward moves that are inside this viewport
			if (winx >= 0 && winx < getDimensions().x && winy >= 0 && winy < getDimensions().y)
			{
				JLayer jLayer = (JLayer)layer;
				return jLayer.mouseMoved(e, winx, winy);
			}
			return false;
		}
		return false;
	}

	public boolean getMouseMode(JLayer.UserMode userMode, MouseEvent e, int winx, int winy)
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			JLayer jLayer = (JLayer)layer;
			// If the active layer is missing or not a JLayer, false is returned.
			return jLayer.getMouseMode(userMode, e, winx, winy);
		}
		return false;
	}

	public JLayer.Transformation getLastTransformation()
	{
		dlLayer layer = getActiveLayer();
		if (layer != null && layer instanceof JLayer)
		{
			JLayer jLayer = (JLayer)layer;
			return jLayer.getLastTransformation();
		}
		return null;
	}

	/**
	 * Additional GUI for the layer.
	 *  Things like colormaps windows.
	 */
	 public Vector<JLayerGUI> getLayerGUI()
	 {
		 return m_vLayerGUI;
	 }

	public void addLayerGUI(JLayerGUI layerGUI)
	{
		m_vLayerGUI.add(layerGUI);
	}

	public JLayerGUI getLayerGUI(dlLayer layer)
	{
		// Layers are matched by reference identity, not equals, and null is returned when no GUI
		// belongs to the layer.
		for (JLayerGUI layerGUI : m_vLayerGUI)
			if (layerGUI.getLayer() == layer)
				return layerGUI;
		return null;
	}

}
