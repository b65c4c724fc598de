package net.belvetor.mbat.plugins.prefusecommon.actions;

import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.SingleClickColorAction;

/**
 * Fills the nodes of the selected group with their own colour and the other nodes dark grey; with
 * nothing selected every node keeps its colour. The logic of the linear viewer's
 * SingleClickColorAction, in the visualization the action runs in.
 */
public class ColorSelectedNodes extends SingleClickColorAction
{
	public ColorSelectedNodes(String selectedGroup, String nodesGroup)
	{
		// SingleClickColorAction takes the nodes group before the selected group, the reverse of
		// this constructor's order.
		super(null, nodesGroup, selectedGroup);
	}
}
