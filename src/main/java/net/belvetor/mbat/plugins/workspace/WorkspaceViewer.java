/*
 * Provides a viewer workspace: it creates a Viewer with docked layer controls, adds its menus,
 * cart hooks and file actions to the application's shared menus while shown, and saves and loads
 * viewport layers as workspace files. init must run first, as initMenuBar and later methods read
 * the viewer it creates; initMenuBar builds the menu items once, and show and hide attach and
 * detach those same objects on every switch. A save writes a layer data file plus a metadata file
 * whose path getMetadataFilePath derives from the data file's name. The menu listeners start saves
 * and loads on new threads that call storeState and restoreState.
 */
package net.belvetor.mbat.plugins.workspace;

import com.jidesoft.swing.JideSplitButton;

import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerFeatures;
import talraRix.util.dlGLUShaderProgramManager;
import talraRix.util.dluCursor;

import zenlaLix.JControlPanel;
import zenlaLix.JControlPanelLayers;
import zenlaLix.JLayer;
import zenlaLix.JViewportManager;

import ij.Menus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.Threading;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.belvetor.common.constants.Icon;
import net.belvetor.common.xml.XMLSerializer;
import net.belvetor.io.mbDownloadManager;
import net.belvetor.io.mbManagerIO;
import net.belvetor.io.mbProgressBar;
import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.mbat.applicationNEW.mbConfiguration;
import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.cart.mbManagerCart;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.serializer.mbActiveObject;
import net.belvetor.mbat.serializer.mbActivePlugin;
import net.belvetor.mbat.serializer.mbActiveWorkspace;
import net.belvetor.mbat.serializer.mbMetadata;
import net.belvetor.mbat.serializer.mbSerializedLayer;
import net.belvetor.mbat.workspace.Viewer;
import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Holds the viewer plus the menu items and listeners that initMenuBar builds once; the listener
 * objects are kept in fields so hide can remove exactly the instances show added.
 */
public class WorkspaceViewer extends mbWorkspaceBase {

    // viewer pointer
    private Viewer m_viewer;
    private JPanel m_containerPanel;

    // menus
    JCheckBoxMenuItem m_checkboxLayerControls;
    /**
     * Built with this workspace in initMenuBar and registered on the View menu only between show
     * and hide.
     */
    private MenuListener m_menuListener;
    /**
     * Created once in initMenuBar; show appends it to the Save menu and hide removes it. Because
     * no action command is set, its text serves as the command that SaveOptionListener matches.
     */
    private JMenuItem m_menuItemSaveLayer;
    /**
     * Three SaveOptionListener and two OpenOptionListener instances are stored separately so each
     * can be removed from the exact menu item it was added to; all of them act on the firing
     * item's action command, not on which field holds them.
     */
    private ActionListener m_menuSaveWorkspaceListener;
    private ActionListener m_menuSaveWorkspaceSnapshotListener;
    private ActionListener m_menuSaveLayerListener;
    private ActionListener m_menuOpenWorkspaceListener;
    private ActionListener m_menuOpenWorkspaceSnapshotListener;

    /**
     * One entry per plugin whose extension declares supportsLoadFromFile, in the sorted
     * display-name order of the plugin TreeMap; show inserts them at the top of the file-open menu
     * and hide removes them.
     */
    private Vector<JMenuItem> m_vFileOpenMenus = new Vector<JMenuItem>();
    /**
     * A single listener serves every file-open item and identifies the plugin by the clicked
     * item's text.
     */
    private ActionListenerFileOpen m_actionListenerFileOpen = new ActionListenerFileOpen();
    /**
     * One entry per plugin whose extension declares supportsAddLayer, shown in the file-new menu
     * by show and removed by hide.
     */
    private Vector<JMenuItem> m_vFileNewMenus = new Vector<JMenuItem>();
    private ActionListenerFileNew m_actionListenerFileNew = new ActionListenerFileNew();

    // analysis menu
    private JMenu m_menuAnalyze;

    /**
     * Title given to addDockableFrame in init and also the key used to show or hide that frame, so
     * every reference to the docked controls goes through this one value.
     */
    String m_sLayerControlsTitle = "Controls";

    /**
     * Appended after the derived base name in getMetadataFilePath; being public and non-final, a
     * change made elsewhere alters the metadata path that both saving and loading compute.
     */
    public static String METADATA_SUFFIX = "_mtd";

    private String m_sWorkspaceID;

    /**
     * Expects obj to be a String, used as the viewer's identifier; the cast throws
     * ClassCastException for anything else. Without a parent frame it only places an error label
     * and returns, so no viewer, docked frame, button icons, progress listener or cursor chain are
     * set up.
     */
    public void init(Object obj)
    {
    	// init
    	m_containerPanel = new JPanel();


        if (mbWorkspaceBase.getParentFrame() != null)
        {
		    String s = (String)obj;
		    m_sWorkspaceID = s;
		
		    // create viewer
		    m_viewer = new Viewer(s);
		
		    // create dockable frame
		    mbManagerDocking m_mgr = mbManagerDocking.getInstance();
		    // The viewer's control component is docked under m_sLayerControlsTitle with a gear
		    // icon; show, hide and the View menu checkbox later refer to the frame by that title.
		    m_mgr.addDockableFrame(
		    	m_viewer.getComponentControl(), 
		        m_sLayerControlsTitle, 
		        new javax.swing.ImageIcon(
		            getClass().getResource("/net/belvetor/common/resources/icons/gear.png"))
		    );
        } else {
            System.err.println("WorkspaceViewer::WorkspaceViewer(): getParentFrame() == null"); 

        	JLabel labelTemp = new JLabel("Viewer Workspace: error loading");
        	m_containerPanel.add(labelTemp);
        	return;
        }

        // <-- Button appearance
        m_viewer.getControlPanel();
        // The layers panel styled below is reached through the static JControlPanel accessor,
        // after the viewer's getControlPanel call.
        JControlPanelLayers jcpl = JControlPanel.getControlPanelLayers();

        // Icon-only buttons use 32x32, while the file and add buttons use the wider 48x32 size, as
        // does the fullscreen button further down.
        Dimension dim32 = new Dimension(32,32);
        Dimension dim48 = new Dimension(48,32);
        // Control Panel
        Icon.initButton(jcpl.getButtonFile(), new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/folder_blue_open_28x28.png")), 	null, dim48);
        Icon.initButton(jcpl.getButtonDown(), new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_down_24x24.png")), 		null, dim32);
        Icon.initButton(jcpl.getButtonUp(),   new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_up_24x24.png")),   	null, dim32);
        Icon.initButton(jcpl.getButtonAdd(),  new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_add_32x32.png")),   				null, dim48);
        Icon.initButton(jcpl.getButtonCollapseAll(),  new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_minus_24x24.png")),   		null, dim32);
        
        Icon.initButton(jcpl.getButtonTrash(),  new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/trashcan_empty_24x24.png")),   		null, dim32);

        // viewport features
        Icon.initButton(m_viewer.getButtonMove(),  		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_cross_24x24_grey.png")), 		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_cross_24x24.png")),dim32);
        Icon.initButton(m_viewer.getButtonScale(), 		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_stretch_24x24_grey.png")), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_arrow_stretch_24x24.png")),dim32);
        Icon.initButton(m_viewer.getButtonRotate(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_cycle_24x24_grey.png")), 			new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_cycle_24x24.png")),dim32);
        Icon.initButton(m_viewer.getButtonCrossHair(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_crosshair_24x24_grey.png")), 		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_crosshair_24x24.png")),dim32);
        // From here the zoom, reset and original-size buttons get one image and null in the second
        // slot, unlike the move, scale, rotate and crosshair buttons above, which get a grey file
        // first and a colored file second.
        Icon.initButton(m_viewer.getButtonZoomOut(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/xmag_zoom_out_24x24.png")), 					null, dim32);
    	Icon.initButton(m_viewer.getButtonZoomIn(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/xmag_zoom_in_24x24.png")), 						null, dim32);
        Icon.initButton(m_viewer.getButtonReset(), 		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_home_24x24.png")), 					null, dim32);
        Icon.initButton(m_viewer.getButtonOriginalSize(), 		new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_actual_size_24x24.png")), 					null, dim32);

        // plugin features
    	Icon.initButton(m_viewer.getButtonLink(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_link_24x24.png")), 					new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_link_24x24.png")), dim32);
    	// Link and unlink pass the same file in both image slots.
    	Icon.initButton(m_viewer.getButtonUnLink(), 	new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_unlink_24x24.png")), 				new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_unlink_24x24.png")), dim32);
		// -->

    	Dimension d = new Dimension(48, 32);
    	// The rollover icons repeat the two images passed to initButton in the same order, icon3
    	// for the unselected hover and icon1 for the selected hover.
    	ImageIcon icon1 = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/window_fullscreen_blue_32x32.png"));
    	ImageIcon icon3 = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/view_left_right_blue_32x32.png"));
    	Icon.initButton(m_viewer.getButtonFullscreen(), icon3, 	icon1, d);
    	m_viewer.getButtonFullscreen().setRolloverIcon(icon3);
    	m_viewer.getButtonFullscreen().setRolloverSelectedIcon(icon1);

        // attach progress bar
        m_viewer.addProgressBarListener( mbProgressBar.getInstance() );

        // attach wait cursor
        dluCursor.getInstance().addComponentChain(getParentFrame(), Viewer.getCanvas());
    }

    /**
     * Builds every menu item and listener once but attaches few of them; show and hide add and
     * remove them on each switch. It reads m_viewer, so it depends on init having created the
     * viewer.
     */
    public void initMenuBar() {

        // create menu items

        // layer panel
        m_checkboxLayerControls = new JCheckBoxMenuItem("Layers Control");
        // getSelectedObjects returns null when the item is unselected, so unticking hides the
        // layer-control frame and ticking shows it again, both by its title.
        m_checkboxLayerControls.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                   if (m_checkboxLayerControls.getSelectedObjects() == null) {
                       // deselect
                       mbManagerDocking.getInstance().hideFrame(m_sLayerControlsTitle);
                   } else {
                       // select
                       mbManagerDocking.getInstance().showFrame(m_sLayerControlsTitle);
                   }
                }
            }
        );

    	// Its label "Export to image" is also its default action command, which SaveOptionListener
    	// compares case-insensitively.
    	m_menuItemSaveLayer = new JMenuItem("Export to image");
        
        m_menuListener = new WorkspaceViewerMenuListener(this);

        m_menuSaveWorkspaceListener = new SaveOptionListener();
        m_menuSaveLayerListener = new SaveOptionListener();
        m_menuSaveWorkspaceSnapshotListener = new SaveOptionListener();

        m_menuOpenWorkspaceListener = new OpenOptionListener();
        m_menuOpenWorkspaceSnapshotListener = new OpenOptionListener();

        // populate submenu structure
        TreeMap<String, String> hm = m_viewer.getHashmapPlugins();

        // hm maps plugin display names to extension IDs; iterating a TreeMap gives the names in
        // ascending String order, e.g. "Zeta" before "alpha", since uppercase letters sort before
        // lowercase ones.
        Iterator<String> itr = hm.keySet().iterator();
        while(itr.hasNext()) {
            String sPluginDisplayName = itr.next();
            String sExtensionID = hm.get(sPluginDisplayName);
            // A plugin whose extension cannot be found is skipped and gets no menu entry.
            Extension e = mbManagerPlugin.getInstance().getExtension(sExtensionID);
            if (e == null) { 
                continue;
            }

            // A plugin can land in both lists: one item for file-open if it declares
            // supportsLoadFromFile and another for file-new if it declares supportsAddLayer, each
            // under the same display name.
            if (e.getParameter("supportsLoadFromFile").valueAsBoolean()) {
                JMenuItem menuItemFileOpen = new JMenuItem(sPluginDisplayName);
                menuItemFileOpen.addActionListener(m_actionListenerFileOpen);
                m_vFileOpenMenus.add(menuItemFileOpen);
            }
            if (e.getParameter("supportsAddLayer").valueAsBoolean()) {
                JMenuItem menuItemFileNew = new JMenuItem(sPluginDisplayName);
                menuItemFileNew.addActionListener(m_actionListenerFileNew);
                m_vFileNewMenus.add(menuItemFileNew);
            }
        }

        // analyze menu
        m_menuAnalyze = new JMenu("Analysis");
        mbManagerIO.getInstance();
        // The ImageJ plugins path is printed for reference, and the command table is kept for the
        // debug listing at the end of this method.
        String sPluginPath = Menus.getPlugInsPath();
        System.err.println("sPluginPath= " + sPluginPath);

        Hashtable ht = Menus.getCommands(); // ImageJ commands
        Enumeration<String> enumPlugin = null;

        Viewer vt = m_viewer;
        // One ActionListenerAnalysis instance, bound to this viewer, is shared by every analysis
        // item; addPlugInItem gives each item its text as action command, so the event tells the
        // items apart.
        Viewer.ActionListenerAnalysis al = vt.new ActionListenerAnalysis();

        // Item texts are kept verbatim, trailing dots and the "Close-" spelling included, because
        // each becomes the item's action command.
        JMenu menuItemProcess = new JMenu("Process");
        m_menuAnalyze.add(menuItemProcess);
        this.addPlugInItem(menuItemProcess, "Smooth", al);
        this.addPlugInItem(menuItemProcess, "Sharpen", al);

        // process / math //
        JMenu menuItemProcessMath = new JMenu("Math");
        menuItemProcess.add(menuItemProcessMath);
        this.addPlugInItem(menuItemProcessMath, "Add...", 		al);
        this.addPlugInItem(menuItemProcessMath, "Subtract...", 	al);
        this.addPlugInItem(menuItemProcessMath, "Multiply...", 	al);
        this.addPlugInItem(menuItemProcessMath, "Divide...", 	al);
        this.addPlugInItem(menuItemProcessMath, "AND...", 		al);
        this.addPlugInItem(menuItemProcessMath, "OR...", 		al);
        this.addPlugInItem(menuItemProcessMath, "XOR...", 		al);
        this.addPlugInItem(menuItemProcessMath, "Min...", 		al);
        this.addPlugInItem(menuItemProcessMath, "Max...", 		al);
        this.addPlugInItem(menuItemProcessMath, "Gamma...", 	al);
        this.addPlugInItem(menuItemProcessMath, "Set...", 		al);
        this.addPlugInItem(menuItemProcessMath, "Log", 			al);
        this.addPlugInItem(menuItemProcessMath, "Exp", 			al);
        this.addPlugInItem(menuItemProcessMath, "Square", 		al);
        this.addPlugInItem(menuItemProcessMath, "Square Root", 	al);

        // process / binary //
        JMenu menuItemProcessBinary = new JMenu("Binary");
        menuItemProcess.add(menuItemProcessBinary);
        this.addPlugInItem(menuItemProcessBinary, "Make Binary", 	al);
        this.addPlugInItem(menuItemProcessBinary, "Convert to Mask",al);
        this.addPlugInItem(menuItemProcessBinary, "Find Maxima...", al);
        // Separators split the binary operations into four groups.
        menuItemProcessBinary.addSeparator();
        this.addPlugInItem(menuItemProcessBinary, "Erode", 			al);
        this.addPlugInItem(menuItemProcessBinary, "Dilate", 		al);
        this.addPlugInItem(menuItemProcessBinary, "Open", 			al);
        this.addPlugInItem(menuItemProcessBinary, "Close-", 		al);
        this.addPlugInItem(menuItemProcessBinary, "Options...", 	al);
        menuItemProcessBinary.addSeparator();
        this.addPlugInItem(menuItemProcessBinary, "Outline", 		al);
        this.addPlugInItem(menuItemProcessBinary, "Fill Holes", 	al);
        this.addPlugInItem(menuItemProcessBinary, "Skeletonize", 	al);
        menuItemProcessBinary.addSeparator();
        this.addPlugInItem(menuItemProcessBinary, "Distance Map", 	al);
        this.addPlugInItem(menuItemProcessBinary, "Ultimate Points",al);
        this.addPlugInItem(menuItemProcessBinary, "Watershed", 		al);

        // process / filters //
        JMenu menuItemProcessFilters = new JMenu("Filters");
        menuItemProcess.add(menuItemProcessFilters);
        this.addPlugInItem(menuItemProcessFilters, "Convolve...", 		al);
        this.addPlugInItem(menuItemProcessFilters, "Gaussian Blur...", 	al);
        this.addPlugInItem(menuItemProcessFilters, "Median...", 		al);
        this.addPlugInItem(menuItemProcessFilters, "Mean...", 			al);
        this.addPlugInItem(menuItemProcessFilters, "Minimum...", 		al);
        this.addPlugInItem(menuItemProcessFilters, "Maximum...", 		al);
        this.addPlugInItem(menuItemProcessFilters, "Unsharp Mask...", 	al);
        this.addPlugInItem(menuItemProcessFilters, "Variance...", 		al);

        // process / image calculator //
        menuItemProcess.addSeparator();
        this.addPlugInItem(menuItemProcess, "Image Calculator...", 		al);

        // analyze
        JMenu menuItemAnalyze = new JMenu("Analyze");
        m_menuAnalyze.add(menuItemAnalyze);
        this.addPlugInItem(menuItemAnalyze, "Measure", 				al);
        this.addPlugInItem(menuItemAnalyze, "Analyze Particles...", 	al);
        this.addPlugInItem(menuItemAnalyze, "Summarize", 	al);
        this.addPlugInItem(menuItemAnalyze, "Set Measurements...", 	al);


        // The rest runs only when the DEBUG_MBAT system property is set to any value, e.g. with
        // -DDEBUG_MBAT on the command line; otherwise the method ends once the menus are built.
        if (null ==  System.getProperty("DEBUG_MBAT")) {
            return;
        }

        // <DEBUG>
        enumPlugin = ht.keys();
        // Prints each ImageJ command name with its class path to standard error.
        while(enumPlugin.hasMoreElements()) {
            String sNameTmp = enumPlugin.nextElement();
            String sPath = (String)ht.get(sNameTmp);
            System.err.println("sName= " + sNameTmp + " / " + sPath);

            for (int i=0;i<m_menuAnalyze.getItemCount();i++) {
                int x = sNameTmp.compareTo( m_menuAnalyze.getItem(i).getText() );
                if (x < 0) {
                    break;
                }
            }
        }
        // </DEBUG>
    }

    /**
     * Creates one item whose action command equals its text and appends it at the end of
     * parentMenu, so items appear in call order.
     */
    protected void addPlugInItem(JMenu parentMenu, String sName, ActionListener al) {
        JMenuItem jmi = new JMenuItem(sName);
        jmi.setActionCommand(sName);
        jmi.addActionListener(al);
        parentMenu.add(jmi);
    }

    /**
     * GL resources are released on the OpenGL thread with the viewer canvas context current; the
     * work runs directly when already on that thread and is otherwise queued through
     * Threading.invokeOnOpenGLThread.
     */
    public void dispose()
    {
    	Runnable r = new Runnable(){
    	    public void run() {
    	    	// If makeCurrent fails, neither the viewer nor the shader program manager is
    	    	// disposed, and only a warning is printed.
    	    	int status = m_viewer.getCanvas2().getContext().makeCurrent();
    	    	if (status == GLContext.CONTEXT_NOT_CURRENT) {
    	    		System.err.println("WorkspaceViewer::dispose(): warning GL context not current; skipping dispose()");
    	    		return;
    	    	}
    	    	GL gl = GLContext.getCurrent().getGL();
    	    	// The viewer is disposed before the shared shader manager, both with the same GL
    	    	// object.
    	    	m_viewer.dispose( gl );

    	    	// shader manager
    	    	dlGLUShaderProgramManager.getInstance().dispose( gl );

    	    }
    	};
    	if ( Threading.isOpenGLThread() ) {
    	    r.run();
    	} else {
    	    Threading.invokeOnOpenGLThread( r );
    	}
    }

    /**
     * Builds PLUGINS_HOME plus separator plus "mbViewer", e.g. a plugins home of /opt/app/plugins
     * gives /opt/app/plugins/mbViewer on Unix, creates that path and records it as this
     * workspace's configuration path.
     */
    public void createConfigurationPath() {
        String sPath = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) + File.separator + "mbViewer";
        mbConfiguration.createPath(sPath);

        // set path
        setConfigurationPath(sPath);
    }

    /**
     * Returns the viewer's main component, so it needs init to have created the viewer.
     */
    public JPanel getMainPanel() {
        return m_viewer.getComponentMain();
    }

    /**
     * Undoes show step by step with the very objects show attached; anything show adds must be
     * removed here, or it stays active while another workspace is shown.
     */
    public void hide() {
        // remove menu items
        mbWorkspaceBase.getMenuView().remove(m_checkboxLayerControls);
        mbWorkspaceBase.getMenuView().removeMenuListener(m_menuListener);

        // remove cart listener
        JManagerCart.getInstance().removeCartListener(m_viewer);

        // The cart's open control goes back to a plain button; before the split button's menu is
        // cleared, each of its menu components is cast to AbstractButton and taken out of the open
        // button group.
        JManagerCart.getInstance().setButtonOpenType(JManagerCart.BUTTONOPEN_TYPE.JBUTTON);
        for (int i=0;i<JManagerCart.getInstance().getSplitButtonOpen().getMenuComponentCount();i++) {
            Component menuComponent = JManagerCart.getInstance().getSplitButtonOpen().getMenuComponent(i);
            JManagerCart.getInstance().getButtonGroupOpen().remove((AbstractButton)menuComponent);
        }
        JManagerCart.getInstance().getSplitButtonOpen().removeAll();

        // hide frame
        mbManagerDocking.getInstance().hideFrame(m_sLayerControlsTitle);

        // remove file menu items
        mbWorkspaceBase.getSaveWorkspace().setEnabled(false);
        // The shared save and open items are disabled and lose this workspace's listeners, so they
        // do nothing until show runs again.
        mbWorkspaceBase.getSaveWorkspaceSnapshot().setEnabled(false);
        mbWorkspaceBase.getSaveWorkspace().removeActionListener(m_menuSaveWorkspaceListener);
        mbWorkspaceBase.getSaveWorkspaceSnapshot().removeActionListener(m_menuSaveWorkspaceSnapshotListener);
        m_menuItemSaveLayer.removeActionListener(m_menuSaveLayerListener);
        mbWorkspaceBase.getMenuSave().remove(m_menuItemSaveLayer);
        
        mbWorkspaceBase.getOpenWorkspace().setEnabled(false);
        mbWorkspaceBase.getOpenWorkspace().removeActionListener(m_menuOpenWorkspaceListener);
        mbWorkspaceBase.getOpenWorkspaceSnapshot().setEnabled(false);
        mbWorkspaceBase.getOpenWorkspaceSnapshot().removeActionListener(m_menuOpenWorkspaceSnapshotListener);
        
        // remove open menus
        Iterator<JMenuItem> itN = m_vFileNewMenus.iterator();
        while(itN.hasNext()) {
            JMenuItem jmi = itN.next();
            mbWorkspaceBase.getMenuFileNew().remove(jmi);
        }
        Iterator<JMenuItem> itO = m_vFileOpenMenus.iterator();
        while(itO.hasNext()) {
            JMenuItem jmi = itO.next();
            mbWorkspaceBase.getMenuFileOpen().remove(jmi);
        }
        // Once the plugin items are gone, the separator that show put at index 0 is first again,
        // so remove(0) deletes it; it is removed only when the list is non-empty, the same
        // condition under which show inserted it.
        if (m_vFileOpenMenus.size() > 0)
            mbWorkspaceBase.getMenuFileOpen().remove(0); // remove separator

        // revalidate lays out the menu bar again without the Analysis menu.
        mbWorkspaceBase.getMenuBar().remove(m_menuAnalyze);
        mbWorkspaceBase.getMenuBar().revalidate();
    }

    /**
     * Attaches the items and listeners prepared in initMenuBar to the shared menus and cart;
     * calling it twice without hide in between registers the same listeners twice.
     */
    public void show() {
        // restore menu items
        mbWorkspaceBase.getMenuView().add(m_checkboxLayerControls);
        mbWorkspaceBase.getMenuView().addMenuListener(m_menuListener);

        // add cart listener
        JManagerCart.getInstance().addCartListener(m_viewer);

        // Switches the cart's open control to a JIDE split button and lets the viewer fill its
        // menu; hide reverses both steps.
        JManagerCart.getInstance().setButtonOpenType(JManagerCart.BUTTONOPEN_TYPE.JIDESPLITBUTTON);
        m_viewer.populateCartOpenSplitButton();

        // show frame
        mbManagerDocking.getInstance().showFrame(m_sLayerControlsTitle);

        // add file menu items
        mbWorkspaceBase.getSaveWorkspace().setEnabled(true);
        mbWorkspaceBase.getSaveWorkspaceSnapshot().setEnabled(true);
        mbWorkspaceBase.getSaveWorkspace().addActionListener(m_menuSaveWorkspaceListener);
        mbWorkspaceBase.getSaveWorkspaceSnapshot().addActionListener(m_menuSaveWorkspaceSnapshotListener);
        m_menuItemSaveLayer.addActionListener(m_menuSaveLayerListener);
        mbWorkspaceBase.getMenuSave().add(m_menuItemSaveLayer);
        
       	mbWorkspaceBase.getOpenWorkspace().setEnabled(true);
        mbWorkspaceBase.getOpenWorkspace().addActionListener(m_menuOpenWorkspaceListener);

        mbWorkspaceBase.getOpenWorkspaceSnapshot().setEnabled(true);
        mbWorkspaceBase.getOpenWorkspaceSnapshot().addActionListener(m_menuOpenWorkspaceSnapshotListener);

        // add open menus
        mbWorkspaceBase.getMenuFileNew().setEnabled(true);
        // A separator goes in at index 0 first, then the items at index 0 in reverse, so the menu
        // keeps the vector's order above the separator: for [A, B, C] the front becomes separator,
        // then C, B, A are pushed in, ending as A, B, C, separator, then the menu's own entries.
        for (int i=0;i<m_vFileOpenMenus.size(); i++) {
            if (i == 0) {
                mbWorkspaceBase.getMenuFileOpen().add(new JSeparator(), 0);
            }
            JMenuItem jmi = m_vFileOpenMenus.get(m_vFileOpenMenus.size() - 1 - i);
            mbWorkspaceBase.getMenuFileOpen().add(jmi, 0);
        }

        // Same reverse insertion for the new-layer items, without a separator, so they appear in
        // vector order at the top of the file-new menu.
        for (int i=0;i<m_vFileNewMenus.size(); i++) {
            JMenuItem jmi = m_vFileNewMenus.get(m_vFileNewMenus.size() - 1 - i);
            mbWorkspaceBase.getMenuFileNew().add(jmi, 0);
        }

        // add analysis menu
        mbWorkspaceBase.getMenuBar().add(m_menuAnalyze, mbWorkspaceBase.getMenuBar().getComponentCount() - 1);
        // The Analysis menu was inserted just before the bar's last menu: with five menus the
        // index is 4, so it becomes the fifth and the former last menu moves to sixth; revalidate
        // then updates the layout.
        mbWorkspaceBase.getMenuBar().revalidate();
    }

    /**
     * Workspace events are ignored.
     */
    public void onEvent(mbWorkspaceEvent e) {
    }

    /**
     * Writes all viewports' layers to datafile and the active workspaces, active plugins and
     * download cache to the metadata file beside it. With bDownloadFiles each layer's source files
     * are downloaded into a sibling folder while a progress bar shows. The wait cursor pushed on
     * entry is popped in finally, so it is restored even on failure; errors are shown in dialogs,
     * not thrown.
     */
    public void storeState(File datafile, boolean bDownloadFiles) {
        System.out.println("---> Datafile = " + datafile.getAbsolutePath());

        // change cursor to wait
        dluCursor.getInstance().pushCursor(Viewer.getCanvas(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The same rule derives the metadata path when opening, so both sides find one file: data
        // /d/scan.ws pairs with metadata /d/scan_ws_mtd.
        String metadatafile = getMetadataFilePath(datafile);
        File mdFile = new File(metadatafile);

        // Active workspaces are listed before active plugins; this combined list is what the
        // metadata records.
        Vector<mbActiveObject> activeObjects = new Vector<mbActiveObject>();
        activeObjects.addAll( mbActiveWorkspace.getActiveWorkspaces() );
        activeObjects.addAll( mbActivePlugin.getActivePlugins() );

        Vector<dlGLViewport> list_viewport = m_viewer.getViewports();

        Vector<Object> serializedLayers = new Vector<Object>();
        // Counts viewports in iteration order; each layer stores the index of its viewport, and
        // restoreState looks the viewport up by that index, so when loading the viewport list must
        // keep the same order and have at least as many entries.
        int iViewportID = 0;

        try {
            mbProgressBarEvent event = null;
            if (bDownloadFiles) {
                event = setupDownloadProgressDisplay();

                // download files to local folder
                String fileName = datafile.getName();
                // The download folder is named from the file name up to the first ".ws":
                // /d/scan.wslocal gives /d/scan_downloaded_files. The save dialog always appends
                // .ws or .wslocal, so the marker is present for files chosen there.
                String temp = fileName.substring(0, fileName.indexOf(".ws"));
                temp += "_downloaded_files";
                String s = datafile.getParent() + File.separator + temp;
                mbDownloadManager downloadManager = mbDownloadManager.getInstance();
                downloadManager.setDownloadDirectory(s);
            }

            Iterator<dlGLViewport> itr = list_viewport.iterator();
            while(itr.hasNext())
            {
                // get viewport
                dlGLViewport current_viewport = itr.next();

                // iterate layers
                Vector<dlLayer> layers = current_viewport.getLayers();
                // Each layer is handled in its own try, so a failure skips only that layer, which
                // is left out of the data file, and the loop goes on with the next.
                for (int l = 0; l < layers.size(); l++) {
                    mbObject currentObject = null;
                    try {
                        // get layer
                        dlLayer current_layer = layers.get(l);
                        // Layers are cast to JLayer to create and fill the features object; a
                        // layer of another dlLayer type throws ClassCastException here and is
                        // skipped by the inner catch.
                        dlLayerFeatures layerFeatures = ((JLayer) current_layer).createLayerFeaturesObject();
                        ((JLayer) current_layer).serialize(layerFeatures);

                        // create layer object
                        mbSerializedLayer serializedLayer = new mbSerializedLayer();

                        // store viewport target
                        serializedLayer.setViewportId(iViewportID);

                        // store layer features
                        serializedLayer.setLayerFeatures(layerFeatures);

                        // download source files if requested
                        currentObject = ((JLayer) current_layer).getLayerObject();
                        // Downloads happen before the layer is added to serializedLayers, so a
                        // layer whose download fails is not saved.
                        if (bDownloadFiles) {
                            downloadLayerObjectFiles(currentObject, event);
                        }

                        // set mb object
                        serializedLayer.setLayerObject(((JLayer) current_layer).getLayerObject());

                        // store parent plugin name
                        serializedLayer.setParentPluginName(current_layer.getParentPluginName());

                        serializedLayers.add(serializedLayer);
                    } catch(Exception e) {
                        // currentObject is assigned only after the layer's features are
                        // serialized, so a failure before that point shows the message without an
                        // object name.
                        String sErrMessage = "Error downloading ";
                        e.printStackTrace();
                        if (currentObject != null) {
                            sErrMessage += currentObject.getName();
                        }
                        JOptionPane.showMessageDialog(mbWorkspaceBase.getOpenWorkspace(), "Error downloading " + sErrMessage, "Error saving workspace", JOptionPane.ERROR_MESSAGE);
                    }
                }

                iViewportID++;
            }

            // The event used throughout is switched to HIDE to close the progress bar after all
            // viewports; an exception that leaves the try earlier skips this step.
            if (bDownloadFiles) {
                event.setEventType(mbProgressBarEvent.EVENT_TYPE.HIDE);
                JViewportManager.fireProgressBarEvent(event);
            }

            // create metadata file
            mbMetadata metadataObject = new mbMetadata();
            // The metadata file is written before the layer data file; a failure while writing it
            // means the data file is not written either.
            metadataObject.setActiveObjects(activeObjects);

            // store cache
            metadataObject.setCache( mbDownloadManager.getInstance().getCache() );

            FileWriter fw = new FileWriter(mdFile);
            XMLSerializer.serialize(metadataObject, fw);

            // store viewport information
            XMLSerializer.serialize(serializedLayers, new FileWriter(datafile));

        } catch(Exception e) {
            e.printStackTrace();
            // Any failure outside the per-layer handling ends the save and is shown with the
            // exception's message.
            JOptionPane.showMessageDialog(mbWorkspaceBase.getOpenWorkspace(), e.getMessage(), "Error saving workspace", JOptionPane.ERROR_MESSAGE);
        } finally {
            // change cursor back to normal
            dluCursor.getInstance().popCursor(Viewer.getCanvas());
        }
    }

    /**
     * Fires three events through one mutable object: SETDETERMINANT, then SETTITLE with its text,
     * then SHOW. The returned event is reused by downloadLayerObjectFiles for bounds, text and
     * value and by storeState for HIDE, its type reset before each fire.
     */
    private mbProgressBarEvent setupDownloadProgressDisplay() {
        mbProgressBarEvent event = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.SETDETERMINANT);
        JViewportManager.fireProgressBarEvent(event);
        event.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTITLE);
        event.setText("Downloading files...");
        JViewportManager.fireProgressBarEvent(event);
        event.setEventType(mbProgressBarEvent.EVENT_TYPE.SHOW);
        JViewportManager.fireProgressBarEvent(event);
        return event;
    }

    /**
     * Activates the workspaces and plugins named in the metadata file, deserializes the layer list
     * with the plugins' class loaders, optionally clears current contents and restores the
     * download cache, then adds each layer to the cart and queues it for loading into its saved
     * viewport. The two flags record how far it got so the catch can choose its message.
     */
    public void restoreState(File metadataFile, File datafile, boolean addToExistingWorkspaceContents, boolean useCache) {
        // Change cursor to wait
        dluCursor.getInstance().pushCursor(Viewer.getCanvas(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // restore metadata and restore objects
        boolean bWorkspacesActivated = false,
                bPluginsActivated = false;
        try {
            // read original workspace names from file
            Vector<String> activeWorkspaceNames = new Vector<String>();
            // Workspaces are activated one by one by name before any plugin is touched; an
            // exception here leaves bWorkspacesActivated false.
            activeWorkspaceNames.addAll(mbActiveWorkspace.getWorkspaceNamesFromFile(metadataFile));

            // activate workspaces
            Iterator<String> itw = activeWorkspaceNames.iterator();
            while(itw.hasNext()) {
                // activate
                activateWorkspace(itw.next());
            }
            bWorkspacesActivated = true;

            // read original plugin names from file
            Vector<String> activePluginNames = new Vector<String>();
            activePluginNames.addAll(mbActivePlugin.getPluginNamesFromFile(metadataFile));
            // The flag is set as soon as the names are read, before any plugin is activated, so a
            // failure during activation or later falls to the generic message.
            bPluginsActivated = true;

            // activate plugins
            Vector<ClassLoader> loader = new Vector<ClassLoader> ();
            // Each plugin is activated and its class loader collected; the full list is handed to
            // XMLSerializer.deserialize together with the data file.
            Iterator<String> itr = activePluginNames.iterator();
            while(itr.hasNext()) {
                // get plugin
                PluginDescriptor descriptor = mbManagerPlugin.getInstance().getPluginManagerJPF().getRegistry().getPluginDescriptor(itr.next());

                // activate plugin
                mbManagerPlugin.getInstance().getPluginManagerJPF().activatePlugin(descriptor.getId());

                // get plugin class loader
                ClassLoader originalPluginLoader = mbManagerPlugin.getInstance().getPluginManagerJPF().getPluginClassLoader(descriptor);
                loader.add(originalPluginLoader);
            }

            // create file IO
            FileReader fr2 = new FileReader(datafile);

            Vector<mbSerializedLayer> vLayerData = new Vector<mbSerializedLayer>();

            // deserialized [viewport]layer data
            vLayerData = (Vector<mbSerializedLayer>)XMLSerializer.deserialize(fr2, loader);
            
            
            // clear existing contents
            if (!addToExistingWorkspaceContents) {
    			// Without the add option, the layer table and the cart are emptied before anything
    			// is added; the layers read from the file are already in memory at this point.
    			JControlPanel.getControlPanelLayers().getLayersTable().deleteAllRows();
    			mbManagerCart.getInstance().clear();
            }

            // use cache
            if (useCache) {
                // Only with useCache is the metadata file read again, as an mbMetadata object, to
                // put its saved download cache back into the download manager before the layers
                // are queued.
                FileReader metadataFR = new FileReader(metadataFile);
                mbMetadata metadataObject = (mbMetadata)XMLSerializer.deserialize(metadataFR);

                // restore cache
                mbDownloadManager.getInstance().setCache( metadataObject.getCache() );
            }

            // add restored layers
            Iterator<mbSerializedLayer> itm = vLayerData.iterator();
            while(itm.hasNext()) {
                // get layer
                mbSerializedLayer vv = itm.next();

                // get viewport
                Vector<dlGLViewport> viewports = m_viewer.getViewports();

                // getViewportId is the index written by storeState; an index beyond the current
                // viewport count makes get throw, which ends the restore in the catch after any
                // earlier layers were already added.
                dlGLViewport viewportTarget = viewports.get( vv.getViewportId() );
                // For each layer in turn the viewport target is set before the object goes into
                // the cart and before its load properties are queued.
                JViewportManager.setViewportTarget(viewportTarget);

                // obtain mbObject for mgr
                mbObject mbo = (mbObject) vv.getLayerObject();
                mbManagerCart.getInstance().add(mbo);
                JManagerCart.getInstance().refreshCartTable();

                // set mbObject params for Viewer
                String sParentPluginName = vv.getParentPluginName();
                Object layerFeatures = vv.getLayerFeatures();

                // The properties carry the object, its parent plugin name, the target viewport and
                // the saved features; null and false fill the two positions in between. They are
                // queued on the Viewer, and the repaint after the loop follows the last one.
                JViewportManager.MBObjectPluginProperties props = new JViewportManager.MBObjectPluginProperties(mbo,
                                                                                                    sParentPluginName,
                                                                                                    null,
                                                                                                    false,
                                                                                                    viewportTarget, /* target viewport */
                                                                                                    layerFeatures /* set object features */);
                Viewer.addLoadObjectPluginProperties(props);
            }

            JViewportManager.repaint();
        } catch(Exception e) {
            // catch workspace open file error
            String sError = "";
            String sTitle = "";

            // A failure before all workspaces were activated is reported as a missing metadata
            // file, one while reading plugin names as an unreadable data file, and anything later
            // with the exception's message; only the first case sets a title, using the snapshot
            // wording when useCache is true.
            if (!bWorkspacesActivated) {
                sError = "Metadata file not found at location: " + metadataFile.getAbsolutePath();
                sTitle = useCache ? "Error opening workspace snapshot" : "Error opening workspace";
            } else if (!bPluginsActivated) {
                sError = "Data file can not be opened :" + metadataFile.getAbsolutePath();
            } else {
                sError = "Excpetion while restoring workspace: " + e.getMessage();
            }

            JOptionPane.showMessageDialog(mbWorkspaceBase.getOpenWorkspace(), sError, sTitle, JOptionPane.ERROR_MESSAGE);
        } finally {
            // change cursor back to normal
            dluCursor.getInstance().popCursor(Viewer.getCanvas());
        }
    }

    /**
     * Writes nothing itself: it hands the path to the currently selected viewport together with a
     * save-requested flag and triggers a repaint, leaving the file output to the viewport.
     */
    public void storeLayerAsImage( File file ) {
        dlGLViewport v = m_viewer.getSelectedViewport();
        v.setSaveRequested(true);
        v.setSnapshotFileName( file.getAbsolutePath() );
        Viewer.repaint();
    }

    /**
     * Derives the metadata path from the data file name: /d/scan.ws gives /d/scan_ws_mtd and
     * /d/scan.wslocal gives /d/scan_wslocal_mtd. The base stops at the first ".ws", so /d/a.ws.ws
     * gives /d/a_ws_mtd. A name with neither ending leaves the base empty and yields /d/_mtd.
     */
    public String getMetadataFilePath(File fileDataFile) {
        String temp = "";
        if (fileDataFile.getName().endsWith(".ws")) {
            temp = fileDataFile.getName().substring(0, fileDataFile.getName().indexOf(".ws"));
            temp += "_ws";
        } else if (fileDataFile.getName().endsWith(".wslocal")) {
            temp = fileDataFile.getName().substring(0, fileDataFile.getName().indexOf(".wslocal"));
            temp += "_wslocal";
        }

        return fileDataFile.getParent() + File.separator + temp + METADATA_SUFFIX;
    }

    /**
     * Downloads each source file of one object while reporting progress: bounds are set to 0..n,
     * and before each download the text and value are updated, e.g. with three files the text runs
     * "name : 1 of 3" to "name : 3 of 3" and the value 1 to 3. Returns the count, or 0 without
     * touching the bar when there is no source list.
     */
    private int downloadLayerObjectFiles(mbObject mbo, mbProgressBarEvent event) throws Exception {
        try {
            Vector<String> vFileLocations = mbo.getSourceFiles();
            if (vFileLocations == null) {
                return 0;
            }

            int maxValue = vFileLocations.size();

            // set boundaries on progressbar
            event.setEventType(mbProgressBarEvent.EVENT_TYPE.SETBOUNDS);
            event.setBounds(0, maxValue);
            JViewportManager.fireProgressBarEvent(event);
            for(int i = 0; i < vFileLocations.size(); i++) {
                event.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTEXT);
                event.setText(mbo.getName() + " : " + (i + 1) + " of " + maxValue);
                JViewportManager.fireProgressBarEvent(event);
                event.setEventType(mbProgressBarEvent.EVENT_TYPE.SETVALUE);
                event.setValue(i + 1);
                JViewportManager.fireProgressBarEvent(event);
                mbDownloadManager.getInstance().download(vFileLocations.get(i));
            }
            return vFileLocations.size();
        } catch(Exception e) {
            // Any failure is rethrown as a plain Exception whose message starts with "Error while
            // downloading files" and that keeps the original stack trace, so the caller's
            // per-layer catch reports it.
            String sErrorMessage = "Error while downloading files \n" + e.toString();
            Exception ee = new Exception(sErrorMessage);
            ee.setStackTrace(e.getStackTrace());
            throw ee;
        }
    }

    //option for save menu
    private class SaveOptionListener implements ActionListener {

        /**
         * Routes by the action command of the menu item that fired, compared case-insensitively; a
         * command matching none of the three does nothing.
         */
        public void actionPerformed(ActionEvent e) {

            if(e.getActionCommand().equalsIgnoreCase("Workspace")) {
                handleSaveWorkspace(false);
            } else if(e.getActionCommand().equalsIgnoreCase("Workspace Snapshot")) {
                handleSaveWorkspace(true);
            } else if(e.getActionCommand().equalsIgnoreCase("Export to image")) {
                handleExportToImage();
            }
        }//end actionPerformed
        
        
        //save workspace
        public void handleSaveWorkspace(boolean downloadCalibrationfiles) {
        	
            // The chooser opens in the configured default cart directory; if the configuration
            // cannot be read or the path is not a directory, it opens in the JFileChooser default
            // directory.
            JManagerConfig jmfg = null;
            String cartFilePath = "";
            try {
                jmfg = JManagerConfig.getInstance();
                cartFilePath = jmfg.getDefaultCartFilePath();
            } catch(IOException ex) {
                ex.printStackTrace();
            }

            // select base directory from configuration
            File targFile = new File(cartFilePath);
            JFileChooser fc = targFile.isDirectory() ? new JFileChooser(cartFilePath) : new JFileChooser();

            // differentiate between workspace save and snapshot save
            String fileChooserTitle = (downloadCalibrationfiles) ? "Save workspace snapshot" : "Save workspace";
            fc.setDialogTitle(fileChooserTitle);
            
            // set filechooser filter to allow only ws or wslocal extensions
            if(downloadCalibrationfiles) {
                // Snapshot saves list only directories and .wslocal files; the .ws filter below
                // hides .wslocal files, since "scan.wslocal" does not end with ".ws".
                fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        if(!f.getName().endsWith(".wslocal") && !f.isDirectory()) {
                            return false;
                        }
                        return true;
                    }

                    public String getDescription() {
                        return "*.wslocal";
                    }
                });
            } else {
                fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        if(!f.getName().endsWith(".ws") && !f.isDirectory()) {
                            return false;
                        }
                        return true;
                    }

                    public String getDescription() {
                        return "*.ws";
                    }
                });
            }

            //open dialog
            int retValue;
            retValue = fc.showSaveDialog(mbWorkspaceBase.getSaveWorkspace());
            //snapshot saves use .wslocal, plain workspace saves use .ws
            String sFileExtension = (downloadCalibrationfiles) ? ".wslocal" : ".ws";
            //if save dialog approved store file information
            if(retValue == JFileChooser.APPROVE_OPTION) {

                String filepath = fc.getSelectedFile().getAbsolutePath();

                //append extension
                if(!filepath.endsWith(sFileExtension)) {
                    // The extension is appended unless already present: "scan" becomes "scan.ws",
                    // and "scan.wslocal" chosen in a plain save becomes "scan.wslocal.ws".
                    filepath += sFileExtension;
                }

                //check if file exists
                File file = new File(filepath);
                // An existing file is overwritten only after an explicit Yes; No or Cancel drops
                // the save without a message.
                if(file.exists()) {
                    //prompt before overwriting
                    String sMessage = "File '" + file.getName() + "' already exists. Overwrite?";
                    int overwriteApproved = JOptionPane.showConfirmDialog(mbWorkspaceBase.getSaveWorkspace(),
                                                                          sMessage,
                                                                          "Save",
                                                                          JOptionPane.YES_NO_CANCEL_OPTION,
                                                                          JOptionPane.QUESTION_MESSAGE);
                    if(overwriteApproved == JOptionPane.YES_OPTION) {//if yes - workspace information will be stored
                        // storeState runs on a new thread so the event thread that showed the
                        // dialog stays free while layers are serialized and files downloaded.
                        Thread t = new Thread(new WorkspaceSaver(file, downloadCalibrationfiles));
                        t.start();
                    }
                } else {
                    //store
                    Thread t = new Thread(new WorkspaceSaver(file, downloadCalibrationfiles));
                    t.start();
                }
            } //else save dialog canceled
        }

        /**
         * Asks for an image path with the same start-directory logic as workspace saves, forces a
         * .png or .jpg ending, confirms overwrites, then passes the file to storeLayerAsImage.
         */
        public void handleExportToImage() {
            JManagerConfig jmfg = null;
            String cartFilePath = "";
            try {
                jmfg = JManagerConfig.getInstance();
                cartFilePath = jmfg.getDefaultCartFilePath();
            } catch(IOException ex) {
                ex.printStackTrace();
            }

            // select base directory from configuration
            File targFile = new File(cartFilePath);
            JFileChooser fc = targFile.isDirectory() ? new JFileChooser(cartFilePath) : new JFileChooser();

            // set filechooser filter to allow only jpg and png extensions
            FileNameExtensionFilter filter = new FileNameExtensionFilter("JPG & PNG Images", "jpg", "png");
            fc.setFileFilter(filter);
            
            //open dialog
            int retValue;
            retValue = fc.showSaveDialog(m_menuItemSaveLayer);
            
            //if save dialog approved store file information
            if(retValue == JFileChooser.APPROVE_OPTION) {

                String filepath = fc.getSelectedFile().getAbsolutePath();

                //Display a dialog asking if the user would like jpeg instead
                if(!filepath.endsWith(".png") && !filepath.endsWith(".jpg")){
              	   // The ending check is case-sensitive: "shot" becomes "shot.jpg" after OK, and
              	   // "shot.PNG" is likewise treated as unsupported and becomes "shot.PNG.jpg";
              	   // Cancel ends the export.
              	   int response = JOptionPane.showConfirmDialog(m_menuItemSaveLayer, 
               			"File extension specified is not supported, saving the layer as a JPG image. Proceed?", "Save JPEG confirmation" , JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);    
              	   if(response != JOptionPane.OK_OPTION){
              		   return;
              	   }
              	   else {
                   filepath += ".jpg";
              	  }
                }
              

              
                //check if file exists
                File file = new File(filepath);
                // As with workspace saves, only Yes overwrites; here the export is requested on
                // the calling thread rather than a new one.
                if(file.exists()) {
                    //prompt before overwriting
                    String sMessage = "File '" + file.getName() + "' already exists. Overwrite?";
                    int overwriteApproved = JOptionPane.showConfirmDialog(m_menuItemSaveLayer,
                                                                          sMessage, "Export to image", JOptionPane.YES_NO_CANCEL_OPTION,
                                                                          JOptionPane.QUESTION_MESSAGE);
                    if(overwriteApproved == JOptionPane.YES_OPTION) {//if yes - the image will be stored
                        storeLayerAsImage(file);
                    }
                } else {
                    //store
                    storeLayerAsImage(file);
                }
            } //else save dialog canceled
        }
    };

    //open workspace option for menu
    private class OpenOptionListener implements ActionListener {

        /**
         * Opens a chooser for the kind named by the action command, checks the chosen file's
         * extension, reads the accessory checkboxes and starts a Restorer thread with the data
         * file and its derived metadata file.
         */
        public void actionPerformed(ActionEvent e) {

            boolean addCalibratedFilesCheckBox = false;
            FileFilter ff = null;
            String expectedExtension = null;

            // Only the snapshot case adds the "Use downloaded files" checkbox, which starts
            // ticked; for plain workspaces the cache is never restored.
            if(e.getActionCommand().equalsIgnoreCase("Workspace Snapshot")) {
                //include button
                addCalibratedFilesCheckBox = true;
                //store extension and set file filter
                ff = new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        if(!f.getName().endsWith(".wslocal") && !f.isDirectory()) {
                            return false;
                        }
                        return true;
                    }

                    public String getDescription() {
                        return "*.wslocal";
                    }
                };

                expectedExtension = ".wslocal";
            } else if(e.getActionCommand().equalsIgnoreCase("Workspace")) {
                //store extension and set file filter
                ff = new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        if(!f.getName().endsWith(".ws") && !f.isDirectory()) {
                            return false;
                        }
                        return true;
                    }

                    public String getDescription() {
                        return "*.ws";
                    }
                };
                expectedExtension = ".ws";
            }

            JManagerConfig jmfg = null;
            String cartFilePath = "";
            try {
                jmfg = JManagerConfig.getInstance();
                cartFilePath = jmfg.getDefaultCartFilePath();
            } catch(IOException ex) {
                ex.printStackTrace();
            }

            // select base directory from configuration
            File targFile = new File(cartFilePath);
            JFileChooser fc = targFile.isDirectory() ? new JFileChooser(cartFilePath) : new JFileChooser();
            fc.setFileFilter(ff);
            fc.setDialogTitle("Open " + e.getActionCommand());

            //build accessory
            JPanel accessory = new JPanel(new BorderLayout());
            accessory.setBorder(BorderFactory.createTitledBorder("Add workspace options"));
            accessory.setOpaque(false);
            // The accessory's components are read back by index later: the add-to-existing box is
            // added first, so it is component 0, and the downloaded-files box, when present, is
            // component 1.
            JCheckBox box = new JCheckBox("Add to existing workspace");
            
            //check box
            accessory.add(box, BorderLayout.NORTH);
            //calibration file box
            if(addCalibratedFilesCheckBox) {
                //add button
                JCheckBox box2 = new JCheckBox("Use downloaded files", true);
                accessory.add(box2, BorderLayout.SOUTH);
            }
            fc.setAccessory(accessory);

            //open dialog
            int retValue;
            retValue = fc.showOpenDialog(mbWorkspaceBase.getOpenWorkspace());
            //if open dialog approved restore file information
            File loadFile = null, metadataFile = null;
            if(retValue == JFileChooser.APPROVE_OPTION) {

                //select
                loadFile = fc.getSelectedFile();

                //check extension
                if(!loadFile.getName().endsWith(expectedExtension)) {
                    //display error dialog
                    String fileName = loadFile.getName();
                    // The reported extension starts at the first dot: "scan.backup.txt" shows as
                    // ".backup.txt", and a name without a dot shows no extension.
                    int extStartPoint = fileName.indexOf(".");
                    String fileExtension = null;
                    if(extStartPoint == -1) {
                        fileExtension = "";
                    } else {
                        fileExtension = fileName.substring(extStartPoint);
                    }

                    JOptionPane.showMessageDialog(mbWorkspaceBase.getOpenWorkspace(),
                                                  "Error: Incorrect file extension. \n" + "Expected File extension: " + expectedExtension +
                            " \n" + "Extension of selected file: " + fileExtension, "Error opening workspace",
                                                  JOptionPane.ERROR_MESSAGE);

                    // A wrong extension ends the action after the error dialog; nothing is loaded.
                    return;
                }

                // get checkbox setting
                JCheckBox addToExistingContents = (JCheckBox) (fc.getAccessory().getComponent(0));
                boolean addToExistingWorkspaceContents = addToExistingContents.isSelected();
                // The metadata file is derived from the selected data file by the same rule
                // storeState used when saving.
                String metafile = getMetadataFilePath(loadFile);
                metadataFile = new File(metafile);

                //get use downloaded files checkbox setting
                boolean useDownloadedFilesCartCheckBox = false;
                if(addCalibratedFilesCheckBox) {
                    JCheckBox useDownloadedFilesCheckBox = (JCheckBox) (fc.getAccessory().getComponent(1));
                    useDownloadedFilesCartCheckBox = useDownloadedFilesCheckBox.isSelected();
                }
                
                // restore in background
                Thread t = new Thread(new Restorer(metadataFile, loadFile, addToExistingWorkspaceContents, useDownloadedFilesCartCheckBox));
                // Restoring runs on a new thread, so the event thread returns at once;
                // restoreState manages its own wait cursor and error dialogs.
                t.start();
            }
        }
    }
    //Save option thread to store a workspace

    private class WorkspaceSaver implements Runnable {

        /**
         * run passes the target file and download flag unchanged to storeState; the no-argument
         * constructor leaves the file null.
         */
        private File targetFile;
        private boolean download;

        public WorkspaceSaver() {
        }

        public WorkspaceSaver(File f, boolean download) {
            targetFile = f;
            this.download = download;
        }

        public void run() {
            storeState(targetFile, download);
        }
    };

    //Thread to retrieve information for open
    private class Restorer implements Runnable {

        /**
         * The fields map one-to-one onto restoreState's parameters; retainExistingContents is
         * passed as its add-to-existing flag.
         */
        private File metadataFile;
        private File sourceDataFile;
        private boolean retainExistingContents;
        private boolean useCache;

        public Restorer() {
        }

        public Restorer(File metadataFileTemp, File dataFile, boolean retainExistingContents, boolean useCache) {
            metadataFile = metadataFileTemp;
            sourceDataFile = dataFile;
            this.retainExistingContents = retainExistingContents;
            this.useCache = useCache;
        }

        public void run() {restoreState(metadataFile, sourceDataFile, retainExistingContents, useCache);}
    };
    
    /**
     * Forwards a file-open menu click to the layers panel's file split button: it clicks the first
     * entry whose text equals the clicked item's text exactly and does nothing if none matches.
     * Each entry is cast to JMenuItem.
     */
    public class ActionListenerFileOpen implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() instanceof JMenuItem) {
                JMenuItem me = (JMenuItem)ae.getSource();
                m_viewer.getControlPanel();
                JideSplitButton jb = JControlPanel.getControlPanelLayers().getButtonFile();
                
                for (int j=0; j<jb.getMenuComponentCount(); j++) {
                    JMenuItem jm = (JMenuItem)jb.getItem(j);
                    int nCompare = jm.getText().compareTo(me.getText());
                    if (nCompare == 0) {
                        jm.doClick(); 
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same forwarding for file-new items, matched against the entries of the layers panel's add
     * split button.
     */
    public class ActionListenerFileNew implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() instanceof JMenuItem) {
                JMenuItem me = (JMenuItem)ae.getSource();
                m_viewer.getControlPanel();
                JideSplitButton jb = JControlPanel.getControlPanelLayers().getButtonAdd();

                for (int j=0; j<jb.getMenuComponentCount(); j++) {
                    JMenuItem jm = (JMenuItem)jb.getItem(j);
                    int nCompare = jm.getText().compareTo(me.getText());
                    if (nCompare == 0) {
                        jm.doClick();
                        return;
                    }
                }
            }
        }
    }
}
