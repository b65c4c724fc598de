/*
 * Places ArcButtons along an elliptic arc in a transparent panel that has no layout manager, and
 * lets the mouse wheel rotate them along it. Callers fill the list returned by getButtonList.
 * paintComponent then works out each button's position from its index, the button count and the
 * rotationSize step counter, and adds the button with setBounds. Wheel events and mouseDragged
 * both call setRotate, which only moves the counter by one and repaints, so positions are
 * recomputed on the next paint. Every list element must be an ArcButton, because paintComponent
 * casts each one.
 */
package net.belvetor.mbat.applicationNEW;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DashBoardCanvas extends JPanel implements MouseWheelListener, MouseMotionListener, MouseListener {
	enum ROTATION_DIRCTION {
		CIRCULAR_ROTATION_CLOCKWISE,
		CIRCULAR_ROTATION_COUNTER_CLOCKWISE
	}
	
	AffineTransform t = null;
	Point ptMousePressed = new Point(0,0);
	Point ptMouseDrag 	= new Point(0,0);
	
	/**
	 * Rotation offset counted in angle slots; each setRotate call moves it by one, and
	 * paintComponent subtracts it from every button's index.
	 */
	int rotationSize = 1;
	
	Image doubleBuffer = null;
	Graphics2D ga = null;
	
	
	private Vector<JButton> buttonList = new Vector<JButton>();

	/**
	 * Radii of the ellipse the buttons sit on; each position is the point (450,250) minus the
	 * cosine and sine terms.
	 */
	private int hyperbolicWidth 	= 450;
	private int hyperbolicHeight	= 250;
	
	private int width 	= hyperbolicWidth / 2;
	private int height 	= hyperbolicHeight / 2;


	/**
	 * Arc span in degrees shared among up to max_button_size buttons.
	 */
	private final Double total_angle = 150.0;
	private final int max_button_size = 7;

	public DashBoardCanvas() {
		this.setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());

		setLayout(null);
		setPreferredSize(new Dimension(500, 600));
		setMaximumSize(new Dimension(500, 600));

		addMouseWheelListener(this);
	}

	public Vector<JButton> getButtonList() {
		return buttonList;
	}


	public void mouseClicked(MouseEvent e) {}

	/**
	 * Traditional Rotation using trigonometric functions
	 * alpha = acos( (x1*x2 + y1*y2) / (sqrt(x1^2 + y1^2) * sqrt(x2^2 + y2^2)) )
	 * the direction is clockwise if ((x1*y2 - x2*y1) > 0)
	 */
	public void mouseDragged(MouseEvent e) {
		ptMouseDrag = e.getPoint();
		int x1 = 0;
		int x2 = 0;
		int y1 = 0;
		int y2 = 0;
		double xyscalar = Math.hypot(x1,y1) * Math.hypot(x2,y2);
		float rotationAngle = (float)Math.toDegrees(Math.acos( ( (x1*x2) + (y1*y2) ) / xyscalar ));

		if ((x1*y2 - x2*y1) > 0) {
			setRotate(ROTATION_DIRCTION.CIRCULAR_ROTATION_CLOCKWISE, rotationAngle);
		} else {
			setRotate(ROTATION_DIRCTION.CIRCULAR_ROTATION_COUNTER_CLOCKWISE, rotationAngle);
		}

		ptMousePressed = e.getPoint();
	}



	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {
		ptMousePressed = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {}

	/**
	 * With fewer than five buttons the ring stays fixed; only the sign of the wheel rotation
	 * matters, because setRotate moves one slot per event whatever the notch count or angle.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (buttonList.size() < 5)
			return;

		String newline = "\n";
		int notches = e.getWheelRotation();
		double rotationAngle;

		rotationAngle = 1;

		if (notches < 0) {
			new StringBuilder("Mouse wheel moved UP ").append(-notches).append(" notch(es)").append(newline).toString();
			setRotate(ROTATION_DIRCTION.CIRCULAR_ROTATION_COUNTER_CLOCKWISE, rotationAngle);
		} else {
			new StringBuilder("Mouse wheel moved DOWN ").append(notches).append(" notch(es)").append(newline).toString();
			setRotate(ROTATION_DIRCTION.CIRCULAR_ROTATION_CLOCKWISE, rotationAngle);
		}

	}

	// Lays the buttons out along an elliptic arc, shifted by the current rotation
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Insets insets = getInsets();

		Double angle = 0.0;
		// Example: 5 buttons are spaced 150/5 = 30 degrees apart; 8 to 16 buttons get 150/7, about
		// 21.4 degrees, so they spread past the 150-degree span; 17 or more share the full 360
		// degrees.
		if (buttonList.size() <= max_button_size) {
			angle = total_angle/buttonList.size();
		} else if (buttonList.size() <= 16.8) {
			angle = total_angle/max_button_size;
		} else {
			angle = 360.0/buttonList.size();
		}

		int t = 0;
		for (int i = 0; i < buttonList.size(); i++) {
			ArcButton btnWS = (ArcButton)buttonList.get(i);

			// Example with 5 buttons and rotationSize 1: button 0 gets t = -2 and an angle of -60
			// degrees, so x = 450 - 225 = 225 and y = 250 + 217 = 467 before insets.
			t = i-rotationSize-1;
			long x = hyperbolicWidth 	- Math.round( (hyperbolicWidth*Math.cos( Math.toRadians(angle*t))) )  ;
			long y = hyperbolicHeight 	- Math.round( (hyperbolicHeight*Math.sin(Math.toRadians(angle*t))) ) ;

			// With the null layout set in the constructor, these bounds alone place each button,
			// sized to its preferred size.
			btnWS.setBounds((int)x + insets.left, (int)y + insets.top, btnWS.getPreferredSize().width, btnWS.getPreferredSize().height);
			add(btnWS);
		}
	}

	
	
	/**
	 * Sets the direction of the rotation
	 *
	 * @param direction direction of the rotation
	 * @param angle angle of rotation
	 */
	public void setRotate(ROTATION_DIRCTION direction, double angle) {
		// Clockwise raises the counter, which lowers every t in paintComponent by one and moves
		// each button one slot back along the arc; the angle argument does not affect the step.
		if (direction == ROTATION_DIRCTION.CIRCULAR_ROTATION_CLOCKWISE) {
			rotationSize++;
		} else if (direction == ROTATION_DIRCTION.CIRCULAR_ROTATION_COUNTER_CLOCKWISE) {
			rotationSize--;
		}
		repaint();
	}

}
