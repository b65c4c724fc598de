/*
 * Builds the Swing panel of one workspace. In it the user fills a source list and a template list
 * with files or cart objects, picks a registration method, and passes the checked items to the
 * plugin that method maps to. The constructor lays out the widgets and fills the method combo box
 * from the workspace's enabled plugins, keeping a display-name-to-ID map. It then makes the source
 * list the target and registers the cart singleton as a listener. Pressing inside a list makes it
 * the target that "+", "-" and cart OPEN events act on. Checking boxes marks a list dirty and
 * enables Apply, which re-sends checked objects to the active plugin.
 */
package net.belvetor.mbat.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.cart.mbCartEvent;
import net.belvetor.mbat.cart.mbCartListener;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;
import net.belvetor.swing.PanelRounded;
import net.belvetor.swing.PanelWallpaper;

/**
 * Serves both as the controller of the panel and as a cart listener, so a cart OPEN event drops
 * its object into whichever list is currently the target.
 */
public class Registration implements mbCartListener
{
	/**
	 * Colours are 0xRRGGBB ints handed to java.awt.Color; BORDER_STROKE and ARC_RADIUS are the
	 * stroke width and corner radius given to the rounded panels.
	 */
	public class CONSTANTS
	{
		public static final int BG_COLOR				= 0x584E7E;
		public static final int BORDER_COLOR			= 0xC1CCE7;
		public static final int BORDER_COLOR_GREY		= 0x999999;
		public static final int BORDER_COLOR_TARGET		= 0xAAEEFF;
		public static final int BORDER_STROKE			= 3;
		public static final int ARC_RADIUS				= 30;		
		public static final int FONT_COLOR				= 0xFFFFFF;
		/**
		 * Placeholder that is always the first combo entry; selecting it hides the current plugin
		 * instead of loading one, and it is matched by string equality against the selected item.
		 */
		public static final String SELECTMETHOD			= "Select Method...";
	}
	
	
	/**
	 * Sends the plugin's registered objects to every cart listener as ADD events.
	 */
	private JButton jButtonAddToCart;
    private JComboBox jComboBox3;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private PanelRounded jPanel3;    
    private JPanel jPanelPlugin;
    private PanelWallpaper mainPanel;    
    /**
     * Both lists are built in field initializers, which run before the constructor body, so
     * initComponents can place them in the layout.
     */
    private JListFileChooser m_listfilechooserSource = new JListFileChooser("Source(s):");
    private JListFileChooser m_listfilechooserTemplate = new JListFileChooser("Template(s): ");    
    private JButton m_buttonApply = new JButton("Apply");
    private JButton m_buttonAdd = new JButton("+");
    private JButton m_buttonRemove = new JButton("-");
    /**
     * One chooser instance is shared by both lists and by the "+" button; setFileChooser turns
     * multi-selection on for it.
     */
    private JFileChooser m_fileChooser = new JFileChooser();
    /**
     * The list that "+", "-" and cart OPEN events operate on; it is set to the source list in the
     * constructor and changed by pressing the mouse inside a list.
     */
    private JListFileChooser m_listfilechooserTarget;
    
    /**
     * Grey marks a list that is not the target, light blue the current target;
     * setTargetFileChooser swaps these borders.
     */
    private Color m_colorBorder = new Color(CONSTANTS.BORDER_COLOR_GREY);
    private Color m_colorBorderTarget = new Color(CONSTANTS.BORDER_COLOR_TARGET);
    /**
     * Every listener here receives one ADD event per registered object when "Add to Cart" is
     * pressed; the cart singleton is added in the constructor.
     */
    private Vector<mbCartListener> m_vCartListeners;
    /**
     * Maps combo display name to plugin unique ID; if two enabled plugins share a display name the
     * later put wins, so both combo entries load the later plugin.
     */
    private HashMap<String, String> m_hashmapPlugins;
    /**
     * Null until a method is loaded successfully; replaced on each successful selection and
     * cleared only when the plugin lookup returns null.
     */
    private RegistrationBase m_ActiveRegistrationPlugin;
        
    
    /**
     * Initializes form
     */
    public Registration(String sWorkspaceID)
    {    	    	
    	// initialize the form
        initComponents();
        
        // Must exist before loadRegistrationMethods, which fills it; initComponents has to run
        // first because it creates the combo box that method appends to.
        m_hashmapPlugins = new HashMap<String, String>();
        // Appending items does not change the combo's selection, so the placeholder stays selected
        // and no plugin is loaded at construction.
        loadRegistrationMethods(sWorkspaceID);
        setTargetFileChooser(m_listfilechooserSource);
        // Created before addCartListener, which adds to it and would throw a NullPointerException
        // on a null vector.
        m_vCartListeners = new Vector<mbCartListener>();
        addCartListener(JManagerCart.getInstance());        
    }   
    
    /**
     * Root component to embed in the workspace; everything built in initComponents hangs below it.
     */
    public JPanel getPanel()
    {
    	return mainPanel;
    }
    
    public JButton getButtonAdd()
    {
    	return m_buttonAdd;
    }
    
    public JButton getButtonRemove()
    {
    	return m_buttonRemove;
    }
    
    public JButton getButtonAddToCart()
    {
    	return jButtonAddToCart;
    }    
    
    public JButton getButtonApply()
    {
    	return m_buttonApply;
    }
    
    public JListFileChooser getListFileChooserSource()
    {
    	return m_listfilechooserSource;
    }
    
    public JListFileChooser getListFileChooserTemplate()
    {
    	return m_listfilechooserTemplate;
    }
    
    
    /**
     * May be null, and it stays set to the previous plugin after the placeholder entry is chosen,
     * since that path only hides it.
     */
    public RegistrationBase getActiveRegistrationPlugin()
    {
    	return m_ActiveRegistrationPlugin;
    }
    
    /**
     * Vector.add does not check for duplicates, so a listener added twice receives each cart event
     * twice.
     */
    public void addCartListener(mbCartListener cartListener)
    {
    	m_vCartListeners.add(cartListener);
    }
    
    public void removeCartListener(mbCartListener cartListener)
    {
    	// Removes only the first occurrence of the listener if it was added more than once.
    	m_vCartListeners.remove(cartListener);
    }
    
    /**
     * Initializes components
     */
    private void initComponents()
    {   
       	// Background panel painted as a gradient between the two colours set next.
       	mainPanel = new PanelWallpaper();
       	mainPanel.setStartColor(new Color(0x807EB1));
       	mainPanel.setEndColor(new Color(0xA9C0E7));
       	Color bgColor = new Color(CONSTANTS.BG_COLOR);
    	
        jPanel2 = new JPanel();
        // Outer rounded frame holding the method row, the plugin area and the cart button.
        jPanel1 = new PanelRounded(bgColor, new Color(CONSTANTS.BORDER_COLOR), CONSTANTS.BORDER_STROKE, CONSTANTS.ARC_RADIUS);
        // Inner rounded panel whose only child is the scroll pane around the plugin host.
        jPanel3 = new PanelRounded(bgColor, Color.BLACK, 1, 20);
        jLabel3 = new JLabel();
        jComboBox3 = new JComboBox();
        jButtonAddToCart = new JButton();

		        
        // Host for the active plugin's main panel; BorderLayout lets the single child fill it, and
        // it is transparent so the rounded background shows through.
        jPanelPlugin = new JPanel();
		jPanelPlugin.setOpaque(false);
 		jPanelPlugin.setBorder(BorderFactory.createEmptyBorder());
 		jPanelPlugin.setLayout(new BorderLayout());
 		// Scroll pane and viewport are made non-opaque for the same reason, so a tall plugin panel
 		// scrolls without hiding the rounded background.
 		JScrollPane jScrollPane = new JScrollPane(jPanelPlugin);
 		jScrollPane.setOpaque(false);
 		jScrollPane.getViewport().setOpaque(false);
 		jScrollPane.setBorder(new EmptyBorder(0,0,0,0));
 		
        
        mainPanel.setName("mainPanel");
  
        jPanel2.setName("jPanel2");
        // Directories must be selectable because addFileListingNoSort expands a chosen directory
        // into the files below it.
        m_fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        m_listfilechooserSource.setFileChooser(m_fileChooser);
        m_listfilechooserTemplate.setFileChooser(m_fileChooser);
        
        // One listener serves both expand buttons, so pressing either one puts both lists into the
        // same expanded or collapsed state.
        ActionListenerExpand actionListenerExpand = new ActionListenerExpand();
        m_listfilechooserSource.getButtonExpand().addActionListener(actionListenerExpand);
        m_listfilechooserTemplate.getButtonExpand().addActionListener(actionListenerExpand);
        
        m_buttonApply.addActionListener(new ActionListenerApply());
        // Starts disabled; ActionListenerApplyState enables it once a checkbox change makes a list
        // dirty.
        m_buttonApply.setEnabled(false);
        m_buttonApply.setFocusPainted(false);
        m_buttonApply.setToolTipText("Send image(s) to active plugin");
        
		m_buttonAdd.setFocusPainted(false);
		m_buttonAdd.setToolTipText("Add file to list");
		m_buttonAdd.addActionListener(new ActionListenerFile());
        

		m_buttonRemove.setFocusPainted(false);
		m_buttonRemove.setToolTipText("Remove from list");
		m_buttonRemove.addActionListener(new ActionListenerRemove());
		
        
  		
  		jPanel2.setOpaque(false);
  		jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        
        // Uses the swing-layout GroupLayout: source list, a centred column of "+", "-" and Apply,
        // then template list, with 14 px gaps and both lists stretching to share the width.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
  		jPanel2.setLayout(jPanel2Layout);
  		// Gives "+" and "-" the same width regardless of their one-character labels.
  		jPanel2Layout.linkSize(new Component[] { m_buttonAdd, m_buttonRemove }, org.jdesktop.layout.GroupLayout.HORIZONTAL);
  		jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(m_listfilechooserSource, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(14, 14, 14)
                        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                            .add(m_buttonAdd)
                            .add(m_buttonRemove)
                            .add(m_buttonApply))
                        .add(14, 14, 14)
                        .add(m_listfilechooserTemplate, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Vertically the buttons are stacked and centred against the lists, with 8 px between "+"
        // and "-" and 14 px before Apply.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(m_listfilechooserSource, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.CENTER, jPanel2Layout.createSequentialGroup()
                        .add(m_buttonAdd)
                        .add(8, 8, 8)
                        .add(m_buttonRemove)
                        .add(14, 14, 14)
                        .add(m_buttonApply))
                    .add(m_listfilechooserTemplate, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
  
        jPanel1.setName("jPanel1");
  
        // Keeps the scroll pane 6 px inside the rounded edge on every side.
        jPanel3.setInsets(new Insets(6,6,6,6));
        jPanel3.setName("jPanel3");
  
        jLabel3.setForeground(new Color(CONSTANTS.FONT_COLOR));
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The plugin scroll pane fills jPanel3 in both directions.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane)
        );
  
        jLabel3.setText("Registration Method:");
        jLabel3.setName("jLabel3");
  
  
        // The model starts with only the placeholder; plugin names are appended after it, so it
        // stays at index 0.
        jComboBox3.setModel(new DefaultComboBoxModel(new String[] { CONSTANTS.SELECTMETHOD }));
        jComboBox3.setName("jComboBox3");
        // JComboBox fires DESELECTED for the old item and then SELECTED for the new one, so a
        // change of method reaches the handler twice.
        jComboBox3.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                jComboBoxMethodItemStateChanged(evt);
            }
        });
  
  
        // Icon is loaded from the classpath by absolute resource path.
        jButtonAddToCart.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/cart.png")));
        jButtonAddToCart.setText("Add to Cart");
        jButtonAddToCart.setName("Add to Cart");
        jButtonAddToCart.setToolTipText("Add result to cart");
        jButtonAddToCart.addActionListener(new ActionListenerAddToCart());
        jButtonAddToCart.setFocusPainted(false);      
        // getMargin returns an Insets object that is edited and set back, narrowing only the left
        // and right margins to 5 px.
        Insets insets = jButtonAddToCart.getMargin();
        insets.right = 5;
        insets.left = 5;
     	jButtonAddToCart.setMargin(insets);
        
        // Top row holds the label and a combo of 195 px preferred width; the plugin panel grows to
        // fill the middle; the cart button sits right-aligned below it with a 10 px right gap.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jButtonAddToCart, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        )
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3)
                        .add(18, 18, 18)
                        .add(jComboBox3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 195, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 325, Short.MAX_VALUE)))
                .add(10, 10, 10))
        );
        // Vertically the label and combo share a baseline, then an 18 px gap, the growing plugin
        // area, a 10 px gap and the cart button.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jComboBox3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3))
                .add(18, 18, 18)
                .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(10, 10, 10)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)                   
                    .add(jButtonAddToCart))
                )
        );
        // The list row (jPanel2) is kept at its preferred height at the top and jPanel1 takes all
        // remaining height below it.
        org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                    .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
                .addContainerGap())
        );
    }    
        
    /**
     * Reads the workspace from the configuration singleton and appends one combo entry per enabled
     * plugin; an unknown ID only logs to stderr, leaving the placeholder as the sole entry.
     */
    private void loadRegistrationMethods(String sWorkspaceID)
    {
    	try
    	{
    		Workspace workspace = JManagerConfig.getInstance().getWorkspaceByID(sWorkspaceID);
    		
    		if (workspace == null)
    		{
    			System.err.println("Register::loadRegistrationMethods(): could not find workspace= " + sWorkspaceID);
    			return;
    		}
			
    		// Plugins are added in the workspace's own order, which becomes the order of the combo
    		// entries.
    		Vector<Plugin> vPlugins = workspace.getPlugins();
    		Iterator<Plugin> iterator = vPlugins.iterator();
    		Plugin plugin;	    			
			
    		while (iterator.hasNext())
    		{
    			plugin = iterator.next();
    			
	    		// Disabled plugins get neither a combo entry nor a map entry.
	    		if (!plugin.enabled)
	    			continue;
    			
    			String sDisplayName = plugin.displayname;
    			// The map is filled before the combo entry is added, so a name shown in the combo
    			// always has an ID to look up.
    			m_hashmapPlugins.put(sDisplayName, plugin.uniqueID);
    			jComboBox3.addItem(sDisplayName);	    	
    		}
        }
        catch (Exception e)
        {
            // Any exception stops the loop, so entries added before it remain and later plugins
            // are missing.
            e.printStackTrace();            
        }
    }

    /**
     * The new target is dereferenced unconditionally, so the argument must be non-null; passing
     * the current target repaints it grey and then back to the target colour.
     */
    public void setTargetFileChooser(JListFileChooser listFileChooserTarget)
    {
    	if (m_listfilechooserTarget != null)
        {
    		// The previous target loses its highlight; it is null only on the first call from the
    		// constructor.
    		m_listfilechooserTarget.setBorderColor(m_colorBorder);
    		m_listfilechooserTarget.repaint();        	
        }
        
	    // set new target
    	m_listfilechooserTarget = listFileChooserTarget;	    
    	
    	// change the border color of the target
    	m_listfilechooserTarget.setBorderColor(m_colorBorderTarget);
    	// Repaint is needed because only the border colour changed, which does not trigger a
    	// layout pass.
    	m_listfilechooserTarget.repaint();
    }
    
    /**
     * On SELECTED it hides the current plugin and loads the one mapped to the chosen name, then
     * installs its panel and gives it the lists' current checked items. On DESELECTED it only
     * empties the plugin host. A change from method A to B therefore clears the host first and
     * then loads B.
     */
    private void jComboBoxMethodItemStateChanged(ItemEvent evt)
    {
    	if (evt.getStateChange() == ItemEvent.SELECTED)
    	{    		
    		// set the cursor to busy
    		if (mbWorkspaceBase.getParentFrame() != null)
    			mbWorkspaceBase.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		
    		// Becomes false when the name has no mapped ID or the plugin manager returns no
    		// plugin; both cases end in one error dialog.
    		boolean bSuccess = true;
    		JComboBox cb = (JComboBox)evt.getSource();
    		// The item is always a String because only strings are put into the combo model.
    		String sRegistrationMethod = (String)cb.getSelectedItem();
    		
    		// hide the current plugin if any
    		if (m_ActiveRegistrationPlugin != null)
    			m_ActiveRegistrationPlugin.hide();

    		// --- load the registration plugin
    		// if select method, then return
    		if (sRegistrationMethod.equals(CONSTANTS.SELECTMETHOD))
    		{
    			// set the cursor to the default cursor
    			if (mbWorkspaceBase.getParentFrame() != null)
    				mbWorkspaceBase.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    			// Returning here skips the error dialog; the cursor is reset just above since the
    			// final reset at the end is bypassed.
    			return;
    		}

    		// get the plugins id corresponding to the registration method selected
    		String sExtensionID = m_hashmapPlugins.get(sRegistrationMethod);
    		
    		// Null only for a name that is neither the placeholder nor in the map built by
    		// loadRegistrationMethods.
    		if (sExtensionID != null)
    		{
    			// get the plugin from the registration extension point
    			m_ActiveRegistrationPlugin = (RegistrationBase)mbManagerPlugin.getInstance().getPluginAsClass("net.belvetor.mbat.plugins.registration.core", "Registration", sExtensionID);  
    			    		    		
    		    // A null result clears the active plugin so Apply and Add to Cart do nothing until
    		    // another method loads.
    		    if (m_ActiveRegistrationPlugin != null)
    		    {
    		    	// Shown before its panel is attached; the previous plugin was already hidden
    		    	// above.
    		    	m_ActiveRegistrationPlugin.show();
    		    	
    		    	// Clears the host first so only one plugin panel is ever inside it.
    		    	jPanelPlugin.removeAll();
    		    	// Without a main panel the plugin stays active and shown, but the lists are
    		    	// not pushed and Apply keeps its previous state.
    		    	JPanel panelPlugin = m_ActiveRegistrationPlugin.getPanelMain();
    		    	
    		    	if (panelPlugin != null)
    		    	{
    		    		// The host uses BorderLayout, so the plugin panel goes to the centre and
    		    		// fills it.
    		    		jPanelPlugin.add(panelPlugin);
    		    		// set the selection mode of the source/template lists to what the plugin supports
    		    		m_listfilechooserSource.setImageListSelectionMode((m_ActiveRegistrationPlugin.getSupportsMultipleSources()) ? JListFileChooser.MULTIPLE_SELECTION : JListFileChooser.SINGLE_SELECTION);
    		    		// Template list follows the same rule as the source list, using the
    		    		// plugin's template capability.
    		    		m_listfilechooserTemplate.setImageListSelectionMode((m_ActiveRegistrationPlugin.getSupportsMultipleTemplates()) ? JListFileChooser.MULTIPLE_SELECTION : JListFileChooser.SINGLE_SELECTION);
    		    			
    		    		// apply the empty/current lists
    		    		try
    		    		{
    				    	// Sends the current checked objects, possibly empty lists, so a newly
    				    	// loaded plugin starts in step with the lists.
    				    	m_ActiveRegistrationPlugin.setSourceObjects(m_listfilechooserSource.getSelectedObjects());
    			    		m_ActiveRegistrationPlugin.setTemplateObjects(m_listfilechooserTemplate.getSelectedObjects());
    		    		}
    		    		catch (mbObjectException e)
    		    		{
    		    			// A failure is only reported; the dirty flags below are still cleared.
    		    			handleException(e);
    		    		}
    		    		// reset state of lists
    		    		m_listfilechooserSource.setIsImageListDirty(false);
    		    		m_listfilechooserTemplate.setIsImageListDirty(false);
    		    		m_buttonApply.setEnabled(false);    		    		
    		    	}		   		    	
    		    		    		    	
    		    	// revalidate is needed after changing the host's children, otherwise the new
    		    	// panel is not laid out.
    		    	mainPanel.revalidate();
    		    	mainPanel.repaint();
    		    }
    		    else
    		    {
    		    	// handle error loading registration plugin
    		    	m_ActiveRegistrationPlugin = null;
    		    	// Reported by the single dialog after this branch.
    		    	bSuccess = false;
    		    }    			
    		}
    		else
    		{
    			// handle error loading registration plugin
    			bSuccess = false;
    		}    		
    		
    		if (!bSuccess)
    		{
    			// Shown for both failure paths with the name of the method that failed to load.
    			JOptionPane.showMessageDialog(mainPanel, "Error loading registration plugin: " + sRegistrationMethod + ".", "Plugin error", JOptionPane.ERROR_MESSAGE);    			
    		}
    	}
    	else
    	{
    		// A DESELECTED event only empties the host; the plugin itself was already hidden by
    		// the preceding or following SELECTED handling.
    		jPanelPlugin.removeAll();
    		mainPanel.revalidate();
    		mainPanel.repaint();    		
    	}
    	
    	// set the cursor to the default cursor
    	if (mbWorkspaceBase.getParentFrame() != null)
    		mbWorkspaceBase.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }    

    /**
     * Handles "+": adds the chosen files, and every file under a chosen directory, to the current
     * target list.
     */
    public class ActionListenerFile implements ActionListener
    {
  		public void actionPerformed(ActionEvent e)
  		{
  			// Guard for a missing target; in practice the constructor sets the source list as
  			// target.
  			if (m_listfilechooserTarget == null)
  			{
  				JOptionPane.showMessageDialog(null, "No target input selected! Select the source or template input and try again.", "Cart error", JOptionPane.ERROR_MESSAGE);
  				return;
  			}
  			
  		  	//Handle open button action.  
  		    int returnVal = m_fileChooser.showOpenDialog(mainPanel);
  		    // Cancel or an error leaves the list untouched.
  		    if (returnVal == JFileChooser.APPROVE_OPTION)
  		    {
  		    	// Multi-selection is enabled on the shared chooser, so several files and
  		    	// directories can come back at once.
  		    	File[] pFiles = m_fileChooser.getSelectedFiles();
  		    	
  		    	for (File file : pFiles)
  		    	{
  		    		System.out.println("actionPerformed: file= " + file);
  		    		// Example: choosing directory d containing a.png and subdirectory s with b.png
  		    		// adds two rows, a.png and b.png, in the order listFiles returns them.
  		    		addFileListingNoSort(file);
  		    	}  		    	
  		    	
  		    	// Refreshes only when something was picked; addObject also refreshes per object.
  		    	if (pFiles.length > 0)
  		    		m_listfilechooserTarget.getMBObjectTable().updateTable();
  		    }  		    
  		}
  		
  		 /**
  		  * Recursively collects every plain file under fileDir into one flat list, unsorted; any
  		  * entry that is not a file is descended into.
  		  */
  		 private List<File> getFileListingNoSort(File fileDir)
  		 {
  	        List<File> vResult = new ArrayList<File>();

  	        // listFiles returns null for a path that is not a readable directory, and this loop
  	        // expects an array.
  	        File[] filesAndDirs = fileDir.listFiles();
  	        
  	        for (File file : filesAndDirs)
  	        {
  	        	if (file.isFile())
  	            {
  	               vResult.add(file);
  	            }            
  	        	else
  	            {
  	            	List<File> vSubList = getFileListingNoSort(file);
  	            	vResult.addAll(vSubList);
  	            }
  	        }
  	         // Files from subdirectories follow in the order they are reached during the walk.
  	         return vResult;  
  	    } 
  		 
  		/**
  		 * A plain file becomes one FileObject with its absolute path and name; a directory is
  		 * walked recursively. Every call creates new FileObject instances, so the model's identity
  		 * check does not stop the same file from being listed twice.
  		 */
  		private void addFileListingNoSort(File fileIn)
 	    {
 	        // Repeated here because the method recurses and can be called without the caller's
 	        // check.
 	        if (m_listfilechooserTarget == null)
 	        	return;
 	        
 	        if (fileIn.isFile())
 	        {
 	        	// Single file: added directly and the method ends.
 	        	m_listfilechooserTarget.addObject(new FileObject(fileIn.getAbsolutePath(), fileIn.getName()));
 	        	return;
 	        }
 	        else
 	        {
 	        	// Null means the path is not a readable directory, so nothing is added.
 	        	File[] filesAndDirs = fileIn.listFiles();
 	        	if (filesAndDirs == null)
 	        		return;

 		        for (File file : filesAndDirs)
 		        {
 		        	if (file.isFile())
 		            {
 		        		// Each file found directly in the directory is added as it is met.
 		        		m_listfilechooserTarget.addObject(new FileObject(file.getAbsolutePath(), file.getName()));
 		            }            
 		        	else if (file.isDirectory())
 		            {
 		            	// Entries that are neither files nor directories are skipped.
 		            	addFileListingNoSort(file);
 		            }   		        	            
 		        }
 	        }
 	    }
    }    

    /**
     * Handles "-": removes the highlighted table rows of the target list. Rows are highlighted by
     * selection, not by their checkboxes.
     */
    public class ActionListenerRemove implements ActionListener
    {
	    public void actionPerformed(ActionEvent e)
	    {
    		if (m_listfilechooserTarget == null)
	    			return;
    		
    		// Row indices are taken from the view; the table sets no sorter, so they equal model
    		// indices.
    		int[] pIndices = m_listfilechooserTarget.getMBObjectTable().getSelectedRows();
    		
    		// Sorting ascending lets the loop subtract the count already removed, since each
    		// removal shifts later rows down by one.
    		Arrays.sort(pIndices);
    		
	    	boolean bSelectedItemRemoved = false;	    		
	    	
	    	// Example: rows [1, 3] remove index 1, then 3-1 = 2, which is the former row 3.
	    	for (int i = 0; i < pIndices.length; ++i)
	        {
	    		// Removes directly from the model's backing vector, so the table must be refreshed
	    		// afterwards.
	    		SelectableMBObject mbObjectSelectable = ((JListFileChooser.JMBObjectTableModel)m_listfilechooserTarget.getMBObjectTable().
	    			getModel()).getSelectableObjects().remove(pIndices[i] - i);
	    		
	    		// check if the removed item(s) was a selected item
	    		if (!bSelectedItemRemoved && mbObjectSelectable.getIsSelected() == true)
	    		{
	    			bSelectedItemRemoved = true;
	    		}	    	
	        }
	    	
	    	// Rebuilds the name summary from the checked rows that remain.
	    	m_listfilechooserTarget.updateTextField();
	    	
	    	// Refreshes only when rows were actually removed.
	    	if (pIndices.length > 0)
	    		m_listfilechooserTarget.getMBObjectTable().updateTable();	    	
	    	
	    	// mark the list as modified if a selected item was removed
	    	if (bSelectedItemRemoved)
	    		m_listfilechooserTarget.setIsImageListDirty(bSelectedItemRemoved);
	    }
    }  
    
    /**
     * Toggles both lists to the opposite of the source list's state, so the two always end up
     * matching; Apply is visible only when expanded.
     */
    public class ActionListenerExpand implements ActionListener
    {
	    public void actionPerformed(ActionEvent e)
	    {
	        // The source list's flag decides the new state for both lists.
	        boolean bIsExpanded = m_listfilechooserSource.getIsExpanded();
	        
	        // collapse/expand rows in both lists
	        m_listfilechooserSource.setIsExpanded(!bIsExpanded);
	        m_listfilechooserTemplate.setIsExpanded(!bIsExpanded);
	        
	        // setIsExpanded hides or shows "+" and "-"; Apply is handled here because it belongs
	        // to this panel's button column.
	        m_buttonApply.setVisible(!bIsExpanded);
	    }
    }    
    
    /**
     * Sends only lists marked dirty to the active plugin, then clears both flags and disables
     * Apply. Flags and button are reset even when no plugin is active.
     */
    public class ActionListenerApply implements ActionListener
    {
	    public void actionPerformed(ActionEvent e)
	    {
	    	if (m_ActiveRegistrationPlugin != null)
	    	{
    			// set the cursor to busy
    			mbWorkspaceBase.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    		
    			// An unchanged list is not re-sent, avoiding redundant work in the plugin.
    			if (m_listfilechooserSource.getIsImageListDirty())
	    		{
	    			try
		    		{
		    			m_ActiveRegistrationPlugin.setSourceObjects(m_listfilechooserSource.getSelectedObjects());
		    		}
		    		catch (mbObjectException ex)
		    		{
		    			// A failure is shown but the list is still marked clean below.
		    			handleException(ex);
		    		}
	    		}
		    		
	    		if (m_listfilechooserTemplate.getIsImageListDirty())
	    		{
	    			try
    		    	{
	    				m_ActiveRegistrationPlugin.setTemplateObjects(m_listfilechooserTemplate.getSelectedObjects());
	    			}
	    			catch (mbObjectException ex)
	    			{
	    				handleException(ex);
	    			}
		    	}
    				
    			// set the cursor to default 
    			mbWorkspaceBase.getParentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	    		
	    	}
	        
	        // Disabled until the next checkbox change makes a list dirty again.
	        m_buttonApply.setEnabled(false);
	        
	        // reset state of lists
	        m_listfilechooserSource.setIsImageListDirty(false);
	        m_listfilechooserTemplate.setIsImageListDirty(false);
	    }
    } 
	
    /**
     * Attached to every checkbox editor; Apply is enabled while either list has unsent changes.
     * AbstractButton notifies listeners last-registered first, so the later-registered selection
     * listener sets the dirty flag before this runs.
     */
    public class ActionListenerApplyState implements ActionListener
    {
	    public void actionPerformed(ActionEvent e)
	    {        	
	    	// Example: source clean and template dirty gives false || true, so Apply is enabled.
	    	m_buttonApply.setEnabled(m_listfilechooserSource.getIsImageListDirty() || m_listfilechooserTemplate.getIsImageListDirty());
	    }
    }    
    
    /**
     * Takes the objects the active plugin reports as registered and sends each as an ADD event to
     * every cart listener, in list order. The event source is this listener object, not the
     * Registration.
     */
    public class ActionListenerAddToCart implements ActionListener
    {
	    public void actionPerformed(ActionEvent e)
	    {       
	    	// Without an active plugin there is nothing to add.
	    	if (m_ActiveRegistrationPlugin == null)
	    			return;
	    	
	    	try
	    	{
	    		mbCartEvent cartEvent;
	    		
	    		// add objects to the cart
	    		Vector<mbObject> vObjects = m_ActiveRegistrationPlugin.getRegisteredObjects();
	    		
	    		// A mbObjectException from getRegisteredObjects stops before any event is sent.
	    		Iterator<mbObject> iterator = vObjects.iterator();
	    		
	    		while (iterator.hasNext())
	    		{
    				// One event per object; each event is delivered to all listeners before the
    				// next object is processed.
    				cartEvent = new mbCartEvent(this, mbCartEvent.ADD, iterator.next());
    				// notify cart listeners
    				for (mbCartListener listener : m_vCartListeners)
		    			listener.onEvent(cartEvent);
	    		}
	    	}
	    	catch (mbObjectException ex)
	    	{
	    		handleException(ex);
	    	}
	    }
    }     
    
    /**
     * Shows the exception message in a modal error dialog titled "Open error" over the main panel.
     */
    public void handleException(mbObjectException e)
    {
    	JOptionPane.showMessageDialog(mainPanel, e.getMessage(), "Open error", JOptionPane.ERROR_MESSAGE);
    }
	
	
	/**
	 * Rounded panel with a label, a read-only text field summarising checked names, an expand
	 * toggle and a table of objects with a checkbox column. It listens to mouse presses on every
	 * child so a press anywhere makes it the target. "+" and "-" are outer-class fields, so
	 * expanding or collapsing a list shows or hides them.
	 */
	public class JListFileChooser extends PanelRounded implements MouseListener
    {
    	// defines
    	public static final int MULTIPLE_SELECTION = 0;
    	public static final int SINGLE_SELECTION = 1;
    		
    	
    	// interface
    	private JFileChooser 		m_fileChooser;
    	/**
    	 * Its selected state means collapsed; setIsExpanded keeps it in step with m_bIsExpanded.
    	 */
    	private JToggleButton		m_buttonExpand = new JToggleButton(">>");
    	private JLabel 				m_label = new JLabel();    	
    	private JTextField 			m_textfieldSource;   
    		    	
    	
    	// table wrapper
    	private JMBObjectTable 		m_mbObjectTable;
    	// scrollpane where list is attatched
    	private JScrollPane 		m_scrollPaneListSource;
    	
    	// flag for GUI expanded mode
    	private boolean 			m_bIsExpanded = true;
    	
    	// flag to indicate list was modified
    	private boolean 			m_bIsImageListDirty = false;
    	
    	// flag for single or multi selection mode
    	private int					m_nImageListSelectionMode;
    	
    	/**
    	 * Registers itself as mouse listener on the table, header, checkbox editor, panel, button,
    	 * text field, scroll pane and both scroll bars, because a press is delivered to the
    	 * deepest component under the mouse rather than to this panel.
    	 */
    	public JListFileChooser(String sLabel)
    	{
    		// Same background and border colours, stroke and radius as the outer frame, with the
    		// grey non-target border.
    		super(new Color(CONSTANTS.BG_COLOR), new Color(CONSTANTS.BORDER_COLOR_GREY), CONSTANTS.BORDER_STROKE, CONSTANTS.ARC_RADIUS);
    		setOpaque(false);
    		// Painted as a gradient, and non-opaque so the wallpaper shows at the rounded corners.
    		setUseGradient(true);

    		// create the table model for images and set the table widget
    		m_mbObjectTable = new JMBObjectTable();
    		// add listener for the mouse click in the table
    		m_mbObjectTable.addMouseListener(this);
    		// add listener for the mouse click in the table
    		m_mbObjectTable.getTableHeader().addMouseListener(this);
    		// add listener for the mouse click in the check box
    		((CellEditorMBObject)m_mbObjectTable.getColumnModel().getColumn(0).getCellEditor()).getCheckBox().addMouseListener(this); 
    		// add listener for the mouse click in the panel
    		addMouseListener(this);
    		
    		// set label to display the name of the list
    		m_label.setText(sLabel);
    		// White label text on the dark background.
    		m_label.setForeground(new Color(CONSTANTS.FONT_COLOR));
    		
    		// setup and add the expand button
    		m_buttonExpand.setFocusable(false);
    		// Size here is a hint only; the group layout below fixes the button at 18 by 12 px.
    		m_buttonExpand.setSize(new Dimension(12,12));	        
    		m_buttonExpand.setToolTipText("Expand/collapse browser");
    		m_buttonExpand.addMouseListener(this);
    		
    		// set the text field
    		m_textfieldSource = new JTextField();
    		// Read-only; updateTextField writes the checked names into it.
    		m_textfieldSource.setEditable(false);
    		// Explicit colours keep the non-editable field looking like a normal text field.
    		m_textfieldSource.setBackground((Color)UIManager.get("TextField.background"));
    		m_textfieldSource.setForeground((Color)UIManager.get("TextField.foreground"));
	        m_textfieldSource.addMouseListener(this);
    		
	        // setup the source list (scollpane) and table
    		m_scrollPaneListSource = new JScrollPane(m_mbObjectTable);
    		m_scrollPaneListSource.addMouseListener(this);
    		m_scrollPaneListSource.getHorizontalScrollBar().addMouseListener(this);
    		m_scrollPaneListSource.getVerticalScrollBar().addMouseListener(this);
    			        
    		
    		// create the groups for the gui
	        org.jdesktop.layout.GroupLayout jPanelLayout = new org.jdesktop.layout.GroupLayout(this);
	        setLayout(jPanelLayout);
	        // Text field and expand button are forced to the same height.
	        jPanelLayout.linkSize(new Component[] { m_textfieldSource, m_buttonExpand }, org.jdesktop.layout.GroupLayout.VERTICAL);
	        // First row: label, 8 px, stretching text field, 1 px, 18 px button; the scroll pane
	        // spans the full width beneath.
	        jPanelLayout.setHorizontalGroup(
	            jPanelLayout.createSequentialGroup()
                .add(jPanelLayout.createParallelGroup()
                    .add(jPanelLayout.createSequentialGroup()
                        .add(m_label)
                        .add(8, 8, 8)
                        .add(m_textfieldSource, 0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .add(1, 1, 1)
                        .add(m_buttonExpand, 18, 18, 18)
	                   )
	                .add(m_scrollPaneListSource)
                )
	        );
	        // The header row shares a baseline, then a 4 px gap above the scroll pane.
	        jPanelLayout.setVerticalGroup(
	            jPanelLayout.createSequentialGroup()
                    .add(jPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(m_label)
                        .add(m_textfieldSource, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(m_buttonExpand, 12, 12, 12)
                       )
                    .add(4, 4, 4)
                    .add(m_scrollPaneListSource)
	        );    			 	    	
    	}
    	
    	public JToggleButton getButtonExpand()
    	{
    		return m_buttonExpand;
    	}

    	public JLabel getLabel()
    	{
    		return m_label;
    	}
    	
    	public JScrollPane getScrollPaneListSource()
    	{
    		return m_scrollPaneListSource;
    	}    	
    	
    	public JMBObjectTable getMBObjectTable()
    	{
    		return m_mbObjectTable;
    	}
    	
    	/**
    	 * Set by a checkbox toggle or by removing a checked row; cleared after Apply or after a
    	 * plugin load.
    	 */
    	public void setIsImageListDirty(boolean bIsImageListDirty)
    	{
    		m_bIsImageListDirty = bIsImageListDirty;
    	}
    	
    	public boolean getIsImageListDirty()
    	{
    		return m_bIsImageListDirty;
    	}    	
    	
    	/**
    	 * Enables multi-selection on the shared chooser, so calling it for both lists just sets
    	 * the same flag twice.
    	 */
    	public void setFileChooser(JFileChooser fileChooser)
    	{
    		m_fileChooser = fileChooser;
    		m_fileChooser.setMultiSelectionEnabled(true);    		
    	}
    	
    	public boolean getIsExpanded()
    	{
    		return m_bIsExpanded;
    	}
    	
    	/**
    	 * Pins the text field to its current on-screen size before hiding or showing the scroll
    	 * pane, so the field does not resize when the layout changes.
    	 */
    	public void setIsExpanded(boolean bIsExpanded)
    	{
    		Dimension dim = new Dimension(m_textfieldSource.getWidth(), m_textfieldSource.getHeight());
    		m_textfieldSource.setMaximumSize(dim);
    		m_textfieldSource.setPreferredSize(dim);
    		m_textfieldSource.setMinimumSize(dim);    		
    		
    		m_bIsExpanded = bIsExpanded;
    		// collapse (hide) or expand (show)
    		m_scrollPaneListSource.setVisible(bIsExpanded);
    		// Selected toggle means collapsed, the inverse of the expanded flag.
    		m_buttonExpand.setSelected(!bIsExpanded);
    		// hide (if collapsed) or show (if expanded) the add/remove buttons
    		m_buttonAdd.setVisible(bIsExpanded);
    		m_buttonRemove.setVisible(bIsExpanded);
    	}
    	
    	public int getImageListSelectionMode()
    	{
    		return m_nImageListSelectionMode;
    	}
    	
    	/**
    	 * Does nothing if the mode is unchanged. Going from multiple to single keeps the first
    	 * checked row in table order and unchecks the rest. Example: rows 0, 2 and 3 checked
    	 * leaves only row 0 checked. The dirty flag is not touched here.
    	 */
    	public void setImageListSelectionMode(int nImageListSelectionMode)
    	{
    		if (nImageListSelectionMode == m_nImageListSelectionMode)
    			return;
    		    		
    		// check if going from multi to single, which keeps one checked object
    		if (m_nImageListSelectionMode == MULTIPLE_SELECTION && nImageListSelectionMode == SINGLE_SELECTION)
    		{
        		SelectableMBObject objectFirst = null;
    			// Edits the backing vector's items in place, so the table and text field are
    			// refreshed afterwards.
    			JMBObjectTableModel jTBObjectTModel = ((JMBObjectTableModel)m_mbObjectTable.getModel());    			
        		Vector<SelectableMBObject> vObjects = jTBObjectTModel.getSelectableObjects();
        		
        		for (SelectableMBObject object : vObjects)
        		{
        			if (object.getIsSelected())
        			{
        				if (objectFirst == null)
        					objectFirst = object;
        				else
        					object.setIsSelected(false);				
        			}
        		}
        		
        		// Refreshes the checkbox column and the name summary once, after all trimming.
        		m_mbObjectTable.updateTable();
        		updateTextField();
    		}
    		
    		// update the selection mode
    		m_nImageListSelectionMode = nImageListSelectionMode;
    	}
    	
    	/**
    	 * Sets the flag on every row without refreshing; callers refresh the table themselves.
    	 */
    	public void setIsSelectedAll(boolean bIsSelected)
    	{
    		Vector<SelectableMBObject> vSelectableObjects = ((JMBObjectTableModel)m_mbObjectTable.getModel()).getSelectableObjects();
    		
        	for (SelectableMBObject mbObjectSelectable : vSelectableObjects)
			{
        		mbObjectSelectable.setIsSelected(bIsSelected);
			}
    	}
    	
    	/**
    	 * Unwraps the checked rows, in table order, into a new vector; it is empty when nothing is
    	 * checked.
    	 */
    	public Vector<mbObject> getSelectedObjects()
    	{    		
    		Vector<mbObject> vSelectedObjects = new Vector<mbObject>();
    		Vector<SelectableMBObject> vSelectableObjects = m_mbObjectTable.getSelectedObjects();
    		
    		for (SelectableMBObject mbObjectSelectable : vSelectableObjects)
			{
    			vSelectedObjects.add(mbObjectSelectable.getMBObject());
			}
    		
    		return vSelectedObjects;
    	}
    	
    	/**
    	 * Each checked name is followed by ';', e.g. "a.png;b.png;"; with nothing checked the
    	 * field and tooltip become empty.
    	 */
    	public void updateTextField()
		{
    		Vector<SelectableMBObject> vSelectedObjects = m_mbObjectTable.getSelectedObjects();
    		String sLabel = new String("");
    		
    		for (SelectableMBObject mbObjectSelectable : vSelectedObjects)
			{
    			sLabel += mbObjectSelectable.getMBObject().getName() + ";";				
			}
    		
    		m_textfieldSource.setText(sLabel);
    		m_textfieldSource.setToolTipText(sLabel);
		}
    	
    	/**
    	 * The model rejects an mbObject instance that is already listed, but the table is
    	 * refreshed either way; the list is not marked dirty.
    	 */
    	public void addObject(mbObject object)
    	{
    		((JMBObjectTableModel)m_mbObjectTable.getModel()).addSelectableObject(new SelectableMBObject(object));
    		m_mbObjectTable.updateTable();    		
    	}
    	
    	/**
    	 * Makes this list the target for added files and cart objects.
    	 */
    	@Override
	    public void mousePressed(MouseEvent e)
	    {    		
    		// Any press on the list or its children makes it the target and moves the highlight
    		// border to it.
    		Registration.this.setTargetFileChooser(this);    	    	
	    }
    	
    	/**
    	 * Remaining MouseListener methods are required by the interface and left empty.
    	 */
    	@Override
	    public void mouseClicked(MouseEvent e) {}
    	
	    @Override
	    public void mouseReleased(MouseEvent e) {}
	    
	    @Override
	    public void mouseEntered(MouseEvent e) {}
	    
	    @Override
	    public void mouseExited(MouseEvent e) {}
	    
	    
	    /**
	     * Editor for the checkbox column: one JCheckBox is reused for every row, and the row index
	     * travels in its action command. getCellEditorValue returns null and the model ignores
	     * setValueAt, so selection changes only through ActionListenerSelectMBObject acting on the
	     * SelectableMBObject.
	     */
	    private class CellEditorMBObject extends AbstractCellEditor implements TableCellEditor
	    {
	        // This is how the data is edited
	    	private JCheckBox m_checkbox = new JCheckBox();
	    	/**
	    	 * Taken from the table on each editor request; null until the first edit starts.
	    	 */
	    	private JMBObjectTableModel m_tableModel;
	         
	        CellEditorMBObject()
	    	{
	    		// Registration order matters for the dirty flag; see ActionListenerApplyState.
	    		m_checkbox.addActionListener(new ActionListenerApplyState());
	    		m_checkbox.addActionListener(new ActionListenerSelectMBObject());
	    		m_checkbox.setHorizontalAlignment(JCheckBox.CENTER);
	    	}
	 
	        public JCheckBox getCheckBox() { return m_checkbox; }
	         
	        /**
	         * Stores the row as the action command and shows the row's current checked state
	         * before the checkbox is placed in the cell.
	         */
	        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	    	{
	        	  m_tableModel = (JMBObjectTableModel)table.getModel();
	        	  
	        	  // reset the button action command (row number) for the ones we are changing
	        	  m_checkbox.setActionCommand(Integer.toString(row));
	        	  // update the check box to the clicked state              
	              m_checkbox.setSelected(((Boolean)value).booleanValue());
	             
	              return m_checkbox;
	    	}
	      
	        public Object getCellEditorValue() { return null; }
	        
	    	/**
	    	 * Toggles the row's checked state from the SelectableMBObject rather than the
	    	 * checkbox. In single mode, checking an unchecked row first clears all rows. Example:
	    	 * row 1 checked, click on row 3 gives only row 3 checked. Clicking the checked row
	    	 * unchecks it, leaving none checked.
	    	 */
	    	public class ActionListenerSelectMBObject implements ActionListener
	    	{
	          public void actionPerformed(ActionEvent e)
	          {
	        	// set all selections to deselected if changing to single selection
	        	JCheckBox checkBox = (JCheckBox)e.getSource();

	        	
	        	// Recovers the row stored by getTableCellEditorComponent.
	        	int row = Integer.valueOf(checkBox.getActionCommand());
	        	
		        	// Reads from the model captured when editing started.
		        	SelectableMBObject object = (SelectableMBObject)m_tableModel.getSelectableObjects().get(row);
	    	        	
		        	// Only when turning a row on in single mode are the others cleared; turning a
		        	// row off never affects other rows.
		        	if (!object.getIsSelected() && m_nImageListSelectionMode == SINGLE_SELECTION)
		        	{
		        		JListFileChooser.this.setIsSelectedAll(false);
		        		// Refreshes so the other rows' checkboxes show the cleared state.
		        		JListFileChooser.this.m_mbObjectTable.updateTable();    	
		        	}        		
		                  
		            // toggle the check box
		        	object.setIsSelected(!object.getIsSelected());
		        	
		        	// update the text field showing what is selected
		        	JListFileChooser.this.updateTextField();
		
		        	// Every toggle marks the list dirty, even one that ends in the original state.
		        	JListFileChooser.this.setIsImageListDirty(true);
	          }
	    	}
	    }	    
	    
	    
	    /**
	     * Table over JMBObjectTableModel with columns for checkbox, name, type and source; column
	     * 0 is a fixed 20 px checkbox column.
	     */
	    public class JMBObjectTable extends JTable 
	    {
	    	public JMBObjectTable() 
	    	{
	    		// Each table creates its own model, so each list has independent rows.
	    		super(new JMBObjectTableModel());
	    		setRowMargin(0);
	    		setShowGrid(false);
	    		setIntercellSpacing(new Dimension(0,0));
	    		// Highlighted rows drive "-" and are independent of the checkboxes that drive what
	    		// is sent to the plugin.
	    		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    		// Preferred viewport of 200 by 100 px sets the list's default size in the layout.
	    		setPreferredScrollableViewportSize(new Dimension(200, 100));
	    		
    	        // set the column properties of the check box
    	        TableColumnModel columnModel = getColumnModel();
    	        TableColumn col = columnModel.getColumn(0);
    	        col.setMinWidth(20);
	            col.setMaxWidth(20);
	            // Only column 0 gets the custom editor; the model makes it the only editable
	            // column.
	            col.setCellEditor(new CellEditorMBObject());    	         
    	         
	            // single clicking on the check box will work
	    	    addMouseMotionListener(new MouseMotionAdapter()
	    	    {
	    	      @Override
				public void mouseMoved(MouseEvent e)
	    	      {
	    	        int nCol = columnAtPoint(e.getPoint());
	    	        int nRow = rowAtPoint(e.getPoint());
	    	        
	    	        // Other columns are read-only, so hovering them does nothing.
	    	        if (nCol == 0)
	    	          editCellAt(nRow, nCol);
	    	      }
	    	    });
	    	}
	    	
	    	/**
	    	 * Returns the checked rows, not the highlighted ones, in table order.
	    	 */
	    	public Vector<SelectableMBObject> getSelectedObjects()
	    	{    		
	    		Vector<SelectableMBObject> vSelectedObjects = new Vector<SelectableMBObject>();
	    		Vector<SelectableMBObject> vSelectableObjects = ((JMBObjectTableModel)getModel()).getSelectableObjects();
	    		
	    		for (SelectableMBObject mbObjectSelectable : vSelectableObjects)
				{
	    			if (mbObjectSelectable.getIsSelected())
	    				vSelectedObjects.add(mbObjectSelectable);
				}
	    		
	    		return vSelectedObjects;
	    	}	    	

	    	/**
	    	 * Ends any active edit on columns 1 and 0 so the shared checkbox editor is not left
	    	 * over a row whose contents are about to change.
	    	 */
	    	public void stopEditing()
	    	{
	    		if (isEditing())
	        	{
	    			if (getColumnModel().getColumn(1).getCellEditor() != null)
	    			{
	    				// Stop followed by cancel makes sure the editing state is cleared even if
	    				// stopping alone fails.
	    				getColumnModel().getColumn(1).getCellEditor().stopCellEditing();
	    				getColumnModel().getColumn(1).getCellEditor().cancelCellEditing();	
	    			}
	    			
	    			if (getColumnModel().getColumn(0).getCellEditor() != null)
	    			{
	    				getColumnModel().getColumn(0).getCellEditor().stopCellEditing();
	    				getColumnModel().getColumn(0).getCellEditor().cancelCellEditing();	
	    			}
	        	}
	    	}
	    	
	        /**
	         * Remembers the highlighted cell and ends editing, then fires a full data change,
	         * which clears the selection. The cell is restored only if it is still in range.
	         * Example: row 4 selected and only 3 rows left means no row is restored.
	         */
	        public void updateTable()
	        {
	        	int nSelectedCol = getSelectedColumn();
	        	int nSelectedRow = getSelectedRow();
	        	
	        	stopEditing();
	        	
	            ((JMBObjectTableModel)getModel()).fireTableDataChanged();
	            
	            // Bound check avoids an exception after rows were removed.
	            if (nSelectedRow != -1 && nSelectedRow < getRowCount())
	            	setRowSelectionInterval(nSelectedRow, nSelectedRow);
	            
	            if (nSelectedCol != -1 && nSelectedCol < getColumnCount())
	            	setColumnSelectionInterval(nSelectedCol, nSelectedCol);
	        }
	        
	        /**
	         * Like updateTable, but fires an update for the highlighted row only and then restarts
	         * editing at the highlighted cell.
	         */
	        public void updateRow()
	        {
	        	int nSelectedCol = getSelectedColumn();
	        	int nSelectedRow = getSelectedRow();
	        	
	        	if (isEditing())
	        	{
	        		if (getColumnModel().getColumn(1).getCellEditor() != null)
	        		{
	        			getColumnModel().getColumn(1).getCellEditor().stopCellEditing();
	        			getColumnModel().getColumn(1).getCellEditor().cancelCellEditing();	
	        		}
	    			
	        		if (getColumnModel().getColumn(0).getCellEditor() != null)
	        		{
	        			getColumnModel().getColumn(0).getCellEditor().stopCellEditing();
	        			getColumnModel().getColumn(0).getCellEditor().cancelCellEditing();	
	        		}
	        	}
	        	
	        	((JMBObjectTableModel)getModel()).fireTableRowsUpdated(nSelectedRow, nSelectedRow);
	            
	            if (nSelectedRow != -1 && nSelectedRow < getRowCount())
	            	setRowSelectionInterval(nSelectedRow, nSelectedRow);
	            
	            if (nSelectedCol != -1 && nSelectedCol < getColumnCount())
	            	setColumnSelectionInterval(nSelectedCol, nSelectedCol);
	            
	            // Puts the editor back on the same cell after the refresh.
	            editCellAt(nSelectedRow, nSelectedCol);
	        }
	     }       
	    
	    
	    /**
	     * Backing store for one list. getSelectableObjects returns the live vector, so callers
	     * that add, remove or toggle must refresh the table themselves.
	     */
	    public class JMBObjectTableModel extends AbstractTableModel
	    {
	        /**
	         * Column indices follow the order of COLUMN_CLASS.
	         */
	        public static final int COL_SELECT      = 0;
	        public static final int COL_NAME     	= 1;
	        public static final int COL_DATATYPE    = 2;
	        public static final int COL_SOURCE    	= 3;
	        
	        /**
	         * Row order equals insertion order; rows are reordered only by removal.
	         */
	        private Vector<SelectableMBObject> m_vSelectableMBObjects = new Vector<SelectableMBObject>();
	        
	        /**
	         * Rejects the same wrapper or the same wrapped mbObject by reference (==), so distinct
	         * objects with equal content are both added. Returns whether the object was added; no
	         * table event is fired here.
	         */
	        public boolean addSelectableObject(SelectableMBObject mbObjectSelectable)
	        {
	        	for (SelectableMBObject objectSelectable : m_vSelectableMBObjects)
				{
	        		if (mbObjectSelectable == objectSelectable)
	        			return false;
	        		
	        		if (mbObjectSelectable.getMBObject() == objectSelectable.getMBObject())                 
	        			return false;
				}    
	        	
	        	m_vSelectableMBObjects.add(mbObjectSelectable);
	        	
	        	return true;
	        }
	        
	        public Vector<SelectableMBObject> getSelectableObjects()
	        {
	        	// Live vector, not a copy.
	        	return m_vSelectableMBObjects;
	        }
	        
	        // table headers
	        private final Class[] COLUMN_CLASS = { 
	                Boolean.class, String.class, String.class, String.class
	        };
	        
	        /**
	         * Four columns; the Boolean class of column 0 makes JTable render it as a checkbox.
	         */
	        public int getColumnCount() 
	        { 
	            return COLUMN_CLASS.length; 
	        }
	        
	        @Override
	        public  String getColumnName(int column) 
	        {
	            // The checkbox column has an empty header; any other index gets a null name.
	            switch (column) {
	                case COL_SELECT:    return ""; 
	                case COL_NAME:      return "Name"; 
	                case COL_DATATYPE:  return "Type"; 	                
	                case COL_SOURCE:  	return "Source"; 
	                default:        	return null;
	            }
	        }
	            
	        @Override
	        public Class getColumnClass(int column) 
	        { 
	            // Index outside 0..3 throws ArrayIndexOutOfBoundsException.
	            return COLUMN_CLASS[column]; 
	        }
	            
	        public int getRowCount()
	        { 
	            // One table row per SelectableMBObject.
	            return m_vSelectableMBObjects.size(); 
	        }
	        
	        public Object getValueAt(int row, int column) 
	        {
	        	// An empty model yields null for any cell.
	        	if (m_vSelectableMBObjects.size() == 0)
	            	return null;
	        	
	            if (row > m_vSelectableMBObjects.size())
	            	return null;
	        	
	            // Name, type and source come from the wrapped mbObject; column 0 from the
	            // wrapper's checked flag.
	            switch (column) {
	                case COL_SELECT:    return m_vSelectableMBObjects.get(row).getIsSelected(); 
	                case COL_NAME:      return m_vSelectableMBObjects.get(row).getMBObject().getName(); 
	                case COL_DATATYPE: 	return m_vSelectableMBObjects.get(row).getMBObject().getTypeDescription();	                
	                case COL_SOURCE:  	return m_vSelectableMBObjects.get(row).getMBObject().getSourceDescription(); 
	                default:        	return null;
	            }
	        }
	        
	        /**
	         * Only the checkbox column accepts edits, which is what lets the hover in
	         * JMBObjectTable start an edit there.
	         */
	        public boolean isCellEditable(int row, int column) 
	        {
	            if (column == COL_SELECT) 
	                return true; 
	            
	            return false;
	        }
	        
	        /**
	         * Edits are ignored because the checkbox listener updates the SelectableMBObject
	         * directly.
	         */
	        public void setValueAt(Object value, int row, int column) 
	        { /* Do nothing */ }
	        
	        public void moveLayerGUI(int nStartPos, int nEndPos)
	        {
	        }
	    }	    	    	
    }


	/**
	 * Only OPEN events are handled; other event IDs are ignored. The event's object is added to
	 * the target list, which is not marked dirty, so it is sent to the plugin only after being
	 * checked and applied.
	 */
	@Override
	public void onEvent(mbCartEvent event)
	{  
		if (event.getID() == mbCartEvent.OPEN)
		{
			if (m_listfilechooserTarget != null)
				m_listfilechooserTarget.addObject(event.getObject());
			else
			{
				// Fallback when no target is set; the constructor normally sets the source list,
				// so this path is reached only without a target.
				JOptionPane.showMessageDialog(null, "No target input selected! Select the source or template input and try again.", "Cart error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
}
