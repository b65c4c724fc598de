/*
 * Registers itself with the given chooser and rebuilds its thumbnail whenever the selected file
 * changes, clearing it when the directory changes; paintComponent centres whatever thumbnail is
 * held.
 */
package net.belvetor.mbat.workspace;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory showing a thumbnail of the selected image file.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener {
	private static final int SIZE = 100;

	private ImageIcon m_thumbnail = null;

	public ImagePreview(JFileChooser fileChooser) {
		// Ten extra pixels leave a margin around a thumbnail of at most SIZE by SIZE.
		setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
		fileChooser.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String sProperty = e.getPropertyName();
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(sProperty)) {
			m_thumbnail = null;
			repaint();
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(sProperty)) {
			File file = (File) e.getNewValue();
			m_thumbnail = null;
			if (file != null && file.isFile()) {
				ImageIcon icon = new ImageIcon(file.getPath());
				// Only images larger than SIZE on a side are scaled; a 400x200 image is wide, so
				// width becomes 100 and the -1 keeps the ratio, giving 100x50, and a 200x400 image
				// gives 50x100.
				if (icon.getIconWidth() > SIZE || icon.getIconHeight() > SIZE) {
					// keep the aspect ratio: scale the longer side to SIZE
					boolean bWide = icon.getIconWidth() >= icon.getIconHeight();
					icon = new ImageIcon(icon.getImage().getScaledInstance(bWide ? SIZE : -1, bWide ? -1 : SIZE,
							Image.SCALE_DEFAULT));
				}
				// A file that is not a loadable image yields a width of zero or less, so no
				// thumbnail is kept.
				m_thumbnail = icon.getIconWidth() > 0 ? icon : null;
			}
			repaint();
		}
	}

	protected void paintComponent(Graphics g) {
		if (m_thumbnail != null) {
			// Math.max pins the icon to the top-left corner when the component is smaller than it.
			int x = Math.max(0, (getWidth() - m_thumbnail.getIconWidth()) / 2);
			int y = Math.max(0, (getHeight() - m_thumbnail.getIconHeight()) / 2);
			m_thumbnail.paintIcon(this, g, x, y);
		}
	}
}
