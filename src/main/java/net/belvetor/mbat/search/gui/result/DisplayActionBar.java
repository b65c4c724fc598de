package net.belvetor.mbat.search.gui.result;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.gui.ActionBar;
import net.belvetor.mbat.search.gui.search.DataCheckBox;

/**
 * Action bar with a back button. For use in panels that are not
 * the top panel.
 */
public class DisplayActionBar extends ActionBar {

	private Vector<ActionListener> listeners;
	
	private JButton backButton;

	/**
	 * Annotation table control actionBar.
	 * Only supports a back button.
	 * 
	 */
	public DisplayActionBar() {

		// Holds the listeners notified by the back button, in registration order.
		setBorder(BorderFactory.createLineBorder(Constants.ACTION_BAR_BORDER_COLOR));
		
		listeners = new Vector<ActionListener>();
		
		backButton = new JButton();
		URL backIconURL = DataCheckBox.class.
			getResource("/net/belvetor/mbat/search/resources/icons/back.png");
		URL backOverIconURL = DataCheckBox.class.
			getResource("/net/belvetor/mbat/search/resources/icons/back_over.png");
		ImageIcon icon = new ImageIcon(backIconURL);
		backButton.setIcon(icon);
		// The rollover and pressed states share the same highlight icon.
		backButton.setRolloverIcon(new ImageIcon(backOverIconURL));
		backButton.setRolloverEnabled(true);
		backButton.setPressedIcon(new ImageIcon(backOverIconURL));
		backButton.setBorder(BorderFactory.createEmptyBorder());
		backButton.setOpaque(false);
		backButton.setBorderPainted(false);
		// The button is sized exactly to the normal icon, with no border padding.
		backButton.setPreferredSize(
				new Dimension(icon.getIconWidth(), icon.getIconHeight()));

		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				
				// Listeners receive the button's own event, re-sourced to this inner listener
				// instead of the button.
				event.setSource(this);
				for (ActionListener listener : listeners) {
					listener.actionPerformed(event);
				}
			}
		});
		
		// Runs last, after the back button and listener list exist.
		init();
	}
	
	/**
	 * Register an action listener that is notified when the back
	 * button is pressed.
	 * 
	 * @param l A listener for the back button
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	//
	// Extend superclass abstract methods
	//

	@Override
	protected String getLoadBoxName() { return null; }

	@Override
	protected JComboBox getLoadBox() { return null; }

	@Override
	protected String getOpenButtonName() { return null; }

	@Override
	protected JButton getOpenButton() { return null; }
	
	@Override
	protected String getSaveButtonName() { return null; }

	@Override
	protected JButton getSaveButton() { return null; }

	@Override
	protected JButton getActionButton() { return backButton; }

	@Override
	protected JButton getNewSearchButton() { return null; }	
}
