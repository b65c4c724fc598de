/*
 * Exposes a SearchParam tree to Swing through the TreeModel interface so a JTree can show it. Each
 * query reads the node's child array afresh. Nodes passed in are cast to SearchParam. Listeners
 * are only stored in a Vector.
 */
package net.belvetor.mbat.search.metadata;

import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SearchParamTreeModel implements TreeModel {
	
	private SearchParam rootParam;
	private Vector<TreeModelListener> listeners;

	public SearchParamTreeModel(SearchParam rootParam) {
		this.rootParam = rootParam;
		listeners = new Vector<TreeModelListener>();
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}
	
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Returns null rather than an empty array when no listener is registered.
	 */
	public TreeModelListener[] getListeners() {
		int size = listeners.size();
		if (size > 0) {
			return listeners.toArray(new TreeModelListener[size]);
		}
		else {
			return null;
		}
	}


	public Object getRoot() {
		return rootParam;
	}

	public Object getChild(Object parent, int index) {
		SearchParam param = (SearchParam)parent;
		Object [] array = param.getChildArray();
		// An index past the end yields null. Only the upper bound is checked.
		if (array != null && index < array.length){
			return array[index];
		}
		return null;
	}

	public int getChildCount(Object parent) {
		SearchParam param = (SearchParam)parent;
		if (param.getChildArray() != null) {
			return param.getChildArray().length;
		}
		else {
			return 0;
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		
		SearchParam param = (SearchParam)parent;
		Object [] array = param.getChildArray();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// Matching is by identity, so an equal but distinct object gives -1.
				if (child == array[i]) {
					return i;
				}
			}
			return -1;
		}
		else {
			return -1;
		}
	}

	public boolean isLeaf(Object node) {
		SearchParam param = (SearchParam)node;
		// Only a null child array marks a leaf. A node with an empty array is not a leaf, but it
		// reports zero children.
		if (param.getChildArray() == null) {
			return true;
		}
		else {
			return false;
		}
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		// An edit is only printed. The node's value is left as it was.
		System.out.println("*** valueForPathChanged : " + path + " --> " + newValue);
	}	
}
