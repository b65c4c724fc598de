package net.belvetor.mbat.applicationNEW;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Borderless window showing the splash image centred on the screen while the program starts.
 */
public class SplashWindow extends JWindow
{
	/**
	 * Shows the image at once. Without an image nothing is shown. A wait time above 0 hides the
	 * window after that many milliseconds; with 0 it stays until setVisible(false).
	 */
	public SplashWindow(ImageIcon icon, JFrame owner, int nWaitTime)
	{
		// The owner frame is passed on before the null check, so the window is created even when
		// it shows nothing.
		super(owner);
		if (icon == null)
		{
			// Returning here skips pack() and setVisible(), so a missing image leaves the window
			// hidden.
			return;
		}
		getContentPane().add(new JLabel(icon));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		if (nWaitTime > 0)
		{
			Timer timer = new Timer(nWaitTime, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
					dispose();
				}
			});
			// Fires once, so the window is hidden and disposed a single time.
			timer.setRepeats(false);
			timer.start();
		}
	}
}
