/*
 * Starts the desktop application and builds its main window. main sets the system look and feel,
 * creates the frame, shows a splash image under a wait cursor and constructs mbMain. The
 * constructor wires quit handling, fills the Workspaces menu from workspace plugins, builds the
 * welcome workspace, the docking layout and the Help menu, then switches to the configured default
 * workspace. Every workspace radio item calls back into actionPerformed, which switches by display
 * name or action command. Help sets from enabled workspaces, their enabled plugins and graph
 * viewer extensions are merged under one master help set, sorted by display name.
 */
package net.belvetor.mbat.applicationNEW;

import talraRix.util.dluCursor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.belvetor.common.constants.Icon;
import net.belvetor.common.util.BrowserOpener;
import net.belvetor.io.mbProgressBar;
import net.belvetor.mbat.about.JDialogAbout;
import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.graphViewer.mbManagerGraph;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JDialogMain;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;
import net.belvetor.mbat.workspace.mbManagerWorkspace;
import net.belvetor.mbat.workspace.mbWorkspaceBase;

import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * One ActionListener instance serves every workspace radio item, so actionPerformed must tell the
 * items apart by their text or action command.
 */
public class mbMain implements ActionListener
{
	/**
	 * actionPerformed compares a clicked item's text to this value exactly. A match selects the
	 * welcome workspace object; any other text falls through to an ID lookup.
	 */
	public static final String WORKSPACE_WELCOME_DISPLAYNAME = "Welcome Workspace";		
	/**
	 * Indexed in parallel with m_pCaptions, so entry i of each array describes the same picture.
	 */
	public static String[] m_pWallpapers = {
									 "/mbat/resources/mouse_brain_background1.png",
									 "/mbat/resources/mouse_brain_3d-(2).png",
									 "/mbat/resources/brainbow1a.jpg",
									 "/mbat/resources/brainbow2a.jpg",
									 "/mbat/resources/brainbow3a.jpg",
									 "/mbat/resources/brainbow4a.jpg",
									 "/mbat/resources/brainbow5a.jpg",
									 "/mbat/resources/brainbow6a.jpg"};
	public static String[]	m_pCaptions      = {
									 "",
									 "",
									 "\"Brain Stem\", Sam Placeholder, Harvard University",
									 "\"Mouse Listening\", Sam Placeholder, Harvard University",
									 "\"Snapshot of Memory\", Sam Placeholder, Harvard University",
									 "\"Neurons of the CA1 area and dendrites\", Dana Q. Example, Harvard University",
									 "\"Neuron in the Brain Stem\", Sam Placeholder, Harvard University",
									 "Colorful Gray Matter, Dana Q. Example, Harvard University"};
	
	/**
	 * These static defaults are reassigned in the constructor before the welcome workspace is
	 * built, so only the values set there reach it.
	 */
	public static String   WORKSPACE_WELCOME_BACKGROUND = m_pWallpapers[0];
	public static String   WORKSPACE_WELCOME_ANIMATION = m_pWallpapers[0];
	public static String   MBAT_HOMEPAGE               = "http://homepage.example/";
	public static String   MBAT_VERSION                = "3.1.4";	
	
	private JFrame     m_frame;
	private JPanel 	   m_panelContainer;
	private JPanel     m_panelWorkspace;	

	/**
	 * Keyed by workspace display name and filled by loadWorkspacePlugins. A later workspace with
	 * the same display name replaces the earlier entry, but both items stay in the menu.
	 */
	HashMap<String,JMenuItem> m_hashmapWorkspaceMenuItems = new HashMap<String,JMenuItem>();
	
	private JDialogAbout   m_dialogAbout;
	private JDialogMain    m_dialogPreferences;

	private JMenuItem      m_menuAbout;
	private JMenuItem      m_menuPreferences;

	private mbWorkspaceWelcome  m_welcomeWorkspace; 
	
	//-----------------------------
	public static final String RESOURCES = "/net/belvetor/mbat/applicationNEW/";
	public static final String SPLASH_IMAGE = RESOURCES+"mbat_splash.jpg";
	public static final String SPLASH_IMAGE_DEBUG = RESOURCES+"wallpaper-homer-brain.jpg";	
	/**
	 * Used for both the frame size and the docking manager's initial bounds, so the two start out
	 * matching.
	 */
	private static final Dimension m_frameSize = new Dimension(1024,768);
	
	/**
	 * Order matters here. The wait cursor is pushed before construction and popped after it. The
	 * splash is hidden only once the constructor returns. showInitial runs last because the
	 * constructor called setShowInitial(false), so the docked layout appears only after everything
	 * is registered.
	 */
	public static void main(String[] args) {
		try {
			//activate the OS look & feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {}
		catch (ClassNotFoundException e) {}
		catch (InstantiationException e) {}
		catch (IllegalAccessException e) {}
	 	Icon.mbSetUIProperties();
	 	
		/* First part init and create the JFrame */
	 	JFrame frame = new JFrame();
	 	frame.setSize(m_frameSize);	 
	 	frame.setTitle("mbat "+MBAT_VERSION);
	 	// The absolute path is resolved on the program's class path.
	 	frame.setIconImage((new ImageIcon(mbMain.class.getResource("/mbat/resources/icons/mouseBirnFavicon.gif"))).getImage());
		
	 	/*Push the Wait cursor so the user know that we're busy initalizing the application */
	 	dluCursor.getInstance().pushCursor(frame,Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	 	
		/*Create and display the Splash screen */
	 	String sSplashImage = (System.getProperty("DEBUG_MBAT") != null) ? SPLASH_IMAGE_DEBUG : SPLASH_IMAGE;
	 	java.net.URL url = null;
	 	ImageIcon imageIcon = null;
		try
		{
			url = mbMain.class.getResource(sSplashImage);
		} catch (Exception e)
		{
			url = null;
			e.printStackTrace();
		}
		// When the resource is missing, only an error is printed and imageIcon stays null when it
		// is handed to SplashWindow.
		if (url==null)
		{
			System.err.println("mbMain: invalid url= " + sSplashImage);
		} else
		{
			imageIcon = new ImageIcon(url); 			
		}
		
		SplashWindow splash = new SplashWindow(imageIcon,frame, 0);
		
		/* Create and initialize the mbMain instance */
		new mbMain(frame);
		
		/* Pop the wait cursor  */
		dluCursor.getInstance().popCursor(frame);
		
		// Passing null centres the frame on the screen. This runs after construction, once the
		// frame's final size is set.
		frame.setLocationRelativeTo(null);
		
		/*remove the splash screen */
		splash.setVisible(false);
		
		mbManagerDocking.getInstance().getJIDEDockingManager().showInitial();		
	}
	
	/**
	 * The steps run in a fixed order. Plugin registration must precede loadWorkspacePlugins, which
	 * must precede building the menus. The docking manager must exist before frames are added to
	 * it. initJavaHelp runs after createHelpMenu, so its Help Topics item is inserted above the
	 * items created there.
	 */
	public mbMain(JFrame frame)
	{
		//on Mac, hook the application quit event via reflection
		try
        {
            // Reflection keeps this code free of a compile-time dependency on com.apple.eawt. If
            // any lookup or call throws, the exception is swallowed and only the window listener
            // below handles quitting.
            if ( System.getProperty("os.name").toLowerCase().indexOf("mac")!=-1 )
            {
            	Class<?> appc = Class.forName("com.apple.eawt.Application");
                Object app = appc.newInstance();
                Class<?> lc = Class.forName("com.apple.eawt.ApplicationListener");
                // The dynamic proxy implements ApplicationListener and returns null from every
                // callback. Only handleQuit acts, disposing the workspace manager and exiting, the
                // same as closing the window.
                Object listener = Proxy.newProxyInstance(
                                    lc.getClassLoader( ),
                                    new Class[] { lc },
                                    new InvocationHandler() {
                                        public Object invoke( Object proxy, Method method, Object[ ] args ) {
                                            if ( method.getName( ).equals("handleQuit") ) {
                                                mbManagerWorkspace.getInstance().dispose();
                                                System.exit(0);
                                            }
                                            return null;
                                        }
                                    } );
                Method m = appc.getMethod("addApplicationListener", lc);
                m.invoke(app, new Object[] { listener });
                // Removes the system About item. The application's own About item is added to the
                // Help menu in createHelpMenu.
                m = appc.getMethod("removeAboutMenuItem", new Class[ ] {});
                m.invoke(app, new Object[] {});
            }
        } catch (Exception e){}

		// The workspace manager is disposed before the process exits. Because exit happens inside
		// this handler, the frame's default close operation never takes effect.
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{				
				mbManagerWorkspace.getInstance().dispose();
				System.exit(0);
			}
		});

		m_frame        = frame;
		
		// These shared statics are set before any workspace, progress bar or dialog is created.
		// The dialogs in createHelpMenu read the frame back through getParentFrame.
		mbWorkspaceBase.setParentFrame(frame);
		mbProgressBar.setOwnerFrame(frame);
		
		m_panelContainer = new JPanel();
		m_panelWorkspace = mbManagerWorkspace.getInstance().getPanelWorkspace();

		// Must run before loadWorkspacePlugins, which reads the registered workspaces through
		// getWorkspacesPluginID.
		mbManagerWorkspace.getInstance().registerPlugins("plugins/workspaces");

		//initalize singleton
		mbManagerGraph.getInstance();		
		
		//plugins need to be loaded before the menu
		loadWorkspacePlugins();
		
		//set the workspace welcome screen background picture and possible animation
		Random random = new Random();
		int nIndex = random.nextInt(m_pWallpapers.length-1);
		WORKSPACE_WELCOME_BACKGROUND = m_pWallpapers[nIndex];
		WORKSPACE_WELCOME_BACKGROUND = "/mbat/resources/mbat3.1_background2.jpg";
		WORKSPACE_WELCOME_ANIMATION = "/mbat/resources/mbat3.0beta-animated_brain3.gif";
		m_welcomeWorkspace = new mbWorkspaceWelcome();
		// WallpaperConfig is an inner class of mbWorkspaceWelcome, so it is created through the
		// instance with "new". The second argument is an empty caption.
		m_welcomeWorkspace.init(m_welcomeWorkspace.new WallpaperConfig(WORKSPACE_WELCOME_BACKGROUND,
																	   "",
																	   WORKSPACE_WELCOME_ANIMATION));
		
		m_frame.setJMenuBar(mbWorkspaceBase.getMenuBar());
		
		// This item goes in at index 0, above the plugin items that were appended earlier. It has
		// no action command, so actionPerformed recognises it by its text alone.
		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(WORKSPACE_WELCOME_DISPLAYNAME);
		rbMenuItem.setMnemonic(KeyEvent.VK_W);
		mbWorkspaceBase.getButtonGroupWorkspaces().add(rbMenuItem);
		// Selected once in the group, so it takes the selection from the workspace items.
		rbMenuItem.setSelected(true);
		rbMenuItem.addActionListener(this);
		mbWorkspaceBase.getMenuWorkspaces().add(rbMenuItem,0);
		
		createHelpMenu();

		mbManagerDocking managerDocking = mbManagerDocking.getInstance();	
		// The docking manager is created around m_panelContainer. It must exist before the
		// dockable frame and the workspace panel are added below.
		managerDocking.createDockingManager(frame, m_panelContainer);
		managerDocking.getJIDEDockingManager().setInitBounds(new Rectangle(0,0,m_frameSize.width,m_frameSize.height));
		managerDocking.getJIDEDockingManager().setShowInitial(false);
		
		// The cart is registered under its title, and that same title is the key that hideFrame
		// uses to hide it again.
		managerDocking.addDockableFrame(
				JManagerCart.getInstance().getMainPanel(),
				JManagerCart.getInstance().getTitle(),
				new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/cart.png")));

		managerDocking.addComponentToWorkspace(m_panelWorkspace);		
		
		//do not show the cart
		managerDocking.hideFrame(JManagerCart.getInstance().getTitle());

		initJavaHelp();

		// The container is added only after docking has populated it. invalidate, validate and
		// repaint then lay out and draw the finished frame.
		m_frame.add(m_panelContainer);
		
		m_frame.invalidate();
		m_frame.validate();
		m_frame.repaint();		
		
		//switch to the default workspace
		try
		{
			String sDefaultWorkspaceID = JManagerConfig.getInstance().getDefaultWorkspace();
			
			Workspace workspace = JManagerConfig.getInstance().getWorkspaceByID(sDefaultWorkspaceID);
			
			// A configured workspace is used only if its ID is non-null, is not
			// "WorkspaceWelcome", is found in the config and is enabled. For example, a default of
			// "WorkspaceWelcome" or a disabled workspace falls back to the welcome instance.
			if (sDefaultWorkspaceID != null &&
				sDefaultWorkspaceID.compareTo("WorkspaceWelcome") != 0 &&
				workspace != null &&
				workspace.enabled)
			{
				mbManagerWorkspace.getInstance().switchWorkspace(sDefaultWorkspaceID);
			}
			else
			{
				mbManagerWorkspace.getInstance().switchWorkspace(m_welcomeWorkspace);
			}
			
			//select the menu item of the default workspace
			JMenu menu = mbWorkspaceBase.getMenuWorkspaces();
			// Selects the item whose text matches the workspace's display name, ignoring case. The
			// items share a button group, so the welcome item loses its selection. When workspace
			// is null, the welcome item stays selected.
			Component[] components = menu.getMenuComponents();
			for (int i=0;i<components.length;i++)
			{
				if (components[i] instanceof JMenuItem)
				{
					JMenuItem menuItem = (JMenuItem)components[i];
					
					if (workspace != null && menuItem.getText().equalsIgnoreCase(workspace.displayname))
					{
						menuItem.setSelected(true);
					}
				}
			}
		} catch (IOException ex)
		{
			ex.printStackTrace();
			mbManagerWorkspace.getInstance().switchWorkspace(m_welcomeWorkspace);
		}
		
	}

	/**
	 * Iterates the map's keys in TreeMap order. Each item's action command is the workspace id,
	 * which actionPerformed later passes to switchWorkspace.
	 */
	private void loadWorkspacePlugins()
	{
		TreeMap<Workspace,String> m_hashmapDisplayNamesPluginsIDs = mbManagerWorkspace.getInstance().getWorkspacesPluginID();

		int nNumMenuItem = 1;
    	for (Workspace workspace : m_hashmapDisplayNamesPluginsIDs.keySet())
    	{		
    		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(workspace.displayname);
    		rbMenuItem.setSelected(true);
    		// Only the first eight items get a shortcut, Alt+1 through Alt+8. VK_0 to VK_9 are
    		// consecutive key codes, so with nNumMenuItem = 3, VK_0 + 3 gives VK_3. The ninth item
    		// and any after it get none.
    		if (nNumMenuItem < 9)
    		{
    			rbMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0 + nNumMenuItem, Event.ALT_MASK));
    		}
    		mbWorkspaceBase.getButtonGroupWorkspaces().add(rbMenuItem);
    		rbMenuItem.addActionListener(this);
    		rbMenuItem.setActionCommand(workspace.id);
    		mbWorkspaceBase.getMenuWorkspaces().add(rbMenuItem);
    		
    		m_hashmapWorkspaceMenuItems.put(workspace.displayname, rbMenuItem);
    		nNumMenuItem++;
    	}		
	}
	
    /**
     * The cast holds because this listener is registered only on JMenuItems. The wait cursor is
     * pushed before the switch and popped after it.
     */
    public void actionPerformed(ActionEvent e)
    {  
      	dluCursor.getInstance().pushCursor(m_frame,Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      	JMenuItem source = (JMenuItem)(e.getSource());
      	if (source.getText().compareTo(WORKSPACE_WELCOME_DISPLAYNAME)==0)
      	{
      		mbManagerWorkspace.getInstance().switchWorkspace(m_welcomeWorkspace);
      	} else
      	{
      		mbManagerWorkspace.getInstance().switchWorkspace(source.getActionCommand());
      	}
    	dluCursor.getInstance().popCursor(m_frame);
    }  

	//------------------------------------
	public void createHelpMenu()
	{
		JMenuItem menuHomepage = new JMenuItem("MBAT Homepage");
		menuHomepage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				BrowserOpener.openURL(MBAT_HOMEPAGE);				
			}
		});		
		mbWorkspaceBase.getMenuHelp().add(menuHomepage);
		
		
		m_menuAbout = new JMenuItem("About");
		m_menuAbout.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (m_dialogAbout==null)
				{
					m_dialogAbout = new JDialogAbout(mbWorkspaceBase.getParentFrame());
				} 
				m_dialogAbout.setLocationRelativeTo(mbWorkspaceBase.getParentFrame());
				m_dialogAbout.setVisible(true);
			}
		});
		mbWorkspaceBase.getMenuHelp().add(m_menuAbout);
		
		m_menuPreferences = new JMenuItem("Preferences ... ");
		m_menuPreferences.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (m_dialogPreferences==null)
				{
					m_dialogPreferences = new JDialogMain(mbWorkspaceBase.getParentFrame());
				} 
				m_dialogPreferences.setLocationRelativeTo(mbWorkspaceBase.getParentFrame());
				m_dialogPreferences.setVisible(true);
			}
		});		
		mbWorkspaceBase.getMenuHelp().add(m_menuPreferences);		
	}

	/**
	 * Returns without adding Help Topics if the master help set resource is missing or fails to
	 * load. Any exception thrown while merging help sets also skips the menu item, because the
	 * item is created only after the merging succeeds.
	 */
	protected void initJavaHelp()
	{
		HelpSet helpSetMaster = null;
		String sHelpSetName = "/mbat/resources/help/MasterHelp.hs";
		URL urlHelpSet = getClass().getResource(sHelpSetName);		
		if (urlHelpSet==null)
		{
			System.err.println("mbMain:: could not find master helpset resource " + sHelpSetName);
			return;
		} 
		
		try
		{
			helpSetMaster = new HelpSet(null,urlHelpSet);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		
		HelpBroker helpBroker = null;
		if (helpBroker == null)
		{
			helpBroker = helpSetMaster.createHelpBroker();
		}
			
		try
		{
			//add enabled workspace and plugin helpsets.
			Vector<Workspace> vWorkspaces = (Vector<Workspace>)JManagerConfig.getInstance().getWorkspaces().clone();
			Collections.sort(vWorkspaces,new ComparatorWorkspace());
			for (Workspace workspace : vWorkspaces)
			{
				if (!workspace.enabled)
				{
					continue;
				}
				// Each workspace help set is added under the master, and its plugins' help sets
				// are nested under it. If a workspace has no help set, its plugins are skipped
				// even when they have help sets of their own.
				HelpSet helpSetWorkspace = getHelpSetFromPluginID(workspace.uniqueID);
				if (helpSetWorkspace == null)
				{
					continue;
				}
				helpSetMaster.add(helpSetWorkspace);

				Vector<Plugin> vPlugins = (Vector<Plugin>)workspace.getPlugins().clone();
				Collections.sort(vPlugins,new ComparatorPlugin());
				for (Plugin plugin : vPlugins)
				{
					if (!plugin.enabled)
					{
						continue;
					}
					
					HelpSet helpSetPlugin = getHelpSetFromPluginID(plugin.uniqueID);
					if (helpSetPlugin == null)
					{
						continue;
					}
					helpSetWorkspace.add(helpSetPlugin);
				}
				vPlugins = null;
			}
			
			PluginManager pluginManager = mbManagerPlugin.getInstance().getPluginManagerJPF();
			//add all the graph extension plugins help sets.
	        ExtensionPoint graphViewerExtensionPoint = 
	            pluginManager.getRegistry().getExtensionPoint("net.belvetor.mbat.plugins.graph.core", "GraphViewer");
	        Collection<Extension> graphViewerExtensions = graphViewerExtensionPoint.getConnectedExtensions();
	        
 			for (Extension graphViewerExtension : graphViewerExtensions)
	        {
				HelpSet helpSetGraphViewerPlugin = getHelpSetFromPluginID(graphViewerExtension.getUniqueId());
				if (helpSetGraphViewerPlugin == null)
				{
					continue;
				}
				helpSetMaster.add(helpSetGraphViewerPlugin);
	        }			
			
			//update the help menu
			JMenu menuHelp = mbWorkspaceBase.getMenuHelp();
						
			JMenuItem menuItemHelp = new JMenuItem("Help Topics");
			// CSH.DisplayHelpFromSource opens the help broker's viewer. The item is inserted at
			// index 0 with a separator at index 1, above the items from createHelpMenu.
			menuItemHelp.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
			menuItemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,Event.CTRL_MASK));
			menuHelp.add(menuItemHelp,0);
			menuHelp.add(new JSeparator(),1);
			
			vWorkspaces = null;		
		} catch (Exception ex)
		{ 
			ex.printStackTrace();
		}			
	}
	
	/**
	 * Returns null unless every step succeeds: the extension exists, it declares "help-url", it
	 * has a declaring plugin, the help set resource is found and it loads. The "help-url" value is
	 * only used in the error message.
	 */
	private HelpSet getHelpSetFromPluginID(String sUniqueID)
	{
		PluginManager pluginManager = mbManagerPlugin.getInstance().getPluginManagerJPF();
		Extension extension = mbManagerPlugin.getInstance().getExtension(sUniqueID);
		if (extension==null)
		{
			System.err.println("mbMain::getHelpSetFromPluginID(): could not find extension for plugin '" + sUniqueID + "'");
			return null;
		} 
		if 	(extension.getParameter("help-url")==null)
		{		
			System.out.println("mbMain::getHelpSetFromPluginID(): help-url is undefined for plugin '" + sUniqueID + "'");
			return null;
		} 
		
		// The help set file name defaults to "Help.hs" unless the extension gives a "helpset"
		// parameter.
		String sHelpSetName = "Help.hs";
		if (extension.getParameter("helpset")!=null)
		{
			sHelpSetName = extension.getParameter("helpset").valueAsString();
		}
		if (System.getProperty("DEBUG_MBAT")!=null)
		{
			System.out.println("DEBUG: mbMain::initJavaHelp(): sHelpSetName= " + sHelpSetName);
		}

		PluginDescriptor pluginDescriptor = extension.getDeclaringPluginDescriptor();
		if (pluginDescriptor == null)
		{
			return null;
		}
		PluginClassLoader pluginClassLoader = pluginManager.getPluginClassLoader(pluginDescriptor);
		
		String sURLHelp = extension.getParameter("help-url").valueAsString();
		// The lookup uses the plugin's own class loader, so each plugin resolves its help set from
		// its own resources rather than from the application's.
		URL urlHelpSet = HelpSet.findHelpSet(pluginClassLoader,sHelpSetName);	
		if (urlHelpSet==null)
		{
			System.err.println("mbMain::getHelpSetFromPluginID(): could not find helpset resource for plugin= " + sUniqueID + " with url= " + sURLHelp);
			return null;
		} 
		
		HelpSet helpSetWorkspace = null;
		try
		{
			helpSetWorkspace = new HelpSet(pluginClassLoader,urlHelpSet);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}	
		return helpSetWorkspace;		
	}

	/**
	 * Orders plugins by display name using case-sensitive String.compareTo, so "Zeta" sorts before
	 * "alpha". Any non-Plugin pair compares as equal.
	 */
	class ComparatorPlugin implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if ((o1 instanceof Plugin) &&
				(o2 instanceof Plugin))
			{
				Plugin a = (Plugin)o1;
				Plugin b = (Plugin)o2;
			
				return a.displayname.compareTo(b.displayname);
			} 
			return 0;
		}
	}

	/**
	 * Orders workspaces by display name in the same case-sensitive way. Any pair that is not two
	 * Workspaces compares as equal.
	 */
	class ComparatorWorkspace implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if ((o1 instanceof Workspace) &&
				(o2 instanceof Workspace))
			{
				Workspace a = (Workspace)o1;
				Workspace b = (Workspace)o2;
			
				return a.displayname.compareTo(b.displayname);
			} 
			return 0;
		}
	}
}
