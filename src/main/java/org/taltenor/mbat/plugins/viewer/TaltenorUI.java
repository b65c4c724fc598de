/*
 * Builds and drives the Swing control panel for the Taltenor viewer layer: five collapsible
 * DisclosingPanels stacked vertically for server and session, channel and label overlays, slicing
 * axis, virtual knife, and image properties. The constructor loads the saved server list before
 * building any panel, because the server panel fills its port fields from the first list entry;
 * after building, the four panels below the server panel are hidden. User actions go through inner
 * listener classes that update a bean or control and forward the change to the shared Taltenor
 * object in theGrail. Public setters such as updateChannels, setAxisButton and setKnifePosition
 * let outside code write state into the controls, and the knife setters detach change listeners
 * while writing so the value is not sent back to theGrail. Channel and label lists end with three
 * marker beans (refNum -4, -2, -3) that the listeners and the renderer treat specially.
 */
package org.taltenor.mbat.plugins.viewer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JSliderSpinner;

/**
 * The panel returned by the inherited getPanelProperties becomes the root that makeUI fills;
 * getLayer, updateValues and onResize also come from JLayerGUI.
 */
public class TaltenorUI extends JLayerGUI
{
	// pointer to taltenor function object //
	protected Taltenor theGrail = null;

	// overall panel //
	protected JPanel viewerUIRoot;

	// server correspondence //	
	protected ArrayList<TaltenorServerID> knownServers = null;
	/**
	 * Assigned by makeUI; stays null until then, which is why ItemListenerExpanded checks each
	 * panel field for null.
	 */
	protected DisclosingPanel serverControlPanel = null;
	protected JLabel serverPanelLabel = new JLabel("Server and Session: ");
	/**
	 * Holds server names as plain strings, added in the same order as knownServers; being
	 * editable, its selection may also be free text the user typed.
	 */
	protected JComboBox serverBox = new JComboBox();			// server selection
		// these are set via the server selection and auto-updated //
	protected JTextField binPortText = new JTextField();	// server port for binary data
	protected JTextField xmlPortText = new JTextField();    // server port for ancillary data
	/**
	 * Driven by LinkActionListener, which resets the selection to index 1 after each pick.
	 */
	protected JComboBox sessionLinkBox = new JComboBox();
	protected LinkActionListener sessionLinkListener = null;
	protected JButton loginButton = new JButton("Login"); // change to Logout when connected
	// use the MBAT plugin linking features //
	protected JLabel coNavBox = new JLabel("Co-navigate with:");			// "Co-navigate widget"
	/**
	 * Rebuilt from scratch on every updateValues call and shown by a PopupListener on coNavBox.
	 */
	protected JPopupMenu coNavPopup = new JPopupMenu();
	/**
	 * Replaced by theGrail.getLinkablePlugins() on every updateValues call.
	 */
	protected ArrayList<PluginRecord> plugins;
	
	// overlay correspondence //
	protected DisclosingPanel overlayControlPanel = null;
	protected JLabel overlayPanelLabel = new JLabel("Channels, Labels & Coords: ");
	/**
	 * After the real channels, updateChannels appends a blank break bean and the "Select All" and
	 * "Select None" beans.
	 */
	protected JComboBox channelsBox = new JComboBox(); // will hold channel beans that say what to show, color etc.
	protected CheckBoxGradient drawChannels = new CheckBoxGradient(); // this will call the channels off and on
	/**
	 * Mirrors the show flag of whichever bean is selected in channelsBox.
	 */
	protected JCheckBox showChannels = new JCheckBox("Vis"); // tells us if we should show the channel at index refNum or not
	protected JButton channelColor = new JButton("Color");
	/**
	 * Like channelsBox, it ends with three marker beans appended by updateLabels.
	 */
	protected JComboBox labelsBox = new JComboBox(); // will hold selectable LabelBeans
	protected CheckBoxGradient drawLabels = new CheckBoxGradient(); // this will turn the atlas labels on and off
	protected JCheckBox showLabels = new JCheckBox("Vis"); // if true, marks this region with the abbr in the main window
	protected JCheckBox dimLabels = new JCheckBox("Dim"); // if true, this region will draw in dim colors
	protected JButton labelColor = new JButton("Color"); // labels will be drawn in this palette
	/**
	 * Filled by updateTransforms; the selected name is passed to theGrail.setTransformName.
	 */
	protected JComboBox transformsBox = new JComboBox(); // will hold the coordinate transforms a taltenor-served atlas will support
	
	// axis & slicing correspondence //
	protected DisclosingPanel axisControlPanel = null;
	protected JLabel axisPanelLabel = new JLabel("Slicing Axis: ");
	protected JRadioButton sliceCoronal = new JRadioButton("Coronal");
	protected JRadioButton sliceSagittal = new JRadioButton("Sagittal");
	protected JRadioButton sliceHorizontal = new JRadioButton("Horizontal");	
	/**
	 * Shows the current axis, knife angles and offset; it is updated directly whenever a knife
	 * value changes.
	 */
	protected KnifePanel knifeIcon = new KnifePanel(3);
	protected Component knifePad = Box.createRigidArea(new Dimension(5, 5));
	protected Component topPad = Box.createRigidArea(new Dimension(5, 5));
	protected Component bottomPad = Box.createRigidArea(new Dimension(5, 5));
	
	// virtual knife correspondence //
	protected DisclosingPanel knifeControlPanel = null;
	protected JLabel knifePanelLabel = new JLabel("Knife Position: ");
	/**
	 * Rotations run from -90 to 90 degrees in steps of 0.01.
	 */
	protected JDoubleSliderSpinner knifeXAxis = new JDoubleSliderSpinner("X rotation", -90.0, 90.0, 0.0, 0.01);
	protected JDoubleSliderSpinner knifeYAxis = new JDoubleSliderSpinner("Y rotation", -90.0, 90.0, 0.0, 0.01);
	protected JDoubleSliderSpinner knifeZAxis = new JDoubleSliderSpinner("Z rotation", -90.0, 90.0, 0.0, 0.01);
	/**
	 * The offset range starts at -1..1 with step 0.001 and is reset later by
	 * setVirtualKnifeDisplaySize or setKnifePositionParams.
	 */
	protected JDoubleSliderSpinner knifePosition = new JDoubleSliderSpinner("offset", -1.0, 1.0, 0.0, 0.001);
	protected JButton knifeReset = new JButton("reset");

	// image control correspondence //
	protected DisclosingPanel imageControlPanel = null;
	protected JLabel imagePanelLabel = new JLabel("Image Properties: ");
	/**
	 * Zoom is an integer from -10 to 10, sent to theGrail unchanged.
	 */
	protected JSliderSpinner zoomControl = new JSliderSpinner("Zoom", -10, 10, 0, 1);
	/**
	 * Opacity 0..100 is divided by 100 before use, so 75 becomes 0.75.
	 */
	protected JSliderSpinner opacityControl = new JSliderSpinner("Opacity", 0, 100, 100, 1);
	/**
	 * Contrast and brightness -100..100 are divided by 100, giving a scale or bias from -1.0 to
	 * 1.0.
	 */
	protected JSliderSpinner contrastControl = new JSliderSpinner("Contrast", -100, 100, 0, 1);
	protected JSliderSpinner brightnessControl = new JSliderSpinner("Brightness", -100, 100, 0, 1);
	
	// the listener for the disclosers //
	protected ItemListenerExpanded expander = new ItemListenerExpanded();
	
	/**
	 * standard constructor: a pointer to the overall function object is required
	 * @param itsGrail (Taltenor) the function object
	 */
	public TaltenorUI(Taltenor itsGrail)
	{
		// The superclass receives the same Taltenor object, so both views share it.
		super(itsGrail);
		theGrail = itsGrail;
		plugins = new ArrayList<PluginRecord>();
		knownServers = new ArrayList<TaltenorServerID>();
		// Must run before makeUI: makeServerPanel reads knownServers.get(0) and would fail on an
		// empty list.
		readKnownServers();
		makeUI();
		setIsExpanded(true);
	}
	
	/**
	 * builds the elements A-la the MBL (MBAT) standard
	 */
	protected void makeUI(){
		// One font object is passed to every panel builder so all controls match.
		Font panelFont = new Font("SansSerif", Font.PLAIN, 12);
		
		viewerUIRoot = this.getPanelProperties();
		viewerUIRoot.setLayout(new BoxLayout(viewerUIRoot, BoxLayout.Y_AXIS));
		// Runs before any panel is built so that coNavPopup already holds the linkable plugins
		// when the server panel shows coNavBox.
		updateValues(true);
		
		viewerUIRoot.add(topPad);
		// Each panel field is assigned inside add so it is set before later builders and listeners
		// need it.
		viewerUIRoot.add(serverControlPanel = makeServerPanel(panelFont));
		viewerUIRoot.add(Box.createRigidArea(new Dimension(4,4)));
		viewerUIRoot.add(overlayControlPanel = makeOverlayPanel(panelFont));
		viewerUIRoot.add(Box.createRigidArea(new Dimension(4,4)));
		viewerUIRoot.add(axisControlPanel = makeAxisPanel(panelFont));
		viewerUIRoot.add(Box.createRigidArea(new Dimension(4,4)));
		viewerUIRoot.add(knifeControlPanel = makeKnifePanel(panelFont));
		viewerUIRoot.add(Box.createRigidArea(new Dimension(4,4)));
		viewerUIRoot.add(imageControlPanel = makeImagePanel(panelFont));
		// Only the server panel is left shown; the others are hidden until the user or
		// serverConnected opens them.
		overlayControlPanel.hidePanel();
		axisControlPanel.hidePanel();
		knifeControlPanel.hidePanel();
		imageControlPanel.hidePanel();
		viewerUIRoot.add(bottomPad);
	}
	
	/**
	 * builds the server panel
	 * @param itsFont (Font) the desired font
	 * @return a DisclosingPanel with the server controls
	 */
	protected DisclosingPanel makeServerPanel(Font itsFont){
		DisclosingPanel workDiscloser;
		JPanel workPanel;
		serverPanelLabel.setFont(itsFont);
		workPanel = new JPanel(new GridBagLayout());
        
		// Items are added in list order, so the combo box entries match knownServers as long as
		// both grow together, as addKnownServer does.
		Iterator<TaltenorServerID> i = knownServers.iterator();
		while(i.hasNext())
			serverBox.addItem(i.next().getServerName());
		serverBox.setFont(itsFont);
		// Editable so an unlisted server address can be typed; ServerActionListener then finds no
		// match and leaves the ports unchanged.
		serverBox.setEditable(true);
		serverBox.setToolTipText("<html>Choose a Taltenor server from this list, or type the<br>"
								+ "internet address of one here...</html>");
		serverBox.addActionListener(new ServerActionListener());

		JLabel binPortLabel = new JLabel("ports: image");
		binPortLabel.setFont(itsFont);
		binPortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		JLabel xmlPortLabel = new JLabel("metadata");
		xmlPortLabel.setFont(itsFont);
		xmlPortLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		binPortText.setFont(itsFont);
		binPortText.setToolTipText("<html>This is the port the Taltenor server uses, and is<br>"
								+ "set automatically when you choose from the list<br>"
								+ "above. The port used depends on who set up the server.</html>");
		// Relies on readKnownServers having guaranteed at least one entry.
		binPortText.setText(String.valueOf(knownServers.get(0).getBinaryPort()));
		xmlPortText.setFont(itsFont);
		xmlPortText.setToolTipText("<html>This port is also used by the Taltenor server, and is<br>"
								+ "set automatically when you choose from the list<br>"
								+ "above. The port used depends on who set up the server.</html>");
		xmlPortText.setText(String.valueOf(knownServers.get(0).getXmlPort()));
		
		// buttons and labels for connecting, disconnecting and linking //
		loginButton.addActionListener(new LoginActionListener());
		loginButton.setFont(itsFont);
		loginButton.setToolTipText("<html>This button starts the login process for the<br>"
									+ "Taltenor server selected above.</html>");
	
		// popup menu for specifying to which windows the viewer is linked //
		JLabel linkBoxLabel = new JLabel("link to:");
		linkBoxLabel.setFont(itsFont);
		linkBoxLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		coNavBox.setToolTipText("Select other MBL or Taltenor sessions to co-navigate");
		coNavBox.setBorder(BorderFactory.createRaisedBevelBorder());
		coNavBox.setHorizontalAlignment(SwingConstants.CENTER);
		coNavBox.setEnabled(true);
		// Any mouse press on the label opens the co-navigation popup.
		coNavBox.addMouseListener(new PopupListener(coNavPopup));
	
		// put the labels and buttons in their place //
		GridBagConstraints gc = new GridBagConstraints();
		// Rows are: 0 the server box across three columns; 1 image port label, field and login
		// button; 2 metadata label and field; 3 the co-navigation label in columns 1 and 2.
		gc.gridy = 0; gc.gridx = 0;	gc.gridwidth = 3;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		workPanel.add(serverBox, gc);
		gc.gridy = 1; gc.gridx = 0; gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		workPanel.add(binPortLabel, gc);
		gc.gridx++; 
		gc.anchor = GridBagConstraints.WEST; 
		workPanel.add(binPortText, gc);
		gc.gridx++;
		gc.anchor = GridBagConstraints.EAST;
		workPanel.add(loginButton, gc);
		gc.gridy++; gc.gridx = 0;
		gc.anchor = GridBagConstraints.EAST;
		workPanel.add(xmlPortLabel, gc);
		gc.gridx++;
		gc.anchor = GridBagConstraints.WEST;
		workPanel.add(xmlPortText, gc);
		gc.anchor = GridBagConstraints.EAST;
		
		gc.gridy++; gc.gridx = 1;
		gc.gridwidth = 2; gc.weightx = 0.01;
		gc.anchor = GridBagConstraints.EAST;
		workPanel.add(coNavBox, gc);
		
		workDiscloser =
			new DisclosingPanel(workPanel, serverPanelLabel, expander);
		return workDiscloser;
	}
	
	/**
	 * builds the panel for specifying channels, labels and point info
	 * 
	 * @param itsFont (Font) the desired font
	 * @return a DisclosingPanel with the display controls
	 * 
	 * The display is arranged as follows:
	 * <pre>
	 *  [ channelsBox ][drawChannels]
	 *  [showChannels][channelColor]
	 *  [ labelsBox ][drawLabels]
	 *  [showLabels][dimLabels][labelColor]
	 *  [ transformsBox        ]
	 * </pre>
	 * Related components 
	 * (channelsBox and showChannels: labelsBox and showLabels etc.) 
	 * should be kept together...
	 */
	protected DisclosingPanel makeOverlayPanel(Font itsFont)
	{
		DisclosingPanel workDiscloser;
		JPanel workPanel;
		overlayPanelLabel.setFont(itsFont);
		Font btnFont = itsFont;
		workPanel = new JPanel();
		workPanel.setLayout(new GridBagLayout());
		
		// The discloser wraps workPanel before its contents are added; it holds the same panel
		// object, so later additions still appear inside it.
		workDiscloser = 
			new DisclosingPanel(workPanel, overlayPanelLabel, expander);
		// channels stuff //
		channelsBox.setFont(itsFont);
		// The one renderer class handles both ChannelBean and LabelBean items, so labelsBox uses
		// it as well.
		channelsBox.setRenderer(new ChannelsCellRenderer());
		channelsBox.addActionListener(new ChannelsActionListener());
		channelsBox.setToolTipText("<html>Select the image channels you wish shown from<br>"
								+ "the list in this element. Items to be shown are in<br>"
								+ "<b><i>bold italic</i></b>, in the color that will be used</html>");
		// Starts unselected; setDrawChannelsButton lets outside code change the state later.
		drawChannels.setSelected(false);
		drawChannels.addActionListener(new DrawChannelsListener());
		drawChannels.setBackground(new Color(0x00AA00)); // this is a nice green...
		drawChannels.setMaximumSize(new Dimension(18, 18));
		drawChannels.setMinimumSize(new Dimension(18, 18));
		drawChannels.setPreferredSize(new Dimension(18, 18));
		drawChannels.setToolTipText("Shows or hides the image channels");
		
		showChannels.setFont(itsFont);
		showChannels.setToolTipText("Controls whether the image channel will be visible or not");
		showChannels.addActionListener(new ShowChannelListener());
		showChannels.setOpaque(false);
		channelColor.setFont(btnFont);
		channelColor.setToolTipText("Allows selection of channel color");
		channelColor.addActionListener(new ColorChannelListener());
		
		// labels stuff //
		labelsBox.setFont(itsFont);
		labelsBox.setRenderer(new ChannelsCellRenderer());
		labelsBox.addActionListener(new LabelsActionListener());
		labelsBox.setToolTipText("<html>Select the region labels you wish shown from the<br>"
							   + "list in this element. Items to be shown are in<br>"
							   + "<b><i>bold italic</i></b>, in the color that will be used</html>");
		drawLabels.setBackground(new Color(0x00AA00)); // this is a nice green...
		drawLabels.addActionListener(new DrawLabelsListener());
		drawLabels.setMaximumSize(new Dimension(18, 18));
		drawLabels.setMinimumSize(new Dimension(18, 18));
		drawLabels.setPreferredSize(new Dimension(18, 18));
		drawLabels.setToolTipText("Shows or hides the labels");
		showLabels.setFont(itsFont);
		showLabels.setToolTipText("Controls whether the region label will be visible or not");
		showLabels.addActionListener(new ShowLabelListener());
		showLabels.setOpaque(false);
		dimLabels.setFont(itsFont);
		dimLabels.setToolTipText("Controls whether the region label will be dimmed or bright");
		dimLabels.addActionListener(new DimLabelListener());
		dimLabels.setOpaque(false);
		labelColor.setFont(btnFont);
		labelColor.setToolTipText("Allows selection of label color");
		labelColor.addActionListener(new ColorLabelListener());

		transformsBox.setFont(itsFont);
		transformsBox.addActionListener(new TransformsActionListener());
		transformsBox.setToolTipText("<html>Select the coordinate space transformation used<br>"
								   + "when reporting the mouse pointer location.</html>");

		// put the labels and buttons in their place //
		GridBagConstraints gc = new GridBagConstraints();
		// Layout follows the grid in the method's doc: each combo box spans columns 0 and 1 with
		// its draw toggle at column 2.
		gc.gridy = 0; gc.gridx = 0;	gc.gridwidth = 2;
		gc.weightx = 0.4;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		workPanel.add(channelsBox, gc);
		gc.gridx = 2; gc.gridwidth = 1; gc.weightx = 0.0;
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		workPanel.add(drawChannels, gc);
		gc.gridy++; gc.gridx = 0;
		gc.anchor = GridBagConstraints.WEST;
		workPanel.add(showChannels, gc);
		// Skipping to column 2 puts the color button under the drawChannels toggle.
		gc.gridx+=2; gc.gridwidth = 1;
		workPanel.add(channelColor, gc);
		
		gc.gridy++; gc.gridx = 0;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		workPanel.add(labelsBox, gc);
		gc.gridx = 2; gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.fill = GridBagConstraints.NONE;
		workPanel.add(drawLabels, gc);
		gc.gridy++; gc.gridx = 0;
		gc.anchor = GridBagConstraints.WEST;
		workPanel.add(showLabels, gc);
		// The label row uses all three columns: Vis at 0, Dim at 1, Color at 2.
		gc.gridx++;
		workPanel.add(dimLabels, gc);
		gc.gridx++; gc.gridwidth = 1;
		workPanel.add(labelColor, gc);
		
		gc.gridy++; gc.gridx = 0;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		workPanel.add(transformsBox, gc);
		
		return workDiscloser;
	}
	/**
	 * builds the panel for specifying the axis and virtual knife usage
	 * @param itsFont (Font) the desired font
	 * @return a DisclosingPanel with the axis controls
	 */
	protected DisclosingPanel makeAxisPanel(Font itsFont)
	{
		DisclosingPanel workDiscloser;
		// The array order is only for the loops below; axis codes are chosen by
		// AxisActionListener, not by index.
		JRadioButton controls[] = 
			{sliceCoronal, sliceSagittal, sliceHorizontal};
		// Coronal is preselected, which matches axis code 3, the default AxisActionListener
		// chooses.
		sliceCoronal.setSelected(true);
		// axis selection //
		axisPanelLabel.setFont(itsFont);
		// panel for the selection buttons //
		JPanel workPanel = new JPanel(new GridBagLayout());
		// put the buttons in a group //
		ButtonGroup bg = new ButtonGroup();
		// One ButtonGroup keeps exactly one slicing direction selected; each button gets its own
		// listener instance.
		for(int i=0; i<3; i++){
			bg.add(controls[i]);
			controls[i].addActionListener(new AxisActionListener());
		}
		// and place the buttons and knife label //
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0; gc.gridy = 0; 
		gc.weightx = 1.0; gc.weighty = 1.0;
		axisPanelLabel.setFont(itsFont);
		workPanel.add(axisPanelLabel);
		gc.anchor = GridBagConstraints.LINE_END;
		for(int i=0; i<3; i++){
			controls[i].setFont(itsFont);
			controls[i].setAlignmentX(JRadioButton.RIGHT_ALIGNMENT);
			controls[i].setOpaque(false);
			// The three buttons sit in column 1, rows 0 to 2.
			gc.gridy = i; gc.gridx = 1; gc.weightx = 1.0;
			workPanel.add(controls[i], gc);
		}
		// and place the panel for the knife image //
		gc.gridy = 0;
		gc.gridx = 2;
		gc.gridheight = 3;
		gc.gridwidth = 1;
		knifeIcon.setPreferredSize(new Dimension(60, 60));
		workPanel.add(knifeIcon, gc);
		knifeIcon.setEnabled(true);
		// One adapter handles both clicks and drags on the knife picture and is given theGrail and
		// the icon.
		KnifeDragAdapter kda = new KnifeDragAdapter(theGrail, knifeIcon);
		knifeIcon.addMouseListener(kda);
		knifeIcon.addMouseMotionListener(kda);
		workDiscloser = 
			new DisclosingPanel(workPanel, axisPanelLabel, expander);
		return workDiscloser;
	}

	/**
	 * builds the panel for setting the virtual knife position
	 * @param itsFont (Font) the desired font
	 * @return a DisclosingPanel with the knife controls
	 */
	protected DisclosingPanel makeKnifePanel(Font itsFont)
	{
		DisclosingPanel workDiscloser;
		// The index of each control equals the axis code used by RotationChangeListener and
		// setKnifePosition: 0 offset, 1 X, 2 Y, 3 Z.
		JDoubleSliderSpinner[] controls = 
			{knifePosition, knifeXAxis, knifeYAxis, knifeZAxis};
		// Tooltip i belongs to controls[i], so the two arrays must stay in the same order.
		String[] toolTips = new String[4];
		toolTips[0] = "Adjusts the position of the virtual knife along the slicing axis.";
		toolTips[1] = "Adjusts the rotation (in degrees) of the virtual knife about the X axis";
		toolTips[2] = "Adjusts the rotation (in degrees) of the virtual knife about the Y axis";
		toolTips[3] = "Adjusts the rotation (in degrees) of the virtual knife about the Z axis";

		// knife placement controls //
		JPanel workPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0; gc.gridy = 0; 
		knifePanelLabel.setFont(itsFont);
		workPanel.add(knifePanelLabel);
		for(int i=0; i<4; i++){
			// get the label, slider and spinner and set their fonts //
			JLabel theLabel = controls[i].getLabel();
			theLabel.setFont(itsFont);
			theLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			JSlider theSlider = controls[i].getSlider();
			theSlider.setFont(itsFont);
			theSlider.setAlignmentX(JSlider.LEFT_ALIGNMENT);
			theSlider.setToolTipText(toolTips[i]);
			JSpinner theSpinner = controls[i].getSpinner();
			// the spinner's font is set on its editor //
			theSpinner.getEditor().setFont(itsFont);
			theSpinner.setToolTipText(toolTips[i]);
			// insert them //
			gc.gridy = i+1; gc.gridx = 0;
			gc.weightx = 0.001f;
			workPanel.add(theLabel, gc);
			gc.ipadx = 0; gc.gridx = 1;
			gc.weightx = 0.9f;
			gc.anchor = GridBagConstraints.LINE_START;
			workPanel.add(theSlider, gc);
			gc.gridx = 2;
			gc.weightx = 0.1f;
			workPanel.add(theSpinner, gc);
			// set the change listener //
			controls[i].addChangeListener(new RotationChangeListener(i));
		}
		// After the loop gridy is 4 and gridx is 2, so the reset button lands in row 5 under the
		// spinner column.
		gc.gridy++;
		knifeReset.addActionListener(new KnifeResetActionListener());
		knifeReset.setToolTipText("Resets the knife position to zero values.");
		workPanel.add(knifeReset, gc);
		workDiscloser = 
			new DisclosingPanel(workPanel, knifePanelLabel, expander);
		return workDiscloser;
	}

	/**
	 * builds the panel for adjusting image properties: 
	 * zoom, opacity, contrast and brightness
	 * 
	 * @param itsFont (Font) the desired font
	 * @return a DisclosingPanel with the image controls
	 */
	protected DisclosingPanel makeImagePanel(Font itsFont)
	{
		DisclosingPanel workDiscloser;
		// The listeners attached after the loop are matched by index, so this order must not
		// change.
		JSliderSpinner[] controls = 
			{zoomControl, opacityControl, contrastControl, brightnessControl};
		String[] toolTips = new String[4];
		toolTips[0] = "Adjusts the size of the image returned by the server";
		toolTips[1] = "<html>Adjusts the opacity of the image:<br>"
				+ "this is useful for overlaying labels on other images</html>";
		toolTips[2] = "Adjusts the contrast of the image";
		toolTips[3] = "Adjusts the brightness of the image";

		// image properties controls //
		JPanel workPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0; gc.gridy = 0; 
		imagePanelLabel.setFont(itsFont);
		workPanel.add(imagePanelLabel);
		for(int i=0; i<4; i++){
			// get the label, slider and spinner and set their fonts //
			JLabel theLabel = controls[i].getLabel();
			theLabel.setFont(itsFont);
			theLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			JSlider theSlider = controls[i].getSlider();
			theSlider.setFont(itsFont);
			theSlider.setAlignmentX(JSlider.LEFT_ALIGNMENT);
			theSlider.setToolTipText(toolTips[i]);
			JSpinner theSpinner = controls[i].getSpinner();
			theSpinner.setFont(itsFont);
			theSpinner.setToolTipText(toolTips[i]);
			// insert them //
			gc.gridy = i+1; gc.gridx = 0;
			gc.weightx = 0.001f;
			workPanel.add(theLabel, gc);
			gc.ipadx = 0; gc.gridx = 1;
			gc.weightx = 0.9f;
			gc.anchor = GridBagConstraints.LINE_START;
			workPanel.add(theSlider, gc);
			gc.gridx = 2;
			gc.weightx = 0.1f;
			workPanel.add(theSpinner, gc);
		}
		// Listeners are attached after layout so that building the panel fires none of them.
		controls[0].addChangeListener(new ZoomChangeListener());
		controls[1].addChangeListener(new OpacityChangeListener());
		controls[2].addChangeListener(new ContrastChangeListener());
		controls[3].addChangeListener(new BrightnessChangeListener());

		workDiscloser = 
			new DisclosingPanel(workPanel, imagePanelLabel, expander);
		return workDiscloser;
	}
	
	/**
	 * this sets the virtual knife's image size, as well as 
	 * the offset position limits
	 * @param X (int) the X dimension of the image
	 * @param Y (int) the Y dimension of the image
	 * @param Z (int) the Z dimension of the image
	 */
	public void setVirtualKnifeDisplaySize(int X, int Y, int Z){
		// The icon receives the image size before the offset range is recomputed.
		knifeIcon.setDimensions(X, Y, Z);
		// limits: the base range will be -1 to 1, so this scales the others //
		double limit = 1.0;
		// The range is scaled against X: with X=200, Y=100 and axis 2 the limit is 100/200 = 0.5,
		// so the offset runs -0.5..0.5; an axis other than 1, 2 or 3 keeps 1.0.
		switch(theGrail.getAxis()){
		case 1:
			limit = 1.0; break;
		case 2:
			limit = (double)Y / (double)X; break;
		case 3:
			limit = (double)Z / (double)X; break;
		}
		// Maximum is set before minimum, and the knife's change listeners stay attached here.
		knifePosition.setMaximum(limit);
		knifePosition.setMinimum(-limit);
	}
	
	/**
	 * this sets the virtual knife's adjustment limits and step size:
	 * limit is positive & negative
	 * @param limit (double) the maximum (+/-)
	 * @param increment (double) the step size for mouse interaction
	 */
	public void setKnifePositionParams(double limit, double increment){
		// the listeners are detached while these values are set //
		ChangeListener l[] = knifePosition.getChangeListeners();
		for(int i=0; i<l.length; i++)
			knifePosition.removeChangeListener(l[i]);
		knifePosition.setMinimum(-limit);
		knifePosition.setMaximum(limit);
		knifePosition.setIncrement(increment);
		// The same listener objects are reattached afterwards, keeping their number and order.
		for(int i=0; i<l.length; i++)
			knifePosition.addChangeListener(l[i]);
	}

	/**
	 * this returns the virtual knife to the origin 
	 * (its initial position)
	 */
	public void resetKnife(){
		// All four controls are set to zero and the icon is then updated directly to the same zero
		// angles and offset.
		knifeXAxis.setValue(0.0);
		knifeYAxis.setValue(0.0);
		knifeZAxis.setValue(0.0);
		knifePosition.setValue(0.0);
		knifeIcon.setKnifeAngle(new NTPoint3D(0.0, 0.0, 0.0));
		knifeIcon.setKnifeOffset(0.0);
	}
	/**
	 * Restore the list of known servers from the XML file stored in the 
	 * configuration area. If nothing can be read, a default server is used.
	 */
	protected void readKnownServers(){
		// The configuration path is joined to the file name with no separator, so it must already
		// end in one.
		String serversName = theGrail.getConfigurationPath() + "servers.xml";
		// The context class loader is swapped so XMLDecoder can find TaltenorServerID through the
		// plugin's own loader; the original is restored at the end.
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		knownServers.clear();
		File servers = new File(serversName);
		// An unreadable or missing file only logs a message; the default entry is added below.
		if(servers.canRead()){
			try{
				// call XMLDecoder //
				XMLDecoder decoder = new XMLDecoder(new FileInputStream(servers));
				Object o = decoder.readObject();
				// A decoded object that is not an ArrayList is ignored, leaving the list empty.
				if(o instanceof ArrayList)
				{
					Iterator i = ((ArrayList)o).iterator();
					while(i.hasNext())
						knownServers.add((TaltenorServerID)i.next());
				}
			} catch (Exception e) {
				System.err.println(e.toString());
				knownServers.clear();
			}
		} else {
			System.err.println("Taltenor.readKnownServers(): unable to read servers.xml");
		}
		// if no servers, add a default one //
		if(knownServers.size()<1){
			knownServers.add(new TaltenorServerID("atlas-server.example", 8098, 8080));
		}
		Thread.currentThread().setContextClassLoader(currentLoader);
	}
	
	/**
	 * Write the list of known servers to the XML file.
	 */
	public void writeKnownServers(){
		// Same file name and class-loader swap as readKnownServers, so the two stay matched.
		String serversPath = theGrail.getConfigurationPath() + "servers.xml";
		ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		try{
			XMLEncoder encoder = null;
			File beanFile = new File(serversPath);
			// A FileOutputStream replaces any existing file, so the whole current list is written
			// each time.
			encoder = new XMLEncoder(new FileOutputStream(beanFile));
			System.out.println("Write server list: " + knownServers.size() + " elements");
			encoder.writeObject(knownServers);
			encoder.flush();
			encoder.close();
		} catch (FileNotFoundException fnfe){
			System.err.println("FileNotFoundException caught writing list of known servers: " 
					+ fnfe + " -> " + serversPath);
		}
		Thread.currentThread().setContextClassLoader(currentLoader);
	}
	
	/**
	 * adds a server to the known servers list and the combo box. 
	 * Ensure that we don't make a duplicate; a matching entry gets 
	 * its missing port filled in from the new one.
	 * @param server (TaltenorServerID) the new server to add
	 */
	public void addKnownServer(TaltenorServerID server){
		// Matching uses TaltenorServerID.equals; a matching entry may have one port updated, and
		// only an unmatched server is appended.
		TaltenorServerID existing;
		boolean match = true;
		boolean exists = false;
		for(int i=0; i<knownServers.size(); i++){
			match = knownServers.get(i).equals(server);
			if(match){
				existing = knownServers.get(i);
				// If the new record has binaryPort 0 and xmlPort 9000, the existing entry takes
				// xmlPort 9000; if both or neither port are zero, nothing changes.
				if((server.binaryPort==0) && (server.xmlPort!=0))
					existing.xmlPort = server.xmlPort;
				if((server.binaryPort!=0) && (server.xmlPort==0))
					existing.binaryPort = server.binaryPort;
			}
			// Keeps scanning after a match so every equal entry gets the port update.
			exists = exists || match;
		}
		// if not found //
		if(!exists) {
			knownServers.add(server);
			serverBox.addItem(server.getServerName());
			writeKnownServers();
		}
	}
	
	/**
	 * changes connected and disconnected state of the UI
	 */
	public void serverConnected(){
		// Opens the overlay, axis and knife panels; the image panel is left as it was.
		loginButton.setText("Logout");
		overlayControlPanel.disclosePanel(true);
		axisControlPanel.disclosePanel(true);
		knifeControlPanel.disclosePanel(true);
	}
	
	public void serverDisconnected(){
		// Closes all four lower panels, the image panel included.
		loginButton.setText("Login");
		overlayControlPanel.disclosePanel(false);
		axisControlPanel.disclosePanel(false);
		knifeControlPanel.disclosePanel(false);
		imageControlPanel.disclosePanel(false);
	}
	
	@Override
	public void setBackgroundColor(Color bgColor){
		// The panels are null until makeUI has run, so this must not be called earlier.
		super.setBackgroundColor(bgColor);
		JPanel panelProperties = getPanelProperties();
		panelProperties.setBackground(bgColor);
		serverControlPanel.setBackgroundColor(bgColor);
		overlayControlPanel.setBackgroundColor(bgColor);
		axisControlPanel.setBackgroundColor(bgColor);
		knifeControlPanel.setBackgroundColor(bgColor);
		imageControlPanel.setBackgroundColor(bgColor);
		knifeIcon.setBackground(bgColor);
	}
	
	/**
	 * Opens or closes the panel whose discloser toggle fired, using the toggle's selected state.
	 */
	public class ItemListenerExpanded implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			Object src = e.getSource();
			// Each panel field is checked for null because events may arrive before makeUI has
			// assigned it.
			if((serverControlPanel != null) && (serverControlPanel.getDiscloser() == src)){
				serverControlPanel.disclosePanel(((JToggleButton)src).isSelected());
			}
			else if((overlayControlPanel != null) && (overlayControlPanel.getDiscloser() == src)){
				overlayControlPanel.disclosePanel(((JToggleButton)src).isSelected());
			}
			else if((axisControlPanel != null) && (axisControlPanel.getDiscloser() == src)){
				axisControlPanel.disclosePanel(((JToggleButton)src).isSelected());
			}
			else if((imageControlPanel != null) && (imageControlPanel.getDiscloser() == src)){
				imageControlPanel.disclosePanel(((JToggleButton)src).isSelected());
			}
			else if((knifeControlPanel != null) && (knifeControlPanel.getDiscloser() == src)){
				knifeControlPanel.disclosePanel(((JToggleButton)src).isSelected());
			}
			
			// Invalidating the root lets the layout recompute after a panel changes size.
			viewerUIRoot.invalidate();
		}
	}
	
	/**
	 * The old items are dropped and the given channels added in order, followed by the three
	 * marker beans.
	 */
	public void updateChannels(ArrayList<ChannelBean> channels){
		channelsBox.removeAllItems();
		Iterator<ChannelBean> i = channels.iterator();
		while(i.hasNext())
			channelsBox.addItem(i.next());
		// draw a break //
		ChannelBean b = new ChannelBean(-4, " ", false, Color.BLACK);
		channelsBox.addItem(b);
		// draw the "Select all" and "Select none" beans //
		b = new ChannelBean(-2, "Select All", false, Color.BLACK);
		channelsBox.addItem(b);
		b = new ChannelBean(-3, "Select None", false, Color.BLACK);
		channelsBox.addItem(b);
	}
	/**
	 * Builds the label list the same way, with the same three markers at the end.
	 */
	public void updateLabels(ArrayList<LabelBean> labels){
		labelsBox.removeAllItems();
		Iterator<LabelBean> i = labels.iterator();
		while(i.hasNext())
			labelsBox.addItem(i.next());
		// draw a break, then the "Select all" and "Select none" beans //
		LabelBean b = new LabelBean(-4, " ", "", false, false, Color.BLACK);
		labelsBox.addItem(b);
		b = new LabelBean(-2, "Select All", "", false, false, Color.BLACK);
		labelsBox.addItem(b);
		b = new LabelBean(-3, "Select None", "", false, false, Color.BLACK);
		labelsBox.addItem(b);
	}
	
	/**
	 * Replaces all transform names in the order given; an empty array leaves the box empty.
	 */
	public void updateTransforms(String[] names){
		transformsBox.removeAllItems();
		for(int i=0; i<names.length; i++)
			transformsBox.addItem(names[i]);
	}

	@Override
	public void updateValues(boolean updateElements){
		super.updateValues(updateElements);
		
		// update the menu items representing linkable plugins //
		plugins.clear();
		plugins = theGrail.getLinkablePlugins();
		coNavPopup.removeAll();
		// Becomes true only if some plugin other than theGrail is linked; it then decides whether
		// the first popup entry is enabled.
		boolean hasLinked = false;
		for(Iterator i = plugins.iterator(); i.hasNext();){
			PluginRecord pr = (PluginRecord)i.next();
			// A record with no plugin becomes a separator in the menu.
			if(pr.thePlugin!=null){
				JCheckBoxMenuItem jcb = new JCheckBoxMenuItem(new LinkAction(pr));
				// The checkbox for theGrail itself is never checked; other entries show their
				// linked flag.
				if(pr.thePlugin!=theGrail){
					jcb.setSelected(pr.linked);
					hasLinked |= pr.linked;
				}
				coNavPopup.add(jcb);
			} else {
				coNavPopup.addSeparator();
			}
		}
		// enable the unlink option //
		((JCheckBoxMenuItem)coNavPopup.getComponent(0)).setEnabled(hasLinked);
	}

	/**
	 * Codes: 1 selects sagittal, 2 horizontal, 3 coronal; any other value selects no button but is
	 * still passed to the icon.
	 */
	public void setAxisButton(int axis){
		if(axis == 1)
			sliceSagittal.setSelected(true);
		else if(axis == 2)
			sliceHorizontal.setSelected(true);
		else if(axis == 3)
			sliceCoronal.setSelected(true);
		knifeIcon.setAxis(axis);
		// The icon is invalidated so it redraws with the new axis.
		knifeIcon.invalidate();
	}

	/**
	 * updates the knife controls without notifying their listeners
	 * @param axis (int) 0 for the offset, 1-3 for the X, Y and Z rotations
	 * @param value (double) the new value
	 */
	public void setKnifePosition(int axis, double value){
		// The icon is updated here because, with the listeners detached, RotationChangeListener
		// will not update it.
		knifeIcon.changePosition(axis, value);
		switch(axis){
		case 0: {
			// Detaching all listeners keeps this value from being sent back to theGrail through
			// RotationChangeListener.
			ChangeListener l[] = knifePosition.getChangeListeners();
			for(int i=0; i<l.length; i++)
				knifePosition.removeChangeListener(l[i]);
			knifePosition.setValue(value);
			// Asks for a repaint within 20 ms so the slider and spinner show the new value.
			knifePosition.getSlider().repaint(20L);
			knifePosition.getSpinner().repaint(20L);
			for(int i=0; i<l.length; i++)
				knifePosition.addChangeListener(l[i]);
			break;
		}
		case 1: {
			ChangeListener l[] = knifeXAxis.getChangeListeners();
			for(int i=0; i<l.length; i++)
				knifeXAxis.removeChangeListener(l[i]);
			knifeXAxis.setValue(value);
			knifeXAxis.getSlider().repaint(20L);
			knifeXAxis.getSpinner().repaint(20L);
			for(int i=0; i<l.length; i++)
				knifeXAxis.addChangeListener(l[i]);
			break;
		}
		case 2: {
			ChangeListener l[] = knifeYAxis.getChangeListeners();
			for(int i=0; i<l.length; i++)
				knifeYAxis.removeChangeListener(l[i]);
			knifeYAxis.setValue(value);
			knifeYAxis.getSlider().repaint(20L);
			knifeYAxis.getSpinner().repaint(20L);
			for(int i=0; i<l.length; i++)
				knifeYAxis.addChangeListener(l[i]);
			break;
		}
		case 3: {
			ChangeListener l[] = knifeZAxis.getChangeListeners();
			for(int i=0; i<l.length; i++)
				knifeZAxis.removeChangeListener(l[i]);
			knifeZAxis.setValue(value);
			knifeZAxis.getSlider().repaint(20L);
			knifeZAxis.getSpinner().repaint(20L);
			for(int i=0; i<l.length; i++)
				knifeZAxis.addChangeListener(l[i]);
			break;
		}
		// An unknown axis code updates only the icon.
		default:
			break;
		}
	}

	/**
	 * Matching is exact and case-sensitive; if several entries match the last one is selected, and
	 * with no match the selection stays. A null name throws NullPointerException.
	 */
	public void setServerName(String serverName){
		for(int i=0; i<serverBox.getItemCount(); i++){
			if(serverName.equals(serverBox.getItemAt(i)))
				serverBox.setSelectedIndex(i);
		}
	}

	/**
	 * Because serverBox is editable, this may return text the user typed rather than a listed
	 * name.
	 */
	public String getServerName(){
		return (String)serverBox.getSelectedItem();
	}

	public void setServerPort(int portID){
		binPortText.setText(String.valueOf(portID));
	}

	/**
	 * Throws NumberFormatException when the port field is not a whole number.
	 */
	public int getServerPort(){
		return Integer.parseInt(binPortText.getText());
	}

	/**
	 * Changes only the toggle's state and calls nothing on theGrail.
	 */
	public void setDrawLabelsButton(boolean state){
		drawLabels.setSelected(state);
	}

	public void setDrawChannelsButton(boolean state){
		drawChannels.setSelected(state);
	}

	/**
	 * Choosing theGrail's own record unlinks everything; choosing another plugin toggles its link
	 * and flips the record's linked flag.
	 */
	public class LinkActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == sessionLinkBox){
				PluginRecord linkTarget = (PluginRecord)sessionLinkBox.getSelectedItem();
    			if(linkTarget!=null){
					if(linkTarget.thePlugin == theGrail){
						theGrail.unlinkAll();
					} else if(linkTarget.thePlugin!=null){
						if(linkTarget.linked)
							theGrail.unlinkTarget(linkTarget.thePlugin);
						else
							theGrail.linkToTarget(linkTarget.thePlugin);
						// The record's flag is flipped after the call so it matches the new link
						// state.
						linkTarget.linked = !linkTarget.linked;
					} else {
						NtNavigator thePlugin = linkTarget.thePlugin;
					}
    			}
    			// The listener is detached while the selection is reset to index 1 so the reset
    			// does not fire this handler again.
    			sessionLinkBox.removeActionListener(this);
				sessionLinkBox.setSelectedIndex(1);
				sessionLinkBox.addActionListener(this);
			}
		}
	}
	
	/**
	 * A real channel choice syncs the Vis box and Color button with that bean; "Select All" or
	 * "Select None" sets every real channel's show flag.
	 */
	public class ChannelsActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == channelsBox){
				ChannelBean c = (ChannelBean)channelsBox.getSelectedItem();
    			if(c!=null){
    				// if they picked select all or select none //
    				if((c.refNum == -2) || (c.refNum == -3)){
    					Vector<ChannelBean> beans = new Vector<ChannelBean>();
    					int numLabels = channelsBox.getItemCount();
    					// The loop skips the three markers at the end: with 5 channels there are 8
    					// items and indices 0 to 4 are changed.
    					for(int i=0; i<(numLabels-3); i++){
							ChannelBean b = (ChannelBean)channelsBox.getItemAt(i);
    						b.setShow(c.refNum==-2);
    						beans.add(b);
    					}
    					// All changed beans are sent to theGrail in one call rather than one by
    					// one.
    					theGrail.channelDataChanged(beans);
    				} else {
    					// Only the controls change here; nothing is sent to theGrail until the
    					// user edits them.
    					showChannels.setSelected(c.show);
    					channelColor.setForeground(c.color);
    				}
    			}
			}
		}
	}
	
	/**
	 * Same behaviour as ChannelsActionListener for labels, with the Dim box also synced.
	 */
	public class LabelsActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == labelsBox){
				LabelBean l = (LabelBean)labelsBox.getSelectedItem();
    			if(l!=null){
    				// if they picked select all or select none //
    				if((l.refNum==-2)
    						|| (l.refNum==-3)){
    					Vector<LabelBean> beans = new Vector<LabelBean>();
    					int numLabels = labelsBox.getItemCount();
    					// As with channels, count minus three covers only real labels.
    					for(int i=0; i<(numLabels-3); i++){
							LabelBean b = (LabelBean)labelsBox.getItemAt(i);
    						b.setShow(l.refNum==-2);
    						beans.add(b);
    					}
    					theGrail.labelDataChanged(beans);
    				} else {
        				showLabels.setSelected(l.show);
        				dimLabels.setSelected(l.dim);
        				labelColor.setForeground(l.color);
    				}
    			}
			}
		}
	}
	
	/**
	 * Forwards the selected transform name to theGrail on every action from transformsBox.
	 */
	public class TransformsActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == transformsBox){
				theGrail.setTransformName((String)transformsBox.getSelectedItem());
			}
		}
	}
	
	/**
	 * Writes the Vis state into the selected bean and sends that bean to theGrail.
	 */
	public class ShowChannelListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == showChannels){
				ChannelBean c = (ChannelBean)channelsBox.getSelectedItem();
    			if(c!=null) {
    				c.show = showChannels.isSelected();
    				theGrail.channelDataChanged(c);
    			}
			}
		}
	}

	/**
	 * Opens a colour dialog for the selected channel and applies the chosen colour to the bean,
	 * the button text and theGrail.
	 */
	public class ColorChannelListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == channelColor){
				ChannelBean c = (ChannelBean)channelsBox.getSelectedItem();
    			if(c!=null) {
    				Color chosen = JColorChooser.showDialog(null, "Choose a color:", channelColor.getBackground());
    				// a cancelled dialog leaves the color unchanged //
    				if(chosen!=null) {
    					// The bean is changed in place, so the combo box renderer shows the new
    					// colour on its next repaint.
    					c.color = chosen;
    					channelColor.setForeground(c.color);
    					theGrail.channelDataChanged(c);
    				}
    			}
			}
		}
	}

	/**
	 * Copies the Vis state into the selected label bean and notifies theGrail.
	 */
	public class ShowLabelListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == showLabels){
				LabelBean c = (LabelBean)labelsBox.getSelectedItem();
    			if(c!=null) {
    				c.show = showLabels.isSelected();
    				theGrail.labelDataChanged(c);
    			}
			}
		}
	}

	/**
	 * Copies the Dim state into the selected label bean; the renderer then halves that label's
	 * brightness.
	 */
	public class DimLabelListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == dimLabels){
				LabelBean c = (LabelBean)labelsBox.getSelectedItem();
    			if(c!=null) {
    				c.dim = dimLabels.isSelected();
    				theGrail.labelDataChanged(c);
    			}
			}
		}
	}

	/**
	 * Same colour flow as ColorChannelListener, applied to the selected label.
	 */
	public class ColorLabelListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == labelColor){
				LabelBean c = (LabelBean)labelsBox.getSelectedItem();
    			if(c!=null) {
    				Color chosen = JColorChooser.showDialog(null, "Choose a color:", labelColor.getBackground());
    				// a cancelled dialog leaves the color unchanged //
    				if(chosen!=null) {
    					c.color = chosen;
    					labelColor.setForeground(c.color);
    					theGrail.labelDataChanged(c);
    				}
    			}
			}
		}
	}

	/**
	 * Each click calls theGrail.showChannels with no argument; the toggle's own state is not
	 * passed.
	 */
	public class DrawChannelsListener implements ActionListener{
		public void actionPerformed(ActionEvent a){
			if(a.getSource() == drawChannels){
				theGrail.showChannels();				
			}
		}
	}

	/**
	 * Each click calls theGrail.showLabels with no argument.
	 */
	public class DrawLabelsListener implements ActionListener{
		public void actionPerformed(ActionEvent a){
			if(a.getSource() == drawLabels){
				theGrail.showLabels();
			}
		}
	}

	public class LoginActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Any JButton source is accepted, and the connection state decides between login and
			// logout.
			if(e.getSource() instanceof JButton){
				if(!theGrail.isConnected()){
					// The destination is whatever the server box holds, listed or typed, and both
					// ports must parse as integers or parseInt throws.
					String destination = (String)serverBox.getSelectedItem();
					TaltenorServerID target = new TaltenorServerID(destination,
							Integer.parseInt(binPortText.getText()),
							Integer.parseInt(xmlPortText.getText()));
					theGrail.login(target);
				} else {
					theGrail.logout();
				}
			}
		}
	}

	/**
	 * Maps the source button to an axis code: sagittal 1, horizontal 2, anything else (coronal) 3.
	 */
	public class AxisActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			int axisChoice = 3;
			Object eventsrc = e.getSource();
			if(eventsrc == sliceSagittal)
				axisChoice = 1;
			else if(eventsrc == sliceHorizontal)
				axisChoice = 2;
			// reset the knife angle and position //
			resetKnife();
			knifeIcon.setAxis(axisChoice);
			knifeIcon.invalidate();
			theGrail.setAxis(axisChoice);
		}
	}

	/**
	 * Renders a PluginRecord as a menu-style row: a blank for no plugin, "Unlink all" for
	 * theGrail, otherwise the plugin name in bold italic when linked.
	 */
	public class LinkCellRenderer 
		extends JMenuItem
		implements ListCellRenderer
	{
		
		private static final long serialVersionUID = 42L;

		public Component getListCellRendererComponent(JList list,
				Object value, 
				int index, 
				boolean isSelected, 
				boolean cellHasFocus)
		{
			if(value instanceof PluginRecord){
				NtNavigator target = ((PluginRecord)value).thePlugin;
				boolean isLinked = ((PluginRecord)value).linked;
				if(target == null)
					setText(" ");
				else if(target==theGrail)
					setText("Unlink all");
				else {
					setText(target.getPluginName());
					// linked targets are shown in bold italic //
					Font theFont = getFont();
					if(isLinked)
						theFont = new Font(theFont.getName(), Font.BOLD | Font.ITALIC, theFont.getSize());
					else
						theFont = new Font(theFont.getName(), Font.PLAIN, theFont.getSize());
					setFont(theFont);
				}
			}
			// Selected rows get a blue background and others white.
			if(isSelected) {
				setBackground(Color.BLUE);
			}
			else setBackground(Color.WHITE);
			if (isSelected) {
				setBackground(Color.BLUE);
			} else {
				setBackground(Color.WHITE);
			}		
			return this;
		}
	}

	/**
	 * LinkAction: menu action that links or unlinks the viewer with a
	 * target plugin; the entry for the viewer itself unlinks all targets.
	 */
	public class LinkAction extends AbstractAction {

		/**
		 * The record this menu entry acts on; its linked flag decides whether a click links or
		 * unlinks.
		 */
		private PluginRecord target;

		public LinkAction(PluginRecord itsTarget){
			target = itsTarget;
			// The title is "-" for a null record, "Unlink all" for theGrail's own record, and the
			// plugin name otherwise.
			String title = "-";
			if(target != null){
				if(target.thePlugin == theGrail)
					title = "Unlink all";
				else if(target.thePlugin!=null)
					title = target.thePlugin.getPluginName();
			}
			putValue(Action.NAME, title);
		}

		/**
		 * Only clicks from a JCheckBoxMenuItem are handled; the checkmark ends selected after
		 * linking and cleared after unlinking.
		 */
		public void actionPerformed(ActionEvent e){
			Object src = e.getSource();
			if(src instanceof JCheckBoxMenuItem){
				// don't allow unlinking self !!
				if(target.thePlugin != theGrail){
					JCheckBoxMenuItem item = (JCheckBoxMenuItem)src;
					// The checkmark is first set to the opposite of the record's flag, then set
					// again after the call.
					item.setSelected(!target.linked);
					if(target.linked){
						theGrail.unlinkTarget(target.thePlugin);
						item.setSelected(false);
					} else {
						theGrail.linkToTarget(target.thePlugin);
						item.setSelected(true);
					}
				} else {
					theGrail.unlinkAll();				
				}

			}
		}
	}

	
	/**
	 * Copies both ports from the first known server whose name matches the selection, ignoring
	 * case; typed names with no match leave the ports as they are.
	 */
	public class ServerActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == serverBox){
				String serverTarget = (String)serverBox.getSelectedItem();
				Iterator<TaltenorServerID> i= knownServers.iterator();
				while(i.hasNext()){
					TaltenorServerID contender = i.next();
					if(serverTarget.equalsIgnoreCase(contender.getServerName())){
						binPortText.setText(String.valueOf(contender.getBinaryPort()));
						xmlPortText.setText(String.valueOf(contender.getXmlPort()));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Ignored while no layer exists; otherwise takes the value from the slider or spinner, syncs
	 * the pair and sends the zoom to theGrail.
	 */
	public class ZoomChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e)
		{
			if(getLayer()!=null){
				Object src = e.getSource();
				int value = 0;
				// A source that is neither JSlider nor JSpinner leaves the value at 0.
				if (src instanceof JSlider) {
					value = ((JSlider)src).getValue();
					} else if (src instanceof JSpinner) {
						value = (Integer)((JSpinner)src).getValue();
					}
				// Writing the value back keeps the slider and spinner showing the same number
				// whichever one moved.
				zoomControl.setValue(value);
				updateValues(false);
				theGrail.setZoom(value);
			}
		}
	}
	
	public class OpacityChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e)
		{
			if(getLayer()!=null){
				Object src = e.getSource();
				int value = 0;
				if (src instanceof JSlider) {
					value = ((JSlider)src).getValue();
					} else if (src instanceof JSpinner) {
						value = (Integer)((JSpinner)src).getValue();
					}
				// The layer's opacity is set directly from the value divided by 100, so 40 becomes
				// 0.4.
				getLayer().setOpacity(value/100.0f);
				opacityControl.setValue(value);
				updateValues(false);
				JViewportManager.repaint();
			}
		}
	}
	
	public class ContrastChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e)
		{
			if(getLayer()!=null){
				Object src = e.getSource();
				int value = 0;
				if (src instanceof JSlider) {
					value = ((JSlider)src).getValue();
					} else if (src instanceof JSpinner) {
						value = (Integer)((JSpinner)src).getValue();
					}
				// Contrast -50 becomes a scale of -0.5 on the active texture slice when one
				// exists.
				if(theGrail.getActiveTextureSlice()!=null) // just in case
					theGrail.getActiveTextureSlice().setContrastScale(value/100.0f);
				contrastControl.setValue(value);
				updateValues(false);
				JViewportManager.repaint();
			}
		}
	}
	
	public class BrightnessChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e)
		{
			if(getLayer()!=null){
				Object src = e.getSource();
				int value = 0;
				if (src instanceof JSlider) {
					value = ((JSlider)src).getValue();
					} else if (src instanceof JSpinner) {
						value = (Integer)((JSpinner)src).getValue();
					}
				// Brightness is applied as a bias of value/100 on the active texture slice, so 20
				// becomes 0.2.
				if(theGrail.getActiveTextureSlice()!=null) // just in case
					theGrail.getActiveTextureSlice().setBrightnessBias(value/100.0f);
				brightnessControl.setValue(value);
				// Unlike the zoom, opacity and contrast listeners, this passes true to
				// updateValues.
				updateValues(true);
				JViewportManager.repaint();
			}
		}
	}
	
	/**
	 * Sends one knife value to theGrail and the icon; the axis code is fixed when makeKnifePanel
	 * creates the listener.
	 */
	public class RotationChangeListener implements ChangeListener {
		protected int itsAxis;
		public RotationChangeListener(int axis){
			itsAxis = axis;
		}
		public void stateChanged(ChangeEvent e)
		{
			Object src = e.getSource();
			JDoubleSliderSpinner theSliderSpinner = null;
			double value = 0;
			// The axis code picks the control whose value is read and rewritten.
			switch(itsAxis){
			case 0: theSliderSpinner = knifePosition; break;
			case 1: theSliderSpinner = knifeXAxis; break;
			case 2: theSliderSpinner = knifeYAxis; break;
			case 3: theSliderSpinner = knifeZAxis; break;
			}
			if (src instanceof JSlider) {
				// Slider positions are integers, so the value is divided by the control's
				// multiplier to get the real number back.
				value = theSliderSpinner.getSlider().getValue()/theSliderSpinner.getMultiplier();
			} else if (src instanceof JSpinner) {
				value = (Double)theSliderSpinner.getSpinner().getValue();
			}
			// Removing this listener during setValue keeps the write-back from firing it again in
			// a loop.
			theSliderSpinner.removeChangeListener(this);
			theSliderSpinner.setValue(value);
			theGrail.setKnifePosition(itsAxis, value);
			knifeIcon.changePosition(itsAxis, value);
			theSliderSpinner.addChangeListener(this);
		}
	}
	
	/**
	 * Zeroes the controls and icon, then tells theGrail each axis is zero.
	 */
	public class KnifeResetActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource() == knifeReset){
				resetKnife();
				// The three rotations are sent first and the offset last.
				theGrail.setKnifePosition(1, 0.0);
				theGrail.setKnifePosition(2, 0.0);
				theGrail.setKnifePosition(3, 0.0);
				theGrail.setKnifePosition(0, 0.0);
			}
		}
	}

	/**
	 * Shows a channel or label bean in its own colour, in bold italic when shown and plain when
	 * hidden; items of other types appear as "Error".
	 */
	public class ChannelsCellRenderer 
		extends JMenuItem
		implements ListCellRenderer
	{	
		private static final long serialVersionUID = 42L;

		public Component getListCellRendererComponent(JList list,
				Object value, 
				int index, 
				boolean isSelected, 
				boolean cellHasFocus)
		{
			String itemName = "Error";
			Font theFont = getFont();
			Color theColor = Color.BLACK;
			boolean show = true;
			boolean dim = false;
			if(value instanceof ChannelBean){
				ChannelBean item = (ChannelBean)value;
				itemName = item.name;
				show = item.show;
				theColor = item.color;
			} else if (value instanceof LabelBean){
				LabelBean item = (LabelBean)value;
				// Marker labels (negative refNum) show only their name; real labels show "abbr:
				// name".
				if(item.refNum < 0)
					itemName = item.name;
				else
					itemName = item.abbr + ": " + item.name;
				show = item.show;
				dim = item.dim;
				theColor = item.color;
			}
			// Show items are bold italic; others are plain, keeping the current font name and
			// size.
			if(show)
				theFont = new Font(theFont.getName(), Font.BOLD | Font.ITALIC, theFont.getSize());
			else
				theFont = new Font(theFont.getName(), Font.PLAIN, theFont.getSize());
			if(dim){ // halve the brightness for dimmed items
				// Only the HSB brightness is halved: brightness 0.8 becomes 0.4 while hue and
				// saturation stay.
				float[] hsb = Color.RGBtoHSB(theColor.getRed(), theColor.getGreen(), theColor.getBlue(), null);
				theColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]/2.0f);			}
			setText(itemName);
			setFont(theFont);
			setForeground(theColor);
			if(isSelected) {
				setBackground(Color.BLUE);
			}
			else setBackground(Color.WHITE);
			return this;
		}
	}

	/**
	 * Opens the given popup menu on any mouse press, placed at the top-left corner of the pressed
	 * component.
	 */
	class PopupListener extends MouseAdapter 
		implements MouseListener
	{		
		private JPopupMenu itsPopup;
		boolean turnItOn = false;
		Object entryobject = null;
		public PopupListener(JPopupMenu popup){
			itsPopup = popup;
		}
		public void mousePressed(MouseEvent e){
			itsPopup.show(e.getComponent(), 0, 0);
		}
	}

    
	/**
	 * Each slider-spinner is resized before the superclass resize runs.
	 */
	@Override
	public void onResize(){ //override if need redrawing on resize
		knifeXAxis.resize();
		knifeYAxis.resize();
		knifeZAxis.resize();
		knifePosition.resize();
		zoomControl.resize();
		opacityControl.resize();
		contrastControl.resize();
		brightnessControl.resize();
		super.onResize();
	}
}
