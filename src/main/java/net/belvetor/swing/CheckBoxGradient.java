/*
 * Paints a checkbox as a rounded square filled with a horizontal gradient from white to a colour
 * that depends on its state, and draws its text to the right itself instead of through the look
 * and feel. paintComponent first chooses the text colour and draws the text. It then picks the
 * fill colour from the model's selected, enabled, rollover and pressed flags, and last fills and
 * outlines the square. The protected fields are shared with subclasses, which read them in their
 * own painting.
 */
package net.belvetor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class CheckBoxGradient extends JCheckBox
{
	/**
	 * Border stroke width, and also the inset of the square, whose side is the height minus twice
	 * this value.
	 */
	protected int							m_nStroke					= 1;
	protected int							m_nArcRadius			= 10;
	/**
	 * A value above 1 brightens when multiplied and darkens when divided. Brightness is clamped to
	 * 0..1 after each step.
	 */
	protected float						m_fBrightnessFactor		= 1.2f;
	protected Color						m_borderColor				= Color.WHITE;
	/**
	 * When true and the box is enabled, unselected text is drawn one darker() step below the
	 * foreground.
	 */
	protected boolean						m_bModifyTextColorByButtonState	= true;

	//*********************************************************************************
	// Public Methods
	//*********************************************************************************

	public CheckBoxGradient()
	{
		setIconTextGap(8);
		setRolloverEnabled(true);
		setOpaque(false);
	}

	public void setBorderColor(Color borderColor)
	{
		m_borderColor = borderColor;
	}

	public Color getBorderColor()
	{
		return m_borderColor;
	}

	public void setStroke(int nStroke)
	{
		m_nStroke = nStroke;
	}

	public int getStroke()
	{
		return m_nStroke;
	}

	public void setArcRadius(int nArcRadius)
	{
		m_nArcRadius = nArcRadius;
	}

	public int getArcRadius()
	{
		return m_nArcRadius;
	}

	public void setBrightnessFactor(float fBrightnessFactor)
	{
		m_fBrightnessFactor = fBrightnessFactor;
	}

	public float getBrightnessFactor()
	{
		return m_fBrightnessFactor;
	}

	public void setModifyTextColorByButtonState(
			boolean bModifyTextColorByButtonState)
	{
		m_bModifyTextColorByButtonState = bModifyTextColorByButtonState;
	}

	public boolean getModifyTextColorByButtonState()
	{
		return m_bModifyTextColorByButtonState;
	}

	//*********************************************************************************
	// JComponent methods
	//*********************************************************************************

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();

		// turn on antialiasing for smooth graphics
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		//
		// text
		//
		if (getText().length() > 0)
		{
			Font f = getFont();
			g2.setFont(f);
			FontMetrics fm = g2.getFontMetrics();
			// Baseline that centres the ascent vertically: a height of 20 and an ascent of 12 give
			// y 16.
			int y = (getHeight() + fm.getAscent()) / 2;

			if (!getModel().isEnabled())
			{
				// The look and feel's disabled text colour is used if present; without one, the
				// foreground is darkened twice.
				ColorUIResource color = (ColorUIResource) UIManager.getDefaults()
						.get("Button.disabledText");
				if (color != null)
				{
					g2.setColor(color);
				}
				else
				{
					g2.setColor(getForeground().darker().darker());
				}
			}
			else if (m_bModifyTextColorByButtonState)
			{
				if (getModel().isSelected())
				{
					g2.setColor(getForeground());
				}
				else
				{
					g2.setColor(getForeground().darker());
				}
			}
			else
			{
				g2.setColor(getForeground());
			}

			// The text starts one height plus the icon-text gap to the right, because the square's
			// side is about the height: a height of 20 with the default gap of 8 puts it at x 28.
			g2.drawString(getText(), getHeight() + getIconTextGap(), y);
		}

		//
		// background, button and border
		//

		Color bgColor = getBackground();
		// An enabled, unselected box gets one of two fixed colours depending on rollover. Only a
		// selected, enabled box keeps its background and may be brightened.
		if (!getModel().isSelected() && getModel().isEnabled())
		{
			if (getModel().isRollover())
			{
				bgColor = new Color(0x786B97);
			}
			else
			{
				bgColor = new Color(0x49415C);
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
			Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), pHSBVals);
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
		// Applied after the choice above, so a pressed box is darkened in any state: brightness
		// 0.6 with factor 1.2 becomes 0.5.
		if (getModel().isPressed())
		{
			// make slightly darker
			float[] pHSBVals = new float[3];
			Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), pHSBVals);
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

		Color gradientColor = (getModel().isEnabled() ? Color.white : Color.LIGHT_GRAY);

		// draw gradient gradient from over half of the button, the change from
		// white doesn't look good
		Paint gradientPaint = new GradientPaint(0f, 0f, gradientColor, 0.5f * getHeight(), 0f, bgColor, false);
		// The gradient is not cyclic, so everything to the right of half the height is the plain
		// fill colour.
		g2.setPaint(gradientPaint);

		int x = m_nStroke;
		int y = m_nStroke;
		int h = getHeight() - 2 * m_nStroke;

		g2.fillRoundRect(x, y, h, h, m_nArcRadius, m_nArcRadius);

		// now draw border

		g2.setStroke(new BasicStroke(m_nStroke));
		g2.setColor(m_borderColor);

		g2.drawRoundRect(x, y, h, h, m_nArcRadius, m_nArcRadius);

		g2.dispose();
	}
}
