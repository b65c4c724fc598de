/*
 * Extends the 2D layer property panel with 3D controls: a colormap combo box filled from the
 * transfer-function presets, an origin-display checkbox, and, if the layer supports reorientation,
 * a collapsible row of seven rotation buttons. Each control's listener writes to the JLayerImage3D
 * layer and then triggers a viewport repaint. When the layer is active and a layer table exists,
 * the listener also carries the change to linked layers. updateValues ties each control's enabled
 * state to layer visibility and can reload the origin flag from the layer. The rotation icons are
 * static, so they are loaded once and shared by every instance.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLTransferFunction;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewport;
import zenlaLix.JViewportManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.belvetor.common.constants.Icon;
import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JPanelExpandCollapse;

@SuppressWarnings( //$NON-NLS-1$
{ "serial" })
public class JLayerGUI3D extends JLayerGUI2D {

	// The layer passed in is also what getLayer() returns in the listeners below, which cast it
	// back to JLayerImage3D.
	public JLayerGUI3D(final JLayerImage3D layer_) {
		super(layer_);
		m_comboboxColormap = new JComboBox();

		m_labelColormap = new JLabel("Colormap "); //$NON-NLS-1$

		// m_checkboxShowOrigin is already set by its field initializer here, because initializers
		// run once super(layer_) has returned.
		m_checkboxShowOrigin.setText("Display Origin"); //$NON-NLS-1$
		m_checkboxShowOrigin.setBackground(new Color(0x00AA00));
		m_checkboxShowOrigin.setMaximumSize(new Dimension(16, 16));
		m_checkboxShowOrigin.setMinimumSize(new Dimension(16, 16));
		m_checkboxShowOrigin.setPreferredSize(new Dimension(16, 16));
		m_checkboxShowOrigin.setModifyTextColorByButtonState(false);
		m_checkboxShowOrigin.setSelected(true);
		m_checkboxShowOrigin
				.addActionListener(new ActionListenerShowOrigin());

		final GridBagConstraints cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;

		// Starting at 7 and incrementing puts the colormap label and combo box on gridy 8 and the
		// origin checkbox on gridy 9.
		int nRow = 7;
		nRow++;
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0.0D;
		getPanelPropertiesLayerGUI2D().add(m_labelColormap, cc);
		cc.gridx = 1;
		cc.gridy = nRow;
		// The constraints object is reused, so this gridwidth of 2 and the HORIZONTAL fill also
		// apply to the checkbox added at gridy 9.
		cc.gridwidth = 2;
		cc.weightx = 1.0D;
		getPanelPropertiesLayerGUI2D().add(m_comboboxColormap, cc);

		nRow++;
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0.0D;
		getPanelPropertiesLayerGUI2D().add(m_checkboxShowOrigin, cc);

		// Items are added before the listener is attached, so the automatic selection of the first
		// item does not reach the layer.
		for (final dlGLTransferFunction.PRESET p : dlGLTransferFunction.PRESET.values()) {
			m_comboboxColormap.addItem(p);
		}
		m_comboboxColormap.addActionListener(new ActionListenerComboBoxLabel());
		// The listener is already attached, so this selection fires ActionListenerComboBoxLabel,
		// which writes the preset back to the layer, marks its LUT dirty and repaints.
		m_comboboxColormap.setSelectedItem(layer_.getPresetTransferFunction());
		m_labelColormap.setToolTipText("Choose the colormap to apply"); //$NON-NLS-1$

		if (layer_.getSupportsReorientation()) {

			// Only the first icon is tested because all fourteen are assigned together in this
			// block, so one null check covers the set.
			if (null == m_icon_Y_PLUS) {
				m_icon_Y_PLUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Y_plus.png"));
				m_icon_Y_PLUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Y_plus_hover.png"));
				m_icon_Y_MINUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Y_minus.png"));
				m_icon_Y_MINUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Y_minus_hover.png"));

				m_icon_X_PLUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_X_plus.png"));
				m_icon_X_PLUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_X_plus_hover.png"));
				m_icon_X_MINUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_X_minus.png"));
				m_icon_X_MINUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_X_minus_hover.png"));

				m_icon_Z_PLUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Z_plus.png"));
				m_icon_Z_PLUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Z_plus_hover.png"));
				m_icon_Z_MINUS = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Z_minus.png"));
				m_icon_Z_MINUS_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_Z_minus_hover.png"));

				m_icon_RESET = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube.png"));
				m_icon_RESET_HOVER = new ImageIcon(
						this
								.getClass()
								.getResource(
										"/net/belvetor/common/resources/icons/cube_hover.png"));
			}

			final JPanel panelOrientation = new JPanel();
			m_panelExpandOrientation = createJPanelExpandCollapseFactory();
			m_panelExpandOrientation.setTitle("Orientation");
			m_panelExpandOrientation.setPanel(panelOrientation);

			// Every rotation button is sized 32 by 32 pixels.
			final Dimension dimension = new Dimension(32, 32);

			m_buttonRotateRight = new JButton(
					"->");
			Icon.initButton(m_buttonRotateRight, m_icon_Y_PLUS, null,
					dimension);
			m_buttonRotateRight.setToolTipText("Rotate Right");
			m_buttonRotateRight.setContentAreaFilled(false);
			m_buttonRotateRight.setBorderPainted(false);
			m_buttonRotateRight.setRolloverIcon(m_icon_Y_PLUS_HOVER);

			m_buttonRotateLeft = new JButton(
					"<-");
			Icon.initButton(m_buttonRotateLeft, m_icon_Y_MINUS, null,
					dimension);
			m_buttonRotateLeft.setToolTipText("Rotate Left");
			m_buttonRotateLeft.setContentAreaFilled(false);
			m_buttonRotateLeft.setBorderPainted(false);
			m_buttonRotateLeft.setRolloverIcon(m_icon_Y_MINUS_HOVER);

			// Pitch up uses the X-minus icon and pitch down the X-plus icon. Likewise, roll right
			// uses Z-minus and roll left Z-plus.
			m_buttonRotateUp = new JButton(
					"Pitch Up");
			Icon.initButton(m_buttonRotateUp, m_icon_X_MINUS, null, dimension);
			m_buttonRotateUp.setToolTipText("Pitch Up");
			m_buttonRotateUp.setContentAreaFilled(false);
			m_buttonRotateUp.setBorderPainted(false);
			m_buttonRotateUp.setRolloverIcon(m_icon_X_MINUS_HOVER);

			m_buttonRotateDown = new JButton(
					"Pitch Down");
			Icon.initButton(m_buttonRotateDown, m_icon_X_PLUS, null, dimension);
			m_buttonRotateDown.setToolTipText("Pitch Down");
			m_buttonRotateDown.setContentAreaFilled(false);
			m_buttonRotateDown.setBorderPainted(false);
			m_buttonRotateDown.setRolloverIcon(m_icon_X_PLUS_HOVER);

			m_buttonRollRight = new JButton(
					"Roll Right");
			Icon.initButton(m_buttonRollRight, m_icon_Z_MINUS, null, dimension);
			m_buttonRollRight.setToolTipText("Roll Right");
			m_buttonRollRight.setContentAreaFilled(false);
			m_buttonRollRight.setBorderPainted(false);
			m_buttonRollRight.setRolloverIcon(m_icon_Z_MINUS_HOVER);

			m_buttonRollLeft = new JButton(
					"Roll Left");
			Icon.initButton(m_buttonRollLeft, m_icon_Z_PLUS, null, dimension);
			m_buttonRollLeft.setToolTipText("Roll Left");
			m_buttonRollLeft.setContentAreaFilled(false);
			m_buttonRollLeft.setBorderPainted(false);
			m_buttonRollLeft.setRolloverIcon(m_icon_Z_PLUS_HOVER);

			m_buttonRotateReset = new JButton(
					"reset");
			Icon.initButton(m_buttonRotateReset, m_icon_RESET, null, dimension);
			m_buttonRotateReset.setToolTipText("Reset");
			m_buttonRotateReset.setContentAreaFilled(false);
			m_buttonRotateReset.setBorderPainted(false);
			m_buttonRotateReset.setRolloverIcon(m_icon_RESET_HOVER);

			nRow++;
			cc.gridx = 0;
			cc.gridy = nRow;
			cc.gridwidth = 3;
			cc.weightx = 1.0D;

			m_panelExpandOrientation.setAlignmentX(Component.LEFT_ALIGNMENT);
			getPanelProperties().add(m_panelExpandOrientation);

			// The buttons sit in one horizontal row: a 5-pixel lead, then the yaw pair, the pitch
			// pair, the roll pair and reset, each group separated by a 20-pixel gap.
			panelOrientation.setLayout(new BoxLayout(panelOrientation,
					BoxLayout.LINE_AXIS));
			panelOrientation.add(Box.createRigidArea(new Dimension(5, 0)));
			panelOrientation.add(m_buttonRotateRight);
			panelOrientation.add(m_buttonRotateLeft);
			panelOrientation.add(Box.createRigidArea(new Dimension(20, 0)));
			panelOrientation.add(m_buttonRotateUp);
			panelOrientation.add(m_buttonRotateDown);
			panelOrientation.add(Box.createRigidArea(new Dimension(20, 0)));
			panelOrientation.add(m_buttonRollLeft);
			panelOrientation.add(m_buttonRollRight);
			panelOrientation.add(Box.createRigidArea(new Dimension(20, 0)));
			panelOrientation.add(m_buttonRotateReset);

			// One listener serves all seven buttons and tells them apart by the action commands
			// set below.
			final ActionListenerButtonRotate actionListenerButtonRotate = new ActionListenerButtonRotate();

			m_buttonRotateLeft.setActionCommand("left"); //$NON-NLS-1$
			m_buttonRotateLeft.addActionListener(actionListenerButtonRotate);
			m_buttonRotateRight.setActionCommand("right"); //$NON-NLS-1$
			m_buttonRotateRight.addActionListener(actionListenerButtonRotate);
			m_buttonRotateUp.setActionCommand("up"); //$NON-NLS-1$
			m_buttonRotateUp.addActionListener(actionListenerButtonRotate);
			m_buttonRotateDown.setActionCommand("down"); //$NON-NLS-1$
			m_buttonRotateDown.addActionListener(actionListenerButtonRotate);
			m_buttonRollRight.setActionCommand("roll_r"); //$NON-NLS-1$
			m_buttonRollRight.addActionListener(actionListenerButtonRotate);
			m_buttonRollLeft.setActionCommand("roll_l"); //$NON-NLS-1$
			m_buttonRollLeft.addActionListener(actionListenerButtonRotate);
			m_buttonRotateReset.setActionCommand("reset"); //$NON-NLS-1$
			m_buttonRotateReset.addActionListener(actionListenerButtonRotate);
		}

	}

	// *******************
	// Accessor methods
	// *******************

	@Override
	public void updateValues(final boolean bUpdateFromDataModel_) {
		// The superclass refresh runs first, then the 3D controls are updated.
		super.updateValues(bUpdateFromDataModel_);

		// Sometimes the updateValues() function gets called before the
		// constructor finishes
		if (null == m_checkboxShowOrigin) {
			// Field initializers run only after super(...) returns, so if the superclass
			// constructor calls this method, m_checkboxShowOrigin is still null. The colormap
			// label and combo box are unassigned then too, so returning here avoids touching any
			// of them.
			return;
		}

		// The origin flag is reloaded from the layer only when requested, while the enabled states
		// below are refreshed on every call.
		if (bUpdateFromDataModel_) {
			final JLayerImage3D layerImage3D = (JLayerImage3D) getLayer();

			m_checkboxShowOrigin.setSelected(layerImage3D.getShowOrigin());
		}

		m_checkboxShowOrigin.setEnabled(getLayer().getIsVisible());
		// The rotation buttons exist only when the layer supports reorientation, and
		// m_buttonRotateRight being non-null stands for all seven.
		if (null != m_buttonRotateRight) {
			m_buttonRotateRight.setEnabled(getLayer().getIsVisible());
			m_buttonRotateLeft.setEnabled(getLayer().getIsVisible());
			m_buttonRotateUp.setEnabled(getLayer().getIsVisible());
			m_buttonRotateDown.setEnabled(getLayer().getIsVisible());
			m_buttonRollRight.setEnabled(getLayer().getIsVisible());
			m_buttonRollLeft.setEnabled(getLayer().getIsVisible());
			m_buttonRotateReset.setEnabled(getLayer().getIsVisible());
		}
		m_labelColormap.setEnabled(getLayer().getIsVisible());
		m_comboboxColormap.setEnabled(getLayer().getIsVisible());
	}

	// Linked GUIs call this getter and getCheckBoxShowOrigin to mirror a change made in this
	// panel.
	public JComboBox getComboBoxColormap() {
		return m_comboboxColormap;
	}

	public JLabel getLabelColormap() {
		return m_labelColormap;
	}

	public CheckBoxGradient getCheckBoxShowOrigin() {
		return m_checkboxShowOrigin;
	}

	// ******************
	// Event Listeners
	// ******************

	public class ActionListenerButtonRotate implements ActionListener {
		/**
		 * Maps the button's action command, compared case-insensitively, to an orientation event.
		 * An unknown command leaves the event null, and nothing is queued or repainted.
		 */
		@Override
		public void actionPerformed(final ActionEvent e_) {
			final JLayerImage3D layerImage3D = (JLayerImage3D) getLayer();

			if (null == layerImage3D) {
				return;
			}

			JLayerImage3DOrientation.ORIENTATION_EVENT orientationEvent = null;

			if (e_.getActionCommand().equalsIgnoreCase("left")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.ROTATE_LEFT;

			} else if (e_.getActionCommand().equalsIgnoreCase("right")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.ROTATE_RIGHT;

			} else if (e_.getActionCommand().equalsIgnoreCase("up")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.PITCH_UP;

			} else if (e_.getActionCommand().equalsIgnoreCase("down")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.PITCH_DOWN;

			} else if (e_.getActionCommand().equalsIgnoreCase("roll_r")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.ROLL_RIGHT;

			} else if (e_.getActionCommand().equalsIgnoreCase("roll_l")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.ROLL_LEFT;

			} else if (e_.getActionCommand().equalsIgnoreCase("reset")) {
				orientationEvent = JLayerImage3DOrientation.ORIENTATION_EVENT.RESET;
			}

			if (null != orientationEvent) {

				// The event is queued on the layer instead of applied at once, and the dirty flags
				// for indices 0, 1 and 2 are set.
				layerImage3D.queue(orientationEvent);
				for (int i = 0; i < 3; i++) {
					layerImage3D.setIsDirty(i, true);
				}

				// Propagation happens only while this layer is active and a layer table exists. It
				// skips this layer and any link that is not a JLayerImage3D, and it queues the
				// same event on each remaining link so the linked volumes turn together.
				if (getLayer().getIsActive() && (null != getTableLayers())) {

					// Rotate all active links
					for (final dlCLinkedObject linkObject : getLayer()
							.getLinkedObjectList()) {
						if (getLayer() != linkObject
								&& linkObject instanceof JLayerImage3D) {
							final JLayerImage3D layerImage3DLink = (JLayerImage3D) linkObject;
							layerImage3DLink.queue(orientationEvent);
							for (int i = 0; i < 3; i++) {
								layerImage3DLink.setIsDirty(i, true);
							}
						}
					}
				}

				// A single global repaint follows once every layer has its event queued.
				JViewportManager.repaint();
			}
		}
	}

	public class ActionListenerShowOrigin implements ActionListener {
		/**
		 * Runs only when the event source is a CheckBoxGradient, and applies the checkbox state to
		 * this layer first.
		 */
		@Override
		public void actionPerformed(final ActionEvent e_) {
			if (e_.getSource() instanceof CheckBoxGradient) {
				final CheckBoxGradient checkBox = (CheckBoxGradient) e_
						.getSource();
				final JLayerImage3D layerImage3D = (JLayerImage3D) getLayer();

				final boolean bSelected = checkBox.isSelected();
				layerImage3D.setShowOrigin(bSelected);

				// A linked layer's GUI is found by scanning the viewports, and the first viewport
				// that returns a GUI for that layer wins.
				if (getLayer().getIsActive() && (null != getTableLayers())) {
					for (final dlCLinkedObject linkObject : getLayer()
							.getLinkedObjectList()) {
						if (getLayer() != linkObject) {
							JLayerGUI layerGUI = null;
							for (final dlGLViewport viewport : getViewportManager()
									.getViewports()) {
								layerGUI = ((JViewport) viewport)
										.getLayerGUI((dlLayer) linkObject);
								if (null != layerGUI) {
									break;
								}
							}

							// Links are updated only if their GUI is a JLayerGUI3D with an enabled
							// origin checkbox, which updateValues ties to that layer's visibility.
							// Both the linked checkbox and the linked layer's flag are set here.
							if (layerGUI instanceof JLayerGUI3D) {
								if (((JLayerGUI3D) layerGUI)
										.getCheckBoxShowOrigin().isEnabled()) {
									((JLayerGUI3D) layerGUI)
											.getCheckBoxShowOrigin()
											.setSelected(bSelected);
									((JLayerImage3D) ((JLayerGUI3D) layerGUI)
											.getLayer())
											.setShowOrigin(bSelected);

									final int nRow = getTableLayers()
											.getLayerRowIndex(
													(dlLayer) linkObject);
									// A row index of -1 means the linked layer is not in the
									// table, so no row is refreshed.
									if (nRow != -1) {
										getTableLayers().updateRows(nRow, nRow);
									}
								}
							}
						}
					}
				}

				JViewportManager.repaint();
			}
		}
	}

	public class ActionListenerComboBoxLabel implements ActionListener {
		/**
		 * The selected item is cast to a PRESET, which holds because the constructor adds only
		 * preset values. This layer is updated and repainted before the links are handled.
		 */
		@Override
		public void actionPerformed(final ActionEvent e_) {
			final JComboBox combobox = (JComboBox) e_.getSource();
			final dlGLTransferFunction.PRESET preset = (dlGLTransferFunction.PRESET) combobox.getSelectedItem();

			final JLayerImage3D layerImage3D = (JLayerImage3D) getLayer();
			layerImage3D.setPresetTransferFunction(preset);
			layerImage3D.setIsDirtyLUT(true);
			JViewportManager.repaint();

			if (getLayer().getIsActive() && (null != getTableLayers())) {
				for (final dlCLinkedObject linkObject : getLayer()
						.getLinkedObjectList()) {
					if (getLayer() != linkObject) {
						// Unlike the origin handler, this asks the viewport manager directly for
						// the linked layer's GUI.
						final JLayerGUI layerGUI = getViewportManager()
								.getJLayerGUI((dlLayer) linkObject);

						final int nRow = getTableLayers().getLayerRowIndex(
								(dlLayer) linkObject);

						if (layerGUI instanceof JLayerGUI3D) {
							// The linked layer is not written here. Selecting the item on its
							// combo box fires that GUI's own ActionListenerComboBoxLabel, which
							// applies the preset to its layer, and then this row in the table is
							// refreshed.
							if (((JLayerGUI3D) layerGUI).getComboBoxColormap()
									.isEnabled()) {
								((JLayerGUI3D) layerGUI).getComboBoxColormap()
										.setSelectedItem(preset);
								if (nRow != -1) {
									getTableLayers().updateRows(nRow, nRow);
								}
							}
						}
					}
				}
			}
		}
	}

	// This field and the other rotation buttons stay null unless the layer supports reorientation.
	private JButton m_buttonRotateRight;

	// Holds the collapsible panel titled "Orientation", which wraps the button row.
	private JPanelExpandCollapse m_panelExpandOrientation;

	private JLabel m_labelColormap;

	private JComboBox m_comboboxColormap;

	// The icon fields are static and start null. The first constructor that builds rotation
	// controls fills them, and later instances reuse them.
	public static ImageIcon m_icon_Y_PLUS = null;

	public static ImageIcon m_icon_Y_PLUS_HOVER = null;

	public static ImageIcon m_icon_Y_MINUS = null;

	public static ImageIcon m_icon_Y_MINUS_HOVER = null;

	public static ImageIcon m_icon_X_PLUS = null;

	public static ImageIcon m_icon_X_PLUS_HOVER = null;

	public static ImageIcon m_icon_X_MINUS = null;

	public static ImageIcon m_icon_X_MINUS_HOVER = null;

	public static ImageIcon m_icon_Z_PLUS = null;

	public static ImageIcon m_icon_Z_PLUS_HOVER = null;

	public static ImageIcon m_icon_Z_MINUS = null;

	public static ImageIcon m_icon_Z_MINUS_HOVER = null;

	public static ImageIcon m_icon_RESET = null;

	public static ImageIcon m_icon_RESET_HOVER = null;

	private JButton m_buttonRotateLeft;

	private JButton m_buttonRotateUp;

	private JButton m_buttonRotateDown;

	private JButton m_buttonRollRight;

	private JButton m_buttonRollLeft;

	private JButton m_buttonRotateReset;

	// Because this initializer runs after the superclass constructor, the field is null during any
	// updateValues call made from that constructor.
	private CheckBoxGradient m_checkboxShowOrigin = new CheckBoxGradient();

}
