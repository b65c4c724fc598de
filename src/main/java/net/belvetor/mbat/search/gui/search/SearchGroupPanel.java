/*
 * Base for rounded panels that show one SearchParamGroup; subclasses build the content and report
 * which params are selected. Its closeListener, dependListener and docListener fields are for
 * subclasses to attach to child components, and each forwards what it receives to the listeners
 * registered on this panel. Closing first unselects the group and then sends a CLOSE_ACTION
 * ActionEvent whose source is the panel.
 */
package net.belvetor.mbat.search.gui.search;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.DependencyListener;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.search.metadata.UMDDependency;
import net.belvetor.swing.ButtonClose;
import net.belvetor.swing.PanelRounded;

public abstract class SearchGroupPanel extends PanelRounded
{
	private Vector<ActionListener> actionListeners;
	protected Vector<DocumentListener> documentListeners;
	protected Vector<DependencyListener> dependencyListeners;
	protected SearchParamGroup searchGroup;
	private JPanel thisPanel;
	protected ButtonClose closeButton;
	boolean enableClose;

	public static final String CLOSE_ACTION = "close";
	public static final String CHANGE_ACTION = "change";
	
	public SearchGroupPanel(SearchParamGroup group, boolean enableClose)
	{
		super(Constants.SEARCH_GROUP_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 30);
		setInsets(new Insets(10,10,10,10));
		searchGroup = group;
		this.enableClose = enableClose;
		closeButton = null;
		// buildPanel runs before thisPanel and the three listener vectors are assigned, so
		// subclass code it runs must not register or fire listeners. The listener fields already
		// exist, because field initializers run before the constructor body. closeButton is
		// cleared first so buildPanel can set it. The returned panel is not added here, unlike in
		// updatePanel.
		buildPanel();
		thisPanel = this;
		actionListeners = new Vector<ActionListener>();
		documentListeners = new Vector<DocumentListener>();
		dependencyListeners = new Vector<DependencyListener>();
	}
	
	abstract protected JPanel buildPanel();
	
	abstract public SearchParam [] getSelectedParams();

	abstract public void setEnabled(boolean enabled);

	public SearchParamGroup getSearchGroup()
	{
		return searchGroup;
	}
	
	protected void updatePanel()
	{
		// All current children are dropped and replaced by one freshly built panel.
		this.removeAll();
		this.add(buildPanel());
	}
	
	public void addActionListener (ActionListener listener)
	{
		actionListeners.add(listener);
	}
	
	public void clearActionListeners ()
	{
		actionListeners.removeAllElements();
	}

	public void addDocumentListener (DocumentListener listener)
	{
		documentListeners.add(listener);
	}
	
	public void addDependencyListener (DependencyListener listener)
	{
		dependencyListeners.add(listener);
	}
	
	public void enableClose (boolean b)
	{
		// Does nothing when the subclass never created a close button.
		if (closeButton != null)
			closeButton.setEnabled(b);	
	}
	
		
	protected ActionListener closeListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The group is unselected before listeners run, so they already see the updated state.
			searchGroup.setSelected(false);
			// The source is the panel, not the button, so listeners can tell which group was
			// closed.
			ActionEvent closeEvent = new ActionEvent(thisPanel, ActionEvent.ACTION_PERFORMED, CLOSE_ACTION);
			for (ActionListener actionListener : actionListeners)
			{
				actionListener.actionPerformed(closeEvent);
			}
		}
	};
	

	protected DependencyListener dependListener = new DependencyListener(){

		/**
		 * Forwards the dependencies to all registered dependency listeners.
		 */
		@Override
		public void applyDependencies(UMDDependency[] dependencies) {
			// Each registered listener gets the same array, in registration order.
			for (DependencyListener depListener : dependencyListeners){
				depListener.applyDependencies(dependencies);
			}
		}
		
	};
	
	/**
	 * Unlike the other relays, this one is public; each callback passes the same event unchanged
	 * to every registered document listener.
	 */
	public DocumentListener docListener = new DocumentListener(){
		public void insertUpdate(DocumentEvent e)
		{
			for (DocumentListener listener : documentListeners)
			{
				listener.insertUpdate(e);
			}
		}

		public void removeUpdate(DocumentEvent e)
		{
			for (DocumentListener listener : documentListeners)
			{
				listener.removeUpdate(e);
			}
		}
		
		public void changedUpdate(DocumentEvent e)
		{
			for (DocumentListener listener : documentListeners)
			{
				listener.changedUpdate(e);
			}
		}
	};
}
