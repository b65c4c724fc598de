/*
 * Builds the control panels for an embedded 2D image layer that holds four synchronized sub-layers
 * keyed by IMAGE_TYPE (CELL, shown as ISH, then EXPRESSION, ATLAS and NISSL), plus a Layout panel
 * of exclusive toggle buttons that set the embed's DisplayView. The constructor calls
 * addLayerProperties and addLayerTool for each type. These create opacity, contrast and brightness
 * slider-spinners, a MIP toggle and a visibility checkbox, each wired to a listener that looks up
 * its sub-layer once, when the listener is built, through getSynchronizedLayers. A user edit goes
 * from a listener into the sub-layer or its active texture slice, then triggers a viewport repaint
 * and, for an active sub-layer, copies the value into the matching control of each linked layer's
 * 2D GUI. The reverse path, updateValuesFromDataModel, reads the model back into the stored slider
 * fields, so it can only run after addLayerProperties has filled them, which is why the
 * constructor calls it last.
 */
package net.belvetor.mbat.plugins.viewer;

import com.jidesoft.swing.JideLabel;
import com.jidesoft.swing.JideToggleButton;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerImage2D;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Image2DSeries.IMAGE_TYPE;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.graphViewer.mbGraph;
import net.belvetor.mbat.graphViewer.mbManagerGraph;
import net.belvetor.mbat.graphViewer.mbVisualizationPanel;
import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JPanelExpandCollapse;
import net.belvetor.swing.JSliderSpinner;

/**
 * This class contains the GUI items associated with an image2d layer.
 *
 **/
public class JLayerGUIABA extends JLayerGUI2D {

	/**
	 * Body of the Layout expand panel; it holds the four view toggles built in the constructor.
	 */
	private JPanel m_panelLayout = new JPanel();
	private JPanelExpandCollapse m_panelExpandLayout = createJPanelExpandCollapseFactory();
	/**
	 * Each type has a body panel holding its slider rows and a toolbar panel holding its MIP and
	 * visibility controls; onResize walks the sliders of the four body panels.
	 */
	private JPanel m_panelISH = new JPanel();
	private JPanel m_panelISHToolbar = new JPanel();

	private JPanelExpandCollapse m_panelExpandISH = (JPanelExpandCollapse) createJPanelExpandCollapseFactory();
	private JPanel m_panelExpression = new JPanel();
	private JPanel m_panelExpressionToolbar = new JPanel();
	private JPanelExpandCollapse m_panelExpandExpression = (JPanelExpandCollapse) createJPanelExpandCollapseFactory();
	private JPanel m_panelAtlas = new JPanel();
	private JPanel m_panelAtlasToolbar = new JPanel();
	private JPanelExpandCollapse m_panelExpandAtlas = (JPanelExpandCollapse) createJPanelExpandCollapseFactory();
	private JPanel m_panelNissl = new JPanel();
	private JPanel m_panelNisslToolbar = new JPanel();
	
	private JPanelExpandCollapse m_panelExpandNissl = (JPanelExpandCollapse) createJPanelExpandCollapseFactory();
	
	/**
	 * Holds the embed itself, typed as JLayerImage2DEmbed so the layout listener can call setView
	 * and ItemListenerGraph can cast it to ABA; the listener classes below declare their own
	 * fields with this name, which hold sub-layers instead.
	 */
	private JLayerImage2DEmbed m_layerImage2D = null;
	private IMAGE_TYPE m_currType = Image2DSeries.IMAGE_TYPE.CELL;

	/**
	 * Assigned only by the switch at the end of addLayerProperties, one triple per type, and null
	 * until that call has run for the type.
	 */
	private JSliderSpinner opacityISH, contrastISH, brightnesISH;
	private JSliderSpinner opacityExpression, contrastExpression, brightnessExpression;
	private JSliderSpinner opacityNISSL, contrastNISSL, brightnessNISSL;
	private JSliderSpinner opacityAtlas, contrastAtlas, brightnessAtlas;
	
	/**
	 * A constructor
	 *
	 * @param layerImage2D: the embedded image layer
	 */
	public JLayerGUIABA(JLayerImage2DEmbed layerImage2D) {
		// Java requires this call first; the listeners created below read getLayer() and cast its
		// result to JLayerImage2DEmbed.
		super(layerImage2D);

		m_layerImage2D = layerImage2D;

		// Layout grid: row 1 holds Horizontal and Vertical in columns 1 and 2, row 2 holds Overlay
		// and Grid, and every cell stretches horizontally with equal weight.
		m_panelLayout.setLayout(new GridBagLayout());
		GridBagConstraints cc = new GridBagConstraints();
        int nRow = 0;

        cc.anchor = GridBagConstraints.LINE_START;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.weightx = 1.0;
        // One listener instance serves all four buttons and tells them apart by the action command
        // strings set below, which must match the literals tested in ToggleListenerLayout.
        ToggleListenerLayout toggleListenerLayout = new ToggleListenerLayout();

        nRow++;
        cc.gridx = 1;
        cc.gridy = nRow;
        // The ButtonGroup makes the four toggles mutually exclusive, so pressing one releases
        // whichever was pressed before.
        ButtonGroup btnGroup = new ButtonGroup();
        JideToggleButton togButton = new JideToggleButton("Horizontal");
        togButton.setActionCommand("dHorizontal");
        togButton.setOpaque(true);
        togButton.setBackgroundOfState(0, Color.BLUE);
        togButton.setForegroundOfState(0, Color.WHITE);
        btnGroup.add(togButton);
        togButton.addActionListener(toggleListenerLayout);
        m_panelLayout.add(togButton,cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        togButton = new JideToggleButton("Vertical");
        togButton.setActionCommand("dVertical");
        togButton.setOpaque(true);
        togButton.setBackground(Color.BLUE);
        togButton.setBackgroundOfState(0, Color.BLUE);
        togButton.setForegroundOfState(0, Color.WHITE);
        btnGroup.add(togButton);
        // Vertical starts pressed, but setSelected fires no action event and the listener is
        // attached after it, so this sets only the button state and does not call setView.
        togButton.setSelected(true);
        togButton.addActionListener(toggleListenerLayout);
        m_panelLayout.add(togButton,cc);

        nRow++;
        cc.gridx = 1;
        cc.gridy = nRow;
        togButton = new JideToggleButton("Overlay");
        togButton.setOpaque(true);
        togButton.setBackground(Color.BLUE);
        togButton.setBackgroundOfState(0, Color.BLUE);
        togButton.setForegroundOfState(0, Color.WHITE);
        togButton.setActionCommand("dOverlay");
        btnGroup.add(togButton);
        togButton.addActionListener(toggleListenerLayout);
        m_panelLayout.add(togButton,cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        togButton = new JideToggleButton("Grid");
        togButton.setOpaque(true);
        togButton.setBackground(Color.BLUE);
        togButton.setBackgroundOfState(0, Color.BLUE);
        togButton.setForegroundOfState(0, Color.WHITE);
        togButton.setActionCommand("dGrid");
        btnGroup.add(togButton);
        togButton.addActionListener(toggleListenerLayout);
        m_panelLayout.add(togButton,cc);
        
        // The expand/collapse wrapper takes the finished grid as its body and is attached to
        // getPanelProperties() near the end of the constructor.
        m_panelExpandLayout.setTitle("Layout");
        m_panelExpandLayout.setPanel(m_panelLayout);
        m_panelExpandLayout.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		//-----------------------------------------------

        m_panelISH.setLayout(new GridBagLayout());
        // addLayerProperties sets a fresh GridBagLayout itself, fills rows 1 to 3 with opacity,
        // contrast and brightness, and records the three controls in the ISH fields.
        addLayerProperties(m_panelISH, Image2DSeries.IMAGE_TYPE.CELL);
        addLayerTool(m_panelISHToolbar, Image2DSeries.IMAGE_TYPE.CELL);
		
		m_panelExpandISH.setTitle("ISH");
		m_panelExpandISH.setPanel(m_panelISH);
		m_panelExpandISH.setPanelToolbar(m_panelISHToolbar);
		m_panelExpandISH.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		//-----------------------------------------------
		
		m_panelExpression.setLayout(new GridBagLayout());
        addLayerProperties(m_panelExpression, Image2DSeries.IMAGE_TYPE.EXPRESSION);
        addLayerTool(m_panelExpressionToolbar, Image2DSeries.IMAGE_TYPE.EXPRESSION);
		
		m_panelExpandExpression.setTitle("Expression");
		m_panelExpandExpression.setPanel(m_panelExpression);
		m_panelExpandExpression.setPanelToolbar(m_panelExpressionToolbar);
		m_panelExpandExpression.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		//-----------------------------------------------
		//Atlas Layer
		
		m_panelAtlas.setLayout(new GridBagLayout());
        // The atlas body gets one extra row after its three slider rows: the checkbox that opens
        // the graph viewer.
        addLayerProperties(m_panelAtlas, Image2DSeries.IMAGE_TYPE.ATLAS);
        
        //Checkbox for Displaying ARA in Graph Viewer
        CheckBoxGradient checkboxGraph = new CheckBoxGradient();
        // 170*256 = 43520 = 0x00AA00, which Color's packed-RGB constructor reads as red 0, green
        // 170, blue 0.
        checkboxGraph.setBackground(new Color(170*256));
        checkboxGraph.setMaximumSize(new Dimension(18, 18));
        checkboxGraph.setMinimumSize(new Dimension(18, 18));
        checkboxGraph.setPreferredSize(new Dimension(18, 18));
        checkboxGraph.setText("Show ARA on graph viewer");
        checkboxGraph.setIconTextGap(8);
        checkboxGraph.setToolTipText("Show/hide ARA");
        checkboxGraph.setOpaque(false);
        checkboxGraph.setSelected(false);
        checkboxGraph.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        // The checkbox starts unselected and the listener is added after setSelected(false), so no
        // graph opens during construction; only later clicks reach ItemListenerGraph.
        checkboxGraph.addItemListener(new ItemListenerGraph());

        GridBagConstraints ccARA = new GridBagConstraints();
        ccARA.anchor = GridBagConstraints.LINE_START;
        ccARA.fill = GridBagConstraints.HORIZONTAL;
        ccARA.gridx = 0;
        // Row 4 sits directly below the Opacity, Contrast and Brightness rows 1 to 3 placed by
        // addLayerProperties; gridwidth 2 spans the label and slider columns.
        ccARA.gridy = 4;
        ccARA.weightx = 0;
        ccARA.gridwidth = 2;
        m_panelAtlas.add(checkboxGraph, ccARA);
		
        addLayerTool(m_panelAtlasToolbar, Image2DSeries.IMAGE_TYPE.ATLAS);
		
		m_panelExpandAtlas.setTitle("Atlas");
		m_panelExpandAtlas.setPanel(m_panelAtlas);
		m_panelExpandAtlas.setPanelToolbar(m_panelAtlasToolbar);
		m_panelExpandAtlas.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		//-----------------------------------------------
		//Nissl Layer
		
		m_panelNissl.setLayout(new GridBagLayout());
        addLayerProperties(m_panelNissl, Image2DSeries.IMAGE_TYPE.NISSL);
        addLayerTool(m_panelNisslToolbar, Image2DSeries.IMAGE_TYPE.NISSL);
	
		m_panelExpandNissl.setTitle("Nissl");
		m_panelExpandNissl.setPanel(m_panelNissl);
		m_panelExpandNissl.setPanelToolbar(m_panelNisslToolbar);
		m_panelExpandNissl.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		//-----------------------------------------------
		
        int nRowLayer = 4;
       
        // The four expand panels stack in rows 4, 5, 6 and 7 of the base class's image-properties
        // panel, starting at column 1 and taking the rest of each row, in the order ISH,
        // Expression, Atlas, Nissl.
        GridBagConstraints ccLayers = new GridBagConstraints();
        ccLayers.fill = GridBagConstraints.HORIZONTAL;
        ccLayers.gridx = 1; ccLayers.gridy = nRowLayer;
        ccLayers.gridwidth = GridBagConstraints.REMAINDER;
        getPanelImageProperties().add(m_panelExpandISH, ccLayers);
        
        nRowLayer++;
        ccLayers.gridx = 1; ccLayers.gridy = nRowLayer;
        getPanelImageProperties().add(m_panelExpandExpression, ccLayers);
        
        nRowLayer++;
        ccLayers.gridx = 1; ccLayers.gridy = nRowLayer;
        getPanelImageProperties().add(m_panelExpandAtlas, ccLayers);
        
        nRowLayer++;
        ccLayers.gridx = 1; ccLayers.gridy = nRowLayer;
        getPanelImageProperties().add(m_panelExpandNissl, ccLayers);

        getPanelProperties().add(m_panelExpandLayout);

        updateValuesFromDataModel(true); // values of dlLayer are initialized to values of dlLayerImage2D
	}

	/**
	 * Adds the opacity, contrast and brightness controls for one image type
	 * to the given panel and remembers them for later updates.
	 *
	 * @param layerPanel: the panel receiving the controls
	 * @param imgType: the image type the controls act on
	 */
	private void addLayerProperties(JPanel layerPanel, IMAGE_TYPE imgType)
	{
	    // The listeners divide the control value by 100, so opacity 0 to 100 becomes 0.0 to 1.0
	    // and brightness -100 to 100 becomes a bias of -1.0 to 1.0.
	    JSliderSpinner sliderspinnerOpacity = createJSliderSpinnerFactory("Opacity", 0, 100, 100, 1);
        JSliderSpinner sliderspinnerContrast = createJSliderSpinnerFactory("Contrast", -100, 100, 0, 1);
        JSliderSpinner sliderspinnerBrightness = createJSliderSpinnerFactory("Brightness", -100, 100, 0, 1);
        
        // Each row puts label, slider and spinner in columns 0, 1 and 2; only the slider column
        // has weightx 1.0, so all extra width goes to the slider.
        layerPanel.setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();
        int nRow = 0;

        cc.anchor = GridBagConstraints.LINE_START;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridwidth = 1;
        
        nRow++;
        cc.gridx = 0;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerOpacity.getLabel(), cc);

        cc.gridx = 1;
        cc.gridy = nRow;
        cc.weightx = 1.0;
        cc.ipadx = 0;
        cc.fill = GridBagConstraints.HORIZONTAL;
        layerPanel.add(sliderspinnerOpacity.getSlider(), cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerOpacity.getSpinner(), cc);

		// Each listener captures imgType and resolves its sub-layer now, in its constructor, so a
		// sub-layer not found at this point leaves the control with no effect later.
		ChangeListenerOpacityABA ChangeListenerOpacityABA = new ChangeListenerOpacityABA(sliderspinnerOpacity, imgType);
		sliderspinnerOpacity.addChangeListener(ChangeListenerOpacityABA);

	    // Contrast
        nRow++;
        cc.gridx = 0;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerContrast.getLabel(), cc);

        cc.gridx = 1;
        cc.gridy = nRow;
        cc.weightx = 1.0;
        cc.ipadx = 0;
        cc.fill = GridBagConstraints.HORIZONTAL;
        layerPanel.add(sliderspinnerContrast.getSlider(), cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerContrast.getSpinner(), cc);

		ChangeListenerContrastABA changeListenerContrastABA = new ChangeListenerContrastABA(sliderspinnerContrast, imgType);
		sliderspinnerContrast.addChangeListener(changeListenerContrastABA);
		
		    // Brightness
	    nRow++;
		cc.gridx = 0;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerBrightness.getLabel(), cc);

        cc.gridx = 1;
        cc.gridy = nRow;
        cc.weightx = 1.0;
        cc.ipadx = 0;
        cc.fill = GridBagConstraints.HORIZONTAL;
        layerPanel.add(sliderspinnerBrightness.getSlider(), cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        layerPanel.add(sliderspinnerBrightness.getSpinner(), cc);

		ChangeListenerBrightnessABA changeListenerBrightnessABA = new ChangeListenerBrightnessABA(sliderspinnerBrightness, imgType);
		sliderspinnerBrightness.addChangeListener(changeListenerBrightnessABA);
		
		// Records the controls per type so updateValuesFromDataModel can push model values into
		// them; a type with no case here leaves its three fields null.
		switch(imgType){
		case ATLAS: opacityAtlas = sliderspinnerOpacity;
		contrastAtlas = sliderspinnerContrast;
		brightnessAtlas = sliderspinnerBrightness;
		break;
		case NISSL: opacityNISSL = sliderspinnerOpacity;
		contrastNISSL = sliderspinnerContrast;
		brightnessNISSL = sliderspinnerBrightness;
		break;
		case EXPRESSION: opacityExpression = sliderspinnerOpacity;
		contrastExpression = sliderspinnerContrast;
		brightnessExpression = sliderspinnerBrightness;
		break;
		case CELL: opacityISH = sliderspinnerOpacity;
		contrastISH = sliderspinnerContrast;
		brightnesISH = sliderspinnerBrightness;
		break;
		}
	}

	/**
	 * Builds the toolbar row for one sub-layer. An empty label in column 0 takes all spare width
	 * (weightx 1.0), which pushes the MIP toggle and the visibility checkbox to the right end; the
	 * 8-pixel right inset on the toggle separates the two.
	 */
	private void addLayerTool(JPanel panelToolbar, IMAGE_TYPE imgType)
	{
		panelToolbar.setLayout(new GridBagLayout());
		GridBagConstraints cc = new GridBagConstraints();

        // Toolbar
        int nRow = 0;
        cc.anchor = GridBagConstraints.LINE_END;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridx = 0;
        cc.gridy = nRow;
        cc.weightx = 1.0;
        cc.gridwidth = 1;
        JideLabel lblBlank = new JideLabel();
        lblBlank.setOpaque(false);
        panelToolbar.add(lblBlank, cc);

        cc.gridx = 1;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        cc.gridwidth = 1;
        cc.insets = new Insets(0, 0, 0, 8);
        JideToggleButton togMIP = new JideToggleButton();
        togMIP.setText("MIP");
        togMIP.setBackground(Color.blue);
        togMIP.setForeground(Color.white);
        togMIP.setMaximumSize(new Dimension(40, 18));
        togMIP.setMinimumSize(new Dimension(40, 18));
        togMIP.setPreferredSize(new Dimension(40, 18));
        togMIP.setToolTipText("MIP On/Off");
        togMIP.setOpaque(true);
        // MIP starts off and the visibility checkbox starts on; both listeners are added after
        // their setSelected calls, so these initial states send nothing to the sub-layer.
        togMIP.setSelected(false);
        togMIP.addItemListener(new ItemListenerMIP(imgType));
        panelToolbar.add(togMIP, cc);

        cc.gridx = 2;
        cc.gridy = nRow;
        cc.weightx = 0.0;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        CheckBoxGradient checkboxHide = new CheckBoxGradient();
        checkboxHide.setBackground(new Color(170*256));
        checkboxHide.setMaximumSize(new Dimension(18, 18));
        checkboxHide.setMinimumSize(new Dimension(18, 18));
        checkboxHide.setPreferredSize(new Dimension(18, 18));
        checkboxHide.setToolTipText("Show/hide layer");
        checkboxHide.setOpaque(false);
        checkboxHide.setSelected(true);
        checkboxHide.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
        checkboxHide.addItemListener(new ItemListenerVisible(imgType));
        panelToolbar.add(checkboxHide, cc);
		
        panelToolbar.setVisible(true);
	}

	/**
	 * Performs layer controls updates based on a component resize event.
	 * Each slider's orientation is flipped and restored to force a relayout.
	 */
	@Override
	public void onResize()
	{
	    // For each of the four body panels, every JSlider among its direct children is set to the
	    // other orientation and then back. For example, a HORIZONTAL slider goes VERTICAL, then
	    // HORIZONTAL, so it ends unchanged, but both setOrientation calls make it lay itself out
	    // again at the new size; addLayerProperties adds the sliders straight to these panels, so
	    // they are direct children.
	    int nOrientation = 0;
	    
	    for (Component component : m_panelISH.getComponents()) 
	    {
	    	if (component instanceof JSlider)
	    	{
	    		nOrientation = ((JSlider)component).getOrientation();
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.VERTICAL : JSlider.HORIZONTAL);
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.HORIZONTAL : JSlider.VERTICAL);
	    	}
	    }
	    for (Component component : m_panelExpression.getComponents()) 
	    {
	    	if (component instanceof JSlider)
	    	{
	    		nOrientation = ((JSlider)component).getOrientation();
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.VERTICAL : JSlider.HORIZONTAL);
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.HORIZONTAL : JSlider.VERTICAL);
	    	}
	    }
	    for (Component component : m_panelAtlas.getComponents()) 
	    {
	    	if (component instanceof JSlider)
	    	{
	    		nOrientation = ((JSlider)component).getOrientation();
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.VERTICAL : JSlider.HORIZONTAL);
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.HORIZONTAL : JSlider.VERTICAL);
	    	}
	    }
	    for (Component component : m_panelNissl.getComponents()) 
	    {
	    	if (component instanceof JSlider)
	    	{
	    		nOrientation = ((JSlider)component).getOrientation();
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.VERTICAL : JSlider.HORIZONTAL);
	    		((JSlider)component).setOrientation(nOrientation == JSlider.HORIZONTAL ? JSlider.HORIZONTAL : JSlider.VERTICAL);
	    	}
	    }
		// The base class handles its own controls after these four panels.
		super.onResize();
	}

	/**
	 * Copies the active slice's brightness bias into the control only when bUpdateFromDataModel is
	 * true, scaling by 100 and truncating toward zero: a bias of 0.5 shows 50 and -0.25 shows -25;
	 * with false, or with no active slice, nothing changes.
	 */
	public void updateBrightness(dlLayerImage2D layerImage2D, JSliderSpinner spinner, boolean bUpdateFromDataModel)
	{
		if (layerImage2D.getActiveTextureSlice() == null)
		{
			return;
		}

		if (bUpdateFromDataModel)
		{
			int nValue = (int)(layerImage2D.getActiveTextureSlice().getBrightnessBias()*100.0f);
			spinner.setValue(nValue);
		}
	}

	public void updateContrast(dlLayerImage2D layerImage2D, JSliderSpinner spinner, boolean bUpdateFromDataModel)
	{
		if (layerImage2D.getActiveTextureSlice() == null)
		{
			return;
		}

		if (bUpdateFromDataModel)
		{
			// Contrast passes through computeContrast2Norm before the same ×100 truncation, so the
			// control shows a normalized value rather than the raw scale;
			// ChangeListenerContrastABA converts in the other direction with computeNorm2Contrast.
			int nValue = (int) ( 100.0f * computeContrast2Norm(layerImage2D.getActiveTextureSlice().getContrastScale()) );
			spinner.setValue(nValue);
		}
	}

	public void updateOpacity(dlLayerImage2D layerImage2D, JSliderSpinner spinner, boolean bUpdateFromDataModel)
	{
		if (layerImage2D.getActiveTextureSlice() == null)
		{
			return;
		}

		// if value of the slider doesn't match the value in the data model
		//  we then update the slider, otherwise we can get a loop updating
		//  in both scenarios.
		if (bUpdateFromDataModel && spinner.getSlider().getValue() != (int)(layerImage2D.getOpacity()*100.0f) )
		{
			System.out.println("updating opacity");
			// Example: an opacity of 0.75 gives 75; if the slider already shows 75 the set is
			// skipped, so no change event goes back into ChangeListenerOpacityABA.
			spinner.setValue( (int)(layerImage2D.getOpacity()*100.0f) );
		}
	}

	/**
	 * The base class refreshes its own controls first, then this sub-layer's opacity, contrast and
	 * brightness follow, and all four steps receive the same flag.
	 */
	public void updateValues(dlLayerImage2D layerImage2D, JSliderSpinner spinnerOpacity, JSliderSpinner spinnerContrast, JSliderSpinner spinnerBrightness, boolean bUpdateFromDataModel)
	{
		super.updateValues(bUpdateFromDataModel);
		updateOpacity(layerImage2D, spinnerOpacity, bUpdateFromDataModel);
		updateContrast(layerImage2D, spinnerContrast, bUpdateFromDataModel);
		updateBrightness(layerImage2D, spinnerBrightness, bUpdateFromDataModel);
	}
	
	public void updateValuesFromDataModel(boolean bUpdateFromDataModel)
	{
		if (bUpdateFromDataModel)
		{
		
			// Each sub-layer is looked up by type in the embed's synchronized layers and paired
			// with the three controls addLayerProperties stored for that type; with false the
			// method does nothing.
			JLayerImage2D atlasLayer = (JLayerImage2D) m_layerImage2D.getSynchronizedLayers().get(IMAGE_TYPE.ATLAS);
			updateValues(atlasLayer, opacityAtlas, contrastAtlas, brightnessAtlas, bUpdateFromDataModel);
			
			JLayerImage2D expressionLayer = (JLayerImage2D) m_layerImage2D.getSynchronizedLayers().get(IMAGE_TYPE.EXPRESSION);
			updateValues(expressionLayer, opacityExpression, contrastExpression, brightnessExpression, bUpdateFromDataModel);
			
			JLayerImage2D ishLayer = (JLayerImage2D) m_layerImage2D.getSynchronizedLayers().get(IMAGE_TYPE.CELL);
			updateValues(ishLayer, opacityISH, contrastISH, brightnesISH, bUpdateFromDataModel);
			
			JLayerImage2D nisslLayer = (JLayerImage2D) m_layerImage2D.getSynchronizedLayers().get(IMAGE_TYPE.NISSL);
			updateValues(nisslLayer, opacityNISSL, contrastNISSL, brightnessNISSL, bUpdateFromDataModel);
		}
	}

	/*************** LISTENER ***********************
	 *
	 */
	public class ChangeListenerBrightnessABA implements ChangeListener
	{
		private JSliderSpinner m_slider = null;
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Keeps the slider-spinner pair to write back to and resolves the sub-layer for imgType
		 * once; if getLayer() returns null the sub-layer field stays null and stateChanged ignores
		 * every event.
		 */
		public ChangeListenerBrightnessABA(JSliderSpinner slider, Image2DSeries.IMAGE_TYPE imgType)
		{
			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			m_slider = slider;

			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}
		}

		public void stateChanged(ChangeEvent changeEvent)
		{
			if (m_layerImage2D == null)
			{
				return;
			}
			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}
			// The event may come from the JSlider or the JSpinner of the pair; any other source
			// leaves nValue at 0.
			Object source = changeEvent.getSource();
            int nValue = 0;

			if (source instanceof JSlider)
			{
				nValue = ((JSlider)source).getValue();
			}
			else if (source instanceof JSpinner)
			{
				JSpinner theJSpinner = (JSpinner) source;
	            nValue = ((Integer) theJSpinner.getValue()).intValue();
			}

			// Example: a control value of 50 stores a bias of 0.5f, and -100 stores -1.0f.
			m_layerImage2D.getActiveTextureSlice().setBrightnessBias(nValue/100.0f);

			// Reads the bias back from the slice and sets it on the control, so the control shows
			// the stored value after the ×100 truncation.
			updateBrightness(m_layerImage2D, m_slider, true);

			JViewportManager.repaint();

            // Propagation runs only for an active sub-layer while the layer table exists: for each
            // linked object other than getLayer(), its GUI is fetched, and if that GUI is a 2D GUI
            // whose brightness control is enabled, the raw control value is set there.
            if (m_layerImage2D.getIsActive() && getTableLayers() != null)
            {
                for (dlCLinkedObject linkObject : m_layerImage2D.getLinkedObjectList())
                {
                	if (getLayer() != linkObject)
                	{
                		JLayerGUI layerGUI = getViewportManager().getJLayerGUI((dlLayer)linkObject);
                		if (layerGUI instanceof JLayerGUI2D && ((JLayerGUI2D)layerGUI).getSliderSpinnerBrightness().isEnabled())
    	            	   ((JLayerGUI2D)layerGUI).getSliderSpinnerBrightness().setValue(nValue);
                    }
                }
            }

		}
	}

	/*************** LISTENER ***********************
	 *
	 */
	public class ChangeListenerContrastABA implements ChangeListener
	{
		private JSliderSpinner m_slider = null;
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Resolves its sub-layer by imgType the same way as the brightness listener, leaving it
		 * null when getLayer() returns null.
		 */
		public ChangeListenerContrastABA(JSliderSpinner slider, IMAGE_TYPE imgType)
		{
			m_slider = slider;

			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}

		}

		public void stateChanged(ChangeEvent changeEvent)
		{
			if (m_layerImage2D == null)
			{
				return;
			}
			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}

			Object source = changeEvent.getSource();
            int nValue = 0;

			if (source instanceof JSlider)
			{
				nValue = ((JSlider)source).getValue();
			}
			else if (source instanceof JSpinner)
			{
				JSpinner theJSpinner = (JSpinner) source;
	            nValue = ((Integer) theJSpinner.getValue()).intValue();
			}

			// The control value divided by 100, a normalized value from -1.0 to 1.0, is converted
			// by computeNorm2Contrast into the contrast scale stored on the active slice.
			m_layerImage2D.getActiveTextureSlice().setContrastScale( (float)computeNorm2Contrast(nValue/100.0f));

			// Setting the pair to nValue makes slider and spinner agree whichever one fired;
			// updateContrast then receives false and leaves the control as it is.
			m_slider.setValue(nValue);

			updateContrast(m_layerImage2D, m_slider, false);

			JViewportManager.repaint();

            if (m_layerImage2D.getIsActive() && getTableLayers() != null)
            {
                for (dlCLinkedObject linkObject : m_layerImage2D.getLinkedObjectList())
                {
                	// Here, unlike the brightness and opacity listeners, the skip test compares
                	// each linked object with the sub-layer itself rather than with getLayer().
                	if (m_layerImage2D != linkObject)
                	{
                		JLayerGUI layerGUI = getViewportManager().getJLayerGUI((dlLayer)linkObject);
                		if (layerGUI instanceof JLayerGUI2D && ((JLayerGUI2D)layerGUI).getSliderSpinnerContrast().isEnabled())
    	            	   ((JLayerGUI2D)layerGUI).getSliderSpinnerContrast().setValue(nValue);
                    }
                }
            }

		}
	}

	/*************** LISTENER ***********************
	 *
	 */
	public class ChangeListenerOpacityABA implements ChangeListener
	{
		private JSliderSpinner m_slider = null;
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Resolves the opacity target by imgType at construction, like the other listeners.
		 */
		public ChangeListenerOpacityABA(JSliderSpinner slider, IMAGE_TYPE imgType)
		{
			m_slider = slider;

			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}


		}

		public void stateChanged(ChangeEvent changeEvent)
		{

			// The value is mirrored into the other half of the pair before the null checks, so
			// slider and spinner stay in step even when no sub-layer is bound or it has no active
			// slice.
			Object source = changeEvent.getSource();
            int nValue = 0;

			if (source instanceof JSlider)
			{
				nValue = ((JSlider)source).getValue();
				m_slider.getSpinner().setValue(nValue);
			}
			else if (source instanceof JSpinner)
			{
				JSpinner theJSpinner = (JSpinner) source;
	            nValue = ((Integer) theJSpinner.getValue()).intValue();
				m_slider.getSlider().setValue(nValue);
			}


			if (m_layerImage2D == null)
			{
				return;
			}

			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}

			// Example: a control value of 40 sets opacity 0.4f on the sub-layer itself rather than
			// on its texture slice, although an active slice is still required to get here.
			m_layerImage2D.setOpacity(nValue/100.0f);
			m_slider.setValue(nValue);

			// With false, updateOpacity only checks for a slice and returns; its
			// slider-versus-model comparison applies when updates come from the data model.
			updateOpacity(m_layerImage2D, m_slider, false);
			
			JViewportManager.repaint();

            // Same propagation rule as brightness: only for an active sub-layer with a layer
            // table, skipping getLayer(), into enabled opacity controls of linked 2D GUIs.
            if (m_layerImage2D.getIsActive() && getTableLayers() != null)
            {
                for (dlCLinkedObject linkObject : m_layerImage2D.getLinkedObjectList())
                {
                	if (getLayer() != linkObject)
                	{
                		JLayerGUI layerGUI = getViewportManager().getJLayerGUI((dlLayer)linkObject);
                		if (layerGUI instanceof JLayerGUI2D && ((JLayerGUI2D)layerGUI).getSliderSpinnerOpacity().isEnabled())
    	            	   ((JLayerGUI2D)layerGUI).getSliderSpinnerOpacity().setValue(nValue);
                    }
                }
            }

		}
	}

	/*************** LISTENER ***********************
	 *
	 */
	public class ChangeListenerVisible implements ChangeListener
	{
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Resolves its sub-layer like the other listeners; on a change it casts the event source
		 * to CheckBoxGradient and sets visibility from its selected state.
		 */
		public ChangeListenerVisible(IMAGE_TYPE imgType)
		{
			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}
		}

		public void stateChanged(ChangeEvent changeEvent)
		{
			if (m_layerImage2D == null)
			{
				return;
			}
			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}

	    	Object source = changeEvent.getSource();

	    	boolean bIsVisible = ((CheckBoxGradient)source).isSelected();

	    	m_layerImage2D.setIsVisible(bIsVisible);
		}
	}

	/******************* LISTENER ************************
	 *
	 * Allow displaying ARA graph viewer 
	 *
	 */
	public class ItemListenerGraph implements ItemListener
	{
		/**
		 * This class declares no field, so m_layerImage2D here is the outer embed, which is cast
		 * to ABA to reach the graph methods.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			try {
				if (m_layerImage2D == null) {
					return;
				}
				if(e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					mbVisualizationPanel graphView = null;
					//Check if the ARA file is available
					URL fileURL = getClass().getClassLoader().getResource(ABA.FILE_ARA);
					if(fileURL != null) {
						graphView = ((ABA) m_layerImage2D).initiateGraph(fileURL);
						if(graphView != null) {
							graphView.setVisible(true);
							// The docking key comes from the graph manager for the hierarchy's
							// graph, and showFrame displays the frame registered under that key.
							String sKey = mbManagerGraph.getInstance().getGraphDockingManagerID(((ABA) m_layerImage2D).getABAHierarchy().getGraph());
							mbManagerDocking.getInstance().showFrame(sKey);
						}
					}
				} else {
					// On deselection the graph is removed from docking only when the hierarchy
					// returns one.
					mbGraph graph = ((ABA) m_layerImage2D).getABAHierarchy().getGraph();
					if (graph != null) {
						mbManagerGraph.getInstance().removeFromDockingManager(graph);
					}
				}
			}catch(Exception ex) {
				// Any exception, including a failed ABA cast, is reported in a dialog and printed,
				// and the checkbox keeps its new state.
				JOptionPane.showMessageDialog(null, "Error occured when opening ARA Graph: "+ex.getMessage());
				ex.printStackTrace();
			}	
		}
	}

	/******************* LISTENER ************************
	 *
	 * Toggle button for MIP rendering on/off
	 *
	 */
	public class ItemListenerMIP implements ItemListener
	{
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Resolves the sub-layer for imgType once, like the slider listeners.
		 */
		public ItemListenerMIP(IMAGE_TYPE imgType)
		{
			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (m_layerImage2D == null)
			{
				return;
			}
			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}

			// SELECTED turns MIP on and DESELECTED turns it off, then the viewport repaints;
			// events that arrive while the sub-layer has no active texture slice are ignored.
			m_layerImage2D.setMIPEnabled(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
			JViewportManager.repaint();
		}
	}

	/******************* LISTENER ************************
	 *
	 * Check box for layer visibility on/off
	 *
	 */
	public class ItemListenerVisible implements ItemListener
	{
		private dlLayerImage2D m_layerImage2D = null;

		/**
		 * Resolves the sub-layer for imgType once, like the slider listeners.
		 */
		public ItemListenerVisible(IMAGE_TYPE imgType)
		{
			JLayerImage2DEmbed layer2DEmbed = (JLayerImage2DEmbed)getLayer();
			if (layer2DEmbed != null)
			{
				m_layerImage2D = (dlLayerImage2D)layer2DEmbed.getSynchronizedLayers().get(imgType);
			}
		}

		public void itemStateChanged(ItemEvent e)
		{
			if (m_layerImage2D == null)
			{
				return;
			}
			if (m_layerImage2D.getActiveTextureSlice() == null)
			{
				return;
			}

			// Visibility follows the checkbox directly: selected shows the sub-layer and
			// deselected hides it.
			m_layerImage2D.setIsVisible(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
			JViewportManager.repaint();
		}
	}

    /*************** LISTENER ***********************/
    // The listener for the toggle buttons on the panel.
    class ToggleListenerLayout implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
          // Compares against the command strings set in the constructor; an unmatched command
          // changes no view but still repaints.
          String key = e.getActionCommand();

          if (key.equals("dVertical"))
          {
        	  m_layerImage2D.setView(JLayerImage2DEmbed.DisplayView.VERTICAL);
          }
          else if (key.equals("dHorizontal"))
          {
        	  m_layerImage2D.setView(JLayerImage2DEmbed.DisplayView.HORIZONTAL);
          }
          else if (key.equals("dGrid"))
          {
        	  m_layerImage2D.setView(JLayerImage2DEmbed.DisplayView.GRID);
          }
          else if (key.equals("dOverlay"))
          {
        	  m_layerImage2D.setView(JLayerImage2DEmbed.DisplayView.OVERLAY);
          }

          // Update the display
          JViewportManager.repaint();

        } // actionPerformed
    } // ToggleListenerLayout
	
}
