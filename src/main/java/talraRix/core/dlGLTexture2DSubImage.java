/*
 * Records where one rectangular piece of a larger image sits (origin), how large it is
 * (dimensions) and the texture holding its pixels; dispose releases that texture only when one is
 * set.
 */
package talraRix.core;

import com.sun.opengl.util.texture.Texture;

import java.awt.Point;

public class dlGLTexture2DSubImage {
	
	// members
	private Point m_ptOrigin = new Point(0,0);
	private Point m_ptDimensions = new Point(0,0);
	private Texture m_texture = null;

	// constructors
	public dlGLTexture2DSubImage()
	{
		this(0,0,0,0,null);
	}

	public dlGLTexture2DSubImage(int x, int y, int w, int h)
	{
		this(x,y,w,h,null);
	}

	public dlGLTexture2DSubImage(int x, int y, int w, int h, Texture texture)
	{
		setOrigin(x,y);
		setDimensions(w,h);
		setTexture(texture);
	}

	// members
	public void dispose()
	{
		if (m_texture == null)
			return;
		
		m_texture.dispose();
	}
	
	public Point getOrigin()
	{
		// Returns the field itself, so a caller changing this Point moves the sub-image, and it
		// also reflects later setOrigin calls.
		return m_ptOrigin;
	}
	
	public void setOrigin(int x, int y)
	{
		m_ptOrigin.x = x;
		m_ptOrigin.y = y;
	}

	public Point getDimensions()
	{
		return m_ptDimensions;
	}
	
	public void setDimensions(int x, int y)
	{
		m_ptDimensions.x = x;
		m_ptDimensions.y = y;
	}
	
	public Texture getTexture()
	{
		return m_texture;
	}

	public void setTexture(Texture texture)
	{
		m_texture = texture;
	}
	
}
