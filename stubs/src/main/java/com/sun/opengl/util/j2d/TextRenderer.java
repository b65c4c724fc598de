/*
 * Stand-in for a renderer: the JOGL 1.x text renderer. Drawing shows nothing; the bounds of a
 * text are measured with its font, as the renderer lays it out.
 */
package com.sun.opengl.util.j2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class TextRenderer
{
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final Font m_font;

    public TextRenderer(Font font)
    {
        m_font = font;
    }

    public Rectangle2D getBounds(String text)
    {
        return m_font.getStringBounds(text, FRC);
    }

    public void beginRendering(int width, int height) {}
    public void setColor(Color color) {}
    public void draw(String text, int x, int y) {}
    public void flush() {}
    public void endRendering() {}
}
