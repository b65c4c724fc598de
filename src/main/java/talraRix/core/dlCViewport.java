/*
 * Holds a viewport's origin, size and visibility on top of the linked-object state it inherits.
 * The getters hand back the stored Point objects themselves, so a later setOrigin or setDimensions
 * call changes any Point a caller already holds.
 */
package talraRix.core;

import java.awt.Point;

/******************************
* CLASS dlCViewport
*		Defines a base viewport object
*
*******************************/
public class dlCViewport extends dlCLinkedObject
{
	
	
	
	private Point m_ptOrigin;
	
	private Point m_ptDimensions;

	private boolean m_bIsVisible;
	
	
	//***********************************
	//* CONSTRUCTOR and DESTRUCTORS
	//***********************************
	public dlCViewport()
	{
		m_ptOrigin = new Point( 0, 0 );
		m_ptDimensions = new Point( 0, 0 );
		
		// New viewports start visible, with origin and size at zero until set.
		m_bIsVisible = true;
		
	}
	


	//**
	//* Setters and Getters
	//**
	public Point getOrigin()
	{
		return m_ptOrigin;
		
	}
	
	//**
	//* Setters and Getters
	//**
	public void setOrigin( int x, int y )
	{
		m_ptOrigin.x = x;
		m_ptOrigin.y = y;
		
	}
	
	//**
	//* Setters and Getters
	//**
	public Point getDimensions()
	{
		return m_ptDimensions;
		
	}
	
	public void setDimensions( int w, int h )
	{
		m_ptDimensions.x = w;
		m_ptDimensions.y = h;
		
	}
	
	
	public boolean getIsVisible()
	{
		return m_bIsVisible;
		
	}
	
	public void setIsVisible( boolean bIsVisible )
	{
		m_bIsVisible = bIsVisible;
		
	}
	
}
