package org.taltenor.mbat.plugins.viewer;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Knife cut movements and rotations.
 */
public class KnifeIndicator extends JPanel {
	/** The X axis. */
	public final static int X_AXIS     = 1;
	/** The Y axis. */
	public final static int Y_AXIS     = 2;
	/** The Z axis. */
	public final static int Z_AXIS     = 3;
	
	/** Offset of the knife. */
	protected double knifeOffset = 0;
	/** Rotation of the X axis. */
	protected double knifeXAngle = 0;
	/** Rotation of the Y axis. */
	protected double knifeYAngle = 0;
	/** Rotation of the Z axis. */
	protected double knifeZAngle = 0;
	
	/** Constant representing movement of the offset. */
	public final static int OFFSET = 0;
	
	/** This panel's representative axis. */
	protected int itsAxis = 0;
	
	/** X axis icon. */
	protected ImageIcon xIcon = new ImageIcon(this.getClass().getResource("/resources/sag.png"));
	/** Y axis icon. */
	protected ImageIcon yIcon = new ImageIcon(this.getClass().getResource("/resources/hor.png"));
	/** Z axis icon. */
	protected ImageIcon zIcon = new ImageIcon(this.getClass().getResource("/resources/cor.png"));
	
	/**
	 * Knife cut movements and rotations.
	 */
	public KnifeIndicator() {
		super();
		setAxis(X_AXIS);
	}
	
	/**
	 * Knife cut movements and rotations.
	 */
	public KnifeIndicator(int axis) {
		super();
		setAxis(axis);
	}
	
	/**
	 * Set the axis of this knife to the given integer representing one of the three orthogonal axes.
	 * 
	 * @param axis The axis number: X, Y, or Z.
	 */
	public void setAxis(int axis) {
		itsAxis = axis;
		JButton icon = null;
		// Any axis value other than X or Y is treated as Z and stored as Z_AXIS.
		switch (itsAxis) {
		case X_AXIS:
			icon = new JButton(xIcon);
		    break;
		case Y_AXIS:
			icon = new JButton(yIcon); break;
		default:
			icon = new JButton(zIcon); itsAxis = Z_AXIS; break;
		}
		
		icon.setFocusable(false);
		icon.setSelected(false);
		// Replaces the previous icon button so only one is ever shown.
		removeAll();
		add(icon); 
	}
	
	/**
	 * Set the rotation of the X axis.
	 */
	public void setXRotation(double rotation) {
		knifeXAngle = rotation;
		// Only marks the layout invalid; no repaint is requested and paint draws no angle.
		invalidate();
	}
	
	/**
	 * Set the rotation of the Y axis.
	 */
	public void setYRotation(double rotation) {
		knifeYAngle = rotation;
		invalidate();
	}
	
	/**
	 * Set the rotation of the Z axis.
	 */
	public void setZRotation(double rotation) {
		knifeZAngle = rotation;
		invalidate();
	}
	
	/**
	 * Set the offset of the knife.
	 * 
	 * @param offset New offset.
	 */
	public void setOffset(double offset) {
		knifeOffset = offset;
		invalidate();
	}
	
	/**
	 * Set the movement of the axis indicated by the integer.
	 * 
	 * @param axis The axis number: X, Y, Z, or OFFSET.
	 * @param amount The new offset or rotation amount.
	 */
	public void setMovement(int axis, double amount) {
		// OFFSET is 0, separate from the axis constants 1 to 3; unknown values are ignored.
		switch (axis) {
		case OFFSET:  setOffset(amount); break;
		case X_AXIS: setXRotation(amount); break;
		case Y_AXIS:  setYRotation(amount); break;
		case Z_AXIS: setZRotation(amount); break;
		default:  break;
		}
	}
			
	/**
	 * Redraw the panel.
	 */
	public void paint(Graphics g) {
		super.paint(g);
	}
}
