/*
 * Paints a non-opaque panel as a rounded rectangle, outlined in a border colour and filled either
 * with its background colour or with a diagonal gradient that starts from a shaded version of that
 * colour. An empty border of m_Insets keeps child components away from the rounded edge. The
 * setters only store values, and their effect appears at the next paint.
 */
package net.belvetor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PanelRounded extends JPanel
{
	private Color	m_borderColor;
	private int		m_nArcRadius;
	private int		m_nStroke;
	private Insets m_Insets = new Insets(25, 25, 25, 25);
	/**
	 * Scales the background brightness to get the gradient's start colour: a value below 1 darkens
	 * it, and a value above 1 brightens it up to full brightness.
	 */
	private float	m_fBrightnessFactor	= 0.7f;
	private boolean m_bUseGradient = true;
	private boolean m_bWrapGradient= true;

	public PanelRounded(Color bgColor, Color borderColor, int nStroke, int nArcRadius)
	{
		m_borderColor = borderColor;
		m_nStroke = nStroke;
		m_nArcRadius = nArcRadius;
	    setBorder( new EmptyBorder(m_Insets) );

		setOpaque(false);
		setBackground(bgColor);
	}

	public void setInsets(Insets insets)
	{
		m_Insets = insets;
	    setBorder( new EmptyBorder(m_Insets) );
	}

	public void setGradientBrightnessFactor(float fFactor)
	{
		// Negative factors are ignored, and the previous value is kept.
		if (fFactor >= 0)
			m_fBrightnessFactor = fFactor;
	}

	public void setUseGradient(boolean bUseGradient)
	{
		m_bUseGradient = bUseGradient;
	}

	public void setWrapGradient(boolean bWrapGradient)
	{
		m_bWrapGradient = bWrapGradient;
	}

	public void setBorderColor(Color color)
	{
		m_borderColor = color;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// draw rounded panel
		int x = m_nStroke;
		int y = m_nStroke;
		// The shape is inset by the stroke width on each side so the centred border stroke stays
		// inside the component: a stroke of 2 on a 100x50 panel gives (2,2,96,46).
		int w = getWidth() - 2 * m_nStroke;
		int h = getHeight() - 2 * m_nStroke;

		Graphics2D g2 = (Graphics2D) g.create();

		// turn on antialiasing for smooth graphics
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color bgColor = getBackground();

		g2.setColor(bgColor);

		if (m_bUseGradient)
		{
			// scale brightness by the gradient factor
			float[] pHSBVals = new float[3];
			Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor
					.getBlue(), pHSBVals);
			// With the default 0.7, a background brightness of 0.8 starts the gradient at 0.56.
			pHSBVals[2] *= m_fBrightnessFactor;
			if (pHSBVals[2] > 1.0f)
			{
				pHSBVals[2] = 1.0f;
			}
			else if (pHSBVals[2] < 0.0f)
			{
				pHSBVals[2] = 0.0f;
			}
			Color gradientColor = Color.getHSBColor(pHSBVals[0], pHSBVals[1], pHSBVals[2]);

			// gradient from the shaded color to the background color
			Paint gradientPaint = new GradientPaint(0f, 0f, gradientColor, w * 0.8f, h, bgColor, m_bWrapGradient );
			// The gradient runs from the top-left corner to 80% of the width at the bottom. With
			// wrapping on, it repeats past that point; otherwise the background colour fills the
			// rest.
			g2.setPaint(gradientPaint);
		}
		g2.fillRoundRect(x, y, w, h, m_nArcRadius, m_nArcRadius);

		// now draw border

		g2.setStroke(new BasicStroke(m_nStroke));
		g2.setColor(m_borderColor);

		g2.drawRoundRect(x, y, w, h, m_nArcRadius, m_nArcRadius);

		g2.dispose();
	}
}
