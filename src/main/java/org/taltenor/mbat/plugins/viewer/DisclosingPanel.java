/*
 * Panel with a 16-pixel toggle button on the west, a title in the centre and the disclosed content
 * on the south, all set non-opaque. The toggle starts selected and reports its item changes to the
 * listener passed in. disclosePanel shows or hides the content, syncs the toggle, and asks the
 * nearest enclosing JControlPanelLayers.LayersTable to update its selected rows. hidePanel does
 * only the first two steps.
 */
package org.taltenor.mbat.plugins.viewer;

import zenlaLix.JControlPanelLayers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This panel lets the user show or hide another panel with a button.  The other panel
 * is the content.
 */
public class DisclosingPanel extends JPanel {
	protected JToggleButton itsExpander;
	protected JPanel itsContent;
	
	public DisclosingPanel(JPanel panelToDisclose, JLabel itsTitle, TaltenorUI.ItemListenerExpanded itsListener) {
		super();
		setLayout(new BorderLayout(15,0));
		setOpaque(false);

    	panelToDisclose.setOpaque(false);
    	itsTitle.setOpaque(false);

		JToggleButton tb = new JToggleButton();
		tb.setOpaque(false);
		tb.setFocusable(false);
		tb.addItemListener(itsListener);

		tb.setIcon(new ImageIcon(this.getClass().getResource("/net/belvetor/common/resources/icons/collapsed.png")));
        tb.setSelectedIcon(new ImageIcon(this.getClass().getResource("/net/belvetor/common/resources/icons/expanded.png")));

		Dimension dim = new Dimension(16, 16);
		tb.setMinimumSize(dim);
		tb.setPreferredSize(dim);
		tb.setMaximumSize(dim);
		// Selected shows the expanded icon.
		tb.setSelected(true); 
		itsExpander = tb;
		add(tb, BorderLayout.WEST);

		add(itsTitle, BorderLayout.CENTER);

		itsContent = panelToDisclose;
		add(panelToDisclose, BorderLayout.SOUTH);
	}
	
	public JToggleButton getDiscloser() {
		return itsExpander;
	}
	
	/**
	 * Enable or disable the content panel visibility.
	 * 
	 * @param showIt If true, the content panel is to be shown.
	 * @return boolean containing state before method invoked.
	 */
	public boolean disclosePanel(boolean showIt) {
		boolean result = itsContent.isVisible();
		itsContent.setVisible(showIt);
		// Changing the selection fires an ItemEvent to the listener given to the constructor, but
		// only when the state actually changes.
		itsExpander.setSelected(showIt);

		Container parent = itsContent;
		// Walks up the ancestors and stops after the first LayersTable, or at the top of the tree
		// if there is none.
		while (parent != null) {
			parent = parent.getParent();
			if ((Object) parent instanceof JControlPanelLayers.LayersTable) {
				((JControlPanelLayers.LayersTable)(Object)parent).updateSelectedRows();
				parent = null;
			}
			
		}
		
		// Returns the content's visibility from before this call.
		return result;
	}
	
	public void hidePanel() {
		itsExpander.setSelected(false);
		itsContent.setVisible(false);
	}
	
	public JPanel getContent() {
		return itsContent;
	}
	
	public void setBackgroundColor(Color bgColor) {
		setBackground(bgColor);
		itsContent.setBackground(bgColor);
	}
}
