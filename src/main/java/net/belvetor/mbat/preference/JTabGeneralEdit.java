package net.belvetor.mbat.preference;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.belvetor.mbat.workspace.ImageExtension;
import net.belvetor.mbat.workspace.ImagePreview;

/**
 * @class JTabGeneralEdit: The tab panel UI implementation for general settings
 */
class JTabGeneralEdit extends JPanel {
	/**
	 * If loading the configuration fails, the error is printed and construction goes on with this
	 * field null.
	 */
	private JManagerConfig m_config = null;

	private JComboBox m_comboFont = null;

	private JComboBox m_comboFontSize = null;

	private JTextField m_txtFontColor = null;

	private JTextField m_txtImgPath = null;

	private JTextField m_txtBkgdColor = null;

	/**
	 * Holds both background check boxes, so at most one of them can be selected and they act like
	 * radio buttons.
	 */
	private ButtonGroup m_btnGroupBkgd = null;

	private JCheckBox m_colorOpt = null;

	private JCheckBox m_imgOpt = null;

	/**
	 * getFontType: The getter method for getting the running application font
	 * @return String: The font type
	 */
	public String getFontType() {
		return m_comboFont.getSelectedItem().toString();
	}

	/**
	 * getFontSize: The getter method for getting the running application font
	 * size
	 * @return String: The font size.
	 */
	public String getFontSize() {
		return m_comboFontSize.getSelectedItem().toString();
	}

	/**
	 * getFontColor: The getter method for getting the running application font
	 * color.
	 * @return Color: The font color
	 */
	public Color getFontColor() {
		// The font color is kept as the field's background, not as text; the picker writes it
		// there.
		return m_txtFontColor.getBackground();
	}

	/**
	 * getImgPath: The getter method for getting the running application image
	 * background path
	 * @return String: The string contains the image path
	 */
	public String getImgPath() {
		return m_txtImgPath.getText();
	}

	/**
	 * getBkgdColor: The getter method for getting the running application
	 * background color
	 * @return Color: Application background color.
	 */
	public Color getBkgdColor() {
		// Opacity marks the color option as active. The constructor and
		// BackgroundSelectionListener make the field opaque only when color is chosen, so a
		// transparent field means no background color.
		if (!m_txtBkgdColor.isOpaque())
			return null;

		return m_txtBkgdColor.getBackground();
	}

	/**
	 * The default constructor
	 */
	public JTabGeneralEdit() {
		try {
		    this.m_config = JManagerConfig.getInstance();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}

		// Stacks the two sub-panels vertically; the rigid areas and glue added at the end set the
		// spacing.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.gray), " General  "));

		// Font UI
		JPanel internalPanel = new JPanel();
		internalPanel.setMinimumSize(new Dimension(550, 230));
		internalPanel.setPreferredSize(new Dimension(550, 230));
		internalPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));
		internalPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		internalPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

		// Even rows hold controls and odd rows are gaps. Columns 2 to 4 carry the first label and
		// wide fields, 6 and 7 the second label and value, and column 8, only 8dlu wide, holds the
		// "..." buttons.
		FormLayout layout = new FormLayout("8dlu, left:pref, left:pref, left:pref, 8dlu, left:pref, left:pref, 8dlu", // columns
		        "6dlu, center:pref, 3dlu, center:pref, 6dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref"); // rows

		internalPanel.setLayout(layout);

		CellConstraints cc = new CellConstraints();

		// Font type
		JideLabel fontLabel = new JideLabel("Font:");
		fontLabel.setPreferredSize(new Dimension(50, 16));
		internalPanel.add(fontLabel, cc.xy(2, 2));
		GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNames = graphicsEnv.getAvailableFontFamilyNames();
		this.m_comboFont = new JComboBox(fontNames);
		this.m_comboFont.setSize(180, 16);
		this.m_comboFont.setPreferredSize(new Dimension(180, 16));
		this.m_comboFont.setMaximumSize(new Dimension(180, 16));
		this.m_comboFont.setMaximumRowCount(4);
		// If the configured family is not among the installed fonts, the non-editable combo keeps
		// its first entry, so the display can differ from the stored setting.
		this.m_comboFont.setSelectedItem(this.m_config.getDefaultFont().fontType);
		// Editors are created disabled, so this tab shows the stored settings without letting them
		// be changed.
		this.m_comboFont.setEnabled(false);
		internalPanel.add(this.m_comboFont, cc.xyw(3, 2, 2)); // spans

		// Font size
		JideLabel fontSizeLabel = new JideLabel("Size: ");
		fontSizeLabel.setPreferredSize(new Dimension(50, 16));
		internalPanel.add(fontSizeLabel, cc.xy(6, 2));
		// A configured size that does not equal one of these strings leaves "8", the first entry,
		// selected.
		String[] fontSizes = { "8", "10", "12", "14" };
		this.m_comboFontSize = new JComboBox(fontSizes);
		this.m_comboFontSize.setSize(50, 16);
		this.m_comboFontSize.setPreferredSize(new Dimension(50, 16));
		this.m_comboFontSize.setMaximumSize(new Dimension(50, 16));
		this.m_comboFontSize.setMaximumRowCount(4);
		this.m_comboFontSize.setSelectedItem(this.m_config.getDefaultFont().fontSize);
		this.m_comboFontSize.setEnabled(false);
		internalPanel.add(this.m_comboFontSize, cc.xy(7, 2));

		// Font color
		JideLabel fontColorLabel = new JideLabel("Color: ");
		fontColorLabel.setPreferredSize(new Dimension(50, 16));
		internalPanel.add(fontColorLabel, cc.xy(6, 4));
		this.m_txtFontColor = new JTextField();
		this.m_txtFontColor.setEditable(false);
		this.m_txtFontColor.setSize(80, 16);
		this.m_txtFontColor.setPreferredSize(new Dimension(80, 16));
		this.m_txtFontColor.setMaximumSize(new Dimension(80, 16));
		this.m_txtFontColor.setBackground(this.m_config.getDefaultFont().fontColor);
		this.m_txtFontColor.setEnabled(false);
		internalPanel.add(this.m_txtFontColor, cc.xy(7, 4));
		JideButton btnColorPicker = new JideButton("...");
		btnColorPicker.setBorder(BorderFactory.createLineBorder(Color.black));
		btnColorPicker.setSize(16, 16);
		// The listener writes the picked color into this field's background, where getFontColor
		// reads it.
		btnColorPicker.addActionListener(new ColorPickerListener(this.m_txtFontColor, "Choose Font Color"));
		btnColorPicker.setPreferredSize(new Dimension(16, 16));
		btnColorPicker.setMaximumSize(new Dimension(16, 16));
		btnColorPicker.setEnabled(false); // disabled to change
		internalPanel.add(btnColorPicker, cc.xy(8, 4));

		// Background
		JideLabel bkgdLabel = new JideLabel("Background: ");
		bkgdLabel.setPreferredSize(new Dimension(100, 16));
		internalPanel.add(bkgdLabel, cc.xyw(2, 6, 4)); // spans

		// background selection group
		this.m_btnGroupBkgd = new ButtonGroup();

		// Color Selection
		this.m_colorOpt = new JCheckBox();
		this.m_colorOpt.setText("Color ");
		this.m_colorOpt.setOpaque(false);
		this.m_colorOpt.setPreferredSize(new Dimension(100, 16));
		this.m_colorOpt.setHorizontalAlignment(JCheckBox.LEFT);
		this.m_colorOpt.addActionListener(new BackgroundSelectionListener());
		this.m_colorOpt.setEnabled(false);
		internalPanel.add(this.m_colorOpt, cc.xy(3, 8));
		// Joining the group makes Color and Image mutually exclusive.
		this.m_btnGroupBkgd.add(this.m_colorOpt);

		this.m_txtBkgdColor = new JTextField();
		this.m_txtBkgdColor.setEditable(false);
		this.m_txtBkgdColor.setSize(50, 16);
		this.m_txtBkgdColor.setPreferredSize(new Dimension(50, 16));
		this.m_txtBkgdColor.setMaximumSize(new Dimension(50, 16));
		this.m_txtBkgdColor.setEnabled(false);
		internalPanel.add(this.m_txtBkgdColor, cc.xyw(4, 8, 4));

		// A null background color means the color option is off; the field is then left
		// transparent so getBkgdColor returns null.
		if (this.m_config.getBackgroundColor() != null) // set color to GUI
		{
			this.m_colorOpt.setSelected(true);
			this.m_txtBkgdColor.setOpaque(true);
			this.m_txtBkgdColor.setEnabled(true);
			this.m_txtBkgdColor.setBackground(this.m_config.getBackgroundColor());
		} else {
			this.m_txtBkgdColor.setBackground(null);
			this.m_txtBkgdColor.setEnabled(false);
			this.m_txtBkgdColor.setOpaque(false);
		}

		JideButton btnColorPicker2 = new JideButton("...");
		btnColorPicker2.setBorder(BorderFactory.createLineBorder(Color.black));
		btnColorPicker2.setSize(16, 16);
		btnColorPicker2.addActionListener(new ColorPickerListener(this.m_txtBkgdColor, "Choose Font Color"));
		btnColorPicker2.setPreferredSize(new Dimension(16, 16));
		btnColorPicker2.setMaximumSize(new Dimension(16, 16));
		btnColorPicker2.setEnabled(false); // disabled to change
		internalPanel.add(btnColorPicker2, cc.xy(8, 8));

		// Image Selection
		this.m_imgOpt = new JCheckBox();
		this.m_imgOpt.setPreferredSize(new Dimension(100, 16));
		this.m_imgOpt.setText("Image ");
		this.m_imgOpt.setOpaque(false);
		this.m_imgOpt.setHorizontalAlignment(JCheckBox.LEFT);
		this.m_imgOpt.addActionListener(new BackgroundSelectionListener());
		this.m_imgOpt.setEnabled(false);
		internalPanel.add(this.m_imgOpt, cc.xy(3, 10));
		this.m_btnGroupBkgd.add(this.m_imgOpt);

		this.m_txtImgPath = new JTextField();
		this.m_txtImgPath.setEnabled(true);
		this.m_txtImgPath.setSize(150, 16);
		this.m_txtImgPath.setPreferredSize(new Dimension(150, 16));
		this.m_txtImgPath.setMaximumSize(new Dimension(150, 16));
		this.m_txtImgPath.setEnabled(false);
		internalPanel.add(this.m_txtImgPath, cc.xyw(4, 10, 4));

		// An empty stored path means no image background; the path field stays transparent and the
		// Image box unchecked.
		if (this.m_config.getBackgroundImagePath().equalsIgnoreCase("")) // no image path
		{
			this.m_txtImgPath.setEnabled(false);
			this.m_txtImgPath.setOpaque(false);
		} else {
			this.m_imgOpt.setSelected(true);
			this.m_txtImgPath.setText(this.m_config.getBackgroundImagePath());
			this.m_txtImgPath.setEnabled(true);
			this.m_txtImgPath.setOpaque(true);
		}

		JideButton btnfileChooser = new JideButton("...");
		btnfileChooser.setBorder(BorderFactory.createLineBorder(Color.black));
		btnfileChooser.setSize(16, 16);
		btnfileChooser.addActionListener(new FileChooserListener(this.m_txtImgPath, "Select the image background from file"));
		btnfileChooser.setPreferredSize(new Dimension(16, 16));
		btnfileChooser.setMaximumSize(new Dimension(16, 16));
		btnfileChooser.setEnabled(false); // disabled to change
		internalPanel.add(btnfileChooser, cc.xy(8, 10));

		// Memory Management: Add memory progressbar to let user clean up the memory
		JPanel memoryPanel = new JPanel();
		memoryPanel.setPreferredSize(new Dimension(350, 50));
		memoryPanel.setMinimumSize(new Dimension(350, 50));
		memoryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));
		memoryPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		memoryPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

		// Nine columns: label at 2, progress bar at 6, button at 8, separated by 8dlu gaps.
		FormLayout layout2 = new FormLayout("8dlu, left:pref, left:pref, left:pref, 8dlu, left:pref, 8dlu, left:pref, 8dlu", // columns
		        "6dlu, center:pref, 3dlu, center:pref, 6dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref"); // rows

		memoryPanel.setLayout(layout2);

		CellConstraints cc2 = new CellConstraints();

		// Memory management label
		JideLabel memoryTitle = new JideLabel("Memory Management:");
		memoryTitle.setPreferredSize(new Dimension(90, 16));
		memoryPanel.add(memoryTitle, cc2.xyw(2, 2, 2)); // spans

		JideLabel memoryLabel = new JideLabel("Run garbabge collector: ");
		memoryLabel.setPreferredSize(new Dimension(150, 16));
		memoryPanel.add(memoryLabel, cc2.xy(2, 4));

		JProgressBar heapMeter = new JProgressBar();
		heapMeter.setSize(new Dimension(90, 16));

		// Display the string in the progress bar
		heapMeter.setStringPainted(true);
		heapMeter.setBackground(Color.CYAN);
		// Fills the bar before it is shown; after this it is refreshed only by the button.
		calcMem(heapMeter);
		memoryPanel.add(heapMeter, cc2.xy(6, 4));

		// Add button for cleaning up memory
		JButton memoryButton = new JButton("Clear heap memory now");
		memoryButton.setSize(new Dimension(48, 16));
		// The listener casts its component to JProgressBar, so it must receive the meter.
		memoryButton.addActionListener(new GarbabgeCollectorAction(heapMeter));
		memoryPanel.add(memoryButton, cc2.xy(8, 4));

		// Add Box profile
		this.add(Box.createRigidArea(new Dimension(0, 10)));

		// Font type panel
		this.add(internalPanel);

		this.add(Box.createRigidArea(new Dimension(0, 10)));

		// Memory management panel
		this.add(memoryPanel);

		// Glue takes the leftover height so both panels stay at the top.
		this.add(Box.createVerticalGlue());

		this.setVisible(true);
	}

	/**
	 * @class ColorPickerListener: The action listener for font color or background color picker
	 */
	class ColorPickerListener implements ActionListener {
		String m_title = null;

		Component m_componenet = null;

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The component must be a JTextField for the cast below.
			Color newColor = JColorChooser.showDialog(this.m_componenet, this.m_title, Color.black);
			((JTextField) this.m_componenet).setBackground(newColor);
		}

		public ColorPickerListener(Component componenet, String title) {
			this.m_title = title;
			this.m_componenet = componenet;
		}
	}

	/**
	 * @class BackgroundSelectionListener: The Action listener for background selection between color or image
	 */
	class BackgroundSelectionListener implements ActionListener {
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Both fields are disabled first, then only the one belonging to the selected box is
			// enabled again.
			JTabGeneralEdit.this.m_txtBkgdColor.setEnabled(false);
			JTabGeneralEdit.this.m_txtImgPath.setEnabled(false);

			if (JTabGeneralEdit.this.m_btnGroupBkgd.isSelected(JTabGeneralEdit.this.m_colorOpt.getModel())) // color selection
			{
				JTabGeneralEdit.this.m_txtBkgdColor.setEnabled(true);
				JTabGeneralEdit.this.m_txtBkgdColor.setOpaque(true);

				// Choosing color clears the image path, so getImgPath then returns empty text.
				JTabGeneralEdit.this.m_txtImgPath.setOpaque(false);
				JTabGeneralEdit.this.m_txtImgPath.setText("");
			}
			if (JTabGeneralEdit.this.m_btnGroupBkgd.isSelected(JTabGeneralEdit.this.m_imgOpt.getModel())) // image selection
			{
				JTabGeneralEdit.this.m_txtImgPath.setEnabled(true);
				JTabGeneralEdit.this.m_txtImgPath.setOpaque(true);

				// Making the color field transparent is what makes getBkgdColor return null.
				JTabGeneralEdit.this.m_txtBkgdColor.setOpaque(false);
				JTabGeneralEdit.this.m_txtBkgdColor.setBackground(null);
			}
		}
	}

	/**
	 * @class FileChooserListener: Action listener for file selection.
	 */
	class FileChooserListener implements ActionListener {
		String m_title = null;

		Component m_componenet = null;

		/**
		 * @param componenet
		 * @param title
		 */
		public FileChooserListener(Component componenet, String title) {
			this.m_title = title;
			this.m_componenet = componenet;
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			// Add a custom file filter and disable the default
			fileChooser.addChoosableFileFilter(new ImageFilter());
			// Without the accept-all filter only ImageFilter applies, so only image files and
			// directories are listed.
			fileChooser.setAcceptAllFileFilterUsed(false);

			// Add the preview pane.
			fileChooser.setAccessory(new ImagePreview(fileChooser));

			// Show it.
			int retVal = fileChooser.showDialog(JTabGeneralEdit.this, this.m_title);

			// Process the results.
			if (retVal == JFileChooser.APPROVE_OPTION) {
				// On cancel or error the text is left unchanged; on approval the field gets the
				// absolute path.
				File file = fileChooser.getSelectedFile();
				((JTextField) this.m_componenet).setText(file.getAbsolutePath());
			}
		}
	}

	/**
	 * @class GarbabgeCollectorAction: Action listener for garbage collection trigger
	 */
	class GarbabgeCollectorAction implements ActionListener {
		Component m_componenet = null;

		/**
		 * @param componenet
		 */
		public GarbabgeCollectorAction(Component componenet) {
			this.m_componenet = componenet;
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// System.gc only requests a collection; the meter is read again afterwards to show
			// what was freed.
			System.gc(); // clean up memory
			JTabGeneralEdit.this.calcMem((JProgressBar) this.m_componenet);
			JTabGeneralEdit.this.validate();
		}
	}

	/**
	 * @class ImageFilter: The file filter for image filter for file Chooser
	 */
	class ImageFilter extends FileFilter {
		/**
		 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
		 */
		@Override
		public boolean accept(File file) {
			if (file != null) // valid file
			{
				// Directories must pass or the chooser could not navigate into folders.
				if (file.isDirectory()) // keep visiting directory
				{
					return true;
				}

				String fileExt = getExtension(file);

				// Files with no usable extension are rejected.
				if (fileExt == null) {
					return false;
				}

				for (ImageExtension ext : ImageExtension.values()) {
					// Matching ignores case, so "PNG" and "png" both pass.
					if (fileExt.equalsIgnoreCase(ext.toString())) // extension matches
					{
						return true;
					}
				}

				return false; // not a matching ext.
			}

			return false; // invalid file
		}

		/**
		 * @see javax.swing.filechooser.FileFilter#getDescription()
		 */
		@Override
		public String getDescription() {
			return "Just Images: *.jpg, *.jpeg, *.tiff, *.tif, *.png";
		}
	}

	/**
	 * getExtension: Get a given file extension
	 * @param file: The file to get extension
	 * @return: The extension of the file
	 */
	private String getExtension(File file) {
		String ext = null;
		// get file name
		String name = file.getName();
		// get the last position of the dot
		int dotIndex = name.lastIndexOf('.');

		// A dot at index 0 (a name like ".png") or at the end (like "photo.") gives no extension
		// and the method returns null. Example: "scan.TIF" gives "tif".
		if (dotIndex > 0 && dotIndex < (name.length() - 1)) {
			ext = name.substring(dotIndex + 1).toLowerCase();
		}

		return ext;
	}

	/**
	 * calcMem: Calculate the JVM heap usage and show it in the progress bar
	 * 
	 * @param heapMeter: The progress bar to display the memory status
	 */
	private void calcMem(JProgressBar heapMeter) {
		// Bytes per megabyte; all sizes below are whole megabytes.
		int mb = 1024 * 1024;
		// free memory in the JVM
		long freeMemory = Runtime.getRuntime().freeMemory();
		// total memory available to the JVM heap
		long totalMemory = Runtime.getRuntime().totalMemory();
		// maximum size of the computed heap
		long maxMemory = Runtime.getRuntime().maxMemory();
		// heap memory in use
		long usedMemory = totalMemory - freeMemory;
		// total JVM heap in megs
		int totalSysRamMB = (int) Math.round((totalMemory / mb));
		// in megs
		int maxMemoryMB = (int) Math.round((maxMemory / mb));
		int usedMemoryMB = (int) Math.round((usedMemory / mb));

		// A 0 to 100 range lets setValue take a percentage.
		heapMeter.setMaximum(100);
		// Used heap as a percentage of the maximum heap. Example: 256 MB used of 1024 MB maximum
		// gives 25 and the text "256M of 1024M".
		heapMeter.setValue(usedMemoryMB * 100 / maxMemoryMB);

		String memText = (new StringBuilder(String.valueOf(usedMemoryMB))).append("M of ").append(maxMemoryMB).append("M").toString();
		heapMeter.setString(memText);
		this.validate();
	}
}
