/*
 * Draws a round close button: a cross of two diagonal lines inset by m_nPad, plus a ring shown
 * only while the mouse is over it. The button registers itself as its own mouse listener. The
 * enter and exit callbacks only flip m_bIsActive, which paintComponent reads to choose whether to
 * draw the ring and which colour the cross gets. Pressing is read from the button model instead of
 * the listener, and it swaps the cross's solid colour for a gradient.
 */
package net.belvetor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public class ButtonClose extends JButton implements MouseListener
{
    /**
     * Width of the ring's stroke, and also the inset of the ring's bounds: with the default 2 on a
     * 60x60 button, the ring is drawn at (2,2) with size 56x56.
     */
    private int     m_nStrokeBorder       = 2;
    private int     m_nStrokeCross        = 3;
    /**
     * Distance of the cross's end points from each edge: with the default 8 on a 60x60 button, the
     * lines run from (8,8) to (52,52) and from (8,52) to (52,8).
     */
    private int     m_nPad                = 8;
    private boolean m_bIsActive           = false;
    private Color   m_colorBorder         = new Color(0xAFBFCF);
    private Color   m_colorInActive       = new Color(0x343434);
    private Color   m_colorActive         = new Color(0xFE0000);

    //*********************************************************************************
    // Public Methods
    //*********************************************************************************

    public      ButtonClose()
    {
        setPreferredSize(new Dimension(60, 60));

        // With content fill, border and opacity turned off, only what paintComponent draws is
        // visible, so the parent shows through around the circle.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        addMouseListener(this);
    }

    public void setStrokeBorder(int nStroke) { m_nStrokeBorder = nStroke; }
    public void setStrokeCross(int nStroke)  { m_nStrokeCross = nStroke; }
    public void setColorBorder(Color color)  { m_colorBorder = color; }
    public void setColorActive(Color color)  { m_colorActive = color; }
    public void setColorInActive(Color color){ m_colorInActive = color; }

    //*********************************************************************************
    // JComponent methods
    //*********************************************************************************

    @Override
    protected void paintComponent(Graphics g)
    {
        int x;
        int y;
        int w;
        int h;

        x = m_nStrokeBorder;
        y = m_nStrokeBorder;
        w = getWidth() - 2 * m_nStrokeBorder;
        h = getHeight() - 2 * m_nStrokeBorder;

        Graphics2D g2 = (Graphics2D) g.create();

        // turn on antialiasing for smooth graphics
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(getBackground());

        if (m_bIsActive)
        {
            g2.setStroke(new BasicStroke(m_nStrokeBorder));
            g2.setColor(m_colorBorder);
            g2.drawOval(x, y, w, h);
        }

        if (m_bIsActive) {
            g2.setColor(m_colorActive);
        }
        else {
            g2.setColor(m_colorInActive);
        }
        g2.setStroke(new BasicStroke(m_nStrokeCross));

        // While pressed, the cross is painted with a cyclic gradient from m_colorActive to the
        // same hue at half its brightness. For the default 0xFE0000, brightness 254/255 becomes
        // about 0.498, which gives roughly 0x7F0000. The gradient runs from (m_nPad, m_nPad) to
        // (w, h) and repeats beyond that point.
        if (getModel().isPressed())
        {
            float[] pHSBVals = new float[3];
            Color.RGBtoHSB(m_colorActive.getRed(), m_colorActive.getGreen(), m_colorActive.getBlue(), pHSBVals);

            pHSBVals[2] *= 0.5f;
            if (pHSBVals[2] > 1.0f) {
                pHSBVals[2] = 1.0f;
            }
            else if (pHSBVals[2] < 0.0f) {
                pHSBVals[2] = 0.0f;
            }
            Color gradientColor = Color.getHSBColor(pHSBVals[0], pHSBVals[1], pHSBVals[2]);

            // cyclic gradient from the active color to a darker shade of it
            Paint gradientPaint = new GradientPaint(m_nPad, m_nPad, m_colorActive, w, h, gradientColor, true);
            g2.setPaint(gradientPaint);
        }

        g2.drawLine(m_nPad, m_nPad, getWidth() - m_nPad, getHeight() - m_nPad);
        g2.drawLine(m_nPad, getHeight() - m_nPad, getWidth() - m_nPad, m_nPad);

        g2.dispose();
    }

    //*********************************************************************************
    // MouseListener Methods
    //*********************************************************************************

    @Override
    public void mouseClicked(MouseEvent e) { }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Only the flag changes here; the new look appears the next time the button is painted.
        m_bIsActive = true;
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        m_bIsActive = false;
    }

    @Override
    public void mousePressed(MouseEvent e) { }

    @Override
    public void mouseReleased(MouseEvent e) { }

}
