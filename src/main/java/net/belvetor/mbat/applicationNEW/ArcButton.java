/*
 * Draws a Swing button either as two stacked filled ovals or, when an image is set, as a square
 * picture, with the button's name written below. The button listens to its own mouse events. On
 * enter, every working size switches to its larger constant and the current image becomes the
 * hover image; then it repaints and fills the shared title label and description area. On exit, or
 * through resetButton, the smaller sizes and the default image come back. paint reads these fields
 * on each repaint. setTitle and setTextDesc must be called before the pointer first enters,
 * because displayInfo uses both components directly.
 */
package net.belvetor.mbat.applicationNEW;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * JButton Modified to be circular
 * 
 */
public class ArcButton extends JButton implements MouseListener {
	/**
	 * Resting size of the grey back oval; it is drawn at offset (1,3), so it shows as a shadow
	 * edge beneath the blue oval drawn at the origin.
	 */
	private static final int x1widthMin 	= 120;
	private static final int x1heightMin 	= 50;
	
	// smaller circle dims
	private static final int x2widthMin		= 110;
	private static final int x2heightMin 	= 40;
	
	/**
	 * Hover sizes; mouseEntered copies these into the working fields, growing the back oval from
	 * 120x50 to 150x63.
	 */
	private static final int x1widthMax 	= 150;
	private static final int x1heightMax 	= 63;
	
	// smaller circle dims
	private static final int x2widthMax		= 138;
	private static final int x2heightMax 	= 50;
	
	/**
	 * Working sizes read by paint; they start at the Min constants and are switched between Min
	 * and Max by the mouse handlers and resetButton.
	 */
	private int x1width 	= x1widthMin;
	private int x1height 	= x1heightMin;
	
	// smaller circle dims
	private int x2width		= x2widthMin;
	private int x2height 	= x2heightMin;

	// backgrounds
	private Image m_defaultImg = null;
	private Image m_hoverImg = null;
	
	// the current background image (default or overlayed)
	private Image currImg = null;
	/**
	 * Copy of the Graphics given to the latest paint call; it is disposed at the end of that call.
	 */
	private Graphics2D g2d = null;
	
	private String m_desc = null;
	
	/**
	 * Square edge of the drawn image: 108 at rest, 135 on hover; the name's baseline is placed at
	 * this height, along the picture's bottom edge.
	 */
	private static final int imgHeightMin = 108;
	private static final int imgWidthMin = 108;
	private static final int imgHeightMax = 135;
	private static final int imgWidthMax = 135;
	
	private int imgHeight = imgHeightMin;
	private int imgWidth = imgWidthMin;
	
	private JTextArea m_textDesc = null;
	private JLabel m_descTitle = null;
	
	
	/**
	 * NOTE: I'm not completely sure these constructors follow the typical
	 * JButton-derived syntax needed for the constructor, but it works for 
	 * our purposes for now
	 */
	public ArcButton(String name) {
		this(name, null, null);
	}
	
	/**
	 * Given images are pre-scaled to the resting 108x108, and a null image leaves its slot null;
	 * with no default image currImg is null and paint falls back to the ovals.
	 */
	public ArcButton(String name, Image defaultImg, Image hoverImage) {
		setPreferredSize(new Dimension(200,150));
		setBorder(BorderFactory.createEmptyBorder());
		setFont(new Font("SansSerif", Font.BOLD,  18));
		setName(name);
		addMouseListener(this);
		 setContentAreaFilled(false);
		    setBorderPainted(false);
		    setVerticalTextPosition(SwingConstants.BOTTOM);
		    setRequestFocusEnabled(false);
			setRolloverEnabled(false);
		setFocusPainted(false);
		setDoubleBuffered(true);
		if (defaultImg != null) {
			m_defaultImg = getScaledImage(defaultImg, imgWidth, imgHeight);
			
		} 
		
		if (hoverImage != null) {
			m_hoverImg = getScaledImage(hoverImage, imgWidth, imgHeight);
		}
		
		currImg = m_defaultImg;
	}
	
	/**
	 * Only the true case changes anything, so after an exit the label and area keep this button's
	 * text until another button is entered; m_desc is null if setDesc was never called.
	 */
	private void displayInfo(boolean showIt) {
		if (showIt) {
			m_descTitle.setAlignmentX(Component.CENTER_ALIGNMENT);
			m_descTitle.setAlignmentY(Component.CENTER_ALIGNMENT);
			m_descTitle.setText(this.getName());

			m_textDesc.setAlignmentX(Component.CENTER_ALIGNMENT);
			m_textDesc.setAlignmentY(Component.CENTER_ALIGNMENT);
			m_textDesc.setText(m_desc);
		} 
	}

	public Image getHoverImg() {
		return m_hoverImg;
	}

	public Image getImage() {
		return m_defaultImg;
	}

	/**
	 * Computes a new version of the image which is re-scaled 
	 * to a specified width and height. 
	 * 
	 * @param srcImg the source image
	 * @param w desired width 
	 * @param h desired height
	 * @return image scaled to w x h
	 */
	private Image getScaledImage(Image srcImg, int w, int h) {
	    // The ARGB buffer starts fully transparent, so transparent parts of the source stay
	    // see-through over the panel behind the button.
	    BufferedImage resizedImg = new BufferedImage(w, h,
	            BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g2 = resizedImg.createGraphics();

	    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
	            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	    g2.drawImage(srcImg, 0, 0, w, h, null);
	    g2.dispose();

	    return resizedImg;
	}

	public void mouseClicked(MouseEvent e) {}

	/**
	 * If no hover image was set, currImg becomes null here and the hover state is drawn as the
	 * larger ovals instead.
	 */
	public void mouseEntered(MouseEvent e) {
		x1width 	= x1widthMax;
		x2width		= x2widthMax;
		x1height 	= x1heightMax;
		x2height 	= x2heightMax;
		imgWidth 	= imgWidthMax;
		imgHeight 	= imgHeightMax;
		currImg 	= m_hoverImg;
		
		repaint();

		displayInfo(true);
	}
	
	public void mouseExited(MouseEvent e) {
		x1width 	= x1widthMin;
		x2width		= x2widthMin;
		x1height 	= x1heightMin;
		x2height 	= x2heightMin;
		imgWidth 	= imgWidthMin;
		imgHeight 	= imgHeightMin;
		currImg 	= m_defaultImg;
		repaint();
		displayInfo(false);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Drawing on a copy keeps the colour and font set below out of the caller's Graphics;
		// super.paint ran first, so this drawing lands on top of the button's own rendering.
		g2d = (Graphics2D)g.create();

		if (currImg == null) {
			g2d.setColor(Color.lightGray);
			g2d.drawOval(1, 3, x1width, x1height);
			g2d.fillOval(1, 3, x1width, x1height);

			g2d.setColor(new Color(24,128,189));
			g2d.drawOval(0, 0, x2width, x2height);
			g2d.fillOval(0, 0, x2width, x2height);
			
		} else {
			// Rescaled on every paint from currImg; an image given to the constructor is already
			// 108 pixels square, so hover shows it enlarged to 135x135.
			Image scaleImg = getScaledImage(currImg, imgWidth, imgHeight);
			g2d.drawImage(scaleImg,   0,   0, null);
		}
		
		// Draw name 
		g2d.setColor(Color.black);
		g2d.setFont(new Font("SansSerif", Font.BOLD, 14));
		// The baseline sits 15 pixels below the back oval (65 at rest, 78 on hover) or at the
		// image's bottom edge (108 or 135).
		if (getName() != null) {
			if (currImg == null)
				g2d.drawString(getName(), 0, x1height + 15);
			else 
				g2d.drawString(getName(), 0, imgHeight);
		}
		g2d.dispose();
	}

	/**
	 * Return button to default draw status
	 */
	public void resetButton() {
		x1width 	= x1widthMin;
		x2width		= x2widthMin;
		x1height 	= x1heightMin;
		x2height 	= x2heightMin;
		imgWidth 	= imgWidthMin;
		imgHeight 	= imgHeightMin;
		currImg 	= m_defaultImg;
		
		repaint();
		
		displayInfo(false);
	}

	public void setDesc(String desc) {
		m_desc = desc;
	}
	
	public void setHoverImg(Image hoverImg) {
		m_hoverImg = hoverImg;
	}

	/**
	 * Stored unscaled and without touching currImg, so it appears only after the next mouseExited
	 * or resetButton; paint scales it when drawing.
	 */
	public void setImageIcon(Image img){
		m_defaultImg = img;
	}

	public void setTextDesc(JTextArea txtDesc) {
		m_textDesc = txtDesc;
	}

	public void setTitle(JLabel lblTitle) {
		m_descTitle = lblTitle;
	}


}
