package talraRix.awt;

import java.awt.Point;

/**
 * Origin and dimensions are kept as two AWT Points; for dimensions x holds the width and y the
 * height.
 */
public class dluiButton
{
	
	private Point m_ptOrigin;
	
	private Point m_ptDimensions;
	
	
	
	//***********************
	//* CONSTRUCTOR 
	//***********************
	public dluiButton()
	{
		m_ptOrigin = new Point( 0, 0 );
		m_ptDimensions = new Point( 0, 0 );
	}
	


	//**
	//* Sets the origin of this button
	//* 		relative to the parent screen/window
	//**
	public void setOrigin( int x, int y )
	{
		m_ptOrigin.x = x;
		m_ptOrigin.y = y;
		
	}
	
	
	//**
	//* Returns the origin of this button
	//**
	public Point getOrigin()
	{
		// Returns the live Point, so changes made through it move the button without going through
		// setOrigin.
		return m_ptOrigin;
		
	}
	
	
	//**
	//* Sets the dimensions of this button
	//**
	public void setDimensions( int w, int h )
	{
		m_ptDimensions.x = w;
		m_ptDimensions.y = h;
		
	}
	
	
	//**
	//* Returns the current dimensions of this button
	//**
	public Point getDimensions( )
	{
		return m_ptDimensions;
		
	}


	//**
	//* Returns true if the provided point is INSIDE this button's dimensions
	//**
	public boolean isInside( int x, int y )
	{
		// get the corresponding window coordinates
		int winX = x - m_ptOrigin.x;
		// Hit test is half-open: the origin is inside, origin plus dimensions is not, so with zero
		// or negative dimensions nothing is ever inside.
		int winY = y - m_ptOrigin.y;

		// if the pick was inside the button dimensions
		if( winX >= 0 && winX < m_ptDimensions.x && winY >= 0 && winY < m_ptDimensions.y )
			return true;
		else
			return false;
		
		
	}
	
	
}
