/*
 * Shows one ImageJ image or stack in a rounded Swing panel and lets the user place, select, drag
 * and delete landmark points on it, slice by slice, in one of three viewing planes. Landmarks live
 * in a LandmarkPointsNew store that init creates, keyed by plane and 1-based slice. Whenever init,
 * the slider or the plane buttons change the view, the ComponentImage is handed the landmark
 * vector of the displayed slice. Mouse actions change the local store and then fire LandmarkEvents
 * to registered listeners, whose onEvent mirrors adds and selection changes onto coupled
 * landmarks. When linked, the zoom buttons also drive the paired container, and init must run
 * before any landmark, slider or plane action.
 */
package net.belvetor.mbat.plugins.registration;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;

import ij.ImagePlus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.belvetor.mbat.plugins.registration.LandmarkEvent.EVENT_TYPE;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkFileReader;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkFileWriter;
import net.belvetor.swing.JSliderSpinner;
import net.belvetor.swing.PanelRounded;

import org.jdesktop.layout.GroupLayout;

/**
 * Acts both as a source of landmark events, through fireEvent, and as a LandmarkEventListener, so
 * one container can react to another container's landmark changes.
 */
public class JImageContainer extends PanelRounded implements LandmarkEventListener {

    private ComponentImage imageContainer;            // image in which landmarks can be set by the user
    private JScrollPane scrollPane;               // Panel containing the image
    private JLabel cursorPosLabel;                // Label showing the cursor position over the image
    private JLabel imageDimLabel;                 // Label showing the image dimensions
    private JLabel imageFilenameLabel;            // Label showing the name of the image
    /**
     * Partner container used for linked zoom and checked by init; it stays null until
     * setPairedImageContainer is called. It must be set before setIsLinked(true), because the zoom
     * handlers dereference it without a check.
     */
    private JImageContainer pairedImageContainer = null;

    private JLabel m_labelName = new JLabel();
    private JideButton m_buttonZoomIn = new JideButton();
    private JideButton m_buttonZoomOut = new JideButton();
    private JideButton m_buttonReset = new JideButton();
    /**
     * Split button: clicking its main part deletes the selected landmarks, and its drop-down menu
     * offers deletion for the displayed slice or for all slices.
     */
    private JideSplitButton m_buttonDelete = new JideSplitButton();
    private JideButton m_buttonSave = new JideButton();
    private JideButton m_buttonLoad = new JideButton();
    private JideButton m_buttonNext = new JideButton();
    private JideButton m_buttonPrev = new JideButton();
    /**
     * Combined label, slider and spinner for the slice number; init and the plane listener set its
     * maximum to the slice count of the active plane.
     */
    private JSliderSpinner m_sliderSlices;
    /**
     * Plane radio buttons; the action commands set below carry the axis number that
     * ActionListenerAxis passes to ComponentImage.setAxis.
     */
    private JRadioButton m_radiobuttonCOR = new JRadioButton("XZ");
    private JRadioButton m_radiobuttonSAG = new JRadioButton("YZ");
    private JRadioButton m_radiobuttonTRA = new JRadioButton("XY");
    private JLabel m_labelPlane = new JLabel("Plane");

    /**
     * Landmark store for this image, indexed by plane and 1-based slice; null until the first
     * successful init, and replaced by a fresh store on every later successful init.
     */
    private LandmarkPointsNew landmarks;

    private boolean clicked;                      // is the mouse clicked?
    private boolean dragged;                      // is the mouse dragged?
    /**
     * Slice counts per plane, used to size the store and to bound the save and load loops:
     * transverse is the stack depth, coronal the image height and sagittal the width. The last two
     * are assigned only for stacks; otherwise they keep their previous value, which starts at 0.
     */
    private int transverseSliceCount = 0;
    private int coronalSliceCount = 0;
    private int sagittalSliceCount = 0;

    /**
     * Only stored and returned; no code in this class reads it.
     */
    private String filePath;

    /**
     * Receivers of this container's LandmarkEvents, called in insertion order by fireEvent; a
     * listener added twice is notified twice, since Vector keeps duplicates.
     */
    private Vector<LandmarkEventListener> m_vLandmarkEventListeners = new Vector<LandmarkEventListener>();
    /**
     * When true, zoom in, zoom out and reset are repeated on the paired container, and a newly
     * placed landmark fires LANDMARK_ADD instead of a clear-selection event.
     */
    private boolean m_bIsLinked = false;

    /**
     * Creates all controls, wires their listeners and lays them out. No image or landmark store
     * exists yet, so the handlers guard against a missing image until init is called.
     */
    public JImageContainer(Color bgColor, Color borderColor, int nStroke, int nRadius) {
        super(bgColor, borderColor, nStroke, nRadius);

        setInsets(new Insets(2, 2, 2, 2));

        imageContainer = new ComponentImage();               //create ImageContainer
        // The image component sits in a scroll pane, so zoomed images larger than the viewport can
        // be scrolled.
        scrollPane = new JScrollPane(imageContainer);

        cursorPosLabel = new JLabel();
        // Placeholder text; the same string is shown again when the pointer leaves the image or no
        // scaled image exists yet.
        cursorPosLabel.setText("  X: Y: ");
        cursorPosLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        imageDimLabel = new JLabel();
        imageDimLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        imageFilenameLabel = new JLabel();
        imageFilenameLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        // Zoom in
        styleButton(m_buttonZoomIn);

        // Zoom out
        styleButton(m_buttonZoomOut);

        // Reset
        styleButton(m_buttonReset);

        m_buttonZoomIn.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/xmag_zoom_in_24x24.png")));
        m_buttonZoomOut.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/xmag_zoom_out_24x24.png")));
        m_buttonReset.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_home_24x24.png")));
        m_buttonZoomIn.setToolTipText("Zoom In");
        m_buttonZoomOut.setToolTipText("Zoom Out");
        m_buttonReset.setToolTipText("Reset image");

        // Each zoom action runs locally first and then on the partner only when linked. The
        // partner's private handler does not forward again, so the two containers cannot bounce
        // the action back and forth.
        m_buttonZoomIn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleZoomIn();
                if (getIsLinked()) {
                    pairedImageContainer.handleZoomIn();
                }
            }
        });

        m_buttonZoomOut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleZoomOut();
                if (getIsLinked()) {
                    pairedImageContainer.handleZoomOut();
                }
            }
        });

        m_buttonReset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleZoomReset();
                if (getIsLinked()) {
                    pairedImageContainer.handleZoomReset();
                }
            }
        });

        // Save landmarks
        styleButton(m_buttonSave);

        // Load landmarks
        styleButton(m_buttonLoad);

        m_buttonSave.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/save_24x24.png")));
        m_buttonLoad.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/folder_blue_open_28x28.png")));
        m_buttonSave.setToolTipText("Save Landmarks");
        m_buttonLoad.setToolTipText("Load Landmarks");

        m_buttonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Save flow: pick a file, append the .lm extension if absent, ask before
                // overwriting, then write all planes through saveLandmarksToFile.
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("*.lm (MBAT Landmark files)", "lm"));
                int retVal = fileChooser.showSaveDialog(imageContainer);
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    // check, if file-extension is missing and add it
                    File selectedFile = fileChooser.getSelectedFile(); // file entered by user.
                    File targetFile = null;    // file to save in (with corrected extension).
                    String extension = ".lm";  // extension to append (if missing).

                    // correct the file-name, if it does not have the proper file extension
                    if (!selectedFile.getName().endsWith(extension)) {
                        // endsWith is case-sensitive: 'points' becomes 'points.lm', and
                        // 'points.LM' becomes 'points.LM.lm'.
                        targetFile = new File(selectedFile.getAbsolutePath() + extension);
                    } else {
                        targetFile = selectedFile;
                    }

                    // check, if file (with corrected extension) exists
                    if (targetFile.exists()) {
                        String prompt = "File '" + targetFile.getName() + "' already exists. Overwrite?";
                        // Only Yes writes the file; No, Cancel or closing the dialog abandons the
                        // save without offering another name.
                        int confirm = JOptionPane.showConfirmDialog(imageContainer, prompt, "Save landmarks", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (confirm == JOptionPane.YES_OPTION) {
                            saveLandmarksToFile(targetFile);
                        }
                    } else {
                        saveLandmarksToFile(targetFile);
                    }
                }
            }
        });

        m_buttonLoad.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Load flow: open a .lm file, merge its landmarks into the store, then press Next
                // to jump to a slice that holds landmarks.
                JFileChooser fileChooser = new JFileChooser();
                FileNameExtensionFilter filter = new FileNameExtensionFilter("*.lm (MBAT Landmark files)", "lm");
                fileChooser.setFileFilter(filter);
                int retVal = fileChooser.showOpenDialog(imageContainer);
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    File sourceFile = fileChooser.getSelectedFile();
                    try {
                        // Only a missing file is caught here; read and parse errors are caught and
                        // reported inside loadLandmarksFromFile.
                        loadLandmarksFromFile(new FileInputStream(sourceFile));
                        // doClick runs the Next listener synchronously, moving from the current
                        // slice to the next one with landmarks in the active plane, if there is
                        // one.
                        m_buttonNext.doClick();
                    } catch (FileNotFoundException exp) {
                        exp.printStackTrace();
                        String errorString = "File not found! : " + sourceFile.getName();
                        JOptionPane.showConfirmDialog(imageContainer, errorString, "Open landmarks", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Delete landmarks
        m_buttonDelete.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24.png")));
        // Main part of the split button: removes only the landmarks selected in the displayed
        // slice; the menu items below cover the whole slice and all slices.
        m_buttonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (imageContainer.getOrigImage() == null)
                    return;
                deleteSelectedLandmarks();
            }
        });

        JMenuItem deleteAllLandmarks = new JMenuItem("Delete landmarks in this slice");
        deleteAllLandmarks.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (imageContainer.getOrigImage() == null)
                    return;

                // remove all landmarks in the displayed slice
                deleteDisplayedLandmarks();
            }
        });
        m_buttonDelete.add(deleteAllLandmarks);

        JMenuItem deleteAllSlices = new JMenuItem("Delete landmarks in all slices");
        deleteAllSlices.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (imageContainer.getOrigImage() == null)
                    return;
                // remove all landmarks in all slices
                deleteAllLandmarks();
            }
        });
        m_buttonDelete.add(deleteAllSlices);

        m_sliderSlices = new JSliderSpinner("Slice", 1, 100, 1, 1);
        m_sliderSlices.setOpaque(false);
        // Reacts to changes from either the slider part or the spinner part; both deliver the
        // chosen slice, which then drives the displayed image and its landmark overlay.
        m_sliderSlices.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Object source = e.getSource();
                ImagePlus imagePlus = imageContainer.getImagePlus();
                if (imagePlus != null) {
                    int nValue = 0;
                    // A source that is neither JSlider nor JSpinner leaves nValue at 0.
                    if (source instanceof JSlider) {
                        nValue = ((JSlider) source).getValue();
                    } else if (source instanceof JSpinner) {
                        JSpinner theJSpinner = (JSpinner) source;
                        nValue = (Integer) theJSpinner.getValue();
                    }

                    // The image buffer is rebuilt only when the slice actually changes, but the
                    // landmark list is refreshed on every event, so the overlay always follows the
                    // store for this plane and slice.
                    if (imageContainer.getSlice() != nValue) {
                        imageContainer.setSlice(nValue);
                        imageContainer.updateBufferedImageFromImagePlus();
                    }
                    imageContainer.setLandmarkPoints(landmarks.getLandmarksInSlice(getActivePlaneId(), nValue));
                    imageContainer.repaint();
                    revalidate();

                    // Writes the value back to the combined control so its slider and spinner show
                    // the same number, whichever of them fired.
                    m_sliderSlices.setValue(nValue);
                }
            }
        });

        // Next slice with landmarks
        styleButton(m_buttonNext);

        // Previous slice with landmarks
        styleButton(m_buttonPrev);

        m_buttonNext.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_next_24x24.png")));
        m_buttonPrev.setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/buttonblue_prev_24x24.png")));
        m_buttonNext.setToolTipText("Jump to next slice with landmarks");
        m_buttonPrev.setToolTipText("Jump to previous slice with landmarks");

        // Asks the store for the next slice after the displayed one that holds landmarks in the
        // active plane; a result of -1 means there is none and nothing changes. Nothing happens
        // before init has created the store.
        m_buttonNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (landmarks == null)
                    return;
                int nSlice = landmarks.getNextSliceIdWithLandmarks(getActivePlaneId(), getActiveSliceId());
                if (nSlice != -1) {
                    m_sliderSlices.setValue(nSlice);
                }
            }
        });

        // Mirror of the Next handler, searching backwards from the displayed slice; -1 again
        // leaves the view unchanged.
        m_buttonPrev.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (landmarks == null)
                    return;
                int nSlice = landmarks.getPreviousSliceIdWithLandmarks(getActivePlaneId(), getActiveSliceId());
                if (nSlice != -1) {
                    m_sliderSlices.setValue(nSlice);
                }
            }
        });

        m_radiobuttonCOR.setOpaque(false);
        m_radiobuttonSAG.setOpaque(false);
        m_radiobuttonTRA.setOpaque(false);

        // axis ids: 0 = coronal, 1 = sagittal, 2 = transverse
        m_radiobuttonCOR.setActionCommand(String.valueOf(0));
        m_radiobuttonSAG.setActionCommand(String.valueOf(1));
        m_radiobuttonTRA.setActionCommand(String.valueOf(2));

        // One shared listener serves all three plane buttons; it reads the axis number from each
        // button's action command.
        ActionListenerAxis actionListenerAxis = new ActionListenerAxis();
        m_radiobuttonCOR.addActionListener(actionListenerAxis);
        m_radiobuttonSAG.addActionListener(actionListenerAxis);
        m_radiobuttonTRA.addActionListener(actionListenerAxis);

        // The group keeps exactly one plane selected. Transverse (axis 2) is the initial choice,
        // while init switches stacks to coronal.
        ButtonGroup buttonGroupMode = new ButtonGroup();
        buttonGroupMode.add(m_radiobuttonCOR);
        buttonGroupMode.add(m_radiobuttonSAG);
        buttonGroupMode.add(m_radiobuttonTRA);
        buttonGroupMode.setSelected(m_radiobuttonTRA.getModel(), true);

        // Rows stack top to bottom: name, dimension and file labels; zoom, delete, load and save
        // buttons; the slice control; the plane buttons with previous and next; the image scroll
        // pane; the cursor label.
        GroupLayout jPanelLayout = new GroupLayout(this);
        jPanelLayout.setAutocreateGaps(true);
        jPanelLayout.setAutocreateContainerGaps(true);
        setLayout(jPanelLayout);
        // Stretchable preferred gaps push load/save and previous/next to the right edge. The
        // scroll pane has a 210-pixel minimum and takes any spare width, while the dimension and
        // cursor labels have a fixed width of 100.
        jPanelLayout.setHorizontalGroup(jPanelLayout.createParallelGroup()
                .add(jPanelLayout.createSequentialGroup()
                        .add(m_labelName)
                        .add(imageDimLabel, 100, 100, 100)
                        .add(imageFilenameLabel, 100, 100, Short.MAX_VALUE))
                .add(jPanelLayout.createSequentialGroup()
                        .add(m_buttonZoomIn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonZoomOut, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonReset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(1)
                        .add(m_buttonDelete, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(1, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(m_buttonLoad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonSave, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(jPanelLayout.createSequentialGroup()
                        .add(m_sliderSlices.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_sliderSlices.getSlider(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                        .add(m_sliderSlices.getSpinner(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(jPanelLayout.createSequentialGroup()
                        .add(m_labelPlane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonCOR, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonSAG, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonTRA, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(1, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(m_buttonPrev, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonNext, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(scrollPane, 210, 210, Short.MAX_VALUE)
                .add(cursorPosLabel, 100, 100, 100));
        // Vertical sizes mirror the rows: fixed 20-pixel heights for the info and cursor labels,
        // preferred heights for the controls, and all extra height for the scroll pane.
        jPanelLayout.setVerticalGroup(jPanelLayout.createSequentialGroup()
                .add(jPanelLayout.createParallelGroup()
                        .add(m_labelName)
                        .add(imageDimLabel, 20, 20, 20)
                        .add(imageFilenameLabel, 20, 20, 20))
                .add(jPanelLayout.createParallelGroup().add(m_buttonZoomIn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonZoomOut, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonReset, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonDelete, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonLoad, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonSave, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(jPanelLayout.createParallelGroup()
                        .add(m_sliderSlices.getLabel(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_sliderSlices.getSlider(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_sliderSlices.getSpinner(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(jPanelLayout.createParallelGroup()
                        .add(m_labelPlane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonCOR, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonSAG, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_radiobuttonTRA, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonPrev, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(m_buttonNext, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(scrollPane, 210, 210, Short.MAX_VALUE)
                .add(cursorPosLabel, 20, 20, 20));

        // register the mouse listeners on the image
        setupListeners();
    }

    /**
     * Loads an image into the component and rebuilds the landmark store sized for it; if
     * ComponentImage.init fails it returns false and changes nothing in this class. For a
     * 256x200x40 stack the store gets 40 transverse, 200 coronal and 256 sagittal slices, while a
     * single image disables every slice and plane control.
     */
    public boolean init(ImagePlus imagePlus) {
        boolean success = false;
        success = imageContainer.init(imagePlus);
        if (success) {
            // When a partner exists, the old landmarks are removed through LANDMARK_REMOVE events
            // before the store is replaced, so listeners holding couples to them are notified.
            if (pairedImageContainer != null && landmarks != null) {
                deleteAllLandmarks();
            }
            ///////////////////
            // landmark storage
            ///////////////////
            transverseSliceCount = imagePlus.getNSlices();
            // Coronal and sagittal slice counts are set only for stacks; a single image keeps
            // their previous values.
            if (imagePlus.getNSlices() > 1) {
                coronalSliceCount = imagePlus.getHeight();
                sagittalSliceCount = imagePlus.getWidth();
            }

            landmarks = new LandmarkPointsNew(transverseSliceCount, coronalSliceCount, sagittalSliceCount);

            // initialize landmark points to be shown in the current slice
            imageContainer.setLandmarkPoints(landmarks.getLandmarksInSlice(getActivePlaneId(), imageContainer.getSlice()));

            if (imagePlus != null) {
                if (imagePlus.getNSlices() == 1) {
                    // show image size
                    getLabelImageDim().setText(" " + imagePlus.getWidth() + "x" + imagePlus.getHeight());
                    getSliderSpinnerSlices().setEnabled(false);
                    getRadioButtonTRANSVERSE().setEnabled(false);
                    getRadioButtonSAGITTAL().setEnabled(false);
                    getRadioButtonCORONAL().setEnabled(false);
                    getLabelPlane().setEnabled(false);
                    getButtonNext().setEnabled(false);
                    getButtonPrev().setEnabled(false);
                } else {
                    // show image size
                    getLabelImageDim().setText(" " + imagePlus.getWidth() + "x" + imagePlus.getHeight() + "x" + imagePlus.getNSlices());
                    getSliderSpinnerSlices().setEnabled(true);
                    getRadioButtonTRANSVERSE().setEnabled(true);
                    getRadioButtonSAGITTAL().setEnabled(true);
                    getRadioButtonCORONAL().setEnabled(true);
                    getLabelPlane().setEnabled(true);
                    getButtonNext().setEnabled(true);
                    getButtonPrev().setEnabled(true);

                    // update slice scrollbar
                    getSliderSpinnerSlices().setMaximum(imagePlus.getNSlices());
                }
            }

            // The programmatic click runs ActionListenerAxis, switching a stack to the coronal
            // plane and updating the slider maximum and overlay for it.
            if (imagePlus.getNSlices() > 1) {
                getRadioButtonCORONAL().doClick();
            }
        }
        return success;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Getter for private variables
    /////////////////////////////////////////////////////////////////////////////

    public ComponentImage getComponentImage() {
        return imageContainer;
    }

    public JLabel getLabelImageDim() {
        return imageDimLabel;
    }

    public JLabel getLabelFilename() {
        return imageFilenameLabel;
    }

    public JLabel getLabelCursorPos() {
        return cursorPosLabel;
    }

    public JRadioButton getRadioButtonTRANSVERSE() {
        return m_radiobuttonTRA;
    }

    public JRadioButton getRadioButtonSAGITTAL() {
        return m_radiobuttonSAG;
    }

    public JRadioButton getRadioButtonCORONAL() {
        return m_radiobuttonCOR;
    }

    public JLabel getLabelPlane() {
        return m_labelPlane;
    }

    public JideSplitButton getButtonDelete() {
        return m_buttonDelete;
    }

    public JideButton getButtonLoad() {
        return m_buttonLoad;
    }

    public JideButton getButtonSave() {
        return m_buttonSave;
    }

    public JideButton getButtonZoomIn() {
        return m_buttonZoomIn;
    }

    public JideButton getButtonZoomOut() {
        return m_buttonZoomOut;
    }

    public JideButton getButtonReset() {
        return m_buttonReset;
    }

    public JideButton getButtonNext() {
        return m_buttonNext;
    }

    public JideButton getButtonPrev() {
        return m_buttonPrev;
    }

    public JLabel getLabelName() {
        return m_labelName;
    }

    public boolean getIsLinked() {
        return m_bIsLinked;
    }

    public String getFilePath() {
        return filePath;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Setter for private variables
    /////////////////////////////////////////////////////////////////////////////

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIsLinked(boolean bIsLinked) {
        m_bIsLinked = bIsLinked;
    }

    /**
     * Returns the live store itself, not a copy; null before init.
     */
    public LandmarkPointsNew getLandmarks() {
        return landmarks;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Mouse actions
    /////////////////////////////////////////////////////////////////////////////

    // add listeners for mouse-actions
    private void setupListeners() {
        // listener for mouse-pressed
        imageContainer.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                imageContainerMousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                imageContainerMouseReleased(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                imageContainerMouseExited(e);
            }
        });

        // listener for mouse-dragged
        imageContainer.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseMoved(MouseEvent e) {
                imageContainerMouseMoved(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                imageContainerMouseDragged(e);
            }
        });
    }

    /**
     * A left click either creates a landmark at the pointer or changes the selection of the
     * landmark under it, then informs listeners so a coupled image can follow. Coordinates stay in
     * scaled (zoomed) pixels until reversePointScaling turns them into original-image pixels.
     */
    private void imageContainerMousePressed(MouseEvent e) {
        // return, if no image has been set
        if (imageContainer.getImagePlus() == null)
            return;

        // Position relative to the image component, through the getMousePosition override below.
        Point p = getMousePosition();

        // return, if mouse was clicked outside of the image
        if ((p.x >= imageContainer.getScaledImage().getWidth()) || (p.y >= imageContainer.getScaledImage().getHeight()))
            return;

        ////////////////////////////////////////////////////////////////////////
        // left mouse button pressed: check, if a landmark has been clicked
        ////////////////////////////////////////////////////////////////////////
        if (e.getButton() == MouseEvent.BUTTON1) {
            // The hit test works in scaled coordinates and accepts a landmark within 6 pixels per
            // axis of its scaled position.
            LandmarkDetails clickedLandmark = landmarkClicked(p);
            if (clickedLandmark == null) {
                ////////////////////////////////////////////////////////////
                // no landmark clicked
                ////////////////////////////////////////////////////////////
                p = imageContainer.reversePointScaling(p);   // get coordinates from scaled image

                // add new landmark
                RegistrationLandmarkDetails activeLandmark = landmarks.addLandmark(getActivePlaneId(), imageContainer.getSlice(), p.x, p.y, imageContainer.getSlice(), "");
                activeLandmark.setActive(true);
                // set both active and selected landmarks
                // (active and all selected landmarks are pointing to the same object, do not use pairs here!)
                landmarks.setActiveLandmark(getActivePlaneId(), imageContainer.getSlice(), activeLandmark);
                activeLandmark.setSelected(true);
                landmarks.setSelectedLandmarks(getActivePlaneId(), imageContainer.getSlice(), activeLandmark);

                // calculate relative position of clicked landmark
                float fRelXPos = (float) p.x / (float) imageContainer.origImageGetWidth();
                // The relative position lets a partner of a different size place the counterpart:
                // x=50 in a 200-pixel-wide image gives 0.25, which onEvent turns into x=100 in a
                // 400-pixel-wide partner.
                float fRelYPos = (float) p.y / (float) imageContainer.origImageGetHeight();

                // When linked, listeners create and couple a counterpart. When not linked,
                // listeners only drop their active and selected landmarks, since the new one has
                // no partner.
                if (getIsLinked()) {
                    // fire landmark added event
                    LandmarkEvent landmarkAddEvent = new LandmarkEvent(this, activeLandmark, EVENT_TYPE.LANDMARK_ADD, fRelXPos, fRelYPos);
                    fireEvent(landmarkAddEvent);
                } else {
                    // the image is not coupled: only clear active and selected landmarks in the listeners
                    LandmarkEvent landmarkClearActiveSelectedEvent = new LandmarkEvent(this, activeLandmark, EVENT_TYPE.LANDMARK_CLEAR_ACTIVE_AND_SELECTED, fRelXPos, fRelYPos);
                    fireEvent(landmarkClearActiveSelectedEvent);
                }
            } else {
                ////////////////////////////////////////////////////////////
                // landmark clicked
                ////////////////////////////////////////////////////////////
                // is clicked landmark already marked as selected
                if (((RegistrationLandmarkDetails) clickedLandmark).isSelected()) {
                    // remove landmark from selected landmarks
                    landmarks.deleteFromSelectedLandmarks(getActivePlaneId(), imageContainer.getSlice(), clickedLandmark);

                    // fire event "LANDMARK_REMOVE_FROM_SELECTION"
                    LandmarkEvent landmarkEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) clickedLandmark, EVENT_TYPE.LANDMARK_REMOVE_FROM_SELECTION, 0, 0);
                    // Deselecting a landmark also asks listeners to deselect its coupled partner;
                    // the position fields are 0 because no position is needed.
                    this.fireEvent(landmarkEvent);
                } else {
                    // mark the clicked landmark as active
                    if (clickedLandmark instanceof RegistrationLandmarkDetails) {
                        ((RegistrationLandmarkDetails) clickedLandmark).setActive(true);
                    }

                    // set the active landmark
                    landmarks.setActiveLandmark(getActivePlaneId(), imageContainer.getSlice(), clickedLandmark);

                    // Shift adds the clicked landmark to the selection; a plain click makes it the
                    // only selected one.
                    if (e.isShiftDown()) {
                        // shift-mode: add landmark to selection
                        landmarks.addToSelectedLandmarks(getActivePlaneId(), imageContainer.getSlice(), clickedLandmark);

                        if (clickedLandmark instanceof RegistrationLandmarkDetails) {
                            ((RegistrationLandmarkDetails) clickedLandmark).setSelected(true);
                            // fire event only if landmark has been coupled already
                            if (((RegistrationLandmarkDetails) clickedLandmark).getCoupledLandmark() != null) {
                                // do not move the current mouse position, when setting the coupled landmarks
                                LandmarkEvent landmarkEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) clickedLandmark, EVENT_TYPE.LANDMARK_ADD_TO_SELECTION, 0, 0);
                                this.fireEvent(landmarkEvent);
                            }
                        }
                    } else {
                        // no shift-mode: this landmark is the only selected one
                        landmarks.setSelectedLandmarks(getActivePlaneId(), imageContainer.getSlice(), clickedLandmark);

                        if (clickedLandmark instanceof RegistrationLandmarkDetails) {
                            ((RegistrationLandmarkDetails) clickedLandmark).setSelected(true);

                            // check, if landmark has coupled landmark
                            if (((RegistrationLandmarkDetails) clickedLandmark).getCoupledLandmark() != null) {
                                // do not move the current mouse position, when setting the coupled landmarks
                                LandmarkEvent landmarkEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) clickedLandmark, EVENT_TYPE.LANDMARK_CLEAR_ADD_TO_SELECTION, 0, 0);
                                // The partner on the other side becomes the only selected and the
                                // active landmark there.
                                this.fireEvent(landmarkEvent);
                            } else {
                                // landmark without pair-landmark clicked: only this landmark is selected now
                                // do not move the current mouse position, when setting the coupled landmarks
                                LandmarkEvent landmarkEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) clickedLandmark, EVENT_TYPE.LANDMARK_CLEAR_ACTIVE_AND_SELECTED, 0, 0);
                                // With no partner, the other side only clears its active and
                                // selected landmarks.
                                this.fireEvent(landmarkEvent);
                            }
                        }
                    }
                }
            }
        }

        // Right and middle clicks change nothing but still reach this repaint.
        imageContainer.repaint();
    }

    /**
     * Finishes a drag by moving the active landmark of the displayed slice to the release point,
     * clamped to the last pixel of the scaled image: with a 300-pixel-wide scaled image, x=305
     * becomes 299. The move runs only while the dragged flag is set.
     */
    private void imageContainerMouseReleased(MouseEvent e) {
        // return, if no image has been set
        if (imageContainer.getImagePlus() == null)
            return;

        // only handle the left mouse button
        if (e.getButton() == MouseEvent.BUTTON1) {
            Point mousePosition = getMousePosition();
            // Null when the button is released with the pointer off the image component.
            if (mousePosition == null)
                return;

            // return, if no active landmark has been set
            RegistrationLandmarkDetails activeLandmark = (RegistrationLandmarkDetails) landmarks.getActiveLandmark(getActivePlaneId(), imageContainer.getSlice());
            if (activeLandmark == null)
                return;

            if (mousePosition.x >= imageContainer.getScaledImage().getWidth())
                mousePosition.x = imageContainer.getScaledImage().getWidth() - 1;
            if (mousePosition.y >= imageContainer.getScaledImage().getHeight())
                mousePosition.y = imageContainer.getScaledImage().getHeight() - 1;

            if (dragged) {
                // get coordinates from scaled image
                mousePosition = imageContainer.reversePointScaling(mousePosition);

                // set the coordinates of 'active' landmark in this slice 
                activeLandmark.setX(mousePosition.x);
                activeLandmark.setY(mousePosition.y);

                // reset the 'dragged' attribute
                dragged = false;
                clicked = false;
            }

            imageContainer.repaint();
        }
    }

    /**
     * Keeps the cursor label current; before a scaled image exists, the placeholder text is shown
     * instead.
     */
    private void imageContainerMouseMoved(MouseEvent e) {
        String sText = "  X: Y: ";
        if (imageContainer.getScaledImage() != null) {
            sText = mousePositionToText();
        }
        cursorPosLabel.setText(sText);

        imageContainer.repaint();
    }


    /**
     * Builds the label text from the component's pointer position converted to original-image
     * pixels; a coordinate is left blank when it is not below the scaled image's width or height.
     */
    private String mousePositionToText() {
        String sText = "";
        Point p = imageContainer.getMousePosition();
        p = imageContainer.reversePointScaling(p);   // get coordinates from scaled image
        sText = " X: ";
        if (p.x < imageContainer.getScaledImage().getWidth())
            sText += p.x;
        sText += " Y: ";
        if (p.y < imageContainer.getScaledImage().getHeight())
            sText += p.y;

        return sText;
    }

    /**
     * Restores the placeholder so the label does not keep the last coordinates after the pointer
     * leaves.
     */
    private void imageContainerMouseExited(MouseEvent e) {
        cursorPosLabel.setText("  X: Y: ");
        imageContainer.repaint();
    }


    /**
     * Each drag event moves the active landmark of the displayed slice to the clamped, unscaled
     * pointer position, so the point follows the mouse live; the release handler can apply the
     * final position once more.
     */
    private void imageContainerMouseDragged(MouseEvent e) {
        // return, if no image has been set
        if (imageContainer.getImagePlus() == null)
            return;

        Point mousePosition = getMousePosition();
        if (mousePosition != null) {
            cursorPosLabel.setText(mousePositionToText());

            // dragged is raised only while clicked is true; the release handler resets both flags.
            if (clicked) {
                dragged = true;
            }

            if (mousePosition.x >= imageContainer.getScaledImage().getWidth())
                mousePosition.x = imageContainer.getScaledImage().getWidth() - 1;
            if (mousePosition.y >= imageContainer.getScaledImage().getHeight())
                mousePosition.y = imageContainer.getScaledImage().getHeight() - 1;

            // get the active landmark of this slice
            LandmarkDetails activeLandmark = landmarks.getActiveLandmark(getActivePlaneId(), imageContainer.getSlice());
            if (activeLandmark != null) {
                // get coordinates from scaled image
                mousePosition = imageContainer.reversePointScaling(mousePosition);

                // set the coordinates of 'active' landmark in this slice
                activeLandmark.setX(mousePosition.x);
                activeLandmark.setY(mousePosition.y);

                // refresh the image
                imageContainer.repaint();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Landmarks
    /////////////////////////////////////////////////////////////////////////////

    // check, if mouse has been clicked on a landmark point
    // if yes, then return the clicked landmark, otherwise return null
    private LandmarkDetails landmarkClicked(Point p) {
        // Vector with all landmarks of this slice
        Vector<LandmarkDetails> v = landmarks.getLandmarksInSlice(getActivePlaneId(), imageContainer.getSlice());
        // No hit when the store has no vector for this slice.
        if (v == null)
            return null;

        // for all landmarks in this slice: check, if the current mouse-position overlays the
        // landmark-position (consider the current zoom-factor of the image)
        for (int i = 0; i < v.size(); i++) {
            LandmarkDetails ld = v.get(i);
            Point landmarkPoint = imageContainer.scalePoint(new Point((int) ld.getX(), (int) ld.getY()));  // get the coordinates for the scaled image
            // The first landmark in range wins, so with overlapping points the one earlier in the
            // slice vector is returned.
            if (pointsOverlay(p, landmarkPoint)) {
                return ld;
            }
        }

        return null;
    }

    // check, if two points overlay each other
    private boolean pointsOverlay(Point a, Point b) {
        // This is a square test, not a circle: a=(10,10) and b=(15,4) differ by 5 and 6, and since
        // 6 is not below 6 they do not overlay.
        final int dist = 6;   // maximum distance per axis

        // .x and .y coordinates of both points differ less than 'dist', then return true - otherwise false
        if ((Math.abs(a.x - b.x) < dist) && (Math.abs(a.y - b.y) < dist))
            return true;
        else
            return false;
    }

    /**
     * Maps the image component's axis number to a plane (0 coronal, 1 sagittal, 2 transverse),
     * matching the radio buttons' action commands; any other number gives UNDEFINED.
     */
    public Constants.ORIENTATION_PLANE getActivePlaneId() {
        int axis = imageContainer.getAxis();

        if (axis == 2) {
            return Constants.ORIENTATION_PLANE.TRANSVERSE;
        } else if (axis == 0) {
            return Constants.ORIENTATION_PLANE.CORONAL;
        } else if (axis == 1) {
            return Constants.ORIENTATION_PLANE.SAGITTAL;
        } else {
            return Constants.ORIENTATION_PLANE.UNDEFINED;
        }
    }

    public int getActiveSliceId() {
        return imageContainer.getSlice();
    }

    public JSliderSpinner getSliderSpinnerSlices() {
        return m_sliderSlices;
    }

    /**
     * Overrides Component.getMousePosition to report the pointer relative to the image component
     * instead of this panel, so hit tests and clamping measure from the scaled image's own origin.
     * The result is null when the pointer is not over that component.
     */
    @Override
    public Point getMousePosition() {
        return imageContainer.getMousePosition();
    }

    /**
     * Returns the store's vector for the active plane and displayed slice, or null before init.
     */
    public Vector<LandmarkDetails> getDisplayedLandmarks() {
        if (landmarks == null)
            return null;
        else
            return landmarks.getLandmarksInSlice(getActivePlaneId(), imageContainer.getSlice());

    }

    /**
     * Stores an existing landmark object under the active plane and displayed slice; it needs the
     * store that init creates.
     */
    public void addLandmarksToDisplayedSlice(RegistrationLandmarkDetails rld) {
        landmarks.addLandmark(getActivePlaneId(), imageContainer.getSlice(), rld);
    }

    public void setPairedImageContainer(JImageContainer ic) {
        pairedImageContainer = ic;
    }

    public JImageContainer getPairedImageContainer() {
        return pairedImageContainer;
    }


    /////////////////////////////////////////////////////////////////////////////
    // Action-listeners
    /////////////////////////////////////////////////////////////////////////////

    public class ActionListenerAxis implements ActionListener {
        /**
         * Switches the viewing plane. It takes the axis from the clicked button, then updates the
         * slider maximum, displayed slice, landmark overlay and image buffer for that plane; it is
         * ignored before an image exists.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof JRadioButton) {
                if (imageContainer.getImagePlus() == null)
                    return;

                JRadioButton radioButton = (JRadioButton) e.getSource();
                String sAction = radioButton.getActionCommand();
                int nAxis = Integer.valueOf(sAction);

                // update the axis of the active image
                imageContainer.setAxis(nAxis);

                // update the slider values
                int nMaxSlices = imageContainer.getActivePlaneNSlices();
                getSliderSpinnerSlices().setMaximum(nMaxSlices);
                if (imageContainer.getSlice() > nMaxSlices) {
                    imageContainer.setSlice(nMaxSlices - 1);
                }

                // Points the overlay at the landmarks of the new plane for the displayed slice.
                imageContainer.setLandmarkPoints(landmarks.getLandmarksInSlice(getActivePlaneId(), imageContainer.getSlice()));
                imageContainer.updateBufferedImageFromImagePlus();
                imageContainer.repaint();
                // The viewport is revalidated because the image size can differ between planes,
                // for example width by depth instead of width by height.
                scrollPane.getViewport().revalidate();
                scrollPane.getViewport().repaint();
            }
        }
    }

    /**
     * Mirrors another container's landmark changes onto this image's store. LANDMARK_ADD creates
     * and couples a counterpart, the selection events select or deselect the coupled landmark, and
     * the clear event drops this side's selection. Event types without a branch, such as
     * LANDMARK_REMOVE, only lead to a repaint.
     */
    @Override
    public void onEvent(LandmarkEvent e) {
        if (imageContainer.getImagePlus() == null)
            return;

        // error: no landmarks created
        if (landmarks == null)
            return;

        /**********************************************************
         * COPY ALL SELECTED LANDMARKS TO COUPLED POSITIONS
         **********************************************************/
        RegistrationLandmarkDetails sourceLandmark = e.getEventObject();
        if (e.getEventType() == EVENT_TYPE.LANDMARK_ADD) {
            // create landmark at the relative position saved in the event (that's where the user actually clicked)
            float fLandmarkX = e.getRelativeXPos() * (float) imageContainer.origImageGetWidth();
            // Scales back to this image's pixels: 0.25 of a 400-pixel width gives x=100. Z is this
            // container's displayed slice, not the source's.
            float fLandmarkY = e.getRelativeYPos() * (float) imageContainer.origImageGetHeight();
            float fLandmarkZ = (float) imageContainer.getSlice();

            // take annotation from other landmark
            String sAnnotation = sourceLandmark.getAnnotation();

            // add the matching landmark
            RegistrationLandmarkDetails activeLandmark = landmarks.addLandmark(getActivePlaneId(), imageContainer.getSlice(), fLandmarkX, fLandmarkY, fLandmarkZ, sAnnotation);

            // couple this landmark with its source-landmark (both belong together)
            sourceLandmark.setCoupledLandmark(activeLandmark);
            // The coupling goes both ways, so later selection events from either side can find the
            // partner.
            activeLandmark.setCoupledLandmark(sourceLandmark);

            // set both active and selected landmarks
            // (active and all selected landmarks are pointing to the same object, do not use pairs here!)
            landmarks.setActiveLandmark(getActivePlaneId(), imageContainer.getSlice(), activeLandmark);
            // The counterpart becomes active and the only selected landmark here, matching the
            // source side.
            landmarks.setSelectedLandmarks(getActivePlaneId(), imageContainer.getSlice(), activeLandmark);
        } else if (e.getEventType() == EVENT_TYPE.LANDMARK_ADD_TO_SELECTION) {
            // get coupled landmark
            RegistrationLandmarkDetails slaveLandmark = sourceLandmark.getCoupledLandmark();
            // A landmark without a partner has nothing to mirror.
            if (slaveLandmark == null)
                return;

            // add coupled landmark (in slave-image container) to selected landmarks
            Constants.ORIENTATION_PLANE orientation = slaveLandmark.getPlaneId();
            // The coupled landmark's own plane and slice are used, so it is found even when this
            // container shows another slice or plane.
            int nSlice = slaveLandmark.getSliceId() + 1;   // slice indices start with 1
            landmarks.addToSelectedLandmarks(orientation, nSlice, slaveLandmark);
            // set active landmark
            landmarks.setActiveLandmark(orientation, nSlice, slaveLandmark);
        } else if (e.getEventType() == EVENT_TYPE.LANDMARK_CLEAR_ADD_TO_SELECTION) {
            // get coupled landmark
            RegistrationLandmarkDetails slaveLandmark = sourceLandmark.getCoupledLandmark();
            if (slaveLandmark != null) {
                // clear all selected landmarks in slave image container and set coupled (slave) landmark as selected and active
                Constants.ORIENTATION_PLANE orientation = slaveLandmark.getPlaneId();
                int nSlice = slaveLandmark.getSliceId() + 1;   // slice indices start with 1
                landmarks.setSelectedLandmarks(orientation, nSlice, slaveLandmark);
                // set active landmark
                landmarks.setActiveLandmark(orientation, nSlice, slaveLandmark);
            }
        } else if (e.getEventType() == EVENT_TYPE.LANDMARK_REMOVE_FROM_SELECTION) {
            // remove coupled landmark from selected landmarks
            RegistrationLandmarkDetails slaveLandmark = sourceLandmark.getCoupledLandmark();
            if (slaveLandmark == null)
                return;

            // remove slave landmark (in slave-image container) from selected landmarks
            Constants.ORIENTATION_PLANE orientation = slaveLandmark.getPlaneId();
            int nSlice = slaveLandmark.getSliceId() + 1;   // slice indices start with 1
            landmarks.deleteFromSelectedLandmarks(orientation, nSlice, slaveLandmark);
        } else if (e.getEventType() == EVENT_TYPE.LANDMARK_UPDATE_ACTIVE) {
            // set coupled landmark as active
            RegistrationLandmarkDetails cl2 = sourceLandmark.getCoupledLandmark();
            if (cl2 == null)
                return;

            // Only the active marker moves to the partner; the selection is left as it is.
            Constants.ORIENTATION_PLANE orientation = cl2.getPlaneId();
            int nSlice = cl2.getSliceId() + 1;   // slice indices start with 1
            landmarks.setActiveLandmark(orientation, nSlice, cl2);
        } else if (e.getEventType() == EVENT_TYPE.LANDMARK_CLEAR_ACTIVE_AND_SELECTED) {
            // clear coupled active landmark and all selected landmarks
            Constants.ORIENTATION_PLANE orientation = getActivePlaneId();
            // Works on this container's displayed plane and slice, not on the event's landmark.
            int nSlice = getActiveSliceId();
            LandmarkDetails activeLandmark = landmarks.getActiveLandmark(orientation, nSlice);
            // The active landmark is cleared only when it is coupled; an unpaired active landmark
            // stays active.
            if ((activeLandmark != null) && (((RegistrationLandmarkDetails) activeLandmark).getCoupledLandmark() != null)) {
                // clear the active landmark
                landmarks.setActiveLandmark(orientation, nSlice, null);
            }
            // The selection is copied first so that deleting entries from the store does not
            // change the collection being iterated.
            Vector<LandmarkDetails> slaveSelectedLandmarks = new Vector<LandmarkDetails>();
            slaveSelectedLandmarks.addAll(landmarks.getSelectedLandmarksInSlice(orientation, nSlice));
            for (LandmarkDetails ld : slaveSelectedLandmarks) {
                landmarks.deleteFromSelectedLandmarks(orientation, nSlice, ld);
            }
        }

        imageContainer.repaint();
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    // Event-mechanism stuff
    /////////////////////////////////////////////////////////////////////////////////////////////

    public void addLandmarkEventListener(LandmarkEventListener l) {
        m_vLandmarkEventListeners.add(l);
    }

    /**
     * Gives toolbar buttons rollover feedback and a 28x28 preferred size, which the layout's
     * PREFERRED_SIZE constraints keep fixed.
     */
    private void styleButton(JButton button) {
        button.setRolloverEnabled(true);
        button.setPreferredSize(new Dimension(28, 28));
    }

    public void removeLandmarkEventListener(LandmarkEventListener l) {
        m_vLandmarkEventListeners.remove(l);
    }

    /**
     * Calls listeners synchronously on the caller's thread in registration order; an exception
     * from one listener stops the remaining ones.
     */
    private void fireEvent(LandmarkEvent ev) {
        for (LandmarkEventListener target : m_vLandmarkEventListeners) {
            target.onEvent(ev);
        }
    }

    /**
     * Writes each slice of each plane in the order transverse, coronal, sagittal, using the slice
     * counts set by init, so a plane with a count of 0 adds nothing. I/O errors are shown in a
     * dialog instead of being thrown.
     */
    private void saveLandmarksToFile(File targetFile) {
        try {
            LandmarkFileWriter writer = new LandmarkFileWriter(targetFile);

            // add transverse landmarks
            for (int nSliceIndex = 1; nSliceIndex <= transverseSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = landmarks.getLandmarksInSlice(Constants.ORIENTATION_PLANE.TRANSVERSE, nSliceIndex);
                writer.addLandmarkForSlice(Constants.ORIENTATION_PLANE.TRANSVERSE, nSliceIndex, vLandmarksInSlice);
            }

            // add coronal landmarks
            for (int nSliceIndex = 1; nSliceIndex <= coronalSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = landmarks.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, nSliceIndex);
                writer.addLandmarkForSlice(Constants.ORIENTATION_PLANE.CORONAL, nSliceIndex, vLandmarksInSlice);
            }

            // add sagittal landmarks
            for (int nSliceIndex = 1; nSliceIndex <= sagittalSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = landmarks.getLandmarksInSlice(Constants.ORIENTATION_PLANE.SAGITTAL, nSliceIndex);
                writer.addLandmarkForSlice(Constants.ORIENTATION_PLANE.SAGITTAL, nSliceIndex, vLandmarksInSlice);
            }
            // Output is flushed once, after all slices have been added.
            writer.flush();
        } catch (IOException ioException) {
            String errorStr = "IOException while storing landmarks : [" + ioException.getMessage() + "]";
            JOptionPane.showConfirmDialog(imageContainer, errorStr, "Save Landmarks", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks the reader for each slice within this image's counts and merges the result into the
     * store, so slices beyond those counts are not read. Any exception, not only an I/O error,
     * ends in an error dialog with its stack trace printed.
     */
    private void loadLandmarksFromFile(InputStream is) {
        try {
            LandmarkFileReader reader = new LandmarkFileReader(is);

            // add transverse landmarks
            for (int nSliceIndex = 1; nSliceIndex <= transverseSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.TRANSVERSE, nSliceIndex);
                landmarks.addLandmarksInSlice(Constants.ORIENTATION_PLANE.TRANSVERSE, nSliceIndex, vLandmarksInSlice);
            }

            // add coronal landmarks
            for (int nSliceIndex = 1; nSliceIndex <= coronalSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, nSliceIndex);
                landmarks.addLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, nSliceIndex, vLandmarksInSlice);
            }

            // add sagittal landmarks
            for (int nSliceIndex = 1; nSliceIndex <= sagittalSliceCount; nSliceIndex++) {
                Vector<LandmarkDetails> vLandmarksInSlice = reader.getLandmarksInSlice(Constants.ORIENTATION_PLANE.SAGITTAL, nSliceIndex);
                landmarks.addLandmarksInSlice(Constants.ORIENTATION_PLANE.SAGITTAL, nSliceIndex, vLandmarksInSlice);
            }

            // check how many landmarks are already set
            int nTraCount = landmarks.getLandmarkCount(Constants.ORIENTATION_PLANE.TRANSVERSE);
            int nSagCount = landmarks.getLandmarkCount(Constants.ORIENTATION_PLANE.SAGITTAL);
            int nCorCount = landmarks.getLandmarkCount(Constants.ORIENTATION_PLANE.CORONAL);
            // The first plane with landmarks, checked in the order coronal, sagittal, transverse,
            // is selected; doClick runs ActionListenerAxis, so view and slider switch to it.
            if (nCorCount > 0) {
                m_radiobuttonCOR.doClick();
            } else if (nSagCount > 0) {
                m_radiobuttonSAG.doClick();
            } else if (nTraCount > 0) {
                m_radiobuttonTRA.doClick();
            }

            imageContainer.repaint();
        } catch (Exception ioException) {
            String errorStr = "IOException while storing landmarks : [" + ioException.getMessage() + "]";
            JOptionPane.showConfirmDialog(imageContainer, errorStr, "Load Landmarks", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            ioException.printStackTrace();
        }
    }

    /**
     * Removal is requested through one LANDMARK_REMOVE event per selected landmark of the
     * displayed slice. This class's onEvent has no branch for that type, so the store changes only
     * if a listener acts on it; the copy keeps the loop stable if one does.
     */
    private void deleteSelectedLandmarks() {
        // remove all selected landmarks
        Vector<LandmarkDetails> selectedLandmarks = new Vector<LandmarkDetails>();
        selectedLandmarks.addAll(landmarks.getSelectedLandmarksInSlice(getActivePlaneId(), imageContainer.getSlice()));
        for (LandmarkDetails landmark : selectedLandmarks) {
            if (landmark instanceof RegistrationLandmarkDetails) {
                // fire LANDMARK_REMOVE event
                LandmarkEvent landmarkRemoveEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) landmark, EVENT_TYPE.LANDMARK_REMOVE, 0, 0);
                fireEvent(landmarkRemoveEvent);
            }
        }
    }

    /**
     * Ignored until an image exists; afterwards the viewport is revalidated so the scroll bars
     * match the new image size.
     */
    private void handleZoomIn() {
        if (imageContainer.getOrigImage() == null)
            return;

        imageContainer.zoomIn();
        imageContainer.repaint();
        scrollPane.getViewport().revalidate();
        scrollPane.getViewport().repaint();
    }

    /**
     * Same flow as zoom in: guard, zoom, repaint, then revalidate the viewport.
     */
    private void handleZoomOut() {
        if (imageContainer.getOrigImage() == null)
            return;

        imageContainer.zoomOut();
        imageContainer.repaint();
        scrollPane.getViewport().revalidate();
        scrollPane.getViewport().repaint();
    }

    /**
     * Same flow as the zoom handlers, restoring the component's reset zoom level.
     */
    private void handleZoomReset() {
        if (imageContainer.getOrigImage() == null)
            return;

        imageContainer.resetZoom();
        imageContainer.repaint();
        scrollPane.getViewport().revalidate();
        scrollPane.getViewport().repaint();
    }

    /**
     * Requests removal of every landmark in the displayed slice of the active plane.
     */
    private void deleteDisplayedLandmarks() {
        deleteLandmarksInSlice(getActivePlaneId(), getActiveSliceId());
        imageContainer.repaint();
    }

    /**
     * Requests removal of every landmark in all planes, slice by slice, with counts taken from the
     * store. The menu and init both use it, and it needs an existing store because it dereferences
     * landmarks without a check.
     */
    public void deleteAllLandmarks() {
        int nSliceNumber = 1;

        // delete all transverse landmarks
        int nTraSliceCount = landmarks.getNumberOfSlicesInPlane(Constants.ORIENTATION_PLANE.TRANSVERSE);
        for (nSliceNumber = 1; nSliceNumber <= nTraSliceCount; nSliceNumber++) {
            deleteLandmarksInSlice(Constants.ORIENTATION_PLANE.TRANSVERSE, nSliceNumber);
        }

        // delete all coronal landmarks
        int nCorSliceCount = landmarks.getNumberOfSlicesInPlane(Constants.ORIENTATION_PLANE.CORONAL);
        for (nSliceNumber = 1; nSliceNumber <= nCorSliceCount; nSliceNumber++) {
            deleteLandmarksInSlice(Constants.ORIENTATION_PLANE.CORONAL, nSliceNumber);
        }

        // delete all sagittal landmarks
        int nSagSliceCount = landmarks.getNumberOfSlicesInPlane(Constants.ORIENTATION_PLANE.SAGITTAL);
        for (nSliceNumber = 1; nSliceNumber <= nSagSliceCount; nSliceNumber++) {
            deleteLandmarksInSlice(Constants.ORIENTATION_PLANE.SAGITTAL, nSliceNumber);
        }

        imageContainer.repaint();
    }

    /**
     * Fires LANDMARK_REMOVE for each RegistrationLandmarkDetails in the slice; other
     * LandmarkDetails types are skipped.
     */
    private void deleteLandmarksInSlice(Constants.ORIENTATION_PLANE plane, int nSliceId) {
        // remove all landmarks in this slice
        Vector<LandmarkDetails> landmarks = new Vector<LandmarkDetails>();
        // The local vector shadows the field, so the store is reached through this.landmarks; the
        // copy keeps the loop independent of changes listeners make to the store.
        landmarks.addAll(this.landmarks.getLandmarksInSlice(plane, nSliceId));
        if (landmarks == null)
            return;

        for (LandmarkDetails landmark : landmarks) {
            if (landmark instanceof RegistrationLandmarkDetails) {
                // fire LANDMARK_REMOVE event
                LandmarkEvent landmarkRemoveEvent = new LandmarkEvent(this, (RegistrationLandmarkDetails) landmark, EVENT_TYPE.LANDMARK_REMOVE, 0, 0);
                fireEvent(landmarkRemoveEvent);
            }
        }
    }
}
