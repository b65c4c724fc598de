/*
 * Hosts an OpenGL multi-viewport image viewer in a Swing panel, with a toolbar above the canvas
 * and a set of control panels beside it. Mouse, wheel and key events from the canvas go to the
 * selected or target viewports as viewport-local coordinates, under a user mode picked from the
 * toolbar. A background click schedules an object-picking read, which display() carries out after
 * the next render to select the layer under the cursor. Files dropped on the panel, cart events
 * and plugin menus all queue load requests that the base manager turns into layers, and
 * loadObjects then syncs the layers table. Analysis commands run ImageJ on the selected layers on
 * a worker thread and mark their textures dirty.
 */
package net.belvetor.mbat.workspace;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideToggleButton;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerImage2D;
import talraRix.util.dlGLUManagerTextRenderer;
import talraRix.util.dluCursor;

import zenlaLix.JControlPanel;
import zenlaLix.JControlPanelLayers;
import zenlaLix.JLayer;
import zenlaLix.JLayerGUI;
import zenlaLix.JViewport;
import zenlaLix.JViewportManager;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import net.belvetor.io.mbManagerIO;
import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.cart.mbCartEvent;
import net.belvetor.mbat.cart.mbCartListener;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.java.plugin.registry.Extension;

public class Viewer extends JViewportManager implements MouseInputListener, MouseWheelListener, mbCartListener {
	private JPanel m_panelMain;								    	// main panel containing all GUI components
	private JControlPanel m_controlPanel;						// control panels to manage viewports, layers, objects
	private JToolBar m_toolbar;									// main toolbar
	private JideToggleButton m_buttonMove, m_buttonCrossHair, m_buttonScale, m_buttonRotate;
	private JideButton m_buttonZoomIn, m_buttonZoomOut, m_buttonReset, m_buttonAutoFit, m_buttonOriginalSize, m_buttonLink, m_buttonUnLink;
	private JideToggleButton m_buttonFullscreen, m_buttonMIP;

	private JPopupMenu m_popupMenu = new JPopupMenu();			// contextual popup menu
	private Point m_ptMouse = new Point(0,0);					// last mouse position
	/**
	 * Parent mode is the one chosen on the toolbar; sub mode is the one in effect for the current
	 * press and drag, derived per event from the parent mode and the modifier keys.
	 */
	private JLayer.UserMode m_userMode = new JLayer.UserMode(JLayer.MOUSEMODE.MOVE, JLayer.MOUSEMODE.MOVE);		// user defined user mode

	public final static String MOUSEACTIONCMD_MOVE = "m";
	public final static String MOUSEACTIONCMD_CROSS = "c";
	public final static String MOUSEACTIONCMD_SCALE = "s";
	public final static String MOUSEACTIONCMD_ROTATE = "r";

	/**
	 * Press event kept so display() can replay it to the target viewports once a pending object
	 * pick has been resolved; it is only stored when mousePressed asks for a repaint.
	 */
	private MouseEvent m_mouseEvent;
	/**
	 * Fractions in 0..1 of the selected viewport's size; a press at x=450 in a viewport with
	 * origin x=400 and width 400 gives 50/400 = 0.125.
	 */
	private Point2D.Float m_ptMouseRelative = new Point2D.Float(0f,0f);	// mouse-down position relative to the viewport
	private Cursor m_cursorRotate;										// rotate layer cursor

	/**
	 * Bit flags for m_nDoObjectPickingEvent: 1 alone means pick and replace the selection, 1|2 = 3
	 * means pick and add to or toggle within it; 0 means no pick is pending.
	 */
	private final static int OBJECTPICKING_ENABLED = 1;
	private final static int OBJECTPICKING_MULTIPLE_SELECTION = 2;
	private int m_nDoObjectPickingEvent = 0;					// check if object picking event occur, and if so, do it
	private ViewerPreference m_viewerPreference;

	private TransferHandler m_handler = new TransferHandler() {
		// Accepts a drop only when it offers a Java file list; any other data, such as plain text,
		// is refused.
		public boolean canImport(TransferSupport support) {
			// you only import FileLists
			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
	            return false;
	        }
			return true;
		}
		// Each dropped file goes to openDnD in list order, so dropping three files queues three
		// separate load requests.
		public boolean importData(TransferSupport support) {

	        if (!canImport(support)) {
	            return false;
	        }
	        // Fetch the Transferable and its data
	        Transferable transferable = support.getTransferable();

	        // Fetch the data -- bail if this fails
	        try {
	             // get the dropped list of files
	            List<java.io.File> files = (List<java.io.File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
	            // A failure in openDnD for one file is not caught here and stops the remaining
	            // files in the list.
	            for (java.io.File file : files){
	            	System.err.println("Viewer::DnD file= " + file);
	            	openDnD(file);
	            }
	            return true;
	        }
	        catch (UnsupportedFlavorException ufe) { return false; }
	        catch (IOException ieo) { return false; }
		}
	};


	public Viewer(final String sWorkspaceID) {
		super(sWorkspaceID);
		m_panelMain = new JPanel();
		m_toolbar = new JToolBar();

		// The viewer itself listens to the canvas, so every press, drag, move and wheel step
		// passes through the handlers below before reaching any viewport.
		m_canvas.addMouseListener(this);
		m_canvas.addMouseMotionListener(this);
		m_canvas.addMouseWheelListener(this);

		// The canvas must be focusable and focused for the key listener added below to receive key
		// presses.
		m_canvas.setFocusable(true);
		m_canvas.requestFocus();

		m_controlPanel = new JControlPanel();
		// The toolbar buttons are created here, before init(GLAutoDrawable) runs, because init
		// clicks the DualView button on the first render.
		initToolBar(m_toolbar);

		m_panelMain.setLayout(new BorderLayout());
		m_panelMain.add(m_toolbar, BorderLayout.NORTH);
		m_panelMain.add(getCanvas(), BorderLayout.CENTER);
		m_panelMain.setTransferHandler(m_handler);

		// custom rotate cursor
  		Toolkit tkt = Toolkit.getDefaultToolkit();
  		ImageIcon image = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/cursor_rotate_32x32.gif"));
  		// The hot spot sits at the icon's centre, so for a 32x32 image it is (16,16) and rotation
  		// pivots on the pointer tip.
  		m_cursorRotate = tkt.createCustomCursor(image.getImage(), new Point(image.getIconWidth()/2, image.getIconHeight()/2), "MBAT_ROTATE");


  		// Only key presses are acted on; they go to keyPressed2, while releases and typed keys are
  		// ignored here.
  		m_canvas.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) { keyPressed2(e); }
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
		});
  		// add layers to File menu if the plugin supports loading from file
  		TreeMap<String,String> hashmapPlugins = getHashmapPlugins();
  		Extension extension;
  		// getHashmapPlugins returns a TreeMap, so plugins are visited, and their menu items added,
  		// in sorted order of display name.
  		for (String sPluginDisplayName : hashmapPlugins.keySet()){
  			String sExtensionID = hashmapPlugins.get(sPluginDisplayName);
  			Extension xt = mbManagerPlugin.getInstance().getExtension(sExtensionID);
  			// A display name whose extension ID no longer resolves in the plugin registry is
  			// skipped rather than added as a dead menu item.
  			if (xt == null ) continue;
  			extension = xt;
	  		boolean bLoadFromFile = extension.getParameter("supportsLoadFromFile").valueAsBoolean();
	  		// One plugin can appear in both menus: under the File button when it loads from disk
	  		// and under the Add button when it can add a layer.
	  		if (bLoadFromFile) JControlPanel.getControlPanelLayers().addRadioButtonMenuItem( JControlPanel.getControlPanelLayers().getButtonFile(), sPluginDisplayName, sExtensionID );
	  		boolean bAddLayer = extension.getParameter("supportsAddLayer").valueAsBoolean();
	  		if (bAddLayer) JControlPanel.getControlPanelLayers().addRadioButtonMenuItem( JControlPanel.getControlPanelLayers().getButtonAdd(), sPluginDisplayName, sExtensionID );
  		}
  		// by default the first radio button item is selected
  		Enumeration<AbstractButton> e = JControlPanel.getControlPanelLayers().getButtonGroupFile().getElements();
  		// Pre-selects the first button in each group so the File and Add menus always have a
  		// chosen plugin when at least one exists; with no plugins both groups stay empty.
  		if (e.hasMoreElements()) e.nextElement().setSelected(true);
  		e = JControlPanel.getControlPanelLayers().getButtonGroupAdd().getElements();
  		if (e.hasMoreElements()) e.nextElement().setSelected(true);

		m_viewerPreference = new ViewerPreference();
	}


	public JPanel getComponentMain(){ return m_panelMain; }
	public JPanel getComponentControl(){ return m_controlPanel.getComponentMain(); }
	public JControlPanel getControlPanel(){ return m_controlPanel; }
	public JideToggleButton getButtonMove(){ return m_buttonMove; }
	public JideToggleButton getButtonCrossHair(){ return m_buttonCrossHair; }
	public JideToggleButton getButtonScale(){ return m_buttonScale; }
	public JideToggleButton getButtonRotate(){ return m_buttonRotate; }
	public JButton getButtonZoomIn(){ return m_buttonZoomIn; }
	public JButton getButtonZoomOut(){ return m_buttonZoomOut; }
	public JButton getButtonReset(){ return m_buttonReset; }
	public JButton getButtonAutoFit(){ return m_buttonAutoFit; }
	public JButton getButtonOriginalSize(){ return m_buttonOriginalSize; }
	public JButton getButtonLink(){ return m_buttonLink; }
	public JButton getButtonUnLink(){ return m_buttonUnLink; }
	public JideToggleButton getButtonFullscreen(){ return m_buttonFullscreen; }
	public JideToggleButton getButtonMIP(){ return m_buttonMIP; }



	/**
	 * Returns at once if the control panel is not built yet, since the code below needs the layers
	 * table. On the first render two viewports are added, the first is made active and bound to
	 * the layers table, the text renderer singleton is created, and the DualView button is clicked
	 * once. That click selects the toggle and fires its listener, so the viewer starts in
	 * full-screen viewport mode. The base class then checks OpenGL support, and an error dialog
	 * lists the detected renderer, vendor and versions when it fails.
	 */
	public void init(GLAutoDrawable drawable)
	{
		if (m_controlPanel == null) return;

		GL gl = drawable.getGL();

		if (m_bfirstRender)
		{
			// default viewport settings
			getViewports().add(new JViewport());
			getViewports().add(new JViewport());
			if( getViewports().size()>0 )
			{
				System.err.println("Viewer::init(): setactiveviewport");
				getViewports().firstElement().setIsActive(true);
				JControlPanel.getControlPanelLayers().getLayersTable().setViewport((JViewport)getViewports().firstElement());
				m_viewportSelected = getViewports().firstElement();
			}
			dlGLUManagerTextRenderer.getInstance();
			m_buttonFullscreen.doClick();
		}

		super.init(drawable);

		if (!m_bOpenGLRequirementsPassed) {
			JOptionPane.showMessageDialog(m_canvas, "OpenGL 1.5 and GLSL 1.1 are required to run the viewer. Try installing a newer video driver. System detected:\n\n" +
					"    " + gl.glGetString(GL.GL_RENDERER) + "\n" +
					"    " + gl.glGetString(GL.GL_VENDOR) + "\n" +
					"    OpenGL " + gl.glGetString(GL.GL_VERSION) + "\n" +
					"    GLSL " + gl.glGetString(GL.GL_SHADING_LANGUAGE_VERSION) + "\n" , "OpenGL error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Renders nothing when the OpenGL check failed or objects are still being loaded. After the
	 * base render, a pending pick reads the object ID under the last press from the picking buffer
	 * and toggles that layer's selection in the selected viewport. Then the stored press event is
	 * replayed to the target viewports and the pick flag cleared. When the layers are dirty, the
	 * selected row in the layers table is refreshed once and the dirty flag reset.
	 */
	public void display(GLAutoDrawable drawable) {
		if (m_bOpenGLRequirementsPassed == false) return;

		if (getIsLoadingObjects()) return;

		super.display(drawable);

		// handle a pending object picking event and the dirty state of the layers
		if (m_objectPickingFBO != null)
		{
			GL gl = drawable.getGL();
			if ((m_nDoObjectPickingEvent & OBJECTPICKING_ENABLED) == OBJECTPICKING_ENABLED)
			{
				// OpenGL rows count from the bottom, so the Swing y is flipped: on a
				// 600-pixel-high canvas a press at y=100 reads row 500.
				int nObjectID = m_objectPickingFBO.readPixels(gl, m_ptMouse.x, m_canvas.getHeight()-m_ptMouse.y, m_canvas.getWidth(), m_canvas.getHeight());

				if (m_viewportSelected != null)
				{
					Iterator <dlLayer> it = m_viewportSelected.getLayers().iterator();
					while (it.hasNext())
					{
						dlLayer layer = it.next();
						if (layer.getObjectID() == nObjectID)
						{
							// Without the multiple-selection bit the viewport's selection is
							// cleared first, so a plain click leaves only the picked layer
							// selected; with it the picked layer is added, or removed again if it
							// was already selected.
							boolean bMultipleSelection = ((m_nDoObjectPickingEvent & OBJECTPICKING_MULTIPLE_SELECTION)==OBJECTPICKING_MULTIPLE_SELECTION);
							if (bMultipleSelection==false) m_viewportSelected.clearSelectedLayers();
							if (layer.getIsSelected()==false)
							{
								m_viewportSelected.setActiveLayer(layer);
								if (bMultipleSelection) JControlPanel.getControlPanelLayers().addLayerSelection(layer);
								else JControlPanel.getControlPanelLayers().setLayerSelection(layer);
								JControlPanel.getControlPanelInfo().setActiveLayer((JLayer)layer);
							}
							else
							{
								m_viewportSelected.removeSelectedLayer(layer);
								JControlPanel.getControlPanelLayers().removeLayerSelection(layer);
							}

							// Link states are recomputed after every selection change because the
							// link buttons act on the current selection.
							updateLayerLinkStates();
							repaint();
							break;
						}
					}

					// The press was held back in mousePressed until the pick was known, so it is
					// forwarded here with the same viewport-local coordinates.
					Enumeration<dlGLViewport> iter = getTargetViewports().elements();
					while (iter.hasMoreElements())
					{
						JViewport viewport = (JViewport)iter.nextElement();
						viewport.mousePressed(m_mouseEvent, m_userMode.getMouseModeSub(), m_ptMouse.x-viewport.getOrigin().x, viewport.getDimensions().y-m_ptMouse.y-viewport.getOrigin().y);
					}
				}

				// Clearing the flag ensures one press triggers exactly one pixel read, even though
				// display runs on every repaint.
				m_nDoObjectPickingEvent = 0;
			}
		}

		// Dirty is set by loadObjects and by the base class; it makes the properties of the
		// selected layer refresh once per change, not once per frame.
		if (getIsDirty())
		{
			// refresh the properties of the selected layer
			JControlPanelLayers.LayersTable layersTable = JControlPanel.getControlPanelLayers().getLayersTable();
			int nSelectedRow = layersTable.getSelectedRow();
			// The table lists layers in reverse order of the layer GUI list: with 5 rows, selected
			// row 0 maps to list index 5-1-0 = 4.
			if (nSelectedRow != -1)
			{
				((JControlPanelLayers.LayersTableModel)layersTable.getModel()).getLayerGUI().get((layersTable.getRowCount()-1)-nSelectedRow).updateValues(true);
				layersTable.updateSelectedRows();
			}
			setIsDirty(false);
		}
	}

	/**
	 * Returns the number of layers added, and 0 when nothing is queued or a load is already under
	 * way, which also stops a second load from starting while one is running.
	 */
	public int loadObjects(GL gl)
	{
		int nLayersAdded = 0;
		if( m_vLoadObjectPluginProperties.size()==0 ) return nLayersAdded;
		if( getIsLoadingObjects() ) return nLayersAdded;

		nLayersAdded = super.loadObjects(gl);

		// New layers appear at the top of the table as rows 0 to n-1, so adding 3 layers fires an
		// insert of rows 0..2 and row 0, the newest, becomes the active and selected layer.
		if( nLayersAdded > 0 )
		{
			((JControlPanelLayers.LayersTableModel)JControlPanel.getControlPanelLayers().getLayersTable().getModel()).fireTableRowsInserted(0, nLayersAdded-1);

			JLayerGUI layerGUI;
			if( (layerGUI=JControlPanel.getControlPanelLayers().getLayersTable().getRowLayerGUI(0))!= null )
			{
				JControlPanel.getControlPanelInfo().setActiveLayer((JLayer)layerGUI.getLayer());
				JControlPanel.getControlPanelLayers().setLayerSelection(layerGUI.getLayer());
			}

			setIsDirty(true);

		}
		else JControlPanel.getControlPanelLayers().getLayersTable().updateSelectedRows();

		return nLayersAdded;

	}

	/**
	 * Maps a plane to an axis index: coronal 0, sagittal 1, transverse 2; any other value, null
	 * included, falls back to 0.
	 */
	public int dluPlane2Axis(Image2DSeries.PLANE_ORIENTATION nPlane)
	{
		if (nPlane == Image2DSeries.PLANE_ORIENTATION.CORONAL) return 0;
		else if (nPlane==Image2DSeries.PLANE_ORIENTATION.SAGITTAL) return 1;
		else if (nPlane==Image2DSeries.PLANE_ORIENTATION.TRANSVERSE) return 2;
		return 0;
	}

	/**
	 * Builds every toolbar button with its listener, puts the four mode buttons in one exclusive
	 * group with Move selected, and adds the buttons to the toolbar in groups split by 20x20
	 * separators.
	 */
	public void initToolBar(final JToolBar toolbar)
	{
		m_buttonReset = new JideButton("Reset");
		m_buttonReset.setToolTipText("Reset view in current viewport");
		m_buttonReset.setRolloverEnabled(false);
		m_buttonReset.setBorder(BorderFactory.createEmptyBorder());
		m_buttonReset.setFocusPainted(false);
		// Reset gathers the selected layers of all viewports and, for each 2D image layer and each
		// 2D image layer linked to it, clears the texture transformation and turns auto-scaling
		// back on; non-image layers are left untouched and do not cause a repaint.
		ActionListener actionListenerReset = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {

				boolean bRepaint=false;
				Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
				Iterator<dlGLViewport> itv = getViewports().iterator();
				while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());

				Iterator <dlLayer> itl = vSelectedLayers.iterator();
				while( itl.hasNext() )
				{
					dlLayer layer = itl.next();
					if (layer == null) continue;

					// if this layer is linked, reset all linked layers to default
					if (layer instanceof dlLayerImage2D)
					{
						((dlLayerImage2D)layer).resetTextureTransformation();
						((dlLayerImage2D)layer).setAutoScaleImage(true);
						Iterator <dlCLinkedObject> itLinks = layer.getLinkedObjectList().iterator();
						while (itLinks.hasNext())
						{
							dlCLinkedObject link = itLinks.next();
							if (link instanceof dlLayerImage2D)
							{
								((dlLayerImage2D)link).resetTextureTransformation();
								((dlLayerImage2D)link).setAutoScaleImage(true);
							}
						}
						bRepaint = true;
					}
				}

				if (bRepaint) m_canvas.repaint();
			}
		};
		m_buttonReset.addActionListener(actionListenerReset);
		m_buttonReset.setFocusPainted(false);


		// AutoFit re-enables auto-scaling on selected image layers and their linked image layers
		// but, unlike Reset, keeps their rotation and translation.
		m_buttonAutoFit = new JideButton("AutoFit");
		m_buttonAutoFit.setToolTipText("Auto resize image to fit in window");
		m_buttonAutoFit.setRolloverEnabled(false);
		m_buttonAutoFit.setFocusPainted(false);
		m_buttonAutoFit.setBorder(BorderFactory.createEmptyBorder());
		m_buttonAutoFit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				boolean bRepaint=false;
				Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
				Iterator<dlGLViewport> itv = getViewports().iterator();
				while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());

				Iterator <dlLayer> itl = vSelectedLayers.iterator();
				while( itl.hasNext() )
				{
					dlLayer layer = itl.next();
					if (layer == null) continue;

					if (layer instanceof dlLayerImage2D)
					{
						((dlLayerImage2D)layer).setAutoScaleImage(true);
						Iterator <dlCLinkedObject> itLinks = layer.getLinkedObjectList().iterator();
						while( itLinks.hasNext() )
						{
							dlCLinkedObject link = itLinks.next();
							if (link instanceof dlLayerImage2D)
								((dlLayerImage2D)link).setAutoScaleImage(true);					}
						bRepaint = true;
					}
				}

				if (bRepaint) m_canvas.repaint();
			}
		});


		// Actual Size sets the texture scale to 1.0 on both axes for each selected image layer and
		// its linked image layers, so the image is drawn at its native size.
		m_buttonOriginalSize = new JideButton("Actual Size");
		m_buttonOriginalSize.setToolTipText("Resize image to actual size");
		m_buttonOriginalSize.setRolloverEnabled(false);
		m_buttonOriginalSize.setFocusPainted(false);
		m_buttonOriginalSize.setBorder(BorderFactory.createEmptyBorder());
		m_buttonOriginalSize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				boolean bRepaint=false;
				
				Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
				Iterator<dlGLViewport> itv = getViewports().iterator();
				while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());

				Iterator <dlLayer> itl = vSelectedLayers.iterator();
				while( itl.hasNext() )
				{
					dlLayer layer = itl.next();
					if (layer == null) continue;

					if (layer instanceof dlLayerImage2D)
					{
						((dlLayerImage2D)layer).setTextureScale(1.0f, 1.0f);
						Iterator<dlCLinkedObject> itLinks = layer.getLinkedObjectList().iterator();
						while (itLinks.hasNext())
						{
							dlCLinkedObject link = itLinks.next();
							if (link instanceof dlLayerImage2D) 	((dlLayerImage2D)link).setTextureScale(1.0f, 1.0f);
						}
						bRepaint = true;
					}
				}

				if (bRepaint) m_canvas.repaint();
			}
		});

		
		
		m_buttonLink = new JideButton("Link");
		m_buttonLink.setToolTipText("Link Layers");
		m_buttonLink.setRolloverEnabled(false);
		m_buttonLink.setFocusPainted(false);
		m_buttonReset.setBorder(BorderFactory.createEmptyBorder());
		// Link and Unlink act on the selected layers, and the repaint shows the changed link
		// state.
		m_buttonLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				selectedLayersLink();
				repaint();
			}
		});
		m_buttonUnLink = new JideButton("Unlink");
		m_buttonUnLink.setToolTipText("Unlink Layers");
		m_buttonUnLink.setRolloverEnabled(false);
		m_buttonUnLink.setFocusPainted(false);
		m_buttonReset.setBorder(BorderFactory.createEmptyBorder());
		m_buttonUnLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedLayersUnlink();
				repaint();
			}
		});

		m_buttonFullscreen = new JideToggleButton("DualView");
		m_buttonFullscreen.setToolTipText("DualView");
		m_buttonFullscreen.setRolloverEnabled(true);
		m_buttonFullscreen.setFocusPainted(false);
		m_buttonReset.setBorder(BorderFactory.createEmptyBorder());
		// The toggle's selected state decides the viewport layout; the label is only rewritten
		// when the button shows text, so an icon-only button stays without text.
		m_buttonFullscreen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JideToggleButton toggleButton = ((JideToggleButton)e.getSource());
				viewportsEnableFullscreen(toggleButton.getModel().isSelected());
				String sMode = "Dualview";
				if( toggleButton.getModel().isSelected() )
					sMode = "Fullscreen";
				toggleButton.setToolTipText(sMode);
				if (toggleButton.getText().length()>0) 	toggleButton.setText(sMode);
				
				// Passing the canvas size makes the viewports re-lay themselves out at once for
				// the new mode instead of waiting for the next resize event.
				resizeViewports(null, m_canvas.getWidth(), m_canvas.getHeight());

				m_canvas.repaint();
			}
		});

		// set mode
		ActionListener actionListenerGroupMode = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				JideToggleButton toggleButton = ((JideToggleButton)e.getSource());
				final String sAction = toggleButton.getActionCommand();
				// The action commands are the shared constants assigned below, so each button's
				// command matches exactly one branch.
				if( sAction == MOUSEACTIONCMD_MOVE )
				{
					m_userMode.setMouseModeParent(JLayer.MOUSEMODE.MOVE);
					viewportsEnableCrossHair(false);
				}
				else if( sAction == MOUSEACTIONCMD_CROSS )
				{
					m_userMode.setMouseModeParent(JLayer.MOUSEMODE.CROSS);
					viewportsEnableCrossHair(true);
				}
				else if( sAction == MOUSEACTIONCMD_SCALE )
				{
					m_userMode.setMouseModeParent(JLayer.MOUSEMODE.SCALE);
					viewportsEnableCrossHair(false);
				} else if( sAction == MOUSEACTIONCMD_ROTATE )
				{
					m_userMode.setMouseModeParent(JLayer.MOUSEMODE.ROTATE);
					viewportsEnableCrossHair(false);
				}
				m_canvas.repaint();
			}
		};
		m_buttonCrossHair = new JideToggleButton("Cross");
		m_buttonCrossHair.setToolTipText("Cross hair");
		m_buttonCrossHair.setRolloverEnabled(true);
		m_buttonCrossHair.setFocusPainted(false);
		m_buttonCrossHair.addActionListener(actionListenerGroupMode);

		m_buttonMove = new JideToggleButton("Move");
		m_buttonMove.setToolTipText("Drag objects");
		m_buttonMove.setRolloverEnabled(true);
		m_buttonMove.setFocusPainted(false);
		m_buttonMove.addActionListener(actionListenerGroupMode);

		m_buttonScale = new JideToggleButton("Scale");
		m_buttonScale.setToolTipText("Scale objects");
		m_buttonScale.setRolloverEnabled(true);
		m_buttonScale.setFocusPainted(false);
		m_buttonScale.addActionListener(actionListenerGroupMode);

		m_buttonRotate = new JideToggleButton("Rotate");
		m_buttonRotate.setToolTipText("Rotate objects");
		m_buttonRotate.setRolloverEnabled(true);
		m_buttonRotate.setFocusPainted(false);
		m_buttonRotate.addActionListener(actionListenerGroupMode);

		m_buttonCrossHair.setActionCommand(MOUSEACTIONCMD_CROSS);
		m_buttonMove.setActionCommand(MOUSEACTIONCMD_MOVE);
		m_buttonScale.setActionCommand(MOUSEACTIONCMD_SCALE);
		m_buttonRotate.setActionCommand(MOUSEACTIONCMD_ROTATE);
		// The button group keeps exactly one of Move, Cross, Scale and Rotate selected at a time.
		ButtonGroup buttonGroupMode = new ButtonGroup();
		buttonGroupMode.add(m_buttonMove);
		buttonGroupMode.add(m_buttonCrossHair);
		buttonGroupMode.add(m_buttonScale);
		buttonGroupMode.add(m_buttonRotate);

		// default mode
		buttonGroupMode.setSelected(m_buttonMove.getModel(), true);

		m_buttonZoomIn = new JideButton("+");
		m_buttonZoomIn.setToolTipText("Zoom In");
		m_buttonZoomIn.setRolloverEnabled(false);
		m_buttonZoomIn.setFocusPainted(false);
		m_buttonZoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom In multiplies each selected image layer's current scale by the factor that
				// grows it by 50 pixels; linked image layers get a factor computed from their own
				// size, so layers of different sizes all grow by the same 50 pixels.
				Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
				Iterator<dlGLViewport> itv = getViewports().iterator();
				while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());

				Iterator <dlLayer> itl = vSelectedLayers.iterator();
				while( itl.hasNext() )
				{
					dlLayer layer = itl.next();
					if (layer == null) continue;

					if (layer instanceof dlLayerImage2D)
					{
						// The factor is relative, so at scale 2.0 a factor of 1.1 gives 2.2 on
						// both axes; repeated clicks compound.
						float fScale = ((dlLayerImage2D)layer).computeScaleFactorToResizeByPixels(50);
						((dlLayerImage2D)layer).setTextureScale(((dlLayerImage2D)layer).getTextureScale().x*fScale, ((dlLayerImage2D)layer).getTextureScale().y*fScale);
						Iterator <dlCLinkedObject> itLinks = layer.getLinkedObjectList().iterator();
						while( itLinks.hasNext() )
						{
							dlCLinkedObject link = itLinks.next();
							if (link instanceof dlLayerImage2D)
							{
								fScale = ((dlLayerImage2D)link).computeScaleFactorToResizeByPixels(50);
								((dlLayerImage2D)link).setTextureScale(((dlLayerImage2D)link).getTextureScale().x*fScale, ((dlLayerImage2D)link).getTextureScale().y*fScale);
							}
						}
					}
				}
				m_canvas.repaint();

			}
		});


		m_buttonZoomOut = new JideButton("-");
		m_buttonZoomOut.setToolTipText("Zoom Out");
		m_buttonZoomOut.setRolloverEnabled(true);
		m_buttonZoomOut.setFocusPainted(false);
		m_buttonZoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
				Iterator<dlGLViewport> itv = getViewports().iterator();
				while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());

				Iterator <dlLayer> itl = vSelectedLayers.iterator();
				while( itl.hasNext() )
				{
					dlLayer layer = itl.next();
					if (layer == null) continue;

					if (layer instanceof dlLayerImage2D)
					{
						// Same as Zoom In with -50 pixels, giving a factor that shrinks the layer.
						float fScale = ((dlLayerImage2D)layer).computeScaleFactorToResizeByPixels(-50);
						((dlLayerImage2D)layer).setTextureScale(((dlLayerImage2D)layer).getTextureScale().x*fScale, ((dlLayerImage2D)layer).getTextureScale().y*fScale);
						Iterator <dlCLinkedObject> itLinks = layer.getLinkedObjectList().iterator();
						while( itLinks.hasNext() )
						{
							dlCLinkedObject link = itLinks.next();
							if (link instanceof dlLayerImage2D)
							{
								fScale = ((dlLayerImage2D)link).computeScaleFactorToResizeByPixels(-50);
								((dlLayerImage2D)link).setTextureScale(((dlLayerImage2D)link).getTextureScale().x*fScale, ((dlLayerImage2D)link).getTextureScale().y*fScale);
							}
						}
					}
				}
				m_canvas.repaint();
			}
		});

		
		toolbar.add(m_buttonMove);
		toolbar.add(m_buttonScale);
		toolbar.add(m_buttonRotate);
		toolbar.add(m_buttonCrossHair);
		toolbar.addSeparator(new Dimension(20,20));
		toolbar.add(m_buttonZoomIn);
		toolbar.add(m_buttonZoomOut);
		toolbar.addSeparator(new Dimension(20,20));
		toolbar.add(m_buttonReset);
		toolbar.add(m_buttonOriginalSize);

		toolbar.addSeparator(new Dimension(20,20));
		toolbar.add(m_buttonLink);
		toolbar.add(m_buttonUnLink);
		toolbar.addSeparator(new Dimension(20,20));
		toolbar.add(m_buttonFullscreen);
		// The MIP button is only added to the toolbar when it has been created.
		if (m_buttonMIP!= null)
		{
			toolbar.addSeparator(new Dimension(20,20));
			toolbar.add(m_buttonMIP);
		}


	}

    /**
     * The menu shortcut mask is Ctrl on most platforms and Command on macOS, so either one held
     * during a click means add to the selection.
     */
    protected boolean isMouseMultipleSelection(MouseEvent e)
    {
    	// test if PC control-click or MAC apple-click occurred
		if ((e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) return true;
		return false;
    }

	/**
	 * Clicks are forwarded with the position stored by the last press, converted to each target
	 * viewport's coordinates, where y counts up from the viewport's bottom edge. A click in a
	 * viewport at origin (400,0) and 600 high at (450,100) arrives as (50,500).
	 */
	public void mouseClicked(MouseEvent e)
	{
		boolean bRepaint = false;
		
		Enumeration<dlGLViewport> iter = getTargetViewports().elements();
		while (iter.hasMoreElements())
		{
			JViewport viewport = (JViewport)iter.nextElement();
			bRepaint |= viewport.mouseClicked(e, m_userMode.getMouseModeSub(), m_ptMouse.x-viewport.getOrigin().x, viewport.getDimensions().y-m_ptMouse.y-viewport.getOrigin().y);
		}

		if (bRepaint)
		{
			m_canvas.repaint();
			JControlPanelLayers.LayersTable layersTable = JControlPanel.getControlPanelLayers().getLayersTable();
			// The table row is refreshed because a click may have changed the active layer's
			// values.
			layersTable.updateSelectedRowValues(true);
		}
	}

	public void mouseEntered(MouseEvent e) {
		switch( m_userMode.getMouseModeParent() )
		{
		case MOVE:
			break;
		case CROSS:
			break;
		case SCALE:
			break;
		case ROTATE:
			break;
		}
	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * The order below matters: the context menu is tried first and ends the press; then the
	 * viewport under the pointer is activated and selected. The selected viewport and its layers
	 * choose the sub mode, a cursor is pushed for it, and the press goes to the target viewports;
	 * finally an object pick is scheduled if no layer claimed the event.
	 */
	public void mousePressed(MouseEvent e)
	{
		// The stored position is in canvas pixels and is the anchor used by later drags, clicks
		// and the pick read.
		m_ptMouse = m_canvas.getMousePosition();

		// if right-pressed display contextual menu for the active layer (if it's type of JLayer)
		if (e.isMetaDown() && m_viewportSelected != null && m_viewportSelected.getActiveLayer() != null)
		{
			dlLayer layerActive = m_viewportSelected.getActiveLayer();
			if (layerActive instanceof JLayer)
			{
				// A heavyweight popup is needed to show above the OpenGL canvas, which would
				// otherwise paint over a lightweight one.
				m_popupMenu.setLightWeightPopupEnabled(false);
				m_popupMenu.removeAll();

				JLayer jlayer = (JLayer)layerActive;
				jlayer.popupTriggered(m_popupMenu);
				m_popupMenu.show(getCanvas(), m_ptMouse.x, m_ptMouse.y);
				return;
			}

		}

		boolean bRepaint = false;
		Enumeration<dlGLViewport> iter = getViewports().elements();
		while (iter.hasMoreElements())
		{
			JViewport viewport = (JViewport)iter.nextElement();
			// Only visible viewports can be activated; every viewport the press misses has its
			// active and selected states cleared unless the multi-selection modifier is held.
			if (viewport.getIsVisible() && viewport.activate(e, m_ptMouse.x, m_ptMouse.y))
			{
				m_ptMouseRelative.x  =( (float)(m_ptMouse.x-viewport.getOrigin().x)/(float)(viewport.getDimensions().x) );
				m_ptMouseRelative.y  =( (float)(m_ptMouse.y-viewport.getOrigin().y)/(float)(viewport.getDimensions().y) );

				if (viewport != m_viewportSelected)
				{
					JControlPanel.setViewport(viewport);
					m_viewportSelected = viewport;
					bRepaint = true;
				}
			}
			else
			{
				// if not a multiple selection clear active-selected states to all the viewports but the one selected
				if (isMouseMultipleSelection(e)==false) viewport.clearActiveAndSelectedStates();
			}
		}

		// check if any layer from current (active) viewport was selected
		boolean bEventProcessed = ((JViewport)m_viewportSelected).getMouseMode(m_userMode, e, m_ptMouse.x-m_viewportSelected.getOrigin().x, m_viewportSelected.getDimensions().y-m_ptMouse.y-m_viewportSelected.getOrigin().y);

		// if the mouse event wasn't processed by any objects, set it to user defined mode
		if (bEventProcessed == false)
		{
			// No layer claimed the press, so the sub mode comes from the toolbar mode and the
			// modifiers, for example a right drag in Move mode scales.
			JLayer.MOUSEMODE mousemodeSub = getMouseMode(m_userMode.getMouseModeParent(), e);
			m_userMode.setMouseModeSub(mousemodeSub);
		}

		// The cursor pushed here is popped again in mouseReleased, so each press must push exactly
		// one cursor for the stack to stay balanced.
		updateMouseCursor(m_canvas, m_userMode.getMouseModeSub());

		Enumeration<dlGLViewport> iterTarget = getTargetViewports().elements();
		while (iterTarget.hasMoreElements())
		{
			JViewport viewport = (JViewport)iterTarget.nextElement();
			bRepaint |= viewport.mousePressed(e, m_userMode.getMouseModeSub(), m_ptMouse.x-viewport.getOrigin().x, viewport.getDimensions().y-m_ptMouse.y-viewport.getOrigin().y);
		}

		// if mouse event not processed by any objects, then it's a background event, so use object picking to select layers
		if ((bEventProcessed==false) && (m_objectPickingFBO != null) && (m_bObjectPickingEnabled))
		{
			// The pick itself runs in display() after the next render; this press only records the
			// request and forces that render.
			m_nDoObjectPickingEvent = OBJECTPICKING_ENABLED;
			if (isMouseMultipleSelection(e)) m_nDoObjectPickingEvent |= OBJECTPICKING_MULTIPLE_SELECTION;
			bRepaint = true;
		}

		// repaint if viewport changed
		if (bRepaint) {
			m_canvas.repaint();
			m_mouseEvent = e;
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		dluCursor.getInstance().popCursor(m_canvas);
		
		JControlPanelLayers.LayersTable layersTable = JControlPanel.getControlPanelLayers().getLayersTable();
		layersTable.updateSelectedRowValues(true);
	}

	/**
	 * Returns when the pointer is outside the canvas, where getMousePosition gives null. The drag
	 * delta is previous minus current position: from (100,100) to (110,95) it is (-10,5). Only the
	 * selected viewport gets the drag; its last transformation, or its cross-hair in Cross mode,
	 * is then copied to every other linked viewport.
	 */
	public void mouseDragged(MouseEvent e)
	{
		Point ptMousePosition = null;
		if( (ptMousePosition=m_canvas.getMousePosition()) == null )
			return;

		final Point ptRelative = new Point(m_ptMouse.x-ptMousePosition.x, m_ptMouse.y-ptMousePosition.y);

		boolean bRepaint=false;

		// handle selected viewport
		JViewport viewportSelected = (JViewport)getSelectedViewport();
		if (viewportSelected != null)
		{
			bRepaint |= viewportSelected.mouseDragged(e, m_userMode.getMouseModeSub(), ptRelative.x, ptRelative.y, ptMousePosition.x-viewportSelected.getOrigin().x, viewportSelected.getDimensions().y-ptMousePosition.y-viewportSelected.getOrigin().y);

			JLayer.Transformation transformation = viewportSelected.getLastTransformation();
			Point2D.Float crossHairNormalized = viewportSelected.getCrossHairNormalized();

			// propagate linked layer transformation settings
			for (dlGLViewport viewport : getLinkedViewports())
			{
				if (viewport == viewportSelected) continue;
				// In Cross mode only the normalised cross-hair position is copied, so linked
				// viewports show the cross at the same relative spot whatever their size.
				if (m_userMode.getMouseModeSub()==JLayer.MOUSEMODE.CROSS)
					viewport.setCrossHairNormalized(crossHairNormalized.x, crossHairNormalized.y);
				else if (viewport.getActiveLayer() != null && transformation!=null)
				{
					final dlLayer layer = viewport.getActiveLayer();

					// only link layers of the same type
					if (layer.getClass() == viewportSelected.getActiveLayer().getClass())
					{
						if (layer instanceof dlLayerImage2D)
						{
							((dlLayerImage2D)layer).setTextureRotationRel(transformation.getRotationDegrees());
							((dlLayerImage2D)layer).setTextureTranslationRel(transformation.getTranslation().x, transformation.getTranslation().y);
							((dlLayerImage2D)layer).setTextureScaleRel(transformation.getScale().x, transformation.getScale().y);
						}
					}
				}
			}

		}

		// save current location
		m_ptMouse.x = ptMousePosition.x;
		// Updating the anchor after each event makes the next delta cover only the motion since
		// this event, not since the press.
		m_ptMouse.y = ptMousePosition.y;

		if (bRepaint) m_canvas.repaint();
	}

	/**
	 * Moves without a button are forwarded to the target viewports in their own coordinates, for
	 * hover effects; nothing changes the stored press position.
	 */
	public void mouseMoved(MouseEvent e)
	{
		Point ptMousePosition = null;
		if ((ptMousePosition=m_canvas.getMousePosition()) == null) return;

		boolean bRepaint=false;
		
		Enumeration<dlGLViewport> iter = getTargetViewports().elements();
		while (iter.hasMoreElements())
		{
			JViewport viewport = (JViewport)iter.nextElement();
			bRepaint |= viewport.mouseMoved(e, ptMousePosition.x-viewport.getOrigin().x, viewport.getDimensions().y-ptMousePosition.y-viewport.getOrigin().y);
		}
        if (bRepaint) m_canvas.repaint();
	}

	/**
	 * Each target viewport handles the wheel itself; the selected table row is refreshed only when
	 * one of them reports a change.
	 */
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		boolean bRepaint = false;

		Enumeration<dlGLViewport> iter = getTargetViewports().elements();
		while (iter.hasMoreElements())
		{
			bRepaint |= ((JViewport)iter.nextElement()).mouseWheelMoved(e);
		}

		if (bRepaint)
		{
			m_canvas.repaint();
			JControlPanelLayers.LayersTable layersTable = JControlPanel.getControlPanelLayers().getLayersTable();
			layersTable.updateSelectedRowValues(true);
		}
	}

	/**
	 * Keys go to every target viewport first. For key 3 or 4 the repaint flag is then set from the
	 * link or unlink call on the viewports, which replaces the result of the viewport handlers.
	 */
	public void keyPressed2(KeyEvent e)
	{
		boolean bRepaint = false;
		Enumeration<dlGLViewport> iter = getTargetViewports().elements();
		while (iter.hasMoreElements())
		{
			JViewport viewport = (JViewport)iter.nextElement();
			bRepaint |= viewport.keyPressed(e);
		}

          int key = e.getKeyCode();
          if (key == KeyEvent.VK_3) bRepaint = viewportsLink();
          else if ((key == KeyEvent.VK_4)) bRepaint = viewportsUnlink();

          if (bRepaint) {
        	  m_canvas.repaint();
        	  JControlPanelLayers.LayersTable layersTable = JControlPanel.getControlPanelLayers().getLayersTable();
        	  layersTable.updateSelectedRowValues(true);
          }
	}

	public void keyTyped2(KeyEvent e)
	{
		System.out.println("keyTyped");
	}

	public void keyReleased2(KeyEvent e)
	{
		System.out.println("keyReleased");

	}

	/**
	 * Derives the effective mode from the toolbar mode and modifiers. Move: Alt gives Rotate,
	 * right button gives Scale. Scale: Alt gives Rotate, right button gives Move. Rotate: Alt
	 * gives Scale, right button gives Move. Cross is always Cross. Each branch of the first three
	 * cases returns, and any other parent mode gives Move.
	 */
	public JLayer.MOUSEMODE getMouseMode( JLayer.MOUSEMODE nMouseModeParent, MouseEvent e )
	{
		switch (nMouseModeParent)
		{
			case MOVE:
				if( (e.isMetaDown()==false) )
				{
					if( e.isAltDown() )
						return JLayer.MOUSEMODE.ROTATE;
					else return JLayer.MOUSEMODE.MOVE;
				}
				else if (e.isMetaDown()==true) return JLayer.MOUSEMODE.SCALE;

			case SCALE:
				if( (e.isMetaDown()==false) )
				{
					if( e.isAltDown() )
						return JLayer.MOUSEMODE.ROTATE;
					else if( (e.getModifiers() & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK ) return JLayer.MOUSEMODE.SCALE_UNIFORM;
					else return JLayer.MOUSEMODE.SCALE;
				}
				else if (e.isMetaDown()==true) return JLayer.MOUSEMODE.MOVE;

			case ROTATE:
				if( (e.isMetaDown()==false) )
				{
					if( e.isAltDown() )
						return JLayer.MOUSEMODE.SCALE;
					else return JLayer.MOUSEMODE.ROTATE;
				}
				else if (e.isMetaDown()==true) return JLayer.MOUSEMODE.MOVE;

			case CROSS:
				return JLayer.MOUSEMODE.CROSS;

		}
		return JLayer.MOUSEMODE.MOVE;
	}

	/**
	 * Pushes one cursor per mode: move arrows for Move, diagonal resize for both scale modes, the
	 * custom rotate cursor for Rotate and the default arrow for Cross; any other mode pushes none.
	 */
	public void updateMouseCursor(final Component component, JLayer.MOUSEMODE nMouseModeSub)
	{
		if (nMouseModeSub == JLayer.MOUSEMODE.MOVE)
		{
			dluCursor.getInstance().pushCursor(component, Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		else if( nMouseModeSub == JLayer.MOUSEMODE.SCALE || nMouseModeSub == JLayer.MOUSEMODE.SCALE_UNIFORM)
		{
			dluCursor.getInstance().pushCursor(component, Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
		}
		else if( nMouseModeSub == JLayer.MOUSEMODE.ROTATE )
		{
			dluCursor.getInstance().pushCursor(component, m_cursorRotate);
		}
		else if( nMouseModeSub == JLayer.MOUSEMODE.CROSS )
		{
			dluCursor.getInstance().pushCursor(component, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}


	/**
	 * Prints the count, then each key and value of the current Swing look-and-feel defaults, to
	 * standard output.
	 */
	public static void displayUIManagerValues()
	{
		UIDefaults defaults = UIManager.getDefaults();
		System.out.println(defaults.size()+" properties defined:");
		Enumeration e = defaults.keys();
		while(e.hasMoreElements())
		{
			Object key = e.nextElement();
			System.out.println("  "+key.toString()+":  "+defaults.get(key));
		}
	}

	/**
	 * Only OPEN events are handled: the first active viewport becomes the target and the cart
	 * object is queued for loading with the event's plugin, followed by a repaint. An event
	 * without a plugin ID is logged and dropped.
	 */
	public void onEvent(mbCartEvent event)
	{
		// load the cart object into the first active viewport
		if (event.getID()==mbCartEvent.OPEN)
		{
			setViewportTarget(getActiveViewports().firstElement());

			if (event.getPluginID() != null)
			{
				this.addLoadObjectPluginProperties(new JViewportManager.MBObjectPluginProperties(event.getObject(), event.getPluginID(), null, false, null, null));
				m_canvas.repaint();
			} else System.err.println("Viewer::onEvent(): null pluginID for mbCartEvent");
		}
	}

	/**
	 * Adds an "Open <plugin>" item to the cart's split button for each plugin that supports
	 * loading from the cart, in sorted name order, then selects the first item in the group if
	 * there is one.
	 */
	public void populateCartOpenSplitButton()
	{
		TreeMap<String,String> hashmapPlugins = getHashmapPlugins();
		for (String sPluginDisplayName : hashmapPlugins.keySet()){
			Extension extension = mbManagerPlugin.getInstance().getExtension(hashmapPlugins.get(sPluginDisplayName));
	  		if( extension==null ) continue;
	  		boolean bLoadFromCart = extension.getParameter("supportsLoadFromCart").valueAsBoolean();
	  		if( bLoadFromCart )
	  			addCartOpenRadioButtonMenuItem("Open " + sPluginDisplayName, sPluginDisplayName );
		}

		// by default the first radio button item is selected
  		Enumeration<AbstractButton> e = JManagerCart.getInstance().getButtonGroupOpen().getElements();
  		if (e.hasMoreElements()) 	e.nextElement().setSelected(true);
	}

	/**
	 * Returns without adding anything when the cart has no split button or button group yet. The
	 * item copies every listener of the split button and carries the plugin name as its action
	 * command, so choosing it runs the same open code for that plugin.
	 */
	protected void addCartOpenRadioButtonMenuItem(String sButtonText, String sPluginName)
	{
		JideSplitButton splitButton = JManagerCart.getInstance().getSplitButtonOpen();
		ButtonGroup buttonGroup = JManagerCart.getInstance().getButtonGroupOpen();
		if( splitButton==null || buttonGroup==null )
			return;

		JRadioButtonMenuItem item = new JRadioButtonMenuItem( sButtonText );
		item.setActionCommand(sPluginName);
		for( ActionListener actionListener : splitButton.getActionListeners() )
			item.addActionListener( actionListener );
		buttonGroup.add(item);
		splitButton.add(item);
	}

	/**
	 * Picks a plugin for a dropped file from its extension, or asks the user when no association
	 * exists. It then queues the file to load into the viewport shown in the layers table;
	 * cancelling the dialog leaves nothing queued.
	 */
	protected void openDnD(java.io.File file)
	{
		String sPluginDisplayName = null;
		String sFileName = file.getName();

		// The extension keeps its leading dot; "image.png" gives ".png" and a name without a dot
		// gives the empty string.
		int nLastDelimiter = sFileName.lastIndexOf(".");
		// a file name without a dot has no extension
		String sExtension = nLastDelimiter >= 0 ? sFileName.substring(nLastDelimiter) : "";

		// For compressed files the previous dot is included, so "scan.nii.gz" becomes ".nii.gz"
		// and the association can tell the inner format apart.
		if (sExtension.length() != 0 && (sExtension.contains("gz") || sExtension.contains("zip")))
		{
			int nPreviousDelimiter = sFileName.lastIndexOf(".", nLastDelimiter-1);
			if (nPreviousDelimiter >= 0) sExtension = sFileName.substring(nPreviousDelimiter);
		}

		System.err.println("sExtension= " + sExtension);
		// A null result means no association is stored for this extension.
		sPluginDisplayName = m_viewerPreference.getPluginFileAssocation(sExtension);

		// if couldn't be resolved with the current associations, let the user choose from the current available plugins
		if (sPluginDisplayName==null)
		{
			Vector <String> vPluginDisplayNames = new Vector<String>();
			String sDisplayName, sExtensionID;
			Extension extension;

	  		// collect the plugins that support loading from file
	  		TreeMap <String,String> hashmapPlugins = getHashmapPlugins();
	  		for (Iterator <String> iterPlugin=hashmapPlugins.keySet().iterator(); iterPlugin.hasNext();){
	  			sDisplayName = iterPlugin.next();
	  			sExtensionID = hashmapPlugins.get(sDisplayName);
	  			extension = mbManagerPlugin.getInstance().getExtension(sExtensionID);
	  			if (extension==null) continue;
	  			boolean bLoadFromFile = extension.getParameter("supportsLoadFromFile").valueAsBoolean();
		  		if (bLoadFromFile) vPluginDisplayNames.add(sDisplayName);
	  		}

	  		// ask user which plugin to use to load the object
	  		Object[] possibilities = vPluginDisplayNames.toArray();
	  		// The choices are the plugins that support loading from file, with the first one
	  		// pre-selected; cancelling the dialog returns null.
	  		sPluginDisplayName = (String)JOptionPane.showInputDialog(getComponentMain(), "Select the viewer plugin to open " + file.getName() + " :", "Open files", JOptionPane.QUESTION_MESSAGE, null, possibilities, possibilities[0]);

		}

		if (sPluginDisplayName == null) return;

		// Dropped files load into the viewport the layers table currently shows, which may differ
		// from the viewport under the drop point.
		setViewportTarget(((JControlPanelLayers.LayersTableModel)JControlPanel.getControlPanelLayers().getLayersTable().getModel()).getViewport());
		dlLayer layerTarget = null;
		FileObject fileObject = new FileObject(file.getAbsolutePath(), file.getName());
		addLoadObjectPluginProperties(new JViewportManager.MBObjectPluginProperties(fileObject, sPluginDisplayName, layerTarget, false, null, null));
		repaint();
	}


    /**
     * Runs the button's action command as an analysis on a new thread so the Swing event thread
     * stays responsive while ImageJ works.
     */
    public class ActionListenerAnalysis implements ActionListener
	{
        public void actionPerformed(ActionEvent e)
        {
        	if( (e.getSource() instanceof AbstractButton)==false )
        		return;

        	AbstractButton button = (AbstractButton)e.getSource();
        	String sCommand = button.getActionCommand();

        	RunnableAnalysis runnableAnalysis = new RunnableAnalysis(sCommand);
        	new Thread(runnableAnalysis).start();
        }
	}

    public class RunnableAnalysis implements Runnable {

    	private String m_sCommand;

    	public RunnableAnalysis(String sCommand)
    	{
    		m_sCommand = sCommand;
    	}

    	public void run()
        {
    		// The wait cursor is used on every platform whose name lacks "mac"; on macOS a titled
    		// indeterminate progress bar is shown instead.
    		final boolean bUseWaitCursor = ((System.getProperty("os.name").toLowerCase().indexOf("mac")==-1));

    		final mbProgressBarEvent progressBarEvent = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.SETINDETERMINANT);
    		if (bUseWaitCursor)
    		{
    			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dluCursor.getInstance().pushCursor(mbWorkspaceBase.getParentFrame(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
    			});
    		}
    		else
    		{
    			fireProgressBarEvent(progressBarEvent);

    			progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTITLE);
            	progressBarEvent.setText("Analysis");
            	fireProgressBarEvent(progressBarEvent);
    			progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTEXT);
            	progressBarEvent.setText("Applying command: " + m_sCommand);
            	fireProgressBarEvent(progressBarEvent);
    			progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SHOW);
    			fireProgressBarEvent(progressBarEvent);
    		}

			// Only layers selected in active viewports are analysed; with none selected the user
			// is warned and the cursor or progress bar is reset before returning.
			Vector<dlLayer> vSelectedLayers = new Vector<dlLayer>();
			Iterator<dlGLViewport> itv = getActiveViewports().iterator();

			while (itv.hasNext()) vSelectedLayers.addAll(itv.next().getSelectedLayers());
    		if (vSelectedLayers.size()==0)
    		{
    			JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(),
					    "Please select layers before applying analysis algorithms.",
					    "No layers selected", JOptionPane.WARNING_MESSAGE);
    			// restore the cursor or hide the progress bar shown above
    			if (bUseWaitCursor) {
    				SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dluCursor.getInstance().popCursor(mbWorkspaceBase.getParentFrame());
						}
    				});
    			} else {
					progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.HIDE);
					fireProgressBarEvent(progressBarEvent);
    			}
    			return;
    		}
    		Iterator <dlLayer> it = vSelectedLayers.iterator();
    		while (it.hasNext())
    		{
    			dlLayer layer = it.next();
    			if (layer instanceof JLayer)
    			{
    				// Layers that cannot be converted to an ImagePlus are skipped without a
    				// message.
    				final ImagePlus targetImagePlus = (ImagePlus)((JLayer)layer).convertToDataFormat(JLayer.DATAFORMAT.IMAGEPLUS);
    				if (targetImagePlus == null) continue;

    				if (System.getProperty("DEBUG_MBAT") != null) System.out.println("command= " + m_sCommand);

    				// run the ImageJ command on the layer's image
    				final ImagePlus imagePlusPrevious = WindowManager.getTempCurrentImage();
    				// ImageJ commands act on its current image, so the layer's image is set as the
    				// temporary current image for IJ.run and the previous one restored afterwards;
    				// an exception from the command is printed and does not stop the loop.
    				WindowManager.setTempCurrentImage(targetImagePlus);
    				try {
    					IJ.run(m_sCommand);
    				} catch (Exception ex) { ex.printStackTrace(); }
    				WindowManager.setTempCurrentImage(imagePlusPrevious);
    				mbManagerIO.getInstance().getImageJ().setVisible(false);

    				// flag imageplus object as modified
    				if (layer instanceof dlLayerImage2D)
    				{
    					// The property and the four dirty flags mark the layer's data as changed
    					// so it is rebuilt from the modified image; the repaint shows the result.
    					targetImagePlus.setProperty(dlLayerImage2D.class.getName(), "dirty");
    					for (int i=0; i<4; i++) ((dlLayerImage2D)layer).setIsDirty(i, true);
	    				repaint();
    				} else JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(), "Layer can not be converted to ImagePlus object. Skipping analysis plugin.", "Invalid data format", JOptionPane.ERROR_MESSAGE);

    			}
    		}

    		// Undoes whichever feedback was started at the top of run: the wait cursor is popped
    		// on the Swing thread, otherwise the progress bar is hidden.
    		if (bUseWaitCursor) {
    			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dluCursor.getInstance().popCursor(mbWorkspaceBase.getParentFrame());
					}
    			});
    		}else
    		{
				progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.HIDE);
				fireProgressBarEvent(progressBarEvent);
    		}
        }

    }

    /**
     * Toggles the cart's docked frame: shown when it is hidden, hidden otherwise.
     */
    public class ActionListenerLayerCart implements ActionListener
	{
        public void actionPerformed(ActionEvent e)
        {
        	if (mbManagerDocking.getInstance().isFrameHidden(JManagerCart.getInstance().getTitle()))
    			mbManagerDocking.getInstance().showFrame(JManagerCart.getInstance().getTitle());
    		else mbManagerDocking.getInstance().hideFrame(JManagerCart.getInstance().getTitle());
        }

    }


}
