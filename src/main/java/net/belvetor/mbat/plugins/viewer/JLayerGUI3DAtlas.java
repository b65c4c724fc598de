package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewport;
import zenlaLix.JViewportManager;

import ij.ImagePlus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.graphViewer.mbAtlas;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JPanelExpandCollapse;
import net.belvetor.swing.JSliderSpinner;

/**
 * Property panel for an atlas image layer: label opacity, volume source, label set, background
 * color and background mask, with opacity and mask changes pushed to linked atlas layers.
 */
public class JLayerGUI3DAtlas extends JLayerGUI3D
{
	// Constructor.
	public JLayerGUI3DAtlas( JLayerImage3DAtlas layerImage3DAtlas)
	{
		// The superclass constructor calls updateValues before this class's fields are set, which
		// is why updateValues checks for null.
		super( layerImage3DAtlas );

		// initialize fields
		m_panelAtlas = new JPanel();
		m_panelAtlas.setLayout( new GridBagLayout() );
		m_comboboxLabelHierarchy = new JComboBox< String >();
		m_labelLabelHierarchy = new JLabel( "Label Set" );
		m_comboboxVolumeSrc = new JComboBox< String >();
		m_labelVolumeSrc = new JLabel( "Volume" );
		m_labelBackgroundColor = new JLabel( "Background" );
		m_checkboxMask = new CheckBoxGradient();
		m_buttonBackgroundColor = new CheckBoxGradient();
		//
		// remove unneeded colormap features
		getPanelPropertiesLayerGUI2D().remove( getComboBoxColormap() );
		getPanelPropertiesLayerGUI2D().remove( getLabelColormap() );
		//
		GridBagConstraints cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.HORIZONTAL;
		//
		int nRow = 0;
		// alpha slider (first row)
		//
		// slider label
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0;
		m_panelAtlas.add( m_sliderspinnerLabelAlpha.getLabel(), cc );
		//
		// slider
		cc.ipadx = 0;
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.weightx = 1.0;
		m_panelAtlas.add( m_sliderspinnerLabelAlpha.getSlider(), cc );
		//
		// spinner
		cc.gridx = 2;
		cc.gridy = nRow;
		cc.weightx = 0;
		m_panelAtlas.add( m_sliderspinnerLabelAlpha.getSpinner(), cc );
		//
		// previous sliderspinner settings
		m_sliderspinnerLabelAlpha.setValue( ( int )( 100.0f * layerImage3DAtlas.getLabelAlpha() ) );
		// change listener
		m_sliderspinnerLabelAlpha.addChangeListener( new ChangeListenerLabelAlpha() );
		// tool tip
		m_sliderspinnerLabelAlpha.getLabel().setToolTipText( "Change the label set opacity" );
		//
		// volume selection drop down (second row) - default add
		nRow++;
		//
		// label
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0;
		m_panelAtlas.add( m_labelVolumeSrc, cc );
		// combobox
		cc.gridx = 1;
		cc.gridy = nRow;
		// gridwidth stays 2 for every later add because cc is reused and it is never reset.
		cc.gridwidth = 2;
		cc.weightx = 1.0;
		m_panelAtlas.add( m_comboboxVolumeSrc, cc );
		// tool tip
		m_labelVolumeSrc.setToolTipText( "Choose the label set to bring to top" );
		// fill in the existing volume sources
		for ( String sVolumeSrc : layerImage3DAtlas.getAtlasDescriptor().getVolumeSrc() )
		{
			File file = new File( sVolumeSrc );
			// Volume sources whose file does not exist are skipped, so combo index and descriptor
			// index can drift apart if a missing file is not last.
			if ( file.exists() )
				m_comboboxVolumeSrc.addItem( file.getName() );
		}
		// With exactly one entry there is nothing to choose, so the row is greyed out. With zero
		// entries it stays enabled.
		if ( m_comboboxVolumeSrc.getItemCount() == 1 )
		{
			m_comboboxVolumeSrc.setEnabled( false );
			m_labelVolumeSrc.setEnabled( false );
		}
		//
		// label hierarchy drop down (third row)
		nRow++;
		//
		// label
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0;
		m_panelAtlas.add( m_labelLabelHierarchy, cc );
		// combobox
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.gridwidth = 2;
		cc.weightx = 1.0;
		m_panelAtlas.add( m_comboboxLabelHierarchy, cc );
		// tool tip
		m_labelLabelHierarchy.setToolTipText( "Choose the label set to bring to top" );
		// fill in the label hierarchies
		for ( mbAtlas.LabelHierarchy labelHierarchy : layerImage3DAtlas.getLabelHierarchies() )
		{
			m_comboboxLabelHierarchy.addItem( labelHierarchy.getFileName() );
		}
		if ( m_comboboxLabelHierarchy.getItemCount() == 1 )
		{
			m_comboboxLabelHierarchy.setEnabled( false );
			m_labelLabelHierarchy.setEnabled( false );
		}
		//
		// add listeners to combo boxes, once filled: filling selects the first items, which must not
		// reset the layer's label set and volume
		m_comboboxLabelHierarchy.addActionListener( new ActionListenerComboBoxLabel() );
		m_comboboxVolumeSrc.addActionListener( new ActionListenerComboBoxVolumeSrc() );
		//
		// checkbox to hide mask (fifth row)
		//
		m_checkboxMask.setText( "Mask" );
		m_checkboxMask.setBackground( new Color( 0x00, 0xaa, 0x00 ) );
		m_checkboxMask.setMaximumSize( new Dimension( 16, 16 ) );
		m_checkboxMask.setMinimumSize( new Dimension( 16, 16 ) );
		m_checkboxMask.setPreferredSize( new Dimension( 16, 16 ) );
		m_checkboxMask.setModifyTextColorByButtonState( false );
		m_checkboxMask.setSelected( true );
		m_checkboxMask.addActionListener( new ActionListenerMask() );
		//
		// background color button (fourth row)
		//
		m_buttonBackgroundColor.setText( "Color" );
		m_buttonBackgroundColor.setBackground( layerImage3DAtlas.getBackgroundLabelColor() );
		m_buttonBackgroundColor.setModifyTextColorByButtonState( false );
		m_buttonBackgroundColor.setSelected( true );
		m_buttonBackgroundColor.setMaximumSize( new Dimension( 16, 16 ) );
		m_buttonBackgroundColor.setMinimumSize( new Dimension( 16, 16 ) );
		m_buttonBackgroundColor.setPreferredSize( new Dimension( 16, 16 ) );
		// change color listener
		m_buttonBackgroundColor.addActionListener( new ActionListenerColorChooser() );
		//
		// label
		nRow++;
		cc.gridx = 0;
		cc.gridy = nRow;
		cc.weightx = 0;
		// Insets set here carry over to later adds because the same constraints object is reused.
		cc.insets = new Insets( 6, 0, 0, 0 );
		m_panelAtlas.add( m_labelBackgroundColor, cc );
		//
		// button
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.weightx = 1.0;
		m_panelAtlas.add( m_buttonBackgroundColor, cc );
		//
		// mask check box
		nRow++;
		cc.gridx = 1;
		cc.gridy = nRow;
		cc.insets = new Insets( 2, 0, 0, 0 );
		cc.weightx = 1.0;
		m_panelAtlas.add( m_checkboxMask, cc );
		//
		// tool tip
		m_buttonBackgroundColor.setToolTipText( "Choose the color of the atlas background" );
		m_checkboxMask.setToolTipText( "Enable/disable background mask" );

		// add the expandable atlas panel
		m_panelExpandAtlas.setTitle( "Atlas Properties" );
		m_panelExpandAtlas.setPanel( m_panelAtlas );
		m_panelExpandAtlas.setAlignmentX( Component.LEFT_ALIGNMENT );
		getPanelProperties().add( m_panelExpandAtlas );
	}

	public JSliderSpinner getSliderSpinnerLabelAlpha()
	{
		return m_sliderspinnerLabelAlpha;
	}

	public CheckBoxGradient getCheckBoxMask()
	{
		return m_checkboxMask;
	}

	// Update values.
	@Override
	public void updateValues( boolean bUpdateFromDataModel )
	{
		super.updateValues( bUpdateFromDataModel );

		// not yet initialized while the super constructor runs
		if ( m_sliderspinnerLabelAlpha == null )
			return;

		if ( bUpdateFromDataModel )
		{
			// get the image layer
			JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )getLayer();

			int nValue = ( int )( 100.0f * layerImage3DAtlas.getLabelAlpha() );

			// just update visuals
			m_sliderspinnerLabelAlpha.setValue( nValue );
		}

		// update enable state
		m_sliderspinnerLabelAlpha.setEnabled( getLayer().getIsVisible() );
		// A single label set stays disabled whatever the visibility, which matches the
		// constructor.
		if ( m_comboboxLabelHierarchy.getItemCount() != 1 )
		{
			m_comboboxLabelHierarchy.setEnabled( getLayer().getIsVisible() );
			m_labelLabelHierarchy.setEnabled( getLayer().getIsVisible() );
		}
	}

	// Resize.
	@Override
	public void onResize()
	{
		// The slider spinner is resized before the superclass lays out the panel.
		m_sliderspinnerLabelAlpha.resize();

		super.onResize();
	}

	////////////////
	// Listeners.
	////////////////
	public class ActionListenerComboBoxLabel implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// get the drop-down box
			JComboBox combobox = ( JComboBox )e.getSource();

			// get the selected index
			int nSelectedIndex = combobox.getSelectedIndex();

			// get the image layer
			JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )JLayerGUI3DAtlas.this.getLayer();

			// clear the selection in every hierarchy
			for ( mbAtlas.LabelHierarchy labelHierarchy : layerImage3DAtlas.getLabelHierarchies() )
			{
				// clear selected labels
				if ( labelHierarchy != null )
				{
					labelHierarchy.getSelectedLabels().clear();
					// Tells graph listeners that the selection was cleared.
					labelHierarchy.fireGraphListenerEvent( new mbGraphEvent( labelHierarchy.getHierarchy(), 256, 0 ) );
				}
			}

			// set the label set index
			layerImage3DAtlas.setActiveLabelHierarchyIndex( nSelectedIndex );

			// mark all layers dirty
			layerImage3DAtlas.setIsDirty( 0, true );
			layerImage3DAtlas.setIsDirty( 1, true );
			layerImage3DAtlas.setIsDirty( 2, true );
			layerImage3DAtlas.setIsDirty( 3, true );

			// get active labels if present
			mbAtlas.LabelHierarchy labelHierarchy = layerImage3DAtlas.getActiveLabelHierarchy();
			// No frame is shown when the layer has no active hierarchy.
			if ( labelHierarchy != null )
			{
				// show the frame
				mbManagerDocking.getInstance().showFrame( labelHierarchy.getFileName() );
			}

			// repaint viewport
			JViewportManager.repaint();
		}
	}

	////////////////
	// Listeners.
	////////////////
	public class ActionListenerComboBoxVolumeSrc implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// get the drop-down box
			JComboBox combobox = ( JComboBox )e.getSource();

			// get the selected index
			int nSelectedIndex = combobox.getSelectedIndex();

			// get the image layer
			JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )JLayerGUI3DAtlas.this.getLayer();

			int[] nIndices = new int[]{ 0, 1, 2, 3 };

			// Read before the texture switch, because the new active texture would otherwise bring
			// its own values.
			float fBrightness = layerImage3DAtlas.getActiveTextureBrightness();
			float fContrast = layerImage3DAtlas.getActiveTextureContrast();

			// Slots 0 to 3 all get the same volume index.
			for ( int nIndex : nIndices )
			{
				// set volume texture index
				layerImage3DAtlas.setVirtualTextureIndex( nIndex, nSelectedIndex );
			}

			// mark all layers dirty
			layerImage3DAtlas.setIsDirty( 0, true );
			layerImage3DAtlas.setIsDirty( 1, true );
			layerImage3DAtlas.setIsDirty( 2, true );
			layerImage3DAtlas.setIsDirty( 3, true );

			// Applied after the switch, so they land on the new active texture.
			layerImage3DAtlas.setActiveTextureBrightness( fBrightness );
			layerImage3DAtlas.setActiveTextureContrast( fContrast );

			// get the image plus
			ImagePlus imagePlus = layerImage3DAtlas.getImagePlus();

			// take pixel transfer scale and bias from the image properties
			layerImage3DAtlas.setPixelTransferScale( ( Float )imagePlus.getProperty( "integer_type_pixel_scale_normalized" ) );
			layerImage3DAtlas.setPixelTransferBias( ( Float )imagePlus.getProperty( "integer_type_pixel_bias_normalized" ) );

			// repaint viewport
			JViewportManager.repaint();
		}
	}

	/**
	 * Handles changes from either the slider or the spinner. Any other source leaves nValue at 0.
	 */
	public class ChangeListenerLabelAlpha implements ChangeListener
	{
		public ChangeListenerLabelAlpha() {}

		@Override
		public void stateChanged( ChangeEvent changeEvent )
		{
			// get the image layer
			JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )JLayerGUI3DAtlas.this.getLayer();

			Object source = changeEvent.getSource();
			int nValue = 0;
			if ( source instanceof JSlider )
			{
				JSlider theJSlider = ( JSlider )source;
				nValue = theJSlider.getValue();
			}
			else if ( source instanceof JSpinner )
			{
				JSpinner theJSpinner = ( JSpinner )source;
				nValue = ( ( Integer )theJSpinner.getValue() ).intValue();
			}

			// The slider value divided by 100 gives the layer's 0..1 opacity, so 40 becomes 0.4.
			layerImage3DAtlas.setLabelAlpha( ( float )nValue / 100.0f );

			// Keeps the slider and spinner in step whichever one fired.
			m_sliderspinnerLabelAlpha.setValue( nValue );

			// update values
			updateValues( false );

			// repaint viewport
			JViewportManager.repaint();

			// get this layer
			dlLayer layerThis = JLayerGUI3DAtlas.this.getLayer();

			// if linked and this layer is active, update all linked layers
			if ( layerThis.getIsActive() && getTableLayers() != null )
			{
				for ( dlCLinkedObject linkedObject : JLayerGUI3DAtlas.this.getLayer().getLinkedObjectList() )
				{
					// Skips this layer itself in its own link list.
					if ( JLayerGUI3DAtlas.this.getLayer() != linkedObject )
					{
						// cycle through viewports
						JLayerGUI layerGUI = null;
						// Stops at the first viewport that has a GUI for the linked layer.
						for ( dlGLViewport viewport : getViewportManager().getViewports() )
						{
							// find the GUI of the linked layer
							layerGUI = ( ( JViewport )viewport ).getLayerGUI( ( dlLayer )linkedObject );

							if ( layerGUI != null )
								break;
						}

						if ( layerGUI instanceof JLayerGUI3DAtlas )
						{
							// only update enabled sliders
							if ( ( ( JLayerGUI3DAtlas )layerGUI ).getSliderSpinnerLabelAlpha().isEnabled() )
							{
								// set label opacity slider to user specified value
								( ( JLayerGUI3DAtlas )layerGUI ).getSliderSpinnerLabelAlpha().setValue( nValue );
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The mask is the alpha channel of the background color: checked gives 255, shown; unchecked
	 * gives 0, hidden. The RGB stays the same.
	 */
	public class ActionListenerMask implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			if ( e.getSource() instanceof CheckBoxGradient )
			{
				// get the check box
				CheckBoxGradient checkBox = ( CheckBoxGradient )e.getSource();

				// get the image layer
				JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )JLayerGUI3DAtlas.this.getLayer();

				// get the previous label color
				Color color = layerImage3DAtlas.getBackgroundLabelColor();

				// get selected state
				boolean bSelected = checkBox.isSelected();

				// toggle alpha
				int nAlpha = bSelected ? 255 : 0;

				// new color
				color = new Color(
					color.getRed(), color.getGreen(), color.getBlue(), nAlpha );

				// set background label color
				layerImage3DAtlas.setBackgroundLabelColor( color );

				// get this layer
				dlLayer layerThis = JLayerGUI3DAtlas.this.getLayer();

				// if linked and this layer is active, update all linked layers
				if ( layerThis.getIsActive() && getTableLayers() != null )
				{
					for ( dlCLinkedObject linkedObject : JLayerGUI3DAtlas.this.getLayer().getLinkedObjectList() )
					{
						if ( JLayerGUI3DAtlas.this.getLayer() != linkedObject )
						{
							// cycle through viewports
							JLayerGUI layerGUI = null;
							for ( dlGLViewport viewport : getViewportManager().getViewports() )
							{
								// find the GUI of the linked layer
								layerGUI = ( ( JViewport )viewport ).getLayerGUI( ( dlLayer )linkedObject );

								if ( layerGUI != null )
									break;
							}

							if ( layerGUI instanceof JLayerGUI3DAtlas )
							{
								// Linked layers get the same RGB and alpha, replacing their own
								// background color, and their table row is refreshed.
								if ( ( ( JLayerGUI3DAtlas )layerGUI ).getCheckBoxMask().isEnabled() )
								{
									// mirror the selection state
									( ( JLayerGUI3DAtlas )layerGUI ).getCheckBoxMask().setSelected( bSelected );

									// apply the background color
									( ( JLayerImage3DAtlas )( ( JLayerGUI3DAtlas )layerGUI ).getLayer() ).setBackgroundLabelColor( color );

									// refresh the table row
									int nRow = getTableLayers().getLayerRowIndex( ( dlLayer )linkedObject );
									// -1 means the linked layer has no row in the layer table.
									if ( nRow != -1 )
										getTableLayers().updateRows( nRow, nRow );
								}
							}
						}
					}
				}

				// repaint viewport
				JViewportManager.repaint();
			}
		}
	}

	/**
	 * Changes only the RGB of the background. The existing alpha is kept so the mask state
	 * survives a color change.
	 */
	public class ActionListenerColorChooser implements ActionListener
	{
		@Override
		public void actionPerformed( ActionEvent e )
		{
			// get the image layer
			JLayerImage3DAtlas layerImage3DAtlas = ( JLayerImage3DAtlas )JLayerGUI3DAtlas.this.getLayer();

			// get the previous label color
			Color colorOld = layerImage3DAtlas.getBackgroundLabelColor();

			// get the selected color
			Color colorNew = JColorChooser.showDialog( null, "Choose Background Color", colorOld );

			// new color chosen
			if ( colorNew != null )
			{
				// set background label color, keeping the mask alpha
				layerImage3DAtlas.setBackgroundLabelColor( new Color( colorNew.getRed(), colorNew.getGreen(), colorNew.getBlue(), colorOld.getAlpha() ) );
				// The button shows the opaque chosen color, not the masked one.
				m_buttonBackgroundColor.setBackground( colorNew );
				m_buttonBackgroundColor.revalidate();
				// Reselects the button so its display stays selected after a new color.
				m_buttonBackgroundColor.setSelected( true );

				// repaint viewport
				JViewportManager.repaint();
			}
		}
	}

	private JPanelExpandCollapse			m_panelExpandAtlas = createJPanelExpandCollapseFactory();
	private JPanel							m_panelAtlas = null;
	/**
	 * Range 0..100, starting at 100, step 1. Created as a field initialiser, so it is still null
	 * during the superclass constructor.
	 */
	private JSliderSpinner					m_sliderspinnerLabelAlpha = createJSliderSpinnerFactory( "Label Opacity", 0, 100, 100, 1 );
	private JComboBox< String >				m_comboboxLabelHierarchy = null;
	private JLabel							m_labelLabelHierarchy = null;
	private JComboBox< String >				m_comboboxVolumeSrc = null;
	private JLabel							m_labelVolumeSrc = null;
	private JLabel							m_labelBackgroundColor = null;
	private CheckBoxGradient				m_checkboxMask = null;
	private CheckBoxGradient				m_buttonBackgroundColor = null;
}
