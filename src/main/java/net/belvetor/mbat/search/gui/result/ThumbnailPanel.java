package net.belvetor.mbat.search.gui.result;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ThumbnailPanel extends JPanel {
	private JLabel imageLabel = null;
	private ThumbnailTextArea textArea = null;
	private boolean hasImageIcon = false;
	
	public ThumbnailPanel(String labelText) {
		setLayout(new BorderLayout());
		// A null label gives a panel with only an image and no text area.
		if(labelText != null) {  // for null, no text area is added
			setLabelText(labelText);
			add(textArea, BorderLayout.SOUTH);
		}
	}
	
	// create a new text area
	public void setLabelText(String labelText) {
		// A BorderLayout region holds one component, so the previous text area is removed before
		// the new one is added.
		if(textArea != null) remove(textArea); 
		textArea = new ThumbnailTextArea(labelText);
		add(textArea, BorderLayout.SOUTH);
	}
	
	// create a new JLabel for the icon
	public void setImageIcon(ImageIcon imageIcon) {
		if(imageLabel != null) remove(imageLabel);
		imageLabel = new JLabel(imageIcon);
		add(imageLabel, BorderLayout.NORTH);
		// Stays true once set; nothing clears it.
		hasImageIcon = true;
		
		// set background for the text area to match the label.
		// the default is transparent, which results in the panel background color 
		// being used 
		if(textArea != null) textArea.setBackground(imageLabel.getBackground());
	}
	
	public boolean hasImageIcon() {
		return hasImageIcon;
	}

}
