/*
 * Mouse handler that drags the knife offset of a KnifePanel. A press records the starting offset
 * and point. Each drag sets the offset to that start plus the horizontal distance times a gain,
 * and passes the result to both master and display.
 */
package org.taltenor.mbat.plugins.viewer;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

public class KnifeDragAdapter extends MouseInputAdapter  {
	private static double accelDefault = 0.03;
	private double startOffset; 
	private int startX;
	private int startY;
	private double accel;
	private Taltenor master = null;
	private KnifePanel display = null;
		
	
	public KnifeDragAdapter(Taltenor rootObj, KnifePanel dispObj) {
			master  = rootObj;
			display = dispObj;
			startOffset = 0;
			startX = 0;
			startY = 0;
			accel = accelDefault;
	}
	
	public void mousePressed(MouseEvent e) {
		if (! e.isPopupTrigger()) {
			Object s = e.getSource();
			if (s instanceof KnifePanel) {
				accel = accelDefault; 
				// Shift makes the gain 0.3, Alt makes it 0.003, and both together leave it at
				// 0.03.
				if (e.isShiftDown()) { accel *= 10; }
				if (e.isAltDown())   { accel /= 10; }
				if (master != null) {
					startOffset = master.getKnifeOffset();
				}
				startX= e.getX();
				startY= e.getY();
			}
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		Object s = e.getSource();
		if (s instanceof KnifePanel) {
			int newX= e.getX();
			int newY= e.getY();
			// Only horizontal motion counts. With a gain of 0.03, a 100-pixel drag to the right
			// adds 3.0.
			double movement = accel * ((double)(newX - startX));
			if (master != null) {
				master.setKnifePosition(0, startOffset + movement);
			}
			if (display != null) {
				display.setKnifeOffset(startOffset + movement);
			}
		}	
	}
}
