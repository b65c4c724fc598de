/*
 * Builds the Swing property panel for a 2D image layer: slider-spinners for opacity, slice index,
 * contrast and brightness, plus plane radio buttons and X/Y mirror checkboxes, grouped into two
 * expand/collapse panels. Each inner listener writes the user's value to the dlLayerImage2D, calls
 * updateValues(false) to resync the widgets, and repaints through JViewportManager. When the layer
 * is active and a layer table exists, the listener then pushes the same value to the GUIs of the
 * layer's linked layers. updateValues(true) pulls model state into the widgets; the constructor
 * calls it last. An autoplay toggle drives a Swing Timer that steps the slice slider in a loop.
 */
package net.belvetor.mbat.plugins.viewer;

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
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.swing.CheckBoxGradient;
import net.belvetor.swing.JPanelExpandCollapse;
import net.belvetor.swing.JSliderSpinner;

/**
 * Every use of getLayer() in this class casts it to dlLayerImage2D, so the layer handed to the
 * constructor must be of that type.
 */
public class JLayerGUI2D extends JLayerGUI
{
    /**
     * Same strings as the action commands given to the plane radio buttons (0, 1, 2) and the
     * mirror checkboxes (0, 1). The listeners parse them back to an int axis index.
     */
    public final String ACTIONCMD_CORONAL="0";
    public final String ACTIONCMD_SAGITTAL="1";
    public final String ACTIONCMD_TRANSVERSE="2";

    private JPanel m_panelProperties=new JPanel();
    /**
     * Opacity is held in percent. ChangeListenerOpacity divides by 100 for the layer, and
     * updateValues multiplies the layer's opacity by 100 and rounds, e.g. 0.456 becomes 46.
     */
    private JSliderSpinner m_sliderspinnerOpacity=createJSliderSpinnerFactory ("Opacity",0,100,100,1);
    /**
     * Slice numbers are 1-based in the GUI: value n selects texture index n-1. updateValues resets
     * the maximum to the layer's texture count.
     */
    private JSliderSpinner m_sliderspinnerImages=createJSliderSpinnerFactory ("Image(s)",1,10,1,1);
    /**
     * Normalized contrast in hundredths. For example, -40 becomes -0.4, which computeNorm2Contrast
     * turns into a rendered contrast of 0.6.
     */
    private JSliderSpinner m_sliderspinnerContrast=createJSliderSpinnerFactory ("Contrast",-100,100,0,1);
    /**
     * Brightness in hundredths, written to the active slice as a bias of value/100, e.g. 25
     * becomes 0.25.
     */
    private JSliderSpinner m_sliderspinnerBrightness=createJSliderSpinnerFactory ("Brightness",-100,100,0,1);
    private JPanel m_panelAxis=new JPanel();
    private JLabel m_labelAxis=new JLabel("Plane");
    private JRadioButton m_radiobuttonCOR=new JRadioButton("XZ");
    private JRadioButton m_radiobuttonSAG=new JRadioButton("YZ");
    private JRadioButton m_radiobuttonTRA=new JRadioButton("XY");
    /**
     * Action command 0 (X mirror) and 1 (Y mirror) become the axis argument of setFlip.
     * updateValues reads getFlip(0) and getFlip(1) back into these two boxes.
     */
    private CheckBoxGradient m_checkboxCORFlip=new CheckBoxGradient();
    private CheckBoxGradient m_checkboxSAGFlip=new CheckBoxGradient();
    private JPanelExpandCollapse m_panelExpandImageProperties=createJPanelExpandCollapseFactory();
    private JPanelExpandCollapse m_panelExpandPlane=createJPanelExpandCollapseFactory();
    private Component m_boxPadTop=Box.createRigidArea(new Dimension(5,5));
    private Component m_boxPadBottom=Box.createRigidArea(new Dimension(5,5));
    /**
     * Built in the constructor. updateValues enables it only while the layer is visible and has
     * more than one texture.
     */
    private JideToggleButton m_buttonAutoPlay;
    /**
     * Firing interval used when the timer is created on the first press of play.
     */
    private int m_nAutoplaySpeedMilliseconds=1000;
    /**
     * Created lazily by ActionListenerAutoPlay and kept for later play/pause toggles.
     */
    private Timer m_timer=null;

    /**
     * Builds and wires every control first, then calls updateValues(true) last, so the widgets
     * show the layer's current state rather than the defaults given to the fields.
     */
    public JLayerGUI2D(dlLayerImage2D layerImage2D)
    {
        super(layerImage2D);
            
        setIsExpanded(true);

        m_sliderspinnerOpacity.getLabel().setAlignmentX(Component.LEFT_ALIGNMENT);
        m_sliderspinnerOpacity.getSlider().setAlignmentX(Component.LEFT_ALIGNMENT);
        m_panelProperties.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        m_sliderspinnerImages.getLabel().setAlignmentX(Component.LEFT_ALIGNMENT);
        m_sliderspinnerImages.getSlider().setAlignmentX(Component.LEFT_ALIGNMENT);
        m_labelAxis.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_panelAxis.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        m_labelAxis.setToolTipText("Select the orthogonal plane to view");
        m_sliderspinnerOpacity.getLabel().setToolTipText("Change the layer opacity");
        m_sliderspinnerImages.getLabel().setToolTipText("Change the current image slice");
        m_sliderspinnerContrast.getLabel().setToolTipText("Change the image constrast");
        m_sliderspinnerBrightness.getLabel().setToolTipText("Change the image brightness");
        m_checkboxCORFlip.setToolTipText("Mirror image in horizontal direction");
        m_checkboxSAGFlip.setToolTipText("Mirror image in vertical direction");
        
        // ---------- Image Properties panel ----------
        // 	Slider Label   [    Slider Input    ] [Value Input]
        // 				   [						Autoplay Input ]
        // 	Slider Label   [    Slider Input    ] [Value Input]
        // 	Slider Label   [    Slider Input    ] [Value Input]
        // 	Slider Label   [    Slider Input    ] [Value Input]
        
        m_panelProperties.setLayout(new GridBagLayout());     
        // One constraints object is reused for every cell. Any field not reassigned keeps its last
        // value; for example, the WEST anchor set for the first slider stays in force for all
        // later cells.
        int nRow=0;
        GridBagConstraints cc=new GridBagConstraints();
        cc.fill=GridBagConstraints.HORIZONTAL;
        cc.gridx=0;
        cc.gridy=nRow;
        cc.weightx=0;
        cc.gridwidth=1;
        // Column 0 holds labels with weight 0. Column 1 holds sliders with weightx 1, so extra
        // width goes to the sliders. Column 2 holds the spinners.
        m_panelProperties.add(m_sliderspinnerOpacity.getLabel(), cc);
        cc.fill=GridBagConstraints.HORIZONTAL;
        cc.anchor=GridBagConstraints.WEST;
        cc.ipadx=0;
        cc.gridx=1;
        cc.gridy=nRow;
        cc.weightx=1.0;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerOpacity.getSlider(), cc);
        cc.gridx=2;
        cc.gridy=nRow;
        cc.weightx=0;
        m_panelProperties.add(m_sliderspinnerOpacity.getSpinner(), cc);
        m_sliderspinnerOpacity.addChangeListener(new ChangeListenerOpacity());
        nRow++;
        cc.fill=GridBagConstraints.HORIZONTAL;
        cc.anchor=GridBagConstraints.WEST;
        cc.gridx=0;
        cc.gridy=nRow;
        cc.weightx=0;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerImages.getLabel(), cc);
        cc.fill=GridBagConstraints.HORIZONTAL;
        cc.anchor=GridBagConstraints.WEST;
        cc.ipadx=0;
        cc.gridx=1;
        cc.gridy=nRow;
        cc.weightx=1.00;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerImages.getSlider(), cc);
        cc.gridx=2;
        cc.gridy=nRow;
        cc.weightx=0;

        // The column-2 cell of the slice row holds a nested panel with the play/pause button
        // followed by the slice spinner, rather than the spinner alone.
        JPanel panelAutoplay=new JPanel(new GridBagLayout());
        panelAutoplay.setOpaque(false);
        m_buttonAutoPlay=new JideToggleButton();
        // The selected (running) state shows pause icons and the unselected state shows play
        // icons, so the button shows what a click will do.
        m_buttonAutoPlay.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_pause_24x24.png")));
        m_buttonAutoPlay.setRolloverSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_pause_rollover_24x24.png")));
        m_buttonAutoPlay.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_play_24x24.png")));
        m_buttonAutoPlay.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_play_rollover_24x24.png")));
        m_buttonAutoPlay.setBorderPainted(false);
        m_buttonAutoPlay.setContentAreaFilled(false);
        m_buttonAutoPlay.setToolTipText("Autoplay");
        m_buttonAutoPlay.addActionListener(new ActionListenerAutoPlay());
        GridBagConstraints cc2=new GridBagConstraints();
        cc2.gridx=0;
        cc2.gridy=0;
        cc2.weightx=0;
        cc2.gridwidth=1;
        panelAutoplay.add(m_buttonAutoPlay, cc2);
        cc2.ipadx=0;
        cc2.gridx=1;
        cc2.gridy=0;
        cc2.weightx=1.00;
        cc2.gridwidth=1;
        // The spinner gets weightx 1 inside the nested panel, so it takes any width left after the
        // play button.
        panelAutoplay.add(m_sliderspinnerImages.getSpinner(), cc2);
        m_panelProperties.add(panelAutoplay, cc);
        m_sliderspinnerImages.addChangeListener(new ChangeListenerImages());
        nRow++;	
        cc.fill=GridBagConstraints.HORIZONTAL;
        cc.anchor=GridBagConstraints.WEST;
        cc.gridx=0;
        cc.gridy=nRow;
        cc.weightx=0;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerContrast.getLabel(), cc);
        cc.ipadx=0;
        cc.gridx=1;
        cc.gridy=nRow;
        cc.weightx=1.00;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerContrast.getSlider(), cc);
        cc.gridx=2;
        cc.gridy=nRow;
        cc.weightx=0;
        m_panelProperties.add(m_sliderspinnerContrast.getSpinner(), cc);
        m_sliderspinnerContrast.addChangeListener(new ChangeListenerContrast());
        
        nRow++;
        cc.gridx=0;
        cc.gridy=nRow;
        cc.weightx=0;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerBrightness.getLabel(),cc);
        cc.ipadx=0;
        cc.gridx=1;
        cc.gridy=nRow;
        cc.weightx=1.00;
        cc.gridwidth=1;
        m_panelProperties.add(m_sliderspinnerBrightness.getSlider(),cc);
        cc.gridx=2;
        cc.gridy=nRow;
        cc.weightx=0;
        m_panelProperties.add(m_sliderspinnerBrightness.getSpinner(),cc);
        m_sliderspinnerBrightness.addChangeListener(new ChangeListenerBrightness());
        
        // ---------- Plane panel ----------
        //	 [   Plane    ] XZ... [mirror]
        //  	      		YZ... [mirror]
        //	        		XY...
        
        ActionListenerAxis actionListenerAxis=new ActionListenerAxis();
        m_radiobuttonCOR.addActionListener(actionListenerAxis);
        m_radiobuttonSAG.addActionListener(actionListenerAxis);
        m_radiobuttonTRA.addActionListener(actionListenerAxis);
        // Parsed by ActionListenerAxis and passed unchanged to setActiveAxis, so these numbers
        // must follow the axis numbering that dlLayerImage2D uses.
        m_radiobuttonCOR.setActionCommand(String.valueOf(0));
        m_radiobuttonSAG.setActionCommand(String.valueOf(1));
        m_radiobuttonTRA.setActionCommand(String.valueOf(2));
        m_checkboxCORFlip.setText("X Mirror");
        m_checkboxSAGFlip.setText("Y Mirror");
        m_radiobuttonCOR.setOpaque(false);
        m_radiobuttonSAG.setOpaque(false);
        m_radiobuttonTRA.setOpaque(false);
        m_checkboxCORFlip.setIconTextGap(8);
        m_checkboxSAGFlip.setIconTextGap(8);
        // Parsed by ActionListenerFlip and used as the flip axis: 0 for the X mirror, 1 for the Y
        // mirror.
        m_checkboxCORFlip.setActionCommand(String.valueOf(0));
        m_checkboxSAGFlip.setActionCommand(String.valueOf(1));
        ActionListenerFlip actionListenerFlip=new ActionListenerFlip();
        m_checkboxCORFlip.addActionListener(actionListenerFlip);
        m_checkboxSAGFlip.addActionListener(actionListenerFlip);
        
        m_checkboxCORFlip.setBackground(new Color(43520));
        m_checkboxCORFlip.setMaximumSize(new Dimension(16,16));
        m_checkboxCORFlip.setMinimumSize(new Dimension(16,16));
        m_checkboxCORFlip.setPreferredSize(new Dimension(16,16));
        m_checkboxCORFlip.setModifyTextColorByButtonState(false);
        m_checkboxSAGFlip.setBackground(new Color(43520));
        m_checkboxSAGFlip.setMaximumSize(new Dimension(16,16));
        m_checkboxSAGFlip.setMinimumSize(new Dimension(16,16));
        m_checkboxSAGFlip.setPreferredSize(new Dimension(16,16));
        m_checkboxSAGFlip.setModifyTextColorByButtonState(false);
        
        // Makes the three plane buttons mutually exclusive. Selecting COR through the group fires
        // no action event, so the layer's axis is not changed here; updateValues(true) later
        // clicks whichever button matches the layer.
        ButtonGroup buttonGroupMode=new ButtonGroup();
        buttonGroupMode.add(m_radiobuttonCOR);
        buttonGroupMode.add(m_radiobuttonSAG);
        buttonGroupMode.add(m_radiobuttonTRA);
        buttonGroupMode.setSelected(m_radiobuttonCOR.getModel(), true);
        
        m_panelAxis.setLayout(new GridBagLayout());
        GridBagConstraints c=new GridBagConstraints();
        // inset2 indents each mirror checkbox 25 pixels from its radio button. inset0 is set back
        // before each following row because c is reused.
        Insets inset2=new Insets(0,25,0,0);
        Insets inset0=new Insets(0,0,0,0);
        
        // row 1
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
        // Adds 25 pixels of internal width to the "Plane" label before the radio button column.
        c.ipadx=25;
        c.gridx=0;
        c.gridy=0;
        c.weightx=0;
        c.gridwidth=1;
        m_panelAxis.add(m_labelAxis,c);
        
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
        c.ipadx=0;
        c.gridx=1;
        c.gridy=0;
        c.weightx=0;
        m_panelAxis.add(m_radiobuttonCOR,c);	
            
        c.fill=GridBagConstraints.HORIZONTAL;
        c.anchor=GridBagConstraints.WEST;
        c.insets=inset2;
        c.gridx=2;
        c.gridwidth=1;
        c.weightx=1;		
        m_panelAxis.add(m_checkboxCORFlip,c);
        
        // row 2
        c.insets=inset0;
        // Row 2 starts from the constraints left by the X-mirror cell, so insets, fill, ipadx and
        // weightx are all reset here.
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.WEST;
        c.ipadx=0;
        c.gridx=1;
        c.gridy=1;
        c.gridwidth=1;
        c.weightx=0;		
        m_panelAxis.add(m_radiobuttonSAG,c);
            
            c.fill=GridBagConstraints.HORIZONTAL;
        c.gridx=2;
        c.weightx=1;		
        c.insets=inset2;
        m_panelAxis.add(m_checkboxSAGFlip,c);

        // row 3
        c.insets=inset0;
        c.fill=GridBagConstraints.NONE;	
        c.gridx=1;
        c.gridy=2;
        c.gridwidth=1;
        c.weightx=0;
        m_panelAxis.add(m_radiobuttonTRA,c);
        
        ////////////////////////////////////////////////////////////
        // Public main panel
        
        // --- Image Properties Expand/Collapse Panel ---
        m_panelExpandImageProperties.setTitle("Image Properties");
        m_panelExpandImageProperties.setPanel(m_panelProperties);
        m_panelExpandImageProperties.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Simulates a press of the panel's expand toggle, changing its expanded state as a user
        // click would. The Plane panel is not clicked.
        m_panelExpandImageProperties.getButtonToggleExpanded().doClick();
        
        // --- Plane Expand/Collapse Panel ---
        m_panelExpandPlane.setTitle("Plane");
        m_panelExpandPlane.setPanel(m_panelAxis);
        m_panelExpandPlane.setAlignmentX(Component.LEFT_ALIGNMENT);
            
        // The base class's properties panel stacks the two expand/collapse panels vertically.
        getPanelProperties().setLayout(new BoxLayout(getPanelProperties(),BoxLayout.PAGE_AXIS));
            
        getPanelProperties().add(m_panelExpandImageProperties);
        getPanelProperties().add(m_panelExpandPlane);
        // Copies the layer's opacity, slice, contrast, brightness, axis, flips and visibility into
        // the new widgets.
        updateValues(true);
    }

    /**
     * Lets each slider-spinner re-lay itself out before the base class handles the resize.
     */
    public void onResize()
    {
        m_sliderspinnerOpacity.resize();
        m_sliderspinnerImages.resize();
        m_sliderspinnerBrightness.resize();
        m_sliderspinnerContrast.resize();
        super.onResize();
    }
        
    public dlLayerImage2D getLayerImage2D()
    {
        return ((dlLayerImage2D)getLayer());
    }
        
    public JPanel getPanelPropertiesLayerGUI2D()
    {
        return (m_panelProperties);
    }
    
    public JSliderSpinner getSliderSpinnerImages()
    {
        return (m_sliderspinnerImages);
    }
    
    public JSliderSpinner getSliderSpinnerBrightness()
    {
        return (m_sliderspinnerBrightness);
    }
    
    public JSliderSpinner getSliderSpinnerContrast()
    {
        return (m_sliderspinnerContrast);
    }
    
    public JSliderSpinner getSliderSpinnerOpacity()
    {
        return (m_sliderspinnerOpacity);
    }
    
    public JRadioButton getRadioButtonCOR()
    {
        return (m_radiobuttonCOR);
    }
    
    public JRadioButton getRadioButtonSAG()
    {
        return (m_radiobuttonSAG);
    }
    
    public JRadioButton getRadioButtonTRA()
    {
        return (m_radiobuttonTRA);
    }
    
    public CheckBoxGradient getCheckBoxCORFlip()
    {
        return (m_checkboxCORFlip);
    }
    
    public CheckBoxGradient getCheckBoxSAGFlip()
    {
        return (m_checkboxSAGFlip);
    }
        
    /**
     * With true, widget values are overwritten wherever they differ from the model. With false,
     * only the slice range and the enabled states are refreshed, so listeners can pass false after
     * writing the model without their own widget being reset. The enabled-state logic always runs.
     */
    public void updateValues(boolean bUpdateFromDataModel)
    {
        super.updateValues(bUpdateFromDataModel);	
        // Opacity is compared after rounding to percent, so a layer value of 0.456 and a slider at
        // 46 count as equal and the slider is left alone.
        dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
                        
        // Opacity
        if (bUpdateFromDataModel && m_sliderspinnerOpacity.getSlider().getValue()!=Math.round(layerImage2D.getOpacity() * 100))
            m_sliderspinnerOpacity.setValue(Math.round(layerImage2D.getOpacity() * 100));
            
        // Image Slice(s)
        if (m_sliderspinnerImages.getSlider().getMaximum()!= layerImage2D.getTextureNum()){
            // The index is saved first because changing the slider range can move its value, and
            // ChangeListenerImages writes slider values back to the layer. With zero textures the
            // maximum is left unchanged, so the counts stay unequal and this block runs on every
            // call.
            int nActiveTexture= layerImage2D.getActiveTextureIndex();
            if (layerImage2D.getTextureNum()!=0)
                m_sliderspinnerImages.setMaximum(layerImage2D.getTextureNum()); // only when there is at least one image
            layerImage2D.setActiveTextureIndex(nActiveTexture); // reselect the active texture
        }
        // The slider is 1-based, so active index 4 corresponds to slider value 5.
        if (bUpdateFromDataModel && m_sliderspinnerImages.getSlider().getValue()!=layerImage2D.getActiveTextureIndex()+1)
            m_sliderspinnerImages.setValue(layerImage2D.getActiveTextureIndex()+1);
            
        // Contrast, Brightness
        updateContrastBrightness(bUpdateFromDataModel);
                        
        // Axis (Plane)
        if (bUpdateFromDataModel && !m_radiobuttonCOR.isSelected() && layerImage2D.getActiveAxis()==dlLayerImage2D.AXIS_CORONAL){
            // doClick fires ActionListenerAxis, which writes the axis back to the layer, refreshes
            // the table and propagates to linked layers. Because of the else-if chain, at most one
            // button is clicked per call.
            m_radiobuttonCOR.doClick();
        }
        else if (bUpdateFromDataModel && !m_radiobuttonSAG.isSelected() && layerImage2D.getActiveAxis()==dlLayerImage2D.AXIS_SAGITTAL){
            m_radiobuttonSAG.doClick();
        }
        else if (bUpdateFromDataModel && !m_radiobuttonTRA.isSelected() && layerImage2D.getActiveAxis()==dlLayerImage2D.AXIS_TRANSVERSE){
            m_radiobuttonTRA.doClick();
        }

        // Flip
        if (bUpdateFromDataModel && (m_checkboxCORFlip.isSelected()^layerImage2D.getFlip(0))){
            // XOR is true only when the checkbox and the model disagree. setSelected raises no
            // action event, so ActionListenerFlip does not run from here.
            m_checkboxCORFlip.setSelected(layerImage2D.getFlip(0));
        }
        if (bUpdateFromDataModel && (m_checkboxSAGFlip.isSelected()^layerImage2D.getFlip(1))){
            m_checkboxSAGFlip.setSelected(layerImage2D.getFlip(1));
        }
        
        if (m_boxPadTop.isVisible());
        if (getIsExpanded());
        
        // If the Layer's visibility changed then enable/disable LayerGUI2D--------------------------------------
        if (m_sliderspinnerOpacity.isEnabled() ^ layerImage2D.getIsVisible())
        {
            // The opacity control's enabled state stands for the state of every control. The XOR
            // above is true only when it differs from the layer's visibility, so all controls are
            // switched together only on a visibility change.
            m_sliderspinnerOpacity.setEnabled(layerImage2D.getIsVisible());
            m_sliderspinnerImages.setEnabled(layerImage2D.getIsVisible());
            m_sliderspinnerContrast.setEnabled(layerImage2D.getIsVisible());
            m_sliderspinnerBrightness.setEnabled(layerImage2D.getIsVisible());
            m_labelAxis.setEnabled(layerImage2D.getIsVisible());
            m_radiobuttonCOR.setEnabled(layerImage2D.getIsVisible());
            m_radiobuttonSAG.setEnabled(layerImage2D.getIsVisible());
            m_radiobuttonTRA.setEnabled(layerImage2D.getIsVisible());
            m_checkboxCORFlip.setEnabled(layerImage2D.getIsVisible());
            m_checkboxSAGFlip.setEnabled(layerImage2D.getIsVisible());
            m_buttonAutoPlay.setEnabled(layerImage2D.getIsVisible());
        }
            
        // When the layer is visible, the slice controls are further limited: with exactly one
        // texture, the block above enables them and this block disables them again. When the layer
        // is hidden this is skipped, and they stay disabled.
        if (layerImage2D.getIsVisible())
        {
            m_sliderspinnerImages.setEnabled(layerImage2D.getTextureNum()>1); // image selection and autoplay need more than one image
            m_buttonAutoPlay.setEnabled(layerImage2D.getTextureNum()>1);
        }
    }	
    
    /**
     * Does nothing when the layer has no active slice. It writes the widgets only when the flag is
     * true, because contrast and brightness are stored on the active slice and change when the
     * slice or plane changes.
     */
    public void updateContrastBrightness(boolean bUpdateFromDataModel)
    {
        dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
        if (layerImage2D.getActiveTextureSlice()==null)
            return;
        if (bUpdateFromDataModel)
        {
            // Rendered contrast scale 2.0 gives normalized (2-1)/2 = 0.5, shown as 50; scale 0.5
            // gives -0.5, shown as -50. Brightness bias 0.3 is shown as 30.
            int nValue= Math.round(100*computeContrast2Norm(layerImage2D.getActiveTextureSlice().getContrastScale()));
            m_sliderspinnerContrast.setValue(nValue);
            nValue= Math.round(layerImage2D.getActiveTextureSlice().getBrightnessBias()*100.0f);
            m_sliderspinnerBrightness.setValue(nValue);
        }
    }
        
    /**
     * Propagates the colour to the two inner panels, which the base class does not hold.
     */
    public void setBackgroundColor(Color bgColor)
    {
        super.setBackgroundColor(bgColor);
        m_panelProperties.setBackground(bgColor);
        m_panelAxis.setBackground(bgColor);
    }

    /**
     * Get the rendered contrast based on the normalized contrast
     * @param fNorm the normalized contrast [-1.0, 1.0]
     * @return the rendered image contrast [0.0, 3.0]
     */
    public float computeNorm2Contrast(float fNorm)
    {
        // Upper span of the rendered contrast above the neutral value 1.0.
        float fMax= 2.0f;
        
        // Piecewise linear with 0 mapping to neutral 1.0. Positive norms are stretched by fMax,
        // e.g. 0.5 gives 2.0 and 1.0 gives 3.0. Negative norms are shifted, e.g. -0.5 gives 0.5.
        // Any value outside [-1, 1] falls back to 1.0.
        if (fNorm==0.0f)
            return (1.0f);
        else if (fNorm>0.0f && fNorm<=1.0f)
            return (1.0f + fNorm*fMax);
        else if (fNorm<0.0f && fNorm>=-1.0f)
            return (1.0f + fNorm);
        else 
            return (1.0f);
    }

    /**
     * Get the normalized contrast based on the rendered contrast
     * @param fContrast the rendered image contrast [0.0, 3.0]
     * @return the normalized contrast [-1.0, 1.0] 
     */
    public float computeContrast2Norm(float fContrast)
    {
        float fMax= 2.0f;
        // Inverse of computeNorm2Contrast, clamped at both ends: 4.0 gives 1 and -0.2 gives -1,
        // while 0.25 gives -0.75. The final else is reached only for NaN, since every comparison
        // above is then false. Round trip: slider 50 gives norm 0.5, contrast 2.0, norm 0.5,
        // slider 50.
        if (fContrast>=1.0f+fMax)
            return (1.0f);
        else if (fContrast<=0.0f)
            return (-1.0f);
        else if (fContrast==1.0f)
            return (0.0f);
        else if (fContrast>1.0f)
            return ((fContrast-1.0f)/fMax);
        else if (fContrast<1.0f)
            return (fContrast-1.0f);
        else 
            return (0.0f);
    }

    /**
     * Handles changes from either the slider or the spinner of the opacity control and applies
     * them to this layer and to linked layers.
     */
    public class ChangeListenerOpacity implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeEvent)
        {
            // Unlike the other listeners, this one checks for a missing layer, which is not cast
            // until later.
            if (getLayer()==null)
                return;

            // Reads the value from whichever component fired. An event from any other source
            // leaves it at 0.
            Object source=changeEvent.getSource();
            int nValue=0;
            if (source instanceof JSlider){
                nValue=((JSlider)source).getValue();
            }else if (source instanceof JSpinner){
                    JSpinner theJSpinner=(JSpinner)source;
                    nValue=((Integer)theJSpinner.getValue()).intValue();
            }
            // Percent to layer opacity, e.g. 75 becomes 0.75.
            getLayer().setOpacity((float)(nValue)/100.0f);
            // Sets the value on the whole slider-spinner so its other component shows the same
            // number.
            m_sliderspinnerOpacity.setValue(nValue);
            updateValues(false);
            JViewportManager.repaint();		

        // Loop through the linked objects and set the Opacity values of their associcated GUI components
        if (getLayer().getIsActive() && getTableLayers()!=null)
        {
            // Runs only for the active layer and only when a layer table is attached.
            Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
            while(linkObjectIterator.hasNext())
            {
                    dlCLinkedObject linkObject= (dlCLinkedObject)(linkObjectIterator.next());
                    // The linked list can hold this layer itself, which is skipped so the value is
                    // not applied to it twice.
                    if (getLayer()!=linkObject)
                    {
                        // Linked layers without a GUI, or whose GUI is not a 2D one, are left
                        // unchanged.
                        JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                            if (layerGUI instanceof JLayerGUI2D)
                            {
                                // The value reaches the linked layer through its GUI's
                                // slider-spinner, and only when that control is enabled, which
                                // tracks the linked layer's visibility.
                                if (((JLayerGUI2D)layerGUI).getSliderSpinnerOpacity().isEnabled()){
                                    ((JLayerGUI2D)layerGUI).getSliderSpinnerOpacity().setValue(nValue);
                                }
                        }
                    }
            }		
        }
        }
    }

    /**
     * Converts the 1-based slice value to a texture index, updates this layer, then moves linked
     * 2D layers to the same relative position in their own series.
     */
    public class ChangeListenerImages implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeEvent)
        {
            dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
            if (layerImage2D==null)
                return;

            Object source=changeEvent.getSource();
            int nValue=0;
            if (source instanceof JSlider){
                nValue=((JSlider)source).getValue();
            }else if (source instanceof JSpinner){
                    JSpinner theJSpinner=(JSpinner)source;
                    nValue=((Integer)theJSpinner.getValue()).intValue();
            }
            // Slider value n selects texture index n-1, so value 1 is the first texture.
            layerImage2D.setActiveTextureIndex(nValue-1);
            // Relative position in the series, e.g. slice 5 of 10 gives 0.5.
            float fValueRel=((float)nValue/layerImage2D.getTextureNum());

                // Set the outlying values
                m_sliderspinnerImages.setValue(nValue);
                updateValues(false); // update the LayerGUI
                // Contrast and brightness belong to each slice, so they are re-read after the
                // active texture changes.
                updateContrastBrightness(true); // update the image dependent values contrast and brightness
                JViewportManager.repaint();

        // Loop through the linked objects and set the image values of their associcated GUI components
        if (getLayer().getIsActive() && getTableLayers()!=null && m_sliderspinnerImages.isEnabled()){
                // Propagation also requires this layer's slice control to be enabled, which needs
                // visibility and more than one texture.
                Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
            while(linkObjectIterator.hasNext())
            {
                    dlCLinkedObject linkObject= (dlCLinkedObject)(linkObjectIterator.next());
                    if (getLayer()!=linkObject)
                    {
                        JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                        if (layerGUI instanceof JLayerGUI2D)
                        {
                                if (((JLayerGUI2D)layerGUI).getSliderSpinnerImages().isEnabled()){
                                // Scales the relative position to the linked layer's count,
                                // truncating toward zero with a floor of 1. For example, 0.5 of 30
                                // textures gives 15, and 0.5 of 1 texture gives 0, raised to 1.
                                nValue=Math.max(1,(int)(((dlLayerImage2D)linkObject).getTextureNum()*fValueRel));
                                ((JLayerGUI2D)layerGUI).getSliderSpinnerImages().setValue(nValue);
                            }
                        }
                    }
            }		
        }
        }
    }
        
    /**
     * Turns the slider value into a rendered contrast on the active slice and copies the raw
     * slider value to linked 2D GUIs.
     */
    public class ChangeListenerContrast implements ChangeListener
    {
        public void stateChanged(ChangeEvent changeEvent)
        {
            dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
            if (layerImage2D.getActiveTextureSlice()==null)
                return;

            Object source=changeEvent.getSource();
            int nValue=0;
            if (source instanceof JSlider){
                nValue=((JSlider)source).getValue();
            }else if (source instanceof JSpinner){
                    JSpinner theJSpinner=(JSpinner)source;
                    nValue=((Integer)theJSpinner.getValue()).intValue();
            }

            // For example, slider 50 gives norm 0.5, then contrast 1 + 0.5*2 = 2.0.
            layerImage2D.setActiveTextureContrast(computeNorm2Contrast((float)(nValue)/100.0f));
            m_sliderspinnerContrast.setValue(nValue);
            updateValues(false);
            JViewportManager.repaint();

            if (getLayer().getIsActive() && getTableLayers()!=null)
            {
                    Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
                    while(linkObjectIterator.hasNext())
                    {
                        dlCLinkedObject linkObject= linkObjectIterator.next();
                            if (getLayer()!=linkObject)
                            {
                                JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                                if (layerGUI instanceof JLayerGUI2D)
                                {
                                    if (((JLayerGUI2D)layerGUI).getSliderSpinnerContrast().isEnabled()){
                                        ((JLayerGUI2D)layerGUI).getSliderSpinnerContrast().setValue(nValue);
                                    }
                                }
                            }
                    }			
            }
        }
    }

        /**
         * Writes the brightness bias to the active slice and copies the raw slider value to linked
         * 2D GUIs.
         */
        public class ChangeListenerBrightness implements ChangeListener
        {
            public void stateChanged(ChangeEvent changeEvent)
            {
                dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
                if (layerImage2D.getActiveTextureSlice()==null)
                    return;

                Object source=changeEvent.getSource();
                int nValue=0;
                if (source instanceof JSlider){
                nValue=((JSlider)source).getValue();
                }else if (source instanceof JSpinner){
                    JSpinner theJSpinner=(JSpinner)source;
                    nValue=((Integer)theJSpinner.getValue()).intValue();
                }

                // For example, slider -20 gives a bias of -0.2.
                layerImage2D.setActiveTextureBrightness((float)(nValue)/100.0f);
                // Passes true, so every widget is resynced from the model, including reading back
                // the brightness just written.
                updateValues(true);
                JViewportManager.repaint();

                if (getLayer().getIsActive() && getTableLayers()!=null){
                    Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
                    while(linkObjectIterator.hasNext())
                    {
                        dlCLinkedObject linkObject= linkObjectIterator.next();
                        if (getLayer()!=linkObject)
                        {
                        JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                        if (layerGUI instanceof JLayerGUI2D)
                        {
                        if (((JLayerGUI2D)layerGUI).getSliderSpinnerBrightness().isEnabled()){
                                ((JLayerGUI2D)layerGUI).getSliderSpinnerBrightness().setValue(nValue);
                            }
                        }
                        }
                    }			
                }	
            }
        }

        /**
         * Applies the selected plane to this layer and then directly to the models of linked 2D
         * layers, refreshing their GUIs and table rows.
         */
        public class ActionListenerAxis implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
            if (layerImage2D==null)
                return;
            JToggleButton toggleButton = (JToggleButton)e.getSource();
            String sAction= toggleButton.getActionCommand();
            // The action command is 0, 1 or 2, as set in the constructor.
            int nAxis= Integer.valueOf(sAction).intValue();
            layerImage2D.setActiveAxis(nAxis);
            updateValues(false);
            // Changing the plane changes the active slice, so contrast and brightness are reloaded
            // from it.
            updateContrastBrightness(true);
            JViewportManager.repaint();
            if (getTableLayers()!=null){
                getTableLayers().updateSelectedRows();
            }

            // Loop through the linked objects and set the Axis value of their associcated GUI components
            if (getLayer().getIsActive() && getTableLayers()!=null)
            {
                    Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
                    while(linkObjectIterator.hasNext())
                    {
                        dlCLinkedObject linkObject= linkObjectIterator.next();
                        if (getLayer()!=linkObject)
                        {
                            JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                            int nRow=getTableLayers().getLayerRowIndex((dlLayer)linkObject);
                                    if (layerGUI instanceof JLayerGUI2D)
                                    {
                                        // A linked layer is changed only if its plane buttons are
                                        // enabled, which follows its visibility. Its model is
                                        // written directly, and its GUI then pulls the new state
                                        // with updateValues(true).
                                        if (((JLayerGUI2D)layerGUI).getRadioButtonCOR().isEnabled()){
                                            ((dlLayerImage2D)linkObject).setActiveAxis(nAxis);
                                            ((JLayerGUI2D)layerGUI).updateValues(true);
                                            ((JLayerGUI2D)layerGUI).updateContrastBrightness(true);
                                            if (nRow!=-1) // -1 if the layer has no table row
                                                getTableLayers().updateRows(nRow,nRow);
                                        }
                                    }
                            }
                    }			
            }
            }
        }

        /**
         * Applies a mirror toggle to this layer and then directly to the models of linked 2D
         * layers, refreshing their GUIs and table rows.
         */
        public class ActionListenerFlip implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
            if (layerImage2D==null)
                return;
            JToggleButton toggleButton = (JToggleButton)e.getSource();
            String sAction= toggleButton.getActionCommand();
            int nAxis= Integer.valueOf(sAction).intValue();
            // The action command 0 or 1 selects the flip axis, and the checkbox state gives its
            // new value.
            layerImage2D.setFlip(nAxis,toggleButton.isSelected());
            updateValues(false);
            JViewportManager.repaint();
            if (getTableLayers()!=null){
                getTableLayers().updateSelectedRows();
            }

            // Loop through the linked objects and set the Flip value of their associcated GUI components
            if (getLayer().getIsActive() && getTableLayers()!=null)
            {
                    Iterator<dlCLinkedObject> linkObjectIterator=getLayer().getLinkedObjectList().iterator();
                    while(linkObjectIterator.hasNext())
                    {
                        dlCLinkedObject linkObject= linkObjectIterator.next();
                        if (getLayer()!=linkObject)
                        {
                            JLayerGUI layerGUI=getViewportManager().getJLayerGUI((dlLayer)linkObject);
                            int nRow=getTableLayers().getLayerRowIndex((dlLayer)linkObject);
                                    if (layerGUI instanceof JLayerGUI2D)
                                    {
                                        // For either axis, the test is whether the linked GUI's
                                        // X-mirror checkbox is enabled; updateValues sets that
                                        // state from layer visibility.
                                        if (((JLayerGUI2D)layerGUI).getCheckBoxCORFlip().isEnabled()){
                                            ((dlLayerImage2D)linkObject).setFlip(nAxis,toggleButton.isSelected());
                                            ((JLayerGUI2D)layerGUI).updateValues(true);
                                            if (nRow!=-1) // -1 if the layer has no table row
                                                getTableLayers().updateRows(nRow,nRow);
                                        }
                                    }
                            }
                    }			
            }
            }
        }

        /**
         * Starts the slice timer when the button becomes selected and stops it when deselected.
         */
        public class ActionListenerAutoPlay implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            if (!(e.getSource() instanceof JideToggleButton))
                return;
            JideToggleButton toggleButton = (JideToggleButton)e.getSource();
            if (toggleButton.isSelected())
            {
                // The timer is created only on the first play and reused afterwards.
                if (m_timer==null)
                {
                    m_timer=new Timer(m_nAutoplaySpeedMilliseconds,new ActionListenerAutoPlayTimer());	
                    // The first tick comes 50 ms after start instead of after the full interval.
                    m_timer.setInitialDelay(50);
                }
                m_timer.start();
            }
            else
            {
                // Relies on the timer created by an earlier play, since the button starts
                // unselected.
                m_timer.stop();
            }
            }
        }

        /**
         * On each tick, moves the slice slider-spinner forward by one, wrapping past the last
         * texture back to 1.
         */
        public class ActionListenerAutoPlayTimer implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
            dlLayerImage2D layerImage2D= ((dlLayerImage2D)getLayer());
            int i=getSliderSpinnerImages().getSlider().getValue();
            i++;
            // For example, with 3 textures the sequence is 1, 2, 3, 1.
            if (i>layerImage2D.getTextureNum())
                i=1;
            // Moves the slider-spinner rather than the layer, so the slice change goes through the
            // same path as a user edit.
            getSliderSpinnerImages().setValue(i);
            JViewportManager.repaint();
            // Swing's restart cancels any pending firing and schedules the next one after the
            // timer's initial delay.
            m_timer.restart();
            }
        }

        /**
         * Lets subclasses reach the two expand/collapse panels, e.g. to add or rearrange content.
         */
        protected JPanelExpandCollapse getPanelImageProperties()
        {
            return (m_panelExpandImageProperties);
        }	

        protected JPanelExpandCollapse getPanelPlane()
        {
            return (m_panelExpandPlane);
        }
    }
