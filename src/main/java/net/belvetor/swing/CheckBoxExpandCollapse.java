/*
 * Paints a checkbox as a round knob with a white horizontal line, plus a vertical line while
 * unselected, so it shows a plus when unselected and a minus when selected. It draws no text. It
 * reuses CheckBoxGradient's stroke, border colour and brightness factor, and picks the fill colour
 * from the model's state much as the parent does.
 */
package net.belvetor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

public class CheckBoxExpandCollapse extends CheckBoxGradient
{
	//*********************************************************************************
	// JComponent methods
	//*********************************************************************************

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();

		// turn on antialiasing for smooth graphics
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color bgColor = getBackground();

		// When unselected, the fill is a fixed dark grey, lighter on rollover. The grey used for
		// disabled and the rollover brightening apply only to a selected box.
		if (!getModel().isSelected())
		{
			if (getModel().isRollover())
			{
				bgColor = new Color(0x333333);
			}
			else
			{
				bgColor = new Color(0x101010);
			}
		}
		else if (!getModel().isEnabled())
		{
			bgColor = Color.GRAY;
		}
		else if (getModel().isRollover() && !getModel().isPressed())
		{
			// make slightly brighter
			float[] pHSBVals = new float[3];
			Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor
					.getBlue(), pHSBVals);
			pHSBVals[2] *= m_fBrightnessFactor;
			if (pHSBVals[2] > 1.0f)
			{
				pHSBVals[2] = 1.0f;
			}
			else if (pHSBVals[2] < 0.0f)
			{
				pHSBVals[2] = 0.0f;
			}
			bgColor = Color.getHSBColor(pHSBVals[0], pHSBVals[1], pHSBVals[2]);
		}
		// Runs after the branch above and divides the brightness by m_fBrightnessFactor: with 1.2,
		// a brightness of 0.6 drops to 0.5, clamped to 0..1.
		if (getModel().isPressed())
		{
			// make slightly darker
			float[] pHSBVals = new float[3];
			Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor
					.getBlue(), pHSBVals);
			pHSBVals[2] /= m_fBrightnessFactor;
			if (pHSBVals[2] > 1.0f)
			{
				pHSBVals[2] = 1.0f;
			}
			else if (pHSBVals[2] < 0.0f)
			{
				pHSBVals[2] = 0.0f;
			}
			bgColor = Color.getHSBColor(pHSBVals[0], pHSBVals[1], pHSBVals[2]);
		}
		Color gradientColor = Color.white;

		// draw gradient gradient from over half of the button, the change from
		// white doesn't look good
		Paint gradientPaint = new GradientPaint(0f, 0f, gradientColor,
				0.5f * getHeight(), 0f, bgColor, false);
		g2.setPaint(gradientPaint);

		int x = m_nStroke;
		int y = m_nStroke;
		// The circle's diameter comes from the height alone, so on a wider component the circle
		// sits at the left while the lines below span the full width.
		int h = getHeight() - 2 * m_nStroke;

		g2.fillOval(x, y, h, h);

		// now draw border

		g2.setStroke(new BasicStroke(m_nStroke));
		g2.setColor(m_borderColor);
		g2.drawOval(x, y, h, h);

		g2.setColor(new Color(0xFFFFFF));
		int w = getWidth();
		h = getHeight();
		g2.setStroke(new BasicStroke(1.0f));
		// For a 16x16 box, the horizontal line runs from x 3 to 12 at y 8, and the vertical line
		// sits at x 8 from y 4 to 13.
		g2.drawLine(3, h / 2, w - 4, h / 2);
		if (!isSelected())
		{
			g2.drawLine(w / 2, 4, w / 2, h - 3);
		}

		g2.dispose();
	}

}
