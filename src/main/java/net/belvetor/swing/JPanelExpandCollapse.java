/*
 * Lays out a two-row GridBagLayout: the toggle, title label and toolbar panel on row 0, and the
 * subpanel on row 1, spanning from column 1 to the end. The toggle's item listener hides or shows
 * the subpanel. setPanel and setPanelToolbar swap components in place with matching constraints
 * and revalidate. Opacity is turned off on the panel and its parts so the parent's background
 * shows through.
 */
package net.belvetor.swing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A panel with a title row (expand/collapse toggle, label, toolbar) that
 * hides and displays a subpanel below it.
 */
public class JPanelExpandCollapse extends JPanel {

	private JToggleButton	m_buttontoggleExpanded;
	private JLabel				m_labelName;
	private JPanel				m_panel;
	private JPanel				m_panelToolbar;

	/**
	 * Reads m_panel each time an event arrives, so after setPanel it toggles the replacement
	 * panel. SELECTED shows the panel and DESELECTED hides it.
	 */
	public class ItemListenerExpanded implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			boolean bIsExpanded = e.getStateChange() == ItemEvent.SELECTED;
			m_panel.setVisible(bIsExpanded);
		}
	}

	public JPanelExpandCollapse() {
		this("");
	}

	/**
	 * Creates this panel with the given title.
	 * @param sTitle
	 *            Title shown next to the expand/collapse toggle
	 */
	public JPanelExpandCollapse(String sTitle) {
		m_buttontoggleExpanded = new JToggleButton("");
		m_labelName = new JLabel("");
		m_panel = new JPanel();
		m_panelToolbar = new JPanel();

		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

		m_panelToolbar.setOpaque(false);
		m_panel.setOpaque(false);
		m_labelName.setOpaque(false);

		setTitle(sTitle);

		m_buttontoggleExpanded.setFocusable(false);
		m_buttontoggleExpanded.addItemListener(new ItemListenerExpanded());
		// Both icons are loaded from the classpath. The selected icon is shown while the panel is
		// expanded.
		m_buttontoggleExpanded.setIcon(new ImageIcon(getClass()
			.getResource("/net/belvetor/common/resources/icons/collapsed.png")));
		m_buttontoggleExpanded.setSelectedIcon(new ImageIcon(getClass()
			.getResource("/net/belvetor/common/resources/icons/expanded.png")));
		// Fixing the minimum, preferred and maximum sizes at 16x16 keeps the layout from resizing
		// the toggle.
		Dimension dim = new Dimension(16, 16);
		m_buttontoggleExpanded.setMinimumSize(dim);
		m_buttontoggleExpanded.setPreferredSize(dim);
		m_buttontoggleExpanded.setMaximumSize(dim);
		m_buttontoggleExpanded.setToolTipText("Expand/Collapse Layer Properties");
		m_buttontoggleExpanded.setAlignmentX(0.5f);
		m_buttontoggleExpanded.setAlignmentY(0.5f);

		setLayout(new GridBagLayout());

		int nRow = 0;

		GridBagConstraints cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.NONE;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0.0;
		add(m_buttontoggleExpanded, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.LINE_START;
		// Because cc is reused, these insets also carry over to the toolbar in column 2, which
		// gets the same left gap of 10.
		cc.insets = new Insets(0, 10, 0, 0);
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.weightx = 1.0;
		add(m_labelName, cc);

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.LINE_END;
		cc.gridx = 2;
		cc.gridy = nRow;
		cc.weightx = 1.0;
		add(m_panelToolbar, cc);

		nRow++;
		cc.fill = GridBagConstraints.BOTH;
		cc.anchor = GridBagConstraints.CENTER;
		cc.gridx = 1;
		cc.gridy = nRow;
		// The subpanel is given the toggle's state below, since no event fires until the toggle is
		// first changed.
		cc.gridwidth = GridBagConstraints.REMAINDER; // end row
		cc.weightx = 1.0;
		cc.insets = new Insets(5, 10, 5, 0);
		add(m_panel, cc);
		m_panel.setVisible(m_buttontoggleExpanded.isSelected());
	}

	public JToggleButton getButtonToggleExpanded() {
		return m_buttontoggleExpanded;
	}

	public JLabel getLabel() {
		return m_labelName;
	}

	public JPanel getPanel() {
		return m_panel;
	}

	public void setTitle(String sTitle) {
		m_labelName.setText(sTitle);

		// change size
		revalidate();
	}

	public void setPanel(JPanel panel) {
		remove(m_panel);
		m_panel = panel;
		m_panel.setOpaque(false);
		// The new panel takes the toggle's current state, so swapping panels keeps the expanded or
		// collapsed look.
		m_panel.setVisible(m_buttontoggleExpanded.isSelected());

		GridBagConstraints cc = new GridBagConstraints();
		int nRow = 1;
		cc.fill = GridBagConstraints.BOTH;
		cc.anchor = GridBagConstraints.CENTER;
		cc.gridx = 1;
		cc.gridy = nRow;
		// Spans four columns from column 1, covering the label and toolbar columns as the
		// constructor's end-of-row span does.
		cc.gridwidth = 4;
		cc.weightx = 1.0;
		cc.insets = new Insets(5, 10, 5, 0);
		add(m_panel, cc);

		// change size
		revalidate();
	}

	public void setPanelToolbar(JPanel panelToolbar) {
		remove(m_panelToolbar);
		m_panelToolbar = panelToolbar;
		m_panelToolbar.setOpaque(false);

		// These are fresh constraints, so the replacement toolbar has no insets.
		GridBagConstraints cc = new GridBagConstraints();
		int nRow = 0;

		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.LINE_END;
		cc.gridx = 2;
		cc.gridy = nRow;
		cc.weightx = 1.0;
		cc.gridwidth = GridBagConstraints.REMAINDER;
		add(m_panelToolbar, cc);

		revalidate();
	}

}
