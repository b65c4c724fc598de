/*
 * A combo box of search params that, on each selection, passes the selected param's dependency
 * array to the registered DependencyListeners. When hierarchy display is on and the param has
 * children, it also opens a small tree dialog of them. Picking a node in that tree adds the node
 * to the box if the constructor array lacks it and then selects it. That selection fires the same
 * handler again for the chosen node.
 */
package net.belvetor.mbat.search.gui.search;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import net.belvetor.mbat.search.metadata.DependencyListener;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamTreeModel;
import net.belvetor.mbat.search.metadata.UMDDependency;

public class DepComboBox extends JComboBox
{
	/**
	 * When false, children are never shown in a tree and only dependencies are forwarded.
	 */
	boolean displayHierarchy;
	/**
	 * Self-reference used by the tree selection listener to add and select the picked node.
	 */
	DepComboBox thisComboBox;
	/**
	 * Read only by containsParam, so items added later through addItem are not found in it.
	 */
	private SearchParam [] paramArray;
		
	/**
	 * A list of objects listening for object dependencies.
	 */
	private Vector<DependencyListener> dependencyListeners;

	public DepComboBox(SearchParam [] paramArray, boolean displayHierarchy)
	{
		super(paramArray);
		this.paramArray = paramArray;
		this.thisComboBox = this;
		this.displayHierarchy = displayHierarchy;
		// init creates the listener vector, so addDependencyListener may only be called after
		// construction.
		init();
	}

	/**
	 * @param l object listening for object dependencies
	 */
	public void addDependencyListener(DependencyListener l){
		dependencyListeners.add(l);
	}
	
	/**
	 * Create the dependency listener list and register the selection handler.
	 */
	private void init(){		
		dependencyListeners = new Vector<DependencyListener>();
		
		
			this.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DepComboBox comboBox = (DepComboBox) e.getSource();
					// Read from this box directly; the cast event source is kept only to position
					// the tree dialog.
					SearchParam param = (SearchParam) getSelectedItem();
					
				/**
				 * Dependency triggering. If this param has dependencies, notify all 
				 * dependent objects
				 */
					UMDDependency[] depArray = param.getDependencyArray();
					// A null array means the param has no dependencies, and the listeners are not
					// called at all.
					if (depArray != null){
						// Listeners run in registration order and all receive the same array.
						for (DependencyListener dl : dependencyListeners){
							dl.applyDependencies(depArray);
						}				
					}
					
					if (displayHierarchy)
					{
						SearchParam [] childArray = param.getChildArray();
						// A param with no child array gets no dialog, even when displayHierarchy
						// is true.
						if (childArray != null)
							displayTree(param, comboBox);
					}
				}
			});
			
	}

	private void displayTree(SearchParam param, DepComboBox comboBox)
	{
		// A new modeless dialog is built on each call, so displayTree returns as soon as the
		// dialog is shown.
		final JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setResizable(true);
		dialog.setSize(new Dimension(250, 300));
		dialog.setLocationRelativeTo(comboBox);
		
		/** add focus listener */
		dialog.addWindowFocusListener(new WindowFocusListener()
		{
			
			@Override
			public void windowLostFocus(WindowEvent e)
			{
				// Clicking anywhere else hides the dialog instead of disposing it; only the close
				// button disposes it.
				JDialog wDialog = (JDialog) e.getSource(); 
				wDialog.setVisible(false);
			}
			
			@Override
			public void windowGainedFocus(WindowEvent e)
			{
			}
		});
		
		JTree tree = new JTree(new SearchParamTreeModel(param));
		// Single selection makes the last selected path component the one picked node.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener(){

			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				JTree tree = (JTree) e.getSource();
				SearchParam param = (SearchParam) tree.getLastSelectedPathComponent();
				// The node is matched with equals against the constructor array, so a node already
				// there is not added twice.
				if (!thisComboBox.containsParam(param)) thisComboBox.addItem(param);
				// Selecting fires this box's action listener, so the node's dependencies are
				// forwarded and, if it has children, another tree dialog opens.
				thisComboBox.setSelectedItem(param);
				dialog.setVisible(false);
			}
		});
		
		JScrollPane scrollpane = new JScrollPane(tree);
		scrollpane.setBorder(BorderFactory.createEmptyBorder());
		scrollpane.updateUI();
		dialog.add(scrollpane);
		dialog.setVisible(true);
		
	}
	
	private boolean containsParam(SearchParam qParam)
	{
		// Linear scan that returns false for anything outside the constructor array.
		for (SearchParam param : paramArray)
				if (param.equals(qParam)) return true;
		return false;
	}

}
