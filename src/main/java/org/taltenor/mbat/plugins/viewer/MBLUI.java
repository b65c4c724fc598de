/*
 * Builds the Swing control panel for an MBL viewer layer. It holds a data-set chooser, a
 * co-navigation popup, a contour chooser with a color button and a show/hide box, and
 * slider/spinner pairs for section, opacity, contrast and brightness. The constructor fills the
 * set box from the MBL's set-table keys, then makeUI wires every listener and lays the controls
 * out on a grid. Listeners pass user choices to theGrail and repaint through JViewportManager. The
 * frame setters detach frameListener while they change the section control, so that updates made
 * from code do not call back into the MBL.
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
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JSliderSpinner;

/**
 * User interface for the MBL page
 */
public class MBLUI extends JLayerGUI {

	/**
	 * Panel obtained from the base class in makeUI; every control is added to it under a
	 * GridBagLayout.
	 */
	protected JPanel viewerUIRoot = null;
	
	/**
	 * Holds a leading null entry followed by the set IDs in ascending order; the null entry is
	 * dropped on the first real selection.
	 */
	protected JComboBox celloidinBox = new JComboBox();
	
	//Begin Contour-related Components
	protected JComboBox contourBox = new JComboBox();
	/**
	 * Opens a color chooser for whichever contour is currently selected in contourBox.
	 */
	protected JButton contourColor = new JButton("RGB");
	/**
	 * Starts selected; its state is read through isShowingContours, and toggling it only triggers
	 * a repaint.
	 */
	protected CheckBoxGradient showContours = new CheckBoxGradient();
	
	/**
	 * Text that ContoursCellRenderer shows for an empty item; selecting an item equal to it clears
	 * all contours in the MBL.
	 */
	public static String nonSelected = "None selected";
	//End Contour-related Components

	protected JComboBox linksBox = new JComboBox();
	protected LinkActionListener linksBoxListener = null;
	
	/**
	 * Plain label used as a button: any mouse press on it opens coNavPopup at its top-left corner.
	 */
	protected JLabel coNavBox = new JLabel("Co-navigate with:");	
	protected JPopupMenu coNavPopup = new JPopupMenu();
	
	protected JSliderSpinner frameControl = new JSliderSpinner("Section", -1, 10, 1, 1);	
	/**
	 * Kept in a field so the setters can detach and re-attach the same instance around value
	 * changes made from code.
	 */
	protected FrameChangeListener frameListener = null;
	protected JSliderSpinner opacityControl = new JSliderSpinner("Opacity", 0, 100, 100, 1);
	protected JSliderSpinner contrastControl = new JSliderSpinner("Contrast", -100, 100, 0, 1);
	protected JSliderSpinner brightnessControl = new JSliderSpinner("Brightness", -100, 100, 0, 1);
	
	/**
	 * The MBL that this panel drives; every listener below forwards its action to it.
	 */
	protected MBL theGrail = null;
	
	/**
	 * When false, makeUI leaves out the whole contour row.
	 */
	protected boolean doContours = true;
	
	/**
	 * Set-table keys taken from the MBL; setSetID checks membership against them.
	 */
	protected Set<Integer> keys = null;
	
	/**
	 * Replaced on each updateValues call by the MBL's current list of linkable plugins.
	 */
	protected ArrayList<PluginRecord> plugins = new ArrayList<PluginRecord>();
	
	public MBLUI(MBL itsGrail) {
		super(itsGrail);
		theGrail = itsGrail;		
		
		// The keys are copied into an array and sorted, so the box lists IDs in ascending order,
		// e.g. keys {12, 3, 7} appear as 3, 7, 12.
		keys = itsGrail.getSetTable().keySet();
		
		Integer keyA[] = new Integer[keys.size()];
		keyA = keys.toArray(keyA);
		Arrays.sort(keyA);
		
		// The null first entry means no set is chosen at start, so no selection event loads a set
		// before the user picks one.
		celloidinBox.addItem(null);
		for(int i = 0; i < keyA.length; i++) {
			celloidinBox.addItem(keyA[i]);
		}
		
		// makeUI calls updateValues, which reads theGrail, so theGrail must be assigned before
		// this call.
		makeUI();
		
		setIsExpanded(true);
	}
	
	/**
	 * Registers listeners and tooltips, then lays out rows on a grid: set ID, co-navigation, the
	 * optional contour row, then one row each for section, opacity, contrast and brightness.
	 */
	protected void makeUI() {
		celloidinBox.addActionListener(new CelloidinActionListener());		
		celloidinBox.setToolTipText("Selects the MBL data set (Celloidin ID) to view");
		
		coNavBox.setToolTipText("Select other MBL or Taltenor sessions to co-navigate");
		coNavBox.setBorder(BorderFactory.createRaisedBevelBorder());
		// Component.CENTER_ALIGNMENT is 0.5f; the int cast gives 0, which is the value of
		// SwingConstants.CENTER.
		coNavBox.setHorizontalAlignment((int)Component.CENTER_ALIGNMENT);
		coNavBox.setEnabled(true);
		coNavBox.addMouseListener(new PopupListener(coNavPopup));

		contourBox.addActionListener(new ContourActionListener());
		contourBox.setRenderer(new ContoursCellRenderer());
		contourBox.setToolTipText("Select the contours to be drawn on the section");
		
		contourColor.addActionListener(new ColorLabelListener());
		
		showContours.setSelected(true);
		showContours.addActionListener(new DrawChannelsListener());
		showContours.setBackground(new Color(0x00AA00));
		showContours.setMaximumSize(new Dimension(18,18));
		showContours.setMinimumSize(new Dimension(18,18));
		showContours.setPreferredSize(new Dimension(18,18));
		showContours.setToolTipText("Shows or hides the contours");
		
		// The listener is stored in frameListener and registered in the same statement, so later
		// removals find the exact instance.
		frameControl.addChangeListener(frameListener = new FrameChangeListener());
		JSlider theSlider = frameControl.getSlider();
		theSlider.setToolTipText("Selects the section to be displayed");
		JSpinner theSpinner = frameControl.getSpinner();
		theSpinner.setToolTipText("Selects the section to be displayed");
		
		opacityControl.addChangeListener(new OpacityChangeListener());
		theSlider = opacityControl.getSlider();
		theSlider.setToolTipText("Adjusts the opacity of the image");
		theSpinner = opacityControl.getSpinner();
		theSpinner.setToolTipText("Adjusts the opacity of the image");

		contrastControl.addChangeListener(new ContrastChangeListener());
		theSlider = contrastControl.getSlider();
		theSlider.setToolTipText("Adjusts the contrast of the image");
		theSpinner = contrastControl.getSpinner();
		theSpinner.setToolTipText("Adjusts the contrast of the image");

		brightnessControl.addChangeListener(new BrightnessChangeListener());
		theSlider = brightnessControl.getSlider();
		theSlider.setToolTipText("Adjusts the brightness of the image");		
		theSpinner = brightnessControl.getSpinner();
		theSpinner.setToolTipText("Adjusts the brightness of the image");

		viewerUIRoot = getPanelProperties();
		
		viewerUIRoot.setLayout(new GridBagLayout());
		
		// Fills the link list and the co-navigation popup before the grid is built.
		updateValues(true);
		
		// Rows follow one pattern: a narrow label in column 0, a wide control spanning columns 1
		// and 2, and an extra control in column 3.
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		
		gc.gridy = 0;
		gc.weightx = 0.01;
		gc.gridx = 0;
		viewerUIRoot.add(new JLabel("Set ID"), gc);

		gc.gridx++;
		gc.weightx = 1;
		gc.gridwidth = 2;
		viewerUIRoot.add(celloidinBox, gc);
		gc.gridwidth = 1;
		
		// The co-navigation label sits alone in column 2 of the second row; the later weightx of 1
		// overrides the 0.01 set just before it.
		gc.gridy++;
		gc.weightx = 0.01;
		gc.gridx = 2;
		gc.weightx = 1;
		gc.gridwidth = 1;
		viewerUIRoot.add(coNavBox, gc);
		gc.gridwidth = 1;
		
		// Contour row: label in column 0, chooser across columns 1 and 2, color button in column
		// 3, show/hide box in column 4.
		if(doContours) {
			gc.gridy++;
			gc.gridx = 0;
			viewerUIRoot.add(new JLabel("show contours:"), gc);
			gc.gridx++;
			gc.gridwidth = 2;
			viewerUIRoot.add(contourBox, gc);
			gc.gridx += 2;
			gc.gridwidth = 1;
			viewerUIRoot.add(contourColor, gc);
			gc.gridx++;
			viewerUIRoot.add(showContours, gc);
		}
		
		gc.gridy++;
		gc.weightx = 0.01;
		gc.gridx = 0;
		viewerUIRoot.add(frameControl.getLabel(), gc);
		// A slider weight of 0.9 against 0.01 for its label and spinner gives the slider almost
		// all of the extra width.
		gc.weightx = 0.9;
		gc.gridx++;
		gc.gridwidth = 2;
		viewerUIRoot.add(frameControl.getSlider(), gc);
		gc.weightx = 0.01;
		gc.gridx += 2;
		viewerUIRoot.add(frameControl.getSpinner(), gc);
		
		gc.gridy++;
		gc.weightx = 0.01;
		gc.gridx = 0;
		// gridwidth is reset here because the previous row left it at 2.
		gc.gridwidth = 1;
		viewerUIRoot.add(opacityControl.getLabel(), gc);
		gc.weightx = 0.9;
		gc.gridx++;
		gc.gridwidth = 2;
		viewerUIRoot.add(opacityControl.getSlider(), gc);
		gc.weightx = 0.01;
		gc.gridx += 2;
		viewerUIRoot.add(opacityControl.getSpinner(), gc);
		
		gc.gridy++;
		gc.weightx = 0.01;
		gc.gridx = 0;
		gc.gridwidth = 1;
		viewerUIRoot.add(contrastControl.getLabel(), gc);
		gc.weightx = 0.9;
		gc.gridx++;
		gc.gridwidth = 2;
		viewerUIRoot.add(contrastControl.getSlider(), gc);
		gc.weightx = 0.01;
		gc.gridx += 2;
		viewerUIRoot.add(contrastControl.getSpinner(), gc);
		
		gc.gridy++;
		gc.weightx = 0.01;
		gc.gridx = 0;
		gc.gridwidth = 1;
		viewerUIRoot.add(brightnessControl.getLabel(), gc);
		gc.weightx = 0.9;
		gc.gridx++;
		gc.gridwidth = 2;
		viewerUIRoot.add(brightnessControl.getSlider(), gc);
		gc.weightx = 0.01;
		gc.gridx += 2;
		viewerUIRoot.add(brightnessControl.getSpinner(), gc);
	}
	
	public boolean isShowingContours() {
		return showContours.isSelected();
	}
	
	/**
	 * Rebuilds the contour list from the map's keys, which a TreeMap yields in ascending order.
	 * All action listeners are detached first, so clearing and refilling the list does not reach
	 * ContourActionListener, which would toggle contour states. They are re-attached in their
	 * original order at the end.
	 */
	public void updateContourBox(TreeMap<String,Polygon> theContours) {
		ActionListener listeners[] = contourBox.getActionListeners();
		for(int index = 0; index < listeners.length; index++) {
			contourBox.removeActionListener(listeners[index]);
		}
		// The current name is read before the list is cleared so it can be restored afterwards.
		String currName = (String)contourBox.getSelectedItem();
		
		contourBox.removeAllItems();
		// The null first entry is drawn by ContoursCellRenderer as the nonSelected text.
		contourBox.addItem(null);
		
		// Fill it...
		Set<String> cNames = theContours.keySet();
		Iterator<String> i = cNames.iterator();
		while(i.hasNext()) {
			contourBox.addItem(i.next());
		}
		
		
		// The old name is reselected only if it is still a key of the new map; the scan starts at
		// 1 to skip the null entry.
		if(currName != null) {
			if(theContours.containsKey(currName)) {
				for(int k = 1; k < contourBox.getItemCount(); k++) {
					String item = (String)contourBox.getItemAt(k);
					if(item != null && item.equals(currName)) {
						contourBox.setSelectedItem(item);
					}
				}
			}
		}
		
		for(int index = 0; index < listeners.length; index++) {
			contourBox.addActionListener(listeners[index]);
		}
	}
	
	/**
	 * Returns whether theSet is a known key, and selects the matching entry if one exists.
	 * Changing the selection fires CelloidinActionListener, which loads the set and disables the
	 * box. theSet must not be null, because equals is called on it.
	 */
	public boolean setSetID(Integer theSet) {
		boolean result = keys.contains(theSet);		
		
		for(int i = 0; i < celloidinBox.getItemCount(); i++) {
			if(theSet.equals(celloidinBox.getItemAt(i))){
				celloidinBox.setSelectedIndex(i);
			}
		}
		
		return result;
	}
	
	/**
	 * Only enables or disables the box; CelloidinActionListener also disables it after the first
	 * load.
	 */
	public void freezeSetSelection(boolean freezeIt) {
		celloidinBox.setEnabled(!freezeIt);
	}
	
	/**
	 * Sets the section without notifying the MBL, because frameListener is detached around
	 * setValue. The return value only reports whether frame lies within the slider's range; with
	 * limits 0 to 20 and frame 25 it returns false, but setValue(25) is still called.
	 */
	public boolean setFrameID(int frame) {
				
		frameControl.getSlider().removeChangeListener(frameListener);
		frameControl.getSpinner().removeChangeListener(frameListener);
		
		boolean result = true;
		if(frame >= frameControl.getSlider().getMinimum() 
		&& frame <= frameControl.getSlider().getMaximum()) {
			result = true;
		} else {
			result = false;
		}
		
		frameControl.setValue(frame);
		
		frameControl.addChangeListener(frameListener);
		
		return result;
	}
	
	/**
	 * The slider is the source of truth for the current section.
	 */
	public int getFrameID() {
		int result = frameControl.getSlider().getValue();

		return result;
	}
	
	/**
	 * The maximum is set through the JSliderSpinner, while the minimum is set directly on the
	 * slider and on the spinner's SpinnerNumberModel, a cast that assumes the spinner uses that
	 * model. frameListener is detached so that changing the limits, which can move the value, does
	 * not select a frame in the MBL.
	 */
	public void setFrameLimits(int min, int max) {

		frameControl.getSlider().removeChangeListener(frameListener);
		frameControl.getSpinner().removeChangeListener(frameListener);

		frameControl.setMaximum(max);
		frameControl.getSlider().setMinimum(min);
		((SpinnerNumberModel)frameControl.getSpinner().getModel()).setMinimum(min);
		

		frameControl.addChangeListener(frameListener);
	}
	
	/**
	 * Rebuilds linksBox and coNavPopup from getLinkablePlugins. A record with a plugin becomes a
	 * checkbox item driven by a LinkAction; a record with a null plugin becomes a separator. The
	 * record holding theGrail itself is left unchecked and does not count toward hasLinked.
	 */
	@Override
	public void updateValues(boolean updateFromModel) {
		super.updateValues(updateFromModel);

		linksBox.removeActionListener(linksBoxListener);
		plugins.clear();
		linksBox.removeAllItems();
		coNavPopup.removeAll();
		plugins = theGrail.getLinkablePlugins();
		// hasLinked decides whether the popup's first entry is enabled. That entry is cast to
		// JCheckBoxMenuItem, so the first record must have a plugin, and the list must not be
		// empty.
		boolean hasLinked = false;
		Iterator<PluginRecord> i = plugins.iterator();
		while(i.hasNext()) {
			PluginRecord pr = i.next();
			linksBox.addItem(pr);

			if(pr.thePlugin != null) {
				JCheckBoxMenuItem jcb = new JCheckBoxMenuItem(new MBLUI.LinkAction(pr));
				
				if(pr.thePlugin != theGrail) {
					jcb.setSelected(pr.linked);
					hasLinked |= pr.linked;
				}
				
				coNavPopup.add(jcb);
			} else {
				coNavPopup.addSeparator();
			}
		}
				
		((JCheckBoxMenuItem)coNavPopup.getComponent(0)).setEnabled(hasLinked);		

		// Selecting index 1 needs at least two records; the listener is re-attached only after
		// this, so the reset fires nothing.
		linksBox.setSelectedIndex(1);
		linksBox.addActionListener(linksBoxListener);
	}
	
	/**
	 * Each slider/spinner pair is resized before the base class handles the resize.
	 */
	@Override
	public void onResize() {
		frameControl.resize();
		opacityControl.resize();
		contrastControl.resize();
		brightnessControl.resize();

		super.onResize();
	}

	/**
	 * On the first non-null choice it removes the null placeholder, asks the MBL to load that set,
	 * and disables the box, so a set is chosen once unless freezeSetSelection(false) enables it
	 * again.
	 */
	public class CelloidinActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == celloidinBox) {
				if(celloidinBox.getSelectedItem() != null) {
					if(celloidinBox.getItemAt(0) == null) {
						celloidinBox.removeItemAt(0);
					}
					theGrail.selectMBLSet((Integer)celloidinBox.getSelectedItem());			
					celloidinBox.setEnabled(false);
				}
			}		
		} 		
	}

	/**
	 * Only repaints the viewports; the checkbox state itself is read through isShowingContours.
	 */
	public class DrawChannelsListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == showContours) {
				JViewportManager.repaint();
			}
			
		}
	}
	
	/**
	 * Selecting a contour name flips that contour's state in the MBL, e.g. a shown contour "A"
	 * becomes hidden. An item equal to nonSelected clears all contours instead. The null
	 * placeholder is removed after the first real choice.
	 */
	public class ContourActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == contourBox) {
				if(contourBox.getSelectedItem() != null) {
					if(contourBox.getItemAt(0) == null) {
						contourBox.removeItemAt(0);
					}
										
					String cName = (String)contourBox.getSelectedItem();
					if(cName.equals(MBLUI.nonSelected)) {
						theGrail.clearContours();
					} else {
						boolean state = theGrail.getContourState(cName);
						theGrail.setContourState(cName, !state);	
					}
					JViewportManager.repaint();

				}
			}
		}
	}
	
	/**
	 * Opens a color dialog seeded with the contour's current color and stores the returned value
	 * for that contour.
	 */
	public class ColorLabelListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == contourColor) {
				String c = (String) contourBox.getSelectedItem();
				if(c != null) {
					// This local variable shadows the contourColor button field within the block.
					Color contourColor = theGrail.getContourColor(c);			
					contourColor = JColorChooser.showDialog(null, "Choose a color:", contourColor);
					theGrail.setContourColor(c, contourColor);
					JViewportManager.repaint();
				}
			}			
		}
		
	}
	
	/**
	 * Opens the given popup at the top-left corner of whichever component received the mouse
	 * press, for any mouse button.
	 */
	class PopupListener extends MouseAdapter implements MouseListener {
		private JPopupMenu itsPopup;
		boolean turnItOn = false;
		Object entryobject = null;
	    public PopupListener(JPopupMenu popup) {
	        itsPopup = popup;
	    }
	
	    public void mousePressed(MouseEvent e) {
	    	   itsPopup.show(e.getComponent(), 0, 0);
	    }
	    
	}
	
	/**
	 * Menu title: "Unlink all" for the record holding theGrail, the plugin's name for other
	 * plugins, and "-" for a null record.
	 */
	public class LinkAction extends AbstractAction {
		private PluginRecord target = null;
		public LinkAction(PluginRecord itsTarget) {
			target = itsTarget;
			String title = "-";
			if(target != null) {
				if(target.thePlugin == theGrail) {
					title = "Unlink all";
				} else if(target.thePlugin != null) {
					title = target.thePlugin.getPluginName();
				}
			}
			putValue(NAME, title);
		}
		
		/**
		 * For another plugin, it unlinks when target.linked is true and links otherwise, then sets
		 * the checkbox to match the new state; the record holding theGrail unlinks everything.
		 */
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if(src instanceof JCheckBoxMenuItem) {
				
				if(target.thePlugin != theGrail) {
					JCheckBoxMenuItem item = (JCheckBoxMenuItem)src;
					item.setSelected(!target.linked);
					if(target.linked) {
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
	 * Acts on a linksBox choice: the record holding theGrail unlinks all, another plugin toggles
	 * its link and flips the record's linked flag, and a null-plugin spacer does nothing. The
	 * selection is then reset to index 1 with this listener detached, so the reset does not
	 * trigger a second toggle.
	 */
	public class LinkActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == linksBox) {
				PluginRecord linkTarget = (PluginRecord) linksBox.getSelectedItem();
				if(linkTarget != null) {
					if(linkTarget.thePlugin == theGrail) {
						theGrail.unlinkAll();
					} else {
						if(linkTarget.thePlugin != null) {
							if(linkTarget.linked) {
								theGrail.unlinkTarget(linkTarget.thePlugin);
							} else {
								theGrail.linkToTarget(linkTarget.thePlugin);
							}
							linkTarget.linked = !linkTarget.linked;
						} else {
							NtNavigator thePlugin = linkTarget.thePlugin;
							// Do nothing for now (this is a visual spacer)
						}
					}
				}
				linksBox.removeActionListener(this);
				linksBox.setSelectedIndex(1);
				linksBox.addActionListener(this);				
			}
		}
		
	}
	
	/**
	 * Draws a PluginRecord as a blank for a spacer, "Unlink all" for theGrail, or the plugin name
	 * in bold italic when linked and plain when not; the background is blue when selected and
	 * white otherwise.
	 */
	public class LinkCellRenderer extends JMenuItem implements ListCellRenderer {
	    
		/**
		 * serial version
		 */
		private static final long serialVersionUID = 42L;
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	        
	    	
	    	if(value instanceof PluginRecord) {
	    		NtNavigator target = ((PluginRecord)value).thePlugin;
	    		boolean isLinked = ((PluginRecord)value).linked;
	    		if(target == null) {
	    			setText(" ");
	    		} else if(target == theGrail) {
	    			setText("Unlink all");
	    		} else {
	    			setText(target.getPluginName());
	    		    
	    			Font theFont = getFont();
	    			if(isLinked) {
	    				theFont = new Font(theFont.getName(), Font.BOLD + Font.ITALIC, theFont.getSize());
	    			} else {
	    				theFont = new Font(theFont.getName(), Font.PLAIN, theFont.getSize());
	    			}
	    			setFont(theFont);
	    		}
	    	}
	    	
	        if (isSelected) {
	            setBackground(Color.BLUE);
	        } else {
	            setBackground(Color.WHITE);
	        }
	        
	        return this;
		}
	    
	}
	
	/**
	 * Acts only once the layer exists. It reads the value from whichever widget fired, syncs both
	 * widgets with itself detached so they do not echo back, sets knife position 0 to the value,
	 * re-attaches, and then selects that frame in the MBL.
	 */
	public class FrameChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(getLayer() != null) {
				Object src = e.getSource();
				int value = 0;
				if(src instanceof JSlider) {
					value = ((JSlider)src).getValue();
				} else if(src instanceof JSpinner) {
					value = (Integer)((JSpinner)src).getValue();
				}		
				
				
				frameControl.getSlider().removeChangeListener(this);
				frameControl.getSpinner().removeChangeListener(this);

				frameControl.setValue(value);
				theGrail.setKnifePosition(0, value);
				
				frameControl.addChangeListener(this);				
				
				theGrail.selectMBLFrame(value);
			}
		}
	}
	
	public class OpacityChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(getLayer() != null) {
				Object src = e.getSource();
				int value = 0;
				if(src instanceof JSlider) {
					value = ((JSlider)src).getValue();
				} else if(src instanceof JSpinner) {
					value = (Integer)((JSpinner)src).getValue();
				}	
				
				// The 0 to 100 control maps to a layer opacity from 0 to 1, e.g. 75 gives 0.75f.
				getLayer().setOpacity(((float)value) / 100.0f);
				
				opacityControl.setValue(value);
				// updateValues(false) also rebuilds the link list and the co-navigation popup on
				// every opacity change.
				updateValues(false);
				
				JViewportManager.repaint();
			}
		}
	}

	public class ContrastChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(getLayer() != null) {
				Object src = e.getSource();
				int value = 0;
				if(src instanceof JSlider) {
					value = ((JSlider)src).getValue();
				} else if(src instanceof JSpinner) {
					value = (Integer)((JSpinner)src).getValue();
				}	
				
				// Contrast from -100 to 100 maps to a scale from -1 to 1, e.g. -50 gives -0.5f;
				// the scale is applied only when an active texture slice exists.
				if(theGrail.getActiveTextureSlice() != null) {
					theGrail.getActiveTextureSlice().setContrastScale(((float)value) / 100.0f);
				}
				
				contrastControl.setValue(value);
				updateValues(false);
				
				JViewportManager.repaint();
			}
		}
	}
	
	public class BrightnessChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(getLayer() != null) {
				Object src = e.getSource();
				int value = 0;
				if(src instanceof JSlider) {
					value = ((JSlider)src).getValue();
				} else if(src instanceof JSpinner) {
					value = (Integer)((JSpinner)src).getValue();
				}	
				
				// Brightness maps like contrast, e.g. 20 gives a bias of 0.2f. Unlike the opacity
				// and contrast listeners, this one calls updateValues(true).
				if(theGrail.getActiveTextureSlice() != null) {
					theGrail.getActiveTextureSlice().setBrightnessBias(((float)value) / 100.0f);
				}
				
				brightnessControl.setValue(value);
				updateValues(true);
				
				JViewportManager.repaint();
			}
		}
	}
	
	/**
	 * For a String item, a shown contour is drawn in bold italic in its MBL color, and a hidden
	 * one in plain black. A non-string item such as the null placeholder keeps show true and has
	 * empty text, so it is drawn as nonSelected in bold italic with a white foreground.
	 */
	public class ContoursCellRenderer extends JMenuItem implements ListCellRenderer {
	    
		/**
		 * serial version
		 */
		private static final long serialVersionUID = 42L;
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String item = "";
			Font theFont = getFont();
			Color theColor = Color.BLACK;
			
			boolean show = true;
			boolean dim = false;
	    	if(value instanceof String) {
	    		item = (String)value;
	    		show = theGrail.getContourState(item);
	    		if(show) {
	    			theColor = theGrail.getContourColor(item);
	    		}
		    }
			
	    	if(show) {
				theFont = new Font(theFont.getName(), Font.BOLD + Font.ITALIC, theFont.getSize());						
	    	} else {
    			theFont = new Font(theFont.getName(), Font.PLAIN, theFont.getSize());
    		}    	
	        
	        if(item.isEmpty()) {
	        	item = MBLUI.nonSelected;
	        	theColor = Color.WHITE;
	        }
	    	setText(item);
	        
	    	setFont(theFont);
	        setForeground(theColor);

	        if (isSelected) {
	            setBackground(Color.BLUE);
	        } else {
	            setBackground(Color.WHITE);
	        }
	        
	        return this;
		}
	    
	}
	
}
