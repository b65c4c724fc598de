package net.belvetor.mbat.plugins.graph;

import prefuse.action.layout.graph.RadialTreeLayout;

/**
 * Lays the tree out in rings around its root (prefuse's RadialTreeLayout).
 */
public class mbRadialLayout extends RadialTreeLayout
{
	/**
	 * group names the visualization group holding the graph to lay out.
	 */
	public mbRadialLayout(String group)
	{
		super(group);
	}
}
