/*
 * Draws each tree cell as a GraphNode whose icon is a small square in the node's color and whose
 * tooltip is HTML listing the node fields chosen by a bit mask. The mask is set at construction or
 * by setNodeTooltipAttributes and is read on every render.
 */
package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.belvetor.hierarchyEditor.Constants;
import net.belvetor.hierarchyEditor.GraphNode;

/**
 * Renders the nodes of a tree by coloring them according to the color 
 * attribute of the node.
 * 
 **/
public class CellRenderer extends DefaultTreeCellRenderer {
    public CellRenderer(int tooltipFields) {
	this.tooltipFields = tooltipFields;
		// One 10 by 10 icon is shared by all cells, and its color is reset on each render call.
		colorIcon = new ColorIcon(new Color(Constants.DEFAULT_NODE_COLOR),10,10); 
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
	    boolean selected, boolean expanded, 
	    boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, 
		    expanded, leaf, row, hasFocus);

	GraphNode node = (GraphNode)value;
        colorIcon.setColor(node.getColor());
	setIcon(colorIcon);
	setToolTipText(getLabelTooltip(node));
	setBackgroundNonSelectionColor(tree.getBackground());
	
	// The renderer itself is handed back for every cell, so the icon, tooltip and background must
	// be set on each call or a previous cell's values would show.
	return this;
    } 

    public void setNodeTooltipAttributes(int tooltipFields) {
	this.tooltipFields = tooltipFields;
    }
	
    // field bits: 1 = ID, 4 = name, 8 = abbreviation, 16 = description
    private String getLabelText(GraphNode node, int f) {
	switch(f) {
	case GraphNode.FIELD_ID :
	    return Integer.toString(node.getID());
	case GraphNode.FIELD_NAME :
	    return node.getName();
	case GraphNode.FIELD_ABBREV :
	    return node.getAbbreviation();
	case GraphNode.FIELD_DESC:
	    return node.getDescription(); 
	default:
	    return null;
	}
    }

	private String getLabelTooltip(GraphNode node) {

		StringBuffer sbuf = new StringBuffer();
		sbuf.append("<html>");
		// The loop visits bits 1, 2, 4, 8, 16 and 32 in that order. With tooltipFields = 5 it
		// appends the texts for bits 1 and 4, giving <html>A<br>B</html>.
		for (int field = 0x1; field <= 63; field <<= 1) {
			if ((field & tooltipFields) != 0) {
				// The buffer holds only "<html>" (6 chars) until a field is added, so <br> goes
				// only between fields.
				if (sbuf.length() > 6) {
					sbuf.append("<br>");
				}
				sbuf.append(getLabelText(node, field));
			}
		}
		sbuf.append("</html>");
		return sbuf.toString();
	}

    private ColorIcon colorIcon;
    private int tooltipFields;
}
