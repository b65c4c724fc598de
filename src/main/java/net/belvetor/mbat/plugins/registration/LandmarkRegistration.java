package net.belvetor.mbat.plugins.registration;

import edu.ucla.loni.ccb.functions.app.FunctionAppUtil;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.estimation.LinearFunctionEstimatorType;

import ij.IJ;
import ij.ImagePlus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.core.datatypes.BufferedImageObject;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;
import net.belvetor.mbat.plugins.registration.LandmarkEvent.EVENT_TYPE;
import net.belvetor.mbat.plugins.registration.landmark.io.LandmarkDetails;
import net.belvetor.mbat.workspace.RegistrationBase;
import net.belvetor.swing.PanelRounded;

/**
 * The landmark registration method of the Registration workspace (extension point
 * net.belvetor.mbat.plugins.registration.core / Registration). The source and the template are
 * shown in two linked image panes: a landmark placed on one gets its partner on the other, and
 * this class numbers the pairs and removes the landmarks the panes delete. Apply estimates a warp
 * of the chosen type from the landmark pairs of the displayed slices and resamples the source
 * slice onto the template's grid; the registered image goes to the cart.
 */
public class LandmarkRegistration implements RegistrationBase, LandmarkEventListener
{
	private static final Color BG_COLOR = new Color(0x584E7E);
	private static final Color BORDER_COLOR = new Color(0xC1CCE7);
	private static final Color FONT_COLOR = Color.WHITE;

	private JPanel m_panelMain = new JPanel(new BorderLayout(6, 6));
	private JImageContainer m_containerSource = new JImageContainer(BG_COLOR, BORDER_COLOR, 1, 20);
	private JImageContainer m_containerTemplate = new JImageContainer(BG_COLOR, BORDER_COLOR, 1, 20);
	private OutputImageContainer m_imageOutput = new OutputImageContainer();
	private JScrollPane m_scrollPaneOutput = new JScrollPane(m_imageOutput);
	private JComboBox m_comboType = new JComboBox();
	private JCheckBox m_checkboxLink = new JCheckBox("Link images", true);
	private JButton m_buttonApply = new JButton("Apply");

	private String m_sSourceName;
	private BufferedImage m_imageRegistered;

	public LandmarkRegistration()
	{
		m_containerSource.getLabelName().setText("Source");
		m_containerTemplate.getLabelName().setText("Template");
		m_containerSource.getLabelName().setForeground(FONT_COLOR);
		m_containerTemplate.getLabelName().setForeground(FONT_COLOR);

		// Each pane makes and selects the partners of the other's landmarks. This class hears the
		// events after the partner pane, so a new landmark's partner already exists.
		m_containerSource.setPairedImageContainer(m_containerTemplate);
		m_containerTemplate.setPairedImageContainer(m_containerSource);
		m_containerSource.addLandmarkEventListener(m_containerTemplate);
		m_containerTemplate.addLandmarkEventListener(m_containerSource);
		m_containerSource.addLandmarkEventListener(this);
		m_containerTemplate.addLandmarkEventListener(this);
		// Matches the checkbox, which starts selected; its listener only runs on a later click.
		setLinked(true);

		m_checkboxLink.setOpaque(false);
		m_checkboxLink.setForeground(FONT_COLOR);
		m_checkboxLink.setToolTipText("A landmark placed on one image gets its partner on the other");
		m_checkboxLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				setLinked(m_checkboxLink.isSelected());
			}
		});

		// Linear estimators are listed first, then the basis-function ones; Apply picks the warp
		// from the selected item's model, not from its position in the list.
		for (LinearFunctionEstimatorType type : LinearFunctionEstimatorType.values())
			m_comboType.addItem(new RegistrationType("Linear: " + typeName(type), type));
		for (BasisFunctionType type : BasisFunctionType.values())
			m_comboType.addItem(new RegistrationType("Non-linear: " + typeName(type), type));

		m_buttonApply.setToolTipText("Warp the source slice onto the template");
		m_buttonApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				applyRegistration();
			}
		});

		JLabel labelType = new JLabel("Warp:");
		labelType.setForeground(FONT_COLOR);
		JPanel panelControls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelControls.setOpaque(false);
		panelControls.add(labelType);
		panelControls.add(m_comboType);
		panelControls.add(m_checkboxLink);
		panelControls.add(m_buttonApply);

		JLabel labelOutput = new JLabel("Registered");
		labelOutput.setForeground(FONT_COLOR);
		PanelRounded panelOutput = new PanelRounded(BG_COLOR, BORDER_COLOR, 1, 20);
		panelOutput.setLayout(new BorderLayout(0, 4));
		panelOutput.add(labelOutput, BorderLayout.NORTH);
		panelOutput.add(m_scrollPaneOutput, BorderLayout.CENTER);

		// In the east of a BorderLayout only the width counts, so the output column is 220 pixels
		// wide and as tall as the centre.
		panelOutput.setPreferredSize(new Dimension(220, 0));
		// One row of two equal cells, so the source and template panes always share the width
		// evenly.
		JPanel panelImages = new JPanel(new GridLayout(1, 2, 6, 0));
		panelImages.setOpaque(false);
		panelImages.add(m_containerSource);
		panelImages.add(m_containerTemplate);

		m_panelMain.setOpaque(false);
		m_panelMain.add(panelControls, BorderLayout.NORTH);
		m_panelMain.add(panelImages, BorderLayout.CENTER);
		m_panelMain.add(panelOutput, BorderLayout.EAST);
	}

	/** "BEST_FIT_AFFINE" gives "best fit affine". */
	private static String typeName(Enum<?> type)
	{
		return type.name().toLowerCase().replace('_', ' ');
	}

	private void setLinked(boolean bIsLinked)
	{
		m_containerSource.setIsLinked(bIsLinked);
		m_containerTemplate.setIsLinked(bIsLinked);
	}

	public String getAuthor()
	{
		return "mbat";
	}

	public String getDisplayName()
	{
		return "Landmark Registration";
	}

	public String getDescription()
	{
		return "Registers a source image to a template through pairs of landmarks and a linear or non-linear warp.";
	}

	/** Shows the first source; an empty list leaves the pane as it is. */
	public void setSourceObjects(Vector<mbObject> inputSources) throws mbObjectException
	{
		if (inputSources.isEmpty())
			return;
		mbObject object = inputSources.firstElement();
		showImage(m_containerSource, object);
		// Set only once showImage returns, so a failed load keeps the earlier name alongside the
		// earlier image.
		m_sSourceName = object.getName();
	}

	/** Shows the first template; an empty list leaves the pane as it is. */
	public void setTemplateObjects(Vector<mbObject> inputTemplates) throws mbObjectException
	{
		if (inputTemplates.isEmpty())
			return;
		showImage(m_containerTemplate, inputTemplates.firstElement());
	}

	/** A new image replaces the pane's landmarks, and with them their partners on the other pane. */
	private void showImage(JImageContainer container, mbObject object) throws mbObjectException
	{
		// Only file-backed and in-memory images can be shown; anything else is refused before the
		// pane changes.
		if (!(object instanceof FileObject) && !(object instanceof BufferedImageObject))
			throw new mbObjectException("Unsupported mbObject type " + object.getTypeDescription());
		ImagePlus imagePlus;
		if (object instanceof FileObject)
		{
			// IJ.openImage gives null for a file it cannot read; that becomes an mbObjectException
			// and the pane keeps its image.
			imagePlus = IJ.openImage(((FileObject) object).getFullPathFileName());
			if (imagePlus == null)
				throw new mbObjectException(((FileObject) object).getFullPathFileName() + " (Unknown format or bad data)");
			// the scale and bias of the pixel values the panes display
			ImagePlusHelper.calcPixelTransferScaleBias(imagePlus);
		}
		else
			imagePlus = new ImagePlus(object.getName(), ((BufferedImageObject) object).getBufferedImage());
		container.init(imagePlus);
		container.getLabelFilename().setText(" " + object.getName());
		container.getLabelFilename().setToolTipText(object.getName());
		// Only file-backed images have a path to record.
		if (object instanceof FileObject)
			container.setFilePath(((FileObject) object).getFullPathFileName());
		// The new image can change the pane's size, so layout is redone before repainting.
		container.revalidate();
		container.repaint();
	}

	/**
	 * The registered image, under the source's name; none before Apply has made one.
	 */
	public Vector<mbObject> getRegisteredObjects() throws mbObjectException
	{
		if (m_imageRegistered == null)
			throw new mbObjectException("No registered image yet: place landmark pairs and press Apply.");
		Vector<mbObject> vObjects = new Vector<mbObject>();
		// A source named "a.tif" gives "a.tif (registered)".
		vObjects.add(new BufferedImageObject(m_imageRegistered, m_sSourceName + " (registered)"));
		return vObjects;
	}

	public boolean getSupportsMultipleSources()
	{
		// Only the first source and the first template of a list are used.
		return false;
	}

	public boolean getSupportsMultipleTemplates()
	{
		return false;
	}

	public JPanel getPanelMain()
	{
		return m_panelMain;
	}

	/** The panes keep their images and landmarks while the method is not shown. */
	public void show()
	{
	}

	public void hide()
	{
	}

	/**
	 * Numbers a new pair on both landmarks, and removes a deleted landmark with its partner; the
	 * pairs numbered after it move up one number.
	 */
	public void onEvent(LandmarkEvent event)
	{
		RegistrationLandmarkDetails landmark = event.getEventObject();
		RegistrationLandmarkDetails partner = landmark.getCoupledLandmark();

		// A landmark placed while unlinked has no partner and gets no pair number.
		if (event.getEventType() == EVENT_TYPE.LANDMARK_ADD && partner != null)
		{
			// one counter, the source pane's, numbers the pairs of both panes
			int nPairID = m_containerSource.getLandmarks().getNextPairId();
			landmark.setPairID(nPairID);
			partner.setPairID(nPairID);
		}
		else if (event.getEventType() == EVENT_TYPE.LANDMARK_REMOVE)
		{
			// The pane that raised the event; the partner lives on the other one.
			JImageContainer container = event.getSource();
			// renumbered while both ends are still in place
			m_containerSource.getLandmarks().unlink(container == m_containerSource ? landmark : partner);
			// The landmark leaves the pane that raised the event, and its partner leaves the
			// paired pane.
			container.getLandmarks().deleteLandmark(landmark);
			if (partner != null)
				container.getPairedImageContainer().getLandmarks().deleteLandmark(partner);
			// Both panes repaint because the renumbering shows on each.
			m_containerSource.repaint();
			m_containerTemplate.repaint();
		}
	}

	/**
	 * The pairs of the displayed slices: each source landmark with its partner; landmarks without
	 * one (loaded from files, or placed while unlinked) are paired in their order with the
	 * template's landmarks that have none.
	 */
	private LandmarkPoints getLandmarkPairs()
	{
		LandmarkPoints landmarkPoints = new LandmarkPoints();
		// The template's unpaired landmarks are gathered first, in display order, so the source
		// loop can take them one by one.
		Vector<LandmarkDetails> vTemplateUnpaired = new Vector<LandmarkDetails>();
		for (LandmarkDetails landmark : m_containerTemplate.getDisplayedLandmarks())
		{
			// Every displayed landmark must be a RegistrationLandmarkDetails; the cast fails
			// otherwise.
			if (((RegistrationLandmarkDetails) landmark).getCoupledLandmark() == null)
				vTemplateUnpaired.add(landmark);
		}
		for (LandmarkDetails landmark : m_containerSource.getDisplayedLandmarks())
		{
			LandmarkDetails partner = ((RegistrationLandmarkDetails) landmark).getCoupledLandmark();
			// Example: source A (paired), B and C unpaired, template X unpaired. A goes with its
			// partner, B with X, and C is left out. Surplus unpaired landmarks on either side are
			// never used.
			if (partner == null && !vTemplateUnpaired.isEmpty())
				partner = vTemplateUnpaired.remove(0);
			if (partner != null)
				landmarkPoints.addLandmark(new PointPair(toPoint(landmark), toPoint(partner)));
		}
		return landmarkPoints;
	}

	private static Point toPoint(LandmarkDetails landmark)
	{
		// The casts truncate toward zero: (12.7, 3.2) becomes (12, 3).
		return new Point((int) landmark.getX(), (int) landmark.getY());
	}

	/**
	 * Warps the displayed source slice onto the displayed template slice's grid and shows the
	 * result. The warp maps each template pixel to the source pixel it shows, so it is estimated
	 * from the template landmarks to the source landmarks. An estimator that cannot make the warp
	 * (too few landmarks, or landmarks not in general position) gives its message.
	 */
	private void applyRegistration()
	{
		// Both panes need an image, since the warp reads the source pixels and the template's
		// size.
		if (m_containerSource.getComponentImage().getImagePlus() == null || m_containerTemplate.getComponentImage().getImagePlus() == null)
		{
			JOptionPane.showMessageDialog(m_panelMain, "Choose a source and a template first.", "Registration", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		LandmarkPoints landmarkPoints = getLandmarkPairs();
		// Zero pairs are refused here. Having too few pairs for the chosen warp is left for the
		// estimator to report.
		if (landmarkPoints.getSize() == 0)
		{
			JOptionPane.showMessageDialog(m_panelMain, "Place landmark pairs on the source and the template first.", "Registration", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// the warp reads three bands of 0-255 values, so the slice goes to RGB as it is displayed
		BufferedImage imageSlice = m_containerSource.getComponentImage().getOrigImage();
		// Drawing into a TYPE_INT_RGB image converts any pixel layout and drops alpha.
		BufferedImage imageSource = new BufferedImage(imageSlice.getWidth(), imageSlice.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = imageSource.createGraphics();
		g.drawImage(imageSlice, 0, 0, null);
		g.dispose();
		// Only the template's width and height are used; its pixels are not read.
		BufferedImage imageTemplate = m_containerTemplate.getComponentImage().getOrigImage();

		RegistrationType type = (RegistrationType) m_comboType.getSelectedItem();
		BufferedImage imageRegistered;
		try
		{
			// Template landmarks come before source landmarks; swapping them would estimate the
			// inverse map.
			if (type.getRegModel() == 1)
				imageRegistered = FunctionAppUtil.warpImageLinear(imageTemplate.getWidth(), imageTemplate.getHeight(), imageSource,
					landmarkPoints.getTemplateLandmarks(), landmarkPoints.getSourceLandmarks(), type.getLinearRegType());
			else
				imageRegistered = FunctionAppUtil.warpImageNonLinear(imageTemplate.getWidth(), imageTemplate.getHeight(), imageSource,
					landmarkPoints.getTemplateLandmarks(), landmarkPoints.getSourceLandmarks(), type.getNonLinearRegType());
		}
		catch (RuntimeException e)
		{
			JOptionPane.showMessageDialog(m_panelMain, e.getMessage(), "Registration error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Stored only after a successful warp, so a failed Apply keeps the previous result for the
		// cart.
		m_imageRegistered = imageRegistered;
		m_imageOutput.init(imageRegistered);
		// The viewport is laid out again so the scroll bars follow the new image size.
		m_scrollPaneOutput.getViewport().revalidate();
		m_scrollPaneOutput.getViewport().repaint();
	}
}
