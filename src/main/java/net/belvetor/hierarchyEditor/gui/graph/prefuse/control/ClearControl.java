/*
 * Reacts to mouse presses on the graph display: when the left button is among the event modifiers
 * it prints a notice to standard output, while keeping the node model it was constructed with.
 */
package net.belvetor.hierarchyEditor.gui.graph.prefuse.control;

import java.awt.event.MouseEvent;

import net.belvetor.hierarchyEditor.NodeModel;

import prefuse.controls.ControlAdapter;

/**
 * Left-click control intended to clear the selected term; not implemented yet.
 */
public class ClearControl extends ControlAdapter {
	
	NodeModel nodeModel;
	
	public ClearControl(NodeModel nodeModel) {
		this.nodeModel = nodeModel;
	}

	public void mousePressed(MouseEvent e) {
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
			System.out.println("Clear control not implemented");
		}
	}
	
}
