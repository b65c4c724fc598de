package net.belvetor.mbat.plugins.prefusecommon.util;

import prefuse.Display;
import prefuse.visual.NodeItem;

public class NodeLocator {

	/**
	 * Returns the x-offset (in pixels) for a given NodeItem, s.t. it is
	 * visible. If no offset is necessary, 0 will be returned. 
	 * @param iNode NodeItem for which the offset value should be calculated
	 * @param maxBorder Inner border in pixels to NodeItem boundaries from 
	 * visualization edges.   
	 * @return offset value in pixels
	 */
	public static double getVisibilityOffsetX(NodeItem iNode, double maxBorder){
		Display d = iNode.getVisualization().getDisplay(0);
		double dPXl = d.getDisplayX(); 
		double dW = d.getWidth();
		double dPXr = dPXl + dW;

		double iPXl = iNode.getBounds().getX();
		double iL = iNode.getBounds().getWidth();
		double iPXr = iPXl + iL;

		if(iL > dW){ // Node region greater than visible part  
			// This equals a quarter of the gap between the right edges. For example, right edges
			// at 900 and 500 give 100.
			return ((iPXl+iL)/2.0 - (dPXl+dW)/2.0)/2.0;
		}
		// The margin is capped at half the free space, so that after shifting, the node keeps an
		// equal gap on both sides at most. For example, a width of 400, a node width of 300 and a
		// maxBorder of 80 give min(50, 80) = 50.
		double mX = Math.min((dW - iL) / 2.0, maxBorder);
		if (mX < 0.0) mX = 0.0;

		// A negative result means shifting left, a positive one shifting right.
		if(iPXl<dPXl){ // Left part of item is out of visible area
			return iPXl - dPXl - mX;
		}
		else if(iPXr>dPXr){ // Right part of item is out of visible area
			return iPXr - dPXr + mX;
		}

		return 0.0;
	}

	/**
	 * Returns the y-offset (in pixels) for a given NodeItem, s.t. it is
	 * visible. If no offset is necessary, 0 will be returned.
	 * @param iNode NodeItem for which the offset value should be calculated
	 * @param maxBorder Inner border in pixels to NodeItem boundaries from
	 * visualization edges.
	 * @return offset value in pixels
	 */
	public static double getVisibilityOffsetY(NodeItem iNode, double maxBorder){
		Display d = iNode.getVisualization().getDisplay(0);
		double dPYt = d.getDisplayY();
		double dH = d.getHeight();
		double dPYb = dPYt + dH;

		double iPYt = iNode.getBounds().getY();
		double iH = iNode.getBounds().getHeight();
		double iPYb = iPYt + iH;

		if(iH > dH){ // Node region greater than visible part
			return ((iPYt+iH)/2.0 - (dPYt+dH)/2.0)/2.0;
		}
		// This is the same margin rule as for x, applied to heights.
		double mY = Math.min((dH - iH) / 2.0, maxBorder);
		if (mY < 0.0) mY = 0.0;

		if(iPYt<dPYt){ // Top part of item is out of visible area
			return iPYt - dPYt - mY;
		}
		else if(iPYb>dPYb){ // Bottom part of item is out of visible area
			return iPYb - dPYb + mY;
		}

		return 0.0;
	}
}
