package net.belvetor.hierarchyEditor.gui.graph.prefuse.control;

import java.awt.Component;
import java.awt.event.MouseEvent;

import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;

import prefuse.controls.FocusControl;
import prefuse.visual.VisualItem;

/**
 * Left-click control: the clicked term is loaded into the node model as the
 * selected node. A double click also runs the graph layout.
 */
public class LeftClickControl extends FocusControl {

	private NodeModel nodeModel;
	private String layoutActionName;
	
	public LeftClickControl(NodeModel nodeModel, String layoutActionName) {
		this.nodeModel = nodeModel;
		this.layoutActionName = layoutActionName;
	}

	/**
	 * The left-button mask is tested, so a click with another button never changes the selection
	 * or the layout.
	 */
	public void itemClicked(VisualItem itm, MouseEvent e) {
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
			Integer id = itm.getInt("id");
			// The first display of the visualization is passed as the event source, so a node
			// model listener can tell this view's selections apart.
			Component source = itm.getVisualization().getDisplay(0);
			
			try {
				// A node model failure is only printed; the double-click layout below still runs.
				nodeModel.setSelectedNode(source, id);
			} catch (NodeModelException ex) {
				System.err.println("Node model error: " + ex.getMessage());
				ex.printStackTrace();
			}

			// on double-click, run graph layout:
			if (e.getClickCount() == 2) { // double click
				itm.getVisualization().run(layoutActionName);
			}
		}
	}
	
}
