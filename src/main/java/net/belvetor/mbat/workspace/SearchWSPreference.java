/*
 * Keeps a background color and a background image path for the search workspace, lets the user
 * pick one of the two through this preference panel, and stores the choice as XML in
 * searchWSconfig.txt. The constructor calls loadConfig before it builds the widgets, so the static
 * color and path it reads decide which option starts out selected. BackgroundSelectionListener
 * enables only the chosen row, and OKListener later relies on those enabled flags to decide which
 * value to keep. On OK, the statics are updated, saveConfig writes them back, and the caller's
 * show() is invoked. The static getters let other code read the values without holding an
 * instance.
 */
package net.belvetor.mbat.workspace;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.preference.JPanelPluginWardrobe;
import net.belvetor.mbat.preference.mbPanelPlugin;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Search Workspace Preference
 * Inherited from mbPanelPlugin
 * For customizing the background of the search workspace
 * The configuration file is saved as "searchWSconfig.txt" in the default workspace path,
 * or in user.home/.mbat/plugins/mbSearch if none is set
 * 
 */
public class SearchWSPreference extends mbPanelPlugin {
	
	/**
	 * Automatically called, handling the background color/image selection
	 *
	 */	
	class BackgroundSelectionListener implements ActionListener {
		/**
		 * Both check boxes belong to m_btnGroupBkgd, so at most one of them is selected. The
		 * enabled state set here is the signal OKListener reads to decide whether to keep the
		 * color, the image path, or neither.
		 */
		public void actionPerformed(ActionEvent e) {
			
			// Disable both first, the selected option is re-enabled below
			m_txtBkgdColor.setEnabled(false);
			m_txtImgPath.setEnabled(false);
			
			// With the color option selected, the image path text is cleared, so switching back to
			// the image option starts with an empty field.
			if(m_btnGroupBkgd.isSelected(m_colorOpt.getModel()))
			{
				m_txtBkgdColor.setEnabled(true);
				m_txtBkgdColor.setOpaque(true);
				m_btnfileChooser.setEnabled(false);
				m_btnColorPicker2.setEnabled(true);
				m_txtImgPath.setOpaque(false);
				m_txtImgPath.setText("");
			}
			// Setting the color field's background to null makes isBackgroundSet false, so OK
			// stores no color even if the color field is later re-enabled without a new pick.
			if(m_btnGroupBkgd.isSelected(m_imgOpt.getModel()))
			{
				m_txtImgPath.setEnabled(true);
				m_txtImgPath.setOpaque(true);
				m_txtBkgdColor.setOpaque(false);
				m_txtBkgdColor.setBackground(null);
				m_btnfileChooser.setEnabled(true);
				m_btnColorPicker2.setEnabled(false);
			}
		}
	}
	
	class CancelListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Closes the panel without saving, so the static color and path keep their previous
			// values.
			close();
		}
	}
	
	/**
	 * Spawn a color picker to choose a color
	 *
	 */
	class ColorPickerListener implements ActionListener {
		 String m_title = null;
	     Component m_componenet = null;
	     
	     /**
	      * The component must be a JTextField, because actionPerformed casts it so that it can
	      * store the chosen color as its background.
	      */
	     public ColorPickerListener(Component componenet, String title) {
	          m_title = title;
	          m_componenet = componenet;
	     }

	     public void actionPerformed(ActionEvent e) {
	          // JColorChooser.showDialog returns null on cancel, so cancelling clears the field's
	          // explicit background and OK then stores no color.
	          Color newColor = JColorChooser.showDialog(m_componenet, m_title, Color.black);
	          ((JTextField)m_componenet).setBackground(newColor);
	     }
	}	
	
	/**
	 * Call up a pop-up filechooser with ImagePreview
	 *
	 */
	class FileChooserListener implements ActionListener {
		 String m_title = null;
	     Component m_componenet = null;
	     
	     /**
	      * The component must be a JTextField, because the selected file's absolute path is
	      * written into it as text.
	      */
	     public FileChooserListener(Component componenet, String title) {
	          m_title = title;
	          m_componenet = componenet;
	     }

	     public void actionPerformed(ActionEvent e) {
			    JFileChooser fileChooser = new JFileChooser();
			    fileChooser.addChoosableFileFilter(new ImageFilter());
			    // Turning off the accept-all filter leaves ImageFilter as the only filter the user
			    // can pick.
			    fileChooser.setAcceptAllFileFilterUsed(false);
			    fileChooser.setAccessory(new ImagePreview(fileChooser));
			    int retVal;
			    retVal = fileChooser.showDialog(SearchWSPreference.this, m_title);
			    // Only an approved selection changes the field. Cancelling leaves the previous
			    // path text in place.
			    if(retVal == JFileChooser.APPROVE_OPTION) { 
			        File file = fileChooser.getSelectedFile();
			        ((JTextField)m_componenet).setText(file.getAbsolutePath());			        
			    }
	     }
	}
	
	/**
	 * Image filter
	 * Accepts directories and files whose extension is one of ImageExtension
	 *
	 */
	class ImageFilter extends FileFilter {

		/**
		 * Directories are accepted so the user can navigate through them. A file passes only if
		 * its extension equals the toString of some ImageExtension constant, ignoring case. For
		 * example, "scan.PNG" yields "png" from getExtension.
		 */
		public boolean accept(File f) {
			if(f != null) {
				if(f.isDirectory()) {
					return true;
				}
		        String fileExt = getExtension(f);
		        // Names with no usable extension, such as "README" or ".png", get null from
		        // getExtension and are rejected here.
		        if (fileExt == null) {
		            return false;
		        }
		        for(ImageExtension ext : ImageExtension.values()) {
		            if (fileExt.equalsIgnoreCase(ext.toString())) {
		                return true;
		            }
		        }
				return false;
			}
			else
				return false;
		}

		//The description of this filter
		public String getDescription() {
			// The description is a fixed string and is not built from ImageExtension.
			return "Just Images: *.jpg, *.jpeg, *.tiff, *.tif, *.png";
		}
	}
	
	/**
	 * Handles the OK button click event
	 *
	 */
	class OKListener implements ActionListener {
		/**
		 * The order matters: the statics are set first, saveConfig writes them, and only then is
		 * the caller asked to show. The panel is closed whether or not the save succeeded.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				// A color is kept only when the color row is enabled and has an explicit
				// background. For example, choosing the color option and then cancelling the
				// chooser leaves no background set, so the stored color becomes null.
				if(m_txtBkgdColor.isEnabled() && m_txtBkgdColor.isBackgroundSet())
				{
					m_backgroundColor = m_txtBkgdColor.getBackground();
				}
				else
				{
					m_backgroundColor = null;
				}
				if(m_txtImgPath.isEnabled())
				{
					// The path is trimmed. A blank field stores "", and the constructor treats ""
					// as "image option not selected".
					m_backgroundImagePath = m_txtImgPath.getText().trim();
				}
				else
				{
					m_backgroundImagePath = "";
				}
				
				saveConfig();
				
				if(m_caller != null) {
					m_caller.show();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
			close();
		}
	}

	/**
	 * These values are static, so they are shared by every instance; loadConfig and OKListener
	 * assign them.
	 */
	public static Color getBackgroundColor() {
		return m_backgroundColor;
	}
	public static String getBackgroundImagePath() {
		return m_backgroundImagePath;
	}

	private JTextField m_txtImgPath = null;
	private JTextField m_txtBkgdColor = null;
	
	private ButtonGroup m_btnGroupBkgd = null;
	private JCheckBox m_colorOpt = null;
	private JCheckBox m_imgOpt = null;
	
	private JideButton m_btnColorPicker2 = null;
	private JideButton m_btnfileChooser = null;
	
	/**
	 * m_filepath is the fallback location. loadConfig and saveConfig replace it with the caller's
	 * default workspace path whenever that path is non-empty.
	 */
	private String m_filename = "searchWSconfig.txt";
	private String m_filepath = System.getProperty("user.home") + "/.mbat/plugins/mbSearch/";
	private static Color m_backgroundColor = null;
	/**
	 * The initial value is non-empty, so if no config file supplies an image attribute, the
	 * constructor shows the image option selected with this text in the path field.
	 */
	private static String m_backgroundImagePath = "(default)";
	private SearchMediator m_caller = null;
	
	public SearchWSPreference(SearchMediator caller)
	{
		super("Search Workspace", "/net/belvetor/common/resources/icons/configuration_64x64.png");
		m_caller = caller;
		try {
			// Runs before any widget is built so the loaded statics drive the initial selection
			// below. A failure is printed, and the panel is still constructed with whatever values
			// were set.
			loadConfig();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.setPreferredSize(new Dimension(550,550));
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(5,5,5,5, Color.gray),
				" Search Workspace Preference  "));
		
		JPanel internalPanel = new JPanel();
		internalPanel.setMinimumSize(new Dimension(550,230));
		internalPanel.setPreferredSize(new Dimension(550,230));
		internalPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		internalPanel.setAlignmentY(JPanel.CENTER_ALIGNMENT);
	
		// The checkbox, text field and "..." button of each row go into columns 2, 4 and 6; the
		// rest are spacer columns. Even rows hold content, and the rows in between are gaps.
		FormLayout layout = new FormLayout(
				"8dlu, left:pref, 8dlu, left:pref, 3dlu, left:pref, left:pref, 8dlu", // columns
				"6dlu, center:pref, 3dlu, center:pref, 6dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref, 3dlu, center:pref"); // rows

		internalPanel.setLayout(layout);
		CellConstraints cc = new CellConstraints();
		JideLabel bkgdLabel = new JideLabel("Background: ");
		bkgdLabel.setPreferredSize(new Dimension(100,16));
		// xyw(2,2,4) makes the label span columns 2 through 5.
		internalPanel.add(bkgdLabel, cc.xyw(2,2,4));
		
		m_btnGroupBkgd = new ButtonGroup();
		m_colorOpt = new JCheckBox();
			m_colorOpt.setText("Color ");
			m_colorOpt.setOpaque(false);
			m_colorOpt.setPreferredSize(new Dimension(100,25));
			m_colorOpt.setHorizontalAlignment(SwingConstants.LEFT);
			m_colorOpt.addActionListener(new BackgroundSelectionListener());
		internalPanel.add(m_colorOpt, cc.xy(2,4));
		m_btnGroupBkgd.add(m_colorOpt);
		
		m_txtBkgdColor = new JTextField();
			// The color field is not editable because the chosen color is carried by its
			// background, not its text.
			m_txtBkgdColor.setEditable(false);
			m_txtBkgdColor.setSize(250,25);
			m_txtBkgdColor.setPreferredSize(new Dimension(250,25));
			m_txtBkgdColor.setMaximumSize(new Dimension(250,25));
		internalPanel.add(m_txtBkgdColor, cc.xy(4,4));
	
		m_btnColorPicker2 = new JideButton("...");
			m_btnColorPicker2.setBorder(BorderFactory.createLineBorder(Color.black));
			m_btnColorPicker2.setSize(25,25);
			// The picker targets m_txtBkgdColor, and OKListener reads the color back from that
			// field's background.
			m_btnColorPicker2.addActionListener(new ColorPickerListener(m_txtBkgdColor, "Choose Font Color"));
			m_btnColorPicker2.setPreferredSize(new Dimension(25,25));
			m_btnColorPicker2.setMaximumSize(new Dimension(25,25));
		internalPanel.add(m_btnColorPicker2, cc.xy(6,4));
		
		// A loaded color selects the color option and paints the field. With no color, the whole
		// row starts disabled.
		if(m_backgroundColor != null)
		{
			m_colorOpt.setSelected(true);
			m_txtBkgdColor.setOpaque(true);
			m_txtBkgdColor.setEnabled(true);
			m_btnColorPicker2.setEnabled(true);
			m_txtBkgdColor.setBackground(m_backgroundColor);
		}
		else
		{
			m_txtBkgdColor.setBackground(null);
			m_txtBkgdColor.setEnabled(false);
			m_txtBkgdColor.setOpaque(false);
			m_btnColorPicker2.setEnabled(false);
		}
			
		m_imgOpt = new JCheckBox();
			m_imgOpt.setPreferredSize(new Dimension(100,25));
			m_imgOpt.setText("Image ");
			m_imgOpt.setOpaque(false);
			m_imgOpt.setHorizontalAlignment(SwingConstants.LEFT);
			m_imgOpt.addActionListener(new BackgroundSelectionListener());
		internalPanel.add(m_imgOpt, cc.xy(2,6));
		m_btnGroupBkgd.add(m_imgOpt);
		
		m_txtImgPath = new JTextField();
			m_txtImgPath.setEnabled(true);
			m_txtImgPath.setSize(250,25);
			m_txtImgPath.setPreferredSize(new Dimension(250,25));
			m_txtImgPath.setMaximumSize(new Dimension(250,25));
		internalPanel.add(m_txtImgPath, cc.xy(4,6));
	
		m_btnfileChooser = new JideButton("...");
			m_btnfileChooser.setBorder(BorderFactory.createLineBorder(Color.black));
			m_btnfileChooser.setSize(16,16);
			m_btnfileChooser.addActionListener(new FileChooserListener(m_txtImgPath, "Select the image background from file"));
			m_btnfileChooser.setPreferredSize(new Dimension(25,25));
			m_btnfileChooser.setMaximumSize(new Dimension(25,25));
		internalPanel.add(m_btnfileChooser, cc.xy(6,6));
		
		// A non-empty loaded path selects the image option. If a color was also loaded, the
		// ButtonGroup leaves only this later selection checked, although both rows may remain
		// enabled.
		if(m_backgroundImagePath != null && !m_backgroundImagePath.isEmpty())
		{
			m_imgOpt.setSelected(true);
			m_txtImgPath.setText(m_backgroundImagePath);
			m_txtImgPath.setEnabled(true);
			m_txtImgPath.setOpaque(true);
			m_btnfileChooser.setEnabled(true);
		}
		else
		{
			m_txtImgPath.setEnabled(false);
			m_txtImgPath.setOpaque(false);
			m_btnfileChooser.setEnabled(false);
		}
		
		this.add(internalPanel);
		
		this.addOKListener(new OKListener());
		this.addCancelListener(new CancelListener());
		
		// Constructing the panel registers it with the wardrobe.
		JPanelPluginWardrobe.addNewPanel(this);
	}
	
	/**
	 * Builds the preference/general/edit/background skeleton with empty color and image
	 * attributes, which is the same path that loadConfig and saveConfig search. It is used only
	 * for a freshly created file.
	 */
	private void createNew(Document doc) 
	{
		try 
		{
			Element element = doc.createElement("preference");
			doc.appendChild(element);
			
			Element generalElement = doc.createElement("general");
			element.appendChild(generalElement);
			
			Element editElement = doc.createElement("edit");
			generalElement.appendChild(editElement);
			
			Element backgroundElement = doc.createElement("background");
			editElement.appendChild(backgroundElement);
			Attr attr = doc.createAttribute("color");
			attr.appendChild(doc.createTextNode(""));
			backgroundElement.setAttributeNode(attr);
			attr = doc.createAttribute("image");
			attr.appendChild(doc.createTextNode(""));
			backgroundElement.setAttributeNode(attr);		
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}			
	}	
	
	/**
	 * Get the extension of a file.
	 */  
	private String getExtension(File f) 
	{
		// Returns the lower-cased text after the last dot. It returns null when there is no dot,
		// when the dot is the first character, or when the dot is the last character. For example,
		// "a.b.JPG" gives "jpg", and ".png" gives null because i is 0.
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 &&  i < s.length() - 1) {
			ext = s.substring(i+1).toLowerCase();
		}
		return ext;
	}
	
	/**
	 * Called from the constructor to initialize the background settings.
	 * @throws IOException
	 */
	private void loadConfig() throws IOException {

		//Where the configuration should be saved
		if(!m_caller.getDefaultWorkspacePath().equalsIgnoreCase("")) {
			m_filepath = m_caller.getDefaultWorkspacePath();
		}

		File dir = new File(m_filepath);		
		if(!dir.exists()) {
			// mkdir creates only the final directory level. If the directory still does not exist,
			// destFile is absent and loading returns with the defaults.
			dir.mkdir();
		}		

		File destFile = new File(dir.getAbsolutePath() + "/" + m_filename);		
		
		// There is no preference file created yet, keep the default background
		if (!destFile.exists()) {
			return;
		} 
		else
		{
			URL refURL = destFile.toURI().toURL();	
			try 
			{
				Document doc = XMLHelper.loadFromURL(refURL);
				NodeList generalList = XMLHelper.search(doc, "preference/general");
								
				if(generalList != null)
				{
					// At each level only the first matching node is used, via item(0).
					Node nodeGeneral = generalList.item(0);
					
					NodeList editList = XMLHelper.search(nodeGeneral, "edit");
					
					if(editList != null)
					{
						Node nodeEdit = editList.item(0);
						
						NodeList bkgdList = XMLHelper.search(nodeEdit, "background");
						
						if(bkgdList != null)
						{
							Node nodeBkgd = bkgdList.item(0);
							
							// A color is stored as the decimal getRGB value, as saveConfig writes
							// it. For example, opaque blue 0xFF0000FF is saved as -16776961, and
							// new Color(rgb, false) drops the alpha. A non-numeric value falls
							// back to Color.getColor, which looks up a system property of that
							// name and yields null if there is none.
							if(nodeBkgd.getAttributes().getNamedItem("color") !=null)
							{
								String bkgdColor = nodeBkgd.getAttributes().getNamedItem("color").getNodeValue();
									
								if(!bkgdColor.equalsIgnoreCase(""))
								{
									try 
									{
										int bkgdColorRGB = Integer.parseInt(bkgdColor);
										m_backgroundColor = new Color(bkgdColorRGB, false);
									} 
									catch (NumberFormatException ex) 
									{
										m_backgroundColor = Color.getColor(bkgdColor);
									}
								}
								else
								{
									m_backgroundColor = null;
								}
							}	
							
							if(nodeBkgd.getAttributes().getNamedItem("image") !=null)
							{
								// The image attribute is taken as-is. An empty value leaves the
								// image option unselected in the constructor.
								m_backgroundImagePath = nodeBkgd.getAttributes().getNamedItem("image").getNodeValue();
							}							
						}					
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// The failure is rethrown as an IOException carrying the message, and the
				// constructor catches it.
				throw new IOException(ex.getMessage());
			}
		}
	}
	
	/**
	 * Save the configuration, called by the OK action listener. 
	 * @throws IOException
	 */
	private void saveConfig()  throws IOException
	{
		boolean bNewDoc = false;
		
		try 
		{
			//Where the configuration should be saved
			if(!m_caller.getDefaultWorkspacePath().equalsIgnoreCase(""))
			{
				m_filepath = m_caller.getDefaultWorkspacePath();
			}
			File dir = new File(m_filepath);
			if(!dir.exists()) {
				dir.mkdir();
			}
			File destFile = new File(dir.getAbsolutePath() + "/" + m_filename);
			if (!destFile.exists()) {
				destFile.createNewFile(); 
				// bNewDoc marks that the file was just created empty, so the loaded document needs
				// the skeleton from createNew before the path search.
				bNewDoc = true;       
			}
			URL refURL = destFile.toURI().toURL();				
			Document doc = XMLHelper.loadFromURL(refURL);

			if (bNewDoc) 
			{
				createNew(doc);			
			}					
			NodeList generalList = XMLHelper.search(doc, "preference/general");
			
			if(generalList != null)
			{
				Node nodeGeneral = generalList.item(0);
				
				NodeList editList = XMLHelper.search(nodeGeneral, "edit");
				
				if(editList != null)
				{
					Node nodeEdit = editList.item(0);
					
					NodeList bkgdList = XMLHelper.search(nodeEdit, "background");
					
					if(bkgdList != null)
					{
						Node nodeBkgd = bkgdList.item(0);
						
						// The color is written as the decimal of getRGB, or "" when no color was
						// chosen, so loadConfig can parse it back with Integer.parseInt.
						if(nodeBkgd.getAttributes().getNamedItem("color") !=null)
						{
							if(m_backgroundColor != null)
							{
								String bkgdColor = Integer.toString(m_backgroundColor.getRGB());
								if(bkgdColor != null)
								{
									nodeBkgd.getAttributes().getNamedItem("color").setNodeValue(bkgdColor);
								}
								else
								{
									nodeBkgd.getAttributes().getNamedItem("color").setNodeValue("");
								}
							}
							else
							{
								nodeBkgd.getAttributes().getNamedItem("color").setNodeValue("");
							}
						}
						else
						{
							// The color attribute is missing, create it empty
							((Element) nodeBkgd).setAttribute("color", "");
						}
						
						// This line relies on the background node carrying an image attribute, as
						// createNew writes it. If the attribute is absent, the resulting exception
						// is caught below, and the file is not saved.
						nodeBkgd.getAttributes().getNamedItem("image").setNodeValue(m_backgroundImagePath);
					}					
				}
			}
			
			//Save the configuration
			XMLHelper.save(doc, destFile);
		} 
        catch (Exception ex) 
        {
            // Every failure is printed and swallowed here, so OKListener does not receive an
            // exception from this method.
            ex.printStackTrace();
        }
	}	
}
